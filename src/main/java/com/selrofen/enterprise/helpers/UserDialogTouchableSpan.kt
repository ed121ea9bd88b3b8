/*
 * Turns a run of text into a tappable user mention. Drawing uses the theme's accent colour with no
 * underline. A tap walks the context wrapper chain to the hosting FragmentActivity and shows that
 * user's profile dialog on its fragment manager.
 */
package com.selrofen.enterprise.helpers

import android.content.Context
import android.content.ContextWrapper
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.util.ViewUtil

/**
 * A mention of another user: drawn in the accent colour, a tap opens that user's profile.
 */
class UserDialogTouchableSpan(private val context: Context, private val userId: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        // The tapped view's own context is tried first, then the context given at construction; if
        // neither leads to a FragmentActivity, the tap does nothing.
        val activity = findActivity(widget.context) ?: findActivity(context) ?: return
        UserProfileDialogFragment.showDialog(userId, activity.supportFragmentManager)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ViewUtil.getAttributeColor(context, R.attr.colorAccent)
        ds.isUnderlineText = false
    }

    /**
     * Peels off ContextWrapper layers one at a time until a FragmentActivity appears. A null
     * context, or a context that is not a wrapper, ends the loop with null.
     */
    private fun findActivity(context: Context?): FragmentActivity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is FragmentActivity) return current
            current = current.baseContext
        }
        return null
    }
}
