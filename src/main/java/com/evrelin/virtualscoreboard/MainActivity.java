/*
 * Shows a list of four transport kinds and, when one is picked, loads that kind's route list from
 * a transport website into a WebView, hiding the list while the page loads. The WebViewClient
 * restyles each finished page with injected JavaScript, sets the title from the URL and switches
 * DisableAddButton, so the toolbar's add button stores the current page as a favourite only on
 * route and stop pages. Favourites are numbered url/name pairs in the "favorite_routes"
 * preferences, and a favourite chosen elsewhere comes back through the "url" and "name" keys,
 * which _openFavorite loads once. The interface texts come from one of three language methods
 * chosen by the "lang" setting, and they must run before the list adapter is built. A failed
 * main-page load hides the WebView behind a dialog offering retry, return to the list or a report.
 */
package com.evrelin.virtualscoreboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

/**
 * Minsk routes screen and the app's launcher. A list of transport kinds loads the operator's route
 * list in a WebView inside a drawer layout, with favourites in the toolbar.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar _toolbar;
    private DrawerLayout _drawer;
    private Button _drawer_routes;
    private Button _drawer_stop_search;
    private Button _drawer_stops_near;
    private Button _drawer_route_search;
    private TextView _drawer_location;
    private Button _drawer_minsk;
    private Button _drawer_suburb;
    private Button _drawer_settings;

    private ListView routes;
    private LinearLayout loading;
    private WebView webview;
    private TextView app_name;
    private TextView loading_text;

    /**
     * Holds favourites under the keys "0", "1", … (URL) and "0_name", "1_name", … (name), plus the
     * one-shot "url"/"name" pair that _openFavorite consumes.
     */
    private SharedPreferences favorite_routes;
    private AlertDialog.Builder exit;
    /**
     * Read for "lang", which picks the texts and the culture parameter of the list URLs, and for
     * "ua", the WebView user agent.
     */
    private SharedPreferences save_settings;
    /**
     * One builder serves every error dialog; _internetError sets its title, message and all three
     * buttons again on each call.
     */
    private AlertDialog.Builder CheckConnection;

    /**
     * 0 on route and stop pages, where a favourite can be added, and 2 on list pages and the
     * selection list.
     */
    private double DisableAddButton = 0;
    /**
     * Scratch counter for _favorite: after its loop it holds the first index with no stored URL,
     * which becomes the new favourite's key.
     */
    private double num = 0;
    /**
     * Counts finished pages since the list was left, from -1. Read only by onBackPressed.
     */
    private double canback = 0;
    /**
     * Interface texts from here down stay empty until _set_language fills them from _be, _ru or
     * _en.
     */
    private String selectransport_title = "";
    private String routes0_list = "";
    private String routes1_list = "";
    private String routes2_list = "";
    private String routes3_list = "";
    private String listroutbus_title = "";
    private String listroutrol_title = "";
    private String listroutram_title = "";
    private String listroutaxi_title = "";
    private String exitmsg_dialog = "";
    private String yes = "";
    private String no = "";
    private String appname = "";
    private String add = "";
    private String name = "";
    private String addfavoriteroute = "";
    private String cancel = "";
    private String favorite_toast = "";
    private String nameinuse = "";
    private String entername = "";
    private String addedtofavorites = "";
    private String routeinfo_title = "";
    private String stoppoint_title = "";
    private String srvunavltitle_dialog = "";
    private String srvunavlblmsg_dialog = "";
    private String webview_error = "";
    private String retry = "";
    private String backtotrselec_button = "";
    private String report = "";
    private String checkcontitle_dialog = "";
    private String checkconnmsg_dialog = "";

    /**
     * Row texts of the selection list; their order has to match the positions tested in the item
     * click listener.
     */
    private ArrayList<String> routes_ = new ArrayList<>();
    /**
     * Names of the stored favourites, rebuilt on each add attempt for the duplicate-name check.
     */
    private ArrayList<String> favorites = new ArrayList<>();

    /**
     * One Intent is reused for every screen launch; setClass changes only its target, so extras
     * put earlier ("location", "error_text") are still on it at later launches.
     */
    private Intent start = new Intent();

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        // initialize must run before initializeLogic, because the language methods write into
        // drawer views and the adapter is set on the ListView that initialize finds.
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.main);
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
            public void onClick(View v) {
                onBackPressed();
            }
        });
        _drawer = findViewById(R.id._drawer);
        // Both accessibility descriptions of the toggle reuse the app name string.
        ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
        _drawer.addDrawerListener(_toggle);
        // Matches the toolbar icon to whether the drawer is currently open.
        _toggle.syncState();

        LinearLayout _nav_view = findViewById(R.id._nav_view);

        routes = findViewById(R.id.routes);
        loading = findViewById(R.id.loading);
        webview = findViewById(R.id.webview);
        // JavaScript is on for the loaded sites and for the script that onPageFinished runs
        // through evaluateJavascript.
        webview.getSettings().setJavaScriptEnabled(true);
        app_name = findViewById(R.id.app_name);
        loading_text = findViewById(R.id.loading_text);
        // Looked up inside _nav_view because the drawer button shares the id R.id.routes with the
        // ListView found from the activity above.
        _drawer_routes = _nav_view.findViewById(R.id.routes);
        _drawer_stop_search = _nav_view.findViewById(R.id.stop_search);
        _drawer_stops_near = _nav_view.findViewById(R.id.stops_near);
        _drawer_route_search = _nav_view.findViewById(R.id.route_search);
        _drawer_location = _nav_view.findViewById(R.id.location);
        _drawer_minsk = _nav_view.findViewById(R.id.minsk);
        _drawer_suburb = _nav_view.findViewById(R.id.suburb);
        _drawer_settings = _nav_view.findViewById(R.id.settings);
        // Private preferences file; _favorite and _openFavorite read and write it.
        favorite_routes = getSharedPreferences("favorite_routes", Activity.MODE_PRIVATE);
        exit = new AlertDialog.Builder(this);
        save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        CheckConnection = new AlertDialog.Builder(this);

        routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 follow the order routes0_list to routes3_list were added in
                // initializeLogic.
                if (position == 0) {
                    // The culture value is the "lang" setting; returnUrl is URL-encoded (%2F is
                    // "/", %23 is "#"), so it decodes to
                    // /lookout_yard/Home/Index/minsk#/routes/bus, the fragment that onPageFinished
                    // matches to set the bus list title.
                    _openList("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Froutes%2Fbus")), listroutbus_title);
                }
                if (position == 1) {
                    _openList("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Froutes%2Ftrolleybus")), listroutrol_title);
                }
                if (position == 2) {
                    _openList("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Froutes%2Ftram")), listroutram_title);
                }
                if (position == 3) {
                    // Shuttle buses come from a second host, whose path decodes to
                    // /routetaxi/Home/Index/gorodskiemarshruty#/routes/routetaxi.
                    _openList("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fgorodskiemarshruty%23%2Froutes%2Froutetaxi")), listroutaxi_title);
                }
            }
        });

        // This screen already is the routes screen for Minsk, so this button and the Minsk button
        // only close the drawer.
        _drawer_routes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                _drawer.closeDrawer(GravityCompat.START);
            }
        });

        _drawer_stop_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // Search, nearby-stops and route-search screens replace this one: finish() removes
                // it, so back from there does not return here.
                start.setClass(getApplicationContext(), StopSearchActivity.class);
                startActivity(start);
                finish();
            }
        });

        _drawer_stops_near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                start.setClass(getApplicationContext(), StopsNearActivity.class);
                startActivity(start);
                finish();
            }
        });

        _drawer_route_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                start.setClass(getApplicationContext(), RouteSearchActivity.class);
                startActivity(start);
                finish();
            }
        });

        _drawer_minsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                _drawer.closeDrawer(GravityCompat.START);
            }
        });

        _drawer_suburb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // Suburb and settings keep this screen below them; returning runs onResume, which
                // checks for a pending favourite. The texts are set only in initializeLogic, so a
                // new language shows after this screen is created again.
                start.setClass(getApplicationContext(), SuburbMainActivity.class);
                startActivity(start);
            }
        });

        _drawer_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                start.setClass(getApplicationContext(), SettingsActivity.class);
                startActivity(start);
            }
        });
    }

    private void initializeLogic() {
        // Clients are set before any load so that the first page already gets the progress text,
        // title rules and error handling.
        _setWebViewClient();
        _setWebChromeClient();
        _set_language();
        setTitle(selectransport_title);
        // The error dialog can only be left through one of its buttons, because the WebView stays
        // hidden until one of them shows it again.
        CheckConnection.setCancelable(false);
        webview.setLongClickable(false);
        WebSettings webSettings = webview.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // The user agent comes from the "ua" setting and applies to every later load.
        webview.getSettings().setUserAgentString(save_settings.getString("ua", ""));
        // Starts on the selection list, where adding a favourite is off and back asks to exit.
        DisableAddButton = 2;
        canback = -1;
        // Must come after _set_language(), which fills the routesN_list fields.
        routes_.add(routes0_list);
        routes_.add(routes1_list);
        routes_.add(routes2_list);
        routes_.add(routes3_list);
        // Rows use the platform's single-line item layout over routes_.
        routes.setAdapter(new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, routes_));
        // Covers a favourite left pending before launch. commit() removes the keys at once, so the
        // onResume call that follows onCreate finds no URL and does nothing.
        _openFavorite();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        // The titles double as the keys in onOptionsItemSelected.
        _menu.add("Абранае").setIcon(R.drawable.ic_favorite_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        _menu.add("Дадаць у абранае").setIcon(R.drawable.ic_add_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by title, not by id, so both menu titles are fixed Belarusian
        // strings whatever the chosen language.
        switch(item.getTitle().toString()) {
            case "Дадаць у абранае":
                _favorite();
                break;

            case "Абранае":
                // Opens the favourites screen with the "location" extra set to "0"; this screen
                // stays below it, and onResume loads whatever favourite it leaves in "url"/"name".
                start.setClass(getApplicationContext(), FavoriteRoutesActivity.class);
                start.putExtra("location", "0");
                startActivity(start);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: open drawer, then the visible selection list (exit prompt), then
        // WebView history, and otherwise a return to the list.
        if (_drawer.isDrawerOpen(GravityCompat.START)) {
            _drawer.closeDrawer(GravityCompat.START);
        }
        else if (routes.getVisibility() == View.VISIBLE) {
            // The exit builder is reused, so its message and both buttons are set again on every
            // back press.
            exit.setMessage(exitmsg_dialog);
            exit.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int _which) {
                    // Closes every activity below this one in the task as well, so the app exits.
                    finishAffinity();
                }
            });
            exit.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int _which) {
                }
            });
            exit.create().show();
        }
        // Each finished page adds 1 and each step back subtracts 2, as the page reached by going
        // back adds 1 again; the first page of a list cannot be left with a step back.
        else if (webview.canGoBack() && !(canback < 1)) {
            // Worked trace: opening a list sets -1 and its page finishing gives 0; opening a route
            // gives 1; back subtracts 2 to -1, and the list page finishing again gives 0, so the
            // next back falls through to _backToList.
            canback -= 2;
            webview.goBack();
        }
        else {
            // Reached on a list's first page, when the WebView has no history, and when canback is
            // still below 1.
            _backToList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            // Resumes the WebView and its JavaScript timers paused in onPause; pauseTimers and
            // resumeTimers act on all WebViews in the process.
            webview.onResume();
            webview.resumeTimers();
        }
        // A favourite opened while this screen was below FavoriteRoutesActivity.
        _openFavorite();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.onPause();
            webview.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // Loading a blank page and clearing history before destroy stops the current page's
            // scripts and drops the back stack.
            webview.loadUrl("about:blank");
            webview.clearHistory();
            webview.destroy();
        }
    }

    private void _openList(String _url, String _title) {
        // History is cleared after the load call so that back from the list never returns to the
        // page shown before it.
        webview.loadUrl(_url);
        setTitle(_title);
        webview.clearHistory();
        // Only the list is hidden; the WebView's own visibility is left as it was, and the loading
        // view stays until onPageFinished hides it.
        routes.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    private void _backToList() {
        // Same state as at start: adding is off, and canback is -1 so the next list starts its
        // count afresh.
        DisableAddButton = 2;
        canback = -1;
        // Stops a load in progress so its onPageFinished does not change the title after the list
        // is shown again.
        webview.stopLoading();
        webview.clearHistory();
        routes.setVisibility(View.VISIBLE);
        setTitle(selectransport_title);
        // Makes the WebView visible again in case _internetError hid it.
        webview.setVisibility(View.VISIBLE);
    }

    /**
     * FavoriteRoutesActivity leaves the favourite to open in "url"/"name". It is loaded once and
     * both keys are removed.
     */
    private void _openFavorite() {
        // An empty or absent "url" means no favourite is waiting.
        if (!favorite_routes.getString("url", "").equals("")) {
            setTitle(favorite_routes.getString("name", ""));
            routes.setVisibility(View.GONE);
            // A favourite is a route or stop page, so adding is allowed until onPageFinished
            // decides from the URL; canback -1 makes back from it return to the list.
            DisableAddButton = 0;
            canback = -1;
            loading.setVisibility(View.VISIBLE);
            webview.loadUrl(favorite_routes.getString("url", ""));
            // Both keys are removed so that the next onResume does not load the same favourite
            // again.
            favorite_routes.edit().remove("name").commit();
            favorite_routes.edit().remove("url").commit();
        }
    }

    /**
     * Asks for a name and stores the current page as the favourite "n"/"n_name" after the last
     * consecutive one. On list pages only a hint is shown.
     */
    private void _favorite() {
        // Two separate checks: 0 opens the naming dialog, 2 shows only the hint; these are the
        // only values the code assigns.
        if (DisableAddButton == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(addfavoriteroute);
            final EditText input = new EditText(this);
            input.setHint(name);
            input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            builder.setView(input);
            // The real listener is attached in onShow, so a failed check keeps the dialog open.
            builder.setPositiveButton(add, null);
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int _id) {
                }
            });
            final AlertDialog addfavoritedialog = builder.create();
            addfavoritedialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface _dialog) {
                    // getButton returns the button only after the dialog is shown, which is why
                    // the listener is attached here.
                    addfavoritedialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View _view) {
                            String userInput = input.getText().toString();
                            if (userInput.length() > 0) {
                                num = 0;
                                favorites.clear();
                                // Walks keys "0", "1", … until the first empty URL; the (long)
                                // cast gives "2" rather than "2.0". Example: "0" and "1" stored
                                // and "2" empty leaves num at 2 with both names in favorites, so
                                // the new favourite goes to "2" and "2_name". A gap stops the walk
                                // early, and names stored after it are not checked.
                                while (!favorite_routes.getString(String.valueOf((long) (num)), "").equals("")) {
                                    favorites.add(favorite_routes.getString(String.valueOf((long) (num)).concat("_name"), ""));
                                    num++;
                                }
                                // Names must be unique among the favourites read above; a
                                // duplicate keeps the dialog open with an error on the field.
                                if (favorites.contains(userInput)) {
                                    input.setError(nameinuse);
                                    input.requestFocus();
                                } else {
                                    // Stores the WebView's current URL, which _openFavorite later
                                    // loads as is.
                                    favorite_routes.edit().putString(String.valueOf((long) (num)), webview.getUrl()).commit();
                                    favorite_routes.edit().putString(String.valueOf((long) (num)).concat("_name"), userInput).commit();
                                    addfavoritedialog.dismiss();
                                    SketchwareUtil.showMessage(getApplicationContext(), addedtofavorites);
                                }
                            } else {
                                input.setError(entername);
                                input.requestFocus();
                            }
                        }
                    });
                }
            });
            addfavoritedialog.show();
            // Focus goes to the name field so typing can start at once.
            input.requestFocus();
        }
        if (DisableAddButton == 2) {
            SketchwareUtil.showMessage(getApplicationContext(), favorite_toast);
        }
    }

    /**
     * Sets the Russian texts and writes the drawer labels and app name straight into their views.
     */
    private void _ru() {
        selectransport_title = "Выберите вид транспорта";
        routes0_list = "Автобусы";
        routes1_list = "Троллейбусы";
        routes2_list = "Трамваи";
        routes3_list = "Маршрутные такси";
        listroutbus_title = "Список маршрутов (автобусы)";
        listroutrol_title = "Список маршрутов (троллейбусы)";
        listroutram_title = "Список маршрутов (трамваи)";
        listroutaxi_title = "Список маршрутов (маршрутные такси)";
        exitmsg_dialog = "Вы действительно хотите выйти?";
        yes = "Да";
        no = "Нет";
        name = "Название";
        cancel = "Отмена";
        addfavoriteroute = "Добавление в избранное";
        appname = "Виртуальное табло";
        app_name.setText(appname);
        _drawer_routes.setText("Маршруты");
        _drawer_stop_search.setText("Поиск остановки");
        _drawer_stops_near.setText("Ближайшие остановки");
        _drawer_route_search.setText("Рациональный маршрут");
        _drawer_location.setText("Выберите местоположение:");
        _drawer_minsk.setText("Минск");
        _drawer_suburb.setText("Пригород");
        _drawer_settings.setText("Настройки (language)");
        add = "Добавить";
        favorite_toast = "Перед тем как добавить в избранное, выберите вид и маршрут транспорта.";
        nameinuse = "Такое название уже используется";
        entername = "Введите название";
        addedtofavorites = "Добавлено в избранное.";
        routeinfo_title = "Информация о маршруте";
        stoppoint_title = "Остановочный пункт";
    }

    /**
     * Belarusian texts; the only method that also sets the error dialog titles, messages and
     * button labels, which the other two leave as they are.
     */
    private void _be() {
        selectransport_title = "Выберыце від транспарту";
        routes0_list = "Аўтобусы";
        routes1_list = "Тралейбусы";
        routes2_list = "Трамваі";
        routes3_list = "Маршрутныя таксі";
        listroutbus_title = "Спіс маршрутаў (аўтобусы)";
        listroutrol_title = "Спіс маршрутаў (тралейбусы)";
        listroutram_title = "Спіс маршрутаў (трамваі)";
        listroutaxi_title = "Спіс маршрутаў (маршрутныя таксі)";
        exitmsg_dialog = "Вы сапраўды хочаце выйсці?";
        yes = "Так";
        no = "Не";
        name = "Назва";
        cancel = "Скасаваць";
        addfavoriteroute = "Даданне ў абранае";
        appname = "Віртуальнае табло";
        app_name.setText(appname);
        _drawer_routes.setText("Маршруты");
        _drawer_stop_search.setText("Пошук прыпынку");
        _drawer_stops_near.setText("Бліжэйшыя прыпынкі");
        _drawer_route_search.setText("Рацыянальны маршрут");
        _drawer_location.setText("Выберыце месцазнаходжанне:");
        _drawer_minsk.setText("Мінск");
        _drawer_suburb.setText("Прыгарад");
        _drawer_settings.setText("Налады (language)");
        add = "Дадаць";
        favorite_toast = "Перад тым як дадаць у абранае, выберыце від і маршрут транспарту.";
        nameinuse = "Такая назва ўжо выкарыстоўваецца";
        entername = "Увядзіце назву";
        addedtofavorites = "Дададзена ў абранае.";
        routeinfo_title = "Звесткі пра маршрут";
        stoppoint_title = "Прыпыначны пункт";
        checkcontitle_dialog = "Няма падлучэння да сеціва або сервер часова недаступны";
        // The message ends with a newline and a label, so _internetError can append webview_error
        // directly after it.
        checkconnmsg_dialog = "Праверце падлучэнне да сеціва (або, магчыма, у вас павольнае сеціўнае злучэнне ці сервер часова недаступны) і націсніце «Паўтарыць спробу».\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
        retry = "Паўтарыць спробу";
        backtotrselec_button = "Вярнуцца да выбару віду транспарту";
        report = "Паведаміць";
        srvunavltitle_dialog = "Сервер часова недаступны";
        srvunavlblmsg_dialog = "Паспрабуйце націснуць «Паўтарыць спробу» праз некалькі секунд або выбраць іншы від транспарту.\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
    }

    /**
     * Sets the English texts and writes the drawer labels and app name straight into their views.
     */
    private void _en() {
        selectransport_title = "Select the type of transport";
        routes0_list = "Buses";
        routes1_list = "Trolleybuses";
        routes2_list = "Trams";
        routes3_list = "Shuttle buses";
        listroutbus_title = "List of routes (buses)";
        listroutrol_title = "List of routes (trolleybuses)";
        listroutram_title = "List of routes (trams)";
        listroutaxi_title = "List of routes (shuttle buses)";
        exitmsg_dialog = "Do you really want to exit?";
        yes = "Yes";
        no = "No";
        name = "Name";
        cancel = "Cancel";
        addfavoriteroute = "Add to favourites";
        appname = "Virtual Schedule Board";
        app_name.setText(appname);
        _drawer_routes.setText("Routes");
        _drawer_stop_search.setText("Stop search");
        _drawer_stops_near.setText("Nearest stops");
        _drawer_route_search.setText("Optimal route");
        _drawer_location.setText("Select a location:");
        _drawer_minsk.setText("Minsk");
        _drawer_suburb.setText("Suburb");
        _drawer_settings.setText("Settings (language)");
        add = "Add";
        favorite_toast = "Before adding to favourites, select the type of transport and the route.";
        nameinuse = "This name is already in use";
        entername = "Enter the name";
        addedtofavorites = "Added to favourites.";
        routeinfo_title = "Route information";
        stoppoint_title = "Stopping point";
    }

    /**
     * _be() runs first so every string has a value; _ru() and _en() leave the error dialog texts
     * in Belarusian, as on the other screens.
     */
    private void _set_language() {
        // Runs unconditionally, so an empty or unknown "lang" value leaves the Belarusian texts; a
        // matching value then overwrites them.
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

    private void _setWebViewClient() {
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the loading view for every load, including links followed inside a page.
                loading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView _param1, String _param2) {
                // The script hides the site's top bar and a fixed header and resets the top
                // padding of several panels. A MutationObserver re-runs the same rules on every
                // later DOM change, so elements added after the finish are handled too; an absent
                // element is skipped.
                webview.evaluateJavascript("javascript:(function() {function applyRules() {var el1 = document.querySelector('.navbar-fixed-top.navbar-inverse.navbar-style.navbar'); if (el1) el1.style.display = 'none';var el2 = document.querySelector('.ng-scope.col-fixed-header.col-fixed-1'); if (el2) el2.style.display = 'none';var el3 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search-header.ng-scope'); if (el3) el3.style.paddingTop = '5px';var el4 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header-search.ng-scope'); if (el4) el4.style.paddingTop = '44px';var el5 = document.querySelector('body > div.container-fixed.body-content > div > div.col-fixed-content.col-fixed-remain.ng-scope.col-fixed-2'); if (el5) el5.style.paddingTop = '0px';var el6 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header.ng-scope.active'); if (el6) el6.style.paddingTop = '0px';var el7 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-2.col-fixed-list.ng-scope.active'); if (el7) el7.style.paddingTop = '0px';var el8 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.scoreboardAndSchedules.ng-scope.active'); if (el8) el8.style.paddingTop = '0px';var el9 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search.ng-scope'); if (el9) el9.style.paddingTop = '5px';var el10 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-search.ng-scope'); if (el10) el10.style.paddingTop = '44px';var el11 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.ng-scope.active'); if (el11) el11.style.paddingTop = '0px';var el12 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.active'); if (el12) el12.style.paddingTop = '0px';var el13 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-content.col-fixed-remain.map-alert-xxs.ng-scope.col-fixed-2'); if (el13) el13.style.paddingTop = '0px';var el14 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.passive.col-fixed-list.ng-scope'); if (el14) el14.style.paddingTop = '0px';}applyRules();var observer = new MutationObserver(applyRules);observer.observe(document.body, { childList: true, subtree: true });})()", null);
                loading.setVisibility(View.GONE);
                // A route page also contains its list's pattern, so the route and stop checks
                // must come after the list ones.
                if (_param2.contains("minsk#/routes/bus")) {
                    setTitle(listroutbus_title);
                    DisableAddButton = 2;
                }
                else if (_param2.contains("minsk#/routes/trolleybus")) {
                    setTitle(listroutrol_title);
                    DisableAddButton = 2;
                }
                else if (_param2.contains("minsk#/routes/tram")) {
                    setTitle(listroutram_title);
                    DisableAddButton = 2;
                }
                else if (_param2.contains("gorodskiemarshruty#/routes/routetaxi")) {
                    setTitle(listroutaxi_title);
                    DisableAddButton = 2;
                }
                if (_param2.contains("#/routes/bus/") || _param2.contains("#/routes/trolleybus/") || _param2.contains("#/routes/tram/") || _param2.contains("#/routes/routetaxi/")) {
                    setTitle(routeinfo_title);
                    DisableAddButton = 0;
                }
                // Checked last, so a stop page keeps the stop title even if its URL also matches a
                // route pattern.
                if (_param2.contains("/stops/")) {
                    setTitle(stoppoint_title);
                    DisableAddButton = 0;
                }
                // Counted on every finished page, including restyled list pages, and read by
                // onBackPressed.
                canback = canback + 1;
                super.onPageFinished(_param1, _param2);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // From Android M on the request overload below reports the main-page failure.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Only an error on the page being shown counts; failing subresources with
                    // other URLs are ignored.
                    if (failingUrl != null && failingUrl.equals(webView.getUrl())) {
                        // Example: code c with description d is stored as "c (d)" and appended to
                        // the dialog message.
                        webview_error = errorCode + " (" + description + ")";
                        _internetError(checkcontitle_dialog, checkconnmsg_dialog);
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Errors in images, scripts or frames are ignored; only the page itself triggers
                // the dialog.
                if (request.isForMainFrame()) {
                    webview_error = error.getErrorCode() + " (" + error.getDescription() + ")";
                    _internetError(checkcontitle_dialog, checkconnmsg_dialog);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    // Example: status 503 with reason "Service Unavailable" is stored as "503
                    // (Service Unavailable)"; this path uses the server-unavailable texts instead
                    // of the connection ones.
                    webview_error = errorResponse.getStatusCode() + " (" + errorResponse.getReasonPhrase() + ")";
                    _internetError(srvunavltitle_dialog, srvunavlblmsg_dialog);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages outside the two operators' sites are opened in another app.
                if (url.startsWith("https://minsktrans.by/lookout_yard") || url.startsWith("https://gusts.minsk.by/routetaxi")) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link, so it is dropped.
                }
                // Returning true stops the WebView from loading the link, whether or not another
                // app opened it.
                return true;
            }
        });
    }

    private void _setWebChromeClient() {
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 57 shows "57 %"; at 100 the text is hidden but keeps its space
                // in the layout.
                loading_text.setText(String.valueOf(newProgress).concat(" %"));
                if (newProgress == 100) {
                    loading_text.setVisibility(View.INVISIBLE);
                }
                else {
                    loading_text.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the failed page behind the non-cancelable dialog with webview_error appended to the
     * message: Retry, Back to the list, or Report.
     */
    private void _internetError(String _title, String _message) {
        // The failed page stays hidden until Retry or the return to the list makes it visible
        // again.
        webview.setVisibility(View.GONE);
        CheckConnection.setTitle(_title);
        CheckConnection.setMessage(_message.concat(webview_error));
        CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int _which) {
                loading.setVisibility(View.VISIBLE);
                // Reloads the WebView's current URL and shows the WebView at once; the loading
                // view covers it until onPageFinished.
                webview.loadUrl(webview.getUrl());
                webview.setVisibility(View.VISIBLE);
            }
        });
        CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int _which) {
                _backToList();
            }
        });
        CheckConnection.setNeutralButton(report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int _which) {
                // The error text goes to the report screen on the shared Intent, where it stays
                // for later launches.
                start.putExtra("error_text", webview_error);
                start.setClass(getApplicationContext(), ReportActivity.class);
                startActivity(start);
                // Shown again so that it is there when the user returns from the report screen.
                CheckConnection.create().show();
            }
        });
        // Each call builds and shows a new dialog from the builder.
        CheckConnection.create().show();
    }
}
