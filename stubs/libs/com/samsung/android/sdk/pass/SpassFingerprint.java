// Stand-in for the Samsung Pass SDK's SpassFingerprint (not served by any registry here).
// Fingerprint hardware is a device: this plain stand-in has none, so no finger is registered and
// identification cannot start.
package com.samsung.android.sdk.pass;

import android.content.Context;

import java.util.ArrayList;

public class SpassFingerprint {

    public SpassFingerprint(Context context) {
    }

    /** Always false: there is no sensor to hold a registered finger. */
    public boolean hasRegisteredFinger() {
        return false;
    }

    /** Null allows any registered finger; kept only for the call, as no finger can match. */
    public void setIntendedFingerprintIndex(ArrayList<Integer> indexes) {
    }

    /** Always throws: identification needs the fingerprint sensor, which is not present. */
    public void startIdentify(IdentifyListener listener) {
        throw new IllegalStateException("No fingerprint hardware: identification cannot start");
    }

    /** Nothing to cancel, since identification never starts. */
    public void cancelIdentify() {
    }

    /** Receives the progress and the result code of an identification. */
    public interface IdentifyListener {
        void onFinished(int resultCode);

        void onReady();

        void onStarted();

        void onCompleted();
    }
}
