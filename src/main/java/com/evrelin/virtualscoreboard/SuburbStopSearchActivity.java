/*
 * Hosts a screen that lets the user pick one of three transit web services from a list and then
 * shows that service's stop search page in a WebView, restyled by injected script. onCreate
 * inflates the layout and wires views and listeners in initialize. initializeLogic then applies
 * the saved language, user agent and list contents; the order matters because the language methods
 * write into views and fill the strings that the list and titles read. Two double fields,
 * list_shown and canback, track whether the list or a page is in front and how many finished page
 * loads the back key may step through. Main-frame load failures open a dialog that cannot be
 * dismissed, offering retry, return to the list, or a report screen.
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
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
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

/**
 * Everything runs on the main thread through Android callbacks; the fields below are shared by the
 * listeners created in initialize and by the two WebView clients.
 */
public class SuburbStopSearchActivity extends AppCompatActivity {
	
	/**
	 * UI strings from here on start empty and are filled by _ru, _be or _en inside _set_language,
	 * so anything that reads them before initializeLogic runs sees empty text.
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
	 * Used as a flag: 1 while the provider list is in front, 0 after an item is chosen.
	 * onBackPressed reads it to choose between the exit dialog and web navigation.
	 */
	private double list_shown = 0;
	private String routes2_list = "";
	private String activitysts_title = "";
	/**
	 * Counter of finished page loads, offset so the first loads do not count. It is reset to -2
	 * when the list is shown, raised by one in onPageFinished and lowered by two on each back
	 * step. Back steps inside the WebView happen only while it is at least 1. For example, from
	 * -2, three finished loads make it 1; one back step gives -1 and that reload's finish brings
	 * it to 0, so the next back press returns to the list.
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
	 * Last main-frame error code and its text. webview_error joins them as the code followed by
	 * the text in parentheses, for the dialogs and the report screen.
	 */
	private String statusCode = "";
	private String reason = "";
	/**
	 * User agent read from the "ua" preference in initializeLogic and applied before any page is
	 * loaded.
	 */
	private String ua = "";
	
	/**
	 * Backing list for the ListView adapter. It holds the three provider names in the order that
	 * onItemClick maps to positions 0, 1 and 2.
	 */
	private ArrayList<String> routes = new ArrayList<>();
	
	/**
	 * Shared intent for every screen launch; extras put on it, such as error_text, stay on it for
	 * later launches made with the same object.
	 */
	private Intent start = new Intent();
	private Intent OpenSite = new Intent();
	/**
	 * Exit confirmation builder; its message and buttons are set again on each back press from the
	 * list.
	 */
	private AlertDialog.Builder exit;
	/**
	 * One builder serves both error dialogs. Each error path sets the title, message and all three
	 * buttons before create() so the other path's texts are replaced.
	 */
	private AlertDialog.Builder CheckConnection;
	/**
	 * Private "settings" preferences; the keys read here are "lang" and "ua".
	 */
	private SharedPreferences save_settings;
	
	private Toolbar _toolbar;
	private FloatingActionButton _fab;
	private DrawerLayout _drawer;
	private LinearLayout _drawer_linear1;
	private TextView _drawer_location;
	private LinearLayout _drawer_linear2;
	private ScrollView _drawer_vscroll1;
	private Button _drawer_routes;
	private Button _drawer_stop_search;
	private Button _drawer_stops_near;
	private Button _drawer_route_search;
	private Button _drawer_minsk;
	private Button _drawer_suburb;
	private Button _drawer_settings;
	
