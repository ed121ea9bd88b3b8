/*
 * Global layout listener that runs its function once. On the first layout pass it unregisters
 * itself, then calls the function.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.view.View
import android.view.ViewTreeObserver

class OneShotGlobalLayoutListener(private val view: View,
                                  private val func: () -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        func.invoke()
    }
}
