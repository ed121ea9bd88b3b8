package com.selrofen.enterprise.views

import android.content.Context
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A grid with as many columns as fit the list's width, each at least the width of the dimension
 * columnWidth (a dimension resource).
 */
open class AutoFitGridLayoutManager(context: Context, @DimenRes columnWidth: Int) : GridLayoutManager(context, 1) {

    private val columnWidthPx: Int = maxOf(context.resources.getDimensionPixelSize(columnWidth), 1)
    private var lastWidth = -1

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        val available = width - paddingLeft - paddingRight
        if (available > 0 && available != lastWidth) {
            lastWidth = available
            spanCount = maxOf(1, available / columnWidthPx)
        }
        super.onLayoutChildren(recycler, state)
    }
}
