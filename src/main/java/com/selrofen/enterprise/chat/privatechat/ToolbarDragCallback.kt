package com.selrofen.enterprise.chat.privatechat

import com.google.android.material.appbar.AppBarLayout

/**
 * This class disables toolbar drag behaviour
 */
internal class ToolbarDragCallback : AppBarLayout.Behavior.DragCallback() {
    /**
     * Always false, so the app bar never moves when the user drags on it directly.
     */
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return false
    }
}
