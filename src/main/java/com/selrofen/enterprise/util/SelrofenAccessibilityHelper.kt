/*
 * Links views, grouped by the caller into rows, into a grid for D-pad and keyboard focus.
 * addViewsRow registers rows, and onAttachRoot hooks the helper to the root view's global layout
 * pass. On every layout, each enabled, focusable, visible view gets its left, right, forward, up
 * and down targets recomputed, and any other view has them cleared. Views are held weakly, so
 * collected views are skipped. onDetachRoot unregisters the listener, and clear empties the rows
 * without detaching.
 */
package com.selrofen.enterprise.util

import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

class SelrofenAccessibilityHelper : ViewTreeObserver.OnGlobalLayoutListener {
    private var rootViewRef: WeakReference<View?>? = null
    /**
     * Rows keep registration order, and a view's column is its position after addViewsRow has
     * dropped nulls.
     */
    private val rows = ArrayList<List<WeakReference<View>>>()

    override fun onGlobalLayout() {
        rows.forEachIndexed { index, viewRow ->
            viewRow.forEachIndexed { idx, weakReference ->
                weakReference.get()?.let {
                    if (it.isEnabled && it.isFocusable && it.visibility == View.VISIBLE) {
                        it.nextFocusLeftId = findSideViewId(index, idx, false)
                        it.nextFocusRightId = findSideViewId(index, idx, true)
                        it.nextFocusForwardId = it.nextFocusRightId
                        it.nextFocusUpId = findUpDownViewId(index, false)
                        it.nextFocusDownId = findUpDownViewId(index, true)
                    } else {
                        it.nextFocusUpId = View.NO_ID
                        it.nextFocusRightId = View.NO_ID
                        it.nextFocusDownId = View.NO_ID
                        it.nextFocusLeftId = View.NO_ID
                        it.nextFocusForwardId = View.NO_ID
                    }
                }
            }
        }
    }

    /**
     * Scans sideways with wrap-around. Forward checks the views after startIndex, then later rows
     * from their first view, wrapping to row 0, and last the views before startIndex. Backward
     * mirrors this, starting with the nearest view on the left. Example with rows [[A,B],[C]]:
     * right of B finds nothing after B, then finds C. Left of A finds nothing, wraps to the last
     * row and finds C. Returns NO_ID if it comes back to the base row and finds nothing.
     */
    private fun findSideViewId(baseIndex: Int, startIndex: Int, forwardMove: Boolean): Int {
        var index = baseIndex
        var firstSearch = false
        var indexFound: Int? = null
        while (indexFound == null) {
            var viewList = rows[index]
            // firstSearch turns true only on wrapping, so the base row is cut first to the side
            // being moved toward, and on the return visit to the other side.
            if (index == baseIndex && forwardMove == firstSearch) {
                viewList = viewList.subList(0, startIndex)
            }
            else if (index == baseIndex) {
                viewList = viewList.subList(startIndex + 1, viewList.size)
            }

            if (!forwardMove) {
                viewList = viewList.asReversed()
            }
            indexFound = viewList.firstOrNull {
                val view = it.get()
                view != null && view.isFocusable && view.isEnabled && view.visibility == View.VISIBLE
            }?.get()?.id

            if (indexFound == null) {
                if (index == baseIndex && firstSearch) {
                    return View.NO_ID
                }
                if (forwardMove) {
                    index++
                    if (index >= rows.size) {
                        index = 0
                        firstSearch = true
                    }
                }
                else {
                    index--
                    if (index < 0) {
                        index = rows.size - 1
                        firstSearch = true
                    }
                }
            }
        }
        return indexFound
    }

    /**
     * Steps one row at a time with wrap-around and returns the first qualifying view in that row,
     * whatever the start column is. With one row, or no qualifying view elsewhere, it returns
     * NO_ID.
     */
    private fun findUpDownViewId(baseIndex: Int, forwardMove: Boolean): Int {
        var index = baseIndex
        var indexFound: Int? = null
        while (indexFound == null) {
            if (forwardMove) {
                index++
                if (index >= rows.size) {
                    index = 0
                }
            }
            else {
                index--
                if (index < 0) {
                    index = rows.size - 1
                }
            }
            if (index == baseIndex) {
                return View.NO_ID
            }
            indexFound = rows[index].firstOrNull {
                val view = it.get()
                view != null && view.isEnabled && view.isFocusable && view.visibility == View.VISIBLE
            }?.get()?.id
        }
        return indexFound
    }

    fun addViewsRow(vararg views: View?) {
        val row = views.mapNotNull {
            it?.let { view ->
                WeakReference(view)
            }
        }
        if (row.isNotEmpty()) {
            rows.add(row)
        }
    }

    fun onAttachRoot(rootView: View) {
        rootViewRef = WeakReference(rootView)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun onDetachRoot() {
        rootViewRef?.get()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        rootViewRef = null
    }

    fun clear() {
        rows.clear()
    }
}
