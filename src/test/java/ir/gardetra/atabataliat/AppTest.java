package ir.gardetra.atabataliat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubs.PublisherServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the host's part (the servers' stand-in, media info, Tehran's zone) and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static PublisherServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null)
            server = PublisherServer.start(80);
    }

    @Before
    public void host() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        hostMedia();
    }

    /** Every sound the app plays is 1 s long, as a device would report it. */
    protected static void hostMedia() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads and tasks finish). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the row of item id in Activity_item's list, as the user would. */
    protected static void tapItem(Activity_item a, int id) {
        RecyclerView list = a.findViewById(R.id.doa_recycler);
        for (int i = 0; i < a.mItem.size(); i++)
            if (a.mItem.get(i).id == id)
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The splash creates the three databases and arms the sync; waits for both. */
    protected static Activity_Splash splash() throws Exception {
        Activity_Splash s = start(Activity_Splash.class);
        s.thread.join();
        return s;
    }
}
