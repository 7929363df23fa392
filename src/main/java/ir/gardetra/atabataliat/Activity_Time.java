/*
 * Shows a full-screen prayer-time screen for the city stored in Set_prefs. The bg_id extra picks
 * one of three layouts, and azan_play set to 1 plays a clip at a volume taken from preferences.
 * onCreate loads the city list from the bundled BB asset database, computes the day's times with
 * the PrayerTime singleton, writes the civil, Islamic and Persian dates and calls setData to paint
 * the chosen layout. The window stays on and shows over the lock screen. A screen wake lock is
 * held while the screen is resumed, and the times are recomputed on each resume. A button opens
 * the Set screen.
 */
package ir.gardetra.atabataliat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import io.quamedor.oghat.PrayerTime;

import ir.gardetra.atabataliat.calendar.CivilDate;
import ir.gardetra.atabataliat.calendar.DateConverter;
import ir.gardetra.atabataliat.calendar.IslamicDate;
import ir.gardetra.atabataliat.calendar.PersianDate;

import java.util.ArrayList;
import java.util.Calendar;

public class Activity_Time extends AppCompatActivity {

    /**
     * Registered in onCreate for PrayTimeReceiver.UPDATE_UI_ACTION and unregistered in onDestroy.
     */
    private class UpdateUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    int bg_id;
    RelativeLayout rl;
    ImageView ic_time;
    TextView timeNew;
    TextView dayOfWeek;
    TextView ofoghCity;
    TextView txt1;
    TextView txt2;
    TextView txt3;
    TextView txt4;
    TextView txt5;
    TextView txt6;
    TextView txt7;
    TextView txt8;
    TextView txt9;
    TextView txt10;
    SharedPreferences sp;
    private SQLiteDatabase db;
    /**
     * Filled once in onCreate, in the row order of the city table. CalculatePrayTime indexes into
     * it by position.
     */
    private ArrayList<cityItemAdapter> citys = new ArrayList<cityItemAdapter>();
    /**
     * A default that CalculatePrayTime overwrites with the selected city's name before setData
     * uses it.
     */
    String city = "تهران";
    MediaPlayer mp = null;
    int azan_play = 0;
    public static String WAKE_LOCK_DEVICE = "TIME.WAKE_LOCK";
    protected PowerManager.WakeLock mWakeLock;
    PrayerTime pt;
    String gardetraPath = "/Gardetra/Labbaik/";
    double lat = 35.721331;
    double lng = 51.492501;
    UpdateUiReceiver updateUiReceiver = null;

