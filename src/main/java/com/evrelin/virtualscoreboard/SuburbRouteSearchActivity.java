/*
 * Shows a suburban route-search web page inside a WebView, framed by a toolbar, a navigation
 * drawer and a one-entry list. onCreate wires the views, then initializeLogic runs, either right
 * away or after the fine-location permission request returns. It installs the WebView clients,
 * fills the UI texts for the saved language and loads the page with the saved user agent. Each
 * finished page gets a script that hides parts of the site and adjusts paddings. A failed
 * main-frame load hides the WebView and shows a non-cancelable dialog that can retry, return to
 * SuburbMainActivity or open ReportActivity.
 */
package com.evrelin.virtualscoreboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Random;

public class SuburbRouteSearchActivity extends AppCompatActivity {
	
	
	/**
	 * UI texts filled by _ru, _be or _en according to the saved language. They start empty, so
	 * anything that reads them before _set_language runs gets empty text.
	 */
	private String activity_title = "";
	private String routes0_list = "";
	private String exitmsg_dialog = "";
	private String yes = "";
	private String no = "";
	private String loading__text = "";
	private String appname = "";
	/**
	 * These error-dialog texts are assigned only in _be. Because _set_language always calls _be
	 * first, the Russian and English setups keep these Belarusian texts.
	 */
	private String srvunavltitle_dialog = "";
	private String srvunavlblmsg_dialog = "";
	private String webview_error = "";
	private String retry = "";
	private String backtotrselec_button = "";
	private String report = "";
	private String checkcontitle_dialog = "";
	private String checkconnmsg_dialog = "";
	/**
	 * Each main-frame error callback overwrites statusCode, reason and webview_error.
	 * webview_error is appended to the dialog message and handed to ReportActivity.
	 */
	private String statusCode = "";
	private String reason = "";
	/**
	 * User agent read from the "ua" preference; an empty default is applied to the WebView as is.
	 */
	private String ua = "";
	
	/**
	 * Backing list for the routes adapter; each initializeLogic call adds one entry.
	 */
	private ArrayList<String> routes_ = new ArrayList<>();
	/**
	 * One Intent is reused for every screen this activity starts. setClass retargets it each time,
	 * while extras put on it stay for later starts.
	 */
	private Intent start = new Intent();
	private Intent OpenSite = new Intent();
	
	private Toolbar _toolbar;
	private DrawerLayout _drawer;
	private TextView app_name;
	private LinearLayout loading;
	private WebView webview;
	private TextView loading_text;
	private ImageView logo;
	private ProgressBar circle;
	private ListView routes;
	
