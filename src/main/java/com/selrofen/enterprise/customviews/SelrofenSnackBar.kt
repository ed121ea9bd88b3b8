package com.selrofen.enterprise.customviews

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.BaseTransientBottomBar.Duration
import com.selrofen.enterprise.R

/**
 * Snackbar whose content is SelrofenSnackBarView; the same view also serves as its content animation
 * callback.
 */
class SelrofenSnackBar(
    parentView: ViewGroup,
    private val content: SelrofenSnackBarView
) : BaseTransientBottomBar<SelrofenSnackBar>(parentView, content, content) {
    
    companion object {
        fun make(parent: ViewGroup, message: CharSequence, @Duration duration: Int): SelrofenSnackBar {
            val context = parent.context
            val content = SelrofenSnackBarView(context)
            content.setMessage(message)
            
            return SelrofenSnackBar(findOrCreateSuitableParent(parent), content).setDuration(duration)
        }
        
        private fun findOrCreateSuitableParent(currentParent: ViewGroup): ViewGroup {
            // Walks at most one level up: uses the parent if it is a CoordinatorLayout, else wraps
            // the given view.
            if (currentParent !is CoordinatorLayout && currentParent.parent != null) {
                if (currentParent.parent is CoordinatorLayout) {
                    return currentParent.parent as CoordinatorLayout
                }
                
                // wrap the current parent in a new CoordinatorLayout that takes its place in the hierarchy
                val coordinator = CoordinatorLayout(currentParent.context)
                val group = currentParent.parent as ViewGroup
                val index = group.indexOfChild(currentParent)
                val params = currentParent.layoutParams
                // The view must be detached before it can be added to the new coordinator, or
                // addView throws.
                group.removeView(currentParent)
                // Inserted at the wrapped view's former index with its layout params, so its
                // position among its siblings is kept.
                group.addView(coordinator, index, params)
                coordinator.addView(currentParent, MATCH_PARENT, MATCH_PARENT)
                return coordinator
            }
            
            return currentParent
        }
    }
    
    init {
        // make the bar's own background transparent
        view.setBackgroundColor(Color.TRANSPARENT)
    }
    
    fun setIcon(@DrawableRes iconRes: Int): SelrofenSnackBar {
        content.setIconRes(iconRes)
        return this
    }
    
    fun setActionButtonIcon(@DrawableRes iconRes: Int): SelrofenSnackBar {
        content.setActionButtonIconRes(iconRes)
        return this
    }
    
    fun setActionButton(text: String, callback: ActionClickListener): SelrofenSnackBar {
        // Wraps the callback so the listener gets this snackbar, not the clicked view.
        content.setActionButton(text, View.OnClickListener { callback.onActionClick(this) })
        return this
    }
    
    fun setAnimationDuration(duration: Long): SelrofenSnackBar {
        content.setAnimationDuration(duration)
        return this
    }
    
    override fun show() {
        // add anchor padding if needed
        if (anchorView != null) {
            // Extra bottom padding applies only when anchored; otherwise it is reset to 0 in case
            // an earlier show added it.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight,
                            context.resources.getDimensionPixelSize(R.dimen.selrofen_snackbar_anchorPadding))
        } else {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)
        }
        
        // stretch the view to the parent's width
        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        
        // hide the action button if its text is blank
        content.hideActionButtonIfNeeded()
        
        // Layout and button visibility are settled before the base class adds and animates the
        // view.
        super.show()
    }
    
    interface ActionClickListener {
        fun onActionClick(snackbar: SelrofenSnackBar)
    }
}
