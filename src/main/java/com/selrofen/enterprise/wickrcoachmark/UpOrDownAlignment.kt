/*
 * Places a coachmark's arrow above or below its anchor and its message bubble on the far side of
 * the arrow by rewriting connections, margins, bias, rotation and translation in a ConstraintSet.
 * When closeToTop is true, the arrow goes under the anchor pointing up and the bubble goes under
 * the arrow; otherwise both go above, with the arrow pointing down. The arrow is placed first, and
 * the bubble connects to the arrow's id, so it follows the arrow.
 */
package com.selrofen.enterprise.wickrcoachmark

import androidx.constraintlayout.widget.ConstraintSet
import com.selrofen.enterprise.coachmarks.ScreenUtils

/**
 * This class updates constraints for the arrow and message bubble composing a [SelrofenCoachmarkItem]
 * to align them properly at the up or down side of the anchor view.
 */
class UpOrDownAlignment: SelrofenCoachmarkItem.Alignment {

    companion object {
        /** The arrow will be pointing down */
        const val ARROW_POINT_DOWN_DEGREES = 90f
        /** The arrow will be pointing up */
        const val ARROW_POINT_UP_DEGREES = 270f
        /** In dp, vertical translation applied to the message bubble placed below or above the arrow */
        const val MESSAGE_BUBBLE_OFFSET = 22
    }

    override fun updateConstraints(cs: ConstraintSet, info: SelrofenCoachmarkItem.AlignmentInfo) {
        // Both flags come from closeToTop, so the bubble always lands on the arrow's side of the
        // anchor. Near the top edge, pointUp is true and aboveArrow is false.
        updateArrowAlignment(cs, info, info.closeToTop)
        updateMessageBubbleAlignment(cs, info, !info.closeToTop)
    }

    private fun updateArrowAlignment(cs: ConstraintSet, info: SelrofenCoachmarkItem.AlignmentInfo, pointUp: Boolean) {
        // Align arrow start and end with anchor start and end
        cs.connect(info.arrowId, ConstraintSet.START, info.anchorId, ConstraintSet.START)
        cs.connect(info.arrowId, ConstraintSet.END, info.anchorId, ConstraintSet.END)
        // Zero start and end margins keep the arrow horizontally centred on the anchor.
        cs.setMargin(info.arrowId, ConstraintSet.START, 0)
        cs.setMargin(info.arrowId, ConstraintSet.END, 0)

        if (pointUp) {
            cs.setRotation(info.arrowId, ARROW_POINT_UP_DEGREES)
            // Clearing the bottom leaves the arrow hanging only from the anchor's bottom, with
            // arrowMargin as the gap between them.
            cs.clear(info.arrowId, ConstraintSet.BOTTOM)
            cs.connect(info.arrowId, ConstraintSet.TOP, info.anchorId, ConstraintSet.BOTTOM)
            cs.setMargin(info.arrowId, ConstraintSet.BOTTOM, 0)
            cs.setMargin(info.arrowId, ConstraintSet.TOP, info.arrowMargin)
        } else {
            // Mirror of the branch above: the top is cleared and the arrow's bottom meets the
            // anchor's top, rotated to point down at it.
            cs.clear(info.arrowId, ConstraintSet.TOP)
            cs.setRotation(info.arrowId, ARROW_POINT_DOWN_DEGREES)
            cs.connect(info.arrowId, ConstraintSet.BOTTOM, info.anchorId, ConstraintSet.TOP)
            cs.setMargin(info.arrowId, ConstraintSet.TOP, 0)
            cs.setMargin(info.arrowId, ConstraintSet.BOTTOM, info.arrowMargin)
        }
    }

