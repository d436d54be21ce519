/*
 * Checks that each settings choice is saved in the settings preferences and acted on by the
 * screens that read it. Language restarts the app in a new task, nearest stops switches between
 * list and map addresses, and show-on-the-map is stored as route or stop or removed. The device
 * check clears the not-supported mark and enables the map choices.
 */
package com.evrelin.virtualscoreboard;

import static com.evrelin.virtualscoreboard.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Reads the checked state of the radio button with the given id.
     */
    private static boolean checked(SettingsActivity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void aLanguageIsSavedAndTheAppOpensAfreshInIt() {
        SettingsActivity screen = open(SettingsActivity.class);
        assertTrue("Belarusian by default", checked(screen, R.id.lang_be));
        screen.findViewById(R.id.lang_en).performClick();
        assertEquals("en", prefs("settings").getString("lang", ""));
        Intent next = started(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Both flags are required exactly, so the old task is cleared and the main screen starts
        // afresh in the new language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        MainActivity routes = open(MainActivity.class, next);
        assertEquals("Select the type of transport", routes.getTitle().toString());
        // The address of row 1 carries culture=en&, which shows that the language reaches the
        // operator sites.
        tapRow(routes, R.id.routes, 1);
        assertTrue(lastUrl(routes).contains("culture=en&"));
        assertTrue(checked(open(SettingsActivity.class), R.id.lang_en));
    }

    @Test
    public void theNearestStopsChoicePicksTheListOrTheMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingsActivity screen = open(SettingsActivity.class);
        assertTrue("the map by default", checked(screen, R.id.near_map));
        screen.findViewById(R.id.near_list).performClick();
        assertEquals("list", prefs("settings").getString("show nearest stops", ""));
        StopsNearActivity near = open(StopsNearActivity.class);
        tapRow(near, R.id.routes_, 0);
        // The list choice ends the address in stops/nearest, and the map choice adds %2Fmap.
        assertTrue(lastUrl(near).endsWith("%2Fstops%2Fnearest"));

        screen.findViewById(R.id.near_map).performClick();
        assertEquals("map", prefs("settings").getString("show nearest stops", ""));
        near = open(StopsNearActivity.class);
        tapRow(near, R.id.routes_, 0);
        assertTrue(lastUrl(near).endsWith("%2Fstops%2Fnearest%2Fmap"));
    }

    @Test
    public void theShowOnTheMapChoiceIsSavedUnderTheValuesItsReaderCompares() {
        SettingsActivity screen = open(SettingsActivity.class);
        // The off choice is checked by default.
        assertTrue(checked(screen, R.id.map_off));
        screen.findViewById(R.id.map_route).performClick();
        assertEquals("route", prefs("settings").getString("show on the map", ""));
        SuburbMainActivity suburb = open(SuburbMainActivity.class);
        // With route saved, reaching a route page from a list page makes the screen step back
        // once, and SuburbMainActivityTest shows the map load that follows.
        visit(suburb, "https://transport.iba.by/mopt/Home/Index/minsk#/routes/bus");
        visit(suburb, "https://transport.iba.by/mopt/Home/Index/minsk#/routes/bus/301");
        assertEquals("the route page makes way for its map", 1, shadowOf(webview(suburb)).getGoBackInvocations());

        screen.findViewById(R.id.map_stop).performClick();
        assertEquals("stop", prefs("settings").getString("show on the map", ""));
        assertTrue(checked(open(SettingsActivity.class), R.id.map_stop));
        screen.findViewById(R.id.map_off).performClick();
        // Off removes the key instead of storing a value.
        assertFalse(prefs("settings").contains("show on the map"));
    }

    @Test
    public void theDeviceCheckClearsNotSupportedAndMakesTheMapChoiceAvailable() {
        // While the "yes" mark is saved, the map_route choice is disabled.
        setting("not supported", "yes");
        SettingsActivity screen = open(SettingsActivity.class);
        assertFalse(screen.findViewById(R.id.map_route).isEnabled());
        // One click must remove the mark, enable the choice, show the toast and change the button
        // label.
        screen.findViewById(R.id.check_device).performClick();
        assertFalse(prefs("settings").contains("not supported"));
        assertTrue(screen.findViewById(R.id.map_route).isEnabled());
        assertEquals("Прылада будзе праверана яшчэ раз.", ShadowToast.getTextOfLatestToast());
        assertEquals("Праверыць прыладу на сумяшчальнасць з праграмай яшчэ раз",
                ((android.widget.Button) screen.findViewById(R.id.check_device)).getText().toString());
    }
}
