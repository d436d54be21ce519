/*
 * Shows a screen where the user picks one of two stop-search pages, then shows that site inside a
 * WebView, with a navigation drawer that leads to the other screens. onCreate first looks up the
 * views and wires the listeners, then sets the UI language from the "lang" preference. That fills
 * the text fields that the list, the titles and the dialogs read. Two numeric fields shared by the
 * listeners, list_shown and canback, decide what Back does: close the drawer, ask to exit, step
 * back in the site, or return to the list. Page loads, errors and progress are handled by the
 * WebView and Chrome clients installed in initializeLogic.
 */
package com.evrelin.virtualscoreboard;

import android.annotation.TargetApi;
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
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

public class StopSearchActivity extends AppCompatActivity {
	
	private String search_url = "";
	/**
	 * Localized UI strings, filled by _be, _ru or _en before anything reads them; they stay empty
	 * until _set_language runs.
	 */
	private String activity_title = "";
	private String routes0_list = "";
	private String routes1_list = "";
	private String exitmsg_dialog = "";
	private String yes = "";
	private String no = "";
	private String activitybustrt_title = "";
	private String activityroutet_title = "";
	private String loading__text = "";
	private String nosupport_toast = "";
	private String appname = "";
	
	/**
	 * 1 while the transport-type list is shown and 0 while a site page is shown; onBackPressed
	 * branches on it. It is kept as a double but is only ever set to 0 or 1.
	 */
	private double list_shown = 0;
	/**
	 * Counts finished page loads, offset so that the first loads after a selection are not treated
	 * as history. It starts at -2, each onPageFinished adds 1, and each WebView back step
	 * subtracts 2 before goBack, whose own finished load adds 1 back.
	 */
	private double canback = 0;
	private String urlwv = "";
	private String url = "";
	private String notsuportitle_dialog = "";
	private String notsupportmsg_dialog = "";
	private String continuebutton = "";
	private String srvunavltitle_dialog = "";
	private String srvunavlblmsg_dialog = "";
	private String webview_error = "";
	private String retry = "";
	private String backtotrselec_button = "";
	private String report = "";
	private String thanks = "";
	private String checkcontitle_dialog = "";
	private String checkconnmsg_dialog = "";
	/**
	 * Code and text of the last main-frame failure, combined into webview_error for the error
	 * dialog and the report screen.
	 */
	private String statusCode = "";
	private String reason = "";
	/**
	 * User-agent string read from the "ua" preference and applied to the WebView in
	 * initializeLogic.
	 */
	private String ua = "";
	
	/**
	 * Reused for every screen launch. setClass only swaps the target, so extras put on it earlier,
	 * such as error_text, stay attached.
	 */
	private Intent start = new Intent();
	private Intent OpenSite = new Intent();
	
	private DrawerLayout _drawer;
	private Toolbar _toolbar;
	private FloatingActionButton _fab;
	
	private LinearLayout loading;
	private WebView webview;
	private ImageView logo;
	private TextView app_name;
	private ProgressBar circle;
	private TextView loading_text;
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
	
	private ListView routes_;
	private AlertDialog.Builder not_supported;

	/**
	 * Preferences file "settings"; this screen reads the "lang" and "ua" keys from it.
	 */
	private SharedPreferences save_settings;
	/**
	 * Shared builder for both error dialogs; each error resets the title, message and all three
	 * buttons before showing it.
	 */
	private AlertDialog.Builder CheckConnection;
	private AlertDialog.Builder exit;

