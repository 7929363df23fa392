/*
 * Settings screen for the three azan switches, their volumes, the city, and the doa text's font
 * and size. onCreate loads the city rows from the "BB" asset database, builds the spinners and
 * seek bars, and sets them from "Set_prefs". The listeners copy each change into fields and
 * restyle the txt33 preview. The fields are written to "Set_prefs" only in onBackPressed, and
 * onDestroy then reschedules the azan alarm through PrayTimeReceiver.setAzanTime.
 */
package ir.gardetra.atabataliat;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class Set extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {
	/**
	 * Filled in cursor order alongside the spinner's name list, so a spinner position indexes the
	 * matching row here.
	 */
	private ArrayList<cityItemAdapter> citys = new ArrayList<cityItemAdapter>();
	SharedPreferences.Editor editor;
	SharedPreferences sp;
	CheckBox ch_sob, ch_zohr, ch_shab;
	int doaSize;
	int translateSize;
	/**
	 * Spinner position used when no city is stored.
	 */
	public static final int Default_City = 186;
	int sobVol, zohrVol, shabVol;
	int doaFont;
	int translateFont;
	int azanSound;
	int city;
	TextView txt33, txt34;
	/**
	 * The font seek bar runs 0..20 and maps to sizes 10..30 by adding minFontSize.
	 */
	int minFontSize = 10;
	int maxFontSize = 30;
	int minVol = 0;
	/**
	 * Volume bars run 0..maxVol, and their progress is stored unchanged.
	 */
	int maxVol = 10;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		List<String> city = new ArrayList<String>();
		SQLiteAssetHelper db_helper = new SQLiteAssetHelper(Set.this, "BB", null, 1);
		// Opened only to read the city table and closed right after the loop.
		db = db_helper.getWritableDatabase();
		Cursor c = db.rawQuery("select rowid,name,lang,lat from city", null);
		while (c.moveToNext()) {
			cityItemAdapter b = new cityItemAdapter();
			b.id = c.getInt(0);
			b.name = c.getString(1);
			b.lat = c.getFloat(2);
			b.lng = c.getFloat(3);
			citys.add(b);
			city.add(b.name);
		}
		c.close();
		db.close();
		sp = getSharedPreferences("Set_prefs", MODE_PRIVATE);
		editor = sp.edit();
		// Labels for the doa font spinner. The chosen position goes to Utils.SetFont and is stored
		// as doa_spinner, so their order must follow the positions SetFont handles.
		List<String> categories = new ArrayList<String>();
		categories.add("میترا");
		categories.add(" نازنین");
		categories.add("کودک");
		categories.add("یکان");
		categories.add("زر");
		//Creating adapter for spinner
		ArrayAdapter<String> adapterCitys = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_set, city);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_set, categories);
		// Drop down layout style
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		adapterCitys.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		Spinner spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
		Spinner spinnerDoa = (Spinner) findViewById(R.id.spinnerDoa);
		spinnerCity.setAdapter(adapterCitys);
		spinnerDoa.setAdapter(adapter);
		spinnerCity.setOnItemSelectedListener(this);
		spinnerDoa.setOnItemSelectedListener(this);
		final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/koodak.TTF");
		TextView txt2 = (TextView) findViewById(R.id.txt2);
		TextView txt21 = (TextView) findViewById(R.id.txt21);
		TextView txt22 = (TextView) findViewById(R.id.txt22);
		TextView txt23 = (TextView) findViewById(R.id.txt23);
		TextView txt3 = (TextView) findViewById(R.id.txt3);
		TextView txt31 = (TextView) findViewById(R.id.txt31);
		txt33 = (TextView) findViewById(R.id.txt33);
		TextView txt35 = (TextView) findViewById(R.id.txt35);
		txt2.setTypeface(tf);
		txt21.setTypeface(tf);
		txt22.setTypeface(tf);
		txt23.setTypeface(tf);
		txt3.setTypeface(tf);
		txt31.setTypeface(tf);
		// The preview starts in the stored font. txt33 is kept in a field because the listeners
		// restyle it.
		txt33.setTypeface(Utils.SetFont(this, sp.getInt("doa_spinner", 0)));
		txt35.setTypeface(tf);
		ch_sob = (CheckBox) findViewById(R.id.checkbox_sob);
		ch_zohr = (CheckBox) findViewById(R.id.checkbox_zohr);
		ch_shab = (CheckBox) findViewById(R.id.checkbox_shab);
		ch_sob.setOnClickListener(this);
		ch_zohr.setOnClickListener(this);
		ch_shab.setOnClickListener(this);
		findViewById(R.id.btn_set_back).setOnClickListener(this);
		SeekBar seekBarSob = (SeekBar) findViewById(R.id.seekbarSob);
		SeekBar seekBarZohr = (SeekBar) findViewById(R.id.seekbarZohr);
		SeekBar seekBarShab = (SeekBar) findViewById(R.id.seekbarShab);
		seekBarSob.setOnSeekBarChangeListener(this);
		seekBarZohr.setOnSeekBarChangeListener(this);
		seekBarShab.setOnSeekBarChangeListener(this);
		seekBarSob.setMax(maxVol);
		seekBarZohr.setMax(maxVol);
		seekBarShab.setMax(maxVol);
		SeekBar seekBarA = (SeekBar) findViewById(R.id.seekBarA);
		seekBarA.setOnSeekBarChangeListener(this);
		seekBarA.setMax(maxFontSize - minFontSize);
		// A switch with no stored value shows as checked.
		ch_sob.setChecked(sp.getBoolean("sob", true));
		ch_zohr.setChecked(sp.getBoolean("zohr", true));
		ch_shab.setChecked(sp.getBoolean("shab", true));
		// Selecting a position makes the spinner report it to onItemSelected, which is how city
		// and doaFont receive their stored values.
		spinnerCity.setSelection(sp.getInt("city_spinner", Default_City), true);
		spinnerDoa.setSelection(sp.getInt("doa_spinner", 0), false);
		// setProgress does not report an unchanged value, so start from the stored size
		doaSize = Math.max(sp.getInt("doaSize", 22), minFontSize);
		seekBarA.setProgress(sp.getInt("doaSize", 22) - minFontSize);
		// The default volume of 10 is the maximum. A stored 0 fires no change, but the volume
		// fields start at 0, so they still hold the right value.
		seekBarSob.setProgress(sp.getInt("sobVol", 10));
		seekBarZohr.setProgress(sp.getInt("zohrVol", 10));
		seekBarShab.setProgress(sp.getInt("shabVol", 10));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
		// Fires for user drags and for the setProgress calls in onCreate. Fields change here but
		// are saved only on back.
		switch (seekBar.getId()) {
			case R.id.seekbarSob:
				sobVol = progress;
				break;
			case R.id.seekbarZohr:
				zohrVol = progress;
				break;
			case R.id.seekbarShab:
				shabVol = progress;
				break;
			case R.id.seekBarA:
				// Progress 12 gives size 22, which is applied to the preview at once.
				doaSize = minFontSize + progress;
				txt33.setTextSize(doaSize);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_set_back:
				// Goes through onBackPressed so the button saves the same way as the system back
				// key.
				onBackPressed();
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
		switch (adapterView.getId()) {
			case R.id.spinnerCity:
				// Only the position is kept here; lat and lng are looked up from citys when
				// saving.
				city = pos;
				break;
			case R.id.spinnerDoa:
				doaFont = pos;
				txt33.setTypeface(Utils.SetFont(Set.this, pos));
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void onBackPressed() {
		// commit writes synchronously before the activity finishes, so the rescheduling in
		// onDestroy runs after the new values are stored. The chosen row's coordinates are saved
		// along with its position.
		editor.putBoolean("sob", ch_sob.isChecked());
		editor.putBoolean("zohr", ch_zohr.isChecked());
		editor.putBoolean("shab", ch_shab.isChecked());
		editor.putInt("doaSize", doaSize);
		editor.putInt("sobVol", sobVol);
		editor.putInt("zohrVol", zohrVol);
		editor.putInt("shabVol", shabVol);
		editor.putInt("city_spinner", city);
		editor.putFloat("city_lat", citys.get(city).lat);
		editor.putFloat("city_lng", citys.get(city).lng);
		editor.putInt("doa_spinner", doaFont);
		editor.commit();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether or not anything was saved, and replaces the pending azan
		// alarm with a fresh one.
		PrayTimeReceiver.setAzanTime(Set.this);
		super.onDestroy();
	}
}
