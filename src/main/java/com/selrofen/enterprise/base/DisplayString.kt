package com.selrofen.enterprise.base

import android.content.Context

/**
 * Used to indicate whether we should be displaying plain
 * raw strings, or localzied Android resources. When
 * calling [get] this determination is made automatically.
 */
sealed class DisplayString {
    /**
     * Factory overloads pick the variant by argument type, so callers write
     * DisplayString.from(R.string.x) or DisplayString.from("text") without naming a subclass.
     */
    companion object {
        fun from(stringResID: Int) = ResourceID(stringResID)
        fun from(value: String) = RawString(value)
    }

    data class ResourceID(val value: Int) : DisplayString()
    data class RawString(val value: String) : DisplayString()

    fun get(context: Context) =
        when (this) {
            is RawString -> value
            is ResourceID -> {
                // Resolved against the given context at call time, so the text follows that
                // context's current locale.
                context.getString(value)
            }
        }
}
