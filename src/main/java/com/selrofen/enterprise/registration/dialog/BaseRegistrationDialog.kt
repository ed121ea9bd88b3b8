package com.selrofen.enterprise.registration.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment

/**
 * Base for the registration help and confirmation dialogs. Subclasses build their content in
 * initializeUI; the base dialog places the returned view in a plain frame.
 */
abstract class BaseRegistrationDialog : DialogFragment() {

    abstract fun initializeUI(layoutInflater: LayoutInflater, parent: ViewGroup): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val frame = FrameLayout(inflater.context)
        frame.addView(initializeUI(inflater, frame))
        return frame
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
