/*
 * Checks the stop search, nearest stops and optimal route screens for Minsk and the suburbs. It
 * covers which operator page each list row loads, how nearest stops wait for the location
 * permission and follow the list-or-map setting, and how back steps through pages, then the list,
 * then an exit dialog. Expected addresses join one of three SetCulture prefixes in be with the
 * percent-encoded rest of the return path.
 */
package com.evrelin.virtualscoreboard;

import static com.evrelin.virtualscoreboard.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Stop search, nearest stops and optimal route, Minsk and suburb. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    /**
     * Each prefix ends partway through returnUrl, and the tests append the rest. For example, MT +
     * "Index%2Fminsk%23%2Fstops%2Fnearest" returns to
     * /lookout_yard/Home/Index/minsk#/stops/nearest.
     */
    private static final String MT = "https://minsktrans.by/lookout_yard/Account/SetCulture?culture=be&returnUrl=%2Flookout_yard%2FHome%2F";
    /**
     * This prefix already ends in Index/minsk#/stops/, so only the last part is added, as in MOPT
     * + "nearest%2Fmap".
     */
    private static final String MOPT = "https://transport.iba.by/mopt/Account/SetCulture?culture=be&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Fstops%2F";
    private static final String CTNC = "https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=be&returnUrl=%2Froutetaxi%2FHome%2FIndex%2F";

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Opens a fresh screen for each address and taps row i, so the addresses must be given in row
     * order. After the tap the list must be GONE.
     */
    private static void assertRowsLoad(Class<? extends Activity> type, String... urls) {
        for (int i = 0; i < urls.length; i++) {
            Activity screen = open(type);
            tapRow(screen, R.id.routes_, i);
            assertEquals(type.getSimpleName() + " row " + i, urls[i], lastUrl(screen));
            assertEquals(View.GONE, screen.findViewById(R.id.routes_).getVisibility());
        }
    }

    @Test
    public void stopSearchRowsLoadTheirSites() {
        // The prefixes carry culture=be, so the language is saved as be first.
        setting("lang", "be");
        // Minsk has two rows and the suburbs three. Only the Minsk search addresses end in an
        // empty name= query.
        assertRowsLoad(StopSearchActivity.class,
                MT + "Index%2Fminsk%23%2Fstops%2Fsearch%3Fname%3D",
                CTNC + "gorodskiemarshruty%23%2Fstops%2Fsearch%3Fname%3D");
        assertRowsLoad(SuburbStopSearchActivity.class,
                MT + "Index%2Fregion%23%2Fstops%2Fsearch", MOPT + "search", CTNC + "prigorodnyemarshruty%23%2Fstops%2Fsearch");
    }

    @Test
    public void nearestStopsWaitForTheLocationPermission() {
        for (Class<? extends Activity> type : Arrays.asList(StopsNearActivity.class, SuburbStopsNearActivity.class)) {
            Activity screen = open(type);
            ListView rows = screen.findViewById(R.id.routes_);
            // The list has no adapter until the permission is answered.
            assertNull(type.getSimpleName(), rows.getAdapter());
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
            // The grant is fed in by hand with request code 1000. The list then holds two rows for
            // Minsk and three for the suburbs, as many as assertRowsLoad walks.
            screen.onRequestPermissionsResult(1000, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals(type == StopsNearActivity.class ? 2 : 3, rows.getAdapter().getCount());
        }
    }

    @Test
    public void nearestStopsOpenTheListOrTheMapBySetting() {
        setting("lang", "be");
        grantLocation();
        // With "list" the rows end in stops/nearest; with "map" each one gains %2Fmap, which is
        // /map.
        setting("show nearest stops", "list");
        assertRowsLoad(StopsNearActivity.class,
                MT + "Index%2Fminsk%23%2Fstops%2Fnearest", CTNC + "gorodskiemarshruty%23%2Fstops%2Fnearest");
        assertRowsLoad(SuburbStopsNearActivity.class,
                MT + "Index%2Fregion%23%2Fstops%2Fnearest", MOPT + "nearest", CTNC + "prigorodnyemarshruty%23%2Fstops%2Fnearest");
        setting("show nearest stops", "map");
        assertRowsLoad(StopsNearActivity.class,
                MT + "Index%2Fminsk%23%2Fstops%2Fnearest%2Fmap", CTNC + "gorodskiemarshruty%23%2Fstops%2Fnearest%2Fmap");
        assertRowsLoad(SuburbStopsNearActivity.class,
                MT + "Index%2Fregion%23%2Fstops%2Fnearest%2Fmap", MOPT + "nearest%2Fmap", CTNC + "prigorodnyemarshruty%23%2Fstops%2Fnearest%2Fmap");
    }

    @Test
    public void optimalRouteOpensTheRouteSearch() {
        setting("lang", "be");
        grantLocation();
        // These screens load straight away without a row tap: RouteSearch/minsk for Minsk and
        // RouteSearch/region for the suburbs.
        assertEquals(MT + "RouteSearch%2Fminsk%23%2Froutes%2Fsearch", lastUrl(open(RouteSearchActivity.class)));
        assertEquals(MT + "RouteSearch%2Fregion%23%2Froutes%2Fsearch", lastUrl(open(SuburbRouteSearchActivity.class)));
    }

    @Test
    public void backWalksThePagesThenTheListThenAsksToExit() {
        grantLocation();
        // The page that the first back must land on.
        String first = "https://minsktrans.by/lookout_yard/Home/Index/minsk#/stops/search?name=";
        for (Class<? extends Activity> type : Arrays.asList(StopSearchActivity.class, SuburbStopSearchActivity.class,
                StopsNearActivity.class, SuburbStopsNearActivity.class)) {
            Activity screen = open(type);
            String title = screen.getTitle().toString();
            tapRow(screen, R.id.routes_, 0);
            // The address asked for and the page it turns into both finish.
            client(screen).onPageFinished(webview(screen), lastUrl(screen));
            visit(screen, first);
            visit(screen, "https://minsktrans.by/lookout_yard/Home/Index/minsk#/stops/12345");
            // The first back steps the web view from stop 12345 to the first page, which must
            // finish before the next back.
            screen.onBackPressed();
            assertEquals(type.getSimpleName(), first, webview(screen).getUrl());
            client(screen).onPageFinished(webview(screen), first);
            // The second back leaves the pages for the list and brings back the screen's own
            // title.
            screen.onBackPressed();
            assertEquals(type.getSimpleName(), View.VISIBLE, screen.findViewById(R.id.routes_).getVisibility());
            assertEquals(title, screen.getTitle().toString());
            // From the list, back opens a dialog, and its positive button finishes the screen.
            screen.onBackPressed();
            press(AlertDialog.BUTTON_POSITIVE);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void backOnTheOptimalRouteWalksThePagesThenAsksToExit() {
        grantLocation();
        for (Class<? extends Activity> type : Arrays.asList(RouteSearchActivity.class, SuburbRouteSearchActivity.class)) {
            Activity screen = open(type);
            visit(screen, "https://minsktrans.by/lookout_yard/Home/RouteSearch/minsk#/routes/search");
            visit(screen, "https://minsktrans.by/lookout_yard/Home/RouteSearch/minsk#/routes/search/result");
            screen.onBackPressed();
            assertEquals(type.getSimpleName(), "https://minsktrans.by/lookout_yard/Home/RouteSearch/minsk#/routes/search", webview(screen).getUrl());
            // With no list on these screens, the second back already asks to exit.
            screen.onBackPressed();
            press(AlertDialog.BUTTON_POSITIVE);
            assertTrue(screen.isFinishing());
        }
    }
}
