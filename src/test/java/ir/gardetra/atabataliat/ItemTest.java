/*
 * Tests Activity_item's nested list browser, the prayer view with line-by-line sound, zoom, locked
 * items, DownloadDoa, search, Activity_place, the Adapter_doa text parser and convertNumber. The
 * helpers at the bottom address rows by their titles. titles() reads every row through row(),
 * which lays the list out 480 by 8000 pixels so every row has a view holder. click() taps the row
 * with the matching title and idles the looper. sounds() creates empty files at the paths
 * DownloadDoa.getPath gives, and AppTest reports each file as one second long. Lines without a
 * file advance on a timer instead. State that carries over between screens is read from the
 * "Set_prefs" preferences through prefs().
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import ir.gardetra.atabataliat.gmapsapp.ActivityMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The item browser with DownloadDoa, search and the last read place, then their rules. */
public class ItemTest extends AppTest {

    @Test
    public void listsWalkDownAndBackThroughTheHistory() {
        // Item 25 is a top-level list. Each tap moves one level deeper, and each back press goes
        // up one level.
        Activity_item a = open(25, "زیارت");
        assertEquals(Arrays.asList("آداب زیارت", "دعای کمیل", "نجف اشرف", "کربلای معلی", "کاظمین و بغداد", "سامرا"), titles(a));
        click(a, "نجف اشرف");
        click(a, "زیارت امین الله");
        assertEquals(6, list(a).getAdapter().getItemCount());
        a.onBackPressed(); // prayer -> its list
        click(a, "اماکن حرم امیرالمؤمنین (ع)");
        assertEquals("مسجد الخضراء", titles(a).get(4));
        click(a, "ایوان العلما");
        // An item page shows in mContent instead of a list. Back returns to the eight-row list the
        // page was opened from.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mContent).getVisibility());
        a.onBackPressed(); // page -> the same list
        assertEquals(8, titles(a).size());
        // Two more back presses climb to the city list and then to the top list. Only a back press
        // at the top level finishes the activity.
        a.onBackPressed();
        assertTrue(titles(a).contains("اماکن حرم امیرالمؤمنین (ع)"));
        a.onBackPressed();
        assertEquals("سامرا", titles(a).get(5));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageShowsHeadingsPictureAndMapButtons() {
        Activity_item a = open(25, "زیارت");
        click(a, "نجف اشرف");
        click(a, "کوفه");
        click(a, "مسجد کوفه");
        View page = a.findViewById(R.id.mContent);
        assertNotNull(find(page, "مسجد کوفه"));
        // Returns the first ImageView in depth-first order, which here is the picture inside its
        // frame.
        ImageView pic = (ImageView) find(page, v -> v instanceof ImageView); // the asset picture, under its frame
        assertNotNull(((BitmapDrawable) pic.getDrawable()).getBitmap());
        find(page, "نمایش روی نقشه").performClick();
        Intent map = nextActivity();
        assertEquals(ActivityMap.class.getName(), map.getComponent().getClassName());
        // Both map buttons pass place id 94; only the route button sets ROUTE to true. Opening the
        // page also stored the page as last_read with item_type 1.
        assertEquals(94, map.getIntExtra("ID", 0));
        assertFalse(map.getBooleanExtra("ROUTE", false));
        find(page, "مسیریابی").performClick();
        map = nextActivity();
        assertEquals(94, map.getIntExtra("ID", 0));
        assertTrue(map.getBooleanExtra("ROUTE", false));
        assertEquals(94, prefs().getInt("last_read", 0));
        assertEquals(1, prefs().getInt("item_type", 0));
    }

    @Test
    public void prayerPlaysItsFilesInTurnAndAdvancesOnTheTimerWhenOneIsMissing() throws Exception {
        Activity_item a = open(25, "زیارت");
        click(a, "دعای کمیل");
        View line = row(list(a), 1);
        assertEquals("اَللّهُمَّ اِنّی اَسْئَلُکَ بِرَحْمَتِکَ الَّتی وَسِعَتْ کُلَّ شَیْءٍ", text(line, R.id.doa_adapter));
        assertEquals("خدایا از تو می‌خواهم به رحمتت که همه چیز را فرا گرفته است", text(line, R.id.translate_adapter));
        // Sound file numbers here are the prayer's base number plus the row position, 1300 plus
        // the row, as the timings below show: row 1 has no file, and rows 2 to 4 do.
        sounds(1302, 1303, 1304);
        // Row 1 has no file, so no player exists yet. The row's timer moves on to row 2, whose
        // file then plays.
        line.performClick(); // no file for line 1: an 8-word line waits 800 ms
        assertNull(a.player);
        waitFor(() -> a.player != null);
        assertTrue(a.player.isPlaying());
        assertEquals(2, ((Adapter_doa) list(a).getAdapter()).playPos);
        // Each file reports one second, so after 1000 ms row 2 has ended and the highlight has
        // moved to row 3.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, ((Adapter_doa) list(a).getAdapter()).playPos);
        // Another 3000 ms lets row 4's file end as well. Past the last prepared file, playback
        // stops and the player is cleared.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(a.player); // past the last line it stops
    }

    @Test
    public void timedLinesMoveTheHighlightAndHomeStopsTheSound() throws Exception {
        Activity_item a = open(25, "زیارت");
        click(a, "دعای کمیل");
        Adapter_doa d = (Adapter_doa) list(a).getAdapter();
        sounds(1303);
        // Only row 3 has a file, so rows 1 and 2 each wait on a timer with no player. The player
        // appears at row 3, and the home button stops and clears it.
        row(list(a), 1).performClick(); // no files for lines 1 and 2: each advances on its timer
        waitFor(() -> d.playPos == 2);
        assertNull(a.player);
        waitFor(() -> a.player != null);
        a.findViewById(R.id.btn_home_menu).performClick();
        assertNull(a.player);
    }

    @Test
    public void zoomStoresTheSizeWithinItsBounds() {
        Activity_item a = open(25, "زیارت");
        View in = a.findViewById(R.id.btn_zoom_in), out = a.findViewById(R.id.btn_zoom_out);
        in.performClick();
        // The default list size sits one step below 20, since one zoom-in stores 20, and the row
        // text size follows the stored value.
        assertEquals(20, prefs().getInt("item_size", 0));
        assertEquals(20f, ((TextView) row(list(a), 0).findViewById(R.id.item_adapter)).getTextSize(), 0);
        for (int i = 0; i < 20; i++)
            out.performClick();
        // Twenty zoom-outs from 20 stop at the lower bound of 9 instead of going below it.
        assertEquals(9, prefs().getInt("item_size", 0));
        click(a, "دعای کمیل");
        for (int i = 0; i < 20; i++)
            in.performClick();
        // The prayer text keeps its own key, doaSize, with an upper bound of 31 reached by twenty
        // zoom-ins; thirty zoom-outs stop at 9.
        assertEquals(31, prefs().getInt("doaSize", 0));
        assertEquals(31f, ((TextView) row(list(a), 1).findViewById(R.id.doa_adapter)).getTextSize(), 0);
        for (int i = 0; i < 30; i++)
            out.performClick();
        assertEquals(9, prefs().getInt("doaSize", 0));
    }

    @Test
    public void lockedItemsOpenThePurchaseScreen() {
        Activity_item a = open(279, "اربعین");
        assertEquals(Arrays.asList("راهنمای مسیر پیاده‌روی", "پیاده‌روی اربعین", "زیارت اربعین"), titles(a));
        // A locked item opens Activity_kharid and leaves the list as it was. Locked items never
        // set last_read, which stays at 0.
        click(a, "راهنمای مسیر پیاده‌روی");
        assertEquals(Activity_kharid.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(3, titles(a).size());
        click(open(2, "آمادگی برای سفر"), "نکات بهداشتی سفر");
        assertEquals(Activity_kharid.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(0, prefs().getInt("last_read", 0));
    }

    @Test
    public void rowButtonDownloadsThePrayersSoundsThenTheyPlay() throws Exception {
        Activity_item a = open(25, "زیارت");
        click(a, "نجف اشرف");
        // The sound-download button shows only on rows that have prayer sounds; here that is row
        // 0, the prayer with base number 1000.
        assertEquals(View.GONE, row(list(a), 1).findViewById(R.id.btn_dl_sound).getVisibility());
        View dl = row(list(a), 0).findViewById(R.id.btn_dl_sound); // زیارت امین الله, metaid 1000
        assertEquals(View.VISIBLE, dl.getVisibility());
        dl.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The latest dialog is still the closed progress dialog, so no error alert was opened
        // after it.
        assertSame(progress, ShadowDialog.getLatestDialog()); // no error dialog
        // Seven files, 1000 to 1006, are fetched, and nothing beyond them. The prayer's first row
        // then plays straight away because its file now exists.
        for (int n = 1000; n <= 1006; n++)
            assertTrue("file " + n, sound(n).isFile());
        assertFalse(sound(1007).exists());
        click(a, "زیارت امین الله");
        row(list(a), 0).performClick();
        assertTrue(a.player.isPlaying());
    }

    @Test
    public void missingPrayerSoundsAreReported() throws Exception {
        Activity_item a = open(279, "اربعین"); // زیارت اربعین, metaid 1100: the server has none
        row(list(a), titles(a).indexOf("زیارت اربعین")).findViewById(R.id.btn_dl_sound).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        // When every file of the prayer fails, the alert message reads 6/6.
        assertEquals("Error while download file :\n6/6", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void droppedSoundsAreNotKeptAndCancelFetchesNoMore() throws Exception { // a stand-in server of its own on a free port
        // A local socket server that counts GET requests, skips the request headers, and waits for
        // a permit on hold. It then sends a chunked header and a single 7-byte chunk, and closes
        // without the final chunk, so every body arrives cut short.
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Starting with 100 permits lets every request of the first round through at once;
        // drainPermits later makes the next request block.
        Semaphore hold = new Semaphore(100);
        AtomicInteger gets = new AtomicInteger();
        daemon(() -> { // each sound breaks off after 7 bytes
            while (true) {
                Socket s = ss.accept();
                daemon(() -> {
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    if (r.readLine().startsWith("GET")) // not the connection opened by connect() alone
                        gets.incrementAndGet();
                    while (!r.readLine().isEmpty());
                    hold.acquire();
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\npartial\r\n".getBytes());
                    s.close();
                });
            }
        });
        String resources = G.resources;
        // DownloadDoa builds its URLs from G.resources, so pointing it at the local port routes
        // its requests there. The finally block restores the old value and closes the socket.
        G.resources = "http://127.0.0.1:" + ss.getLocalPort();
        try {
            Activity_item a = open(25, "زیارت");
            // Two files from number 2000. Both arrive truncated, so the alert reports 2/2, and
            // neither file may be left on disk.
            new DownloadDoa(a, 2000, 2).startDownload();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> ShadowDialog.getLatestDialog() != progress);
            assertEquals("Error while download file :\n2/2", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            assertFalse(sound(2000).exists());
            assertFalse(sound(2001).exists());

            hold.drainPermits();
            gets.set(0);
            new DownloadDoa(a, 2000, 2).startDownload();
            // With no permits, the first GET blocks on the server. The negative button of the
            // dialog then cancels the download while that request is pending.
            waitFor(() -> gets.get() == 1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // Releasing the permits and waiting 500 ms gives any later requests time to arrive;
            // the count must stay at 1 after the cancel.
            hold.release(100);
            Thread.sleep(500);
            assertEquals(1, gets.get());
        } finally {
            G.resources = resources;
            ss.close();
        }
    }

    @Test
    public void searchListsPrayersAndPlaysTheChosenOne() throws Exception {
        Activity_search s = start(Activity_search.class);
        RecyclerView results = (RecyclerView) s.findViewById(R.id.search_recycler);
        ((EditText) s.findViewById(R.id.edt_search)).setText("نیست");
        s.findViewById(R.id.btn_search).performClick();
        // A search with no results shows the not-found toast and leaves the results list empty.
        assertEquals("موردی یافت نشد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getAdapter().getItemCount());
        ((EditText) s.findViewById(R.id.edt_search)).setText("زیارت");
        s.findViewById(R.id.btn_search).performClick();
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("زیارت امین الله", text(row(results, 0), R.id.item_adapter));
        assertEquals("زیارت عاشورا", text(row(results, 1), R.id.item_adapter));
        row(results, 0).performClick();
        Intent show = nextActivity();
        // The first result opens Activity_search_show with prayer id 31; its sound files start
        // from base number 1000, so 1003 belongs to row 3.
        assertEquals(31, show.getIntExtra("ID", 0));
        Activity_search_show p = start(Activity_search_show.class, show);
        assertEquals("اَلسَّلامُ عَلَیْکَ یا اَمیرَ الْمُؤْمِنینَ", text(row(list(p), 2), R.id.doa_adapter));
        sounds(1003);
        row(list(p), 1).performClick(); // no files for lines 1 and 2: each advances on its timer
        waitFor(() -> ((Adapter_doa) list(p).getAdapter()).playPos == 2);
        waitFor(() -> p.player != null); // line 3 plays
        assertTrue(p.player.isPlaying());
        p.onBackPressed();
        // Type 1 with id 53 opens a place, whose page carries the map buttons instead of a prayer
        // list.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), Activity_search_show.class).putExtra("type", 1);
        View map = start(Activity_search_show.class, page.putExtra("ID", 53)).findViewById(R.id.mContent);
        assertNotNull(find(map, "مسیریابی")); // a place on the map
    }

    @Test
    public void placeReopensTheLastReadItemAndAnswersTheMap() {
        click(open(2, "آمادگی برای سفر"), "مدارک لازم برای سفر");
        // Without an ID, Activity_place reopens the item stored as last read: first the travel
        // page, then, after the prayer is opened, the prayer with its lines and translations.
        assertNotNull(find(start(Activity_place.class).findViewById(R.id.mContent), "مدارک سفر"));
        click(open(25, "زیارت"), "دعای کمیل");
        Activity_place p = start(Activity_place.class);
        assertEquals("دعای کمیل", ((TextView) p.findViewById(R.id.title_sound_select)).getText().toString());
        assertEquals("و به نیرویت که با آن بر همه چیز چیره شدی و همه چیز در برابرش فروتن و خوار است",
                text(row(list(p), 2), R.id.translate_adapter));
        Intent place = new Intent(RuntimeEnvironment.getApplication(), Activity_place.class).putExtra("ID", 53);
        p = start(Activity_place.class, place);
        // With an ID, the route button finishes the activity with RESULT_OK and the map button
        // with RESULT_CANCELED. This lets the caller tell the two buttons apart.
        find(p.findViewById(R.id.mContent), "مسیریابی").performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        p = start(Activity_place.class, place);
        find(p.findViewById(R.id.mContent), "نمایش روی نقشه").performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
    }

    @Test
    public void placeTimedLinesMoveTheHighlightAndLeavingEndsTheSound() throws Exception {
        click(open(25, "زیارت"), "دعای کمیل");
        ActivityController<Activity_place> c = Robolectric.buildActivity(Activity_place.class).setup();
        Activity_place p = c.get();
        Adapter_doa d = (Adapter_doa) list(p).getAdapter();
        sounds(1303);
        row(list(p), 1).performClick();
        waitFor(() -> d.playPos == 2);
        assertNull(p.player);
        waitFor(() -> p.player != null);
        // Taking the activity through pause, stop and destroy must clear its player while row 3's
        // sound is playing.
        c.pause().stop().destroy();
        assertNull(p.player);
    }

    @Test
    public void prayerTextPairsLinesWithTranslationsAndKeepsComments() {
        // A line starting with # becomes the title. Plain lines pair up as text and translation,
        // and braces mark a comment that may span lines and has no translation. A trailing
        // unpaired line gets an empty translation, which gives the five rows traced below.
        Adapter_doa d = new Adapter_doa("#عنوان\nیک\nترجمه یک\n{شرح کوتاه}\n{شرح\nبلند}\nدو\nترجمه دو\nتنها");
        assertEquals("عنوان", d.title);
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        String[] doa = {"یک", "شرح کوتاه", "شرح\nبلند", "دو", "تنها"}, tl = {"ترجمه یک", "", "", "ترجمه دو", ""};
        assertEquals(doa.length, d.getItemCount());
        for (int i = 0; i < doa.length; i++) {
            Adapter_doa.ViewHolder h = d.onCreateViewHolder(new FrameLayout(rv.getContext()), 0);
            d.onBindViewHolder(h, i);
            assertEquals(doa[i], h.doa.getText().toString());
            assertEquals(tl[i], h.translate.getText().toString());
        }
    }

    @Test
    public void convertNumberWritesBase32LowDigitFirst() {
        // Zero is a single digit. 33 is 1 + 1·32, so it has two equal digits, and a negative
        // number uses its magnitude.
        assertEquals("A", Activity_item.convertNumber(0));
        assertEquals("PP", Activity_item.convertNumber(33));
        assertEquals("PP", Activity_item.convertNumber(-33));
        // Integer.MIN_VALUE is -2^31, and 2^31 = 2·32^6, so it has six zero digits followed by the
        // digit for 2. The string form is parsed as a number first: 1000 = 8 + 31·32 gives two
        // digits.
        assertEquals("AAAAAAO", Activity_item.convertNumber(Integer.MIN_VALUE));
        assertEquals("ZU", Activity_item.convertNumber("1000"));
    }

    static Activity_item open(int id, String title) {
        return start(Activity_item.class, new Intent(RuntimeEnvironment.getApplication(), Activity_item.class)
                .putExtra("id", id).putExtra("title", title));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);
    }

    static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.doa_recycler);
    }

    /** The row at pos, the list laid out tall enough to hold every row. */
    static View row(RecyclerView rv, int pos) {
        // Idles first so that pending adapter updates are applied before the list is laid out.
        // Without a layout that tall, findViewHolderForAdapterPosition would return null for rows
        // off screen.
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> titles(Activity a) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++)
            t.add(text(row(list(a), i), R.id.item_adapter));
        return t;
    }

    static void click(Activity a, String title) {
        row(list(a), titles(a).indexOf(title)).performClick();
        idle();
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first search. The loop stops as soon as v itself matches, so v is returned in
        // preference to its children; otherwise the first match among the children is returned, or
        // null if there is none.
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null)
                return f;
        }
        return p.test(v) ? v : null;
    }

    static View find(View v, String text) {
        return find(v, x -> x instanceof TextView && ((TextView) x).getText().toString().equals(text));
    }

    /** Where the app keeps prayer sound n: external storage /Gardetra/Labbaik/ + DownloadDoa.getPath(n). */
    static File sound(int n) {
        // DownloadDoa is built with a null context only to call getPath.
        return new File(android.os.Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/" + new DownloadDoa(null, 0, 0).getPath(n));
    }

    interface Job {
        void run() throws Exception;
    }

    /**
     * Exceptions are swallowed, so the server threads end silently once the socket is closed in
     * the test's finally block. Daemon threads do not keep the JVM running.
     */
    static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Dummy sound files for the given numbers (media info comes from AppTest). */
    static void sounds(int... numbers) throws Exception {
        for (int n : numbers) {
            sound(n).getParentFile().mkdirs();
            // createNewFile returns false for an existing file, so the assertion fails if a test
            // asks for the same number twice.
            assertTrue(sound(n).createNewFile());
        }
    }
}