	private LinearLayout loading;
	private WebView webview;
	private ImageView logo;
	private TextView app_name;
	private ProgressBar circle;
	private TextView loading_text;
	private ListView routes_;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.suburb_stop_search);
		// initialize must run first, since initializeLogic writes into the views found there and
		// replaces the WebView client set there.
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Toolbar navigation clicks are routed to onBackPressed, so they follow the same drawer,
		// list, page and exit logic as the back key.
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				onBackPressed();
			}
		});
		
		_fab = findViewById(R.id._fab);
		_drawer = findViewById(R.id._drawer);
		// Both string arguments are the open and close descriptions for accessibility. syncState
		// matches the toolbar icon to the drawer's current state.
		ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(SuburbStopSearchActivity.this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
		_drawer.addDrawerListener(_toggle);
		_toggle.syncState();
		
		LinearLayout _nav_view = findViewById(R.id._nav_view);
		
		routes_ = findViewById(R.id.routes_);
		loading = findViewById(R.id.loading);
		webview = findViewById(R.id.webview);
		// JavaScript is required both by the provider pages and by the script injected in
		// onPageFinished. The zoom setting here is turned off again in initializeLogic.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);

		logo = findViewById(R.id.logo);
		app_name = findViewById(R.id.app_name);
		circle = findViewById(R.id.circle);
		loading_text = findViewById(R.id.loading_text);
		// Drawer children are looked up inside the navigation view rather than the activity root.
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
		
		routes_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, final int _param3, long _param4) {
				final int _position = _param3;
				
				// Any click brings a page to the front, so list_shown becomes 0 and back presses
				// go to web navigation; canback keeps the value it got when the list was shown.
				list_shown = 0;
				// Position 0 loads the first provider's stop search. The saved "lang" value goes
				// in as the culture parameter, and the return path is percent-encoded, with %23
				// standing for the fragment mark so the page opens in its stop search view.
				if (_position == 0) {
					// The loading overlay is shown before loadUrl so it covers the screen until
					// onPageFinished hides it.
					loading.setVisibility(View.VISIBLE);
					webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fregion%23%2Fstops%2Fsearch")));
					setTitle(activitybustrt_title);
					routes_.setVisibility(View.GONE);
					// Toggles the FAB: the in animation makes it visible when it starts, and the
					// out animation hides it when it ends. startAnimation does not change
					// visibility, so once the out animation has started isShown is still true and
					// the second check fails; only one branch runs. While the list is up the FAB
					// is GONE, so here it fades in.
					final android.view.animation.Animation _fabInAnim = android.view.animation.AnimationUtils.makeInAnimation(getBaseContext(), false);
					_fabInAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationRepeat(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationStart(android.view.animation.Animation a) {
							_fab.setVisibility(View.VISIBLE);
						}
					});
					
					if (_fab.isShown()) {
						final android.view.animation.Animation _fabOutAnim = android.view.animation.AnimationUtils.makeOutAnimation(getBaseContext(), true);
						_fabOutAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(android.view.animation.Animation a) {
								_fab.setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation a) {}
							
							@Override
							public void onAnimationStart(android.view.animation.Animation a) {}
						});
						_fab.startAnimation(_fabOutAnim);
					}
					if (!_fab.isShown()) {
						_fab.startAnimation(_fabInAnim);
					}
				}
				// Position 1 follows the same flow as position 0, with the second provider's
				// address and title.
				if (_position == 1) {
					loading.setVisibility(View.VISIBLE);
					webview.loadUrl("https://transport.iba.by/mopt/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Fstops%2Fsearch")));
					setTitle(activityroutet_title);
					routes_.setVisibility(View.GONE);
					final android.view.animation.Animation _fabInAnim = android.view.animation.AnimationUtils.makeInAnimation(getBaseContext(), false);
					_fabInAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationRepeat(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationStart(android.view.animation.Animation a) {
							_fab.setVisibility(View.VISIBLE);
						}
					});
					
					if (_fab.isShown()) {
						final android.view.animation.Animation _fabOutAnim = android.view.animation.AnimationUtils.makeOutAnimation(getBaseContext(), true);
						_fabOutAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(android.view.animation.Animation a) {
								_fab.setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation a) {}
							
							@Override
							public void onAnimationStart(android.view.animation.Animation a) {}
						});
						_fab.startAnimation(_fabOutAnim);
					}
					if (!_fab.isShown()) {
						_fab.startAnimation(_fabInAnim);
					}
				}
				// Position 2 follows the same flow for the third provider. The adapter holds three
				// entries, so no other position reaches this listener.
				if (_position == 2) {
					loading.setVisibility(View.VISIBLE);
					webview.loadUrl("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fprigorodnyemarshruty%23%2Fstops%2Fsearch")));
					setTitle(activitysts_title);
					routes_.setVisibility(View.GONE);
					final android.view.animation.Animation _fabInAnim = android.view.animation.AnimationUtils.makeInAnimation(getBaseContext(), false);
					_fabInAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationRepeat(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationStart(android.view.animation.Animation a) {
							_fab.setVisibility(View.VISIBLE);
						}
					});
					
					if (_fab.isShown()) {
						final android.view.animation.Animation _fabOutAnim = android.view.animation.AnimationUtils.makeOutAnimation(getBaseContext(), true);
						_fabOutAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(android.view.animation.Animation a) {
								_fab.setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation a) {}
							
							@Override
							public void onAnimationStart(android.view.animation.Animation a) {}
						});
						_fab.startAnimation(_fabOutAnim);
					}
					if (!_fab.isShown()) {
						_fab.startAnimation(_fabInAnim);
					}
				}
			}
		});
		
		// Placeholder client. _setWebViewClient, called later from initializeLogic, replaces it,
		// so these callbacks do not handle the pages loaded from the list.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		
		// Returns from a page to the list: list_shown becomes 1 and canback resets to -2, so the
		// next selection starts counting again. The FAB is visible when clicked, so the toggle
		// below takes the out branch and hides it. The WebView keeps its current page behind the
		// list.
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				list_shown = 1;
				canback = -2;
				final android.view.animation.Animation _fabInAnim = android.view.animation.AnimationUtils.makeInAnimation(getBaseContext(), false);
				_fabInAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(android.view.animation.Animation a) {}
					
					@Override
					public void onAnimationRepeat(android.view.animation.Animation a) {}
					
					@Override
					public void onAnimationStart(android.view.animation.Animation a) {
						_fab.setVisibility(View.VISIBLE);
					}
				});
				
				if (_fab.isShown()) {
					final android.view.animation.Animation _fabOutAnim = android.view.animation.AnimationUtils.makeOutAnimation(getBaseContext(), true);
					_fabOutAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(android.view.animation.Animation a) {
							_fab.setVisibility(View.INVISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationStart(android.view.animation.Animation a) {}
					});
					_fab.startAnimation(_fabOutAnim);
				}
				if (!_fab.isShown()) {
					_fab.startAnimation(_fabInAnim);
				}
				routes_.setVisibility(View.VISIBLE);
				setTitle(activity_title);
			}
		});
		
		// Drawer entries that lead to other screens start them with the shared intent and finish
		// this activity, so back from there does not return here.
		_drawer_routes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				start.setClass(getApplicationContext(), SuburbMainActivity.class);
				startActivity(start);
				finish();
			}
		});
		
		// This screen already is the stop search, so this entry only closes the drawer.
		_drawer_stop_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				_drawer.closeDrawer(GravityCompat.START);
			}
		});
		
		_drawer_stops_near.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				start.setClass(getApplicationContext(), SuburbStopsNearActivity.class);
				startActivity(start);
				finish();
			}
		});
		
		_drawer_route_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				start.setClass(getApplicationContext(), SuburbRouteSearchActivity.class);
				startActivity(start);
				finish();
			}
		});
		
		_drawer_minsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				start.setClass(getApplicationContext(), StopSearchActivity.class);
				startActivity(start);
				finish();
			}
		});
		
		// The suburb location is the current one, so this entry also just closes the drawer.
		_drawer_suburb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				_drawer.closeDrawer(GravityCompat.START);
			}
		});
		
		// Settings is started without finish, so returning lands back here. Strings are not
		// reloaded on return, because the language is applied only in initializeLogic.
		_drawer_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				start.setClass(getApplicationContext(), SettingsActivity.class);
				startActivity(start);
			}
		});
	}
	
	private void initializeLogic() {
		// The WebView and Chrome clients are installed before any URL is loaded.
		_setWebViewClient();
		_setWebChromeClient();
		// _set_language runs before setTitle and before routes is filled, since both read the
		// strings it assigns.
		_set_language();
		setTitle(activity_title);
		// The error dialog ignores back and outside touches; the user must pick one of its
		// buttons.
		CheckConnection.setCancelable(false);
		// The FAB starts GONE because the list is shown first; the first item click fades it in.
		_fab.setVisibility(View.GONE);
		webview.setLongClickable(false);
		WebSettings settings = webview.getSettings();
		// Zoom is disabled here, overriding the setting made in initialize.
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		ua = save_settings.getString("ua", "");
		webview.getSettings().setUserAgentString(ua);
		// The initial state matches the list being in front: flag 1, counter -2, overlay hidden.
		list_shown = 1;
		canback = -2;
		loading.setVisibility(View.GONE);
		routes.add(routes0_list);
		routes.add(routes1_list);
		routes.add(routes2_list);
		// The adapter uses the standard one-line list item, and its entries are the strings from
		// the chosen language.
		routes_.setAdapter(new ArrayAdapter(getBaseContext(),android.R.layout.simple_list_item_1, routes));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Back works in this order: close an open drawer first; with the list in front, ask to
		// exit; otherwise step back in the WebView or return to the list.
		if (_drawer.isDrawerOpen(GravityCompat.START)) {
			_drawer.closeDrawer(GravityCompat.START);
		}
		else {
			
			if (list_shown == 1) {
				exit.setMessage(exitmsg_dialog);
				exit.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
						// finishAffinity closes this activity and the ones below it in the task
						// that share its affinity.
						finishAffinity();
					}
				});
				// No only dismisses the dialog.
				exit.setNegativeButton(no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				exit.create().show();
			}
			else {
				// Steps back only when the WebView has history and at least one counted load
				// remains. goBack's own load then adds one, so the net change is -1 per step.
				if (webview.canGoBack() && !(canback < 1)) {
					webview.goBack();
					canback -= 2;
				}
				else {
					// No counted history remains, so the list is shown again. The FAB is visible
					// while a page is open, so the toggle hides it, and canback returns to -2 for
					// the next selection.
					list_shown = 1;
					final android.view.animation.Animation _fabInAnim = android.view.animation.AnimationUtils.makeInAnimation(getBaseContext(), false);
					_fabInAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationRepeat(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationStart(android.view.animation.Animation a) {
							_fab.setVisibility(View.VISIBLE);
						}
					});
					
					if (_fab.isShown()) {
						final android.view.animation.Animation _fabOutAnim = android.view.animation.AnimationUtils.makeOutAnimation(getBaseContext(), true);
						_fabOutAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(android.view.animation.Animation a) {
								_fab.setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation a) {}
							
							@Override
							public void onAnimationStart(android.view.animation.Animation a) {}
						});
						_fab.startAnimation(_fabOutAnim);
					}
					if (!_fab.isShown()) {
						_fab.startAnimation(_fabInAnim);
					}
					routes_.setVisibility(View.VISIBLE);
					setTitle(activity_title);
					canback = -2;
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes the page and the WebView timers paused in onPause; resumeTimers acts on every
		// WebView in the process.
		if(webview != null) {
			webview.onResume();
			webview.resumeTimers();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the page and JavaScript timers while the screen is hidden. pauseTimers is
		// process-wide, which is why onResume must resume them.
		if(webview != null) {
			webview.onPause();
			webview.pauseTimers();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(webview != null) {
			// Loads a blank page and clears history before destroy, so the provider page stops
			// running before the WebView is released.
			webview.loadUrl("about:blank");
			webview.clearHistory();
			webview.destroy();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A ClassCastException raised while restoring saved view state is ignored, and the screen
		// keeps the state built in onCreate.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (ClassCastException e) {
		}
	}
	
	/**
	 * _be runs first as the default, so any stored value other than ru, be or en, including a
	 * missing one, gives Belarusian text. _ru and _en then overwrite only the fields they set;
	 * every other field keeps the value _be gave it.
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
	 * Russian strings. This method does not assign the connection dialog texts, so those keep the
	 * values _be set before it.
	 */
	private void _ru() {
		activity_title = "Поиск по названию";
		routes0_list = "Минсктранс (автобусы)";
		routes1_list = "Миноблпассажиртранс (автобусы, маршрутные такси)";
		routes2_list = "Столичный транспорт и связь (маршрутные такси)";
		exitmsg_dialog = "Вы действительно хотите выйти?";
		yes = "Да";
		no = "Нет";
		activitybustrt_title = "Поиск по названию (Минсктранс)";
		activityroutet_title = "Поиск по названию (Миноблпассажиртранс)";
		activitysts_title = "Поиск по названию (Столичный транспорт и связь)";
		loading__text = "Загрузка... ";
		nosupport_toast = "Не поддерживается";
		appname = "Виртуальное табло";
		// app_name and the drawer buttons must already have been found by initialize, since their
		// text is set directly here.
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
	 * Belarusian strings, the default set. Of the three language methods, only this one fills the
	 * error dialog titles, messages and button labels. Both dialog messages end with a newline, so
	 * the webview_error text concatenated after them starts on its own line.
	 */
	private void _be() {
		activity_title = "Пошук па назве";
		routes0_list = "Мінсктранс (аўтобусы)";
		routes1_list = "Мінаблпасажыртранс (аўтобусы, маршрутныя таксі)";
		routes2_list = "Сталічны транспарт і сувязь (маршрутныя таксі)";
		exitmsg_dialog = "Вы сапраўды хочаце выйсці?";
		yes = "Так";
		no = "Не";
		activitybustrt_title = "Пошук па назве (Мінсктранс)";
		activityroutet_title = "Пошук па назве (Мінаблпасажыртранс)";
		activitysts_title = "Пошук па назве (Сталічны транспарт і сувязь)";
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
		checkconnmsg_dialog = "Праверце падлучэнне да сеціва (або, магчыма, у вас павольнае сеціўнае злучэнне ці сервер часова недаступны) і націсніце «Паўтарыць спробу».\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
		retry = "Паўтарыць спробу";
		backtotrselec_button = "Вярнуцца да выбару віду транспарту";
		report = "Паведаміць";
		srvunavltitle_dialog = "Сервер часова недаступны";
		srvunavlblmsg_dialog = "Паспрабуйце націснуць «Паўтарыць спробу» праз некалькі секунд або выбраць іншы від транспарту.\n\nКаб даведацца пра час да прыбыцця аўтобуса, тралейбуса або трамвая, вы можаце патэлефанаваць па бясплатным нумары 488 і сказаць або ўвесці код прыпынку. Яго можна знайсці на інфармацыйнай табліцы з раскладам руху каля QR-кода ў радку з USSD-запытам (напрыклад, *960*81915#, дзе 81915 — код прыпынку).\n\nКалі праблема застаецца на працягу доўгага часу, паведаміце пра гэта, націснуўшы кнопку «Паведаміць».\n\nПамылка:\n";
	}
	
	
	/**
	 * English strings; like _ru, it leaves the dialog texts from _be in place.
	 */
	private void _en() {
		activity_title = "Search by name";
		routes0_list = "Minsktrans (buses)";
		routes1_list = "Minoblpassazhirtrans (buses, shuttle buses)";
		routes2_list = "Capital transport and communications (shuttle buses)";
		exitmsg_dialog = "Do you really want to exit?";
		yes = "Yes";
		no = "No";
		activitybustrt_title = "Search by name (Minsktrans)";
		activityroutet_title = "Search by name (Minoblpassazhirtrans)";
		activitysts_title = "Search by name (Capital transport and communications)";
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
	 * Installs the client that drives the loading overlay, restyles each loaded page, reports
	 * main-frame errors and keeps navigation inside the three provider sites.
	 */
	private void _setWebViewClient() {
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The overlay appears at every page start, including back steps and retries.
				loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The injected script hides the site's top bar, a fixed header column and a
				// schedule warning, and resets the top padding of list and search panes. Each
				// lookup is null-checked, so a selector missing on a given page is skipped.
				// applyRules runs once, then a MutationObserver reruns it on any added or removed
				// node under body, so parts the page renders later get the same treatment.
				webview.evaluateJavascript("javascript:(function() {function applyRules() {var el1 = document.querySelector('.navbar-fixed-top.navbar-inverse.navbar-style.navbar'); if (el1) el1.style.display = 'none';var el2 = document.querySelector('.ng-scope.col-fixed-header.col-fixed-1'); if (el2) el2.style.display = 'none';var el3 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search-header.ng-scope'); if (el3) el3.style.paddingTop = '5px';var el4 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header-search.ng-scope'); if (el4) el4.style.paddingTop = '44px';var el5 = document.querySelector('body > div.container-fixed.body-content > div > div.col-fixed-content.col-fixed-remain.ng-scope.col-fixed-2'); if (el5) el5.style.paddingTop = '0px';var el6 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header.ng-scope.active'); if (el6) el6.style.paddingTop = '0px';var el7 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-2.col-fixed-list.ng-scope.active'); if (el7) el7.style.paddingTop = '0px';var el8 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.scoreboardAndSchedules.ng-scope.active'); if (el8) el8.style.paddingTop = '0px';var el9 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search.ng-scope'); if (el9) el9.style.paddingTop = '5px';var el10 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-search.ng-scope'); if (el10) el10.style.paddingTop = '44px';var el11 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.ng-scope.active'); if (el11) el11.style.paddingTop = '0px';var el12 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.active'); if (el12) el12.style.paddingTop = '0px';var el13 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-content.col-fixed-remain.map-alert-xxs.ng-scope.col-fixed-2'); if (el13) el13.style.paddingTop = '0px';var el14 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.passive.col-fixed-list.ng-scope'); if (el14) el14.style.paddingTop = '0px';var el15 = document.querySelector('body > div.alert.alert-warning.alert-dismissible.sws-warning-schedule-alert'); if (el15) el15.style.display = 'none';}applyRules();var observer = new MutationObserver(applyRules);observer.observe(document.body, { childList: true, subtree: true });})()", null);
				loading.setVisibility(View.GONE);
				// Counts this finished load for the back logic described at canback.
				canback++;
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// The legacy callback is handled only below API 23
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					// This callback has no request object, so matching the failing URL against the
					// WebView's current URL serves as the main-frame test; failures of images or
					// scripts are ignored.
					if (failingUrl != null && failingUrl.equals(view.getUrl())) {
						statusCode = String.valueOf(errorCode);
						reason = description;
						// For example, an error code of -2 with the description "host lookup"
						// gives "-2 (host lookup)".
						webview_error = String.valueOf(errorCode) + " (" + description + ")";
						_internetError();
					}
				}
			}
			
			@Override
			public void onReceivedError(WebView _param1, WebResourceRequest _param2, WebResourceError _param3) {
				super.onReceivedError(_param1, _param2, _param3);
				// Only main-frame failures open the dialog; failed resources inside the page do
				// not.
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
				// The same main-frame filter applies to HTTP status errors. For example, status
				// 503 with phrase "Service Unavailable" yields "503 (Service Unavailable)",
				// appended to the server message.
				if (_param2.isForMainFrame()) {
					statusCode = String.valueOf(_param3.getStatusCode());
					reason = _param3.getReasonPhrase();
					webview_error = statusCode + " (" + reason + ")";
					// The WebView stays hidden while the dialog is up. Retry and return both make
					// it visible again; report reopens the dialog instead.
					webview.setVisibility(View.GONE);
					CheckConnection.setTitle(srvunavltitle_dialog);
					CheckConnection.setMessage(srvunavlblmsg_dialog.concat(webview_error));
					CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							loading.setVisibility(View.VISIBLE);
							// Retry reloads the URL the WebView currently reports and shows the
							// view again.
							webview.loadUrl(webview.getUrl());
							webview.setVisibility(View.VISIBLE);
						}
					});
					CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							// Returns to the list, with canback set to -1 here rather than the -2
							// used on the other paths. The FAB is animated out only if shown.
							// stopLoading and clearHistory drop the failed page's back stack, so
							// canGoBack is false afterwards.
							list_shown = 1;
							canback = -1;
							final android.view.animation.Animation _fabOutAnim = android.view.animation.AnimationUtils.makeOutAnimation(getBaseContext(), true);
							_fabOutAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(android.view.animation.Animation a) {
									_fab.setVisibility(View.INVISIBLE);
								}
								
								@Override
								public void onAnimationRepeat(android.view.animation.Animation a) {}
								
								@Override
								public void onAnimationStart(android.view.animation.Animation a) {}
							});
							if (_fab.isShown()) {
								_fab.startAnimation(_fabOutAnim);
							}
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
							// Passes the error text to the report screen, then shows a fresh
							// dialog from the same builder, because pressing a button closes the
							// current one; the user finds the dialog again on return.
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
				final String _url = _param2;
				
				// Only links under the three provider paths stay in the WebView, where returning
				// false lets it load them; any other link is handed to an external app.
				if (_url.startsWith("https://minsktrans.by/lookout_yard") || _url.startsWith("https://transport.iba.by/mopt") || _url.startsWith("https://gusts.minsk.by/routetaxi")) {
					return false;
				}
				else {
					try {
						// ACTION_VIEW lets the system choose an app for the link.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
					} catch (ActivityNotFoundException e) {
						// No installed app opens this link, so it is dropped.
					}
					// Returning true stops the WebView from loading the link itself, whether or
					// not an app was found.
					return true;
				}
			}
		});
	}
	
	
	private void _setWebChromeClient() {
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Shows load progress as a percentage, e.g. 42 becomes "42 %". The text hides at
				// 100 and reappears with the next value below it.
				loading_text.setText(String.valueOf(progress).concat(" %"));
					if (progress == 100) {
						loading_text.setVisibility(View.INVISIBLE);
					}else {
						loading_text.setVisibility(View.VISIBLE);
					}
			}
		});
	}
	
	
	private void _internetError() {
		// Network error dialog with the same three button handlers as the HTTP error case in
		// _setWebViewClient, but with the connection title and message.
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
					final android.view.animation.Animation _fabOutAnim = android.view.animation.AnimationUtils.makeOutAnimation(getBaseContext(), true);
					_fabOutAnim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(android.view.animation.Animation a) {
							_fab.setVisibility(View.INVISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(android.view.animation.Animation a) {}
						
						@Override
						public void onAnimationStart(android.view.animation.Animation a) {}
					});
					if (_fab.isShown()) {
						_fab.startAnimation(_fabOutAnim);
					}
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
					// As in the HTTP case, a fresh dialog is shown after starting the report
					// screen, since the button press closed the previous one.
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
	 	// Coordinates are relative to the window, with index 0 holding x and index 1 holding y.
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
	 	// The range is inclusive: min 3, max 5 gives nextInt(3) + 3, so 3, 4 or 5. max must be at
	 	// least min, because nextInt rejects a bound of zero or less.
	 	return random.nextInt(_max - _min + 1) + _min;
	 }
	 
	 @Deprecated
	 public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
	 	ArrayList<Double> _result = new ArrayList<Double>();
	 	// The array is null when the list's choice mode is none. Entries can be false for items
	 	// that were unchecked again, hence the valueAt test. Positions come back as doubles in key
	 	// order.
	 	SparseBooleanArray _arr = _list.getCheckedItemPositions();
	 	for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
	 		if (_arr.valueAt(_iIdx))
	 		_result.add((double)_arr.keyAt(_iIdx));
	 	}
	 	return _result;
	 }
	 
	 @Deprecated
	 public float getDip(int _input){
	 	// Converts dp to pixels with the current display density, e.g. 16 at density 2.0 gives
	 	// 32.0.
	 	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	 }
	 
	 @Deprecated
	 public int getDisplayWidthPixels(){
	 	// Width in pixels from the resources' display metrics.
	 	return getResources().getDisplayMetrics().widthPixels;
	 }
	 
	 @Deprecated
	 public int getDisplayHeightPixels(){
	 	// Height in pixels from the same display metrics.
	 	return getResources().getDisplayMetrics().heightPixels;
	 }
	 

}
