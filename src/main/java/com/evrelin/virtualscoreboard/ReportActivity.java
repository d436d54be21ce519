/*
 * Shows an error text passed in by the screen that opens it and lets the user pass that text on.
 * initializeLogic fills the labels in the saved language, sets the title and copies the
 * "error_text" extra into a text view. The send button later reads that view, not the extra. A
 * click copies the text to the clipboard, shows a thank-you toast and offers the text through the
 * system chooser to any app that accepts plain text.
 */
package com.evrelin.virtualscoreboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Report screen, opened from a page error dialog with the "error_text" extra. Its button copies the
 * error text and hands it on to an app that can send it; Back returns to the dialog.
 */
public class ReportActivity extends AppCompatActivity {

    private Toolbar _toolbar;
    private TextView report_text;
    private TextView error_text;
    private Button send;

    private SharedPreferences save_settings;

    private String activity_title = "";
    /**
     * Toast text shown after copying; each language method sets it together with the title.
     */
    private String thanks = "";

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.report);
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
        report_text = findViewById(R.id.report_text);
        error_text = findViewById(R.id.error_text);
        send = findViewById(R.id.send);
        save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("error_text", error_text.getText().toString()));
                SketchwareUtil.showMessage(getApplicationContext(), thanks);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, error_text.getText().toString());
                // The chooser takes the screen title as its heading; nothing finishes this screen,
                // so it stays under the chooser.
                startActivity(Intent.createChooser(share, activity_title));
            }
        });
    }

    private void initializeLogic() {
        // The language comes first because it fills activity_title, which setTitle then uses.
        _set_language();
        setTitle(activity_title);
        // A missing extra gives null, which leaves the view empty, so the button would then copy
        // and share an empty string.
        error_text.setText(getIntent().getStringExtra("error_text"));
    }

    private void _ru() {
        activity_title = "Сообщить об ошибке";
        report_text.setText("Скопируйте код ошибки и отправьте его разработчику. Код ошибки:");
        send.setText("Скопировать и отправить");
        thanks = "Код ошибки скопирован. Спасибо!";
    }

    private void _be() {
        activity_title = "Паведаміць пра памылку";
        report_text.setText("Скапіюйце код памылкі і адпраўце яго распрацоўшчыку. Код памылкі:");
        send.setText("Скапіяваць і адправіць");
        thanks = "Код памылкі скапіяваны. Дзякуй!";
    }

    private void _en() {
        activity_title = "Report an error";
        report_text.setText("Copy the error code and send it to the developer. Error code:");
        send.setText("Copy and send");
        thanks = "The error code is copied. Thank you!";
    }

    /**
     * Belarusian texts are set first and replaced only for a saved "ru" or "en"; any other value,
     * such as "" when nothing is saved, keeps them.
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
