package com.selrofen.enterprise.dialog

/**
 * The blocking "update required" dialog: the required form of [UpdateDialogFragment], which logs
 * the user out when it is closed.
 */
object ForceUpdateDialogFragment {
    @JvmStatic
    fun newInstance(): UpdateDialogFragment = UpdateDialogFragment.newInstance(true)
}
