package com.selrofen.sdk

/**
 * The id, not the ordinal, is what SelrofenSDK.initialize hands to the native layer, so reordering
 * entries is harmless but changing an id is not.
 */
enum class ProductType(val id: Int) {
  PRODUCT_MESSENGER(0),
  PRODUCT_PRO(1),
  PRODUCT_PLUS(2)
}
