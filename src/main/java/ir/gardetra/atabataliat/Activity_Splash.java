/*
 * Shows a full-screen splash that plays a short clip and fades in a header, five text images and a
 * footer on a staggered schedule, then opens Main. While the layout is built, a background thread
 * clears the old database path under external storage, recreates the directory, opens three SQLite
 * databases into G's static fields and then calls SyncDataReceiver.getNews. The splash ends when
 * the clip completes, on a tap, or on any key except volume; all of these go through onCompletion.
 * Image sizes scale from a 720x1280 design by the smaller of the two screen ratios.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

public class Activity_Splash extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * Created in onCreate. onClick and onDestroy both release it.
     */
    MediaPlayer player = null;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * This is the root that gardetraPath and the database file names are appended to in
     * createDataBase.
     */
    public final String DIR_SDCARD = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * Appended to DIR_SDCARD in createDataBase. The thread in onCreate spells out the same path as
     * a literal, so both must change together.
     */
    String gardetraPath = "/Gardetra/Labbaik/";

    Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The file work runs off the main thread, so setContentView and playback do not wait for
        // it. Any exception is only logged. A failure then leaves G's database fields as they
        // were, and the splash still goes on to Main.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(Environment.getExternalStorageDirectory(), "/Gardetra/Labbaik/database");
                    if (file.exists()) {
                        // The boolean result of delete is not checked. Either way,
                        // createDirIfNotExists below makes sure the directory exists before any
                        // database is opened.
                        file.delete();
                    }

                    createDirIfNotExists("/Gardetra/Labbaik/database");
                    // This must run after the directory exists, because openOrCreateDatabase
                    // creates the database file but not its parent folders. getNews runs next on
                    // this same thread, so it sees G's databases already opened.
                    createDataBase();
                    SyncDataReceiver.getNews(Activity_Splash.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("solgi","error->"+e.toString());
                }
            }
        });
        thread.start();

        setContentView(R.layout.activity_splash);

        // Completion of this clip moves the app to Main through onCompletion, which is registered
        // as the listener just below.
        player = MediaPlayer.create(this, R.raw.s);
        player.setScreenOnWhilePlaying(true);
        player.setLooping(false);
        player.start();
        player.setOnCompletionListener(this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;


        // Example: a 1080x1920 screen gives 1.5 for both ratios, so the header becomes 538x415. A
        // 720x1600 screen gives 1.25 and 1.0, so ratio is 1.0 and the images keep their design
        // size. Using the smaller ratio keeps every image inside both dimensions.
        float ratioHight = screenHeight / 1280f;
        float ratioWidth = screenWidth / 720f;
        float ratio = Math.min(ratioHight, ratioWidth);


        RelativeLayout.LayoutParams param;
        param = (RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.splash_center_tazhib)).getLayoutParams();
        // Margins are plain pixel values and are not scaled by ratio.
        param.setMargins(20, 30, 20, 0);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.width = (int) (359 * ratio);
        param.height = (int) (277 * ratio);

        // Each text image is placed BELOW the one before it, header then t1 to t5. Reordering or
        // renaming an id breaks the chain.
        ImageView splash_t1 = (ImageView) findViewById(R.id.splash_t1);
        param = (RelativeLayout.LayoutParams) splash_t1.getLayoutParams();
        param.width = (int) (647 * ratio);
        param.height = (int) (120 * ratio);
        param.setMargins(20, 30, 20, 0);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.BELOW, R.id.splash_center_tazhib);
        splash_t1.setLayoutParams(param);

        ImageView splash_t2 = (ImageView) findViewById(R.id.splash_t2);
        param = (RelativeLayout.LayoutParams) splash_t2.getLayoutParams();
        param.width = (int) (390 * ratio);
        param.height = (int) (115 * ratio);
        param.setMargins(20, 30, 20, 0);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.BELOW, R.id.splash_t1);
        splash_t2.setLayoutParams(param);

        ImageView splash_t3 = (ImageView) findViewById(R.id.splash_t3);
        param = (RelativeLayout.LayoutParams) splash_t3.getLayoutParams();
        param.width = (int) (390 * ratio);
        param.height = (int) (115 * ratio);
        param.setMargins(20, 30, 20, 0);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.BELOW, R.id.splash_t2);
        splash_t3.setLayoutParams(param);

        ImageView splash_t4 = (ImageView) findViewById(R.id.splash_t4);
        param = (RelativeLayout.LayoutParams) splash_t4.getLayoutParams();
        param.width = (int) (388 * ratio);
        param.height = (int) (127 * ratio);
        param.setMargins(20, 30, 20, 0);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.BELOW, R.id.splash_t3);
        splash_t4.setLayoutParams(param);

        ImageView splash_t5 = (ImageView) findViewById(R.id.splash_t5);
        param = (RelativeLayout.LayoutParams) splash_t5.getLayoutParams();
        param.width = (int) (390 * ratio);
        param.height = (int) (115 * ratio);
        param.setMargins(20, 30, 20, 0);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.BELOW, R.id.splash_t4);
        splash_t5.setLayoutParams(param);

        // The footer is anchored to the parent bottom, independent of the chain above it.
        ImageView footer = (ImageView) findViewById(R.id.splash_gardetra_footer);
        param = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        param.width = (int) (653 * ratio);
        param.height = (int) (103 * ratio);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.bottomMargin = 10;
        footer.setLayoutParams(param);


        // Schedule in milliseconds: header and footer fade in over 0 to 1000, t1 over 1000 to
        // 3000, t2 from 5000, t3 from 8000, t4 from 11000 and t5 from 14000, so the last one
        // finishes at 16000.
        Animation anim = createAnimation(0, 1000);
        findViewById(R.id.splash_center_tazhib).setAnimation(anim);
        anim.start();

        anim = createAnimation(0, 1000);
        findViewById(R.id.splash_gardetra_footer).setAnimation(anim);
        anim.start();

        anim = createAnimation(1000, 2000);
        findViewById(R.id.splash_t1).setAnimation(anim);
        anim.start();

        anim = createAnimation(5000, 2000);
        findViewById(R.id.splash_t2).setAnimation(anim);
        anim.start();

        anim = createAnimation(8000, 2000);
        findViewById(R.id.splash_t3).setAnimation(anim);
        anim.start();

        anim = createAnimation(11000, 2000);
        findViewById(R.id.splash_t4).setAnimation(anim);
        anim.start();

        anim = createAnimation(14000, 2000);
        findViewById(R.id.splash_t5).setAnimation(anim);
        anim.start();

        // The listener sits on the content root, so a tap on the screen area ends the splash.
        getWindow().getDecorView().findViewById(android.R.id.content).setOnClickListener(this);

    }

    /**
     * Builds an alpha fade from 0 to 1 that begins after start ms and lasts duration ms. It is
     * wrapped in an AnimationSet built with false, so the set does not impose its own
     * interpolator. The repeat count is set on the set, not on the fade.
     */
    private Animation createAnimation(int start, int duration) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setStartOffset(start);
        fadeIn.setDuration(duration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.setRepeatCount(1);

        return animation;
    }

    /**
     * This is also called directly by onClick, which onKeyUp calls too. finish() keeps the splash
     * out of the back stack.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The player is stopped and released only while it is still playing. After release only
        // onDestroy's release may touch it, so a second tap before the splash is gone skips it.
        if (!isFinishing() && player.isPlaying()) {
            player.stop();
            player.release();
        }

        // This runs whether or not the player was stopped here, so every tap leads to Main.
        onCompletion(player);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;
        // Volume keys are consumed and return true, so adjusting the volume never dismisses the
        // splash. Any other key dismisses it through onClick(null) and is then passed on to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ret = true;
        } else {
            onClick(null);
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    public void createDataBase() {
        // Opens or creates three database files under the database directory and stores them in
        // G's static fields for the rest of the app. CREATE TABLE IF NOT EXISTS leaves existing
        // tables as they are when this runs again.
        G.databaseNews = SQLiteDatabase.openOrCreateDatabase(DIR_SDCARD+gardetraPath+"/database/dd.sqlite", null);
        G.databaseNews.execSQL("CREATE  TABLE  IF NOT EXISTS "
                + "news (id INTEGER PRIMARY KEY, title TEXT, content TEXT, " +
                "image TEXT, link TEXT )");

        G.databaseSounds = SQLiteDatabase.openOrCreateDatabase(DIR_SDCARD+gardetraPath+"/database/c.sqlite", null);
        G.databaseSounds.execSQL("CREATE  TABLE  IF NOT EXISTS "
                + "madahi (id INTEGER PRIMARY KEY, title TEXT, image TEXT, name TEXT, content TEXT )");
        G.databaseSounds.execSQL("CREATE  TABLE  IF NOT EXISTS "
                + "sokhanrani (id INTEGER PRIMARY KEY, title TEXT, image TEXT, name TEXT, content TEXT )");

        G.databaseImages = SQLiteDatabase.openOrCreateDatabase(DIR_SDCARD+gardetraPath+"/database/e.sqlite", null);
        G.databaseImages.execSQL("CREATE  TABLE  IF NOT EXISTS "
                + "samera (id INTEGER PRIMARY KEY, name TEXT, content TEXT )");
        G.databaseImages.execSQL("CREATE  TABLE  IF NOT EXISTS "
                + "najaf (id INTEGER PRIMARY KEY, name TEXT, content TEXT )");
        G.databaseImages.execSQL("CREATE  TABLE  IF NOT EXISTS "
                + "karbala (id INTEGER PRIMARY KEY, name TEXT, content TEXT )");
        G.databaseImages.execSQL("CREATE  TABLE  IF NOT EXISTS "
                + "kazemein (id INTEGER PRIMARY KEY, name TEXT, content TEXT )");

        Log.e("solgi", "createDataBase");
    }

    /**
     * The path is resolved relative to the external storage root. The method returns true when
     * something already exists at that path or when mkdirs succeeds. It returns false only when
     * mkdirs fails, and that case is also logged.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("Problem creatin folder", "koo");
                ret = false;
            }
        }
        return ret;
    }
}
