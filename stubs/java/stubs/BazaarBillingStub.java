// Stand-in for the in-app billing (v3) service of the Bazaar store app (com.farsitel.bazaar),
// which this machine lacks. It answers unpaid: it owns nothing and its buy intent opens a harmless
// activity, which under Robolectric the test answers (RESULT_CANCELED, as a cancelled purchase).
// Only a test may make it paid, by a subclass among the tests overriding ownedPurchaseData().
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BazaarBillingStub extends IInAppBillingService.Stub {
    private final Context context;

    public BazaarBillingStub(Context context) {
        this.context = context;
    }

    /** The INAPP_PURCHASE_DATA json of the one owned product; none here. */
    protected String ownedPurchaseData() {
        return null;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (sku.equals(ownedSku())) {
            b.putInt("RESPONSE_CODE", 7);
            return b;
        }
        Intent i = new Intent("ir.cafebazaar.pardakht.PURCHASE").setPackage("com.farsitel.bazaar").putExtra("sku", sku);
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        if (ownedSku() != null) {
            items.add(ownedSku());
            data.add(ownedPurchaseData());
            signatures.add("");
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    private String ownedSku() {
        try {
            return ownedPurchaseData() == null ? null : new JSONObject(ownedPurchaseData()).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
