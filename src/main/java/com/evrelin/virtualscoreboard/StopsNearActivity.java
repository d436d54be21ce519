/*
 * Shows a two-entry list of nearest-stop views and, when an entry is picked, loads the matching
 * transit web page into a WebView. A loading overlay, a FAB and the back key lead from the page
 * back to the list. onCreate builds the views and listeners through initialize, then runs
 * initializeLogic either at once or after the location permission request returns; initializeLogic
 * installs the WebView clients and the texts for the saved language. The fields list_shown and
 * canback are shared by the list click, the FAB, the page-finished callback, the error dialogs and
 * onBackPressed, and together decide whether back steps through web history, returns to the list,
 * or asks to exit. Load errors and HTTP errors on the main page open a shared non-cancelable
 * dialog offering retry, return to the list, or a report screen.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

public class StopsNearActivity extends AppCompatActivity {
	
	/**
	 * User-facing texts, filled by _be and then possibly _ru or _en from _set_language; every one
	 * is empty until initializeLogic has run.
	 */
	private String activity_title = "";
	private String routes0_list = "";
	private String routes1_list = "";
	private String exitmsg_dialog = "";
	private String yes = "";
	private String no = "";
	private String loading__text = "";
	private String appname = "";
	/**
	 * Set to 0 by a list click, and back to 1 by initializeLogic, the FAB, the back key and the
	 * error dialogs' return button; no other value is ever stored.
	 */
	private double list_shown = 0;
	/**
	 * Counts finished page loads since the list was last shown, offset by one. It is reset to -1
	 * whenever the list comes back and raised by one in onPageFinished. When back steps through
	 * history it is lowered by two, because the page that goBack reloads raises it by one again.
	 */
	private double canback = 0;
	private String srvunavltitle_dialog = "";
	private String srvunavlblmsg_dialog = "";
	private String webview_error = "";
	private String retry = "";
	private String backtotrselec_button = "";
	private String report = "";
	private String checkcontitle_dialog = "";
	private String checkconnmsg_dialog = "";
	/**
	 * Last main-frame error code and its text; the error callbacks join them into webview_error as
	 * "code (text)" for the dialog message and the report screen.
	 */
	private String statusCode = "";
	private String reason = "";
	/**
	 * Read from the ua setting in initializeLogic; an empty value makes the WebView fall back to
	 * its default user agent.
	 */
	private String ua = "";
	
	/**
	 * Adapter data for routes_. Entry 0 is the bus, trolleybus and tram view and entry 1 the
	 * shuttle view, matching the positions the item-click handler checks.
	 */
	private ArrayList<String> routes = new ArrayList<>();
	/**
	 * One Intent reused by every drawer button and both report buttons; each sets its target class
	 * just before startActivity.
	 */
	private Intent start = new Intent();
	
	private Toolbar _toolbar;
	private FloatingActionButton _fab;
	private DrawerLayout _drawer;
	
	private LinearLayout loading;
	private WebView webview;
	private LocationManager location;
	private LocationListener _location_location_listener;
	private AlertDialog.Builder exit;
	private SharedPreferences save_settings;
	/**
	 * A single builder shared by both error paths. Each error resets its title, message and all
	 * three buttons before create().show(), so the texts of the latest error are the ones shown.
	 */
	private AlertDialog.Builder CheckConnection;
	private Intent OpenSite = new Intent();
	
	private ListView routes_;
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
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.stops_near);
		initialize(_savedInstanceState);
		// With the permission still denied, setup waits for onRequestPermissionsResult with
		// request code 1000; otherwise initializeLogic runs at once, after initialize has created
		// the views it needs.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1000 finishes setup whether the user granted or refused, since grantResults is
		// never read; any other code is ignored.
		switch (requestCode) {
			case 1000:
			initializeLogic();
			break;
			default:
			break;
		}
	}
	
	/**
	 * Looks up every view, creates the toolbar, drawer toggle, location manager, settings store
	 * and dialog builders, and attaches all click listeners. It sets no texts; those wait for
	 * initializeLogic.
	 */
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
		ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(StopsNearActivity.this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
		_drawer.addDrawerListener(_toggle);
		_toggle.syncState();
		
		LinearLayout _nav_view = findViewById(R.id._nav_view);
		
		routes_ = findViewById(R.id.routes_);
		loading = findViewById(R.id.loading);
		webview = findViewById(R.id.webview);
		// The zoom enabled here is switched off again by initializeLogic, which runs later.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		logo = findViewById(R.id.logo);
		app_name = findViewById(R.id.app_name);
		circle = findViewById(R.id.circle);
		loading_text = findViewById(R.id.loading_text);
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
		// These preferences supply the keys lang, ua and "show nearest stops" that are read below
		// and in initializeLogic.
		save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		CheckConnection = new AlertDialog.Builder(this);
		
		routes_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				// Both positions hide the list, show the loading overlay, toggle the FAB and load
				// a page whose culture parameter is the saved lang. The returnUrl is
				// percent-encoded (%2F for slash, %23 for hash), so the site sets the language and
				// then opens the nearest-stops view.
				final int _position = _param3;
				list_shown = 0;
				if (_position == 0) {
					final Animation animFabIn = AnimationUtils.makeInAnimation(StopsNearActivity.this.getBaseContext(), false);
					animFabIn.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation _param) {
							_fab.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationEnd(Animation _param) {
						}
						@Override
						public void onAnimationRepeat(Animation _param) {
						}
					});
					final Animation animFabOut = AnimationUtils.makeOutAnimation(StopsNearActivity.this.getBaseContext(), true);
					animFabOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation _param) {
							
						}
						@Override
						public void onAnimationEnd(Animation _param) {
							_fab.setVisibility(View.INVISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animation _param) {
						}
					});
					// Toggles the FAB. A visible one slides out and becomes invisible when the
					// animation ends; a hidden one slides in and becomes visible as the animation
					// starts. The second check sees the same state as the first, because
					// visibility only changes inside the listeners.
					if (_fab.isShown())
					_fab.startAnimation(animFabOut);
					if (!_fab.isShown())
					_fab.startAnimation(animFabIn);
					routes_.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					// A saved value of "list" opens the stop list. Any other value, including none
					// saved, opens the variant whose returnUrl ends in the map path.
					if (save_settings.getString("show nearest stops", "").equals("list")) {
						webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Fstops%2Fnearest")));
					}
					else {
						webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fminsk%23%2Fstops%2Fnearest%2Fmap")));
					}
					// The title shows the chosen entry's text until the list returns.
					StopsNearActivity.this.setTitle(routes0_list);
				}
				// The same steps as position 0, but against the second site and titled with
				// routes1_list.
				if (_position == 1) {
					final Animation animFabIn = AnimationUtils.makeInAnimation(StopsNearActivity.this.getBaseContext(), false);
					animFabIn.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation _param) {
							_fab.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationEnd(Animation _param) {
						}
						@Override
						public void onAnimationRepeat(Animation _param) {
						}
					});
					final Animation animFabOut = AnimationUtils.makeOutAnimation(StopsNearActivity.this.getBaseContext(), true);
					animFabOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation _param) {
							
						}
						@Override
						public void onAnimationEnd(Animation _param) {
							_fab.setVisibility(View.INVISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animation _param) {
						}
					});
					if (_fab.isShown())
					_fab.startAnimation(animFabOut);
					if (!_fab.isShown())
					_fab.startAnimation(animFabIn);
					routes_.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					if (save_settings.getString("show nearest stops", "").equals("list")) {
						webview.loadUrl("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fgorodskiemarshruty%23%2Fstops%2Fnearest")));
					}
					else {
						webview.loadUrl("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fgorodskiemarshruty%23%2Fstops%2Fnearest%2Fmap")));
					}
					StopsNearActivity.this.setTitle(routes1_list);
				}
			}
		});
		
		// This client is only in effect until initializeLogic calls _setWebViewClient, which
		// installs a new client in its place.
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
		
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Returns to the list without touching the WebView; canback is reset so the next
				// chosen page starts counting from -1 again.
				list_shown = 1;
				canback = -1;
				final Animation animFabIn = AnimationUtils.makeInAnimation(StopsNearActivity.this.getBaseContext(), false);
				animFabIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation _param) {
						_fab.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationEnd(Animation _param) {
					}
					@Override
					public void onAnimationRepeat(Animation _param) {
					}
				});
				final Animation animFabOut = AnimationUtils.makeOutAnimation(StopsNearActivity.this.getBaseContext(), true);
				animFabOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation _param) {
						
					}
					@Override
					public void onAnimationEnd(Animation _param) {
						_fab.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation _param) {
					}
				});
				if (_fab.isShown())
				_fab.startAnimation(animFabOut);
				if (!_fab.isShown())
				_fab.startAnimation(animFabIn);
				routes_.setVisibility(View.VISIBLE);
				setTitle(activity_title);
			}
		});
		
		// Leaving for another section finishes this activity, so it is not kept on the back stack
		// behind the new one.
		_drawer_routes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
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
		
		// This screen is already the nearest-stops section, so the button only closes the drawer.
		_drawer_stops_near.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_drawer.closeDrawer(GravityCompat.START);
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
		
		// Picking Minsk only closes the drawer and keeps this screen as it is.
		_drawer_minsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_drawer.closeDrawer(GravityCompat.START);
			}
		});
		
		_drawer_suburb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The suburb and settings screens open without finish(), so this activity stays
				// underneath them.
				start.setClass(getApplicationContext(), SuburbStopsNearActivity.class);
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
	 * Order matters here. The WebView clients are installed before any page can load.
	 * _set_language runs before the title is set and before routes is filled, because both read
	 * the strings it assigns.
	 */
	private void initializeLogic() {
		_setWebViewClient();
		_setWebChromeClient();
		_set_language();
		setTitle(activity_title);
		// The error dialogs can then only be closed through their buttons.
		CheckConnection.setCancelable(false);
		_fab.setVisibility(View.GONE);
		webview.setLongClickable(false);
		// Zoom and the long-press menu are switched off for the embedded pages.
		final WebSettings settings = this.webview.getSettings();
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		ua = save_settings.getString("ua", "");
		webview.getSettings().setUserAgentString(ua);
		// Starts in list mode with canback at -1, the same state the back key and the FAB restore.
		list_shown = 1;
		canback = -1;
		// routes receives the two labels in the current language. The adapter reads from this
		// list, so its order fixes which position loads which site.
		routes.add(routes0_list);
		routes.add(routes1_list);
		routes_.setAdapter(new ArrayAdapter(getBaseContext(), android.R.layout.simple_list_item_1, routes));
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first.
		if (_drawer.isDrawerOpen(GravityCompat.START)) {
			_drawer.closeDrawer(GravityCompat.START);
		}
		else {
			// list_shown is 1 while the transport list is showing and 0 while a web page is. Only in the
			// first case does back offer to leave the app.
			if (list_shown == 1) {
				// The exit dialog is set up again on every press. Yes calls finishAffinity, which
				// finishes this activity and those below it in the task with the same affinity; No
				// only closes the dialog.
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
				
				// Steps back in page history only while canback is at least 1, meaning at least
				// two loads have finished since the entry was chosen. Example: the first page
				// finishes, taking -1 to 0; a link finishes, 0 to 1. Back then goes to the first
				// page and subtracts 2, giving -1, and that page's reload brings it to 0. The next
				// back finds 0 and returns to the list.
				if (webview.canGoBack() && !(canback < 1)) {
					webview.goBack();
					canback -= 2;
				}
				else {
					// Otherwise back leaves the web page for the list, with the same resets and
					// FAB toggle as the FAB click.
					list_shown = 1;
					canback = -1;
					final Animation animFabIn = AnimationUtils.makeInAnimation(StopsNearActivity.this.getBaseContext(), false);
					animFabIn.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation _param) {
							_fab.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationEnd(Animation _param) {
						}
						@Override
						public void onAnimationRepeat(Animation _param) {
						}
					});
					final Animation animFabOut = AnimationUtils.makeOutAnimation(StopsNearActivity.this.getBaseContext(), true);
					animFabOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation _param) {
							
						}
						@Override
						public void onAnimationEnd(Animation _param) {
							_fab.setVisibility(View.INVISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animation _param) {
						}
					});
					if (_fab.isShown())
					_fab.startAnimation(animFabOut);
					if (!_fab.isShown())
					_fab.startAnimation(animFabIn);
					routes_.setVisibility(View.VISIBLE);
					setTitle(activity_title);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// pauseTimers in onPause pauses JavaScript timers for every WebView in the process, so
		// resumeTimers here must undo it together with onResume.
		if (webview != null) {
			webview.onResume();
			webview.resumeTimers();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The page and its timers are paused while the activity is not in the foreground.
		if (webview != null) {
			webview.onPause();
			webview.pauseTimers();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			// Loading a blank page and clearing history before destroy replaces the live page and
			// drops its history entries before the WebView is freed.
			webview.loadUrl("about:blank");
			webview.clearHistory();
			webview.destroy();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle _instanceState) {
		// A ClassCastException raised while restoring saved view state is swallowed, so the
		// activity continues with the state onCreate built.
		try {
			super.onRestoreInstanceState(_instanceState);
		} catch (ClassCastException e) {}
	}
	
	/**
	 * _be always runs first as the default, and a saved ru or en then overwrites the fields it
	 * covers. _ru and _en leave the dialog titles, messages and button labels untouched, so those
	 * keep the values _be set. An empty or unknown lang keeps the Belarusian texts.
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
	 * Russian texts; besides the fields, it writes the app name and the drawer labels straight
	 * into their views.
	 */
	private void _ru() {
		activity_title = "Ближайшие остановки";
		routes0_list = "Ближайшие остановки автобусов, троллейбусов, трамваев";
		routes1_list = "Ближайшие остановки маршрутных такси";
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
	 * Belarusian texts; this is the only method that assigns the error-dialog fields and their
	 * button labels.
	 */
	private void _be() {
		activity_title = "Бліжэйшыя прыпынкі";
		routes0_list = "Бліжэйшыя прыпынкі аўтобусаў, тралейбусаў, трамваяў";
		routes1_list = "Бліжэйшыя прыпынкі маршрутных таксі";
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
	 * English texts; like _ru, it assigns none of the dialog fields.
	 */
	private void _en() {
		activity_title = "Nearest stops";
		routes0_list = "Nearest bus, trolleybus, tram stops";
		routes1_list = "Nearest shuttle bus stops";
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
	
	/**
	 * Installs the client that drives the loading overlay, the page clean-up script, canback
	 * counting, both error dialogs and the link filter.
	 */
	private void _setWebViewClient() {
		this.webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap icon) {
				// Every main-frame page start, including the reload after a back step, shows the
				// overlay again until onPageFinished hides it.
				loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, icon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Injects a script that hides the site's top navbar, a fixed header and a schedule
				// warning alert, and sets fixed top padding on the list and search panels. A
				// MutationObserver on the body reruns these rules whenever nodes are added or
				// removed anywhere below it, so panels the page draws later get them too.
				// Selectors that match nothing are skipped.
				webview.evaluateJavascript("javascript:(function() {function applyRules() {var el1 = document.querySelector('.navbar-fixed-top.navbar-inverse.navbar-style.navbar'); if (el1) el1.style.display = 'none';var el2 = document.querySelector('.ng-scope.col-fixed-header.col-fixed-1'); if (el2) el2.style.display = 'none';var el3 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search-header.ng-scope'); if (el3) el3.style.paddingTop = '5px';var el4 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header-search.ng-scope'); if (el4) el4.style.paddingTop = '44px';var el5 = document.querySelector('body > div.container-fixed.body-content > div > div.col-fixed-content.col-fixed-remain.ng-scope.col-fixed-2'); if (el5) el5.style.paddingTop = '0px';var el6 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header.ng-scope.active'); if (el6) el6.style.paddingTop = '0px';var el7 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-2.col-fixed-list.ng-scope.active'); if (el7) el7.style.paddingTop = '0px';var el8 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.scoreboardAndSchedules.ng-scope.active'); if (el8) el8.style.paddingTop = '0px';var el9 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search.ng-scope'); if (el9) el9.style.paddingTop = '5px';var el10 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-search.ng-scope'); if (el10) el10.style.paddingTop = '44px';var el11 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.ng-scope.active'); if (el11) el11.style.paddingTop = '0px';var el12 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.active'); if (el12) el12.style.paddingTop = '0px';var el13 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-content.col-fixed-remain.map-alert-xxs.ng-scope.col-fixed-2'); if (el13) el13.style.paddingTop = '0px';var el14 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.passive.col-fixed-list.ng-scope'); if (el14) el14.style.paddingTop = '0px';var el15 = document.querySelector('body > div.alert.alert-warning.alert-dismissible.sws-warning-schedule-alert'); if (el15) el15.style.display = 'none';}applyRules();var observer = new MutationObserver(applyRules);observer.observe(document.body, { childList: true, subtree: true });})()", null);
				loading.setVisibility(View.GONE);
				// One more finished load counted for the back key.
				canback += 1;
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// This older callback is acted on only below Android 6.0, where the request-based
				// overload is not delivered. Comparing failingUrl with the page's URL limits it to
				// the main page, as isForMainFrame does in the newer overload.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					if (failingUrl != null && failingUrl.equals(view.getUrl())) {
						statusCode = String.valueOf(errorCode);
						reason = description;
						
						// The dialog text takes the form "code (description)"; for example, code 7
						// with description "timeout" gives "7 (timeout)".
						webview_error = String.valueOf(errorCode) + " (" + description + ")";
						_internetError();
					}
				}
			}
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
				super.onReceivedError(view, req, rerr);
				// Failures of images, scripts and other subresources are ignored; only a failed
				// main page opens the dialog.
				if (req.isForMainFrame()) {             //for android version >= 6.0
					statusCode = String.valueOf(rerr.getErrorCode());
					reason = rerr.getDescription().toString();
					
					webview_error = String.valueOf(rerr.getErrorCode()) + " (" + rerr.getDescription() + ")";
					_internetError();
				}
			}
			
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse response) {
				super.onReceivedHttpError(view, req, response);
				if (req.isForMainFrame()) {
					// HTTP errors open the server-unavailable dialog instead of the connection
					// one. For example, status 503 with reason "Service Unavailable" appends "503
					// (Service Unavailable)" to its message.
					statusCode = String.valueOf(response.getStatusCode());
					reason = response.getReasonPhrase();
					
					webview_error = statusCode + " (" + reason + ")";
					// The WebView stays hidden while the dialog is up; both retry and return make
					// it visible again.
					webview.setVisibility(View.GONE);
					CheckConnection.setTitle(srvunavltitle_dialog);
					CheckConnection.setMessage(srvunavlblmsg_dialog.concat(webview_error));
					CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							loading.setVisibility(View.VISIBLE);
							// Retry reloads whatever URL the WebView currently reports, with the
							// overlay shown until that page finishes.
							webview.loadUrl(webview.getUrl());
							webview.setVisibility(View.VISIBLE);
						}
					});
					CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							// Return goes back to the list with the same state reset as the back
							// key. Clearing history keeps the failed pages out of the next back
							// sequence. Only the slide-out animation is set up, because the FAB is
							// leaving.
							list_shown = 1;
							canback = -1;
							final Animation animFabOut = AnimationUtils.makeOutAnimation(StopsNearActivity.this.getBaseContext(), true);
							animFabOut.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation _param) {
									
								}
								@Override
								public void onAnimationEnd(Animation _param) {
									_fab.setVisibility(View.INVISIBLE);
								}
								@Override
								public void onAnimationRepeat(Animation _param) {
								}
							});
							if (_fab.isShown())
							_fab.startAnimation(animFabOut);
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
							// The report screen receives the error text as the error_text extra.
							// The dialog is built and shown again so it is still waiting when the
							// user comes back.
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
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// Only links under the path prefixes of the two list sites stay in the WebView;
				// returning false lets it load them itself.
				if ((url.startsWith("https://minsktrans.by/lookout_yard") || (url.startsWith("https://gusts.minsk.by/routetaxi")))) {
					ret = false;
					//handled by WebView
				} else {
					//Link outside domain, or some other link thats should be handled by the OS
					try {
						// Every other link goes to whichever app handles ACTION_VIEW for it, and
						// returning true keeps the WebView from loading it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No installed app opens this link, so it is dropped.
					}
					ret = true;
				}
				return ret;
			}
		});
	}
	
	private void _setWebChromeClient() {
		this.webview.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress appears as "N %", for example "42 %"; the text is hidden once the page
				// reaches 100 and shown again below that.
				loading_text.setText(String.valueOf(newProgress).concat(" %"));
				if (newProgress == 100) {
					loading_text.setVisibility(View.INVISIBLE);
				} else {
					loading_text.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants geolocation to any origin that asks, without retaining the grant, so the
				// page is asked again on its next request and can read the device position for the
				// nearest stops.
				callback.invoke(origin, true, false);
			}
		});
	}
	
	
	/**
	 * Shared by both onReceivedError paths. It hides the WebView and shows the connection dialog
	 * with webview_error appended to its message, offering the same retry, return and report
	 * buttons as the HTTP error dialog.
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
				final Animation animFabOut = AnimationUtils.makeOutAnimation(StopsNearActivity.this.getBaseContext(), true);
				animFabOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation _param) {
						
					}
					@Override
					public void onAnimationEnd(Animation _param) {
						_fab.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation _param) {
					}
				});
				if (_fab.isShown())
				_fab.startAnimation(animFabOut);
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
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Both location helpers read the view's position relative to its window into a two-element
		// array; index 0 holds x and index 1 holds y.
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
		// The range includes both ends. With _min 3 and _max 5, nextInt(3) yields 0 to 2, giving 3
		// to 5. _max must be at least _min, since nextInt throws for a bound below 1.
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		// Only positions whose checked flag is true are returned, converted to doubles, in the
		// sparse array's key order; an empty array gives an empty list.
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels with the display density; at density 2.0, an input of 10 gives
		// 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		// Both display helpers read the current display metrics, so their values are in pixels.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
