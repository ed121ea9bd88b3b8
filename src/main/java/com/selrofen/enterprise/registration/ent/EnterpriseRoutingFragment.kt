package com.selrofen.enterprise.registration.ent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenTextButton

/**
 * Launch screen of enterprise registration: without a config nothing can be set up, so its one
 * action opens the config file browser; help explains where the file comes from.
 */
class EnterpriseRoutingFragment : BaseEnterpriseRegistrationFragment() {

    companion object {
        fun newInstance(): EnterpriseRoutingFragment = EnterpriseRoutingFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_routing_enterprise, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.loadConfigButton).setOnClickListener {
            EnterpriseConfigLoadingActivity.launchConfigBrowser(requireContext())
        }
        view.findViewById<SelrofenTextButton>(R.id.helpButton)?.setOnClickListener {
            showAlert(
                getString(R.string.registration_enterprise_config_help_title),
                getString(R.string.registration_enterprise_config_help_message, getString(R.string.app_name)),
                true,
                getString(R.string.dialog_button_ok)
            )
        }
    }
}
