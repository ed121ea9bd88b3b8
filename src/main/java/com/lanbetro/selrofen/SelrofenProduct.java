/*
 * Static native setter and getter for a product type integer; this class keeps no field, so the
 * value is held on the native side.
 */
package com.lanbetro.selrofen;

public class SelrofenProduct {
    public static native void setProductType(int productType);
    public static native int getProductType();
}
