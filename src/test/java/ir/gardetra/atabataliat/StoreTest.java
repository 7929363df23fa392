/*
 * Robolectric tests of the premium purchase and the store update check, each reaching the purchase
 * screen through Main's premium icon. Without the store package, the buy button shows a toast and
 * opens the store's web page. With StoreStubs installed, a cancelled result leaves the app unpaid,
 * while a billing binder that already owns the premium product makes the user premium as soon as
 * the screen opens; the icon is then hidden and items open in place. A failed signature check
 * brings a dialog that cannot be cancelled, and an update notification is posted only when the
 * update binder reports this package at a higher version.
 */
package ir.gardetra.atabataliat;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ir.gardetra.atabataliat.billing.BillingHelper;
import stubs.BazaarBillingStub;
import stubs.BazaarUpdateStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Main's premium icon opens the purchase screen. */
    Activity_kharid kharidFromMain(Main main) {
        main.findViewById(R.id.ic_Premiume).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_kharid.class.getName(), i.getComponent().getClassName());
        Activity_kharid k = start(Activity_kharid.class, i);
        // idle runs work posted while the screen started, so the caller sees it settled.
        idle();
        return k;
    }

    @Test
    public void withoutStoreBuyOpensStorePage() {
        Activity_kharid k = kharidFromMain(start(Main.class));
        k.findViewById(R.id.kharid).performClick();
        assertEquals("بازار را نصب کنید", ShadowToast.getTextOfLatestToast());
        Intent page = shadowOf(k).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://cafebazaar.ir/app/ir.gardetra.atabataliat", page.getDataString());
    }

    @Test
    public void cancelledPurchaseLeavesUserUnpaid() {
        StoreStubs.install(app, new BazaarBillingStub(app), new BazaarUpdateStub("x", 1));
        Activity_kharid k = kharidFromMain(start(Main.class));
        k.findViewById(R.id.kharid).performClick();
        ShadowActivity.IntentSenderRequest buy = shadowOf(k).getLastIntentSenderRequest();
        // The request code of the last IntentSender request is fed back with RESULT_CANCELED, as
        // when the user leaves the store's purchase flow.
        k.onActivityResult(buy.requestCode, Activity_kharid.RESULT_CANCELED, null);
        assertEquals(k.getString(R.string.purchaseCancel), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingHelper.isPremium(app));
        assertFalse(k.isFinishing());
    }

    @Test
    public void paidPurchaseUnlocksPremium() {
        StoreStubs.install(app, StoreStubs.paid(app), new BazaarUpdateStub("x", 1));
        // Kept as a controller so Main can be paused and resumed below, after which it no longer
        // shows the premium icon.
        ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
        Activity_kharid k = kharidFromMain(mc.get());
        // No buy click is needed: the owned purchase is picked up when the purchase screen opens,
        // and that screen then closes.
        assertTrue(BillingHelper.isPremium(app));
        assertEquals(k.getString(R.string.purchaseOK), ShadowToast.getTextOfLatestToast());
        assertTrue(k.isFinishing());
        mc.pause().resume();
        assertEquals(View.GONE, mc.get().findViewById(R.id.ic_Premiume).getVisibility());
        // Each pair is {"id" extra of the item screen, row tapped}; with premium, the tap starts
        // no other activity and the content view is shown in place.
        int[][] lockedIn = {{2, 26}, {279, 115}};
        for (int[] p : lockedIn) {
            Activity_item a = start(Activity_item.class, new Intent(app, Activity_item.class).putExtra("id", p[0]));
            tapItem(a, p[1]);
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(View.VISIBLE, a.findViewById(R.id.mContent).getVisibility());
        }
    }

    @Test
    public void unsignedAppIsBlocked() {
        // validateAppSignature returns false in this test build, and Main then shows a dialog that
        // stays up and cannot be cancelled.
        assertFalse(BillingHelper.validateAppSignature(app));
        start(Main.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
    }

    @Test
    public void updateNotifiesOnlyForANewerVersionOfThisPackage() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StoreStubs.install(app, new BazaarBillingStub(app), new BazaarUpdateStub("other.app", 5));
        // The update binder reports another package, so no notification is posted; the next two
        // installs replace the binders for the same intents.
        start(Main.class);
        idle();
        assertEquals(0, shadowOf(nm).size());
        StoreStubs.install(app, new BazaarBillingStub(app), new BazaarUpdateStub(app.getPackageName(), 1));
        start(Main.class); // the store has the installed version
        idle();
        assertEquals(0, shadowOf(nm).size());
        // Only a version of this package above the installed one brings notification 1, whose
        // intent opens this package's details page in the store app.
        StoreStubs.install(app, new BazaarBillingStub(app), new BazaarUpdateStub(app.getPackageName(), 5));
        start(Main.class);
        idle();
        Notification n = shadowOf(nm).getNotification(1);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("bazaar://details?id=ir.gardetra.atabataliat", open.getDataString());
        assertEquals("com.farsitel.bazaar", open.getPackage());
    }
}
