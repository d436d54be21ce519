/*
 * Tells the user that the automatic map is switched off on this device and leads them back to the
 * suburban routes screen. onCreate inflates the layout, initialize finds the views and wires the
 * toolbar and the button, and initializeLogic then fills the texts in the saved language and sets
 * the title. The language methods write into views, so _set_language must run after initialize has
 * found them. The button starts SuburbMainActivity and closes this screen.
 */
package com.evrelin.virtualscoreboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shown after SuburbMainActivity marked the device "not supported": tells that the automatic map
 * is off and where the check can be repeated, then returns to the suburban routes.
 */
public class NotSupportedDeviceActivity extends AppCompatActivity {

    private Toolbar _toolbar;
    private TextView message;
    private Button continue_button;

    private SharedPreferences save_settings;
    /**
     * Reused for the one navigation this screen makes; it carries no extras, only the target class
     * set at click time.
     */
    private Intent start = new Intent();

    /**
     * Empty until one of the language methods fills it, which is why setTitle comes after
     * _set_language.
     */
    private String activity_title = "";

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.not_supported_device);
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
        message = findViewById(R.id.message);
        continue_button = findViewById(R.id.continue_button);
        // The same private "settings" file that SettingsActivity writes; only its "lang" key is
        // read here.
        save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);

        continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                start.setClass(getApplicationContext(), SuburbMainActivity.class);
                startActivity(start);
                // finish() takes this screen off the back stack, so Back on the routes screen does
                // not show the notice again.
                finish();
            }
        });
    }

    private void initializeLogic() {
        _set_language();
        setTitle(activity_title);
    }

    private void _ru() {
        activity_title = "Некоторые функции несовместимы";
        message.setText("На этом устройстве отключён автоматический показ маршрута или остановки на карте. Остальные функции приложения работают. Чтобы повторить проверку, откройте настройки (меню ☰ вверху слева -> Настройки) и нажмите «Проверить устройство на совместимость с приложением ещё раз».");
        continue_button.setText("Продолжить");
    }

    private void _be() {
        activity_title = "Некаторыя функцыі несумяшчальныя";
        message.setText("На гэтай прыладзе адключаны аўтаматычны паказ маршруту або прыпынку на карце. Астатнія функцыі праграмы працуюць. Каб паўтарыць праверку, адкрыйце налады (меню ☰ уверсе злева -> Налады) і націсніце «Праверыць прыладу на сумяшчальнасць з праграмай яшчэ раз».");
        continue_button.setText("Працягнуць");
    }

    private void _en() {
        activity_title = "Some features are incompatible";
        message.setText("Showing a route or stop on the map at once is turned off on this device. The other features of the app work. To repeat the check, open settings (menu ☰ in the top left -> Settings) and click \"Check the device for compatibility with the app again\".");
        continue_button.setText("Continue");
    }

    /**
     * Belarusian is the fallback: _be runs first, and a later branch replaces its texts only for a
     * saved "ru" or "en". With no "lang" saved the lookup gives "", no branch matches and the
     * Belarusian texts stay; with "ru" the texts are set twice, first by _be and then by _ru.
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
