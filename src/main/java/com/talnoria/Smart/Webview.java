/*
 * Shows a web page in a WebView, with two buttons and an AdFit banner, configured through public
 * static fields that callers set before starting the activity. The url, button labels and click
 * listeners are read once in onCreate, and activity points at the newest instance until it is
 * destroyed. Links found on play.google.com go to the store app, http and https links load in the
 * same WebView, and other schemes are handed to the system as browsable intents, with a store
 * fallback for intent: links. The banner is paused, resumed and destroyed along with the activity,
 * and it is removed for good when a load fails.
 */
package com.talnoria.Smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.talnoria.Smart.webdialog.WebDialog;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

import java.net.URISyntaxException;

public class Webview extends AppCompatActivity {
    /**
     * Read only in onCreate, so changing it later does not reload an open page.
     */
    public static String url;
    /**
     * If both listeners are set, each button gets its own; if only the second is set, the first
     * button is hidden; if only the first is set, neither button gets a listener.
     */
    public static View.OnClickListener firstClickListener, secondClickListener;
    public static View.OnKeyListener keyListener;
    public static String firstButtonText, secondButtonText;
    /**
     * Holds the most recently created instance, so other code can reach the current screen.
     */
    public static Activity activity;
    private static final String TAG = MainActivity.class.getSimpleName();
    private FrameLayout container;

    private BannerAdView adView;

    /**
     * Must run after setContentView, because it looks up the banner view in the inflated layout.
     */
    private void loadAdView() {
// 광고 출력 영역 정의.
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE); // options
// clientId 설정. 이 값은 필수입니다.
        adView.setClientId("YOUR_ADFIT_CLIENT_ID");
// 콜백을 등록합니다.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(int errorCode) {
                // Nulling the field after destroy makes onPause, onResume and onDestroy skip the
                // banner from then on.
                adView.pause(); // 새로고침 중지
                adView.destroy();
                adView.setVisibility(View.GONE);
                adView = null;
            }

            @Override
            public void onAdClicked() {

            }
        });
// 배너광고 비동기 요청.
        adView.loadAd();
    }

    // Apply window insets
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {

        // Only the top and bottom system bar sizes are used; horizontal insets are ignored.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(0, systemBars.top, 0, systemBars.bottom);
        // Returning CONSUMED stops the insets from reaching the child views, so only the root gets
        // the padding.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onBackPressed() {
        // Any failure in the dialog's back handling is ignored, so the activity still goes back
        // through super.
        try {
            WebDialog.onBackPressed();
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window draws behind the system bars from the start.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        activity = this;

        // 광고 배너 변수 초기화
        loadAdView();

        final Button yes = findViewById(R.id.yes);
        final Button no = findViewById(R.id.no);

        // A null or empty text keeps the label defined in the layout.
        if (firstButtonText != null) {
            if (!firstButtonText.equals("")) {
                yes.setText(firstButtonText);
            }
        }
        if (secondButtonText != null) {
            if (!secondButtonText.equals("")) {
                no.setText(secondButtonText);
            }
        }

        if (firstClickListener != null && secondClickListener != null) {
            yes.setOnClickListener(firstClickListener);
            no.setOnClickListener(secondClickListener);
        } else {
            // Here the second button is the only one shown and it takes the first button's text:
            // "Close" becomes its label, an empty text gives the platform's OK string, and null
            // keeps the label it already has.
            if (firstClickListener == null && secondClickListener != null) {
                yes.setVisibility(View.GONE);
                no.setOnClickListener(secondClickListener);
                if (firstButtonText != null) {
                    if (!firstButtonText.equals(""))
                        no.setText(firstButtonText);
                    else
                        no.setText(android.R.string.ok);
                }
            }
        }

        WebView webview = findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);

        final Context context = webview.getContext();
        final PackageManager pm = context.getPackageManager();
        final String defaultUserAgent = settings.getUserAgentString();

        // Append the app label and version name to the user agent
        ApplicationInfo appInfo;
        // If the app cannot find its own package, onCreate fails with a RuntimeException.
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        try {
            // For example, the default agent followed by " MyApp 1.2"; a null versionName shows as
            // "null" because of the string concatenation.
            settings.setUserAgentString(
                    String.format(
                            "%s %s %s",
                            defaultUserAgent,
                            pm.getApplicationLabel(appInfo).toString(),
                            String.format(
                                    "%s",
                                    "" + pm.getPackageInfo(context.getPackageName(), 0).versionName
                            )
                    )
            );
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default user agent
        }


        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (view == null || url == null) {
                    return false;
                }

                // Without a store app the store's web page loads below instead.
                if (url.contains("play.google.com")) {
                    String[] split = url.split("details");
                    if (split.length > 1) {
                        String marketurl = "market://details" + split[1];

                        try {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketurl)));
                            return true;
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                }

                // Web links stay inside this WebView instead of opening an external browser.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }

                // Otherwise allow the OS to handle: mailto, tel, sms, market, geopoint, ...
                Intent intent = null;
                try {
                    // With URI_INTENT_SCHEME, intent: URIs are read into full intents, and other
                    // schemes such as mailto or tel become VIEW intents.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException exception) {
                    return false;
                }
                // The BROWSABLE category plus a cleared component and selector limits the target
                // to activities that accept links from a browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    // An intent: link whose app is not installed is sent to that package's store
                    // page instead.
                    if (url.startsWith("intent:")) { // Try resolving intent with market
                        String packagename = intent.getPackage();
                        if (packagename != null) {
                            String marketUrl = "market://details?id=" + packagename;

                            try {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                                return true;
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }
                    }

                    // Returning false lets the WebView try to load the URL itself.
                    return false;
                }
                return true;
            }

        });

        // Both buttons and the client are set up before the first load, so the first navigation
        // already goes through the rules above.
        webview.loadUrl(Webview.url);

        // The padding goes on the root view, so the WebView and buttons stay clear of the status
        // and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), Webview::applyWindowInsets);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer Webview may already have taken the field.
        if (activity == this) activity = null;
        // The banner may already be null because a failed load released it.
        if (this.adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the banner from refreshing while the screen is hidden; onResume restarts
        // it.
        if (this.adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            adView.resume();
        }
    }
}
