package com.selrofen.enterprise.util

import android.view.View

/*
 * Call forms of the `View.visible` property (ViewExtensions.kt) that callers use:
 * view.setVisible(true), view.getVisible().
 */

fun View.setVisible(visible: Boolean) {
    this.visible = visible
}

fun View.getVisible(): Boolean = visible
