/*
 * Shows nearby stops by loading one of three transport operators' websites in a WebView, picked
 * from a three-row list, with drawer buttons leading to the app's other screens. Startup asks for
 * fine location permission, then initializeLogic installs the WebView clients, applies the stored
 * language and fills the list. Selecting a row hides the list and loads that site's nearest-stops
 * list or map page in the stored culture. Two counters, list_shown and canback, are shared by the
 * row clicks, the floating button, Back handling and the page-finish callback; they decide whether
 * Back closes the drawer, asks to exit, steps back in page history or returns to the list. Load
 * and HTTP errors on the main page raise a dialog offering retry, a return to the list or a report
 * screen.
 */
package com.evrelin.virtualscoreboard;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class SuburbStopsNearActivity extends AppCompatActivity {
	
	/**
	 * Title shown whenever the list is on screen; set by the language methods and restored by
	 * every return to the list.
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
	 * 1 while the operator list is showing and Back should offer to exit, 0 once a row has opened
	 * a web page; no other value is assigned.
	 */
	private double list_shown = 0;
	private String routes2_list = "";
	/**
	 * Counts pages finished since the list was last left. It is reset to -1 on each return to the
	 * list, raised by one in onPageFinished and lowered by two before each history step in
	 * onBackPressed. Back only steps through WebView history while it is at least 1. Returning to
	 * the list through the button or Back does not clear history, so this gate keeps Back from
	 * walking into pages loaded for an earlier selection.
	 */
	private double canback = 0;
	private String srvunavltitle_dialog = "";
	private String srvunavlblmsg_dialog = "";
	/**
	 * Last main-frame error as its code followed by the description in parentheses; it is appended
	 * to the error dialog message and passed to the report screen as error_text.
	 */
	private String webview_error = "";
	private String retry = "";
	private String backtotrselec_button = "";
	private String report = "";
	private String checkcontitle_dialog = "";
	private String checkconnmsg_dialog = "";
	/**
	 * Raw parts of the last main-frame error, set in the error callbacks; webview_error is built
	 * from the same values.
	 */
	private String statusCode = "";
	private String reason = "";
	/**
	 * User-agent read from the ua preference in initializeLogic and applied before any row click
	 * can load a page.
	 */
	private String ua = "";
	
	/**
	 * Row labels for the list, added in initializeLogic. The row index is what the item click
	 * handler switches on, so indexes 0, 1 and 2 must stay matched with the three sites.
	 */
	private ArrayList<String> routes = new ArrayList<>();
	
	/**
	 * One Intent reused for every screen change. Each use resets only its target class, so the
	 * error_text extra put by the report button stays on it for later starts.
	 */
	private Intent start = new Intent();
	private Intent OpenSite = new Intent();
	
	private Toolbar _toolbar;
	private FloatingActionButton _fab;
	
	private LinearLayout loading;
	private WebView webview;
	private ImageView logo;
	private TextView app_name;
	private ProgressBar circle;
	private TextView loading_text;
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
	private ListView routes_;
	
	private LocationManager location;
	/**
	 * Exit confirmation builder; its message and both buttons are set again on each Back press
	 * that shows it.
	 */
	private AlertDialog.Builder exit;
	/**
	 * Private preferences named settings, read for lang, ua and show nearest stops; this class
	 * only reads them.
	 */
	private SharedPreferences save_settings;
	/**
	 * Builder shared by both error dialogs. Each error overwrites its title, message and three
	 * buttons before showing it, and initializeLogic makes it non-cancelable, so only a button
	 * closes it.
	 */
	private AlertDialog.Builder CheckConnection;
	private LocationListener _location_location_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.suburb_stops_near);
		initialize(_savedInstanceState);
        		// When fine location is denied, the rest of setup waits for the permission result
        		// (request code 1000); otherwise it runs at once. Until then only the bare
        		// WebViewClient from initialize is installed and the list has no rows.
        		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
		}
		else {
				initializeLogic();
		}
	}
	
	/**
	 * Runs the deferred setup for request code 1000 whether the user granted or denied, so the
	 * screen still works without location; the grant result is not read.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            initializeLogic();
        }
    }
	
	/**
	 * Binds views and installs every click handler without loading a page. It must run before
	 * initializeLogic and the language methods, which write to the views bound here.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SuburbStopsNearActivity.this.onBackPressed();
			}
		});
		_fab = findViewById(R.id._fab);
		
		_drawer = findViewById(R.id._drawer);
		ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(SuburbStopsNearActivity.this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
		_drawer.addDrawerListener(_toggle);
		_toggle.syncState();
		
		LinearLayout _nav_view = findViewById(R.id._nav_view);
		
		routes_ = findViewById(R.id.routes_);
		loading = findViewById(R.id.loading);
		webview = findViewById(R.id.webview);
		// Zoom is turned on here but switched off again in initializeLogic, which runs later and
		// wins.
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
		save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		CheckConnection = new AlertDialog.Builder(this);
		
		// Each row follows the same steps with its own site. It marks the web page as showing,
		// swaps the list for the loading overlay and toggles the floating button. It then loads
		// the site's culture-setting page, whose returnUrl leads on to the nearest-stops view, and
		// sets the title to the row label.
		routes_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _itemView, int _index, long _id) {
				final int _position = _index;
				// canback is not reset here; every path that shows the list again sets it to -1.
				list_shown = 0;
				{if (_position == 0) {
					final Animation _fab_fadeIn = AnimationUtils.
							makeInAnimation(getBaseContext(), false);
					_fab_fadeIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation _anim) {
							}
							@Override
							public void onAnimationRepeat(Animation _anim) {
							}
							@Override
							public void
							onAnimationStart(Animation _anim) {
								_fab.setVisibility(View.VISIBLE);
							}
							
						});
					final Animation _fab_fadeOut = AnimationUtils.
						makeOutAnimation(getBaseContext(), true);
					_fab_fadeOut.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void
										onAnimationEnd(Animation _anim) {
											_fab.setVisibility(View.INVISIBLE);
										}
										@Override
										public void onAnimationRepeat(Animation _anim) {
										}
										@Override
										public void onAnimationStart(Animation _anim) {
												}

									});
					routes_.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					// The out animation hides the button only when it ends, so right after it
					// starts the second isShown check is still true and only one of the two
					// animations plays. isShown is also false when any ancestor is hidden.
					if (_fab.isShown())
					_fab.startAnimation(_fab_fadeOut);
					if (!_fab.isShown())
					_fab.startAnimation(_fab_fadeIn);
					// Exactly list gives the list route; any other stored value, or none, gives
					// the map route. The encoded returnUrl is a path whose fragment (%23 is #)
					// names the stops/nearest view, with /map added for the map. The lang value is
					// pasted in as the culture parameter without encoding.
					if (save_settings.getString("show nearest stops", "").equals("list")) {
						webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fregion%23%2Fstops%2Fnearest")));
					}
					else {
						webview.loadUrl("https://minsktrans.by/lookout_yard/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Flookout_yard%2FHome%2FIndex%2Fregion%23%2Fstops%2Fnearest%2Fmap")));
					}
					setTitle(routes0_list);
				}
				// Same steps as row 0, with the second site and the second label.
				if (_position == 1) {
					final Animation _fab_fadeIn = AnimationUtils.
							makeInAnimation(getBaseContext(), false);
					_fab_fadeIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation _anim) {
							}
							@Override
							public void onAnimationRepeat(Animation _anim) {
							}
							@Override
							public void
							onAnimationStart(Animation _anim) {
								_fab.setVisibility(View.VISIBLE);
							}
							
						});
					final Animation _fab_fadeOut = AnimationUtils.
						makeOutAnimation(getBaseContext(), true);
					_fab_fadeOut.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void
										onAnimationEnd(Animation _anim) {
											_fab.setVisibility(View.INVISIBLE);
										}
										@Override
										public void onAnimationRepeat(Animation _anim) {
										}
										@Override
										public void onAnimationStart(Animation _anim) {
												}

									});
					routes_.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					if (_fab.isShown())
					_fab.startAnimation(_fab_fadeOut);
					if (!_fab.isShown())
					_fab.startAnimation(_fab_fadeIn);
					if (save_settings.getString("show nearest stops", "").equals("list")) {
						webview.loadUrl("https://transport.iba.by/mopt/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Fstops%2Fnearest")));
					}
					else {
						webview.loadUrl("https://transport.iba.by/mopt/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Fmopt%2FHome%2FIndex%2Fminsk%23%2Fstops%2Fnearest%2Fmap")));
					}
					setTitle(routes1_list);
				}
				// Same steps with the third site and label. Any other index changes only
				// list_shown, and the adapter holds just three rows.
				if (_position == 2) {
					final Animation _fab_fadeIn = AnimationUtils.
							makeInAnimation(getBaseContext(), false);
					_fab_fadeIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation _anim) {
							}
							@Override
							public void onAnimationRepeat(Animation _anim) {
							}
							@Override
							public void
							onAnimationStart(Animation _anim) {
								_fab.setVisibility(View.VISIBLE);
							}
							
						});
					final Animation _fab_fadeOut = AnimationUtils.
						makeOutAnimation(getBaseContext(), true);
					_fab_fadeOut.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void
										onAnimationEnd(Animation _anim) {
											_fab.setVisibility(View.INVISIBLE);
										}
										@Override
										public void onAnimationRepeat(Animation _anim) {
										}
										@Override
										public void onAnimationStart(Animation _anim) {
												}

									});
					routes_.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					if (_fab.isShown())
					_fab.startAnimation(_fab_fadeOut);
					if (!_fab.isShown())
					_fab.startAnimation(_fab_fadeIn);
					if (save_settings.getString("show nearest stops", "").equals("list")) {
						webview.loadUrl("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fprigorodnyemarshruty%23%2Fstops%2Fnearest")));
					}
					else {
						webview.loadUrl("https://gusts.minsk.by/routetaxi/Account/SetCulture?culture=".concat(save_settings.getString("lang", "").concat("&returnUrl=%2Froutetaxi%2FHome%2FIndex%2Fprigorodnyemarshruty%23%2Fstops%2Fnearest%2Fmap")));
					}
					setTitle(routes2_list);
				}}
			}
		});
		
		// Returns from a web page to the list without stopping the load or clearing history. It
		// resets both counters, so the next Back press asks to exit.
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				list_shown = 1;
				canback = -1;
				final Animation _fab_fadeIn = AnimationUtils.
						makeInAnimation(getBaseContext(), false);
				_fab_fadeIn.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation _anim) {
						}
						@Override
						public void onAnimationRepeat(Animation _anim) {
						}
						@Override
						public void
						onAnimationStart(Animation _anim) {
							_fab.setVisibility(View.VISIBLE);
						}
						
					});
				final Animation _fab_fadeOut = AnimationUtils.
					makeOutAnimation(getBaseContext(), true);
				_fab_fadeOut.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void
									onAnimationEnd(Animation _anim) {
										_fab.setVisibility(View.INVISIBLE);
									}
									@Override
									public void onAnimationRepeat(Animation _anim) {
									}
									@Override
									public void onAnimationStart(Animation _anim) {
											}

								});
				if (_fab.isShown())
				_fab.startAnimation(_fab_fadeOut);
				if (!_fab.isShown())
				_fab.startAnimation(_fab_fadeIn);
				routes_.setVisibility(View.VISIBLE);
				setTitle(activity_title);
			}
		});
		
		// Drawer entries for other screens start them and finish this one, so Back from there does
		// not come here; the two entries for this screen only close the drawer.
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
				_drawer.closeDrawer(GravityCompat.START);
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
				start.setClass(getApplicationContext(), StopsNearActivity.class);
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
		
		// Settings opens on top without finishing this screen. The language is read only in
		// initializeLogic, so a changed language shows here only after the activity is created
		// again.
		_drawer_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				start.setClass(getApplicationContext(), SettingsActivity.class);
				startActivity(start);
			}
		});
		
		// Bare client used only until initializeLogic replaces it with the full one from
		// _setWebViewClient.
		webview.setWebViewClient(new WebViewClient() {
			
		});
	}
	
	
	
	/**
	 * Second stage of setup, run once the location permission question is settled, either directly
	 * from onCreate or from the permission result.
	 */
	private void initializeLogic() {
		_setWebViewClient();
		_setWebChromeClient();
		// Must come before setTitle and the list fill below, since both read the strings it sets.
		_set_language();
		setTitle(activity_title);
		CheckConnection.setCancelable(false);
		// Starts hidden; from here on it is toggled only by the animations started from row
		// clicks, the button itself, Back and the error dialogs.
		_fab.setVisibility(View.GONE);
		webview.setLongClickable(false);
		// Zoom and its controls are switched off, reversing the zoom support set in initialize.
		WebSettings set = webview.getSettings();
		set.setSupportZoom(false);
		set.setBuiltInZoomControls(false);
		set.setDisplayZoomControls(false);
		ua = save_settings.getString("ua", "");
		webview.getSettings().setUserAgentString(ua);
		// Both counters start in the list state: Back asks to exit and no history step is allowed
		// yet.
		list_shown = 1;
		canback = -1;
		// The labels are the values _set_language chose, so the list keeps that language until the
		// activity is recreated. A second call would append the three labels again and list each
		// site twice.
		routes.add(routes0_list);
		routes.add(routes1_list);
		routes.add(routes2_list);
		routes_.setAdapter(new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, routes));
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Back is resolved in order. An open drawer closes. On the list, an exit prompt appears whose
	 * Yes finishes every activity in the task affinity. On a web page with history and canback at
	 * least 1, Back takes one history step; otherwise it returns to the list.
	 */
	@Override
	public void onBackPressed() {
		if (_drawer.isDrawerOpen(GravityCompat.START)) {
			_drawer.closeDrawer(GravityCompat.START);
		}
		else {
			if (list_shown == 1) {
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
				// Worked trace: leaving the list keeps canback at -1, and the first page finishing
				// makes it 0, so Back returns to the list. Following a link finishes a second page
				// and makes it 1. Back then sets it to -1 and goes back, and when that page
				// finishes it is 0 again, so the next Back returns to the list.
				if (webview.canGoBack() && !(canback < 1)) {
					canback = canback - 2;
					webview.goBack();
				}
				else {
					// Same return to the list as the floating button's handler, with history kept.
					list_shown = 1;
					canback = -1;
					final Animation _fab_fadeIn = AnimationUtils.
							makeInAnimation(getBaseContext(), false);
					_fab_fadeIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation _anim) {
							}
							@Override
							public void onAnimationRepeat(Animation _anim) {
							}
							@Override
							public void
							onAnimationStart(Animation _anim) {
								_fab.setVisibility(View.VISIBLE);
							}
							
						});
					final Animation _fab_fadeOut = AnimationUtils.
						makeOutAnimation(getBaseContext(), true);
					_fab_fadeOut.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void
										onAnimationEnd(Animation _anim) {
											_fab.setVisibility(View.INVISIBLE);
										}
										@Override
										public void onAnimationRepeat(Animation _anim) {
										}
										@Override
										public void onAnimationStart(Animation _anim) {
												}

									});
					if (_fab.isShown())
					_fab.startAnimation(_fab_fadeOut);
					if (!_fab.isShown())
					_fab.startAnimation(_fab_fadeIn);
					routes_.setVisibility(View.VISIBLE);
					setTitle(activity_title);
				}
			}
		}
	}
	
	/**
	 * Resumes the WebView and its JavaScript timers. resumeTimers acts on every WebView in the
	 * process, matching the process-wide pauseTimers in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (this.webview != null) {
			this.webview.onResume();
			this.webview.resumeTimers();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (this.webview != null) {
			this.webview.onPause();
			this.webview.pauseTimers();
		}
	}
	
	/**
	 * Loads a blank page and clears history before destroy, so the WebView stops its current page
	 * before it is torn down.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(this.webview != null) {
			this.webview.loadUrl("about:blank");
			this.webview.clearHistory();
			this.webview.destroy();
		}
	}
	
	/**
	 * A ClassCastException from restoring saved state is swallowed, so the activity keeps running
	 * with whatever state was restored before the exception.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		try {
			super.onRestoreInstanceState(savedState);
		}
		catch(ClassCastException ce) {
		}
	}
	
	/**
	 * _be runs first as the default, so any other stored lang value, or none, gives Belarusian.
	 * Strings that only _be sets (both error dialog texts and the retry, back and report labels)
	 * keep their Belarusian values under ru and en as well.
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
	 * Russian texts for the title, list rows, exit prompt and drawer. It writes the on-screen
	 * views directly, so initialize must have bound them first.
	 */
	private void _ru() {
		activity_title = "Ближайшие остановки";
		routes0_list = "Минсктранс (автобусы)";
		routes1_list = "Миноблпассажиртранс (автобусы, маршрутные такси)";
		routes2_list = "Столичный транспорт и связь (маршрутные такси)";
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
	 * Belarusian texts, the only set that also fills the two error dialogs and their button
	 * labels. Each dialog message ends with a label and a newline, so the webview_error text
	 * appended later sits on its own line.
	 */
	private void _be() {
		activity_title = "Бліжэйшыя прыпынкі";
		routes0_list = "Мінсктранс (аўтобусы)";
		routes1_list = "Мінаблпасажыртранс (аўтобусы, маршрутныя таксі)";
		routes2_list = "Сталічны транспарт і сувязь (маршрутныя таксі)";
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
	 * English texts for the same fields as _ru; the error dialog fields keep the values _be set.
	 */
	private void _en() {
		activity_title = "Nearest stops";
		routes0_list = "Minsktrans (buses)";
		routes1_list = "Minoblpassazhirtrans (buses, shuttle buses)";
		routes2_list = "Capital transport and communications (shuttle buses)";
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
	 * Replaces the bare client. It shows the loading overlay at each page start, cleans each page
	 * when it finishes, turns main-frame failures into dialogs and keeps navigation inside the
	 * three sites.
	 */
	private void _setWebViewClient() {
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown at every page start, including retries and history steps, and hidden only
				// in onPageFinished.
				loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the site's header and warning banner and adjusts paddings, also for content added later
				final String RemoveTops = "javascript:(function() {"
						.concat("function applyRules() {")
						.concat("var el1 = document.querySelector('.navbar-fixed-top.navbar-inverse.navbar-style.navbar'); if (el1) el1.style.display = 'none';")
						.concat("var el2 = document.querySelector('.ng-scope.col-fixed-header.col-fixed-1'); if (el2) el2.style.display = 'none';")
						.concat("var el3 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search-header.ng-scope'); if (el3) el3.style.paddingTop = '5px';")
						.concat("var el4 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header-search.ng-scope'); if (el4) el4.style.paddingTop = '44px';")
						.concat("var el5 = document.querySelector('body > div.container-fixed.body-content > div > div.col-fixed-content.col-fixed-remain.ng-scope.col-fixed-2'); if (el5) el5.style.paddingTop = '0px';")
						.concat("var el6 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-header.ng-scope.active'); if (el6) el6.style.paddingTop = '0px';")
						.concat("var el7 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-2.col-fixed-list.ng-scope.active'); if (el7) el7.style.paddingTop = '0px';")
						.concat("var el8 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.scoreboardAndSchedules.ng-scope.active'); if (el8) el8.style.paddingTop = '0px';")
						.concat("var el9 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-search.ng-scope'); if (el9) el9.style.paddingTop = '5px';")
						.concat("var el10 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list-search.ng-scope'); if (el10) el10.style.paddingTop = '44px';")
						.concat("var el11 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.ng-scope.active'); if (el11) el11.style.paddingTop = '0px';")
						.concat("var el12 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-1.col-fixed-list.active'); if (el12) el12.style.paddingTop = '0px';")
						.concat("var el13 = document.querySelector('body > div.container-fixed.body-content > div > div > div:nth-child(2) > div.col-fixed-content.col-fixed-remain.map-alert-xxs.ng-scope.col-fixed-2'); if (el13) el13.style.paddingTop = '0px';")
						.concat("var el14 = document.querySelector('body > div.container-fixed.body-content > div > div:nth-child(2) > div.col-fixed-1.passive.col-fixed-list.ng-scope'); if (el14) el14.style.paddingTop = '0px';")
						.concat("var el15 = document.querySelector('body > div.alert.alert-warning.alert-dismissible.sws-warning-schedule-alert'); if (el15) el15.style.display = 'none';")
						.concat("}")
						.concat("applyRules();")
						.concat("var observer = new MutationObserver(applyRules);")
						.concat("observer.observe(document.body, { childList: true, subtree: true });")
						.concat("})()");
				// In evaluateJavascript the leading javascript: parses as a statement label, so
				// the function still runs. The observer re-runs the rules on every DOM change in
				// this document, so content the page adds after load gets the same treatment.
				webview.evaluateJavascript(RemoveTops, null);
				loading.setVisibility(View.GONE);
				// Counts this page for onBackPressed. onPageFinished also runs for the page shown
				// after a history step, which is why that step subtracts two.
				canback++;
				super.onPageFinished(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Path for versions before Marshmallow, reacting only when the failure is the page
				// currently shown. From Marshmallow on, the newer overload's super call invokes
				// this method for main-frame errors, so the version check keeps the dialog from
				// opening twice.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
						failingUrl != null &&
						failingUrl.equals(view.getUrl())) {
					statusCode = String.valueOf(errorCode);
					reason = description;
					webview_error = String.valueOf(errorCode).concat(" (".concat(String.valueOf(description).concat(")")));
					_internetError();
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Subresource failures such as images or scripts are ignored; only the main
				// document opens the connection dialog.
				if (request.isForMainFrame()) {
					statusCode = String.valueOf(error.getErrorCode());
					reason = error.getDescription().toString();
					webview_error = String.valueOf(error.getErrorCode()).concat(" (".concat(String.valueOf(error.getDescription()).concat(")")));
					_internetError();
				}
			}

			// HTTP error statuses for the main document open the server-unavailable dialog instead
			// of the connection one. The WebView stays hidden until the retry or back button shows
			// it again.
			@SuppressLint("NewApi")
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				if (request.isForMainFrame()) {
					statusCode = String.valueOf(errorResponse.getStatusCode());
					reason = errorResponse.getReasonPhrase();
					// Example: status 503 with the phrase Service Unavailable gives webview_error
					// "503 (Service Unavailable)"; a null phrase shows as null through
					// String.valueOf.
					webview_error = statusCode.concat(" (".concat(String.valueOf(reason).concat(")")));
					webview.setVisibility(View.GONE);
					CheckConnection.setTitle(srvunavltitle_dialog);
					CheckConnection.setMessage(srvunavlblmsg_dialog.concat(webview_error));
					// Retry reloads whatever URL the WebView now reports and shows the WebView
					// again; the overlay stays until the next onPageFinished.
					CheckConnection.setPositiveButton(retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							loading.setVisibility(View.VISIBLE);
							webview.loadUrl(webview.getUrl());
							webview.setVisibility(View.VISIBLE);
						}
					});
					// Same return to the list as in _internetError, including the stopped load and
					// cleared history.
					CheckConnection.setNegativeButton(backtotrselec_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							list_shown = 1;
							canback = -1;
							final Animation _fab_fadeOut = AnimationUtils.
									makeOutAnimation(getBaseContext(), true);
							_fab_fadeOut.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void
								onAnimationEnd(Animation _anim) {
									_fab.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation _anim) {
								}

								@Override
								public void onAnimationStart(Animation _anim) {
								}

							});
							if (_fab.isShown())
							_fab.startAnimation(_fab_fadeOut);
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
							// A new dialog from the same builder opens behind the report screen,
							// so the prompt is waiting when the user comes back.
							CheckConnection.create().show();
						}
					});

					CheckConnection.create().show();
				}
			}

			// Returning false lets the WebView load links under the three site prefixes itself.
			// Any other URL goes to an external app, and returning true stops the WebView from
			// loading it. On newer platforms the request-based overload calls this one by default.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching is a literal prefix test, so an http link or another path on the same
				// host is sent out of the app.
				if (url.startsWith("https://minsktrans.by/lookout_yard") ||
						url.startsWith("https://transport.iba.by/mopt") ||
						url.startsWith("https://gusts.minsk.by/routetaxi")) {
					return false;
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No installed app opens this link, so it is dropped.
					}
					return true;
				}
			}
		});
	}

	/**
	 * Reports load progress in the overlay text and answers the pages' geolocation prompts.
	 */
	private void _setWebChromeClient() {
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100 and is shown as, for example, 42 %. The text hides
				// at 100, while the overlay itself is hidden by onPageFinished.
				loading_text.setText(String.valueOf(newProgress).concat(" %"));
				if (newProgress == 100) {
					loading_text.setVisibility(View.INVISIBLE);
				}
				else {
					loading_text.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants geolocation to every origin that asks. Retain is false, so the grant is
				// not remembered and this callback answers again on the next request.
				callback.invoke(origin, true, false);
			}
		});
	}
	
	/**
	 * Shared handler for network-level failures. It hides the WebView behind a connection dialog
	 * whose message ends with webview_error and offers retry, back-to-list and report buttons.
	 */
	private void _internetError() {
		webview.setVisibility(View.GONE);
		CheckConnection.setTitle(checkcontitle_dialog);
		CheckConnection.setMessage(checkconnmsg_dialog.concat(webview_error));
		// Retry keeps the WebView's history and reloads its current URL.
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
				// Back to list marks the list as showing, resets the Back counter, stops the load
				// and clears history. The next selection then starts from a fresh stack.
				list_shown = 1;
				canback = -1;
				final Animation _fab_fadeOut = AnimationUtils.
						makeOutAnimation(getBaseContext(), true);
				_fab_fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void
					onAnimationEnd(Animation _anim) {
						_fab.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation _anim) {
					}

					@Override
					public void onAnimationStart(Animation _anim) {
					}

				});
				if (_fab.isShown())
				_fab.startAnimation(_fab_fadeOut);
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
	
	/**
	 * Shows _s as a short toast through the application context rather than this activity.
	 */
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns the view's left edge in window coordinates; getLocationY reads the top edge from the
	 * same call.
	 */
	@Deprecated
	public int getLocationX(View _v) {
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
	
	/**
	 * The range is inclusive: min 3 and max 5 make nextInt(3) return 0 to 2, and adding 3 gives 3
	 * to 5. max must be at least min, because nextInt rejects a bound of zero or less.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Collects the positions whose checked flag is true, as doubles, in the array's ascending key
	 * order. The list needs single or multiple choice mode, because getCheckedItemPositions
	 * returns null otherwise and the result is read without a check.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels with the current display density: 16 at density 2.0 gives 32.0.
	 */
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	/**
	 * Width in pixels from the current display metrics; getDisplayHeightPixels does the same for
	 * the height.
	 */
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
