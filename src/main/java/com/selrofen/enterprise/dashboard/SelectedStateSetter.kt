/*
 * Callable that sets the given view's selected state to the given flag.
 */
package com.selrofen.enterprise.dashboard

import android.view.View

private object SelectedStateSetter : (View, Boolean) -> Unit {
    override fun invoke(anchorView: View, isSelected: Boolean) {
        anchorView.isSelected = isSelected
    }

}
