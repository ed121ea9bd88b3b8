/*
 * Lists a closed set of screen commands, each an Action; since the interface is sealed, a when
 * over BaseAction can cover every case without an else branch.
 */
package com.selrofen.enterprise.base

import android.content.DialogInterface
import android.widget.Toast

sealed interface BaseAction : Action {
    object ClearError : BaseAction

    data class ShowError(val error: DisplayString) : BaseAction

    /**
     * duration takes a Toast length constant and defaults to LENGTH_SHORT.
     */
    data class ShowToast(val toastMessage: DisplayString, val duration: Int = Toast.LENGTH_SHORT) :
        BaseAction

    /**
     * Each dialog button is a text and listener pair, both null by default; modal defaults to
     * true.
     */
    data class ShowAlertDialog(val title: DisplayString,
                               val message: DisplayString,
                               val modal: Boolean = true,
                               val positiveText: CharSequence? = null,
                               val positiveClickListener: DialogInterface.OnClickListener? = null,
                               val negativeText: CharSequence? = null,
                               val negativeClickListener: DialogInterface.OnClickListener? = null,
                               val neutralText: CharSequence? = null,
                               val neutralClickListener: DialogInterface.OnClickListener? = null) : BaseAction

    object DismissAlertDialog : BaseAction

    data class ShowCrashDialog(val exceptionLog: DisplayString) : BaseAction

    object DismissKeyboard : BaseAction
}
