/*
 * Robolectric tests that start the app's screens and check what they write, arm and launch. The
 * splash must create three SQLite files and one hourly sync alarm before handing over to Main.
 * Main's icons, labels and drawer rows must start their screens, and the drawer opens by itself
 * until the user drags it. First-run azan preferences, the vocabulary list, the checklist and the
 * about pages are checked too. Each test starts activities through the inherited start and splash
 * helpers and reads the intents they fire through nextActivity, which yields null once nothing
 * more was started. Preferences written in one step are read by activities started later in the
 * same test, and several checks rely on that.
 */
package ir.gardetra.atabataliat;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import ir.gardetra.atabataliat.gmapsapp.ActivityMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, Main screen, drawer menu, vocabulary, checklist, sharing the app and about. */
public class MainTest extends AppTest {
    /**
     * The Robolectric application whose alarm manager and preferences the app under test writes
     * to, so the assertions read those same instances.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Alarms armed for the given receiver. */
    List<ShadowAlarmManager.ScheduledAlarm> alarms(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        // The shadow lists every alarm still scheduled. Alarms without a PendingIntent have a null
        // operation and are skipped, and the rest are kept only when the component of their saved
        // intent has the receiver's class name, so alarms for other receivers never count.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (a.operation != null && receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                found.add(a);
        return found;
    }

