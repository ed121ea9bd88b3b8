/*
 * Tints a view's options button with the accent color on success, or with the primary_1 color
 * otherwise.
 */
package com.selrofen.enterprise.messages

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import com.selrofen.enterprise.util.ViewUtil

internal object LinkPreviewOptionsTintAction : (View, Boolean) -> Unit {
    override fun invoke(anchorView: View, success: Boolean) {
        val color = if (success) {
            ViewUtil.getAttributeColor(anchorView.context, com.selrofen.enterprise.R.attr.colorAccent)
        } else {
            ViewUtil.getAttributeColor(anchorView.context, com.selrofen.enterprise.R.attr.primary_1)
        }
        // The safe call skips the tint when the anchor has no view with this id, so anchors
        // without the button are left unchanged.
        anchorView.findViewById<ImageView>(com.selrofen.pro.R.id.optionsButton)?.imageTintList = ColorStateList.valueOf(color)
    }
}
