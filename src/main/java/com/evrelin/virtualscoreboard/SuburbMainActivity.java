/*
 * Drives the suburban routes screen, which shows four operators' route pages inside a WebView and
 * adds tabs, a side drawer, favourites and error dialogs around it. Startup runs initialize to
 * bind views and listeners, then initializeLogic to pick the language, install the WebView clients
 * and open any favourite waiting in preferences. From there, nearly every change of screen state
 * happens in the WebView client's onPageFinished, which reads the loaded URL and sets the title,
 * the tab highlight, the floating map button and the flags DisableAddButton, canback and
 * stop_on_the_map. onBackPressed, the favourites dialog and the error dialogs read or reset those
 * same flags, so the numeric codes they hold must agree across all of these methods.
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity keeps all UI state in fields. Listeners and WebView callbacks all run on the main
 * thread, except the timer tasks, which hop back to it before touching the WebView.
 */
public class SuburbMainActivity extends AppCompatActivity {

    /**
     * One shared timer runs every delayed map load; onDestroy cancels it, so a fresh activity gets
     * a fresh timer.
     */
    private Timer _timer = new Timer();

    private Toolbar _toolbar;
    private FloatingActionButton _fab;

    private DrawerLayout _drawer;
    private ScrollView _drawer_vscroll1;
    private LinearLayout _drawer_linear1;
    private Button _drawer_routes;
    private Button _drawer_stop_search;
    private Button _drawer_stops_near;
    private Button _drawer_route_search;
    private TextView _drawer_location;
    private Button _drawer_minsk;
    private Button _drawer_suburb;
    private LinearLayout _drawer_linear2;
    private Button _drawer_settings;

    private ListView routes;
    private LinearLayout loading;
    private LinearLayout tabs_routes;
    private WebView webview;
    private ImageView logo;
    private TextView app_name;
    private ProgressBar circle;
    private TextView loading_text;
    private LinearLayout tab1select;
    private LinearLayout tab2select;
    private LinearLayout tab3select;
    private LinearLayout tab4select;
    private Button mt_buses_tab;
    private Button mopt_buses_tab;
    private Button mopt_shuttle_tab;
    private Button ctnc_shuttle_tab;

    /**
     * Stores favourites as numbered key pairs (suburb0 and suburb0_name, suburb1 and suburb1_name,
     * and so on). It also holds a one-shot suburb_url and suburb_name pair that is opened on start
     * or resume and then removed.
     */
    private SharedPreferences favorite_routes;
    private AlertDialog.Builder exit;
    /**
     * Read for lang, ua and "show on the map". The catch block in onPageFinished also writes "not
     * supported" here and removes "show on the map".
     */
    private SharedPreferences save_settings;
    private AlertDialog.Builder not_supported;
    /**
     * One builder is reused by both the network error dialog and the HTTP error dialog. Each
     * caller sets the title, message and all three buttons again before create(), so a dialog
     * never carries the other path's texts or handlers.
     */
    private AlertDialog.Builder CheckConnection;

    private double Connected = 0;
    /**
     * Mode flag with two values in use. 2 means a selection or list screen, where
     * add-to-favourites only shows a toast. 0 means a route or stop page, where the add dialog
     * opens. onPageFinished sets it from the URL, and going back to the selection resets it to 2.
     */
    private double DisableAddButton = 0;
    /**
     * Index counter for the favourites scan. After the scan it holds the first free slot number,
     * where a new favourite is written.
     */
    private double num = 0;
    private String selectransport_title = "";
    private String routes0_list = "";
    private String routes1_list = "";
    private String routes2_list = "";
    private String loading__text = "";
    private String exitmsg_dialog = "";
    private String yes = "";
    private String no = "";
    private String listroutmtrans_title = "";
    private String rouminobltrbus_title = "";
    private String routmobltrtaxi_title = "";
    private String appname = "";
    private String routes3_list = "";
    private String listrouststaxi_title = "";
    /**
     * Counts page finishes so back can step through WebView history without leaving the current
     * operator's list. It starts at -1, and each finished page adds 1. A back press steps back
     * only when it is at least 1, and it subtracts 2 first because the page reached by goBack adds
     * 1 again when it finishes.
     */
    private double canback = 0;
    private String userInput = "";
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
    /**
     * Toggle for stop map mode. 0 means the next stop page is redirected to its map and the flag
     * is set to 1. 1 means the next stop page is left alone (the button is hidden) and the flag
     * goes back to 0.
     */
    private double stop_on_the_map = 0;
    private String notsuportitle_dialog = "";
    private String notsupportmsg_dialog = "";
    private String continuebutton = "";
    /**
     * The route or stop page URL saved before going back. The delayed timer task appends "/map" to
     * it and loads the result.
     */
    private String url = "";
    private String final_url = "";
    /**
     * The count of '/' characters in the current URL, computed by the floating button to choose
     * the map suffix.
     */
    private double slashes = 0;
    private String urlwv = "";
    private String srvunavltitle_dialog = "";
    private String srvunavlblmsg_dialog = "";
    /**
     * The text shown at the end of the error dialogs, as "code (description)". The report button
     * also passes it to ReportActivity as error_text.
     */
    private String webview_error = "";
    private String retry = "";
    private String backtotrselec_button = "";
    private String report = "";
    private String thanks = "";
    private String checkcontitle_dialog = "";
    private String checkconnmsg_dialog = "";
    private String statusCode = "";
    private String reason = "";
    private String ua = "";

    /**
     * The four operator labels in the order the list positions 0 to 3 map to in onItemClick. The
     * language methods fill the labels before initializeLogic adds them, so they are filled once
     * and stay in that order.
     */
    private ArrayList<String> routes_ = new ArrayList<>();
    /**
     * Scratch list of existing favourite names, rebuilt on each add attempt to check for duplicate
     * names.
     */
    private ArrayList<String> favorites = new ArrayList<>();

