package com.talnoria.Smart.webdialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.talnoria.Smart.Webview;

/**
 * A web dialog shown full screen by the Webview activity, which reads the static fields that
 * show() fills. With one button, only secondClickListener is set and its text goes in
 * firstButtonText, as Webview expects.
 */
public class WebDialog {

    @SuppressLint("StaticFieldLeak")
    private static WebDialog showing;
    private final Context context;
    private final String url;
    private final View.OnClickListener firstClickListener;
    private final View.OnClickListener secondClickListener;
    private final String firstButtonText;
    private final String secondButtonText;
    private DialogInterface.OnKeyListener keyListener;

    public WebDialog(Context context, String url, View.OnClickListener first, View.OnClickListener second,
                     String okText, String cancelText) {
        this.context = context;
        this.url = url;
        this.firstClickListener = first;
        this.secondClickListener = second;
        this.firstButtonText = okText;
        this.secondButtonText = cancelText;
    }

    public WebDialog(Context context, String url, View.OnClickListener only, String okText) {
        this(context, url, null, only, okText, null);
    }

    /**
     * Hands Back to the key listener of the dialog on screen, as a released KEYCODE_BACK.
     */
    public static void onBackPressed() {
        if (showing != null && showing.keyListener != null) {
            showing.keyListener.onKey(null, KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    public void show() {
        Webview.url = url;
        Webview.firstClickListener = firstClickListener;
        Webview.secondClickListener = secondClickListener;
        Webview.firstButtonText = firstButtonText;
        Webview.secondButtonText = secondButtonText;
        showing = this;
        context.startActivity(new Intent(context, Webview.class));
    }

    public void dismiss() {
        if (showing == this) showing = null;
        if (Webview.activity != null) Webview.activity.finish();
    }

    public boolean isShowing() {
        return showing == this;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }
}
