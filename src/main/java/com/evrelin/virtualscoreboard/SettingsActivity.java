/*
 * Lets the user choose the language, how nearest stops are shown and what the map opens with, and
 * saves each choice to the private "settings" file as soon as its radio button is tapped.
 * initializeLogic sets the texts in the current language, checks the radio buttons from the saved
 * values, and disables the map choices while the device carries the "not supported" mark. The
 * check button clears that mark and enables them again. Choosing a language restarts the app from
 * the routes screen rather than relabelling this one.
 */
package com.evrelin.virtualscoreboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Settings screen. Writes the "settings" keys that the other screens read: "lang",
 * "show nearest stops" and "show on the map", and clears "not supported".
 */
public class SettingsActivity extends AppCompatActivity {

    private Toolbar _toolbar;
    private TextView language_title;
    private RadioButton lang_ru;
    private RadioButton lang_be;
    private RadioButton lang_en;
    private TextView stops_near_title;
    private RadioButton near_list;
    private RadioButton near_map;
    private TextView show_map_title;
    private RadioButton map_route;
    private RadioButton map_stop;
    private RadioButton map_off;
    private Button check_device;

    private SharedPreferences save_settings;
    /**
     * Reused by _language; its flags are set each time before it is started.
     */
    private Intent start = new Intent();

    private String activity_title = "";
    /**
     * Toast shown after the check button; the language methods fill it.
     */
    private String checked_toast = "";

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.settings);
        initialize(_savedInstanceState);
        initializeLogic();
    }

    private void initialize(Bundle _savedInstanceState) {
        _toolbar = findViewById(R.id._toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                onBackPressed();
            }
        });
        language_title = findViewById(R.id.language_title);
        lang_ru = findViewById(R.id.lang_ru);
        lang_be = findViewById(R.id.lang_be);
        lang_en = findViewById(R.id.lang_en);
        stops_near_title = findViewById(R.id.stops_near_title);
        near_list = findViewById(R.id.near_list);
        near_map = findViewById(R.id.near_map);
        show_map_title = findViewById(R.id.show_map_title);
        map_route = findViewById(R.id.map_route);
        map_stop = findViewById(R.id.map_stop);
        map_off = findViewById(R.id.map_off);
        check_device = findViewById(R.id.check_device);
        save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);

        // Click listeners, not checked-change ones, so that showing the saved choices in
        // initializeLogic saves nothing.
        lang_ru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                _language("ru");
            }
        });
        lang_be.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                _language("be");
            }
        });
        lang_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                _language("en");
            }
        });
        near_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // commit() writes synchronously, so the value is stored before any screen opened
                // afterwards reads it.
                save_settings.edit().putString("show nearest stops", "list").commit();
            }
        });
        near_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                save_settings.edit().putString("show nearest stops", "map").commit();
            }
        });
        map_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                save_settings.edit().putString("show on the map", "route").commit();
            }
        });
        map_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                save_settings.edit().putString("show on the map", "stop").commit();
            }
        });
        map_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // "Off" is stored as the absence of the key, the same state a fresh install has,
                // and initializeLogic reads a missing key as off.
                save_settings.edit().remove("show on the map").commit();
            }
        });
        check_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // Only the mark is removed; the map choices are enabled at once, without waiting
                // for any new check.
                save_settings.edit().remove("not supported").commit();
                _showOnTheMapEnabled(true);
                SketchwareUtil.showMessage(getApplicationContext(), checked_toast);
            }
        });
    }

    /**
     * The texts come first because _set_language fills activity_title, which setTitle then needs.
     */
    private void initializeLogic() {
        _set_language();
        setTitle(activity_title);
        // Each group shows the saved value, or its default when the key is missing or unknown. The
        // defaults match the fallbacks: Belarusian when "lang" is neither "ru" nor "en", the map
        // for nearest stops unless "list" is saved, and off unless "route" or "stop" is saved. For
        // example, "lang" = "de" checks lang_be, the language _set_language has applied.
        lang_ru.setChecked(save_settings.getString("lang", "").equals("ru"));
        lang_en.setChecked(save_settings.getString("lang", "").equals("en"));
        lang_be.setChecked(!lang_ru.isChecked() && !lang_en.isChecked());
        near_list.setChecked(save_settings.getString("show nearest stops", "").equals("list"));
        near_map.setChecked(!near_list.isChecked());
        map_route.setChecked(save_settings.getString("show on the map", "").equals("route"));
        map_stop.setChecked(save_settings.getString("show on the map", "").equals("stop"));
        map_off.setChecked(!map_route.isChecked() && !map_stop.isChecked());
        // SuburbMainActivity marks a device whose page handling failed; the automatic map stays
        // off there until the check button is pressed.
        _showOnTheMapEnabled(!save_settings.getString("not supported", "").equals("yes"));
    }

    /**
     * Saves the language and opens the routes screen afresh, so that every screen is built again
     * with the new texts.
     */
    private void _language(String _lang) {
        // Saved before the restart so that MainActivity, built next, reads the new language.
        save_settings.edit().putString("lang", _lang).commit();
        start.setClass(getApplicationContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every screen of the task, this one included,
        // so no finish() is needed and no screen is left showing the old language.
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(start);
    }

    /**
     * Switches all three map choices together; their checked state and the saved value stay as
     * they are, so a disabled group still shows the last choice.
     */
    private void _showOnTheMapEnabled(boolean _enabled) {
        map_route.setEnabled(_enabled);
        map_stop.setEnabled(_enabled);
        map_off.setEnabled(_enabled);
    }

    private void _ru() {
        activity_title = "Настройки";
        language_title.setText("Язык");
        stops_near_title.setText("Ближайшие остановки показывать");
        near_list.setText("списком");
        near_map.setText("на карте");
        show_map_title.setText("Сразу показывать на карте");
        map_route.setText("маршрут");
        map_stop.setText("остановку");
        map_off.setText("не показывать");
        check_device.setText("Проверить устройство на совместимость с приложением ещё раз");
        checked_toast = "Устройство будет проверено ещё раз.";
    }

    private void _be() {
        activity_title = "Налады";
        language_title.setText("Мова");
        stops_near_title.setText("Бліжэйшыя прыпынкі паказваць");
        near_list.setText("спісам");
        near_map.setText("на карце");
        show_map_title.setText("Адразу паказваць на карце");
        map_route.setText("маршрут");
        map_stop.setText("прыпынак");
        map_off.setText("не паказваць");
        check_device.setText("Праверыць прыладу на сумяшчальнасць з праграмай яшчэ раз");
        checked_toast = "Прылада будзе праверана яшчэ раз.";
    }

    private void _en() {
        activity_title = "Settings";
        language_title.setText("Language");
        stops_near_title.setText("Show nearest stops");
        near_list.setText("as a list");
        near_map.setText("on the map");
        show_map_title.setText("Show on the map at once");
        map_route.setText("the route");
        map_stop.setText("the stop");
        map_off.setText("off");
        check_device.setText("Check the device for compatibility with the app again");
        checked_toast = "The device will be checked again.";
    }

    /**
     * Belarusian is applied first and replaced only when "lang" is "ru" or "en"; this must agree
     * with the lang_be default in initializeLogic.
     */
    private void _set_language() {
        _be();
        if (save_settings.getString("lang", "").equals("ru")) {
            _ru();
        }
        if (save_settings.getString("lang", "").equals("be")) {
            _be();
        }
        if (save_settings.getString("lang", "").equals("en")) {
            _en();
        }
    }
}