    /**
     * Returns every table name in a SQLite file by querying sqlite_master. The file is opened
     * read-only so the check cannot alter what the app created, and a missing file makes
     * openDatabase throw, which fails the calling test.
     */
    static List<String> tables(File db) {
        List<String> names = new ArrayList<>();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext())
                names.add(c.getString(0));
        }
        // Closed after the loop, by which point the try-with-resources has already closed the
        // cursor.
        d.close();
        return names;
    }

    @Test
    public void splashCreatesDatabasesArmsSyncAndHandsOverToMainButNotOnVolumeKey() throws Exception {
        Activity_Splash s = splash();
        // The app's databases live in this fixed folder under external storage; each file must
        // already hold the listed tables once the splash has been created.
        File dir = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/database");
        assertTrue(tables(new File(dir, "dd.sqlite")).contains("news"));
        assertTrue(tables(new File(dir, "c.sqlite")).containsAll(Arrays.asList("madahi", "sokhanrani")));
        assertTrue(tables(new File(dir, "e.sqlite")).containsAll(Arrays.asList("samera", "najaf", "karbala", "kazemein")));
        List<ShadowAlarmManager.ScheduledAlarm> sync = alarms(SyncDataReceiver.class);
        // Exactly one sync alarm with a one-hour repeat interval, so arming it twice would fail
        // here.
        assertEquals(1, sync.size());
        assertEquals(AlarmManager.INTERVAL_HOUR, sync.get(0).getIntervalMs());

        // Robolectric runs the splash's 16 s of fades while showing it, so its 1 s sound has ended.
        assertEquals(Main.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
        // A volume key press and release starts no activity, while the tap that follows still
        // starts Main, so the key's silence is not because the splash stopped reacting.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(nextActivity());
        s.findViewById(android.R.id.content).performClick();
        assertEquals(Main.class.getName(), nextActivity().getComponent().getClassName());

        // a key while the sound plays stops it, as a tap does, and Main opens once
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        s = splash();
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // END is the state a MediaPlayer enters once released, so the key both stopped and
        // released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(s.player).getState());
        assertEquals(Main.class.getName(), nextActivity().getComponent().getClassName());
        // Idling 61 s runs the clock past the 60 s sound and the fades; the null that follows
        // shows that neither the sound's end nor a timed hand-over starts Main a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(nextActivity());
        shadowOf(s.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device: a released player throws
        // No assertion follows: the test fails only if this tap reaches the released player and
        // that call throws.
        s.findViewById(android.R.id.content).performClick(); // a second tap before the splash is gone
    }

    @Test
    public void iconsAndLabelsOpenTheirScreens() {
        Main main = start(Main.class);
        // Each row is {icon id, label id, expected screen, expected "id" extra}; -1 means no
        // extra, because getIntExtra returns the -1 default when the key is absent.
        Object[][] table = {
                {R.id.map, R.id.txt_map, ActivityMap.class, -1},
                {R.id.pezeshki, R.id.txt_pezeshki, Activity_item.class, 279},
                {R.id.amadegi, R.id.txt_amadegi, Activity_item.class, 2},
                {R.id.vocab, R.id.txt_vocab, Activity_Vocab.class, -1},
                {R.id.gallry_pic, R.id.txt_gallery_pic, Activity_Pic.class, -1},
                {R.id.sound, R.id.txt_gallery_sound, Activity_Sound.class, -1},
                {R.id.ziarat, R.id.txt_ziarat, Activity_item.class, 25}};
        for (Object[] row : table)
            for (int v = 0; v < 2; v++) {
                main.findViewById((Integer) row[v]).performClick();
                Intent i = nextActivity();
                assertEquals(((Class<?>) row[2]).getName(), i.getComponent().getClassName());
                assertEquals(row[3], i.getIntExtra("id", -1));
            }
    }

    /** Draws a second of frames, as the display would, so the drawer's slide runs to its end. */
    static void frames(Main main) {
        // The decor view must already be laid out with a non-zero size, since Bitmap.createBitmap
        // throws for a zero width or height.
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms cover 960 ms of clock time; drawing the tree after each step lets
        // views that advance an animation while drawn, such as a settling drawer, move forward.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The user's finger drags the drawer in from the right edge. */
    static void swipeFromRight(View v) {
        long t = SystemClock.uptimeMillis();
        int w = v.getWidth(), y = v.getHeight() / 2;
        // Down 2 px inside the right edge, then moves every 20 px leftward, 10 ms apart, while x
        // stays above a third of the width. For a 480 px view that is down at 478, 16 moves at
        // 470, 450 … 170, and up at 160.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 2, y, 0));
        for (int x = w - 10; x > w / 3; x -= 20)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, w / 3, y, 0));
    }

    @Test
    public void drawerOpensUntilLearnedAndBackClosesItThenAsksToLeave() {
        Main main = start(Main.class);
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
        // With the drawer open, back only closes it; frames() lets the close animation finish
        // before isDrawerOpen is checked.
        main.onBackPressed();
        frames(main);
        assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
        // With the drawer closed, back shows the dialog instead of finishing.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("آیا می خواهید از برنامه خارج شوید؟", shadowOf(exit).getMessage().toString());
        // The neutral button leads to this package's details page, addressed to the store app's
        // package; idle runs the work the click posts before the intent is read.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent store = nextActivity();
        assertEquals(Uri.parse("bazaar://details?id=ir.gardetra.atabataliat"), store.getData());
        assertEquals("com.farsitel.bazaar", store.getPackage());

        // Opened by the user once, the drawer no longer opens by itself.
        swipeFromRight(main.mDrawerLayout);
        frames(main);
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("navigation_drawer_learned", false));
        // Preferences survive across start calls in one test, so a fresh Main reads the stored
        // flag and leaves the drawer closed.
        assertFalse(start(Main.class).mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void firstRunWritesAzanDefaultsKeepsChangesAndArmsAzanAlarm() {
        start(Main.class);
        SharedPreferences sp = app.getSharedPreferences("Set_prefs", 0);
        // Each default passed to getBoolean is the opposite of the expected value, so every check
        // passes only if Main wrote that key.
        assertFalse(sp.getBoolean("sob", true));
        assertTrue(sp.getBoolean("zohr", false));
        assertFalse(sp.getBoolean("shab", true));
        List<ShadowAlarmManager.ScheduledAlarm> azan = alarms(PrayTimeReceiver.class);
        assertEquals(1, azan.size());
        assertEquals("PrayTimeReceiver.Azan", shadowOf(azan.get(0).operation).getSavedIntent().getAction());
        // Trigger time minus the real clock in ms; it must fall within the next 24 hours.
        long in = azan.get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 0 && in <= 24 * 3600 * 1000L);
        // commit writes synchronously, so the next Main sees false. That it stays false shows the
        // defaults are written only when the key is absent, not on each start.
        sp.edit().putBoolean("zohr", false).commit();
        start(Main.class);
        assertFalse(sp.getBoolean("zohr", true));
    }

    /** Clicks the drawer row at pos, scrolled into view. */
    static void clickRow(Main main, int pos) {
        RecyclerView rv = main.findViewById(R.id.nav_recycler);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled to and idle runs the layout before the click.
        rv.scrollToPosition(pos);
        idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Clicks a drawer row that shows a chooser dialog, then the dialog's item. */
    static Intent dialogItem(Main main, int pos, int item) {
        clickRow(main, pos);
        // clickOnItem picks the item at that index in the latest dialog's list; the intent that
        // item starts is returned.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return nextActivity();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        Main main = start(Main.class);
        // Indexed by drawer row. Rows 0 and 8 open chooser dialogs that are checked below, and row
        // 6, the share row, has its own test, so their null entries are skipped.
        Class<?>[] screens = {null, Activity_pack.class, Activity_search.class, Activity_Time.class, Activity_place.class,
                Activity_news.class, null, Activity_contact_us.class, null, Set.class};
        for (int pos = 0; pos < screens.length; pos++)
            if (screens[pos] != null) {
                clickRow(main, pos);
                assertEquals(screens[pos].getName(), nextActivity().getComponent().getClassName());
            }
        // Row 0's first item starts an intent whose data is a stream address; its second item is
        // an ACTION_VIEW on another stream.
        assertEquals(Uri.parse("rtmp://208.75.224.165/map-alsunnah?v=1568057621/map-alsunnah.stream"), dialogItem(main, 0, 0).getData());
        Intent live = dialogItem(main, 0, 1);
        assertEquals(Intent.ACTION_VIEW, live.getAction());
        assertEquals(Uri.parse("rtmp://5.79.86.21/live/ih"), live.getData());
        for (int id = 0; id < 2; id++) {
            // Both of row 8's items open AboutUsActivity, with the item index as the "ID" extra,
            // in upper case unlike the "id" extra that Main's icons send.
            Intent about = dialogItem(main, 8, id);
            assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
            assertEquals(id, about.getIntExtra("ID", -1));
        }
    }

    @Test
    public void shareEntrySendsTheAppsPackageFile() {
        Main main = start(Main.class);
        clickRow(main, 6);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String apk = app.getApplicationInfo().publicSourceDir;
        // publicSourceDir must be set, otherwise the expected URI would contain "null".
        assertNotNull(apk);
        assertEquals(Uri.parse("file://" + apk), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void vocabCategoryShowsItsPairs() {
        Activity_Vocab vocab = start(Activity_Vocab.class);
        ((Spinner) vocab.findViewById(R.id.sp_title_toolbar)).setSelection(2);
        idle();
        RecyclerView rv = vocab.findViewById(R.id.vocab_recycler);
        // One row per two lines of the file, by integer division, so 41 lines would give 20 rows.
        assertEquals(AdapterVocab.read(vocab, "vocabs/3.txt").split("\n").length / 2, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("واحد", ((TextView) first.findViewById(R.id.arabic_vocab)).getText().toString());
        assertEquals("یک", ((TextView) first.findViewById(R.id.farsi_vocab)).getText().toString());
    }

    @Test
    public void checklistIsStoredOnBackAndShownAgain() {
        Activity_pack pack = start(Activity_pack.class);
        // Three boxes are ticked, and c21 is left clear as the control.
        int[] boxes = {R.id.checkbox_r1, R.id.checkbox_r22, R.id.checkBox_r35};
        for (int id : boxes)
            pack.findViewById(id).performClick();
        pack.onBackPressed();
        SharedPreferences sp = app.getSharedPreferences("Set_prefs", 0);
        assertTrue(sp.getBoolean("c1", false) && sp.getBoolean("c22", false) && sp.getBoolean("c35", false));
        // The default true means this passes only if back stored c21 as false, not merely left it
        // out.
        assertFalse(sp.getBoolean("c21", true));
        // A new instance reads the stored values back, so the three boxes show ticked and c21
        // unticked.
        Activity_pack again = start(Activity_pack.class);
        for (int id : boxes)
            assertTrue(((CheckBox) again.findViewById(id)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_r21)).isChecked());
    }

    @Test
    public void aboutPagesShowInstituteAndCredits() {
        String[] texts = new String[2];
        for (int id = 0; id < 2; id++) {
            // Each page gets its own intent, carrying the same "ID" extra that the drawer's about
            // items send.
            Intent i = new Intent(app, AboutUsActivity.class).putExtra("ID", id);
            texts[id] = ((TextView) start(AboutUsActivity.class, i).findViewById(R.id.about_tv)).getText().toString();
        }
        assertTrue(texts[0].startsWith("موسسه"));
        assertTrue(texts[1].contains("مدیر پروژه"));
    }
}
