/*
 * Builds an alert around an inflated text field. Its input type comes from a subclass override,
 * and its hint and title come from the fragment arguments, with defaultTitle used when no title is
 * given. OK reads the field and passes text that is not empty to the callback set with
 * setCallback; Cancel only dismisses.
 */
package com.selrofen.enterprise.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R
import com.selrofen.enterprise.views.SecureTextInputLayout

/**
 * Asks for one line of text; OK hands the text to the [Callback].
 */
open class TextInputDialogFragment : DialogFragment() {

    interface Callback {
        fun onTextEntered(text: String)
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_HINT = "hint"

        @JvmStatic
        @JvmOverloads
        fun newInstance(title: String, hint: String? = null): TextInputDialogFragment =
            TextInputDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_HINT, hint)
                }
            }
    }

    /**
     * Held in the fragment instance, not in the arguments, so a recreated fragment has no callback
     * until setCallback is called again.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** Input type of the text field. */
    protected open val inputType: Int = InputType.TYPE_CLASS_TEXT

    /**
     * Empty in the base class; subclasses can give their own title.
     */
    protected open val defaultTitle: String
        get() = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_text_input, null, false)
        val input = view.findViewById<EditText>(R.id.text_input)
        // Set from the override, so a subclass such as the password dialog can mask the input.
        input.inputType = inputType
        // A null hint, as newInstance stores when none is given, leaves the layout's own hint in
        // place.
        arguments?.getString(EXTRA_HINT)?.let {
            view.findViewById<SecureTextInputLayout>(R.id.text_input_layout).hint = it
        }
        // 24dp in pixels: full padding on the sides, half on top, none at the bottom.
        val padding = (24 * resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding / 2, padding, 0)
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString(EXTRA_TITLE) ?: defaultTitle)
            .setView(view)
            .setPositiveButton(R.string.dialog_button_ok) { _, _ ->
                val text = input.text?.toString().orEmpty()
                // Empty text is dropped without calling the callback, and the dialog still closes
                // as the button's default.
                if (text.isNotEmpty()) callback?.onTextEntered(text)
            }
            .setNegativeButton(R.string.dialog_button_cancel) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