	/**
	 * Backing list for routes_. Index 0 is the bus, trolleybus and tram search and index 1 the
	 * shuttle search, matching the positions handled in the item click listener.
	 */
	private ArrayList<String> routes = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.stop_search);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	/**
	 * Looks up the toolbar, drawer, list, WebView and drawer buttons and attaches the click
	 * listeners. It sets no text; that comes later from _set_language.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The toolbar's navigation button goes through onBackPressed, so it follows the same
		// drawer, exit and web-history rules as the system Back key.
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				onBackPressed();
			}
		});
		_fab = findViewById(R.id._fab);
		_drawer = findViewById(R.id._drawer);
		
		// Links the drawer to the toolbar icon; both accessibility descriptions reuse the app name
		// string.
		ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
		_drawer.addDrawerListener(_toggle);
		_toggle.syncState();
		
		LinearLayout _nav_view = findViewById(R.id._nav_view);
		
		routes_ = findViewById(R.id.routes_);
		loading = findViewById(R.id.loading);
		webview = findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		logo = findViewById(R.id.logo);
		app_name = findViewById(R.id.app_name);
		circle = findViewById(R.id.circle);
		loading_text = findViewById(R.id.loading_text);
		// The drawer's buttons and labels live inside the nav view, so they are looked up there
		// rather than on the activity.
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
		exit = new AlertDialog.Builder(this);
		save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		CheckConnection = new AlertDialog.Builder(this);
		not_supported = new AlertDialog.Builder(this);
		
		// Position 0 opens the bus, trolleybus and tram stop search and position 1 the shuttle
		// stop search; any other position only clears list_shown. Each branch hides the list,
		// shows the loading overlay, sets the matching title and toggles the floating button.
		routes_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, final int _param3, long _param4) {
				final int _position = _param3;
				
				// Clearing list_shown before loading makes Back walk the site instead of offering
				// to exit.
				list_shown = 0;
				if (_position == 0) {
					loading.setVisibility(View.VISIBLE);
					// The request first sets the site's culture to the saved language code and
					// carries the encoded stop-search path as returnUrl. With no saved language
					// the culture value is empty.
					webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Fstops%2Fsearch%3Fname%3D")));
					setTitle(activitybustrt_title);
					routes_.setVisibility(View.GONE);
					// Toggles the button: if it is shown it slides out and becomes INVISIBLE when
					// the animation ends, otherwise it slides in and becomes VISIBLE when the
					// animation starts. Visibility changes only inside these callbacks, so right
					// after the first check starts the out animation the button still counts as
					// shown and the second check stays false. At most one animation starts per
					// call.
					Animation _fabInAnim = AnimationUtils.makeInAnimation(StopSearchActivity.this.getBaseContext(), false);
					_fabInAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationStart(Animation anim) {_fab.setVisibility(View.VISIBLE);} @Override public void onAnimationEnd(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});Animation _fabOutAnim = AnimationUtils.makeOutAnimation(StopSearchActivity.this.getBaseContext(), true);_fabOutAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationEnd(Animation anim) {_fab.setVisibility(View.INVISIBLE);} @Override public void onAnimationStart(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});
					if (_fab.isShown()) 
						_fab.startAnimation(_fabOutAnim);
					
					if (!_fab.isShown()) 
						_fab.startAnimation(_fabInAnim);
					
				}
				if (_position == 1) {
					loading.setVisibility(View.VISIBLE);
					// Same culture-then-returnUrl pattern as position 0, for the shuttle site.
					webview.loadUrl("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fgorodskiemarshruty%23%2Fstops%2Fsearch%3Fname%3D")));
					setTitle(activityroutet_title);
					routes_.setVisibility(View.GONE);
					Animation _fabInAnim = AnimationUtils.makeInAnimation(StopSearchActivity.this.getBaseContext(), false);
					_fabInAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationStart(Animation anim) {_fab.setVisibility(View.VISIBLE);} @Override public void onAnimationEnd(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});Animation _fabOutAnim = AnimationUtils.makeOutAnimation(StopSearchActivity.this.getBaseContext(), true);_fabOutAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationEnd(Animation anim) {_fab.setVisibility(View.INVISIBLE);} @Override public void onAnimationStart(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});
					if (_fab.isShown()) 
						_fab.startAnimation(_fabOutAnim);
					
					if (!_fab.isShown()) 
						_fab.startAnimation(_fabInAnim);
					
				}
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _param1, String __url, Bitmap __favicon) {
				final String _url = __url;
				
				super.onPageStarted(_param1, _url, __favicon);
			}
			@Override
			public void onPageFinished(WebView _param1, String __url) {
				final String _url = __url;
				
				super.onPageFinished(_param1, _url);
			}
		});
		
		// Returns from a site page to the list. It resets list_shown to 1 and canback to -2, the
		// same values initializeLogic starts from, so the next selection counts its loads afresh.
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				list_shown = 1;
				canback = -2;
				// A clicked button is shown, so the first check runs the slide-out.
				Animation _fabInAnim = AnimationUtils.makeInAnimation(StopSearchActivity.this.getBaseContext(), false);
				_fabInAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationStart(Animation anim) {_fab.setVisibility(View.VISIBLE);} @Override public void onAnimationEnd(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});Animation _fabOutAnim = AnimationUtils.makeOutAnimation(StopSearchActivity.this.getBaseContext(), true);_fabOutAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationEnd(Animation anim) {_fab.setVisibility(View.INVISIBLE);} @Override public void onAnimationStart(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});
						if (_fab.isShown()) 
							_fab.startAnimation(_fabOutAnim);
						
						if (!_fab.isShown()) 
							_fab.startAnimation(_fabInAnim);
						
						routes_.setVisibility(View.VISIBLE);
						setTitle(activity_title);
					}
				});
				
				// This button and the stops-near and route-search buttons start their screen and
				// finish this one, so Back from there does not return here.
				_drawer_routes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						start.setClass(getApplicationContext(), MainActivity.class);
						startActivity(start);
						finish();
					}
				});
				
				// Already on this screen, so the button only closes the drawer; the Minsk button
				// below does the same.
				_drawer_stop_search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_drawer.closeDrawer(GravityCompat.START);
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
				
				// Suburb and settings start their screens without finishing this one, so Back from
				// them returns here with its state kept.
				_drawer_suburb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						start.setClass(getApplicationContext(), SuburbStopSearchActivity.class);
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
			
			/**
			 * Must run after initialize. _set_language writes into views and string fields, and
			 * the list adapter is built from routes0_list and routes1_list only after they hold
			 * the chosen language's text.
			 */
			private void initializeLogic() {
				_setWebViewClient();
				_setWebChromeClient();
				_set_language();
				setTitle(activity_title);
				// The error dialogs can only be left through their buttons.
				CheckConnection.setCancelable(false);
				// Hidden until a site is opened from the list.
				_fab.setVisibility(View.GONE);
				webview.setLongClickable(false);
				WebSettings settings = webview.getSettings();
				settings.setSupportZoom(false);
				settings.setBuiltInZoomControls(false);
				settings.setDisplayZoomControls(false);
				ua = save_settings.getString("ua", "");
				webview.getSettings().setUserAgentString(ua);
				// Starts in list mode: Back offers to exit, and canback starts at -2, so the first
				// two finished loads after a selection bring it only to 0.
				list_shown = 1;
				canback = -2;
				loading.setVisibility(View.GONE);
				// Added once per onCreate. The list holds the strings assigned at this point, so
				// later reassigning the fields would not change the shown items.
				routes.add(routes0_list);
				routes.add(routes1_list);
				routes_.setAdapter(new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, routes));
			}
			
			@Override
			protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
				super.onActivityResult(_requestCode, _resultCode, _data);
			}
			
			@Override
			public void onBackPressed() {
				if (_drawer.isDrawerOpen(GravityCompat.START)) {
					_drawer.closeDrawer(GravityCompat.START);
				}
				else {
					if (list_shown == 1) {
						// The shared builder is reconfigured on every press. Yes calls
						// finishAffinity, closing this screen and those below it in the task, and
						// No just dismisses the dialog.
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
					else {
						// canback counts finished page loads; stepping back only while inside the site's own history
						if (webview.canGoBack() && !(canback < 1)) {
							// Worked example: after a selection, canback reaches 0 on the second
							// finished load and 1 on a third page. Back then sets it to -1, and
							// goBack's finished load brings it to 0, so the next Back leaves the
							// site for the list.
							canback = canback - 2;
							webview.goBack();
						}
						else {
							// Out of site history: return to the list with the same reset as the
							// floating button.
							list_shown = 1;
							canback = -2;
							Animation _fabInAnim = AnimationUtils.makeInAnimation(StopSearchActivity.this.getBaseContext(), false);
							_fabInAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationStart(Animation anim) {_fab.setVisibility(View.VISIBLE);} @Override public void onAnimationEnd(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});Animation _fabOutAnim = AnimationUtils.makeOutAnimation(StopSearchActivity.this.getBaseContext(), true);_fabOutAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationEnd(Animation anim) {_fab.setVisibility(View.INVISIBLE);} @Override public void onAnimationStart(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});
								if (_fab.isShown()) 
									_fab.startAnimation(_fabOutAnim);
								
								if (!_fab.isShown()) 
									_fab.startAnimation(_fabInAnim);
								
								routes_.setVisibility(View.VISIBLE);
								setTitle(activity_title);
							}
						}
					}
				}
				
				
				@Override
				public void onResume() {
					super.onResume();
					if (webview != null) {
						webview.onResume();
						webview.resumeTimers();
					}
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
						webview.loadUrl("about:blank");
						webview.clearHistory();
						webview.destroy();
					}
				}
				
				@Override
				protected void onRestoreInstanceState(Bundle savedInstanceState) {
					try {
						super.onRestoreInstanceState(savedInstanceState);
					} catch (ClassCastException e) {
						
					}
				}
				
				
				/**
				 * Applies Belarusian first as the default, then overwrites with Russian or English
				 * when "lang" holds "ru" or "en"; an unset or unknown value keeps Belarusian. _ru
				 * and _en do not set the error-dialog texts and their button labels, among others,
				 * so those stay Belarusian from the first _be call.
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
				 * Russian strings for the titles, list items, exit dialog and drawer. The app name
				 * and drawer labels are written straight into the views, so this needs initialize
				 * to have run.
				 */
				private void _ru() {
					activity_title = "Поиск по названию";
					routes0_list = "Остановки автобусов, троллейбусов, трамваев";
					routes1_list = "Остановки маршрутных такси";
					exitmsg_dialog = "Вы действительно хотите выйти?";
					yes = "Да";
					no = "Нет";
					activitybustrt_title = "Поиск по названию (автобусы, троллейбусы, трамваи)";
					activityroutet_title = "Поиск по названию (маршрутные такси)";
					loading__text = "Загрузка... ";
					nosupport_toast = "Не поддерживается";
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
				 * The only language method that also fills the error-dialog texts and buttons, the
				 * compatibility texts and the report thanks. _set_language always calls it first,
				 * so those fields are never left empty.
				 */
				private void _be() {
					activity_title = "Пошук па назве";
					routes0_list = "Прыпынкі аўтобусаў, тралейбусаў, трамваяў";
					routes1_list = "Прыпынкі маршрутных таксі";
					exitmsg_dialog = "Вы сапраўды хочаце выйсці?";
					yes = "Так";
					no = "Не";
					activitybustrt_title = "Пошук па назве (аўтобусы, тралейбусы, трамваі)";
					activityroutet_title = "Пошук па назве (маршрутныя таксі)";
					loading__text = "Загрузка... ";
					nosupport_toast = "Не падтрымліваецца";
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
					// The message ends with a heading and a newline because webview_error is
					// appended to it when the dialog is built.
					checkconnmsg_dialog = "Праверце падлучэнне да сеціва (або, магчыма, у вас павольнае сеціўнае злучэнне ці сервер часова недаступны) і націсніце «Паўтарыць спробу».\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
					retry = "Паўтарыць спробу";
					backtotrselec_button = "Вярнуцца да выбару віду транспарту";
					report = "Паведаміць";
					thanks = "Код памылкі скапіяваны. Дзякуй!";
					srvunavltitle_dialog = "Сервер часова недаступны";
					srvunavlblmsg_dialog = "Паспрабуйце націснуць «Паўтарыць спробу» праз некалькі секунд або выбраць іншы від транспарту.\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
					notsuportitle_dialog = "Некаторыя функцыі несумяшчальныя";
					notsupportmsg_dialog = "На жаль, ваша прылада несумяшчальная з некаторымі функцыямі праграмы. Калі вы жадаеце паўтарыць праверку, адкрыйце налады (меню ☰ уверсе злева -> Налады) і націсніце «Праверыць прыладу на сумяшчальнасць з праграмай яшчэ раз».";
					continuebutton = "Працягнуць";
				}
				
				
				/**
				 * English counterpart of _ru, covering the same fields and views.
				 */
				private void _en() {
					activity_title = "Search by name";
					routes0_list = "Bus, trolleybus, tram stops";
					routes1_list = "Shuttle bus stops";
					exitmsg_dialog = "Do you really want to exit?";
					yes = "Yes";
					no = "No";
					activitybustrt_title = "Search by name (buses, trolleybuses, trams)";
					activityroutet_title = "Search by name (shuttle buses)";
					loading__text = "Loading... ";
					nosupport_toast = "Not supported";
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
				
				
				/**
				 * Installs the client that drives the loading overlay and canback, runs layout
				 * script on each finished page, turns main-page failures into dialogs, and keeps
				 * navigation inside the two schedule sites.
				 */
				private void _setWebViewClient() {
					webview.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageStarted(final WebView _param1, final String __url, Bitmap __favicon) {
							final String _url = __url;
							
							// Shown at every page start; onPageFinished hides it again.
							loading.setVisibility(View.VISIBLE);
							super.onPageStarted(_param1, _url, __favicon);
						}
						@Override
						public void onPageFinished(final WebView _param1, final String __url) {
							final String _url = __url;
							
							// hides the site's navigation bars and adjusts paddings, also for content added later
							webview.evaluateJavascript("javascript:(function() {function applyRules() {var el1 = document.querySelector('.navbar-fixed-top.navbar-inverse.navbar-style.navbar'); if (el1) el1.style.display = 'none';var el2 = document.querySelector('.ng-scope.col-fixed-header.col-fixed-1'); if (el2) el2.style.display = 'none';var el3 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search-header.ng-scope'); if (el3) el3.style.paddingTop = '5px';var el4 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header-search.ng-scope'); if (el4) el4.style.paddingTop = '44px';var el5 = document.querySelector('body > div.container-fixed.body-content > div > div.col-fixed-content.col-fixed-remain.ng-scope.col-fixed-2'); if (el5) el5.style.paddingTop = '0px';var el6 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header.ng-scope.active'); if (el6) el6.style.paddingTop = '0px';var el7 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-2.col-fixed-list.ng-scope.active'); if (el7) el7.style.paddingTop = '0px';var el8 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.scoreboardAndSchedules.ng-scope.active'); if (el8) el8.style.paddingTop = '0px';var el9 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search.ng-scope'); if (el9) el9.style.paddingTop = '5px';var el10 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-search.ng-scope'); if (el10) el10.style.paddingTop = '44px';var el11 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.ng-scope.active'); if (el11) el11.style.paddingTop = '0px';var el12 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.active'); if (el12) el12.style.paddingTop = '0px';var el13 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-content.col-fixed-remain.map-alert-xxs.ng-scope.col-fixed-2'); if (el13) el13.style.paddingTop = '0px';var el14 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.passive.col-fixed-list.ng-scope'); if (el14) el14.style.paddingTop = '0px';var el15 = document.querySelector('body > div.alert.alert-warning.alert-dismissible.sws-warning-schedule-alert'); if (el15) el15.style.display = 'none';}applyRules();var observer = new MutationObserver(applyRules);observer.observe(document.body, { childList: true, subtree: true });})()", null);
							// evaluateJavascript runs asynchronously, so the overlay is hidden
							// without waiting for the script.
							loading.setVisibility(View.GONE);
							// Each finished load raises canback by one; onBackPressed spends it
							// two at a time.
							canback = canback + 1;
							super.onPageFinished(_param1, _url);
						}
						@Override
						public void onReceivedError(WebView _param1, int _param2, String _param3, String _param4) {
							final int _errorCode = _param2;
							final String _description = _param3;
							final String _failingUrl = _param4;
							
							super.onReceivedError(_param1, _errorCode, _description, _failingUrl);
							// Below Android M only this older overload reports errors. A failure
							// counts only when it is for the page currently shown, so a broken
							// sub-resource does not raise the dialog.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
								if ((_failingUrl != null) && _failingUrl.equals(_param1.getUrl())) {
									statusCode = String.valueOf(_errorCode);
									reason = _description;
									webview_error = String.valueOf(_errorCode) + " (" + _description + ")";
									_internetError();
								}
							}
						}
						@Override
						@TargetApi(Build.VERSION_CODES.M)
						public void onReceivedError(WebView _param1, WebResourceRequest _param2, WebResourceError _param3) {
							final WebResourceRequest _request = _param2;
							final WebResourceError _error = _param3;
							
							super.onReceivedError(_param1, _request, _error);
							// Only main-frame failures raise the dialog; failed images or scripts
							// on the page are left alone.
							if (_request.isForMainFrame()) {
								statusCode = String.valueOf(_error.getErrorCode());
								reason = _error.getDescription().toString();
								webview_error = String.valueOf(_error.getErrorCode()) + " (" + _error.getDescription() + ")";
								_internetError();
							}
						}
						@Override
						public void onReceivedHttpError(WebView _param1, WebResourceRequest _param2, WebResourceResponse _param3) {
							WebResourceRequest _request = _param2;
							WebResourceResponse _errorResponse = _param3;
							
							super.onReceivedHttpError(_param1, _request, _errorResponse);
							// An HTTP error status on the main page hides the WebView and shows
							// the server-unavailable dialog, whose buttons work like those in
							// _internetError.
							if (_request.isForMainFrame()) {
								statusCode = String.valueOf(_errorResponse.getStatusCode());
								reason = _errorResponse.getReasonPhrase();
								webview_error = statusCode + " (" + reason + ")";
								webview.setVisibility(View.GONE);
								CheckConnection.setTitle(srvunavltitle_dialog);
								CheckConnection.setMessage(srvunavlblmsg_dialog.concat(webview_error));
								CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface _dialog, int _which) {
										loading.setVisibility(View.VISIBLE);
										// Retry reloads whatever URL the WebView currently holds
										// and makes it visible again.
										webview.loadUrl(webview.getUrl());
										webview.setVisibility(View.VISIBLE);
									}
								});
								CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface _dialog, int _which) {
										// Back to transport selection: list mode with canback at
										// -1, the button slides out, and loading stops. History is
										// cleared so Back cannot return into the failed site.
										list_shown = 1;
										canback = -1;
										Animation _fabOutAnim = AnimationUtils.makeOutAnimation(StopSearchActivity.this.getBaseContext(), true);_fabOutAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationEnd(Animation anim) {_fab.setVisibility(View.INVISIBLE);} @Override public void onAnimationStart(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});
											if (_fab.isShown()) 
												_fab.startAnimation(_fabOutAnim);
											
											webview.stopLoading();
											webview.clearHistory();
											routes_.setVisibility(View.VISIBLE);
											setTitle(activity_title);
											webview.setVisibility(View.VISIBLE);
										}
									});
									CheckConnection.setNeutralButton(report, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface _dialog, int _which) {
											// Passes the error text to the report screen, then
											// shows the dialog again, because tapping a button
											// dismissed it and the error is still unresolved.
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
							public boolean shouldOverrideUrlLoading(WebView _param1, String _param2) {
								// Returning false lets the WebView load the URL itself; true means
								// this method handled it.
								boolean _result = false;
								String _url = _param2;
								
								// pages outside the two schedule sites are opened in an external app
								if (_url.startsWith("https://minsktrans.by/lookout_yard") || _url.startsWith("https://gusts.minsk.by/routetaxi")) {
									_result = false;
								}
								else {
									_result = true;
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
									} catch (ActivityNotFoundException e) {
										// No installed app opens this link, so it is dropped.
									}
								}
								return _result;
							}
						});
					}
					
					
					/**
					 * Shows load progress as a percentage in loading_text, so 42 becomes "42 %",
					 * and hides the text at 100. The overlay itself is managed by the WebView
					 * client.
					 */
					private void _setWebChromeClient() {
						webview.setWebChromeClient(new WebChromeClient() {
							@Override
							public void onProgressChanged(final WebView _param1, final int _param2) {
								final int _progress = _param2;
								
								loading_text.setText(String.valueOf(_progress).concat(" %"));
								if (_progress == 100) {
									loading_text.setVisibility(View.INVISIBLE);
								}
								else {
									loading_text.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					
					
					/**
					 * Shared by both onReceivedError overloads. It hides the WebView and shows the
					 * connection dialog with webview_error appended, offering retry, a return to
					 * the list, or a report.
					 */
					private void _internetError() {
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
								list_shown = 1;
								canback = -1;
								Animation _fabOutAnim = AnimationUtils.makeOutAnimation(StopSearchActivity.this.getBaseContext(), true);_fabOutAnim.setAnimationListener(new Animation.AnimationListener() {@Override public void onAnimationEnd(Animation anim) {_fab.setVisibility(View.INVISIBLE);} @Override public void onAnimationStart(Animation anim) {} @Override public void onAnimationRepeat(Animation anim) {}});
									if (_fab.isShown()) 
										_fab.startAnimation(_fabOutAnim);
									
									webview.stopLoading();
									webview.clearHistory();
									routes_.setVisibility(View.VISIBLE);
									setTitle(activity_title);
									webview.setVisibility(View.VISIBLE);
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
					
					
					@Deprecated
					public void showMessage(String _message) {
						Toast.makeText(getApplicationContext(), _message, Toast.LENGTH_SHORT).show();
					}
					
					@Deprecated
					public int getLocationX(View _view) {
						int[] location = new int[2] ;
						_view.getLocationInWindow(location) ;
						return location[0];
					}
					
					@Deprecated
					public int getLocationY(View _view) {
						int[] location = new int[2] ;
						_view.getLocationInWindow(location) ;
						return location[1];
					}
					
					@Deprecated
					public int getRandom(int _minimum, int _maximum) {
						Random random = new Random() ;
						return random.nextInt(_maximum - _minimum + 1) + _minimum;
					}
					
					@Deprecated
					public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
						 SparseBooleanArray sparseArray = _list.getCheckedItemPositions();
						 ArrayList<Double> result = new ArrayList<Double>();
						 for (int i = 0; i < sparseArray.size(); i++) {
						        if (sparseArray.valueAt(i)) {
						           result.add((double) sparseArray.keyAt(i));
						        }
						 }
						 return result;
					}
					
					@Deprecated
					public float getDip(int _input) {
						return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
					}
					
					@Deprecated
					public int getDisplayWidthPixels() {
						return this.getResources().getDisplayMetrics().widthPixels;
					}
					
					@Deprecated
					public int getDisplayHeightPixels() {
						return this.getResources().getDisplayMetrics().heightPixels;
					}
			}
