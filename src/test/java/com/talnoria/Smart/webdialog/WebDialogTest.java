/*
 * Robolectric tests for the web dialogs. A local DialogServer serves a text file of pipe-separated
 * rows, MainActivity's WebDialogManager fetches them into the dialog_list table, and matching
 * items are shown one after another as Webview activities. The setup points the dialog_server pref
 * at the server before any test opens the activity. Tests check results by reading the table
 * directly and by draining the queue of started activity intents. They also rewrite the served
 * file and force refetches to exercise the refetch and count rules.
 */
package com.talnoria.Smart.webdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.talnoria.Smart.AppTestBase;
import com.talnoria.Smart.MainActivity;
import com.talnoria.Smart.R;
import com.talnoria.Smart.Webview;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import dialogserver.DialogServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class WebDialogTest extends AppTestBase {

    /**
     * The leading bar makes the page HTML the row's last field, after the link.
     */
    private static final String PAGE = "|<html><body>page</body></html>";
    /**
     * The tests rewrite the day rule, view count and delay fields through replace: "|0|3|0|" in
     * WELCOME and "|0|0|0|" in TIPS.
     */
    private static final String WELCOME = "bluelight|en|welcome|0|0|3|0|com.example.absent|Visit|Next|https://dialogs.example/" + PAGE;
    private static final String TIPS = "bluelight|en|tips|1|0|0|0|com.example.absent|Got it||https://dialogs.example/" + PAGE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path dataFile;
    private HttpServer server;
    private String address;
    private MainActivity activity;

    @Before
    public void startTheStandInServer() throws IOException {
        // The fetch runs on the calling thread; its answer still comes through the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        dataFile = folder.newFile("dialogs.txt").toPath();
        serve(WELCOME, TIPS);
        // Port 0 lets the system pick a free port, which is read back into address.
        server = DialogServer.start(0, dataFile);
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/dialog2/";
        prefs.edit().putString("dialog_server", address).commit();
    }

    @After
    public void stopTheStandInServer() {
        server.stop(0);
        // Resetting the scheduler handler keeps the trampoline from carrying over into other
        // tests.
        RxJavaPlugins.reset();
    }

    private void serve(String... lines) throws IOException {
        // Rewrites the served file in place; the refetch tests rely on a later fetch seeing the
        // new rows.
        Files.write(dataFile, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private void openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * A later start, more than 30 minutes on: the list is fetched again.
     */
    private void startAgainLater(String appCode) {
        // A last load time far in the past makes the new manager fetch again rather than use the
        // stored list.
        app.getSharedPreferences("last_load_time", 0).edit().putString("last_load_time", "2000-01-01 00:00:00").commit();
        new WebDialogManager(activity, activity, appCode);
        idle();
    }

    private Intent nextWebview() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity consumes each intent, so non-Webview starts are skipped and
        // dropped. The result is null once the queue is empty.
        while (intent != null && !intent.getComponent().getClassName().equals(Webview.class.getName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    private Webview showWebview() {
        Intent intent = nextWebview();
        // The intent must not be null here, so callers use this only when a dialog is expected.
        Webview webview = Robolectric.buildActivity(Webview.class, intent).setup().get();
        idle();
        return webview;
    }

    private Map<String, String> storedCounts() {
        return stored("d_display_count");
    }

    /**
     * d_mkey to the given column of every stored row.
     */
    private Map<String, String> stored(String column) {
        // Rows with the same d_mkey overwrite each other, and the column name goes straight into
        // the SQL.
        Map<String, String> rows = new HashMap<>();
        SQLiteDatabase database = new DialogDbHelper(app).getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT d_mkey, " + column + " FROM dialog_list", null);
        while (cursor.moveToNext()) rows.put(cursor.getString(0), cursor.getString(1));
        cursor.close();
        database.close();
        return rows;
    }

    @Test
    public void theSettingsScreenShowsTheServersDialogsOneAfterTheOther() {
        openSettings();
        assertEquals(2, storedCounts().size());
        // Both rows are stored and the dialogShown flag is set before any Webview is built.
        assertTrue(WebDialogManager.dialogShown);

        Webview first = showWebview();
        WebView page = first.findViewById(R.id.webview);
        // The page URL is the server address followed by the app code and the item's key with
        // ".html".
        assertEquals(address + "bluelight/welcome.html", shadowOf(page).getLastLoadedUrl());
        Button yes = first.findViewById(R.id.yes);
        Button no = first.findViewById(R.id.no);
        assertEquals(View.VISIBLE, yes.getVisibility());
        assertEquals("Visit", yes.getText().toString());
        assertEquals("Next", no.getText().toString());
        // The ad stand-in reports that no ad came and the banner goes.
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());
        // The display count is raised to 1 when the item is shown.
        assertEquals("1", storedCounts().get("welcome"));

        no.performClick();
        // Pressing the no button finishes this dialog and starts the next item's Webview.
        assertTrue(first.isFinishing());
        Webview second = showWebview();
        assertEquals(address + "bluelight/tips.html", shadowOf((WebView) second.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, second.findViewById(R.id.yes).getVisibility());
        assertEquals("Got it", ((Button) second.findViewById(R.id.no)).getText().toString());
        assertEquals("1", storedCounts().get("tips"));
    }

    @Test
    public void okOpensTheItemsSiteAndBackGoesOnToTheNextItem() {
        openSettings();
        Webview first = showWebview();
        first.findViewById(R.id.yes).performClick();
        // The yes button opens the item's link with ACTION_VIEW.
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://dialogs.example/", site.getDataString());

        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back needs both down and up to finish; the static Webview.url then holds the next item's
        // page.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(first.isFinishing());
        Intent next = nextWebview();
        assertEquals(address + "bluelight/tips.html", Webview.url);
        assertTrue(next != null);
    }

    @Test
    public void withNoStoreAppAStoreLinkLoadsInThePageAndAnAppLinkIsLeftToIt() {
        openSettings();
        WebView page = showWebview().findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // With checkActivities on, an intent no installed activity resolves fails to start, so
        // there is no store app here.
        shadowOf(app).checkActivities(true);
        String store = "https://play.google.com/store/apps/details?id=com.example.absent";
        // A store link is taken over and loaded in the page itself, while the intent link is
        // returned as not handled.
        assertTrue(client.shouldOverrideUrlLoading(page, store));
        assertEquals(store, shadowOf(page).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(page, "intent://open#Intent;scheme=example;package=com.example.absent;end"));
    }

    @Test
    public void anItemWhoseAppIsInstalledIsNotShown() throws IOException {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        serve(WELCOME.replace("com.example.absent", "com.example.installed"));
        openSettings();
        // An item whose package is installed is dropped when the list is fetched, so only one row
        // is stored and nothing is shown.
        assertEquals(1, storedCounts().size());
        assertNull(nextWebview());
    }

    @Test
    public void anItemShownAsOftenAsItsViewCountIsNotShownAgain() throws IOException {
        serve(WELCOME.replace("|0|3|0|", "|0|1|0|"));
        openSettings();
        assertEquals("1", storedCounts().get("welcome"));
        assertEquals(Webview.class.getName(), nextWebview().getComponent().getClassName());
        // Within 30 minutes the stored list is used.
        new WebDialogManager(activity, activity, "bluelight");
        assertNull(nextWebview());
        startAgainLater("bluelight");
        // After a refetch the item is still not shown, and its count of 1 is kept.
        assertNull(nextWebview());
        assertEquals("1", storedCounts().get("welcome"));
    }

    @Test
    public void theDayRuleWaitsForItsDaysAndTheDelayRuleForItsMinutes() throws IOException {
        serve(WELCOME.replace("|0|3|0|", "|1|3|0|"), TIPS.replace("|0|0|0|", "|0|0|60|"));
        openSettings();
        // The delay rule stamps a never shown item with now, so it waits its 60 minutes.
        nextWebview();
        assertEquals(address + "bluelight/welcome.html", Webview.url);
        // The tips item waits 60 minutes, so nothing follows welcome and its count stays 0.
        assertNull(nextWebview());
        assertEquals("0", storedCounts().get("tips"));
        // The day item was shown once; on the same day its count is reset and it stays away.
        startAgainLater("bluelight");
        assertNull(nextWebview());
        // The refetch on the same day sets the day item's count back to 0 and does not show it.
        assertEquals("0", storedCounts().get("welcome"));
    }

    @Test
    public void aRefetchUpdatesKeptItemsKeepsTheirCountsAndDropsTheRest() throws IOException {
        openSettings();
        nextWebview();
        serve(WELCOME.replace("|Visit|", "|Open|"));
        startAgainLater("bluelight");
        // The refetch replaces the kept item's fields and drops tips, which is no longer served.
        assertEquals("Open", stored("d_ok_text").get("welcome"));
        assertEquals(1, storedCounts().size());
        // Shown once before and once again now.
        assertEquals("2", storedCounts().get("welcome"));
    }

    @Test
    public void theServersAnswersMinusOneMinusTwoAndMinusThree() throws IOException {
        openSettings();
        nextWebview();
        assertEquals(2, storedCounts().size());
        // -1: no app code.
        startAgainLater("");
        assertEquals(2, storedCounts().size());
        assertNull(nextWebview());
        // -3: the server cannot be reached.
        prefs.edit().putString("dialog_server", "http://127.0.0.1:9/dialog2/").commit();
        startAgainLater("bluelight");
        assertEquals(2, storedCounts().size());
        assertNull(nextWebview());
        // An answer other than 200 changes nothing either.
        prefs.edit().putString("dialog_server", address + "missing/").commit();
        startAgainLater("bluelight");
        assertEquals(2, storedCounts().size());
        assertNull(nextWebview());
        // -2: the server has no dialog for the app any more.
        prefs.edit().putString("dialog_server", address).commit();
        serve("otherapp|en|other|0|0|0|0|com.example.absent|OK|No|https://dialogs.example/" + PAGE);
        startAgainLater("bluelight");
        // Rows for another app code only leave nothing for bluelight, and the stored list is
        // emptied.
        assertTrue(storedCounts().isEmpty());
        assertNull(nextWebview());
    }
}
