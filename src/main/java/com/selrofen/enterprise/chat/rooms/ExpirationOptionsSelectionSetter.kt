package com.selrofen.enterprise.chat.rooms

import android.view.View

/**
 * Helper function to handle setting selection state for expiration options.
 */
internal object ExpirationOptionsSelectionSetter : (View, Boolean) -> Unit {
    /**
     * Marks the anchor view selected or not, so its selector drawable shows the current choice.
     */
    override fun invoke(anchorView: View, isSelected: Boolean) {
        anchorView.isSelected = isSelected
    }
}
