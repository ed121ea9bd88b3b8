/*
 * show reads the screen size class and asks the subclass for its content view. It then places that
 * view either in a popup below the anchor or in a bottom sheet. Both containers send the back key
 * to the back-pressed listener, which can swallow it by returning true. Both report closing to
 * onDismissed, which tells the popup listener, drops the container references and calls the
 * dismiss listener. contentView is only set once show has run.
 */
package com.selrofen.enterprise.dialog

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil

/**
 * A dialog whose content comes from [createLayout]. On tablets, or when asked to on phones, it is
 * shown as a popup next to its anchor view; otherwise as a bottom sheet.
 */
abstract class SmartDialog {

    /**
     * The container in use; onDismissed sets both of these back to null.
     */
    private var bottomSheet: BottomSheetDialog? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Kept so that onDismissed can pass it to the popup listener.
     */
    private var anchorView: View? = null
    /**
     * Returning true consumes the back press; null or false lets the dialog close.
     */
    private var backPressedListener: (() -> Boolean)? = null
    private var popupListener: ((View, Boolean) -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    /**
     * Set by show from createLayout; reading it before show throws.
     */
    lateinit var contentView: View
        private set

    val isShowing: Boolean
        get() = bottomSheet?.isShowing == true || popupWindow?.isShowing == true

    /**
     * Builds the dialog's content; popupStyle tells whether it shows as a popup or a bottom sheet.
     */
    abstract fun createLayout(context: Context, popupStyle: Boolean): View

    fun setBackPressedListener(listener: () -> Boolean) {
        backPressedListener = listener
    }

    /**
     * Called with the anchor view and true when the popup opens, and false when it closes.
     */
    fun setPopupListener(listener: (View, Boolean) -> Unit) {
        popupListener = listener
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    open fun show(context: Context, anchorView: View? = null, showPopupOnPhone: Boolean = false): SmartDialog {
        // A screen size class of LARGE or above counts as a tablet; a phone's smaller class gets a
        // bottom sheet unless showPopupOnPhone is set.
        val isTablet = (context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        // A popup needs an anchor, so a null anchorView always gives a bottom sheet.
        val popupStyle = anchorView != null && (isTablet || showPopupOnPhone)
        contentView = createLayout(context, popupStyle)
        this.anchorView = anchorView
        if (popupStyle) {
            // Non-null here, because popupStyle is only true with an anchor.
            showPopup(context, anchorView!!)
        } else {
            showBottomSheet(context)
        }
        return this
    }

    /**
     * Passes no showPopupOnPhone, so on phones this overload always uses a bottom sheet.
     */
    fun show(fragment: Fragment, anchorView: View? = null): SmartDialog =
        show(fragment.requireContext(), anchorView)

    /**
     * Dismisses whichever container exists; the dismiss listener of each then leads to
     * onDismissed.
     */
    open fun dismiss() {
        bottomSheet?.dismiss()
        popupWindow?.dismiss()
    }

    private fun showPopup(context: Context, anchor: View) {
        // Created focusable so that it receives key events, which the back-key handling below
        // needs.
        val popup = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popup.setBackgroundDrawable(ColorDrawable(ViewUtil.getAttributeColor(context, R.attr.primary_8)))
        // 8dp of elevation converted to pixels.
        popup.elevation = context.resources.displayMetrics.density * 8
        popup.isOutsideTouchable = true
        // Lets the content view take key focus so that BACK reaches its key listener.
        contentView.isFocusableInTouchMode = true
        contentView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Acts on key up only, and consumes both the up and down events for BACK; a true
                // from the listener keeps the popup open.
                if (backPressedListener?.invoke() != true) dismiss()
                true
            } else false
        }
        popup.setOnDismissListener { onDismissed() }
        popupWindow = popup
        // The listener hears of the opening before the popup is shown.
        popupListener?.invoke(anchor, true)
        popup.showAsDropDown(anchor)
    }

    private fun showBottomSheet(context: Context) {
        val dialog = object : BottomSheetDialog(context) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                // A true from the listener swallows the back press; otherwise the sheet handles it
                // as usual.
                if (backPressedListener?.invoke() != true) super.onBackPressed()
            }
        }
        dialog.setContentView(contentView)
        dialog.setOnDismissListener { onDismissed() }
        bottomSheet = dialog
        // The sheet is built and stored but not shown for a finishing or destroyed activity,
        // because adding a window to such an activity can throw.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        dialog.show()
    }

    private fun onDismissed() {
        // Reports the close with false only when show was given an anchor.
        anchorView?.let { popupListener?.invoke(it, false) }
        bottomSheet = null
        popupWindow = null
        dismissListener?.invoke()
    }
}
