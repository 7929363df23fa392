/*
 * Robolectric tests of the news path, run against the inherited server object; the tests read its
 * per-news visit counts and the form messages it received. The sync test fires due alarms after
 * the splash, waits for the background work to fill three SQLite files, set G's download addresses
 * and post one notification, then opens that notification and checks the visit it reports. The
 * list test seeds the news table, opens an item and checks its text, picture, link and single
 * visit report. The contact test checks that the form rejects a malformed email and posts the
 * fields otherwise, and the last test checks that C2D skips its listener without a connected
 * network. Because the app works asynchronously, the tests poll with waitFor and use short sleeps
 * before asserting that something did not happen.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** News, sync, contact us and C2D's offline path. */
public class NewsTest extends AppTest {

    /**
     * G.tasks_news is static and outlives each test in the same JVM, so it is emptied before every
     * test and the size checks start from zero.
     */
    @Before
    public void clearNews() {
        G.tasks_news.clear();
    }

    /**
     * Counts rows with queryNumEntries; the finally block closes the database even when the query
     * throws, so repeated polls by waitFor leave no connection open.
     */
    static long rows(String db, String table) {
        File f = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/database/" + db);
        SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(d, table);
        } finally {
            d.close();
        }
    }

    static String text(Activity a, int id) {
        // trim drops surrounding whitespace, such as line breaks left after an HTML paragraph once
        // its tags are stripped.
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void syncFillsLinksDatabasesAndNotifiesNewestNewsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set to "none" so the wait below can tell when the sync has replaced each address.
        G.map_najaf_karbal = G.map_kazemein_samera = G.resources = "none";
        splash();
        AppStart.fireDueAlarms(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sync runs off the main thread, so this polls until all table counts, the resources
        // address and exactly one notification are present together.
        waitFor(() -> rows("dd.sqlite", "news") == 3 && rows("c.sqlite", "madahi") == 3
                && rows("c.sqlite", "sokhanrani") == 2 && rows("e.sqlite", "najaf") == 3
                && rows("e.sqlite", "karbala") == 3 && rows("e.sqlite", "kazemein") == 2
                && "http://downloads.example/resources".equals(G.resources)
                && shadowOf(nm).size() == 1);
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld()); // the service ends its run
        assertEquals("http://downloads.example/najaf-karbala.zip", G.map_najaf_karbal);
        assertEquals("http://downloads.example/kazemein-samera.zip", G.map_kazemein_samera);
        // a newer news notification leaves the older one opening its own news
        Robolectric.buildService(SyncDataService.class).create().get().setNotification(4, "خبر تازه", "", "", "");
        // Fetched by id 3: posting the newer news must not have changed what this notification
        // opens.
        Notification n = shadowOf(nm).getNotification(3);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Activity_NewsDesc.class.getName(), open.getComponent().getClassName());
        // the notification opens news 3 and reports its visit under its own id
        int before = server.visits(3);
        Activity_NewsDesc desc = start(Activity_NewsDesc.class, open);
        assertEquals("نقشه آفلاین نجف و کربلا", text(desc, R.id.title_noty));
        waitFor(() -> server.visits(3) == before + 1);

        nm.cancelAll(); // the user opened it; the next sync brings no newer news
        // Reset again so the wait below knows when the second sync has finished.
        G.resources = "none";
        AppStart.fireDueAlarms(app);
        waitFor(() -> "http://downloads.example/resources".equals(G.resources));
        // A fixed 500 ms grace plus idle gives a late notification the chance to post before the
        // count is checked as zero.
        Thread.sleep(500);
        idle();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void newsListOpensItemWithTextPictureLinkAndReportsFirstViewOnce() throws Exception {
        splash();
        File f = new File(Environment.getExternalStorageDirectory(), "Gardetra/Labbaik/database/dd.sqlite");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The table is emptied and refilled with two known rows, news 7 with no picture or link
        // and news 8 with both, so the checks do not depend on synced data.
        db.execSQL("DELETE FROM news");
        db.execSQL("INSERT INTO news (id,title,content,image,link) VALUES (?,?,?,?,?)", new Object[]{7,
                "آغاز ثبت‌نام کاروان‌ها", "<p>ثبت‌نام از <b>اول مرداد</b></p>", "", ""});
        db.execSQL("INSERT INTO news (id,title,content,image,link) VALUES (?,?,?,?,?)", new Object[]{8,
                "ساعت کار مرز مهران", "<p>مرز مهران <b>شبانه‌روزی</b> باز است.</p>",
                "http://downloads.example/news/2.png", "http://www.publisher.example/news/2"});
        db.close();

        Activity_news news = start(Activity_news.class);
        idle();
        RecyclerView list = (RecyclerView) news.findViewById(R.id.doa_recycler);
        assertEquals(2, list.getChildCount());
        // Child 1 is news 8, the second row inserted.
        TextView row = (TextView) list.getChildAt(1).findViewById(R.id.item_adapter);
        assertEquals("ساعت کار مرز مهران", row.getText().toString());
        list.getChildAt(1).performClick();
        Intent open = nextActivity();
        assertEquals(Activity_NewsDesc.class.getName(), open.getComponent().getClassName());
        // The extra is the row position 1, not the news id 8, yet the visit below is counted under
        // id 8.
        assertEquals(1, open.getIntExtra("id", -1));

        int before = server.visits(8);
        Activity_NewsDesc desc = start(Activity_NewsDesc.class, open);
        assertEquals("ساعت کار مرز مهران", text(desc, R.id.title_noty));
        // The shown content has lost its HTML tags.
        assertEquals("مرز مهران شبانه‌روزی باز است.", text(desc, R.id.content_noty));
        assertEquals("http://www.publisher.example/news/2", text(desc, R.id.link_noty));
        ImageView pic = (ImageView) desc.findViewById(R.id.pic_noty);
        // The picture downloads in the background, so this waits until a drawable is set and the
        // loading view is hidden; no toast means no failure was reported.
        waitFor(() -> pic.getDrawable() != null
                && desc.findViewById(R.id.loading_pic_noty).getVisibility() == View.GONE);
        assertNull("picture failed", ShadowToast.getLatestToast());
        waitFor(() -> server.visits(8) == before + 1);
        // Opening the same news again must not report another visit: after a 500 ms grace the
        // count is still exactly one more than before.
        start(Activity_NewsDesc.class, open);
        Thread.sleep(500);
        idle();
        assertEquals(before + 1, server.visits(8));

        news.findViewById(R.id.btn_home_menu).performClick();
        assertTrue(news.isFinishing());
        // G.tasks_news keeps one entry per news row; neither reopening the screen nor recreating
        // it, as on rotation, adds duplicates.
        start(Activity_news.class); // reopened from the drawer, each title shows once
        assertEquals(2, G.tasks_news.size());
        Robolectric.buildActivity(Activity_news.class).setup().recreate(); // rotated
        assertEquals(2, G.tasks_news.size());
    }

    @Test
    public void contactFormChecksEmailThenPostsAndCloses() throws Exception {
        Activity_contact_us a = start(Activity_contact_us.class);
        ((EditText) a.findViewById(R.id.edt_name_contact)).setText("علی رضایی");
        ((EditText) a.findViewById(R.id.edt_title_contact)).setText("پرسش");
        ((EditText) a.findViewById(R.id.edt_email_contact)).setText("ali-at-example");
        ((EditText) a.findViewById(R.id.edt_content_contact)).setText("سلام & خدانگهدار");
        // Index of the message that this test's valid send will add.
        int before = server.messages().size();
        // The address has no '@', so the send shows the toast and posts nothing; the 300 ms sleep
        // gives any stray post time to arrive before the count is compared.
        a.findViewById(R.id.send_contact).performClick();
        assertEquals("لطفا ایمیل خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(before, server.messages().size());

        ((EditText) a.findViewById(R.id.edt_email_contact)).setText("ali@example.com");
        a.findViewById(R.id.send_contact).performClick();
        // The activity finishes once the post succeeds, so this wait also covers the network round
        // trip.
        waitFor(a::isFinishing);
        assertEquals("پیام شما ارسال شد", ShadowToast.getTextOfLatestToast());
        Map<String, String> m = server.messages().get(before);
        assertEquals("علی رضایی", m.get("name"));
        assertEquals("پرسش", m.get("title"));
        assertEquals("ali@example.com", m.get("email"));
        // The '&' in the content must reach the server intact rather than splitting the form
        // field.
        assertEquals("سلام & خدانگهدار", m.get("content"));
    }

    @Test
    public void c2dOfflineFetchesNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the online check at the end can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        AtomicBoolean called = new AtomicBoolean();
        C2D c2d = new C2D().url("http://sync.example/apps/atabat/services/notificationsV3.php")
                .listener(data -> called.set(true));
        // check() is tried with no active network and then with a disconnected Wi-Fi network;
        // neither may reach the listener.
        shadowOf(cm).setActiveNetworkInfo(null);
        c2d.check();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        c2d.check();
        // The listener would be called in the background, so a 500 ms grace comes before the
        // check.
        Thread.sleep(500);
        assertFalse(called.get());
        shadowOf(cm).setActiveNetworkInfo(online); // the same call online does reach the listener
        c2d.check();
        // Polling until the listener runs shows that the address and listener work, so the earlier
        // false came from being offline.
        waitFor(called::get);
    }
}
