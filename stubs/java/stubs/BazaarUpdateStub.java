// Stand-in for the update-check service of the Bazaar store app (com.farsitel.bazaar), which this
// machine lacks: it reports the version code it was given for its package, -1 for any other.
package stubs;

import com.farsitel.bazaar.IUpdateCheckService;

public class BazaarUpdateStub extends IUpdateCheckService.Stub {
    private final String packageName;
    private final long versionCode;

    public BazaarUpdateStub(String packageName, long versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    @Override
    public long getVersionCode(String packageName) {
        return this.packageName.equals(packageName) ? versionCode : -1;
    }
}
