/*
 * Shows a transit site's route-search page inside a WebView, with a navigation drawer, a loading
 * overlay and error dialogs around it. onCreate builds the views and listeners in initialize, then
 * either asks for fine location or goes straight to initializeLogic. initializeLogic installs the
 * page and chrome clients, applies the chosen language's strings and loads the page through a
 * culture-setting URL. The page client hides site chrome with injected script, keeps in-site links
 * in the WebView, and on main-frame failures shows a retry/back/report dialog. The shared Intent
 * "start" and the dialog builders are reused across all these paths.
 */
package com.evrelin.virtualscoreboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.webkit.GeolocationPermissions;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps the view references and the language-dependent strings as fields. The strings are filled
 * by _set_language after the views exist, and dialog callbacks read them later.
 */
public class RouteSearchActivity extends AppCompatActivity {
	
	private Toolbar _toolbar;
	private DrawerLayout _drawer;
	private LinearLayout _drawer_linear1;
	private ScrollView _drawer_vscroll1;
	private Button _drawer_routes;
	private Button _drawer_stop_search;
	private Button _drawer_stops_near;
	private Button _drawer_route_search;
	private TextView _drawer_location;
	private Button _drawer_minsk;
	private Button _drawer_suburb;
	private LinearLayout _drawer_linear2;
	private Button _drawer_settings;
	
	/**
	 * Filled by _ru, _be or _en; each stays empty until initializeLogic runs _set_language.
	 */
	private String activity_title = "";
	private String routes0_list = "";
	private String exitmsg_dialog = "";
	private String yes = "";
	private String no = "";
	private String loading__text = "";
	private String appname = "";
	private String srvunavltitle_dialog = "";
	private String srvunavlblmsg_dialog = "";
	private String webview_error = "";
	private String retry = "";
	private String backtotrselec_button = "";
	private String report = "";
	private String checkcontitle_dialog = "";
	private String checkconnmsg_dialog = "";
	/**
	 * statusCode, reason and webview_error are overwritten by each main-frame error and read when
	 * the dialog or report is shown. webview_error is the code followed by the description in
	 * parentheses, e.g. "404 (Not Found)".
	 */
	private String statusCode = "";
	private String reason = "";
	private String ua = "";
	
	/**
	 * Backs the routes ListView; initializeLogic adds one entry, the localized transport label.
	 */
	private ArrayList<String> routes_ = new ArrayList<>();
	
	/**
	 * One Intent is reused for every navigation from this screen. setClass swaps the target, but
	 * an "error_text" extra, once added, stays on it for later launches.
	 */
	private Intent start = new Intent();
	private Intent OpenSite = new Intent();
	
	private LinearLayout loading;
	private ImageView logo;
	private TextView app_name;
	private ProgressBar circle;
	private TextView loading_text;
	private WebView webview;
	private ListView routes;
	
