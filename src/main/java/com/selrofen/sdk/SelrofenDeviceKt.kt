/*
 * Declares two private string constants, visible only within this file.
 */
@file:JvmName("SelrofenDeviceKt")

package com.selrofen.sdk

private const val ANDROID_ID_DEPRECATED = "9774d56d682e549c"
private const val DEVICE_SALT_CACHE_FILE = "ds.wic"
