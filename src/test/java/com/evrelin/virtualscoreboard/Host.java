/*
 * Static helpers the Robolectric tests use to act for the user and the system. They open screens
 * with an intent, read and write the app's preferences, feed pages through a screen's WebView
 * client, tap list rows and menu items, and press dialog buttons. tapRow, menu and press run the
 * main looper afterwards, so work the screen has posted is done before the test checks anything.
 */
package com.evrelin.virtualscoreboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

/** What the tests do in the host's place: start screens, drive the WebView's pages, press buttons. */
final class Host {

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so views, listeners and
        // texts are ready when it returns.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static SharedPreferences prefs(String name) {
        // The same private files the screens open, so a value written here is what they read.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Activity.MODE_PRIVATE);
    }

    static void setting(String key, String value) {
        prefs("settings").edit().putString(key, value).commit();
    }

    static WebView webview(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    static WebViewClient client(Activity screen) {
        return shadowOf(webview(screen)).getWebViewClient();
    }

    static String lastUrl(Activity screen) {
        return shadowOf(webview(screen)).getLastLoadedUrl();
    }

    /** The WebView navigates to url, as a tap on a link does, and the page finishes. */
    static void visit(Activity screen, String url) {
        // The entry makes getUrl and the back history see the address; the client's page-finished
        // callback is then called by hand in the way a WebView calls it.
        shadowOf(webview(screen)).pushEntryToHistory(url);
        client(screen).onPageFinished(webview(screen), url);
    }

    static void tapRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // No row view is passed, and the position also serves as the row id.
        list.performItemClick(null, position, position);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity screen, String title) {
        // The item carries only a title, no id.
        screen.onOptionsItemSelected(new RoboMenuItem().setTitle(title));
        idle();
    }

    static AlertDialog dialog() {
        // The most recent alert dialog shown, or null when none has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Types a name into the add-to-favourites dialog and presses Add. */
    static void addFavourite(String name) {
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        // The dialog's custom view is the name field itself, so the typed name is what Add sees.
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static Intent started(Activity screen) {
        // Returns and consumes the next recorded start, so two calls see two different intents.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * A main-frame GET without gesture, redirect or headers, in the form WebViewClient's request
     * callbacks take.
     */
    static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Goes with mainFrame to call the client's error callback with a chosen code and description.
     */
    static WebResourceError error(final int code, final String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }
}
