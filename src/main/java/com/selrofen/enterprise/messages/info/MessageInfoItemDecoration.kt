/*
 * Adds vertical spacing to the message info list and draws divider lines in it, based on each
 * row's view-holder type and adapter position. getItemOffsets reserves space above error rows,
 * above the first row of each run of action rows, and below the last item. onDrawOver draws one
 * divider below position 2 and one inside the gap above each action run it reserved. One tinted
 * divider drawable is loaded on first use and re-bounded for every draw.
 */
package com.selrofen.enterprise.messages.info

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil

class MessageInfoItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Lazy, so the drawable is loaded and tinted once on first draw and then reused; setBounds
     * runs before each draw.
     */
    private val divider by lazy { onLoadDivider(context) }
    private val dividerHeaderMargin = context.resources.getDimensionPixelSize(R.dimen.message_error_divider_header_margin)
    private val dividerSideMargin = context.resources.getDimensionPixelSize(R.dimen.message_error_divider_side_margin)
    private val errorExtraSpace = context.resources.getDimensionPixelSize(R.dimen.message_error_vertical_spacing)
    private val actionExtraSpace = context.resources.getDimensionPixelSize(R.dimen.message_error_action_vertical_spacing)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val viewHolder = parent.getChildViewHolder(view)
        val position = parent.getChildAdapterPosition(view)
        if (viewHolder is MessageErrorViewHolder) {
            outRect.top = errorExtraSpace
        } else if (viewHolder is MessageErrorActionViewHolder && position > 0) {
            val previousViewTypeMatches = parent.adapter?.getItemViewType(position - 1) == viewHolder.itemViewType
            if (!previousViewTypeMatches) {
                outRect.top = actionExtraSpace
            }
        }

        // A null adapter makes this comparison false, so no bottom space is added.
        if (position == parent.adapter?.itemCount?.minus(1)) {
            outRect.bottom = actionExtraSpace
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val verticalStartPos = parent.paddingStart
        val verticalEndPos = parent.width - parent.paddingEnd
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index) ?: continue

            val viewHolder = parent.getChildViewHolder(child)
            val position = parent.getChildAdapterPosition(child)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // A fixed adapter position: the divider starts dividerHeaderMargin below the bottom of
            // that row.
            if (position == 2) {
                val topOffset = child.bottom + dividerHeaderMargin
                val bottomOffset = topOffset + divider.intrinsicHeight
                divider.setBounds(verticalStartPos, topOffset, verticalEndPos, bottomOffset)
                divider.draw(c)
            }
            if (viewHolder is MessageErrorActionViewHolder && position > 0) {
                val previousViewTypeMatches = parent.adapter?.getItemViewType(position - 1) == viewHolder.itemViewType
                if (!previousViewTypeMatches) {
                    // The line sits at the top of the actionExtraSpace gap. For example, with
                    // child.top 300, topMargin 0, space 16 and divider height 2, the bounds are
                    // 282 to 284.
                    val bottomOffset = child.top - params.topMargin - actionExtraSpace
                    val topOffset = bottomOffset - divider.intrinsicHeight
                    divider.setBounds(verticalStartPos, topOffset , verticalEndPos, bottomOffset)
                    divider.draw(c)
                }
            }
        }
    }

    private fun onLoadDivider(context: Context): Drawable {
        val drawable = ViewUtil.getDrawable(context, R.drawable.list_divider)
        // Tinted from the theme attribute primary_6, so the divider follows the current theme.
        drawable.setTint(ViewUtil.getAttributeColor(context, R.attr.primary_6))
        return drawable
    }
}