    private fun updateMessageBubbleAlignment(cs: ConstraintSet, info: SelrofenCoachmarkItem.AlignmentInfo, aboveArrow: Boolean) {
        // Position the bubble vertically
        if (aboveArrow) {
            cs.connect(info.messageBubbleId, ConstraintSet.BOTTOM, info.arrowId, ConstraintSet.TOP)
            cs.connect(info.messageBubbleId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // Bias 1 keeps the bubble against the arrow's top. constrainedHeight shrinks a bubble
            // taller than the room up to the parent's top, less sideMargin.
            cs.setVerticalBias(info.messageBubbleId, 1f)
            cs.constrainedHeight(info.messageBubbleId, true)
            // Positive y is downward, so this moves the bubble MESSAGE_BUBBLE_OFFSET dp, converted
            // to pixels, down toward the arrow. A translation is applied after layout, so the
            // constraints set here are unchanged.
            cs.setTranslation(info.messageBubbleId, 0f, ScreenUtils.dpToPx(MESSAGE_BUBBLE_OFFSET).toFloat())
            cs.setMargin(info.messageBubbleId, ConstraintSet.TOP, info.sideMargin)
            cs.setMargin(info.messageBubbleId, ConstraintSet.BOTTOM, 0)
        } else {
            cs.connect(info.messageBubbleId, ConstraintSet.TOP, info.arrowId, ConstraintSet.BOTTOM)
            cs.connect(info.messageBubbleId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            cs.setVerticalBias(info.messageBubbleId, 0f)
            cs.constrainedHeight(info.messageBubbleId, true)
            // Negative, because a bubble below the arrow must move up toward it.
            cs.setTranslation(info.messageBubbleId, 0f, -ScreenUtils.dpToPx(MESSAGE_BUBBLE_OFFSET).toFloat())
            cs.setMargin(info.messageBubbleId, ConstraintSet.BOTTOM, info.sideMargin)
            cs.setMargin(info.messageBubbleId, ConstraintSet.TOP, 0)
        }

        // Position the bubble horizontally
        when {
            // closeToLeft is tested first, so if both side flags are set the bubble is pinned to
            // the start.
            info.closeToLeft -> {
                cs.connect(info.messageBubbleId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cs.connect(info.messageBubbleId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                // We try aligning the start to the start of the parent
                cs.setHorizontalBias(info.messageBubbleId, 0f)
                // Example: with a parent 400 wide and sideMargin 16, a bubble 200 wide starts at
                // x=16. One wider than 368 is limited to 368.
                cs.constrainedWidth(info.messageBubbleId, true)
                cs.setMargin(info.messageBubbleId, ConstraintSet.START, info.sideMargin)
                cs.setMargin(info.messageBubbleId, ConstraintSet.END, info.sideMargin)
            }
            info.closeToRight -> {
                cs.connect(info.messageBubbleId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cs.connect(info.messageBubbleId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                // We try aligning the end to the end of the parent
                cs.setHorizontalBias(info.messageBubbleId, 1f)
                cs.constrainedWidth(info.messageBubbleId, true)
                cs.setMargin(info.messageBubbleId, ConstraintSet.START, info.sideMargin)
                cs.setMargin(info.messageBubbleId, ConstraintSet.END, info.sideMargin)
            }
            else -> {
                // Away from both side edges, the bubble is centred on the arrow and so on the
                // anchor. An arrow centred at x=200 and a bubble 300 wide give a span of 50 to
                // 350.
                cs.connect(info.messageBubbleId, ConstraintSet.START, info.arrowId, ConstraintSet.START)
                cs.connect(info.messageBubbleId, ConstraintSet.END, info.arrowId, ConstraintSet.END)
                // We try horizontally centering the bubble
                cs.setHorizontalBias(info.messageBubbleId, 0.5f)
                // Width stays unconstrained, since constraining it would limit the bubble to the
                // width between the arrow's start and end.
                cs.constrainedWidth(info.messageBubbleId, false)
                cs.setMargin(info.messageBubbleId, ConstraintSet.START, 0)
                cs.setMargin(info.messageBubbleId, ConstraintSet.END, 0)
            }
        }
    }

}
