/*
 * Shows a queue of web dialogs. On each construction it either fetches the dialog list from a
 * server or reuses the rows stored in a local SQLite table, then shows the eligible entries one at
 * a time as WebDialogs that load "<server><appCode>/<key>.html". A fetch runs at most once per 30
 * minutes. It runs on an RxJava io thread; on the main thread the server list is then synced into
 * the table, reloaded and filtered. updateVisibility marks each item enabled or disabled.
 * showNextDialog and the button and back-key listeners share the index field to walk the list,
 * stamping and saving each item they show.
 */
package com.talnoria.Smart.webdialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WebDialogManager {

    /**
     * Reset to false by every constructor and set true only in showNextDialog when it reaches a
     * showable item.
     */
    public static boolean dialogShown = false;

    private Disposable disposable;
    private final Activity activity;
    private final Context context;
    private final String appCode;

    /**
     * Rows read from the table; each loadItemsFromDb call replaces the whole list, and index
     * points into it.
     */
    private ArrayList<DialogItem> dialogItems;
    /**
     * Items parsed from the latest server response; syncItems compares them with dialogItems by
     * key.
     */
    private ArrayList<DialogItem> serverItems;

    /**
     * Written on the io thread by fetchList and read on the main thread by onFetchResult.
     */
    String response;

    private String nationCode;
    /**
     * Position of the next candidate in dialogItems; it only ever moves forward, past items that
     * were shown or disabled.
     */
    private int index = 0;

    private WebDialog currentDialog;

    public WebDialogManager(Activity currentActivity, Context context, String appCode) {
        this.context = context;
        this.appCode = appCode;
        this.activity = currentActivity;
        dialogShown = false;
        // When a load is due, display is deferred to onFetchResult after the fetch; otherwise the
        // stored rows are filtered and shown at once.
        if (isLoadDue()) {
            nationCode = detectLanguage();
            // An empty language code stops construction here, so nothing is fetched or shown.
            if (nationCode.equals("")) return;
            fetchDialogList();
        } else {
            if (!loadItemsFromDb()) return;
            if (dialogItems.size() > 0) {
                // updateVisibility returns false if PackageManager is unavailable or a row update
                // failed; in that case nothing is shown.
                if (updateVisibility()) {
                    if (!activity.isFinishing()) {
                        try {
                            showNextDialog();
                        } catch (Exception e) {}
                    }
                }
            }
        }
    }

    /**
     * Each DAO helper opens its own DialogDao and closes it. displayCount is stored as a string,
     * and any exception yields false.
     */
    private boolean insertItem(DialogItem dialogItem) {
        try {
            DialogDao dialogDao = DialogDao.create(context);
            dialogDao.insert(dialogItem.key, dialogItem.viewKind, dialogItem.viewDay, dialogItem.viewCount, dialogItem.viewDelay, dialogItem.notApp, dialogItem.okText, dialogItem.cancelText, dialogItem.siteName, dialogItem.viewAt, String.valueOf(dialogItem.displayCount));
            dialogDao.close();
            return true;
        } catch (Exception e) { return false; }
    }

    /**
     * First button of kind "0" dialogs; it opens the shown item's siteName with ACTION_VIEW. Each
     * dialog is shown before index is incremented, so index - 1 is the item on screen: after item
     * 0 is shown, index is 1 and get(0) is read.
     */
    private final View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only once the list is exhausted is the dialog dismissed before the link opens;
            // otherwise it stays up behind the browser.
            if (dialogItems.size() <= index)
                if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();

            String url = dialogItems.get(index - 1).siteName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                // An ActivityNotFoundException, raised when no app handles the URL, is swallowed.
                context.startActivity(intent);
            } catch (Exception ignored) {}
        }
    };

    /**
     * Second button of each dialog. It dismisses the current one and scans forward from index for
     * the next enabled item, the same way showNextDialog does, but it leaves dialogShown
     * untouched.
     */
    private final View.OnClickListener nextDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
            // Guards the do-while, whose body reads dialogItems.get(index) before its bound check.
            if (dialogItems.size() > index) {
                String url = serverAddress() + appCode + "/";
                do {
                    if (dialogItems.get(index).enabled) {
                        if (!activity.isFinishing()) {
                            // Kind "0" gets two buttons (link and next); every other kind gets a
                            // single button that advances.
                            if (dialogItems.get(index).viewKind.equals("0")) {
                                try {
                                    currentDialog = new WebDialog(context,
                                            url + dialogItems.get(index).key + ".html",
                                            linkClickListener, nextDialogListener,
                                            dialogItems.get(index).okText,
                                            dialogItems.get(index).cancelText);
                                    currentDialog.show();
                                } catch (Exception e) { return; }
                            } else {
                                try {
                                    currentDialog = new WebDialog(context,
                                            url + dialogItems.get(index).key + ".html",
                                            nextDialogListener, dialogItems.get(index).okText);
                                    currentDialog.show();
                                } catch (Exception e) { return; }
                            }
                            // Stamped and persisted before index++, so the saved row is the one
                            // just shown. A failed update returns with index still on that item.
                            dialogItems.get(index).viewAt = currentTimestamp();
                            if (!updateItem(dialogItems.get(index))) return;
                            index++;
                            // Each new dialog gets the back handler, so pressing back also
                            // advances the queue.
                            currentDialog.setOnKeyListener(backKeyListener);
                        }
                        // Stops at the first enabled item. If the activity is finishing, nothing
                        // is shown and index is not advanced.
                        break;
                    }
                    index++;
                } while (dialogItems.size() > index);
            }
        }
    };

    /**
     * Treats the release of the back key like the next button and consumes it. Every other key
     * event, including the back press-down, returns false and goes to the dialog's default
     * handling.
     */
    private final DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
                if (dialogItems.size() > index) {
                    String url = serverAddress() + appCode + "/";
                    do {
                        if (dialogItems.get(index).enabled) {
                            if (!activity.isFinishing()) {
                                if (dialogItems.get(index).viewKind.equals("0")) {
                                    try {
                                        currentDialog = new WebDialog(context,
                                                url + dialogItems.get(index).key + ".html",
                                                linkClickListener, nextDialogListener,
                                                dialogItems.get(index).okText,
                                                dialogItems.get(index).cancelText);
                                        currentDialog.show();
                                    } catch (Exception e) { return true; }
                                } else {
                                    try {
                                        currentDialog = new WebDialog(context,
                                                url + dialogItems.get(index).key + ".html",
                                                nextDialogListener, dialogItems.get(index).okText);
                                        currentDialog.show();
                                    } catch (Exception e) { return true; }
                                }
                                dialogItems.get(index).viewAt = currentTimestamp();
                                if (!updateItem(dialogItems.get(index))) return true;
                                index++;
                                currentDialog.setOnKeyListener(backKeyListener);
                            }
                            break;
                        }
                        index++;
                    } while (dialogItems.size() > index);
                }
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Writes every field, including viewAt and displayCount, through updateIncrementCount. Called
     * after each display and when updateVisibility sets displayCount to -1.
     */
    private boolean updateItem(DialogItem d) {
        try {
            DialogDao dialogDao = DialogDao.create(context);
            dialogDao.updateIncrementCount(d.key, d.viewKind, d.viewDay, d.viewCount, d.viewDelay, d.notApp, d.okText, d.cancelText, d.siteName, d.viewAt, String.valueOf(d.displayCount));
            dialogDao.close();
            return true;
        } catch (Exception e) { return false; }
    }

    /**
     * Writes only the nine server-supplied fields, so the stored viewAt and displayCount carry
     * over across syncs.
     */
    private boolean refreshItem(DialogItem d) {
        try {
            DialogDao dialogDao = DialogDao.create(context);
            dialogDao.updateBasic(d.key, d.viewKind, d.viewDay, d.viewCount, d.viewDelay, d.notApp, d.okText, d.cancelText, d.siteName);
            dialogDao.close();
            return true;
        } catch (Exception e) { return false; }
    }

    private boolean deleteItem(String key) {
        try {
            DialogDao dialogDao = DialogDao.create(context);
            dialogDao.delete(key);
            dialogDao.close();
            return true;
        } catch (Exception e) { return false; }
    }

    /**
     * Saves a replacement viewAt from isDelayPassed; failures are ignored, so the in-memory value
     * may differ from the stored one.
     */
    private void updateItemDate(DialogItem d) {
        try {
            DialogDao dialogDao = DialogDao.create(context);
            dialogDao.updateAll(d.key, d.viewKind, d.viewDay, d.viewCount, d.viewDelay, d.notApp, d.okText, d.cancelText, d.siteName, d.viewAt, String.valueOf(d.displayCount));
            dialogDao.close();
        } catch (Exception ignored) {}
    }

    /**
     * Inserts each parsed server item, without reading the cursor and ignoring insert failures.
     */
    private void insertServerItems(Cursor cursor) {
        for (int i = 0; i < serverItems.size(); i++) {
            insertItem(serverItems.get(i));
        }
    }

    private boolean loadItemsFromDb() {
        SQLiteOpenHelper dialogDbHelper;
        try {
            dialogDbHelper = new DialogDbHelper(context);
        } catch (Exception e) { return false; }
        SQLiteDatabase database = dialogDbHelper.getReadableDatabase();
        Cursor cursor;
        try {
            // The column order must match the positional DialogItem arguments below, and the same
            // order is used by insertItem and parseItems.
            cursor = database.rawQuery("SELECT d_mkey, d_view_kind, d_view_day, d_view_count, d_view_delay, d_not_app, d_ok_text, d_cancel_text, d_sitename, d_view_at, d_display_count FROM dialog_list ;", null);
        } catch (Exception e) {
            database.close();
            dialogDbHelper.close();
            return false;
        }
        dialogItems = new ArrayList<>();
        // Every row starts enabled. A non-numeric d_display_count throws NumberFormatException out
        // of this method, and an empty table gives an empty list and true.
        while (cursor.moveToNext()) {
            DialogItem d = new DialogItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9), true, Integer.parseInt(cursor.getString(10)));
            dialogItems.add(d);
        }
        cursor.close();
        database.close();
        dialogDbHelper.close();
        return true;
    }

    /**
     * Runs on the io thread. The Boolean is not used to judge the result: onFetchResult reads the
     * response field instead.
     */
    private Boolean fetchList(String urlStr) throws Exception {
        response = httpGet(urlStr);
        return false;
    }

    private void onFetchResult(Boolean success) throws Exception {
        // "-3" comes from httpGet on any failure, and these codes leave the table untouched. "-2"
        // passes on to syncItems, which clears the table.
        if (!response.equals("-1") && !response.equals("-3") && !response.equals("-4")) {
            // For "-2" the split gives one field, and 1 / 9 is 0, so no server items are built.
            parseItems(response);
            if (!syncItems(response)) return;
            // After "-2" syncItems has already returned false, so this check is only a second
            // guard against showing anything.
            if (!response.equals("-2")) {
                if (!loadItemsFromDb()) return;
                if (dialogItems.size() > 0) {
                    if (updateVisibility()) {
                        if (!activity.isFinishing()) {
                            try {
                                showNextDialog();
                            } catch (Exception e) {}
                        }
                    }
                }
            }
        }
        // Ends the subscription once the result has been handled.
        disposable.dispose();
    }

    /**
     * The dialog server's address, ending in "/": the "dialog_server" setting, else the public
     * server.
     */
    private String serverAddress() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("dialog_server",
                "https://dialogs.example/dialog2/");
    }

    private String httpGet(String urlStr) {
        // readLine strips line terminators, so the body's lines are joined without separators into
        // one '|'-separated string.
        StringBuilder text = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            if (conn != null) {
                // Only a connect timeout is set; reads rely on the platform default.
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Any status other than 200 returns "-3", as a failure to connect does, so the
                // stored rows stay.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    while (true) {
                        String line = br.readLine();
                        if (line == null) break;
                        if (line.equals("\n")) continue;
                        text.append(line);
                    }
                    br.close();
                } else {
                    return "-3";
                }
            }
        } catch (Exception e) {
            Log.e("SampleHTTP", "Exception in processing response.", e);
            e.printStackTrace();
            return "-3";
        } finally {
            // Also releases the body's stream when reading it failed.
            if (conn != null) conn.disconnect();
        }
        return text.toString();
    }

    private String currentTimestamp() {
        // Uses the same pattern isDelayPassed and isLoadDue parse. isDayIntervalPassed reads only
        // the date prefix, because DateFormat.parse ignores trailing text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    private void parseItems(String input) {
        // Nine fields per item, in the order key, viewKind, viewDay, viewCount, viewDelay, notApp,
        // okText, cancelText, siteName.
        String[] arr = input.split("\\|");
        // Leftover fields are dropped: 20 fields give cnt 2, and fields 18 and 19 are ignored.
        // String.split also drops trailing empty fields, which can shorten the last item.
        int cnt = arr.length / 9;
        serverItems = new ArrayList<>();
        int i = 0;
        while (i < cnt) {
            try {
                // New items get an empty viewAt and displayCount 0. The empty viewAt makes
                // isDayIntervalPassed return true and makes isDelayPassed restart the clock at the
                // first check.
                DialogItem d = new DialogItem(arr[i * 9], arr[i * 9 + 1], arr[i * 9 + 2], arr[i * 9 + 3],
                        arr[i * 9 + 4], arr[i * 9 + 5], arr[i * 9 + 6], arr[i * 9 + 7],
                        arr[i * 9 + 8], "", true, 0);
                serverItems.add(d);
                i++;
            } catch (Exception e) { break; }
        }
    }

    private boolean syncItems(String input) {
        // Reloads the table first, so the comparison uses the stored rows and not the list from an
        // earlier pass.
        if (!loadItemsFromDb()) return false;
        if (input.equals("-2")) {
            // "-2" clears every stored row and returns false, so the caller shows nothing.
            for (int j = 0; j < dialogItems.size(); j++) {
                deleteItem(dialogItems.get(j).key);
            }
            return false;
        }
        // First pass: refreshes rows whose key the server still lists and deletes the rest. The
        // first failure returns false and leaves the sync partly applied.
        for (int j = 0; j < dialogItems.size(); j++) {
            boolean found = false;
            for (int k = 0; k < serverItems.size(); k++) {
                if (dialogItems.get(j).key.equals(serverItems.get(k).key)) {
                    found = true;
                    if (!refreshItem(serverItems.get(k))) return false;
                    break;
                }
            }
            if (!found) {
                if (!deleteItem(dialogItems.get(j).key)) return false;
            }
        }
        // Second pass: inserts server keys that no stored row has.
        for (int j = 0; j < serverItems.size(); j++) {
            boolean found = false;
            for (int k = 0; k < dialogItems.size(); k++) {
                if (serverItems.get(j).key.equals(dialogItems.get(k).key)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (!insertItem(serverItems.get(j))) return false;
            }
        }
        return true;
    }

    /**
     * Callers ensure the list is non-empty and index is in range, since get(index) runs before the
     * loop's bound check. For enabled flags [false, true, true] from index 0, item 1 is shown and
     * index becomes 2; the next button then shows item 2.
     */
    private void showNextDialog() {
        String url = serverAddress() + appCode + "/";
        do {
            if (dialogItems.get(index).enabled) {
                if (!activity.isFinishing()) {
                    dialogShown = true;
                    if (dialogItems.get(index).viewKind.equals("0")) {
                        try {
                            currentDialog = new WebDialog(context,
                                    url + dialogItems.get(index).key + ".html",
                                    linkClickListener, nextDialogListener,
                                    dialogItems.get(index).okText,
                                    dialogItems.get(index).cancelText);
                            currentDialog.show();
                        } catch (Exception e) { return; }
                    } else {
                        try {
                            currentDialog = new WebDialog(context,
                                    url + dialogItems.get(index).key + ".html",
                                    nextDialogListener, dialogItems.get(index).okText);
                            currentDialog.show();
                        } catch (Exception e) { return; }
                    }
                    dialogItems.get(index).viewAt = currentTimestamp();
                    if (!updateItem(dialogItems.get(index))) return;
                    index++;
                    currentDialog.setOnKeyListener(backKeyListener);
                }
                break;
            }
            index++;
        } while (dialogItems.size() > index);
    }

    /**
     * Returns the first locale's language code, such as "en". For Chinese it returns the first
     * five characters of the locale string instead, so "zh_TW_#Hant" becomes "zh_TW".
     */
    private String detectLanguage() {
        Locale locale;
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        language = locale.getLanguage();
        if (language.contains("zh")) language = getLocaleString();
        return language;
    }

    private String getLocaleString() {
        Locale locale;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        } catch (Exception e) { return ""; }
        String str = locale.toString();
        if (str.length() > 5) str = str.substring(0, 5);
        return str;
    }

    private void fetchDialogList() {
        // The server receives the app code, the language code and d_ok=1 as query parameters.
        String url = serverAddress() + "get_app_dialog_list.php?app_code=" + appCode + "&";
        url = url + "nation_code=" + nationCode + "&";
        url = url + "d_ok=1";
        fetchInBackground(url);
    }

    // Runs the request through RxJava and handles the result on the main thread
    private void fetchInBackground(String url) {
        // Only an onNext consumer is given, so an exception from fetchList or onFetchResult goes
        // to RxJavaPlugins' error handler.
        disposable = Observable.fromCallable(() -> fetchList(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success -> onFetchResult(success)
                );
    }

    /**
     * Disables an item if the package named in notApp is installed. Otherwise an item with viewDay
     * "0" needs only views left and its delay passed; any other item must first pass its day
     * interval.
     */
    private boolean updateVisibility() {
        PackageManager pm;
        int i;
        try {
            pm = context.getPackageManager();
            i = 0;
        } catch (Exception e) { return false; }
        while (dialogItems.size() > i) {
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(dialogItems.get(i).notApp, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (ai != null) {
                dialogItems.get(i).enabled = false;
            } else {
                if (dialogItems.get(i).viewDay.equals("0")) {
                    if (!hasViewsLeft(i)) {
                        dialogItems.get(i).enabled = false;
                    } else {
                        if (!isDelayPassed(i)) {
                            dialogItems.get(i).enabled = false;
                        }
                    }
                } else {
                    // When the interval has not passed, displayCount -1 is persisted. Example:
                    // viewDay "3" with viewAt two days ago gives 2 < 3, so the item is disabled
                    // and -1 is stored.
                    if (!isDayIntervalPassed(i)) {
                        dialogItems.get(i).enabled = false;
                        dialogItems.get(i).displayCount = -1;
                        if (!updateItem(dialogItems.get(i))) return false;
                    } else {
                        if (!hasViewsLeft(i)) {
                            dialogItems.get(i).enabled = false;
                        } else {
                            if (!isDelayPassed(i)) {
                                dialogItems.get(i).enabled = false;
                            }
                        }
                    }
                }
            }
            i++;
        }
        return true;
    }

    /**
     * viewCount "0" means unlimited. Otherwise an item has views left while viewCount exceeds
     * displayCount: with viewCount "3", a displayCount of 3 gives false. A non-numeric viewCount
     * also gives false.
     */
    private boolean hasViewsLeft(int i) {
        boolean result = false;
        try {
            int j = Integer.parseInt(dialogItems.get(i).viewCount);
            if (j == 0) {
                result = true;
            } else if (j > dialogItems.get(i).displayCount) {
                result = true;
            }
        } catch (Exception e) { return false; }
        return result;
    }

    /**
     * Both dates are truncated to midnight and compared in whole days. With viewAt on day D, today
     * D+2 and viewDay "2", diff is 2 and the result is true.
     */
    private boolean isDayIntervalPassed(int i) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strDate = dateFormat.format(new Date());
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = dateFormat.parse(dialogItems.get(i).viewAt);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable viewAt, such as the empty one on a new server item, counts as passed.
            return true;
        }
        try {
            date2 = dateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        long diff = date2.getTime() - date1.getTime();
        diff = diff / (24 * 60 * 60 * 1000);
        return diff >= Integer.parseInt(dialogItems.get(i).viewDay);
    }

    /**
     * Requires at least viewDelay whole minutes since viewAt. With viewDelay "5" and viewAt three
     * minutes ago, diff is 3 and the result is false.
     */
    private boolean isDelayPassed(int i) {
        boolean result = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strDate = dateFormat.format(new Date());
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = dateFormat.parse(dialogItems.get(i).viewAt);
        } catch (ParseException e) {
            // An unparseable viewAt is replaced by now and saved. The diff then becomes 0, so only
            // viewDelay "0" passes and longer delays start counting from now.
            dialogItems.get(i).viewAt = currentTimestamp();
            try {
                date1 = dateFormat.parse(dialogItems.get(i).viewAt);
            } catch (ParseException ex) { return false; }
            updateItemDate(dialogItems.get(i));
            e.printStackTrace();
        }
        try {
            date2 = dateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        long diff = date2.getTime() - date1.getTime();
        diff = diff / (60 * 1000);
        if (diff >= Integer.parseInt(dialogItems.get(i).viewDelay)) {
            result = true;
        }
        return result;
    }

    /**
     * True on the first run or once 30 or more whole minutes have passed since the stored time;
     * the preferences file and the key are both "last_load_time". With 10:00:00 stored, 10:29:59
     * gives 29 and false.
     */
    private boolean isLoadDue() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strDate = dateFormat.format(new Date());
        SharedPreferences pref;
        try {
            pref = context.getSharedPreferences("last_load_time", Context.MODE_PRIVATE);
        } catch (Exception e) { return false; }
        String lastTime = pref.getString("last_load_time", "-1");
        if (lastTime.equals("-1")) {
            SharedPreferences.Editor edit = pref.edit();
            // The time is stored before the fetch starts, so even a failed fetch waits 30 minutes
            // before the next attempt.
            edit.putString("last_load_time", strDate);
            edit.apply();
            return true;
        } else {
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = dateFormat.parse(lastTime);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable stored time forces a load but is not overwritten here.
                return true;
            }
            try {
                date2 = dateFormat.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
            long diff = date2.getTime() - date1.getTime();
            diff = diff / (60 * 1000);
            if (diff >= 30) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("last_load_time", strDate);
                edit.apply();
                return true;
            }
            return false;
        }
    }
}
