/*
 * A static dialog inflated from one layout, whose only wired control is the close icon, which
 * dismisses it.
 */
package com.selrofen.enterprise.verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R

/**
 * Explains the ways to verify a contact (in person or remotely).
 */
class VerificationLearnMoreDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here; the fragment machinery adds the returned view
        // itself.
        return inflater.inflate(R.layout.dialog_verification_learn_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.closeIcon).setOnClickListener { dismiss() }
    }
}
