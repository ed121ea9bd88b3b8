/*
 * A predicate that returns the util package's visible extension for the given view.
 */
package com.selrofen.enterprise.contacts

import android.view.View
import com.selrofen.enterprise.util.visible

object TargetViewVisibilityCheck : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return view.visible
    }
}
