/*
 * Checks behaviour that the screens share under Robolectric: titles in each saved language, drawer
 * navigation between the Minsk and suburb screens, the page-error dialog with its three buttons,
 * links to other sites handed to other apps, and loading progress with geolocation prompts. Each
 * test loops over a table or list of activity classes and opens a fresh screen for every case
 * through the Host helpers. The location permission is granted before every test.
 */
package com.evrelin.virtualscoreboard;

import static com.evrelin.virtualscoreboard.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** What every screen shares: its texts, the drawer, page errors and links to other sites. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The eight screens that the tests below drive through a web view and its client.
     * FavoriteRoutes, Settings, Report and NotSupportedDevice appear only in the title table.
     */
    private static final List<Class<? extends Activity>> WEB_SCREENS = Arrays.asList(MainActivity.class,
            SuburbMainActivity.class, StopSearchActivity.class, SuburbStopSearchActivity.class, StopsNearActivity.class,
            SuburbStopsNearActivity.class, RouteSearchActivity.class, SuburbRouteSearchActivity.class);

    @Before
    public void grantLocation() {
        // Granted up front so that screens which ask for the fine location, such as the nearest
        // stops, do not stop at the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void everyScreenShowsItsTitleInTheSavedLanguageAndBelarusianByDefault() {
        // Column 0 is the class; columns 1 to 3 hold the title in ru, be and en, so language index
        // l reads column l + 1.
        Object[][] titles = {
                // screen, ru, be, en
                {MainActivity.class, "Выберите вид транспорта", "Выберыце від транспарту", "Select the type of transport"},
                {SuburbMainActivity.class, "Выберите оператора и вид транспорта", "Выберыце аператара і від транспарту", "Select the public transport operator and type"},
                {FavoriteRoutesActivity.class, "Избранное", "Абранае", "Favourites"},
                {StopSearchActivity.class, "Поиск по названию", "Пошук па назве", "Search by name"},
                {SuburbStopSearchActivity.class, "Поиск по названию", "Пошук па назве", "Search by name"},
                {StopsNearActivity.class, "Ближайшие остановки", "Бліжэйшыя прыпынкі", "Nearest stops"},
                {SuburbStopsNearActivity.class, "Ближайшие остановки", "Бліжэйшыя прыпынкі", "Nearest stops"},
                {RouteSearchActivity.class, "Рациональный маршрут", "Рацыянальны маршрут", "Optimal route"},
                {SuburbRouteSearchActivity.class, "Рациональный маршрут", "Рацыянальны маршрут", "Optimal route"},
                {SettingsActivity.class, "Настройки", "Налады", "Settings"},
                {ReportActivity.class, "Сообщить об ошибке", "Паведаміць пра памылку", "Report an error"},
                {NotSupportedDeviceActivity.class, "Некоторые функции несовместимы", "Некаторыя функцыі несумяшчальныя", "Some features are incompatible"},
        };
        // The trailing null stands for no saved language. The lang key is removed and the
        // Belarusian column 2 is expected. For example, l = 3 (null) picks row[2], the same column
        // that l = 1 ("be") picks.
        String[] langs = {"ru", "be", "en", null};
        for (Object[] row : titles) {
            for (int l = 0; l < langs.length; l++) {
                if (langs[l] == null) {
                    prefs("settings").edit().remove("lang").commit();
                } else {
                    setting("lang", langs[l]);
                }
                @SuppressWarnings("unchecked")
                Activity screen = open((Class<? extends Activity>) row[0], new Intent().putExtra("location", "0"));
                // The message names the class and language, such as "... in null" for the default
                // case.
                assertEquals(row[0] + " in " + langs[l], row[langs[l] == null ? 2 : l + 1], screen.getTitle().toString());
            }
        }
    }

    @Test
    public void drawerButtonsStartTheScreensTheyName() {
        // The seven drawer buttons, in the same order as columns 1 to 7 of each expected row.
        int[] buttons = {R.id.routes, R.id.stop_search, R.id.stops_near, R.id.route_search, R.id.minsk, R.id.suburb, R.id.settings};
        // For each button the screen it starts; null where the screen is already that one and the drawer closes.
        Object[][] expected = {
                {MainActivity.class, null, StopSearchActivity.class, StopsNearActivity.class, RouteSearchActivity.class, null, SuburbMainActivity.class, SettingsActivity.class},
                {SuburbMainActivity.class, null, SuburbStopSearchActivity.class, SuburbStopsNearActivity.class, SuburbRouteSearchActivity.class, MainActivity.class, null, SettingsActivity.class},
                {StopSearchActivity.class, MainActivity.class, null, StopsNearActivity.class, RouteSearchActivity.class, null, SuburbStopSearchActivity.class, SettingsActivity.class},
                {SuburbStopSearchActivity.class, SuburbMainActivity.class, null, SuburbStopsNearActivity.class, SuburbRouteSearchActivity.class, StopSearchActivity.class, null, SettingsActivity.class},
                {StopsNearActivity.class, MainActivity.class, StopSearchActivity.class, null, RouteSearchActivity.class, null, SuburbStopsNearActivity.class, SettingsActivity.class},
                {SuburbStopsNearActivity.class, SuburbMainActivity.class, SuburbStopSearchActivity.class, null, SuburbRouteSearchActivity.class, StopsNearActivity.class, null, SettingsActivity.class},
                {RouteSearchActivity.class, MainActivity.class, StopSearchActivity.class, StopsNearActivity.class, null, null, SuburbRouteSearchActivity.class, SettingsActivity.class},
                {SuburbRouteSearchActivity.class, SuburbMainActivity.class, SuburbStopSearchActivity.class, SuburbStopsNearActivity.class, null, RouteSearchActivity.class, null, SettingsActivity.class},
        };
        // Column 0 is the screen to open, and button b's expected screen is row[b + 1]. Null
        // appears for the screen's own button, for the minsk button on Minsk screens and for the
        // suburb button on suburb screens.
        for (Object[] row : expected) {
            for (int b = 0; b < buttons.length; b++) {
                @SuppressWarnings("unchecked")
                Activity screen = open((Class<? extends Activity>) row[0]);
                DrawerLayout drawer = screen.findViewById(R.id._drawer);
                // Opened without animation, so the click lands on a drawer that is already fully
                // open.
                drawer.openDrawer(screen.findViewById(R.id._nav_view), false);
                screen.findViewById(R.id._nav_view).findViewById(buttons[b]).performClick();
                idle();
                // The drawer slides as the screen is drawn.
                for (int frame = 0; frame < 30; frame++) {
                    // Thirty steps of 50 ms advance the main looper by 1.5 seconds in all. The
                    // decor view is drawn into a 480 by 800 bitmap at each step so the drawer's
                    // slide can finish before the checks.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
                }
                // Null here means the click started no screen.
                Intent next = started(screen);
                String what = row[0] + " button " + b;
                // A null expectation needs both conditions: nothing was started and the drawer is
                // closed.
                if (row[b + 1] == null) {
                    assertNull(what, next);
                    assertFalse(what, drawer.isDrawerOpen(screen.findViewById(R.id._nav_view)));
                } else {
                    // Compared by class name, because the intent names its component as a string.
                    assertEquals(what, ((Class<?>) row[b + 1]).getName(), next.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void mainPageErrorsShowTheDialogWithRetryBackAndReport() {
        // Each screen goes through three steps: a network error that is retried, an HTTP error
        // that is reported, and the back button.
        for (Class<? extends Activity> type : WEB_SCREENS) {
            Activity screen = open(type);
            // A known page is loaded first, and the error is raised for the address the web view
            // holds, so the retry can be checked to reload that same address.
            webview(screen).loadUrl("https://minsktrans.by/lookout_yard/Home/Index/minsk#/stops/search");
            String page = lastUrl(screen);

            // Code -2 and its description produce the message ending "Памылка:\n-2
            // (net::ERR_NAME_NOT_RESOLVED)", which is the code followed by the description in
            // brackets.
            client(screen).onReceivedError(webview(screen), mainFrame(page), error(-2, "net::ERR_NAME_NOT_RESOLVED"));
            AlertDialog dialog = dialog();
            assertTrue(type.getName(), dialog.isShowing());
            assertTrue(type.getName(), message(dialog).startsWith("Праверце падлучэнне да сеціва"));
            assertTrue(type.getName(), message(dialog).endsWith("Памылка:\n-2 (net::ERR_NAME_NOT_RESOLVED)"));
            // The web view is hidden while the dialog shows; the positive button reloads the page
            // and shows the web view again.
            assertEquals(View.GONE, webview(screen).getVisibility());
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(page, lastUrl(screen));
            assertEquals(View.VISIBLE, webview(screen).getVisibility());

            // An HTTP 503 opens a new dialog whose text begins differently. Its ending is built
            // from the status code and reason phrase: 503 and "Service Unavailable" give "503
            // (Service Unavailable)".
            client(screen).onReceivedHttpError(webview(screen), mainFrame(page),
                    new WebResourceResponse("text/html", "utf-8", 503, "Service Unavailable", null, null));
            // A new dialog object is shown rather than the first one reused.
            assertNotSame(dialog, dialog());
            assertTrue(type.getName(), message(dialog()).startsWith("Паспрабуйце націснуць «Паўтарыць спробу»"));
            assertTrue(type.getName(), message(dialog()).endsWith("Памылка:\n503 (Service Unavailable)"));
            press(AlertDialog.BUTTON_NEUTRAL);
            // The neutral button starts the report screen and passes the same "503 (Service
            // Unavailable)" text under the error_text extra.
            Intent report = started(screen);
            assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
            assertEquals("503 (Service Unavailable)", report.getStringExtra("error_text"));
            assertTrue("the dialog waits behind the report", dialog().isShowing());

            // The negative button leads back to a list, and which list depends on the screen type.
            press(AlertDialog.BUTTON_NEGATIVE);
            if (type == RouteSearchActivity.class || type == SuburbRouteSearchActivity.class) {
                // These have no list of their own: back goes to the routes screen.
                Class<?> routes = type == RouteSearchActivity.class ? MainActivity.class : SuburbMainActivity.class;
                assertEquals(routes.getName(), started(screen).getComponent().getClassName());
                assertTrue(screen.isFinishing());
            } else {
                // The stop-search and nearest-stop screens keep their list under routes_, and the
                // two main screens keep theirs under routes. Both the list and the web view must
                // be visible afterwards.
                View list = screen.findViewById(type == StopSearchActivity.class || type == SuburbStopSearchActivity.class
                        || type == StopsNearActivity.class || type == SuburbStopsNearActivity.class ? R.id.routes_ : R.id.routes);
                assertEquals(type.getName(), View.VISIBLE, list.getVisibility());
                assertEquals(View.VISIBLE, webview(screen).getVisibility());
            }
        }
    }

    @Test
    public void linksOutsideTheOperatorsSitesLeaveTheApp() {
        // An address outside the operators' sites must open in another app through ACTION_VIEW,
        // with the address as its data.
        String outside = "https://example.org/timetable";
        for (Class<? extends Activity> type : WEB_SCREENS) {
            Activity screen = open(type);
            if (type == SuburbMainActivity.class) {
                // This screen checks each page as it starts.
                client(screen).onPageStarted(webview(screen), "https://transport.iba.by/mopt/Home/Index/minsk#/routes/bus", null);
                assertNull(started(screen));
                client(screen).onPageStarted(webview(screen), outside, null);
            } else {
                // False means the web view loads the operator page itself; true means the screen
                // took over the outside link.
                assertFalse(client(screen).shouldOverrideUrlLoading(webview(screen), "https://minsktrans.by/lookout_yard/Home/Index/minsk#/routes/bus"));
                assertNull(started(screen));
                assertTrue(type.getName(), client(screen).shouldOverrideUrlLoading(webview(screen), outside));
            }
            // Both paths must end in the same VIEW intent carrying the outside address.
            Intent view = started(screen);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }
        // A scheme that no installed app handles is dropped and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent that no activity resolves throws. This
        // loop therefore passes only if each screen takes the tg link without failing and keeps
        // running.
        String unhandled = "tg://resolve?domain=minsktrans";
        for (Class<? extends Activity> type : WEB_SCREENS) {
            Activity screen = open(type);
            if (type == SuburbMainActivity.class) {
                client(screen).onPageStarted(webview(screen), unhandled, null);
            } else {
                // The link still counts as handled, so the web view does not try to load the
                // scheme itself.
                assertTrue(type.getName(), client(screen).shouldOverrideUrlLoading(webview(screen), unhandled));
            }
            assertFalse(type.getName(), screen.isFinishing());
        }
    }

    @Test
    public void pagesShowTheirLoadingProgressAndTheSearchesMayUseTheLocation() {
        for (Class<? extends Activity> type : WEB_SCREENS) {
            Activity screen = open(type);
            WebChromeClient chrome = shadowOf(webview(screen)).getWebChromeClient();
            TextView progress = screen.findViewById(R.id.loading_text);
            // A progress of 45 shows "45 %", with a space before the sign.
            chrome.onProgressChanged(webview(screen), 45);
            assertEquals(type.getName(), "45 %", progress.getText().toString());
            assertEquals(View.VISIBLE, progress.getVisibility());
            chrome.onProgressChanged(webview(screen), 100);
            // At 100 the label becomes INVISIBLE rather than GONE, so it keeps its room in the
            // layout.
            assertEquals(View.INVISIBLE, progress.getVisibility());
            // Only the nearest-stops and route-search screens are asked about geolocation.
            if (type == StopsNearActivity.class || type == SuburbStopsNearActivity.class
                    || type == RouteSearchActivity.class || type == SuburbRouteSearchActivity.class) {
                // A one-element array lets the anonymous callback write the answer that the
                // assertion reads.
                final boolean[] allowed = {false};
                chrome.onGeolocationPermissionsShowPrompt("https://minsktrans.by", new GeolocationPermissions.Callback() {
                    public void invoke(String origin, boolean allow, boolean retain) {
                        allowed[0] = allow;
                    }
                });
                // Only the allow flag is checked; retain is ignored.
                assertTrue(type.getName(), allowed[0]);
            }
        }
    }
}
