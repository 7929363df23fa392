/*
 * Makes the app see the store as installed: bind intents addressed to the store's package for
 * billing and for update checks are answered with the given binders, and a PackageInfo for that
 * package is added to the shadow package manager. paid() returns a billing binder that already
 * owns the premium product.
 */
package ir.gardetra.atabataliat;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.robolectric.Shadows;

import stubs.BazaarBillingStub;

/** Test helper: registers the store's stand-in services with Robolectric, as an installed Bazaar. */
public class StoreStubs {
    static final String STORE = "com.farsitel.bazaar";

    public static void install(Application app, IBinder billing, IBinder update) {
        bind(app, "ir.cafebazaar.pardakht.InAppBillingService.BIND", "InAppBillingService", billing);
        bind(app, "com.farsitel.bazaar.service.UpdateCheckService.BIND", "UpdateCheckService", update);
        // Without an installed package under STORE the app takes its no-store path, as
        // withoutStoreBuyOpensStorePage shows.
        PackageInfo info = new PackageInfo();
        info.packageName = STORE;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A billing stand-in that owns the premium product: the paid case, for tests only. */
    public static BazaarBillingStub paid(Context context) {
        return new BazaarBillingStub(context) {
            @Override
            protected String ownedPurchaseData() {
                return "{\"productId\":\"premium\",\"purchaseToken\":\"test-token\",\"purchaseState\":0,\"developerPayload\":\"\"}";
            }
        };
    }

    private static void bind(Application app, String action, String service, IBinder binder) {
        // The intent carries both the action and the store package, so only a bind intent with
        // that same action and package receives this binder.
        Intent i = new Intent(action).setPackage(STORE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(STORE, STORE + ".service." + service), binder);
    }
}
