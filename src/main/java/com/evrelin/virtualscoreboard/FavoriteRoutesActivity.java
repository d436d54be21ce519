/*
 * Shows the user's saved favourite routes in two sets, city and suburb, and hands the chosen one
 * to a route screen. Favourites live in the "favorite_routes" preferences under consecutive keys,
 * "0", "1", … for the city and "suburb0", "suburb1", … for the suburb, each with a "_name"
 * companion key. The field location records the shown set: the launching intent sets it first, the
 * tab buttons change it, and the list click and the clear dialog read it to choose a key prefix. A
 * tapped row's address and name are copied into fixed preference keys before MainActivity or
 * SuburbMainActivity is started and this screen finishes. Display texts come from the "lang" entry
 * of the "settings" preferences.
 */
package com.evrelin.virtualscoreboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

public class FavoriteRoutesActivity extends AppCompatActivity {
	
	/**
	 * Counter shared by every key-walking loop; it is a double cast to long when building keys, so
	 * keys read "0", "1" and not "0.0".
	 */
	private double num = 0;
	private String activity_title = "";
	private String yes = "";
	private String no = "";
	private String cleartitle_dialog = "";
	private String clearmsg_dialog = "";
	private String clearing_toast = "";
	private String clearedmsg_dialog = "";
	/**
	 * 0 means the city set, 1 the suburb set; no other value is ever assigned.
	 */
	private double location = 0;
	/**
	 * Holds the tapped route's address between reading it and writing it back under the hand-over
	 * key.
	 */
	private String url = "";
	
	/**
	 * Backing list of every adapter set here, so clearing it and notifying the adapter empties the
	 * visible list.
	 */
	private ArrayList<String> favorite_routes_ = new ArrayList<>();
	
	private Toolbar _toolbar;
	private FloatingActionButton _fab;
	private LinearLayout tabs_location;
	private ProgressBar circle;
	private LinearLayout empty;
	private ListView favoriteroutes_list;
	private LinearLayout tab1select;
	private LinearLayout tab2select;
	private Button minsk_tab;
	private Button suburb_tab;
	private TextView empty_title;
	private TextView empty_text;
	
