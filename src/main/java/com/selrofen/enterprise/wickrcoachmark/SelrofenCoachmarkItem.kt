/*
 * Describes one coachmark step as a sealed hierarchy with two forms. DirectItem holds the target
 * view through a WeakReference. ActionItem instead holds preActionCallback, which receives a block
 * and must call it on a WeakReference<View> once the view exists. Both forms pass their values to
 * the base constructor, so common properties read the same either way. ActionItem does not forward
 * a drawable, so its descriptionIcon is always null. The chosen ArrowDirection supplies an
 * Alignment that applies layout rules to a ConstraintSet from an AlignmentInfo.
 */
package com.selrofen.enterprise.wickrcoachmark

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintSet
import java.lang.ref.WeakReference

/**
 * Item specifying the view that should show a coachmark
 */
sealed class SelrofenCoachmarkItem(
        val titleText: String,
        val descriptionText: String,
        val targetViewBgColor: Int,
        val circle: Boolean,
        val direction: ArrowDirection,
        val bounceAnim: Boolean,
        val descriptionIcon: Drawable? = null,
        val showSkipButton: Boolean = true
) {
    /**
     * View/backgroundColor holder, to be used when we already have the view to highlight
     */
    data class DirectItem(
            val targetView: WeakReference<View>,
            val title: String,
            val description: String,
            val targetViewBackgroundColor: Int = 0,
            val useCircle: Boolean = false,
            val arrowDirection: ArrowDirection = ArrowDirection.LEFT_OR_RIGHT,
            val enableBounceAnimation: Boolean = true,
            val descriptionDrawable: Drawable? = null,
            val showSkip: Boolean = true
    ) : SelrofenCoachmarkItem(title, description, targetViewBackgroundColor, useCircle, arrowDirection, enableBounceAnimation, descriptionDrawable, showSkip)

    /**
     * View/backgroundColor holder to be used when we want to complete some action before we can get the view to highlight
     */
    data class ActionItem(
            val title: String,
            val description: String,
            val anchorViewBackgroundColor: Int = 0,
            val useCircle: Boolean = false,
            val arrowDirection: ArrowDirection = ArrowDirection.LEFT_OR_RIGHT,
            val enableBounceAnimation: Boolean = true,
            val showSkip: Boolean = true,
            val preActionCallback: (WeakReference<View>.() -> Unit) -> Unit
    ) : SelrofenCoachmarkItem(title, description, anchorViewBackgroundColor, useCircle, arrowDirection, enableBounceAnimation, showSkipButton = showSkip)


    /**
     * Strategy for placing the bubble and arrow; updateConstraints returns Unit, so any effect
     * must be made on the passed ConstraintSet.
     */
    interface Alignment {
        fun updateConstraints(cs: ConstraintSet, info: AlignmentInfo)
    }

    /**
     * Each constant builds its Alignment once, and every item using that direction shares that
     * instance; both item types default to LEFT_OR_RIGHT.
     */
    enum class ArrowDirection(val alignment: Alignment) {
        UP_OR_DOWN(UpOrDownAlignment()), LEFT_OR_RIGHT(LeftOrRightAlignment())
    }

    /**
     * The three ids are resource ids and must match views in the ConstraintSet; the flags cover
     * one edge each and can be combined.
     */
    data class AlignmentInfo(
            @IdRes val messageBubbleId: Int,
            @IdRes val arrowId: Int,
            @IdRes val anchorId: Int,
            val closeToLeft: Boolean,
            val closeToTop: Boolean,
            val closeToRight: Boolean,
            val closeToBottom: Boolean,
            val sideMargin: Int,
            val arrowMargin: Int
    )
}