    /**
     * A single Intent is reused for every navigation from this screen. Its class is set again
     * before each startActivity.
     */
    private Intent start = new Intent();
    private Intent OpenSite = new Intent();
    private TimerTask timer_map;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.suburb_main);
        // initialize must come first. initializeLogic uses the views, preferences and dialog
        // builders that initialize assigns.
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
        _fab = findViewById(R.id._fab);
        _drawer = findViewById(R.id._drawer);
        ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
        _drawer.addDrawerListener(_toggle);
        _toggle.syncState();

        LinearLayout _nav_view = findViewById(R.id._nav_view);

        routes = findViewById(R.id.routes);
        loading = findViewById(R.id.loading);
        tabs_routes = findViewById(R.id.tabs_routes);
        webview = findViewById(R.id.webview);
        // Turns on JavaScript, which the injected style script in onPageFinished needs. The zoom
        // turned on here is turned off again in initializeLogic.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        logo = findViewById(R.id.logo);
        app_name = findViewById(R.id.app_name);
        circle = findViewById(R.id.circle);
        loading_text = findViewById(R.id.loading_text);
        tab1select = findViewById(R.id.tab1select);
        tab2select = findViewById(R.id.tab2select);
        tab3select = findViewById(R.id.tab3select);
        tab4select = findViewById(R.id.tab4select);
        mt_buses_tab = findViewById(R.id.mt_buses_tab);
        mopt_buses_tab = findViewById(R.id.mopt_buses_tab);
        mopt_shuttle_tab = findViewById(R.id.mopt_shuttle_tab);
        ctnc_shuttle_tab = findViewById(R.id.ctnc_shuttle_tab);
        _drawer_vscroll1 = _nav_view.findViewById(R.id.vscroll1);
        _drawer_linear1 = _nav_view.findViewById(R.id.linear1);
        _drawer_routes = _nav_view.findViewById(R.id.routes);
        _drawer_stop_search = _nav_view.findViewById(R.id.stop_search);
        _drawer_stops_near = _nav_view.findViewById(R.id.stops_near);
        _drawer_route_search = _nav_view.findViewById(R.id.route_search);
        _drawer_location = _nav_view.findViewById(R.id.location);
        _drawer_minsk = _nav_view.findViewById(R.id.minsk);
        _drawer_suburb = _nav_view.findViewById(R.id.suburb);
        _drawer_linear2 = _nav_view.findViewById(R.id.linear2);
        _drawer_settings = _nav_view.findViewById(R.id.settings);
        // Both preference files are private to the app. They are read fresh each time they are
        // used, so changes made by other screens show up on resume.
        favorite_routes = getSharedPreferences("favorite_routes", Activity.MODE_PRIVATE);
        exit = new AlertDialog.Builder(this);
        save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        not_supported = new AlertDialog.Builder(this);
        CheckConnection = new AlertDialog.Builder(this);

        // Opening an operator from the selection list: positions 0 to 3 match the order of routes_
        // and the four tabs. Each branch loads that operator's page, sets the list title, hides
        // the selection list and shows the loading overlay until onPageFinished hides it.
        routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                {
                    if (position == 0) {
                        // The saved lang code is inserted as the culture parameter, and returnUrl
                        // points to the operator's route list, so the site switches language and
                        // then redirects to the list. With an empty lang the parameter is sent
                        // empty.
                        webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fregion%23%2Froutes%2Fbus")));
                        setTitle(listroutmtrans_title);
                        // Clears the history left from earlier operator pages, so back does not
                        // return to another operator's list.
                        webview.clearHistory();
                        routes.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                    }
                    if (position == 1) {
                        webview.loadUrl("https://transport.iba.by/mopt/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Froutes%2Fbus")));
                        setTitle(rouminobltrbus_title);
                        webview.clearHistory();
                        routes.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                    }
                    if (position == 2) {
                        webview.loadUrl("https://transport.iba.by/mopt/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Froutes%2Froutetaxi")));
                        setTitle(routmobltrtaxi_title);
                        webview.clearHistory();
                        routes.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                    }
                    if (position == 3) {
                        webview.loadUrl("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fprigorodnyemarshruty%23%2Froutes%2Froutetaxi")));
                        setTitle(listrouststaxi_title);
                        webview.clearHistory();
                        routes.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Placeholder client that only calls super. initializeLogic calls _setWebViewClient, which
        // replaces it, because a WebView keeps only the last client set.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView _param1, String _param2, Bitmap _param3) {
                super.onPageStarted(_param1, _param2, _param3);
            }

            @Override
            public void onPageFinished(WebView _param1, String _param2) {
                super.onPageFinished(_param1, _param2);
            }
        });

        // The four tab handlers differ only in which tab is selected and which operator page
        // loads. The selected tab gets white text and the lighter strip color, and the other three
        // get grey text and the darker strip. onPageFinished repeats this coloring from the URL,
        // so the tabs also stay right after in-page navigation.
        mt_buses_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                mt_buses_tab.setTextColor(0xFFFFFFFF);
                tab1select.setBackgroundColor(0xFF66AFE9);
                mopt_buses_tab.setTextColor(0xFFBDBDBD);
                tab2select.setBackgroundColor(0xFF00519D);
                mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                tab3select.setBackgroundColor(0xFF00519D);
                ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                tab4select.setBackgroundColor(0xFF00519D);
                // Stops any load still running, so a half-loaded page of the previous operator
                // cannot finish after the new one starts.
                webview.stopLoading();
                webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fregion%23%2Froutes%2Fbus")));
                setTitle(listroutmtrans_title);
                webview.clearHistory();
                routes.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }
        });

        mopt_buses_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                mopt_buses_tab.setTextColor(0xFFFFFFFF);
                tab2select.setBackgroundColor(0xFF66AFE9);
                mt_buses_tab.setTextColor(0xFFBDBDBD);
                tab1select.setBackgroundColor(0xFF00519D);
                mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                tab3select.setBackgroundColor(0xFF00519D);
                ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                tab4select.setBackgroundColor(0xFF00519D);
                webview.stopLoading();
                webview.loadUrl("https://transport.iba.by/mopt/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Froutes%2Fbus")));
                setTitle(rouminobltrbus_title);
                webview.clearHistory();
                routes.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }
        });

        mopt_shuttle_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                mopt_shuttle_tab.setTextColor(0xFFFFFFFF);
                tab3select.setBackgroundColor(0xFF66AFE9);
                mopt_buses_tab.setTextColor(0xFFBDBDBD);
                tab2select.setBackgroundColor(0xFF00519D);
                mt_buses_tab.setTextColor(0xFFBDBDBD);
                tab1select.setBackgroundColor(0xFF00519D);
                ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                tab4select.setBackgroundColor(0xFF00519D);
                webview.stopLoading();
                webview.loadUrl("https://transport.iba.by/mopt/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Froutes%2Froutetaxi")));
                setTitle(routmobltrtaxi_title);
                webview.clearHistory();
                routes.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }
        });

        ctnc_shuttle_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                ctnc_shuttle_tab.setTextColor(0xFFFFFFFF);
                tab4select.setBackgroundColor(0xFF66AFE9);
                mopt_buses_tab.setTextColor(0xFFBDBDBD);
                tab2select.setBackgroundColor(0xFF00519D);
                mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                tab3select.setBackgroundColor(0xFF00519D);
                mt_buses_tab.setTextColor(0xFFBDBDBD);
                tab1select.setBackgroundColor(0xFF00519D);
                webview.stopLoading();
                webview.loadUrl("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fprigorodnyemarshruty%23%2Froutes%2Froutetaxi")));
                setTitle(listrouststaxi_title);
                webview.clearHistory();
                routes.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }
        });

        _fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // The number of slashes in the URL tells which map path to append
                final_url = webview.getUrl();
                // Removing every '/' and comparing lengths gives the slash count. For example, a
                // URL of length 40 with 12 slashes leaves 28 characters, so slashes is 12.
                final_url = final_url.replace("/", "");
                slashes = webview.getUrl().length() - final_url.length();
                // With 12 or 9 slashes, "/map" is appended directly. Any other count besides 11
                // leaves the button without effect.
                if (slashes == 12 || slashes == 9) {
                    webview.loadUrl(webview.getUrl().concat("/map"));
                }
                // With 11 slashes, "/NaN/map" is appended instead of plain "/map".
                if (slashes == 11) {
                    webview.loadUrl(webview.getUrl().concat("/NaN/map"));
                }
            }
        });

        _drawer_routes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // The routes and suburb entries point at this screen, so they only close the
                // drawer.
                _drawer.closeDrawer(GravityCompat.START);
            }
        });

        _drawer_stop_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // The stop search, nearby stops and route search entries finish this activity
                // after starting the target, so back from the target does not return here.
                start.setClass(getApplicationContext(), SuburbStopSearchActivity.class);
                startActivity(start);
                finish();
            }
        });

        _drawer_stops_near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                start.setClass(getApplicationContext(), SuburbStopsNearActivity.class);
                startActivity(start);
                finish();
            }
        });

        _drawer_route_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                start.setClass(getApplicationContext(), SuburbRouteSearchActivity.class);
                startActivity(start);
                finish();
            }
        });

        _drawer_minsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                start.setClass(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes
                // the activities above it, instead of stacking a new copy.
                start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(start);
                finish();
            }
        });

        _drawer_suburb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                _drawer.closeDrawer(GravityCompat.START);
            }
        });

        _drawer_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // Settings is started without finish(), so returning from it calls onResume here
                // and picks up changed preferences for later page loads.
                start.setClass(getApplicationContext(), SettingsActivity.class);
                startActivity(start);
            }
        });
    }

    private void initializeLogic() {
        // Installs the real WebView client and the progress client before any page loads,
        // including the favourite that may be loaded at the end of this method.
        _setWebViewClient();
        _setWebChromeClient();
        // Must run before setTitle and before routes_ is filled, because both use the strings this
        // call assigns.
        _set_language();
        setTitle(selectransport_title);
        // Both error dialogs and the unsupported-device dialog are non-cancelable, so the user has
        // to pick one of their buttons.
        CheckConnection.setCancelable(false);
        not_supported.setCancelable(false);
        _fab.setVisibility(View.GONE);
        webview.setLongClickable(false);
        WebSettings webSettings = webview.getSettings();
        // Replaces the zoom support that initialize turned on, so pages cannot be zoomed and no
        // zoom controls appear.
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // The user agent comes from the "ua" setting. An empty value makes the WebView use its
        // default user agent string.
        ua = save_settings.getString("ua", "");
        webview.getSettings().setUserAgentString(ua);
        // Starts in selection mode: add-to-favourites is refused, and back shows the exit dialog
        // until a page has loaded.
        DisableAddButton = 2;
        canback = -1;
        routes_.add(routes0_list);
        routes_.add(routes1_list);
        routes_.add(routes2_list);
        routes_.add(routes3_list);
        // The adapter uses the framework's one-line list item layout with the four labels.
        routes.setAdapter(new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, routes_));
        // A pending favourite skips the selection list. The page opens in route mode
        // (DisableAddButton 0), and both keys are removed so the same URL does not load again on
        // the next start or resume. Because removal happens here, the onResume that follows
        // onCreate finds no pending URL and does not load it twice.
        if (!favorite_routes.getString("suburb_url", "").equals("")) {
            setTitle(favorite_routes.getString("suburb_name", ""));
            routes.setVisibility(View.GONE);
            DisableAddButton = 0;
            canback = -1;
            loading.setVisibility(View.VISIBLE);
            webview.loadUrl(favorite_routes.getString("suburb_url", ""));
            // commit() writes synchronously, so the keys are gone before onResume checks them.
            favorite_routes.edit().remove("suburb_name").commit();
            favorite_routes.edit().remove("suburb_url").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        // The two actions are told apart by their title text alone. onOptionsItemSelected compares
        // the same literal strings, so a title must be changed in both places. These titles stay
        // the same whatever language is set.
        _menu.add("Абранае").setIcon(R.drawable.ic_favorite_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        _menu.add("Дадаць у абранае").setIcon(R.drawable.ic_add_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getTitle().toString()) {
            case "Дадаць у абранае":
                _favorite();
                break;

            case "Абранае":
                _favoritesr();
                break;

            // Any other item, such as the home button, goes to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first. Only when it is closed does back act on the
        // page or offer to exit.
        if (_drawer.isDrawerOpen(GravityCompat.START)) {
            _drawer.closeDrawer(GravityCompat.START);
        }
        else {
            // On the selection screen and on operator lists, mode 2, back never navigates the
            // WebView and always asks to exit. Confirming calls finishAffinity, which closes every
            // activity in this task.
            if (DisableAddButton == 2) {
                exit.setMessage(exitmsg_dialog);
                exit.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        finishAffinity();
                    }
                });
                exit.setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                    }
                });
                exit.create().show();
            } else {
                // Trace: a favourite is opened with canback -1, so the page finish makes it 0.
                // Opening a stop makes it 1. Back: 1 is at least 1, so canback becomes -1, goBack
                // runs, and that page's finish makes it 0. A second back sees 0 and shows the exit
                // dialog.
                if (webview.canGoBack() && !(canback < 1)) {
                    canback -= 2;
                    webview.goBack();
                } else {
                    exit.setMessage(exitmsg_dialog);
                    exit.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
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
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView and its JavaScript timers, which onPause suspended. The null check
        // covers a resume with no WebView bound.
        if (webview != null) {
            webview.onResume();
            webview.resumeTimers();
        }
        // Handles a favourite picked while this activity stayed alive, for example after the
        // favourites screen returns. Unlike the startup path it also shows the floating button,
        // then loads the page in route mode and removes both keys.
        if (!favorite_routes.getString("suburb_url", "").equals("")) {
            _fab.setVisibility(View.VISIBLE);
            setTitle(favorite_routes.getString("suburb_name", ""));
            routes.setVisibility(View.GONE);
            DisableAddButton = 0;
            canback = -1;
            loading.setVisibility(View.VISIBLE);
            webview.loadUrl(favorite_routes.getString("suburb_url", ""));
            favorite_routes.edit().remove("suburb_name").commit();
            favorite_routes.edit().remove("suburb_url").commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A map load still waiting on the timer is dropped with the screen.
        _timer.cancel();
        // Loading a blank page and clearing history before destroy() stops the page's scripts and
        // network activity before the WebView is released.
        if (webview != null) {
            webview.loadUrl("about:blank");
            webview.clearHistory();
            webview.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.onPause();
            // pauseTimers suspends JavaScript timers and layout for all WebViews in the process,
            // not just this one. onResume's resumeTimers undoes it.
            webview.pauseTimers();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // A ClassCastException while restoring saved view state is swallowed, so the activity goes
        // on with the state its views already have.
        try {
            super.onRestoreInstanceState(state);
        } catch (ClassCastException e) {
        }
    }

    private void _favorite() {
        // Only in mode 0, on a route or stop page, does the dialog open. In mode 2 the toast below
        // explains that a route must be chosen first.
        if (DisableAddButton == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(addfavoriteroute);
            final EditText input = new EditText(this);
            input.setHint(name);
            input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            builder.setView(input);
            // The positive button gets no listener here. Its real handler is attached in onShow,
            // so invalid input can keep the dialog open instead of having it close by itself.
            builder.setPositiveButton(add, null);
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int _id) {
                }
            });
            final AlertDialog addfavoritedialog = builder.create();
            // Replacing the positive button's click listener after the dialog is shown bypasses
            // the dialog's automatic dismiss. The dialog closes only through the explicit
            // dismiss() after a successful save.
            addfavoritedialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface _dialog) {
                    addfavoritedialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View _view) {
                            String userInput = input.getText().toString();
                            // An empty name puts an error on the input field and keeps the dialog
                            // open.
                            if (userInput.length() > 0) {
                                num = 0;
                                favorites.clear();
                                // Walks suburb0, suburb1 and so on until the first empty value.
                                // For example, with suburb0 and suburb1 stored, it reads both
                                // names and stops with num = 2. Slots must stay contiguous from 0,
                                // because a gap ends the scan early.
                                while (!favorite_routes.getString("suburb".concat(String.valueOf((long) (num))), "").equals("")) {
                                    favorites.add(favorite_routes.getString("suburb".concat(String.valueOf((long) (num)).concat("_name")), ""));
                                    num++;
                                }
                                // A name already in use is rejected with an error on the field.
                                // Names are compared exactly, so a name that differs only in
                                // letter case is accepted.
                                if (favorites.contains(userInput)) {
                                    input.setError(nameinuse);
                                    input.requestFocus();
                                } else {
                                    // Writes the current WebView URL and the typed name under the
                                    // free index found by the scan, such as suburb2 and
                                    // suburb2_name.
                                    favorite_routes.edit().putString("suburb".concat(String.valueOf((long) (num))), webview.getUrl()).commit();
                                    favorite_routes.edit().putString("suburb".concat(String.valueOf((long) (num)).concat("_name")), userInput).commit();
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
            input.requestFocus();
        }
        // This uses the shared utility's message helper instead of the deprecated showMessage at
        // the bottom of this class.
        if (DisableAddButton == 2) {
            SketchwareUtil.showMessage(getApplicationContext(), favorite_toast);
        }
    }

    private void _favoritesr() {
        start.setClass(getApplicationContext(), FavoriteRoutesActivity.class);
        // The location extra "1" is sent with the favourites request. The receiving screen reads
        // it there.
        start.putExtra("location", "1");
        startActivity(start);
    }

    /**
     * Russian strings. This method does not assign the connection or server error dialog texts, so
     * those keep the values that _be, which always runs first, put in place.
     */
    private void _ru() {
        selectransport_title = "Выберите оператора и вид транспорта";
        routes0_list = "Минсктранс (автобусы)";
        routes1_list = "Миноблпассажиртранс (автобусы)";
        routes2_list = "Миноблпассажиртранс (маршрутные такси)";
        routes3_list = "Столичный транспорт и связь (маршрутные такси)";
        loading__text = "Загрузка… ";
        exitmsg_dialog = "Вы действительно хотите выйти?";
        yes = "Да";
        no = "Нет";
        listroutmtrans_title = "Список маршрутов (Минсктранс (автобусы))";
        rouminobltrbus_title = "Список маршрутов (Миноблпассажиртранс (автобусы))";
        routmobltrtaxi_title = "Список маршрутов (Миноблпассажиртранс (маршрутные такси))";
        listrouststaxi_title = "Список маршрутов (Столичный транспорт и связь (маршрутные такси))";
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
        favorite_toast = "Перед тем как добавить в избранное, выберите оператора пассажирских перевозок, вид и маршрут транспорта.";
        nameinuse = "Такое название уже используется";
        entername = "Введите название";
        addedtofavorites = "Добавлено в избранное.";
        mt_buses_tab.setText("Минсктранс\n(автобусы)");
        mopt_buses_tab.setText("МОПТ\n(автобусы)");
        mopt_shuttle_tab.setText("МОПТ\n(маршрутки)");
        ctnc_shuttle_tab.setText("СТиС\n(маршрутки)");
        routeinfo_title = "Информация о маршруте";
        stoppoint_title = "Остановочный пункт";
        notsuportitle_dialog = "Некоторые функции несовместимы";
        notsupportmsg_dialog = "К сожалению, ваше устройство несовместимо с некоторыми функциями приложения. Если вы хотите повторить проверку, откройте настройки (меню ☰ вверху слева -> Настройки) и нажмите «Проверить устройство на совместимость с приложением ещё раз».";
        continuebutton = "Продолжить";
    }

    /**
     * Belarusian strings, including the texts of the error dialogs, the retry, back and report
     * buttons, and the thanks message. _set_language always calls this first as the base.
     */
    private void _be() {
        selectransport_title = "Выберыце аператара і від транспарту";
        routes0_list = "Мінсктранс (аўтобусы)";
        routes1_list = "Мінаблпасажыртранс (аўтобусы)";
        routes2_list = "Мінаблпасажыртранс (маршрутныя таксі)";
        routes3_list = "Сталічны транспарт і сувязь (маршрутныя таксі)";
        loading__text = "Загрузка… ";
        exitmsg_dialog = "Вы сапраўды хочаце выйсці?";
        yes = "Так";
        no = "Не";
        listroutmtrans_title = "Спіс маршрутаў (Мінсктранс (аўтобусы))";
        rouminobltrbus_title = "Спіс маршрутаў (Мінаблпасажыртранс (аўтобусы))";
        routmobltrtaxi_title = "Спіс маршрутаў (Мінаблпасажыртранс (маршрутныя таксі))";
        listrouststaxi_title = "Спіс маршрутаў (Сталічны транспарт і сувязь (маршрутныя таксі))";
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
        favorite_toast = "Перад тым як дадаць у абранае, выберыце аператара пасажырскіх перавозак, від і маршрут транспарту.";
        nameinuse = "Такая назва ўжо выкарыстоўваецца";
        entername = "Увядзіце назву";
        addedtofavorites = "Дададзена ў абранае.";
        mt_buses_tab.setText("Мінсктранс\n(аўтобусы)");
        mopt_buses_tab.setText("МАПТ\n(аўтобусы)");
        mopt_shuttle_tab.setText("МАПТ\n(маршруткі)");
        ctnc_shuttle_tab.setText("СТіС\n(маршруткі)");
        routeinfo_title = "Звесткі пра маршрут";
        stoppoint_title = "Прыпыначны пункт";
        notsuportitle_dialog = "Некаторыя функцыі несумяшчальныя";
        notsupportmsg_dialog = "На жаль, ваша прылада несумяшчальная з некаторымі функцыямі праграмы. Калі вы жадаеце паўтарыць праверку, адкрыйце налады (меню ☰ уверсе злева -> Налады) і націсніце «Праверыць прыладу на сумяшчальнасць з праграмай яшчэ раз».";
        continuebutton = "Працягнуць";
        checkcontitle_dialog = "Няма падлучэння да сеціва або сервер часова недаступны";
        checkconnmsg_dialog = "Праверце падлучэнне да сеціва (або, магчыма, у вас павольнае сеціўнае злучэнне ці сервер часова недаступны) і націсніце «Паўтарыць спробу».\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
        retry = "Паўтарыць спробу";
        backtotrselec_button = "Вярнуцца да выбару віду транспарту";
        report = "Паведаміць";
        thanks = "Код памылкі скапіяваны. Дзякуй!";
        srvunavltitle_dialog = "Сервер часова недаступны";
        srvunavlblmsg_dialog = "Паспрабуйце націснуць «Паўтарыць спробу» праз некалькі секунд або выбраць іншы від транспарту.\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
    }

    /**
     * English strings. Like _ru, this method leaves the error dialog texts from _be in place.
     */
    private void _en() {
        selectransport_title = "Select the public transport operator and type";
        routes0_list = "Minsktrans (buses)";
        routes1_list = "Minoblpassazhirtrans (buses)";
        routes2_list = "Minoblpassazhirtrans (shuttle buses)";
        routes3_list = "Capital transport and communications (shuttle buses)";
        loading__text = "Loading... ";
        exitmsg_dialog = "Do you really want to exit?";
        yes = "Yes";
        no = "No";
        listroutmtrans_title = "List of routes (Minsktrans (buses))";
        rouminobltrbus_title = "List of routes (Minoblpassazhirtrans (buses))";
        routmobltrtaxi_title = "List of routes (Minoblpassazhirtrans (shuttle buses))";
        listrouststaxi_title = "List of routes (Capital transport and communications (shuttle buses))";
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
        favorite_toast = "Before adding to favourites, select the public transport operator, type and route.";
        nameinuse = "This name is already in use";
        entername = "Enter the name";
        addedtofavorites = "Added to favourites.";
        mt_buses_tab.setText("Minsktrans\n(buses)");
        mopt_buses_tab.setText("MOPT\n(buses)");
        mopt_shuttle_tab.setText("MOPT\n(shuttle)");
        ctnc_shuttle_tab.setText("CT&C\n(shuttle)");
        routeinfo_title = "Route information";
        stoppoint_title = "Stopping point";
        notsuportitle_dialog = "Some features are incompatible";
        notsupportmsg_dialog = "Unfortunately, your device is incompatible with some features of the app. If you want to repeat the check, open settings (menu ☰ in the top left -> Settings) and click \"Check the device for compatibility with the app again\".";
        continuebutton = "Continue";
    }

    private void _set_language() {
        // _be runs first as the default, so an empty or unknown lang value gives Belarusian. A
        // matching code then overwrites the shared fields. For "be", _be simply runs a second
        // time.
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
        // The real WebView client. It keeps navigation on the three operator services, restyles
        // pages, drives all URL-based screen state in onPageFinished and turns main-frame load
        // failures into dialogs.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading.setVisibility(View.VISIBLE);
                // A URL outside all three service prefixes is handed to another app with
                // ACTION_VIEW. The in-app load is then stopped and the WebView steps back, so it
                // stays on the last allowed page.
                if (!url.contains("https://minsktrans.by/lookout_yard") && !url.contains("https://transport.iba.by/mopt") && !url.contains("https://gusts.minsk.by/routetaxi")) {
                    OpenSite.setData(Uri.parse(url));
                    OpenSite.setAction(Intent.ACTION_VIEW);
                    try {
                        startActivity(OpenSite);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link, so it is dropped.
                    }
                    // This runs even when no app could open the link, so the off-site page is
                    // never kept in the WebView.
                    webview.stopLoading();
                    webview.goBack();
                }
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView _param1, String _param2) {
                // Injects a script that hides the sites' fixed header bars and adjusts the top
                // padding of several columns. A MutationObserver on the body runs it again after
                // every DOM change, so elements the page adds later get the same styling.
                webview.evaluateJavascript("javascript:(function() {function applyRules() {var el1 = document.querySelector('.navbar-fixed-top.navbar-inverse.navbar-style.navbar'); if (el1) el1.style.display = 'none';var el2 = document.querySelector('.ng-scope.col-fixed-header.col-fixed-1'); if (el2) el2.style.display = 'none';var el3 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search-header.ng-scope'); if (el3) el3.style.paddingTop = '5px';var el4 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header-search.ng-scope'); if (el4) el4.style.paddingTop = '44px';var el5 = document.querySelector('body > div.container-fixed.body-content > div > div.col-fixed-content.col-fixed-remain.ng-scope.col-fixed-2'); if (el5) el5.style.paddingTop = '0px';var el6 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header.ng-scope.active'); if (el6) el6.style.paddingTop = '0px';var el7 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-2.col-fixed-list.ng-scope.active'); if (el7) el7.style.paddingTop = '0px';var el8 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.scoreboardAndSchedules.ng-scope.active'); if (el8) el8.style.paddingTop = '0px';var el9 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search.ng-scope'); if (el9) el9.style.paddingTop = '5px';var el10 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-search.ng-scope'); if (el10) el10.style.paddingTop = '44px';var el11 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.ng-scope.active'); if (el11) el11.style.paddingTop = '0px';var el12 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.active'); if (el12) el12.style.paddingTop = '0px';var el13 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-content.col-fixed-remain.map-alert-xxs.ng-scope.col-fixed-2'); if (el13) el13.style.paddingTop = '0px';var el14 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.passive.col-fixed-list.ng-scope'); if (el14) el14.style.paddingTop = '0px';}applyRules();var observer = new MutationObserver(applyRules);observer.observe(document.body, { childList: true, subtree: true });})()", null);
                // Hides the overlay that every load path showed. onPageStarted shows it again on
                // the next navigation.
                loading.setVisibility(View.GONE);
                try {
                    // Operator lists are told apart by the fragment after '#'. A list URL ends
                    // right after "bus" or "routetaxi", but a route URL also contains that text.
                    // This chain therefore also matches route pages, and the checks that follow
                    // override its title and mode for them.
                    if (_param2.contains("region#/routes/bus")) {
                        SuburbMainActivity.this.setTitle(listroutmtrans_title);
                        DisableAddButton = 2;
                        mt_buses_tab.setTextColor(0xFFFFFFFF);
                        tab1select.setBackgroundColor(0xFF66AFE9);
                        mopt_buses_tab.setTextColor(0xFFBDBDBD);
                        tab2select.setBackgroundColor(0xFF00519D);
                        mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                        tab3select.setBackgroundColor(0xFF00519D);
                        ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                        tab4select.setBackgroundColor(0xFF00519D);
                    }
                    else if (_param2.contains("minsk#/routes/bus")) {
                        SuburbMainActivity.this.setTitle(rouminobltrbus_title);
                        DisableAddButton = 2;
                        mopt_buses_tab.setTextColor(0xFFFFFFFF);
                        tab2select.setBackgroundColor(0xFF66AFE9);
                        mt_buses_tab.setTextColor(0xFFBDBDBD);
                        tab1select.setBackgroundColor(0xFF00519D);
                        mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                        tab3select.setBackgroundColor(0xFF00519D);
                        ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                        tab4select.setBackgroundColor(0xFF00519D);
                    }
                    else if (_param2.contains("minsk#/routes/routetaxi")) {
                        SuburbMainActivity.this.setTitle(routmobltrtaxi_title);
                        DisableAddButton = 2;
                        mopt_shuttle_tab.setTextColor(0xFFFFFFFF);
                        tab3select.setBackgroundColor(0xFF66AFE9);
                        mopt_buses_tab.setTextColor(0xFFBDBDBD);
                        tab2select.setBackgroundColor(0xFF00519D);
                        mt_buses_tab.setTextColor(0xFFBDBDBD);
                        tab1select.setBackgroundColor(0xFF00519D);
                        ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                        tab4select.setBackgroundColor(0xFF00519D);
                    }
                    else if (_param2.contains("prigorodnyemarshruty#/routes/routetaxi")) {
                        SuburbMainActivity.this.setTitle(listrouststaxi_title);
                        DisableAddButton = 2;
                        ctnc_shuttle_tab.setTextColor(0xFFFFFFFF);
                        tab4select.setBackgroundColor(0xFF66AFE9);
                        mopt_buses_tab.setTextColor(0xFFBDBDBD);
                        tab2select.setBackgroundColor(0xFF00519D);
                        mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                        tab3select.setBackgroundColor(0xFF00519D);
                        mt_buses_tab.setTextColor(0xFFBDBDBD);
                        tab1select.setBackgroundColor(0xFF00519D);
                    }
                    // A trailing '/' after the list fragment means a single route. For example, a
                    // URL containing "minsk#/routes/bus/" first matches the list branch above
                    // (mode 2), then this check sets the route title and mode 0.
                    if (_param2.contains("region#/routes/bus/") || _param2.contains("minsk#/routes/bus/") || _param2.contains("minsk#/routes/routetaxi/") || _param2.contains("prigorodnyemarshruty#/routes/routetaxi/")) {
                        setTitle(routeinfo_title);
                        DisableAddButton = 0;
                    }
                    // A stop page sets its own title and mode 0. It is checked after the route
                    // checks, so a stop inside a route takes the stop title.
                    if (_param2.contains("/stops/")) {
                        setTitle(stoppoint_title);
                        DisableAddButton = 0;
                    }
                    // Every finished page counts here, including redirects and pages reached by
                    // goBack. onBackPressed balances this by subtracting 2 before each goBack.
                    canback = canback + 1;
                    // The floating map button and the automatic map redirects are all handled
                    // inside this width check.
                    if (SketchwareUtil.getDisplayWidthPixels(getApplicationContext())<8888960) {
                        // Hides the button with a slide-out on lists, selection pages and any map
                        // page. makeOutAnimation only sets the button INVISIBLE when it ends, and
                        // the isShown check skips the animation when the button is already hidden.
                        if (!_param2.contains("region#/routes/bus/") && !_param2.contains("minsk#/routes/bus/") && !_param2.contains("minsk#/routes/routetaxi/") && !_param2.contains("prigorodnyemarshruty#/routes/routetaxi/") || _param2.contains("/map")) {
                            Animation anim = AnimationUtils.makeOutAnimation(getBaseContext(), true);
                            anim.setAnimationListener(new Animation.AnimationListener(){

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    _fab.setVisibility(View.INVISIBLE);
                                }

                            });
                            if (_fab.isShown()) {
                                _fab.startAnimation(anim);
                            }
                        }
                        else if (save_settings.getString("show on the map", "").equals("route") && !_param2.contains("/stops/")) {
                            url = _param2;
                            webview.goBack();
                            timer_map = new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's background thread. The WebView
                                    // may only be called from the main thread, so the load is
                                    // posted back to it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webview.loadUrl(url.concat("/map"));
                                        }
                                    });
                                }
                            };
                            _timer.schedule(timer_map, 500);
                        }
                        else if (!_param2.contains("/stops/") && !save_settings.getString("show on the map", "").equals("stop")) {
                            Animation anim = AnimationUtils.makeInAnimation(getBaseContext(), false);
                            anim.setAnimationListener(new Animation.AnimationListener(){

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    _fab.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                            });
                            if (_fab.isShown() == false) {
                                _fab.startAnimation(anim);
                            }
                        }
                        // Any map page hides the button again, even if a branch above just showed
                        // it.
                        if (_param2.contains("/map")) {
                            Animation anim = AnimationUtils.makeOutAnimation(getBaseContext(), true);
                            anim.setAnimationListener(new Animation.AnimationListener(){

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    _fab.setVisibility(View.INVISIBLE);
                                }

                            });
                            if (_fab.isShown()) {
                                _fab.startAnimation(anim);
                            }
                        }
                        // Stop pages other than maps show the button, unless the route map mode is
                        // on, in which case only route pages get it.
                        if (_param2.contains("/stops/") && !_param2.contains("/map")) {
                            if (!save_settings.getString("show on the map", "").equals("route")) {
                                Animation anim = AnimationUtils.makeInAnimation(getBaseContext(), false);
                                anim.setAnimationListener(new Animation.AnimationListener(){

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        _fab.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                    }

                                });
                                if (_fab.isShown() == false) {
                                    _fab.startAnimation(anim);
                                }
                            }
                            // With the stop map mode, stop_on_the_map toggles so that only every
                            // other visit to a stop page redirects. Trace: open a stop with flag
                            // 0, so its URL is saved, the WebView goes back, the map loads after
                            // 500 ms and the flag becomes 1. The map URL contains "/map", so this
                            // block skips it. The next stop page finds flag 1, so it hides the
                            // button and resets the flag to 0 instead of redirecting again.
                            if (save_settings.getString("show on the map", "").equals("stop")) {
                                if (stop_on_the_map == 0) {
                                    url = _param2;
                                    webview.goBack();
                                    timer_map = new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    webview.loadUrl(url.concat("/map"));
                                                }
                                            });
                                        }
                                    };
                                    _timer.schedule(timer_map, 500);
                                    stop_on_the_map = 1;
                                }
                                else {
                                    Animation anim = AnimationUtils.makeOutAnimation(getBaseContext(), true);
                                    anim.setAnimationListener(new Animation.AnimationListener(){

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            _fab.setVisibility(View.INVISIBLE);
                                        }

                                    });
                                    if (_fab.isShown()) {
                                        _fab.startAnimation(anim);
                                    }
                                    stop_on_the_map = 0;
                                }
                            }
                        }
                    }
                    // Repeats the tab coloring for route pages, whose trailing-slash URLs are
                    // handled here in the same order as the list chain above.
                    if (_param2.contains("region#/routes/bus/")) {
                        mt_buses_tab.setTextColor(0xFFFFFFFF);
                        tab1select.setBackgroundColor(0xFF66AFE9);
                        mopt_buses_tab.setTextColor(0xFFBDBDBD);
                        tab2select.setBackgroundColor(0xFF00519D);
                        mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                        tab3select.setBackgroundColor(0xFF00519D);
                        ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                        tab4select.setBackgroundColor(0xFF00519D);
                    }
                    else {
                        if (_param2.contains("minsk#/routes/bus/")) {
                            mopt_buses_tab.setTextColor(0xFFFFFFFF);
                            tab2select.setBackgroundColor(0xFF66AFE9);
                            mt_buses_tab.setTextColor(0xFFBDBDBD);
                            tab1select.setBackgroundColor(0xFF00519D);
                            mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                            tab3select.setBackgroundColor(0xFF00519D);
                            ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                            tab4select.setBackgroundColor(0xFF00519D);
                        }
                        else {
                            if (_param2.contains("minsk#/routes/routetaxi/")) {
                                mopt_shuttle_tab.setTextColor(0xFFFFFFFF);
                                tab3select.setBackgroundColor(0xFF66AFE9);
                                mopt_buses_tab.setTextColor(0xFFBDBDBD);
                                tab2select.setBackgroundColor(0xFF00519D);
                                mt_buses_tab.setTextColor(0xFFBDBDBD);
                                tab1select.setBackgroundColor(0xFF00519D);
                                ctnc_shuttle_tab.setTextColor(0xFFBDBDBD);
                                tab4select.setBackgroundColor(0xFF00519D);
                            }
                            else {
                                if (_param2.contains("prigorodnyemarshruty#/routes/routetaxi/")) {
                                    ctnc_shuttle_tab.setTextColor(0xFFFFFFFF);
                                    tab4select.setBackgroundColor(0xFF66AFE9);
                                    mopt_buses_tab.setTextColor(0xFFBDBDBD);
                                    tab2select.setBackgroundColor(0xFF00519D);
                                    mopt_shuttle_tab.setTextColor(0xFFBDBDBD);
                                    tab3select.setBackgroundColor(0xFF00519D);
                                    mt_buses_tab.setTextColor(0xFFBDBDBD);
                                    tab1select.setBackgroundColor(0xFF00519D);
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // Any NullPointerException in the block above lands here. The screen returns
                    // to the selection (mode 2, list shown, selection title), "not supported" is
                    // saved as yes, the map mode setting is removed, and a dialog follows whose
                    // continue button opens NotSupportedDeviceActivity and finishes this one.
                    Log.e("TAG", "Узнікла памылка пры скасаванні таймера.", e);
                    DisableAddButton = 2;
                    Animation anim = AnimationUtils.makeInAnimation(getBaseContext(), false);
                    anim.setAnimationListener(new Animation.AnimationListener(){

                        @Override
                        public void onAnimationStart(Animation animation) {
                            _fab.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                    });
                    Animation anim2 = AnimationUtils.makeOutAnimation(getBaseContext(), true);
                    anim2.setAnimationListener(new Animation.AnimationListener(){

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            _fab.setVisibility(View.INVISIBLE);
                        }

                    });
                    // Both animations are built, but at most one runs: the slide-out if the button
                    // is showing, otherwise the slide-in. The second check reads isShown again
                    // after the first has been started.
                    if (_fab.isShown()) {
                        _fab.startAnimation(anim2);
                    }
                    if (_fab.isShown() == false) {
                        _fab.startAnimation(anim);
                    }
                    routes.setVisibility(View.VISIBLE);
                    setTitle(selectransport_title);
                    // The flag is written synchronously with commit() before the dialog appears,
                    // so it is already saved whichever way the activity ends.
                    save_settings.edit().putString("not supported", "yes").commit();
                    save_settings.edit().remove("show on the map").commit();
                    not_supported.setTitle(notsuportitle_dialog);
                    not_supported.setMessage(notsupportmsg_dialog);
                    not_supported.setPositiveButton(continuebutton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
                            start.setClass(getApplicationContext(), NotSupportedDeviceActivity.class);
                            startActivity(start);
                            finish();
                        }
                    });
                    not_supported.create().show();
                }
                super.onPageFinished(_param1, _param2);
            }
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Check if this is an old device and the failingUrl corresponds to the current URL
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    if (failingUrl != null && failingUrl.equals(webView.getUrl())) {
                        // This error is for the currently loaded page (main frame)
                        statusCode = String.valueOf(errorCode);
                        reason = description;
                        webview_error = errorCode + " (" + description + ")";
                        _internetError();
                    }
                }
            }
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                if (request.isForMainFrame()) {
                    // Only handle errors for the main document request
                    statusCode = String.valueOf(error.getErrorCode());
                    reason = error.getDescription().toString();
                    webview_error = error.getErrorCode() + " (" + error.getDescription() + ")";
                    _internetError();
                }
            }
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // We check if this is for the main frame.
                if (request.isForMainFrame()) {
                    statusCode = String.valueOf(errorResponse.getStatusCode());
                    reason = errorResponse.getReasonPhrase();
                    // For example, a 503 reply with the reason phrase "Service Unavailable" gives
                    // the text "503 (Service Unavailable)".
                    webview_error = statusCode + " (" + reason + ")";
                    // Now we hide the WebView and other components.
                    webview.setVisibility(View.GONE);
                    tabs_routes.setVisibility(View.GONE);
                    CheckConnection.setTitle(srvunavltitle_dialog);
                    CheckConnection.setMessage(srvunavlblmsg_dialog.concat(webview_error));
                    // Retry reloads the URL the WebView currently holds and brings back the
                    // WebView and tabs that were hidden when the dialog opened.
                    CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
                            loading.setVisibility(View.VISIBLE);
                            webview.loadUrl(webview.getUrl());
                            webview.setVisibility(View.VISIBLE);
                            tabs_routes.setVisibility(View.VISIBLE);
                        }
                    });
                    // Back to the selection resets both flags as at startup, hides the button,
                    // stops and clears the WebView, and shows the operator list again under the
                    // selection title.
                    CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
                            DisableAddButton = 2;
                            canback = -1;
                            Animation anim = AnimationUtils.makeOutAnimation(getBaseContext(), true);
                            anim.setAnimationListener(new Animation.AnimationListener(){

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    _fab.setVisibility(View.INVISIBLE);
                                }

                            });
                            if (_fab.isShown()) {
                                _fab.startAnimation(anim);
                            }
                            webview.stopLoading();
                            webview.clearHistory();
                            routes.setVisibility(View.VISIBLE);
                            setTitle(selectransport_title);
                            webview.setVisibility(View.VISIBLE);
                            tabs_routes.setVisibility(View.VISIBLE);
                        }
                    });
                    // Report opens the report screen with the error text and immediately shows the
                    // same dialog again, so the retry and back choices are still there after
                    // returning.
                    CheckConnection.setNeutralButton(report, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
                            start.putExtra("error_text", webview_error);
                            start.setClass(getApplicationContext(), ReportActivity.class);
                            startActivity(start);
                            CheckConnection.create().show();
                        }
                    });
                    CheckConnection.create().show();
                }
            }
        });
    }

    private void _setWebChromeClient() {
        webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
                // Shows the load percentage, such as "42 %", and hides the text at 100 so the
                // overlay shows no stale number.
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
     * Network failure dialog for the main page, shared by both onReceivedError overloads. It works
     * like the HTTP error dialog, except for its title and message, which come from the connection
     * strings set in _be.
     */
    private void _internetError() {
        webview.setVisibility(View.GONE);
        tabs_routes.setVisibility(View.GONE);
        CheckConnection.setTitle(checkcontitle_dialog);
        CheckConnection.setMessage(checkconnmsg_dialog.concat(webview_error));
        CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
                loading.setVisibility(View.VISIBLE);
                webview.loadUrl(webview.getUrl());
                webview.setVisibility(View.VISIBLE);
                tabs_routes.setVisibility(View.VISIBLE);
			}
		});
        CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
                DisableAddButton = 2;
                canback = -1;
                Animation anim = AnimationUtils.makeOutAnimation(getBaseContext(), true);
                anim.setAnimationListener(new Animation.AnimationListener(){

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        _fab.setVisibility(View.INVISIBLE);
                    }

                });
                if (_fab.isShown()) {
                    _fab.startAnimation(anim);
                }
                webview.stopLoading();
                webview.clearHistory();
                routes.setVisibility(View.VISIBLE);
                setTitle(selectransport_title);
                webview.setVisibility(View.VISIBLE);
                tabs_routes.setVisibility(View.VISIBLE);
			}
		});
        CheckConnection.setNeutralButton(report, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
                start.putExtra("error_text", webview_error);
                start.setClass(getApplicationContext(), ReportActivity.class);
                startActivity(start);
                CheckConnection.create().show();
			}
		});
        CheckConnection.create().show();
    }

    /**
     * The helpers below are not called anywhere in this class.
     */
    @Deprecated
    public void showMessage(String _s) {
        Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
    }

    @Deprecated
    public int getLocationX(View _v) {
        // getLocationInWindow fills a two-element array with x then y, relative to the window
        // rather than the screen.
        int _location[] = new int[2];
        _v.getLocationInWindow(_location);
        return _location[0];
    }

    @Deprecated
    public int getLocationY(View _v) {
        int _location[] = new int[2];
        _v.getLocationInWindow(_location);
        return _location[1];
    }

    @Deprecated
    public int getRandom(int _min, int _max) {
        Random random = new Random();
        // The range is inclusive at both ends. For example, min 1 and max 6 give nextInt(6) + 1,
        // which is a value from 1 to 6.
        return random.nextInt(_max - _min + 1) + _min;
    }

    @Deprecated
    public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
        ArrayList<Double> _result = new ArrayList<Double>();
        SparseBooleanArray _arr = _list.getCheckedItemPositions();
        // Only positions whose checked value is true are kept, converted to double. A position
        // that was checked and then unchecked stays in the array as false and is skipped.
        for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
            if (_arr.valueAt(_iIdx))
            _result.add((double)_arr.keyAt(_iIdx));
        }
        return _result;
    }

    @Deprecated
    public float getDip(int _input) {
        // Converts dp to pixels with the current density. For example, 16 dp at density 2.0 gives
        // 32.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
    }

    @Deprecated
    public int getDisplayWidthPixels() {
        // This is the width of the current display metrics in pixels, so it changes when the
        // device is rotated.
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Deprecated
    public int getDisplayHeightPixels() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
