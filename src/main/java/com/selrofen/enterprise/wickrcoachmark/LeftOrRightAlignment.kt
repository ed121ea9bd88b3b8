/*
 * Places a coachmark's arrow beside its anchor and its message bubble beside the arrow by
 * rewriting their connections, margins, bias, rotation and translation in a ConstraintSet. When
 * closeToRight is true, the arrow goes on the anchor's start side pointing right and the bubble
 * goes to the arrow's start; otherwise both go on the anchor's end side with the arrow pointing
 * left. The arrow is placed first, and the bubble connects to the arrow's id, so it follows
 * wherever the arrow lands.
 */
package com.selrofen.enterprise.wickrcoachmark

import androidx.constraintlayout.widget.ConstraintSet

/**
 * This class updates constraints for the arrow and message bubble composing a [SelrofenCoachmarkItem]
 * to align them properly at the left or right side of the anchor view.
 */
class LeftOrRightAlignment: SelrofenCoachmarkItem.Alignment {

    companion object {
        /** The arrow will be pointing to the left */
        const val ARROW_POINT_LEFT_DEGREES = 180f
        /** The arrow will be pointing to the right */
        const val ARROW_POINT_RIGHT_DEGREES = 0f
    }

    /**
     * Both flags come from closeToRight, so the bubble always lands on the arrow's side of the
     * anchor. For an anchor near the right edge, pointRight is true and toRight is false, which
     * puts the bubble left of a right-pointing arrow.
     */
    override fun updateConstraints(cs: ConstraintSet, info: SelrofenCoachmarkItem.AlignmentInfo) {
        updateArrowAlignment(cs, info, info.closeToRight)
        updateMessageBubbleAlignment(cs, info, !info.closeToRight)
    }

    private fun updateArrowAlignment(cs: ConstraintSet, info: SelrofenCoachmarkItem.AlignmentInfo, pointRight: Boolean) {
        // Align arrow top and bottom with anchor top and bottom
        cs.connect(info.arrowId, ConstraintSet.TOP, info.anchorId, ConstraintSet.TOP)
        cs.connect(info.arrowId, ConstraintSet.BOTTOM, info.anchorId, ConstraintSet.BOTTOM)
        // Zeroing both vertical margins keeps the arrow centred between the anchor's top and
        // bottom; a margin left in the set on one side would shift it.
        cs.setMargin(info.arrowId, ConstraintSet.TOP, 0)
        cs.setMargin(info.arrowId, ConstraintSet.BOTTOM, 0)

        if (pointRight) {
            cs.setRotation(info.arrowId, ARROW_POINT_RIGHT_DEGREES)
            // Dropping the start connection leaves the arrow held only by its end, which meets the
            // anchor's start, with arrowMargin as the gap; otherwise it stays constrained on both
            // sides.
            cs.clear(info.arrowId, ConstraintSet.START)
            cs.setMargin(info.arrowId, ConstraintSet.START, 0)
            cs.connect(info.arrowId, ConstraintSet.END, info.anchorId, ConstraintSet.START)
            cs.setMargin(info.arrowId, ConstraintSet.END, info.arrowMargin)
        } else {
            cs.setRotation(info.arrowId, ARROW_POINT_LEFT_DEGREES)
            cs.clear(info.arrowId, ConstraintSet.END)
            cs.setMargin(info.arrowId, ConstraintSet.END, 0)
            cs.connect(info.arrowId, ConstraintSet.START, info.anchorId, ConstraintSet.END)
            cs.setMargin(info.arrowId, ConstraintSet.START, info.arrowMargin)
        }
    }

    private fun updateMessageBubbleAlignment(cs: ConstraintSet, info: SelrofenCoachmarkItem.AlignmentInfo, toRight: Boolean) {
        // Reset translation
        cs.setTranslation(info.messageBubbleId, 0f, 0f)

        if (toRight) {
            cs.connect(info.messageBubbleId, ConstraintSet.START, info.arrowId, ConstraintSet.END)
            cs.connect(info.messageBubbleId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // Bias 0 keeps the bubble against the arrow's end when it is narrower than the room up
            // to the parent's end. constrainedWidth makes a wider bubble shrink to that room, less
            // sideMargin.
            cs.setHorizontalBias(info.messageBubbleId, 0f)
            cs.constrainedWidth(info.messageBubbleId, true)
            cs.setMargin(info.messageBubbleId, ConstraintSet.START, 0)
            cs.setMargin(info.messageBubbleId, ConstraintSet.END, info.sideMargin)
        } else {
            cs.connect(info.messageBubbleId, ConstraintSet.END, info.arrowId, ConstraintSet.START)
            cs.connect(info.messageBubbleId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            // Mirror of the branch above: bias 1 keeps the bubble against the arrow's start.
            cs.setHorizontalBias(info.messageBubbleId, 1f)
            cs.constrainedWidth(info.messageBubbleId, true)
            cs.setMargin(info.messageBubbleId, ConstraintSet.END, 0)
            cs.setMargin(info.messageBubbleId, ConstraintSet.START, info.sideMargin)
        }

        when {
            // closeToTop is tested before closeToBottom, so if both are set the bubble is pinned
            // to the top.
            info.closeToTop -> {
                cs.connect(info.messageBubbleId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                cs.connect(info.messageBubbleId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // We try aligning the top to the top of the parent
                cs.setVerticalBias(info.messageBubbleId, 0f)
                // Example: with a parent 800 high and sideMargin 16, a short bubble's top sits at
                // y=16. A bubble taller than 768 is limited to 768.
                cs.constrainedHeight(info.messageBubbleId, true)
                cs.setMargin(info.messageBubbleId, ConstraintSet.TOP, info.sideMargin)
                cs.setMargin(info.messageBubbleId, ConstraintSet.BOTTOM, info.sideMargin)
            }
            info.closeToBottom -> {
                cs.connect(info.messageBubbleId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                cs.connect(info.messageBubbleId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // We try aligning the bottom to the bottom of the parent
                cs.setVerticalBias(info.messageBubbleId, 1f)
                cs.constrainedHeight(info.messageBubbleId, true)
                cs.setMargin(info.messageBubbleId, ConstraintSet.TOP, info.sideMargin)
                cs.setMargin(info.messageBubbleId, ConstraintSet.BOTTOM, info.sideMargin)
            }
            else -> {
                // Away from both edges, the bubble is centred on the arrow rather than on the
                // parent. With the arrow's centre at y=400 and a bubble 120 high, bias 0.5 places
                // it from 340 to 460, and the unconstrained height lets it exceed the arrow's
                // height.
                cs.connect(info.messageBubbleId, ConstraintSet.TOP, info.arrowId, ConstraintSet.TOP)
                cs.connect(info.messageBubbleId, ConstraintSet.BOTTOM, info.arrowId, ConstraintSet.BOTTOM)
                // We try centering the bubble
                cs.setVerticalBias(info.messageBubbleId, 0.5f)
                cs.constrainedHeight(info.messageBubbleId, false)
                cs.setMargin(info.messageBubbleId, ConstraintSet.TOP, 0)
                cs.setMargin(info.messageBubbleId, ConstraintSet.BOTTOM, 0)
            }
        }
    }

}
