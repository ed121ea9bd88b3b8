/*
 * Supplies the sans-serif-medium family at normal style, created anew on each call.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.graphics.Typeface

object PreferBotButtonTypefaceProvider : () -> Typeface {

    override fun invoke(): Typeface =
        Typeface.create("sans-serif-medium", Typeface.NORMAL)
}
