package com.selrofen.sdk

/*
 * Holds product information for the Selrofen SDK.
 */
data class SelrofenProduct(val type: ProductType, val version: Long)
