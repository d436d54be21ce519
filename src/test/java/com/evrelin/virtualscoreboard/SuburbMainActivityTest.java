/*
 * Checks the suburb routes screen and its four operator tabs. It covers the list address each row
 * and tab loads in the saved language, how the title and selected tab follow a finished page, back
 * and exit, the map button and the automatic map, favourites saved under suburb keys, and how a
 * failure while handling a page marks the device and leads to the not-supported screen.
 */
package com.evrelin.virtualscoreboard;

import static com.evrelin.virtualscoreboard.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuburbMainActivityTest {

    /**
     * Row i and tab i both load LISTS[i]: 0 is the minsktrans region buses, 1 and 2 are the mopt
     * buses and route taxis, and 3 is the gusts route taxis.
     */
    private static final String[] LISTS = {
            "https://minsktrans.by/lookout_yard/Account/SetCulture?culture=ru&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fregion%23%2Froutes%2Fbus",
            "https://transport.iba.by/mopt/Account/SetCulture?culture=ru&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Froutes%2Fbus",
            "https://transport.iba.by/mopt/Account/SetCulture?culture=ru&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Froutes%2Froutetaxi",
            "https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=ru&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fprigorodnyemarshruty%23%2Froutes%2Froutetaxi"};
    /**
     * TABS[t] and BARS[t] belong together: a tab button and the selection bar with the same index.
     */
    private static final int[] TABS = {R.id.mt_buses_tab, R.id.mopt_buses_tab, R.id.mopt_shuttle_tab, R.id.ctnc_shuttle_tab};
    private static final int[] BARS = {R.id.tab1select, R.id.tab2select, R.id.tab3select, R.id.tab4select};
    private static final String ROUTE = "https://transport.iba.by/mopt/Home/Index/minsk#/routes/routetaxi/101";
    private static final String STOP = "https://minsktrans.by/lookout_yard/Home/Index/region#/stops/12345/abc";

    private static void assertTabSelected(SuburbMainActivity screen, int selected) {
        for (int t = 0; t < TABS.length; t++) {
            // The selected tab has white text and bar colour 0xFF66AFE9; the others have grey
            // 0xFFBDBDBD text and bar colour 0xFF00519D.
            assertEquals(t == selected ? 0xFFFFFFFF : 0xFFBDBDBD, ((Button) screen.findViewById(TABS[t])).getCurrentTextColor());
            assertEquals(t == selected ? 0xFF66AFE9 : 0xFF00519D, ((ColorDrawable) screen.findViewById(BARS[t]).getBackground()).getColor());
        }
    }

    /** The map that "show on the map" asks for is loaded half a second later, from a timer. */
    private static void waitForMap(SuburbMainActivity screen) throws InterruptedException {
        // Waits at most 50 rounds of 100 ms, five seconds, stopping once the last address ends in
        // /map. String.valueOf turns a null address into "null" so the check does not throw.
        for (int i = 0; i < 50 && !String.valueOf(lastUrl(screen)).endsWith("/map"); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void listRowsAndTabsLoadTheirOperatorsInTheSavedLanguage() {
        setting("lang", "ru");
        // Each row is tapped on a fresh screen and then the next tab is clicked, wrapping round:
        // for i = 3, (3 + 1) % 4 = 0 clicks the first tab.
        for (int i = 0; i < LISTS.length; i++) {
            SuburbMainActivity screen = open(SuburbMainActivity.class);
            tapRow(screen, R.id.routes, i);
            assertEquals(LISTS[i], lastUrl(screen));
            screen.findViewById(TABS[(i + 1) % TABS.length]).performClick();
            assertEquals(LISTS[(i + 1) % TABS.length], lastUrl(screen));
            assertTabSelected(screen, (i + 1) % TABS.length);
        }
    }

    @Test
    public void theTitleAndTabFollowTheFinishedPage() {
        SuburbMainActivity screen = open(SuburbMainActivity.class);
        // A finished gusts list page selects tab 3 and a mopt route-taxi route page selects tab 2.
        // A stop page changes only the title.
        visit(screen, "https://gusts.minsk.by/routetaxi/Home/Index/prigorodnyemarshruty#/routes/routetaxi");
        assertEquals("Спіс маршрутаў (Сталічны транспарт і сувязь (маршрутныя таксі))", screen.getTitle().toString());
        assertTabSelected(screen, 3);
        visit(screen, ROUTE);
        assertEquals("Звесткі пра маршрут", screen.getTitle().toString());
        assertTabSelected(screen, 2);
        visit(screen, STOP);
        assertEquals("Прыпыначны пункт", screen.getTitle().toString());
    }

    @Test
    public void backWalksThePagesThenAsksToExit() {
        SuburbMainActivity screen = open(SuburbMainActivity.class);
        // Row 2 is the mopt route-taxi list.
        tapRow(screen, R.id.routes, 2);
        visit(screen, "https://transport.iba.by/mopt/Home/Index/minsk#/routes/routetaxi");
        visit(screen, ROUTE);
        screen.onBackPressed();
        assertEquals("https://transport.iba.by/mopt/Home/Index/minsk#/routes/routetaxi", webview(screen).getUrl());
        // The list page must finish before back, because back on a list page asks to exit.
        client(screen).onPageFinished(webview(screen), webview(screen).getUrl());
        // A list page asks to exit.
        screen.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMapButtonOpensTheMapOfTheRouteOrStop() {
        SuburbMainActivity screen = open(SuburbMainActivity.class);
        // The number of slashes in the page's address picks what is added to it: 9 and 12 "/map", 11 "/NaN/map".
        String[][] cases = {{STOP, STOP + "/map"}, {ROUTE + "/2/3", ROUTE + "/2/3/NaN/map"}, {ROUTE + "/2/3/4", ROUTE + "/2/3/4/map"}};
        for (String[] c : cases) {
            shadowOf(webview(screen)).pushEntryToHistory(c[0]);
            screen.findViewById(R.id._fab).performClick();
            assertEquals(c[1], lastUrl(screen));
        }
        // ROUTE + "/2" has 10 slashes, and the button appends "/3/4/map" to it.
        shadowOf(webview(screen)).pushEntryToHistory(ROUTE + "/2");
        screen.findViewById(R.id._fab).performClick();
        assertEquals(ROUTE + "/2/3/4/map", lastUrl(screen));
    }

    @Test
    public void showOnTheMapOpensTheMapByItself() throws InterruptedException {
        // With route saved, a route page reached from a list page is stepped back from once, and
        // the map then loads from the timer.
        setting("show on the map", "route");
        SuburbMainActivity screen = open(SuburbMainActivity.class);
        visit(screen, "https://transport.iba.by/mopt/Home/Index/minsk#/routes/routetaxi");
        visit(screen, ROUTE);
        assertEquals(1, shadowOf(webview(screen)).getGoBackInvocations());
        waitForMap(screen);
        assertEquals(ROUTE + "/map", lastUrl(screen));

        setting("show on the map", "stop");
        screen = open(SuburbMainActivity.class);
        // With stop saved, a stop page gains /map once the wait is over.
        visit(screen, STOP);
        waitForMap(screen);
        assertEquals(STOP + "/map", lastUrl(screen));
        // Every other stop page is left as it is.
        visit(screen, STOP + "/map");
        String other = "https://minsktrans.by/lookout_yard/Home/Index/region#/stops/777/abc";
        visit(screen, other);
        // The last address is still the first stop's map, so visiting the other stop loaded
        // nothing.
        assertEquals(STOP + "/map", lastUrl(screen));
    }

    @Test
    public void aFavouriteIsAddedUnderTheSuburbKeys() {
        // Seeds suburb0 with the name Dacha, so Dacha clashes and the next free key is suburb1.
        prefs("favorite_routes").edit().putString("suburb0", STOP).putString("suburb0_name", "Dacha").commit();
        SuburbMainActivity screen = open(SuburbMainActivity.class);
        visit(screen, "https://transport.iba.by/mopt/Home/Index/minsk#/routes/routetaxi");
        // On a list page, with no route chosen, adding only shows a toast asking for the operator,
        // type and route.
        menu(screen, "Дадаць у абранае");
        assertEquals("Перад тым як дадаць у абранае, выберыце аператара пасажырскіх перавозак, від і маршрут транспарту.", ShadowToast.getTextOfLatestToast());

        visit(screen, ROUTE);
        menu(screen, "Дадаць у абранае");
        // The dialog's view is the name field, which carries the clash error.
        EditText name = (EditText) shadowOf(dialog()).getView();
        // A name already in use keeps the dialog and sets the error. A new name is saved under
        // suburb1 and suburb1_name.
        addFavourite("Dacha");
        assertEquals("Такая назва ўжо выкарыстоўваецца", name.getError().toString());
        addFavourite("Lake");
        assertEquals(ROUTE, prefs("favorite_routes").getString("suburb1", ""));
        assertEquals("Lake", prefs("favorite_routes").getString("suburb1_name", ""));

        menu(screen, "Абранае");
        // The favourites menu starts a screen with location "1".
        assertEquals("1", started(screen).getStringExtra("location"));
    }

    @Test
    public void aFavouriteHandedOnIsOpenedOnce() {
        // A route handed on under suburb_url and suburb_name is loaded at start with its name as
        // the title, and the suburb_url key is then removed.
        prefs("favorite_routes").edit().putString("suburb_url", ROUTE).putString("suburb_name", "Lake").commit();
        SuburbMainActivity screen = open(SuburbMainActivity.class);
        assertEquals(ROUTE, lastUrl(screen));
        assertEquals("Lake", screen.getTitle().toString());
        assertFalse(prefs("favorite_routes").contains("suburb_url"));
    }

    @Test
    public void aFailureInPageHandlingMarksTheDeviceAndLeadsToTheNotSupportedScreen() {
        setting("show on the map", "route");
        SuburbMainActivity screen = open(SuburbMainActivity.class);
        // A null address makes the page handling fail. The screen then saves "yes" under not
        // supported, removes the map choice, resets the title and shows a dialog.
        client(screen).onPageFinished(webview(screen), null);
        assertEquals("yes", prefs("settings").getString("not supported", ""));
        assertFalse("the automatic map is off", prefs("settings").contains("show on the map"));
        assertEquals("Выберыце аператара і від транспарту", screen.getTitle().toString());
        // The positive button starts the notice screen and finishes this one. The notice's
        // continue button then starts the suburb screen again and finishes itself.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent next = started(screen);
        assertEquals(NotSupportedDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        NotSupportedDeviceActivity notice = open(NotSupportedDeviceActivity.class, next);
        notice.findViewById(R.id.continue_button).performClick();
        assertEquals(SuburbMainActivity.class.getName(), started(notice).getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }
}
