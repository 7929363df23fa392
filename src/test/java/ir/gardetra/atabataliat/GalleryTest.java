/*
 * Drives the picture gallery, the sound gallery, the sound player and Download through Robolectric
 * against the server that AppTest starts on port 80. Each gallery test first calls synced(). It
 * runs the splash to create the databases, fires the sync alarm the splash armed, and polls rows()
 * until the synced tables are filled. It then empties the queue of started intents so that
 * nextActivity() returns only the test's own launches. Screens are started one after another from
 * the intent the previous screen queued, so each step checks both the extras passed and the screen
 * built from them. Downloads run off the main thread and are awaited with waitFor.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture and sound galleries over the synced rows, and Download's failure. */
public class GalleryTest extends AppTest {
    /**
     * NOTICE is only a prefix: assertNotice() requires the empty-list alert message to start with
     * it. The other constants are exact toast texts compared against ShadowToast.
     */
    static final String NOTICE = "کاربر گرامی!";
    static final String ASK_PIC = "ابتدا عکس را دانلود کنید";
    static final String ASK_SOUND = "ابتدا صوت را دانلود کنید";
    static final String END = "انتهای لیست";

    @Test
    public void pictureGalleryOpensCityGridPagerDownloadsAndSetsAs() throws Exception {
        synced();
        Activity_Pic pic = start(Activity_Pic.class);
        RecyclerView cities = pic.findViewById(R.id.sound_recycler);
        idle();
        // The city list lays out four rows; its first and fourth rows are identified by their
        // titles through text().
        assertEquals(4, cities.getChildCount());
        assertEquals("نجف", text(cities, 0));
        assertEquals("سامرا", text(cities, 3));
        cities.getChildAt(0).performClick();
        Intent toGrid = nextActivity();
        // The default of -1 makes a missing city_id extra fail the check instead of matching id 0.
        assertEquals(0, toGrid.getIntExtra("city_id", -1));
        ImageGridActivity grid = start(ImageGridActivity.class, toGrid);
        GridView cells = grid.findViewById(R.id.grid);
        idle();
        // The picture at grid index 1 is clicked with position 1, so the pager must open on page 1
        // rather than on the first picture.
        assertEquals(3, cells.getAdapter().getCount());
        assertEquals("najaf2.png", ((BaseItemAdapter) cells.getAdapter().getItem(1)).name);
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        ImagePagerActivity pager = start(ImagePagerActivity.class, nextActivity());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        // Before the file is on disk, set-as-background only shows the download-first toast, so
        // nextActivity() returns null.
        pager.findViewById(R.id.image_set_bg).performClick();
        assertEquals(ASK_PIC, ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
        pager.findViewById(R.id.pic_dl).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/Images/najaf2.png");
        // The wait requires both the file and a closed progress dialog, so the byte comparison
        // reads a finished write and not a partial file.
        waitFor(() -> file.exists() && !ShadowDialog.getLatestDialog().isShowing());
        // The stub server's source file is read relative to the test working directory, and the
        // saved copy must match it byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/pics/najaf2.png").toPath()), Files.readAllBytes(file.toPath()));
        // Once the file exists, the same button launches a chooser that wraps ATTACH_DATA on the
        // local file's URI.
        pager.findViewById(R.id.image_set_bg).performClick();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(file), attach.getData());

        // cities still belongs to Activity_Pic, so this taps its fourth city. The grid for that
        // city has no rows and shows the notice alert instead.
        cities.getChildAt(3).performClick(); // Samarra: the server has no pictures
        start(ImageGridActivity.class, nextActivity());
        assertNotice();
    }

