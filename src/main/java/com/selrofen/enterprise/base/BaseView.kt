/*
 * Defines a view contract, extending ProgressAware, whose UI methods all default to empty bodies,
 * so implementers override only what they support and other calls do nothing.
 */
package com.selrofen.enterprise.base

import android.content.DialogInterface
import android.widget.Toast
import com.selrofen.enterprise.util.ProgressAware

interface BaseView: ProgressAware {
    /**
     * Button texts and listeners default to null and modal to true, so title and message alone
     * make a valid call.
     */
    fun showAlertDialog(
        title: String,
        message: String,
        modal: Boolean = true,
        positiveText: CharSequence? = null,
        positiveClickListener: DialogInterface.OnClickListener? = null,
        negativeText: CharSequence? = null,
        negativeClickListener: DialogInterface.OnClickListener? = null,
        neutralText: CharSequence? = null,
        neutralClickListener: DialogInterface.OnClickListener? = null
    ) {}

    fun dismissAlertDialog() {}

    fun showToast(toastMessage: String, duration: Int = Toast.LENGTH_SHORT) {}

    fun showError(errorMessage: String) {}

    fun showCrashDialog(exceptionLog: String) {}

    fun clearError() {}

    fun dismissKeyboard() {}
}
