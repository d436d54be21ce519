/*
 * Checks the favourites screen against favourites seeded in the "favorite_routes" file. The tests
 * cover which tab lists which entries, what a tap hands to the routes screens, and that clearing
 * asks first and clears one tab only. Each test opens the screen with a "location" extra that
 * picks the starting tab.
 */
package com.evrelin.virtualscoreboard;

import static com.evrelin.virtualscoreboard.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteRoutesActivityTest {

    /**
     * Minsk favourites use plain index keys and suburban ones a "suburb" prefix, each with a
     * "_name" key holding the shown label. Robolectric starts every test with empty preferences,
     * so these entries are the whole state.
     */
    @Before
    public void favourites() {
        prefs("favorite_routes").edit()
                .putString("0", "https://minsktrans.by/lookout_yard/Home/Index/minsk#/routes/bus/100").putString("0_name", "Home")
                .putString("1", "https://gpmopt.by/routetaxi/Home/Index/gorodskiemarshruty#/routes/routetaxi/1").putString("1_name", "Old taxi")
                .putString("suburb0", "https://gpmopt.by/mopt/Home/Index/minsk#/routes/bus/301").putString("suburb0_name", "Dacha")
                .commit();
    }

    private static FavoriteRoutesActivity open(String location) {
        return Host.open(FavoriteRoutesActivity.class, new Intent().putExtra("location", location));
    }

    private static ListView list(FavoriteRoutesActivity screen) {
        return screen.findViewById(R.id.favoriteroutes_list);
    }

    @Test
    public void eachTabListsItsFavourites() {
        // "0" opens the Minsk tab, which lists its two entries in index order.
        FavoriteRoutesActivity screen = open("0");
        assertEquals(2, list(screen).getAdapter().getCount());
        assertEquals("Old taxi", list(screen).getAdapter().getItem(1));
        screen.findViewById(R.id.suburb_tab).performClick();
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals("Dacha", list(screen).getAdapter().getItem(0));

        // "1" opens the suburban tab first; switching to Minsk lists both entries again.
        screen = open("1");
        assertEquals("Dacha", list(screen).getAdapter().getItem(0));
        screen.findViewById(R.id.minsk_tab).performClick();
        assertEquals(2, list(screen).getAdapter().getCount());
    }

    @Test
    public void aTapHandsTheFavouriteToItsRoutesScreenOnTheNewHost() {
        FavoriteRoutesActivity screen = open("0");
        // Row 1 is the second Minsk favourite, "Old taxi".
        tapRow(screen, R.id.favoriteroutes_list, 1);
        Intent next = started(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP | SINGLE_TOP return to an existing routes screen instead of stacking a new
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        // The expected address differs from the stored one only in its host, so the screen
        // rewrites the host before saving the address under "url" for the routes screen.
        assertEquals("https://gusts.minsk.by/routetaxi/Home/Index/gorodskiemarshruty#/routes/routetaxi/1", prefs("favorite_routes").getString("url", ""));
        assertEquals("Old taxi", prefs("favorite_routes").getString("name", ""));
        assertTrue(screen.isFinishing());

        screen = open("1");
        tapRow(screen, R.id.favoriteroutes_list, 0);
        assertEquals(SuburbMainActivity.class.getName(), started(screen).getComponent().getClassName());
        // Suburban picks go to SuburbMainActivity under their own "suburb_url" and "suburb_name"
        // keys.
        assertEquals("https://transport.iba.by/mopt/Home/Index/minsk#/routes/bus/301", prefs("favorite_routes").getString("suburb_url", ""));
        assertEquals("Dacha", prefs("favorite_routes").getString("suburb_name", ""));
    }

    @Test
    public void theButtonClearsTheTabAfterYes() {
        FavoriteRoutesActivity screen = open("0");
        screen.findViewById(R.id._fab).performClick();
        assertEquals("Выдаліць усё з абранага?", shadowOf(dialog()).getTitle().toString());
        // The negative answer keeps every entry.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list(screen).getAdapter().getCount());

        screen.findViewById(R.id._fab).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list(screen).getAdapter().getCount());
        // An emptied Minsk tab shows the empty view and hides the clear button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id._fab).getVisibility());
        assertFalse(prefs("favorite_routes").contains("0"));
        assertTrue("the suburb tab keeps its own", prefs("favorite_routes").contains("suburb0"));
        // Reopening the screen shows that the removal reached the preferences and not only the
        // adapter.
        assertEquals(0, list(open("0")).getAdapter().getCount());
    }
}
