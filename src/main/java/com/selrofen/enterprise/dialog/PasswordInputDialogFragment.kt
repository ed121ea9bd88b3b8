/*
 * Reuses the text input dialog with a masked input type, its own default title and hint, and an
 * adapter from the password callback to the base callback.
 */
package com.selrofen.enterprise.dialog

import android.os.Bundle
import android.text.InputType

/**
 * Asks for the user's password (hidden input); OK hands it to the [Callback], which checks it.
 */
class PasswordInputDialogFragment : TextInputDialogFragment() {

    interface Callback {
        fun onPasswordEntered(password: String)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PasswordInputDialogFragment = PasswordInputDialogFragment()
    }

    /**
     * The password variation hides the characters as they are typed.
     */
    override val inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

    override val defaultTitle: String
        get() = getString(com.selrofen.enterprise.R.string.password_input_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hint is added only when no arguments exist, so arguments a caller set are kept as
        // they are.
        if (arguments == null) {
            arguments = Bundle().apply { putString(EXTRA_HINT, getString(com.selrofen.enterprise.R.string.password_input_hint)) }
        }
    }

    fun setCallback(callback: Callback?) {
        // Wraps the password callback in a base-class callback; passing null clears the callback.
        setCallback(callback?.let {
            object : TextInputDialogFragment.Callback {
                override fun onTextEntered(text: String) = it.onPasswordEntered(text)
            }
        })
    }
}
