/*
 * Stand-in for the native set-up of the crypto library behind com.selrofen.jni.SelrofenJNIWrapper
 * (a Robolectric shadow): it records the product type and nothing else.
 */
package com.selrofen.nativestub;

import com.selrofen.jni.SelrofenJNIWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenJNIWrapper.class)
public class ShadowSelrofenJNIWrapper {
    static int productType = -1;

    @Implementation
    protected static void initialize(int type) {
        productType = type;
    }
}
