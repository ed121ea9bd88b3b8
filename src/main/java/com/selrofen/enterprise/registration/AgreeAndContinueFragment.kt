/*
 * Registration screen that shows a title containing the app name and the terms-of-use text with
 * tappable links. The useSSO argument is passed through newInstance and read back in
 * onViewCreated. The button sends messenger builds to messenger registration, and other builds to
 * SSO login only when useSSO is set; otherwise a tap does nothing.
 */
package com.selrofen.enterprise.registration

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.formatTermsOfUseText

class AgreeAndContinueFragment : BaseRegistrationFragment() {
    companion object {
        private const val EXTRA_USE_SSO = "useSSO"

        /**
         * The flag goes into the arguments bundle rather than a field, so Android restores it when
         * the fragment is recreated.
         */
        fun newInstance(useSSO: Boolean = false): AgreeAndContinueFragment {
            val fragment = AgreeAndContinueFragment()
            val bundle = Bundle()
            bundle.putBoolean(EXTRA_USE_SSO, useSSO)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Defaults to false. onViewCreated overwrites it from the arguments.
     */
    private var useSSO = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_registration_agree_and_continue, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isTablet) {
            view.setBackgroundResource(R.drawable.registration_tablet_sheet_bg)
        }

        // Read arguments
        useSSO = arguments?.getBoolean(EXTRA_USE_SSO) ?: useSSO

        // Update view
        requireView().findViewById<TextView>(R.id.titleText).text =
            context?.getString(R.string.registration_title_agree_and_continue, context?.getString(R.string.app_name))

        requireView().findViewById<TextView>(R.id.instructions).also {
            it.text = formatTermsOfUseText(it.context)
            // Without LinkMovementMethod, links in the formatted text would not respond to taps.
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        requireView().findViewById<Button>(R.id.agreeContinueButton).setOnClickListener {
            // The messenger check comes first, so messenger builds ignore useSSO.
            if (BuildUtils.isMessengerBuild()) {
                router.routeToMessengerRegistration()
            } else if (useSSO) {
                router.routeToSSOLogin()
            }
        }
    }
}
