/*
 * Drives the app's launch in a Robolectric run. It installs BazaarBillingStub and BazaarUpdateStub
 * through StoreStubs, builds the manifest's launcher activity, waits for its thread, fires due
 * alarms and runs the services they start, then builds Main from the intent the splash started. It
 * prints every visible non-empty text, the texts of any showing dialog and the notification
 * titles, then closes the drawer and draws the window into target/start.png.
 */
package ir.gardetra.atabataliat;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.BazaarBillingStub;
import stubs.BazaarUpdateStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README), not a test: Robolectric, the host, creates G from the manifest and
 * launches the launcher activity; this plays the host's part (the servers' and the store's
 * stand-ins, media info, due alarms), lets the splash hand over to Main, prints the texts on
 * screen and, the drawer closed, saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both are installed before any activity is built.
        StoreStubs.install(app, new BazaarBillingStub(app), new BazaarUpdateStub(app.getPackageName(), 2));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent but is cast to Activity_Splash, so any
        // other launcher fails here with ClassCastException.
        Activity_Splash splash = (Activity_Splash) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
        // Waits for the splash's thread to end before alarms fire and the main looper runs.
        splash.thread.join();
        fireDueAlarms(app);
        // Moves the main looper's clock five seconds ahead so delayed posts run and the splash's
        // next activity gets recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        idle();
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        main.onBackPressed(); // the user closes the drawer that opened by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Uses the root's laid-out size; createBitmap throws unless width and height are both
        // positive.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /** Fires the alarms that are due and runs the services they start, as a device would. */
    static void fireDueAlarms(Application app) throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only alarms whose trigger time has already passed on the real clock are sent; later ones
        // are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis())
                alarm.operation.send();
        idle();
        Intent service;
        // Every started service is built as SyncDataService, whatever its intent names. The
        // two-second sleep gives its background work real time before the looper is drained again.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(SyncDataService.class, service).create().startCommand(0, 1);
            Thread.sleep(2000);
            idle();
        }
    }

    private static void print(View v) {
        // A view that is not visible is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