    /**
     * Reads the city index stored under city_spinner, which defaults to 186, and looks it up in
     * citys. It copies that city's coordinates and name into the fields, then sets today's date,
     * location and default time zone on the PrayerTime singleton and runs calculate. The citys
     * list must already be loaded, or get throws. setData reads the results through pt's getters.
     */
    private void CalculatePrayTime() {
        Calendar c = Calendar.getInstance();
        CivilDate civilDate = new CivilDate(c);

        cityItemAdapter city = citys.get(sp.getInt("city_spinner", 186));
        lat = city.lat;
        lng = city.lng;

        this.city = city.name;

        pt = PrayerTime.getInstance();

        pt.setDate(civilDate.getYear(), civilDate.getMonth(), civilDate.getDayOfMonth())
                .setLatLong(lat, lng)
                .setTimeZone(Utils.getDefaultTimeZone())
                .calculate();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The wake lock that PrayTimeReceiver holds is released only when this screen was started
        // with the WAKE_LOCK_DEVICE action.
        if (this.getIntent() != null && this.getIntent().getAction() != null &&
                this.getIntent().getAction().equals(WAKE_LOCK_DEVICE)) {
            PrayTimeReceiver.relaseWakeLock();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_time);


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired with no timeout. It is held while the screen shows: onPause releases it and
        // onResume takes it again; not counted, so each release lets it go.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();

        bg_id = getIntent().getIntExtra("bg_id", 0);
        // When bg_id is missing, the code falls back to element 1 of
        // PrayTimeReceiver.getSanyeAlarm.
        if (bg_id == 0) {
            int[] sanyeAlarm = PrayTimeReceiver.getSanyeAlarm(this);
            bg_id = sanyeAlarm[1];
            Log.i("solgi", "bg_id->" + bg_id);
        }
        float volume = 0;
        int maxVolume = 10;
        int pref_id = 0;
        sp = getSharedPreferences("Set_prefs", MODE_PRIVATE);
        // A bg_id of 1, 2 or 3 picks its own stored volume, each defaulting to 2. Any other value
        // leaves volume at 0.
        switch (bg_id) {
            case 1:
                pref_id = sp.getInt("sobVol", 2);
                // This is a logarithmic curve over stored values 0 to 9. A value of 0 gives 1 -
                // ln10/ln10 = 0, and 9 gives 1 - 0 = 1. The default of 2 gives 1 - ln8/ln10, which
                // is about 0.097.
                volume = (float) (1 - (Math.log(maxVolume - pref_id) / Math.log(maxVolume)));

                break;
            case 2:
                pref_id = sp.getInt("zohrVol", 2);
                volume = (float) (1 - (Math.log(maxVolume - pref_id) / Math.log(maxVolume)));
                break;
            case 3:
                pref_id = sp.getInt("shabVol", 2);
                volume = (float) (1 - (Math.log(maxVolume - pref_id) / Math.log(maxVolume)));
                break;
        }


        db = new SQLiteAssetHelper(this, "BB", null, 1).getReadableDatabase();
        // Columns are read by position below, so the select list order must stay in step with the
        // getters.
        Cursor c = db.rawQuery("select rowid,name,lang,lat from city", null);

        while (c.moveToNext()) {
            cityItemAdapter cityItem = new cityItemAdapter();
            cityItem.id = c.getInt(0);
            cityItem.name = c.getString(1);
            cityItem.lat = c.getFloat(2);
            cityItem.lng = c.getFloat(3);
            citys.add(cityItem);
        }
        c.close();
        // The database is closed once the list is copied into memory. After this, nothing reads
        // the database again.
        db.close();


        CalculatePrayTime();


        azan_play = getIntent().getIntExtra("azan_play", 0);
        // The player is created even when nothing plays, so onBackPressed and onResume can use mp
        // without a null check.
        mp = MediaPlayer.create(this, R.raw.a1);
        if (azan_play == 1) {
            mp.setVolume(volume, volume);
            mp.start();
            // When the clip ends, the screen closes through onBackPressed, which also calls
            // finish.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Activity_Time.this.onBackPressed();
                }
            });
        }


        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/koodak.TTF");
        rl = (RelativeLayout) findViewById(R.id.layoutroot);
        ic_time = (ImageView) findViewById(R.id.ic_time);

        Button btnSetting = (Button) findViewById(R.id.btnSetting);

        dayOfWeek = (TextView) findViewById(R.id.dayOfWeek);
        TextView qamari = (TextView) findViewById(R.id.qamari);
        TextView shamsi = (TextView) findViewById(R.id.shamsi);
        TextView miladi = (TextView) findViewById(R.id.miladi);
        ofoghCity = (TextView) findViewById(R.id.ofoghCity);

        timeNew = (TextView) findViewById(R.id.timeNew);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);
        txt5 = (TextView) findViewById(R.id.txt5);
        txt6 = (TextView) findViewById(R.id.txt6);
        txt7 = (TextView) findViewById(R.id.txt7);
        txt8 = (TextView) findViewById(R.id.txt8);
        txt9 = (TextView) findViewById(R.id.txt9);
        txt10 = (TextView) findViewById(R.id.txt10);

        dayOfWeek.setTypeface(tf);
        qamari.setTypeface(tf);
        shamsi.setTypeface(tf);
        miladi.setTypeface(tf);
        ofoghCity.setTypeface(tf);
        timeNew.setTypeface(Utils.SetFont(this, 5));

        btnSetting.setTypeface(tf);

        txt1.setTypeface(tf);
        txt2.setTypeface(tf);
        txt3.setTypeface(tf);
        txt4.setTypeface(tf);
        txt5.setTypeface(tf);
        txt6.setTypeface(tf);
        txt7.setTypeface(tf);
        txt8.setTypeface(tf);
        txt9.setTypeface(tf);
        txt10.setTypeface(tf);


        Calendar cl = Calendar.getInstance();
        CivilDate civilDate = new CivilDate(cl);
        // Today's civil date is converted once here. These three date lines are not refreshed in
        // onResume.
        IslamicDate islamicDate = DateConverter.civilToIslamic(civilDate);
        PersianDate persianDate = DateConverter.civilToPersian(civilDate);


        dayOfWeek.setText(civilDate.getDayOfWeekName());
        qamari.setText(
                islamicDate.getDayOfMonth() + " " +
                islamicDate.getMonthName() + " " +
                islamicDate.getYear()
        );
        shamsi.setText(
                persianDate.getDayOfMonth() + " " +
                persianDate.getMonthName() + " " +
                persianDate.getYear()
        );
        miladi.setText(
                civilDate.getDayOfMonth() + " " +
                civilDate.getMonthName() + " " +
                civilDate.getYear()
        );

        setData();

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Time.this, Set.class);
                startActivity(intent);
            }
        });


        updateUiReceiver = new UpdateUiReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1 orders this registration relative to other receivers of the same ordered
        // broadcast.
        filter.setPriority(1);
        filter.addAction(PrayTimeReceiver.UPDATE_UI_ACTION);
        registerReceiver(updateUiReceiver, filter);
    }


    /**
     * Paints the layout chosen by bg_id. The large timeNew shows that prayer's time, and the other
     * five times fill txt1 to txt5 as labels, each paired with txt6 to txt10 as values, so txt1
     * goes with txt6. Layout 3 uses white text, and the other two use black. Any other bg_id
     * leaves the views unchanged. pt must already be calculated.
     */
    public void setData() {
        if (bg_id == 1) {
            rl.setBackgroundResource(R.drawable.bg_sob);
            ic_time.setBackgroundResource(R.drawable.ic_sob);

            ofoghCity.setText("اذان صبح به افق " + city);
            ofoghCity.setTextColor(Color.BLACK);
            dayOfWeek.setTextColor(Color.BLACK);
            timeNew.setTextColor(Color.BLACK);
            timeNew.setText(pt.getSobhAzan());

            txt1.setText("طلوع آفتاب");
            txt6.setText(pt.getToloo());

            txt2.setText("اذان ظهر");
            txt7.setText(pt.getZohrAzan());

            txt3.setText("غروب آفتاب");
            txt8.setText(pt.getGhoroob());

            txt4.setText("اذان مغرب");
            txt9.setText(pt.getMaghrebAzan());

            txt5.setText("نیمه شب شرعی");
            txt10.setText(pt.getMidnight());

        } else if (bg_id == 2) {

            rl.setBackgroundResource(R.drawable.bg_zohr);
            ic_time.setBackgroundResource(R.drawable.ic_zohr);

            ofoghCity.setText("اذان ظهر به افق " + city);
            ofoghCity.setTextColor(Color.BLACK);
            dayOfWeek.setTextColor(Color.BLACK);

            timeNew.setTextColor(Color.BLACK);
            timeNew.setText(pt.getZohrAzan());


            txt1.setText("اذان صبح");
            txt6.setText(pt.getSobhAzan());

            txt2.setText("طلوع آفتاب");
            txt7.setText(pt.getToloo());

            txt3.setText("غروب آفتاب");
            txt8.setText(pt.getGhoroob());

            txt4.setText("اذان مغرب");
            txt9.setText(pt.getMaghrebAzan());

            txt5.setText("نیمه شب شرعی");
            txt10.setText(pt.getMidnight());

        } else if (bg_id == 3) {
            rl.setBackgroundResource(R.drawable.bg_maghreb);
            ic_time.setBackgroundResource(R.drawable.ic_maghreb);

            ofoghCity.setText("اذان مغرب به افق " + city);
            ofoghCity.setTextColor(Color.WHITE);
            dayOfWeek.setTextColor(Color.WHITE);
            timeNew.setTextColor(Color.WHITE);
            timeNew.setText(pt.getMaghrebAzan());


            txt1.setText("اذان صبح");
            txt6.setText(pt.getSobhAzan());

            txt2.setText("طلوع آفتاب");
            txt7.setText(pt.getToloo());

            txt3.setText("اذان ظهر");
            txt8.setText(pt.getZohrAzan());

            txt4.setText("غروب آفتاب");
            txt9.setText(pt.getGhoroob());

            txt5.setText("نیمه شب شرعی");
            txt10.setText(pt.getMidnight());

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // mp always exists here, because onCreate creates it before the screen can go back.
        if (mp.isPlaying()) {
            mp.stop();
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mp != null && mp.isPlaying())
            mp.pause();
        mWakeLock.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWakeLock.acquire();
        // The clip is started again only in azan mode. A start after pause continues from the
        // paused position.
        if (azan_play == 1)
            mp.start();


        // The times and layout are recomputed on every resume, so a city index changed in the Set
        // screen, or a new day, is picked up.
        CalculatePrayTime();
        setData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This redraws with the current bg_id and times. It does not read any extras from the new
        // intent.
        setData();
        super.onNewIntent(intent);
    }


    @Override
    public void onDestroy() {
        // Releases the wake lock and the player acquired in onCreate.
        mWakeLock.release();
        // The receiver is unregistered only when it was created, which onCreate always does before
        // returning.
        if (mp != null)
            mp.release();
        if (updateUiReceiver != null) {
            unregisterReceiver(updateUiReceiver);
        }
        super.onDestroy();
    }
}
