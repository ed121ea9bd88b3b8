/*
 * Tints a message anchor's control with the accent color on success, or with primary_1 otherwise.
 * It prefers the options button and falls back to the add-reaction icon.
 */
package com.selrofen.enterprise.messages

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import com.selrofen.enterprise.util.ViewUtil

internal object MessageOptionsTintAction : (View, Boolean) -> Unit {
    override fun invoke(anchorView: View, success: Boolean) {
        val color = if (success) {
            ViewUtil.getAttributeColor(anchorView.context, com.selrofen.enterprise.R.attr.colorAccent)
        } else {
            ViewUtil.getAttributeColor(anchorView.context, com.selrofen.enterprise.R.attr.primary_1)
        }
        // The options button id comes from the pro resource package, unlike the attribute and
        // add-reaction ids.
        val optionsButton: ImageView? = anchorView.findViewById(com.selrofen.pro.R.id.optionsButton)
        if (optionsButton != null) {
            optionsButton.imageTintList = ColorStateList.valueOf(color)
        } else {
            // Anchors without an options button tint the add-reaction icon instead
            val imgView: ImageView? = anchorView.findViewById(com.selrofen.enterprise.R.id.addReactionImageView)
            // If neither view exists, the anchor is left untouched.
            if (imgView != null) {
                imgView.imageTintList = ColorStateList.valueOf(color)
            }
        }
    }
}
