// Stand-in for the update-check service of the Bazaar store app (com.farsitel.bazaar), which this
// machine lacks: for its package it reports the store's version code it was given when that is
// newer than the installed package's version code, and -1 otherwise or for any other package.
package stubs;

import android.content.Context;
import android.content.pm.PackageManager;

import com.farsitel.bazaar.IUpdateCheckService;

public class BazaarUpdateStub extends IUpdateCheckService.Stub {
    private final Context context;
    private final String packageName;
    private final long versionCode;

    public BazaarUpdateStub(Context context, String packageName, long versionCode) {
        this.context = context;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    @Override
    public long getVersionCode(String packageName) {
        if (!this.packageName.equals(packageName))
            return -1;
        try {
            int installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            return versionCode > installed ? versionCode : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
