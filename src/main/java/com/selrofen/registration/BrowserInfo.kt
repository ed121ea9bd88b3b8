/*
 * Holds a browser's display label, icon and package name together.
 */
package com.selrofen.registration

import android.graphics.drawable.Drawable

data class BrowserInfo(
    val label: CharSequence,
    val icon: Drawable,
    val packageName: String
)
