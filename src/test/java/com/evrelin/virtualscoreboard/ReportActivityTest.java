/*
 * Drives a DNS error on the Minsk routes screen through its error dialog into the report screen.
 * It then checks that the report shows the error text, copies it to the clipboard with a
 * Belarusian toast, and offers it through a chooser that wraps an ACTION_SEND intent. Each step
 * reads what the step before it left behind.
 */
package com.evrelin.virtualscoreboard;

import static com.evrelin.virtualscoreboard.Host.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void reportShowsThePagesErrorAndHandsItOnToBeSent() {
        MainActivity routes = open(MainActivity.class);
        // A row is tapped first so that the web view has a last address, and the error is then
        // raised for that main-frame address.
        tapRow(routes, R.id.routes, 0);
        client(routes).onReceivedError(webview(routes), mainFrame(lastUrl(routes)), error(-2, "net::ERR_NAME_NOT_RESOLVED"));
        press(AlertDialog.BUTTON_NEUTRAL);

        // The report opens with the intent that the neutral button started, so the error text
        // reaches it through that intent.
        ReportActivity report = open(ReportActivity.class, started(routes));
        assertEquals("-2 (net::ERR_NAME_NOT_RESOLVED)", ((TextView) report.findViewById(R.id.error_text)).getText().toString());
        report.findViewById(R.id.send).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("-2 (net::ERR_NAME_NOT_RESOLVED)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Код памылкі скапіяваны. Дзякуй!", ShadowToast.getTextOfLatestToast());
        Intent chooser = started(report);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("-2 (net::ERR_NAME_NOT_RESOLVED)", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
