/*
 * Adds spacing to the message-error list and draws divider lines in it. getItemOffsets reserves
 * space above every error row, above an action row whose previous row has a different view type,
 * and below the last row. onDrawOver then draws one divider below the first row, inset on both
 * sides. It also draws one inside the gap above each such action row, spanning the padded width.
 * Both methods use the same neighbouring view-type test, so the rows that get the extra gap are
 * the ones that get a divider.
 */
package com.selrofen.enterprise.messages.errors

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil

class MessageErrorItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Loaded lazily on first use and tinted with the theme's primary_4 colour.
     */
    private val divider: Drawable by lazy { onLoadDivider(context) }
    private val dividerHeaderMargin: Int = context.resources.getDimensionPixelSize(R.dimen.message_error_divider_header_margin)
    private val dividerSideMargin: Int = context.resources.getDimensionPixelSize(R.dimen.message_error_divider_side_margin)
    private val errorExtraSpace: Int = context.resources.getDimensionPixelSize(R.dimen.message_error_vertical_spacing)
    private val actionExtraSpace: Int = context.resources.getDimensionPixelSize(R.dimen.message_error_action_vertical_spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view)
        val position = parent.getChildAdapterPosition(view)
        // Error rows are recognised by holder class, not by view type.
        val isError = holder is MessageErrorViewHolder

        if (isError) {
            outRect.top = errorExtraSpace
        } else if (holder is MessageErrorActionViewHolder && position > 0) {
            // Add extra space between action groups
            if (parent.adapter?.getItemViewType(position - 1) != holder.itemViewType) {
                outRect.top = actionExtraSpace
            }
        }

        parent.adapter?.apply {
            // Only the last adapter position gets bottom space; with 5 items, that is position 4.
            // A null adapter adds none.
            if (position == itemCount - 1) {
                outRect.bottom = actionExtraSpace
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val start = parent.paddingStart
        // Dividers span between the padding edges; the first-row divider is further inset by
        // dividerSideMargin on each side.
        val end = parent.width - parent.paddingEnd

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i) ?: continue
            val holder = parent.getChildViewHolder(child)
            val position = parent.getChildAdapterPosition(child)
            val layout = child.layoutParams as RecyclerView.LayoutParams

            when {
                position == 0 -> {
                    // Always add divider below the first item
                    val top = child.bottom + dividerHeaderMargin
                    // The divider sits dividerHeaderMargin below the first row's bottom edge and
                    // is one intrinsic height tall.
                    val bottom = top + divider.intrinsicHeight
                    divider.setBounds(start + dividerSideMargin, top, end - dividerSideMargin, bottom)
                    divider.draw(c)
                }

                holder is MessageErrorActionViewHolder && position > 0 -> {
                    // Add divider between action groups
                    if (parent.adapter?.getItemViewType(position - 1) != holder.itemViewType) {
                        // The divider is measured from above the child's margin and the
                        // actionExtraSpace gap reserved in getItemOffsets. For example, with
                        // child.top 200, topMargin 0 and spacing 24, top is 176.
                        val top = child.top - layout.topMargin - actionExtraSpace
                        // The divider grows upward from top, so setBounds takes bottom as its
                        // upper edge and top as its lower edge.
                        val bottom = top - divider.intrinsicHeight
                        divider.setBounds(start, bottom, end, top)
                        divider.draw(c)
                    }
                }

                else -> {
                    // Do nothing
                }
            }
        }
    }

    private fun onLoadDivider(context: Context): Drawable {
        return ViewUtil.getDrawable(context, R.drawable.list_divider).apply {
            setTint(ViewUtil.getAttributeColor(context, R.attr.primary_4))
        }
    }
}