	private LocationManager location;
	private AlertDialog.Builder exit;
	private AlertDialog.Builder CheckConnection;
	/**
	 * The "settings" preferences: "lang" selects the UI strings and the site culture, and "ua"
	 * supplies the WebView user agent.
	 */
	private SharedPreferences save_settings;
	private LocationListener _location_location_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.route_search);
		initialize(_savedInstanceState);
		
		// Request code 1000 ties this request to the check in onRequestPermissionsResult. When the
		// permission is already held, the page loads at once.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, 
	@NonNull String[] permissions, @NonNull int[] grantResults)  {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// initializeLogic runs for request 1000 whether the user granted or denied, so the page
		// loads either way; grantResults is not read.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		// The toolbar navigation click is routed to onBackPressed, so it closes the drawer, steps
		// back in web history or asks to exit.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				onBackPressed();
			}
		});
		_drawer = findViewById(R.id._drawer);
		// The toggle keeps the toolbar's drawer icon in step with the drawer; syncState sets its
		// initial look.
		ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(RouteSearchActivity.this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
		_drawer.addDrawerListener(_toggle);
		_toggle.syncState();
		
		LinearLayout _nav_view = findViewById(R.id._nav_view);
		
		routes = findViewById(R.id.routes);
		loading = findViewById(R.id.loading);
		webview = findViewById(R.id.webview);
		// JavaScript is needed for the script injected in onPageFinished. Zoom support enabled
		// here is turned off again in initializeLogic.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		logo = findViewById(R.id.logo);
		app_name = findViewById(R.id.app_name);
		circle = findViewById(R.id.circle);
		loading_text = findViewById(R.id.loading_text);
		// Drawer buttons are looked up inside _nav_view rather than the whole window.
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
		location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		exit = new AlertDialog.Builder(this);
		save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		CheckConnection = new AlertDialog.Builder(this);
		
		routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				// Tapping the list's only entry just hides the list; the clicked position is not
				// used.
				routes.setVisibility(View.GONE);
			}
		});
		
		// This client only defers to the defaults. initializeLogic replaces it with the one from
		// _setWebViewClient, so it applies only before that runs.
		webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView _view, String _url, Bitmap _favicon) {
					super.onPageStarted(_view, _url, _favicon);
				}
				
				@Override
				public void onPageFinished(WebView _view, String _url) {
					
					super.onPageFinished(_view, _url);
				}
		});
		
		_drawer_routes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Switching sections starts the target activity and finishes this one, so pressing
				// back from there does not return here.
				start.setClass(getApplicationContext(), MainActivity.class);
				startActivity(start);
				finish();
			}
		});
		
		_drawer_stop_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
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
				// Reloads the route-search page directly, without the culture step used at
				// startup.
				webview.loadUrl("https://minsktrans.by/lookout_yard/Home/RouteSearch/minsk#/routes/search");
				_drawer.closeDrawer(GravityCompat.START);
			}
		});
		
		_drawer_minsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Minsk is this screen's own location, so only the drawer closes.
				_drawer.closeDrawer(GravityCompat.START);
			}
		});
		
		_drawer_suburb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Unlike the routes, stop and nearby buttons, suburb and settings keep this
				// activity in the back stack.
				start.setClass(getApplicationContext(), SuburbRouteSearchActivity.class);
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
		_setWebViewClient();
		_setWebChromeClient();
		_set_language();
		setTitle(activity_title);
		// _set_language has already run above, so routes0_list and activity_title hold localized
		// text here.
		routes_.add(routes0_list);
		routes.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, routes_));
		// Not cancelable, so the error dialogs close only through one of their buttons.
		CheckConnection.setCancelable(false);
		webview.setLongClickable(false);
		// Overrides the zoom support enabled in initialize and hides the zoom controls.
		final WebSettings _noZoomSettings = webview.getSettings();
		_noZoomSettings.setSupportZoom(false);
		_noZoomSettings.setBuiltInZoomControls(false);
		_noZoomSettings.setDisplayZoomControls(false);
		ua = save_settings.getString("ua", "");
		webview.getSettings().setUserAgentString(ua);
		// Loads the site's culture endpoint with the saved "lang" appended; its encoded returnUrl
		// then leads on to the route-search page. With lang "en" the query reads culture=en,
		// followed by that returnUrl.
		webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FRouteSearch%2Fminsk%23%2Froutes%2Fsearch")));
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, then walks the WebView history, and only at the start
		// of that history asks whether to leave.
		if (_drawer.isDrawerOpen(GravityCompat.START)) {
			_drawer.closeDrawer(GravityCompat.START);
		}
		else {
			if (webview.canGoBack()) {
				webview.goBack();
			}
			else {
				// The shared builder gets its buttons reassigned on each call before a fresh
				// dialog is created. Yes ends every activity in this task via finishAffinity; No
				// just dismisses.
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

	@Override
	public void onResume() {
    super.onResume();
    if (webview != null) {
        // Timers are paused and resumed for all WebViews in the process, not only this one, so
        // onResume must undo what onPause did.
        webview.onResume();
        webview.resumeTimers(); // Важно для JS
	    }
	}

	@Override
	public void onPause() {
    super.onPause();
	    if (webview != null) {
	        webview.onPause();
	        webview.pauseTimers(); // Приостанавливаем выполнение JS при сворачивании
	    }
	}

	@Override
	public void onDestroy() {
    super.onDestroy();
    if (webview != null) {
        // Loading a blank page, clearing history and destroying the view release the page's
        // content and scripts before the activity goes away.
        webview.loadUrl("about:blank"); // Сброс текущей страницы
        webview.clearHistory();
        webview.destroy();
    }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle _savedInstanceState) {
		try{
			// A ClassCastException during restore is swallowed so the activity keeps running, with
			// whatever view state was restored before the exception.
			super.onRestoreInstanceState(_savedInstanceState);
		} catch(java.lang.ClassCastException e) {
			// Workaround for ClassCastException
		}
	}
	
	private void _set_language() {
		// _be runs unconditionally as the default, so an empty or unknown "lang" gets Belarusian
		// text, and a later match overwrites it. _ru and _en set no dialog strings, so those keep
		// the _be values in every language.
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
	
	
	/**
	 * Sets Russian labels and drawer text. It writes to app_name and the drawer buttons, so those
	 * views must already be bound.
	 */
	private void _ru() {
		activity_title = "Рациональный маршрут";
		routes0_list = "Автобусы, троллейбусы, трамваи";
		exitmsg_dialog = "Вы действительно хотите выйти?";
		yes = "Да";
		no = "Нет";
		loading__text = "Загрузка... ";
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
	}
	
	
	/**
	 * Besides the labels shared with _ru and _en, sets the texts of both error dialogs and their
	 * buttons. Both message texts end with a newline, after which the handlers concat
	 * webview_error.
	 */
	private void _be() {
		activity_title = "Рацыянальны маршрут";
		routes0_list = "Аўтобусы, тралейбусы, трамваі";
		exitmsg_dialog = "Вы сапраўды хочаце выйсці?";
		yes = "Так";
		no = "Не";
		loading__text = "Загрузка... ";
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
		checkcontitle_dialog = "Няма падлучэння да сеціва або сервер часова недаступны";
		checkconnmsg_dialog = "Праверце падлучэнне да сеціва (або, магчыма, у вас павольнае сеціўнае злучэнне ці сервер часова недаступны) і націсніце «Паўтарыць спробу».\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
		retry = "Паўтарыць спробу";
		backtotrselec_button = "Вярнуцца да выбару віду транспарту";
		report = "Паведаміць";
		srvunavltitle_dialog = "Сервер часова недаступны";
		srvunavlblmsg_dialog = "Паспрабуйце націснуць «Паўтарыць спробу» праз некалькі секунд або выбраць іншы від транспарту.\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
	}
	
	
	/**
	 * English labels; like _ru, it leaves the dialog fields as _be set them.
	 */
	private void _en() {
		activity_title = "Optimal route";
		routes0_list = "Buses, trolleybuses, trams";
		exitmsg_dialog = "Do you really want to exit?";
		yes = "Yes";
		no = "No";
		loading__text = "Loading... ";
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
	}
	
	
	private void _setWebViewClient() {
		webview.setWebViewClient(new WebViewClient() {
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        // Shows the loading overlay on every page start, including in-site navigations,
		        // until onPageFinished hides it.
		        loading.setVisibility(View.VISIBLE);
		        super.onPageStarted(view, url, favicon);
		    }
	    
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
				// The injected script hides the site's header and a warning alert, and adjusts the
				// top padding of list and search panes by CSS selector. A MutationObserver on the
				// body reapplies these rules whenever nodes are added or removed, because a single
				// pass would miss panes rendered later. Each lookup is null-checked, so absent
				// elements are skipped.
				webview.evaluateJavascript("javascript:(function() {function applyRules() {var el1 = document.querySelector('.navbar-fixed-top.navbar-inverse.navbar-style.navbar'); if (el1) el1.style.display = 'none';var el2 = document.querySelector('.ng-scope.col-fixed-header.col-fixed-1'); if (el2) el2.style.display = 'none';var el3 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search-header.ng-scope'); if (el3) el3.style.paddingTop = '5px';var el4 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header-search.ng-scope'); if (el4) el4.style.paddingTop = '44px';var el5 = document.querySelector('body > div.container-fixed.body-content > div > div.col-fixed-content.col-fixed-remain.ng-scope.col-fixed-2'); if (el5) el5.style.paddingTop = '0px';var el6 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header.ng-scope.active'); if (el6) el6.style.paddingTop = '0px';var el7 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-2.col-fixed-list.ng-scope.active'); if (el7) el7.style.paddingTop = '0px';var el8 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.scoreboardAndSchedules.ng-scope.active'); if (el8) el8.style.paddingTop = '0px';var el9 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search.ng-scope'); if (el9) el9.style.paddingTop = '5px';var el10 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-search.ng-scope'); if (el10) el10.style.paddingTop = '44px';var el11 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.ng-scope.active'); if (el11) el11.style.paddingTop = '0px';var el12 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.active'); if (el12) el12.style.paddingTop = '0px';var el13 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-content.col-fixed-remain.map-alert-xxs.ng-scope.col-fixed-2'); if (el13) el13.style.paddingTop = '0px';var el14 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.passive.col-fixed-list.ng-scope'); if (el14) el14.style.paddingTop = '0px';var el15 = document.querySelector('body > div.alert.alert-warning.alert-dismissible.sws-warning-schedule-alert'); if (el15) el15.style.display = 'none';}applyRules();var observer = new MutationObserver(applyRules);observer.observe(document.body, { childList: true, subtree: true });})()", null);
	        loading.setVisibility(View.GONE);
	        super.onPageFinished(view, url);
	    	}
		
				@Override
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        // Обработка старых версий Android
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	            // Below API level M only this older callback reports failures. Matching failingUrl
	            // against the current URL limits the dialog to the page itself rather than its
	            // sub-resources.
	            if (failingUrl != null && failingUrl.equals(view.getUrl())) {
	                statusCode = String.valueOf(errorCode);
	                reason = description;
	                webview_error = String.valueOf(errorCode) + " (" + description + ")";
	               
	                _internetError() ;
	            }
	        }
   	}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
					super.onReceivedError(view, request, e);
					// isForMainFrame keeps failed images, scripts and other sub-requests from
					// raising the dialog; only the page itself counts.
					if (request.isForMainFrame()) {
			        // Получаем код ошибки
			        statusCode = String.valueOf(e.getErrorCode());
			        // The code here is a WebViewClient ERROR_* constant, not an HTTP status.
			        reason = e.getDescription().toString();
			        webview_error = String.valueOf((e.getErrorCode()))+" ("+e.getDescription()+")";
			       
			         _internetError(); 
			    }
			}
		
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
				super.onReceivedHttpError(view, request, response);
				// The same main-frame filter applies to HTTP errors. A 4xx or 5xx on the page
				// opens the "server unavailable" variant of the dialog, built inline with the same
				// three buttons as _internetError.
				if (request.isForMainFrame()) {
		        statusCode = String.valueOf(response.getStatusCode());
		        reason = response.getReasonPhrase();
		        webview_error = statusCode+" ("+reason+")";
		
			        webview.setVisibility(View.GONE);
			        
			        CheckConnection.setTitle(srvunavltitle_dialog);
			        CheckConnection.setMessage(srvunavlblmsg_dialog.concat(webview_error));
			        CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface _dialog, int _which) {
			                loading.setVisibility(View.VISIBLE);
			                // Retry shows the overlay, reloads the WebView's current URL and makes
			                // the WebView visible again.
			                webview.loadUrl(webview.getUrl());
			                webview.setVisibility(View.VISIBLE);
			            }
			        });
			        CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface _dialog, int _which) {
			                start.setClass(getApplicationContext(), MainActivity.class);
			                startActivity(start);
			                finish();
			            }
			        });
			        CheckConnection.setNeutralButton(report, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface _dialog, int _which) {
			                // Report passes the error text to ReportActivity and then shows the
			                // dialog again, so the same choice is waiting on return.
			                start.putExtra("error_text", webview_error);
			                start.setClass(getApplicationContext(), ReportActivity.class);
			                startActivity(start);
			                CheckConnection.create().show();
			            }
			        });
			        CheckConnection.create().show();
				}
			}
		
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			    // Links under the site's lookout_yard prefix load here; anything else is handed to
			    // an external app via ACTION_VIEW.
			    if (url.startsWith("https://minsktrans.by/lookout_yard")) {
			        return false; // Разрешаем открытие страницы в этом webview
			    } else {
			         // Запрещаем открытие страницы в этом webview
			        try {
			            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			        } catch (ActivityNotFoundException e) {
			            // No installed app opens this link, so it is dropped.
			        }
			        // True is returned whether or not an app opened the link, so the WebView never
			        // loads off-site links itself.
			        return true; // Открываем в браузере
			    }
		}
	});}
	
	
	private void _setWebChromeClient() {
	webview.setWebChromeClient(new WebChromeClient() {
	    @Override
	    public void onProgressChanged(WebView view, int newProgress) {
	        // Progress shows as a percentage, e.g. "40 %", and the text hides at 100; the overlay
	        // itself is toggled by the page client.
	        loading_text.setText(String.valueOf(newProgress) + " %");
	        if (newProgress == 100) {
	            // Если загрузка завершена
	            loading_text.setVisibility(View.INVISIBLE);
	        } else {
	            // В процессе загрузки
	            loading_text.setVisibility(View.VISIBLE);
	        }
	    }
	    // Every origin gets geolocation without a prompt. The false retain flag means the grant is
	    // not kept for later sessions.
	    @Override
	    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	        // Разрешаем доступ ко всем
	        callback.invoke(origin, true, false);
	    }
	});}
	
	
	private void _internetError() {
				// Hides the WebView behind the dialog; Retry makes it visible again. The message
				// is the localized help text with webview_error appended after its final newline.
				webview.setVisibility(View.GONE);
	
				CheckConnection.setTitle(checkcontitle_dialog);
				CheckConnection.setMessage(checkconnmsg_dialog.concat(webview_error));
				CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
								loading.setVisibility(View.VISIBLE);
								webview.loadUrl(webview.getUrl());
								webview.setVisibility(View.VISIBLE);
						}
				});
				CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
								// Back to transport selection opens MainActivity and finishes this
								// screen.
								start.setClass(getApplicationContext(), MainActivity.class);
								startActivity(start);
								finish();
						}
				});
				CheckConnection.setNeutralButton(report, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
								// Report behaves as in the HTTP-error dialog: it forwards
								// webview_error as "error_text" and reopens this dialog.
								start.putExtra("error_text", webview_error);
								start.setClass(getApplicationContext(), ReportActivity.class);
								startActivity(start);
								CheckConnection.create().show();
						}
				});
				CheckConnection.create().show();
}
	
	@Deprecated
	public void showMessage(String _s) {
		// Short toast shown on the application context.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Returns the view's x position within its window; getLocationY below reads index 1 of the
		// same array.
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
		// Inclusive on both ends: min 3 and max 5 give nextInt(3) in 0..2 plus 3, so 3..5. _max
		// must not be below _min, or nextInt receives a non-positive bound and throws.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Keeps only positions whose checked flag is true and returns them as doubles; checked
		// rows 0 and 2 give [0.0, 2.0].
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display density; 16 at density 2.0 gives 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Width in pixels taken from the resources' current display metrics.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