	private SharedPreferences favorite_routes;
	private AlertDialog.Builder clear;
	private SharedPreferences save_settings;
	/**
	 * One Intent reused for both targets; setClass and setFlags overwrite the earlier values on
	 * each use.
	 */
	private Intent start = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.favorite_routes);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	/**
	 * Binds views and preferences and wires the listeners; it must run before initializeLogic,
	 * which reads favorite_routes, save_settings and the views.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener(){public void onClick(View _v) {onBackPressed();}});
		_fab = findViewById(R.id._fab);
		tabs_location = findViewById(R.id.tabs_location);
		circle = findViewById(R.id.circle);
		empty = findViewById(R.id.empty);
		favoriteroutes_list = findViewById(R.id.favoriteroutes_list);
		tab1select = findViewById(R.id.tab1select);
		tab2select = findViewById(R.id.tab2select);
		minsk_tab = findViewById(R.id.minsk_tab);
		suburb_tab = findViewById(R.id.suburb_tab);
		empty_title = findViewById(R.id.empty_title);
		empty_text = findViewById(R.id.empty_text);
		favorite_routes = getSharedPreferences("favorite_routes", Activity.MODE_PRIVATE);
		clear = new AlertDialog.Builder(this);
		save_settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		
		favoriteroutes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, final int _param3, long _param4) {
				// Row position equals the stored key index, because the list was filled in key
				// order from 0 with no gaps.
				final int _position = _param3;
				
				if (location == 0) {
					// For example, the third row (position 2) reads key "2" and its name from
					// "2_name".
					url = favorite_routes.getString(String.valueOf(_position), "");
					// Only the copy written to "url" gets the new host prefix; the favourite under
					// its numbered key keeps the old address.
					if (url.contains("gpmopt.by/routetaxi/")) {
						url = url.replace("gpmopt.by/routetaxi/", "gusts.minsk.by/routetaxi/");
					}
					// The chosen route is handed over through the preference keys "url" and
					// "name", not through intent extras.
					favorite_routes.edit().putString("url", url).commit();
					favorite_routes.edit().putString("name", favorite_routes.getString(String.valueOf(_position).concat("_name"), "")).commit();
					start.setClass(getApplicationContext(), MainActivity.class);
					// With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the back
					// stack has the activities above it removed and gets this intent instead of a
					// new instance being created.
					start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(start);
					finish();
				}
				if (location == 1) {
					// Suburb keys add the prefix, so position 0 reads "suburb0" and its name from
					// "suburb0_name".
					url = favorite_routes.getString("suburb".concat(String.valueOf(_position)), "");
					if (url.contains("gpmopt.by/mopt/")) {
						url = url.replace("gpmopt.by/mopt/", "transport.iba.by/mopt/");
					}
					favorite_routes.edit().putString("suburb_url", url).commit();
					favorite_routes.edit().putString("suburb_name", favorite_routes.getString("suburb".concat(String.valueOf(_position).concat("_name")), "")).commit();
					start.setClass(getApplicationContext(), SuburbMainActivity.class);
					start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(start);
					finish();
				}
			}
		});
		
		minsk_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Both tabs stay disabled and the spinner shows while the list is rebuilt;
				// everything runs on the UI thread within this click.
				minsk_tab.setEnabled(false);
				suburb_tab.setEnabled(false);
				circle.setVisibility(View.VISIBLE);
				// The active tab gets white text and a light bar, the other grey text and a dark
				// bar.
				minsk_tab.setTextColor(0xFFFFFFFF);
				tab1select.setBackgroundColor(0xFF66AFE9);
				suburb_tab.setTextColor(0xFFBDBDBD);
				tab2select.setBackgroundColor(0xFF00519D);
				location = 0;
				// The list is rebuilt from scratch and a new adapter is set on every tab switch.
				favorite_routes_.clear();
				num = 0;
				// The walk stops at the first empty value, so with keys 0, 1 and 3 stored only
				// rows 0 and 1 appear.
				while (!favorite_routes.getString(String.valueOf((long)(num)), "").equals("")) {
					favorite_routes_.add(favorite_routes.getString(String.valueOf((long)(num)).concat("_name"), ""));
					num++;
				}
				favoriteroutes_list.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, favorite_routes_));
				// Only key "0" decides the empty state: without it the empty view shows and the
				// clear button hides.
				if (favorite_routes.getString("0", "").equals("")) {
					empty.setVisibility(View.VISIBLE);
					_fab.setVisibility(View.GONE);
				}
				else {
					_fab.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
				circle.setVisibility(View.GONE);
				minsk_tab.setEnabled(true);
				suburb_tab.setEnabled(true);
			}
		});
		
		// Same steps as the city tab, with the "suburb" prefix and the colours swapped.
		suburb_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				minsk_tab.setEnabled(false);
				suburb_tab.setEnabled(false);
				circle.setVisibility(View.VISIBLE);
				suburb_tab.setTextColor(0xFFFFFFFF);
				tab2select.setBackgroundColor(0xFF66AFE9);
				minsk_tab.setTextColor(0xFFBDBDBD);
				tab1select.setBackgroundColor(0xFF00519D);
				location = 1;
				favorite_routes_.clear();
				num = 0;
				while (!favorite_routes.getString("suburb".concat(String.valueOf((long)(num))), "").equals("")) {
					favorite_routes_.add(favorite_routes.getString("suburb".concat(String.valueOf((long)(num)).concat("_name")), ""));
					num++;
				}
				favoriteroutes_list.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, favorite_routes_));
				if (favorite_routes.getString("suburb0", "").equals("")) {
					empty.setVisibility(View.VISIBLE);
					_fab.setVisibility(View.GONE);
				}
				else {
					_fab.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
				circle.setVisibility(View.GONE);
				minsk_tab.setEnabled(true);
				suburb_tab.setEnabled(true);
			}
		});
		
		// The shared builder gets its title, message and buttons again on every click, from the
		// current language fields.
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				clear.setTitle(cleartitle_dialog);
				clear.setMessage(clearmsg_dialog);
				clear.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						circle.setVisibility(View.VISIBLE);
						SketchwareUtil.showMessage(getApplicationContext(), clearing_toast);
						// The counter is reset because the loading loops left it at the count of
						// stored routes.
						num = 0;
						if (location == 0) {
							// Each numbered address key is removed from 0 up to the first empty
							// one; the "_name" keys are not touched by this loop.
							while (!favorite_routes.getString(String.valueOf((long)(num)), "").equals("")) {
								favorite_routes.edit().remove(String.valueOf((long)(num))).commit();
								num++;
							}
						}
						if (location == 1) {
							while (!favorite_routes.getString("suburb".concat(String.valueOf((long)(num))), "").equals("")) {
								favorite_routes.edit().remove("suburb".concat(String.valueOf((long)(num)))).commit();
								num++;
							}
						}
						favorite_routes_.clear();
						((BaseAdapter)favoriteroutes_list.getAdapter()).notifyDataSetChanged();
						empty.setVisibility(View.VISIBLE);
						_fab.setVisibility(View.GONE);
						circle.setVisibility(View.GONE);
						SketchwareUtil.showMessage(getApplicationContext(), clearedmsg_dialog);
					}
				});
				// The negative button has an empty handler, so choosing it only closes the dialog.
				clear.setNegativeButton(no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				clear.create().show();
			}
		});
	}
	
	private void initializeLogic() {
		// This must run before setTitle, because it fills activity_title; with no "lang" setting,
		// or one other than ru, be or en, the Belarusian texts are used.
		_set_language();
		setTitle(activity_title);
		minsk_tab.setEnabled(false);
		suburb_tab.setEnabled(false);
		// The intent must carry a "location" string extra; the city branch keeps the tab colours
		// set in the layout.
		if (getIntent().getStringExtra("location").equals("0")) {
			location = 0;
			num = 0;
			// Favourites are stored under consecutive numeric keys; stop at the first missing one
			while (!favorite_routes.getString(String.valueOf((long)(num)), "").equals("")) {
				favorite_routes_.add(favorite_routes.getString(String.valueOf((long)(num)).concat("_name"), ""));
				num++;
			}
			favoriteroutes_list.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, favorite_routes_));
			if (favorite_routes.getString("0", "").equals("")) {
				empty.setVisibility(View.VISIBLE);
				_fab.setVisibility(View.GONE);
			}
			else {
				_fab.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
		}
		// The suburb branch applies the same colours as a click on the suburb tab.
		if (getIntent().getStringExtra("location").equals("1")) {
			location = 1;
			suburb_tab.setTextColor(0xFFFFFFFF);
			tab2select.setBackgroundColor(0xFF66AFE9);
			minsk_tab.setTextColor(0xFFBDBDBD);
			tab1select.setBackgroundColor(0xFF00519D);
			num = 0;
			while (!favorite_routes.getString("suburb".concat(String.valueOf((long)(num))), "").equals("")) {
				favorite_routes_.add(favorite_routes.getString("suburb".concat(String.valueOf((long)(num)).concat("_name")), ""));
				num++;
			}
			favoriteroutes_list.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, favorite_routes_));
			if (favorite_routes.getString("suburb0", "").equals("")) {
				empty.setVisibility(View.VISIBLE);
				_fab.setVisibility(View.GONE);
			}
			else {
				_fab.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
		}
		// Runs for both branches, ending the loading state begun by disabling the tabs.
		circle.setVisibility(View.GONE);
		minsk_tab.setEnabled(true);
		suburb_tab.setEnabled(true);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle _savedInstanceState) {
		// Ignore a ClassCastException thrown while restoring saved view state
		try {
			super.onRestoreInstanceState(_savedInstanceState);
		} catch (ClassCastException e) {}
	}
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	private void _set_language() {
		// Belarusian is applied first as the default, so an unknown or missing value keeps it.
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
	 * Fills the string fields read later by setTitle and the clear dialog, and sets the view texts
	 * directly.
	 */
	private void _ru() {
		activity_title = "Избранное";
		yes = "Да";
		no = "Нет";
		cleartitle_dialog = "Удалить всё из избранного?";
		clearmsg_dialog = "Вы уверены, что хотите удалить всё из избранного?";
		clearing_toast = "Удаление, подождите...";
		clearedmsg_dialog = "Удалено";
		empty_title.setText("В избранном ничего нет");
		empty_text.setText("Вы ничего не добавили в избранное.\nЧтобы добавить в избранное, вернитесь назад и нажмите на «+» вверху справа.");
		minsk_tab.setText("Минск");
		suburb_tab.setText("Пригород");
	}
	
	/**
	 * Also the default set applied before the stored language is checked.
	 */
	private void _be() {
		activity_title = "Абранае";
		yes = "Так";
		no = "Не";
		cleartitle_dialog = "Выдаліць усё з абранага?";
		clearmsg_dialog = "Вы ўпэўненыя, што хочаце выдаліць усё з абранага?";
		clearing_toast = "Выдаленне, пачакайце...";
		clearedmsg_dialog = "Выдалена";
		empty_title.setText("У абраным нічога няма");
		empty_text.setText("Вы нічога не дадалі ў абранае.\nКаб дадаць у абранае, вярніцеся назад і націсніце на «+» уверсе справа.");
		minsk_tab.setText("Мінск");
		suburb_tab.setText("Прыгарад");
	}
	
	/**
	 * Same fields and views as the other two language methods, so any added text must be set in
	 * all three.
	 */
	private void _en() {
		activity_title = "Favourites";
		yes = "Yes";
		no = "No";
		cleartitle_dialog = "Remove all from favourites?";
		clearmsg_dialog = "Are you sure you want to remove all from favourites?";
		clearing_toast = "Removing, please wait...";
		clearedmsg_dialog = "Removed";
		empty_title.setText("There is nothing in favourites");
		empty_text.setText("You have not added anything to favourites.\nTo add to favourites, go back and click on the \"+\" at the top right.");
		minsk_tab.setText("Minsk");
		suburb_tab.setText("Suburb");
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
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
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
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
	
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
}
