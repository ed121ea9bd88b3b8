/*
 * Switches hub encryption on or off and passes two long key references.
 */
package com.quavaria.spin.api.popcorn.interfaces;

public interface PopcornEncryptionInterface {

    void hubEnableEncryption(boolean enable);

    void hubSetEncryptionRefs(long keyRef1, long keyRef2);
}
