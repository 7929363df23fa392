package ir.gardetra.atabataliat.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Buys the full version through the Bazaar store's in-app billing service (v3) and keeps the
 * purchase in "Set_prefs"; also checks that the app is signed by the publisher.
 */
public class BillingHelper {
    public interface OnBillingChangeListener {
        void onChange(boolean isPremume);
    }

    private static final String STORE = "com.farsitel.bazaar";
    private static final String SKU_PREMIUM = "premium";
    private static final String KEY_PREMIUM = "premium";
    private static final int RC_PURCHASE = 1372;
    /**
     * SHA-1 of the publisher's signing certificate (40 hex digits). This project does not have
     * it: the empty string never equals a digest, so the check stays in force and fails.
     */
    private static final String PUBLISHER_SHA1 = "";

    private final Activity activity;
    private IInAppBillingService service;
    private OnBillingChangeListener listener;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            // A purchase the store already knows (another device, a reinstall) is recorded too.
            if (service != null)
                checkPurchases();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public BillingHelper(Activity activity) {
        this.activity = activity;
        Intent i = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
        i.setPackage(STORE);
        activity.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    public void setListener(OnBillingChangeListener listener) {
        this.listener = listener;
    }

    /** True when the store app is NOT installed. */
    public boolean isInstallBillingService() {
        try {
            activity.getPackageManager().getPackageInfo(STORE, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Opens the app's page in the store, or on the store's site when the store is missing. */
    public void getBillingService() {
        boolean noStore = isInstallBillingService();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((noStore ? "https://cafebazaar.ir/app/" : "bazaar://details?id=") + activity.getPackageName()));
        if (!noStore)
            i.setPackage(STORE);
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void purchasePremiume() {
        try {
            Bundle buy = service.getBuyIntent(3, activity.getPackageName(), SKU_PREMIUM, "inapp", "");
            int code = buy.getInt("RESPONSE_CODE");
            if (code == 0) {
                PendingIntent pi = buy.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(pi.getIntentSender(), RC_PURCHASE, new Intent(), 0, 0, 0);
                return;
            }
            // 7: already owned, so the store lists the purchase.
            if (code == 7 && checkPurchases())
                return;
        } catch (Exception e) {
            // Also a service not (yet) connected.
            e.printStackTrace();
        }
        tell(false);
    }

    /** Takes only its own request code; returns whether it took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PURCHASE)
            return false;
        tell(resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", -1) == 0
                && record(data.getStringExtra("INAPP_PURCHASE_DATA")));
        return true;
    }

    public void onDestroy() {
        try {
            activity.unbindService(connection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        service = null;
    }

    public static boolean isPremium(Context context) {
        return context.getSharedPreferences("Set_prefs", 0).getBoolean(KEY_PREMIUM, false);
    }

    public static boolean validateAppSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null)
                return false;
            for (Signature s : signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(s.toByteArray()))
                    hex.append(String.format("%02X", b));
                if (hex.toString().equals(PUBLISHER_SHA1))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Records a premium purchase the store lists; tells the listener when there is one. */
    private boolean checkPurchases() {
        try {
            Bundle owned = service.getPurchases(3, activity.getPackageName(), "inapp", null);
            ArrayList<String> list = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (owned.getInt("RESPONSE_CODE") == 0 && list != null)
                for (String json : list)
                    if (record(json)) {
                        tell(true);
                        return true;
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean record(String json) {
        try {
            JSONObject o = new JSONObject(json);
            if (!SKU_PREMIUM.equals(o.getString("productId")) || o.optInt("purchaseState") != 0)
                return false;
            activity.getSharedPreferences("Set_prefs", 0).edit().putBoolean(KEY_PREMIUM, true).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void tell(boolean isPremume) {
        if (listener != null)
            listener.onChange(isPremume);
    }
}
