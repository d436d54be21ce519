/*
 * Drives MainActivity, the Minsk routes screen, through Robolectric: launching it, choosing a
 * transport kind, walking back through pages, and adding and reopening favourites. No pages are
 * fetched. The tests feed addresses to the WebView client through Host and then check the title,
 * the last loaded address, which views are visible and the "favorite_routes" file. With no "lang"
 * saved the screen shows its Belarusian texts.
 */
package com.evrelin.virtualscoreboard;

import static com.evrelin.virtualscoreboard.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A kind's route list and one route page below it; STOP is a stop page of the shuttle kind.
     */
    private static final String BUS_LIST = "https://minsktrans.by/lookout_yard/Home/Index/minsk#/routes/bus";
    private static final String BUS_ROUTE = BUS_LIST + "/100";
    private static final String STOP = "https://gusts.minsk.by/routetaxi/Home/Index/gorodskiemarshruty#/stops/123";

    @Test
    public void theLauncherIsTheMinskRoutesScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry has to resolve to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity screen = open(MainActivity.class, launch);
        assertEquals("Выберыце від транспарту", screen.getTitle().toString());
        // One row per transport kind: bus, trolleybus, tram and shuttle bus.
        assertEquals(4, ((ListView) screen.findViewById(R.id.routes)).getAdapter().getCount());
    }

    @Test
    public void eachKindLoadsItsRouteListInTheSavedLanguage() {
        // Saved before any screen opens, because a screen picks its texts when it starts.
        setting("lang", "en");
        // For each kind the expected address carries the saved language and, percent-encoded, the
        // path of that kind's route list.
        String[] urls = {
                "https://minsktrans.by/lookout_yard/Account/SetCulture?culture=en&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Froutes%2Fbus",
                "https://minsktrans.by/lookout_yard/Account/SetCulture?culture=en&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Froutes%2Ftrolleybus",
                "https://minsktrans.by/lookout_yard/Account/SetCulture?culture=en&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Froutes%2Ftram",
                "https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=en&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fgorodskiemarshruty%23%2Froutes%2Froutetaxi"};
        String[] titles = {"List of routes (buses)", "List of routes (trolleybuses)", "List of routes (trams)", "List of routes (shuttle buses)"};
        for (int i = 0; i < urls.length; i++) {
            // Each kind gets a fresh screen, so every tap starts from the kind list.
            MainActivity screen = open(MainActivity.class);
            tapRow(screen, R.id.routes, i);
            assertEquals(urls[i], lastUrl(screen));
            assertEquals(titles[i], screen.getTitle().toString());
            // Choosing a kind hides the list and leaves the WebView in its place.
            assertEquals(View.GONE, screen.findViewById(R.id.routes).getVisibility());
        }
    }

    @Test
    public void backWalksThePagesThenReturnsToTheListThenAsksToExit() {
        MainActivity screen = open(MainActivity.class);
        tapRow(screen, R.id.routes, 0);
        visit(screen, BUS_LIST);
        visit(screen, BUS_ROUTE);
        assertEquals("Звесткі пра маршрут", screen.getTitle().toString());

        // The first Back steps back in the WebView history.
        screen.onBackPressed();
        assertEquals(BUS_LIST, webview(screen).getUrl());
        // As in visit, the page-finished callback is sent by hand, so the title follows the page.
        client(screen).onPageFinished(webview(screen), BUS_LIST);
        assertEquals("Спіс маршрутаў (аўтобусы)", screen.getTitle().toString());

        // On the first page, Back leaves the WebView and shows the kind list again.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.routes).getVisibility());
        assertEquals("Выберыце від транспарту", screen.getTitle().toString());

        // On the list, Back asks before exiting, and the positive button finishes the screen.
        screen.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFavouriteAddedOnARoutePageOpensAgainFromTheFavouritesScreen() {
        // Kept as a controller so the same screen can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = controller.get();
        tapRow(screen, R.id.routes, 0);
        visit(screen, BUS_ROUTE);
        menu(screen, "Дадаць у абранае");
        addFavourite("Home");
        assertEquals("Дададзена ў абранае.", ShadowToast.getTextOfLatestToast());
        // The new favourite takes the first free index, "0".
        assertEquals(BUS_ROUTE, prefs("favorite_routes").getString("0", ""));

        menu(screen, "Абранае");
        Intent favourites = started(screen);
        assertEquals(FavoriteRoutesActivity.class.getName(), favourites.getComponent().getClassName());
        FavoriteRoutesActivity list = open(FavoriteRoutesActivity.class, favourites);
        ListView rows = list.findViewById(R.id.favoriteroutes_list);
        assertEquals("Home", rows.getAdapter().getItem(0));
        tapRow(list, R.id.favoriteroutes_list, 0);
        // The favourites screen asks to return to MainActivity; the test brings the existing
        // screen back itself instead of starting this intent.
        Intent back = started(list);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // CLEAR_TOP | SINGLE_TOP brings this screen back to the top.
        webview(screen).loadUrl("about:blank");
        // The blank page is loaded first, so lastUrl can show BUS_ROUTE only if resuming loaded it
        // again.
        controller.pause().resume();
        assertEquals(BUS_ROUTE, lastUrl(screen));
        assertEquals("Home", screen.getTitle().toString());
        // The passed-in "url" key is removed once used, so a later resume does not load it again.
        assertFalse(prefs("favorite_routes").contains("url"));
    }

    @Test
    public void aFavouriteNeedsARouteOrStopPageAndANewName() {
        // A favourite named "Home" already exists, for the duplicate-name check.
        prefs("favorite_routes").edit().putString("0", BUS_ROUTE).putString("0_name", "Home").commit();
        MainActivity screen = open(MainActivity.class);
        menu(screen, "Дадаць у абранае");
        // Before any page is open, the menu item gives a toast and opens no dialog.
        assertEquals("Перад тым як дадаць у абранае, выберыце від і маршрут транспарту.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        // Row 3 is the shuttle kind, whose pages include STOP.
        tapRow(screen, R.id.routes, 3);
        visit(screen, STOP);
        assertEquals("Прыпыначны пункт", screen.getTitle().toString());
        menu(screen, "Дадаць у абранае");
        EditText name = (EditText) shadowOf(dialog()).getView();
        addFavourite("");
        // An empty name and a name already in use each set an error on the field and keep the
        // dialog open.
        assertEquals("Увядзіце назву", name.getError().toString());
        addFavourite("Home");
        assertEquals("Такая назва ўжо выкарыстоўваецца", name.getError().toString());
        assertTrue(dialog().isShowing());
        addFavourite("Work");
        assertFalse(dialog().isShowing());
        // Saved under "1", the next index after the seeded "0".
        assertEquals(STOP, prefs("favorite_routes").getString("1", ""));
        assertEquals("Work", prefs("favorite_routes").getString("1_name", ""));

        // The kind's route list, which has no route number, is refused just as when no page is
        // open.
        visit(screen, "https://gusts.minsk.by/routetaxi/Home/Index/gorodskiemarshruty#/routes/routetaxi");
        menu(screen, "Дадаць у абранае");
        assertEquals("Перад тым як дадаць у абранае, выберыце від і маршрут транспарту.", ShadowToast.getTextOfLatestToast());
    }
}
