/*
 * Static forwarders that let callers, Java ones included, reach Context extension functions as
 * ContextUtils.x(context, ...). Each method passes its arguments to the extension of the same name
 * and returns that result unchanged, with no checks or state of its own.
 */
package com.selrofen.enterprise.util

import android.content.Context
import androidx.annotation.AttrRes
import androidx.fragment.app.FragmentManager
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import java.io.File

/**
 * Call form `ContextUtils.x(context, ...)` of the Context extensions in ContextUtils.kt, as callers
 * use it.
 */
object ContextUtils {

    @JvmStatic
    fun toDp(context: Context, px: Int): Int = context.toDp(px)

    @JvmStatic
    fun getFragmentManager(context: Context): FragmentManager? = context.getFragmentManager()

    /**
     * Whatever the extension does on a missing file or a failed decryption reaches the caller
     * unchanged.
     */
    @JvmStatic
    fun getDecryptedFile(context: Context, metaData: AttachmentMetaData): File = context.getDecryptedFile(metaData)

    @JvmStatic
    fun canUseBiometricPrompt(context: Context): Boolean = context.canUseBiometricPrompt()

    @JvmStatic
    fun canUseSystemLockScreen(context: Context): Boolean = context.canUseSystemLockScreen()

    @JvmStatic
    fun colorForAttribute(context: Context, @AttrRes attrRes: Int): Int = context.colorForAttribute(attrRes)

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean = context.hasPermission(permission)
}
