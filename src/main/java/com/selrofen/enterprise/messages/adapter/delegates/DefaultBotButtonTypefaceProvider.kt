/*
 * Supplies the regular sans-serif typeface, created anew on each call.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.graphics.Typeface

object DefaultBotButtonTypefaceProvider : () -> Typeface {

    override fun invoke(): Typeface =
        Typeface.create("sans-serif", Typeface.NORMAL)
}