    @Test
    public void soundGalleryPlaysStepsDownloadsAndShares() throws Exception {
        synced();
        Activity_Sound sound = start(Activity_Sound.class);
        RecyclerView list = sound.findViewById(R.id.sound_recycler);
        idle();
        assertEquals("مداحی", text(list, 0));
        assertEquals("سخنرانی", text(list, 1));
        // A category replaces the rows of the same RecyclerView with its own entries, three here.
        // Back restores the two category rows instead of finishing the activity.
        list.getChildAt(0).performClick();
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("مداحی شب اول محرم", text(list, 0));
        sound.onBackPressed(); // back inside a list returns to the two lists
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("فلسفه اربعین", text(list, 1));
        // The player receives sound_id 0, the position of the tapped entry in the list it was
        // opened from.
        list.getChildAt(0).performClick();
        Intent toPlayer = nextActivity();
        assertEquals(0, toPlayer.getIntExtra("sound_id", -1));
        Activity_SoundPlayer player = start(Activity_SoundPlayer.class, toPlayer);
        assertPlaying(player, "آداب زیارت", DataSource.toDataSource("http://downloads.example/sounds/sokhanrani1.ogg"));

        // At the first entry, previous only shows the end-of-list toast and next moves to entry 1.
        // ShadowToast.reset() clears that toast, so the second END check can only pass because
        // next at the last entry raised it again.
        player.findViewById(R.id.btn_prv_player).performClick();
        assertEquals(END, ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.btn_nxt_player).performClick();
        assertPlaying(player, "فلسفه اربعین", DataSource.toDataSource("http://downloads.example/sounds/sokhanrani2.ogg"));
        ShadowToast.reset();
        player.findViewById(R.id.btn_nxt_player).performClick();
        assertEquals(END, ShadowToast.getTextOfLatestToast());

        // Sharing before the download only shows a toast and starts nothing.
        player.findViewById(R.id.song_share).performClick();
        assertEquals(ASK_SOUND, ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
        player.findViewById(R.id.song_set_Rington_dl).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/sounds/sokhanrani2.ogg");
        waitFor(() -> file.exists() && !ShadowDialog.getLatestDialog().isShowing());
        // The sound is checked by length against the server's source file, not byte for byte.
        assertEquals(new File("stubs/server/files/sounds/sokhanrani2.ogg").length(), file.length());
        player.findViewById(R.id.song_share).performClick();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(file), stream);

        // After the download, entry 0 still streams from its URL while entry 1 plays the local
        // file. The expected local path contains a double slash, and the two DataSource values
        // must match exactly.
        player.findViewById(R.id.btn_prv_player).performClick();
        assertPlaying(player, "آداب زیارت", DataSource.toDataSource("http://downloads.example/sounds/sokhanrani1.ogg"));
        player.findViewById(R.id.btn_nxt_player).performClick();
        assertPlaying(player, "فلسفه اربعین", DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/Gardetra/Labbaik//sounds/sokhanrani2.ogg"));
    }

    @Test
    public void unreachableSoundToastsAndClosesTheLoadingDialog() throws Exception {
        // Fills the shared sound list directly, without a sync. The shadow player is told to throw
        // IOException for that source, so the player must close its loading dialog and show the
        // connection-error toast.
        BaseItemAdapter item = new BaseItemAdapter();
        item.name = "none.ogg";
        item.contentdata = "http://downloads.example/sounds/none.ogg";
        Activity_Sound.Struct_Sounds.clear();
        Activity_Sound.Struct_Sounds.add(item);
        ShadowMediaPlayer.addException(DataSource.toDataSource(item.contentdata), new IOException("unreachable"));
        start(Activity_SoundPlayer.class, new Intent(RuntimeEnvironment.getApplication(), Activity_SoundPlayer.class).putExtra("sound_id", 0));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("مشکل در ارتباط! دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundListBeforeTheSyncShowsNotice() throws Exception {
        // Without fireDueAlarms the tables exist but are empty, so opening the first category
        // shows the notice alert.
        splash(); // the tables exist, the sync has not run
        Activity_Sound sound = start(Activity_Sound.class);
        RecyclerView list = sound.findViewById(R.id.sound_recycler);
        idle();
        list.getChildAt(0).performClick();
        assertNotice();
    }

    @Test
    public void failedDownloadToastsAndLeavesNoFile() throws Exception {
        // A bare Activity is enough as Download's context. The server has no none.png, so the
        // download fails: the toast appears after the dialog closes, and no partial file may
        // remain at the target path.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/Images/none.png");
        new Download(activity, "http://downloads.example/pics/none.png", "/Images/", "none.png").startDownload();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ارتباط قطع شد\nدوباره امتحان کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
    }

    /** The splash creates the databases and arms the sync; the due sync fills them from the server. */
    static void synced() throws Exception {
        splash();
        // Runs the due sync alarm that the splash armed; the sync then fills the databases from
        // the server.
        AppStart.fireDueAlarms(RuntimeEnvironment.getApplication());
        // Waits until one table from each of the two databases has both its rows. rows() returns
        // -1 while a database cannot be opened, so the loop keeps polling instead of failing.
        waitFor(() -> rows("e.sqlite", "kazemein") == 2 && rows("c.sqlite", "sokhanrani") == 2);
        while (nextActivity() != null) ; // the splash's hand-over to Main
    }

    /**
     * Returns -1 on any RuntimeException from opening or counting, for example while the file or
     * the table does not exist yet.
     */
    static long rows(String db, String table) {
        String path = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/database/" + db).getPath();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(d, table);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Reads the child at index row, not the adapter position, so it is only valid while the rows
     * in question are laid out from the top.
     */
    static String text(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_adapter)).getText().toString();
    }

    /**
     * The mediaPlayer field is read through reflection on every poll and again afterwards, so the
     * checks use whichever MediaPlayer the field holds once playback is running.
     */
    static void assertPlaying(Activity_SoundPlayer player, String title, DataSource source) throws Exception {
        waitFor(() -> ((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
        MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(source, shadowOf(mp).getDataSource());
        assertEquals(title, ((TextView) player.findViewById(R.id.title_sound_select)).getText().toString());
    }

    /**
     * Uses the latest alert dialog; the message only has to start with NOTICE, and the rest of the
     * text is not checked.
     */
    static void assertNotice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(NOTICE));
    }
}