	private LocationManager location;
	private LocationListener _location_location_listener;
	private AlertDialog.Builder exit;
	/**
	 * Preferences file "settings", read here for the "lang" and "ua" keys.
	 */
	private SharedPreferences save_settings;
	/**
	 * Builder shared by both error dialogs. Each error resets its title, message and all three
	 * buttons before showing, so the latest setup is what the user sees.
	 */
	private AlertDialog.Builder CheckConnection;
	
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
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout and views must exist before initializeLogic, which writes texts into them.
		setContentView(R.layout.suburb_route_search);
		initialize(_savedInstanceState);
		// Without fine location granted, the logic waits for onRequestPermissionsResult with
		// request code 1000 instead of running now.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) { 
			ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is not read, so for code 1000 the page loads whether the permission was
		// granted or refused.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_toolbar =  findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				onBackPressed();
			}
		});
		
		_drawer =  findViewById(R.id._drawer);
		// Built with the toolbar, the toggle drives the toolbar's navigation icon for the drawer;
		// syncState sets the icon to match the drawer's current open or closed state.
		ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(SuburbRouteSearchActivity.this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
		_drawer.addDrawerListener(_toggle);
		_toggle.syncState();
		
		LinearLayout _nav_view =  findViewById(R.id._nav_view);
		routes =  findViewById(R.id.routes);
		loading =  findViewById(R.id.loading);
		webview =  findViewById(R.id.webview);
		// JavaScript must be on for the page script injected in onPageFinished to run.
		webview.getSettings().setJavaScriptEnabled(true);
		// Zoom is switched on here but turned off again in initializeLogic.
		webview.getSettings().setSupportZoom(true);
		logo =  findViewById(R.id.logo);
		app_name =  findViewById(R.id.app_name);
		circle =  findViewById(R.id.circle);
		loading_text =  findViewById(R.id.loading_text);
		location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		exit = new AlertDialog.Builder(this);
		save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		CheckConnection = new AlertDialog.Builder(this);
		
		_drawer_vscroll1 =  _nav_view.findViewById(R.id.vscroll1);
		_drawer_linear1 =  _nav_view.findViewById(R.id.linear1);
		_drawer_routes =  _nav_view.findViewById(R.id.routes);
		_drawer_stop_search =  _nav_view.findViewById(R.id.stop_search);
		_drawer_stops_near =  _nav_view.findViewById(R.id.stops_near);
		_drawer_route_search =  _nav_view.findViewById(R.id.route_search);
		_drawer_location =  _nav_view.findViewById(R.id.location);
		_drawer_minsk =  _nav_view.findViewById(R.id.minsk);
		_drawer_suburb =  _nav_view.findViewById(R.id.suburb);
		_drawer_linear2 =  _nav_view.findViewById(R.id.linear2);
		_drawer_settings =  _nav_view.findViewById(R.id.settings);
		
		// Tapping the list's entry hides the list.
		routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				routes.setVisibility(View.GONE);
			}
		});
		
		// Placeholder client; it is replaced when initializeLogic calls _setWebViewClient.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _param1, String _param2, android.graphics.Bitmap _param3) {
				super.onPageStarted(_param1, _param2, _param3);
			}
			
			@Override
			public void onPageFinished(WebView _param1, String _param2) {
				super.onPageFinished(_param1, _param2);
			}
		});
		
		// Drawer buttons that open another screen finish this one so it does not remain
		// underneath. Settings does not finish it, so returning from Settings lands back here.
		_drawer_routes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				start.setClass(getApplicationContext(), SuburbMainActivity.class);
				startActivity(start);
				finish();
			}
		});
		
		_drawer_stop_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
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
		
		// Route search and suburb both lead to this same screen, so they only close the drawer.
		_drawer_route_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_drawer.closeDrawer(GravityCompat.START);
			}
		});
		
		_drawer_minsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				start.setClass(getApplicationContext(), RouteSearchActivity.class);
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
				start.setClass(getApplicationContext(), SettingsActivity.class);
				startActivity(start);
			}
		});
	}
	
	private void initializeLogic() {
		// Clients are installed before loadUrl so the first page's progress, script injection and
		// errors are handled. The language is set before setTitle and the list entry, which read
		// its fields.
		_setWebViewClient();
		_setWebChromeClient();
		_set_language();
		setTitle(activity_title);
		routes_.add(routes0_list);
		// The adapter wraps routes_ itself, which holds the one localized entry added above.
		routes.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, routes_));
		CheckConnection.setCancelable(false);
		webview.setLongClickable(false);
		final WebSettings settings = webview.getSettings();
		// These zoom settings override setSupportZoom(true) from initialize.
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		ua = save_settings.getString("ua", "");
		webview.getSettings().setUserAgentString(ua);
		// The start address sets the site culture to the saved language and then redirects to the
		// percent-encoded return path. With lang "en" the query becomes
		// culture=en&returnUrl=%2Flookout_yard%2FHome%2FRouteSearch%2Fregion%23%2Froutes%2Fsearch,
		// where %2F decodes to / and %23 to #. An empty lang leaves culture= with no value.
		webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FRouteSearch%2Fregion%23%2Froutes%2Fsearch")));
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		// Only defers to the superclass; no result from a started activity is handled here.
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, then steps back through page history, and only when
		// neither applies asks whether to exit.
		if (_drawer.isDrawerOpen(GravityCompat.START)) {
			_drawer.closeDrawer(GravityCompat.START);
		}
		else if (webview.canGoBack()) {
			webview.goBack();
		}
		else {
			// The exit dialog is rebuilt from the shared builder on every back press. Yes calls
			// finishAffinity, which finishes this activity and the ones below it in the task that
			// share its affinity. No only dismisses the dialog.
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
	
	@Override
	public void onResume() {
		super.onResume();
		// WebView.onPause/onResume affect only this view, while pauseTimers and resumeTimers act
		// on all WebViews in the process, so pausing and resuming stay paired.
		if (null != webview) {
			webview.onResume();
			webview.resumeTimers();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (null != webview) {
			webview.onPause();
			webview.pauseTimers();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != webview) {
			// Loading a blank page and clearing history stop the current page's work before
			// destroy. destroy must come last, because the WebView cannot be used after it.
			webview.loadUrl("about:blank");
			webview.clearHistory();
			webview.destroy();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle _savedInstanceState) {
		// A ClassCastException while restoring view state is ignored, so the activity still comes
		// up instead of crashing.
		try {
			super.onRestoreInstanceState(_savedInstanceState);
		} catch (ClassCastException e) {
			
		}
	}
	
	
	/**
	 * _be runs first as the default, so any lang other than "ru" or "en", including empty, gives
	 * Belarusian. For "en", _be runs and then _en, giving the title "Optimal route" while the
	 * error dialogs stay in Belarusian.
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
	
	
	/**
	 * Writes straight into views, so initialize must already have found app_name and the drawer
	 * buttons.
	 */
	private void _ru() {
		activity_title = "Рациональный маршрут";
		routes0_list = "Минсктранс (автобусы)";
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
	 * Sets every text field, including the dialog texts that the other two language methods leave
	 * untouched.
	 */
	private void _be() {
		activity_title = "Рацыянальны маршрут";
		routes0_list = "Мінсктранс (аўтобусы)";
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
	 * Like _ru, this leaves the connection and server dialog texts as _be set them.
	 */
	private void _en() {
		activity_title = "Optimal route";
		routes0_list = "Minsktrans (buses)";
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
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView _param1, String _param2, android.graphics.Bitmap _param3) {
				// The loading overlay appears at each page start and is hidden again in
				// onPageFinished.
				loading.setVisibility(View.VISIBLE);
				super.onPageStarted(_param1, _param2, _param3);
			}
			
			// The script runs once at once, then a MutationObserver on the whole body subtree
			// re-runs it on every child-list change, so elements the page adds later are also
			// hidden or re-padded. Each lookup is checked for null, so a selector that matches
			// nothing is skipped.
			@Override
			public void onPageFinished(WebView _param1, String _param2) {
				// Hides the site's header and alert, adjusts paddings, and reapplies on DOM changes
				webview.evaluateJavascript("javascript:(function() {"

				+"function applyRules() {"

				+"var el1 = document.querySelector('.navbar-fixed-top.navbar-inverse.navbar-style.navbar');"
				+" if (el1) el1.style.display = 'none';"

				+"var el2 = document.querySelector('.ng-scope.col-fixed-header.col-fixed-1');"
				+" if (el2) el2.style.display = 'none';"

				+"var el3 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search-header.ng-scope');"
				+" if (el3) el3.style.paddingTop = '5px';"

				+"var el4 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header-search.ng-scope');"
				+" if (el4) el4.style.paddingTop = '44px';"

				+"var el5 = document.querySelector('body > div.container-fixed.body-content > div > div.col-fixed-content.col-fixed-remain.ng-scope.col-fixed-2');"
				+" if (el5) el5.style.paddingTop = '0px';"
				
				+"var el6 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header.ng-scope.active');"
				+" if (el6) el6.style.paddingTop = '0px';"
				
				+"var el7 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-2.col-fixed-list.ng-scope.active');"
				+" if (el7) el7.style.paddingTop = '0px';"
				
				+"var el8 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.scoreboardAndSchedules.ng-scope.active');"
				+" if (el8) el8.style.paddingTop = '0px';"
				
				+"var el9 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search.ng-scope');"
				+" if (el9) el9.style.paddingTop = '5px';"
				
				+"var el10 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-search.ng-scope');"
				+" if (el10) el10.style.paddingTop = '44px';"
				
				+"var el11 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.ng-scope.active');"
				+" if (el11) el11.style.paddingTop = '0px';"
				
				+"var el12 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.active');"
				+" if (el12) el12.style.paddingTop = '0px';"
				
				+"var el13 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-content.col-fixed-remain.map-alert-xxs.ng-scope.col-fixed-2');"
				+" if (el13) el13.style.paddingTop = '0px';"
				
				+"var el14 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.passive.col-fixed-list.ng-scope');"
				+" if (el14) el14.style.paddingTop = '0px';"
				
				+"var el15 = document.querySelector('body > div.alert.alert-warning.alert-dismissible.sws-warning-schedule-alert');"
				+" if (el15) el15.style.display = 'none';"
				
				+"}"

				+"applyRules();"

				+"var observer = new MutationObserver(applyRules);"
				+"observer.observe(document.body, { childList: true, subtree: true });"
				
				+"})()", null);
				// evaluateJavascript runs asynchronously with a null callback, so the overlay is
				// hidden without waiting for the script to finish.
				loading.setVisibility(View.GONE);
				super.onPageFinished(_param1, _param2);
			}
			
			@Override
			public void onReceivedError(WebView _param1, int _param2, String _param3, String _param4) {
				super.onReceivedError(_param1, _param2, _param3, _param4);
				// The legacy overload is used only below Android M. From M on, the request-based
				// overload below handles errors, and its super call also invokes this overload for
				// main-frame errors, so the check keeps it to one dialog per error. Comparing the
				// failing URL with the view's URL limits the dialog to the page itself.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					if ((_param4 != null) && _param4.equals(_param1.getUrl())) {
						statusCode = String.valueOf(_param2);
						reason = _param3;
						// For example, code -2 with description "net::ERR_NAME_NOT_RESOLVED" gives
						// "-2 (net::ERR_NAME_NOT_RESOLVED)".
						webview_error = String.valueOf(_param2) + " (" + _param3 + ")";
						_internetError();
					}
				}
			}
			
			@Override
			public void onReceivedError(WebView _param1, WebResourceRequest _param2, WebResourceError _param3) {
				super.onReceivedError(_param1, _param2, _param3);
				// Failures of images, scripts and other subresources are ignored; only the main
				// document triggers the dialog.
				if (_param2.isForMainFrame()) {
					statusCode = String.valueOf(_param3.getErrorCode());
					reason = _param3.getDescription().toString();
					webview_error = String.valueOf(_param3.getErrorCode()) + " (" + _param3.getDescription() + ")";
					_internetError();
				}
			}
			
			@Override
			public void onReceivedHttpError(WebView _param1, WebResourceRequest _param2, WebResourceResponse _param3) {
				super.onReceivedHttpError(_param1, _param2, _param3);
				if (_param2.isForMainFrame()) {
					statusCode = String.valueOf(_param3.getStatusCode());
					reason = _param3.getReasonPhrase();
					// For example, status 503 with reason "Service Unavailable" gives "503
					// (Service Unavailable)", appended after the message's final line break.
					webview_error = statusCode + " (" + reason + ")";
					// The WebView is hidden so the failed page is not visible behind the dialog.
					webview.setVisibility(View.GONE);
					CheckConnection.setTitle(srvunavltitle_dialog);
					CheckConnection.setMessage(srvunavlblmsg_dialog.concat(webview_error));
					CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							loading.setVisibility(View.VISIBLE);
							// Retry reloads the view's current URL and shows the WebView again; a
							// new failure brings the dialog back through these callbacks.
							webview.loadUrl(webview.getUrl());
							webview.setVisibility(View.VISIBLE);
						}
					});
					CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							// Returns to the suburban main screen and finishes this one.
							start.setClass(getApplicationContext(), SuburbMainActivity.class);
							startActivity(start);
							finish();
						}
					});
					CheckConnection.setNeutralButton(report, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							start.putExtra("error_text", webview_error);
							start.setClass(getApplicationContext(), ReportActivity.class);
							startActivity(start);
							// After ReportActivity starts, a fresh dialog is built from the same
							// builder so the error choices are still there when the user comes
							// back.
							CheckConnection.create().show();
						}
					});
					CheckConnection.create().show();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView _param1, String _param2) {
				// Only addresses under this prefix stay in the WebView; returning false lets the
				// WebView load them itself.
				if (_param2.startsWith("https://minsktrans.by/lookout_yard")) {
					return false;
				}
				else {
					try {
						// Any other link is handed to the system as ACTION_VIEW. Returning true
						// stops the WebView from loading it, whether or not an app opened it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_param2)));
					} catch (ActivityNotFoundException e) {
						// No installed app opens this link, so it is dropped.
					}
					return true;
				}
			}
		});
	}
	
	
	private void _setWebChromeClient() {
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows progress such as "42 %". At 100 the text becomes INVISIBLE, which keeps
				// its layout space, rather than GONE.
				loading_text.setText(String.valueOf(newProgress).concat(" %"));
				if (newProgress == 100) {
					loading_text.setVisibility(View.INVISIBLE);
				} else {
					loading_text.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants geolocation to any origin that asks. Passing false for retain means the
				// choice is not remembered, so this callback runs again on later requests.
				callback.invoke(origin, true, false);
			}
		});
	}
	
	
	/**
	 * Builds the same three-button dialog as the HTTP error path, but with the connection-problem
	 * title and message.
	 */
	private void _internetError() {
		// The WebView is hidden while the dialog is up; only Retry makes it visible again.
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
				start.setClass(getApplicationContext(), SuburbMainActivity.class);
				startActivity(start);
				finish();
			}
		});
		CheckConnection.setNeutralButton(report, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				start.putExtra("error_text", webview_error);
				start.setClass(getApplicationContext(), ReportActivity.class);
				startActivity(start);
				// Shows a new dialog from the shared builder so the choices are available again
				// after reporting.
				CheckConnection.create().show();
			}
		});
		CheckConnection.create().show();
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		// Short toast using the application context.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// getLocationInWindow fills x then y, relative to the window rather than the screen.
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
		// Range is inclusive: min 3, max 5 gives nextInt(3), which is 0 to 2, plus 3, so 3 to 5.
		// nextInt throws IllegalArgumentException when max is less than min.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only keys whose value is true are kept, as doubles: checked positions 0 and 3 give [0.0,
		// 3.0].
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current density: 16 dp at density 2.0 gives 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Uses the current display metrics, so width and height swap when the device rotates.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
