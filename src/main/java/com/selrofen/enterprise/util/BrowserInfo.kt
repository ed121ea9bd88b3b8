/*
 * Bundles a display label, an icon and a package name into one value.
 */
package com.selrofen.enterprise.util

import android.graphics.drawable.Drawable

data class BrowserInfo(
    val label: CharSequence,
    val icon: Drawable,
    val packageName: String
)
