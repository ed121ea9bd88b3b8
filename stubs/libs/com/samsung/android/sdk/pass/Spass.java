// Stand-in for the Samsung Pass SDK's Spass (not served by any registry here). Fingerprint
// hardware is a device: this plain stand-in reports that there is none, so initialize throws
// and no feature is enabled.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {

    public Spass() {
    }

    /** Always throws: no Samsung Pass fingerprint hardware is present. */
    public void initialize(Context context) {
        throw new UnsupportedOperationException("Samsung Pass is not available on this device");
    }

    /** Always false: no feature of the SDK is present. */
    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
