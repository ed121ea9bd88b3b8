/*
 * Lists installed browsers with label, icon and package name for opening pages outside Custom
 * Tabs, and locks down a Custom Tabs builder's extra controls. The two functions share no state.
 */
package com.selrofen.registration

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.browser.customtabs.CustomTabsIntent

import net.openid.appauth.browser.BrowserSelector

internal fun getAvailableBrowsers(context: Context, useCustomTabs: Boolean): List<BrowserInfo> {
    // With Custom Tabs in use no browser list is needed, so the result is empty.
    return if (useCustomTabs) {
        emptyList()
    } else {
        BrowserSelector.getAllBrowsers(context)
            .filter { !it.useCustomTab }
            .map {
                val packageManager = context.packageManager

                // From API 33 the flags-object overload is used; both branches pass no extra
                // flags.
                val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(
                        it.packageName,
                        PackageManager.ApplicationInfoFlags.of(0)
                    )
                } else {
                    packageManager.getApplicationInfo(it.packageName, 0)
                }
                
                val appName = packageManager.getApplicationLabel(info)
                val drawable: Drawable = packageManager.getApplicationIcon(it.packageName)

                BrowserInfo(appName, drawable, it.packageName)
            }
    }
}

/**
 * Returns the same builder so calls can chain.
 */
internal fun CustomTabsIntent.Builder.applyBrowserProperties(): CustomTabsIntent.Builder {
    this.setShareState(CustomTabsIntent.SHARE_STATE_OFF)
    this.setSendToExternalDefaultHandlerEnabled(false)
    this.setUrlBarHidingEnabled(false)
    this.setDownloadButtonEnabled(false)
    this.setBookmarksButtonEnabled(false)
    return this
}
