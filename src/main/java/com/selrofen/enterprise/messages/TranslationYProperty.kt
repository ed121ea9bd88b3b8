/*
 * Exposes a TextView's translationY to dynamic animations, and reads a null view as 0.
 */
package com.selrofen.enterprise.messages

import android.widget.TextView
import androidx.dynamicanimation.animation.FloatPropertyCompat

internal class TranslationYProperty: FloatPropertyCompat<TextView>("translationY") {
    override fun setValue(textView: TextView?, value: Float) {
        // With a null view, setting the value does nothing.
        textView?.translationY = value
    }

    override fun getValue(textView: TextView?): Float {
        return textView?.translationY ?: 0f
    }
}
