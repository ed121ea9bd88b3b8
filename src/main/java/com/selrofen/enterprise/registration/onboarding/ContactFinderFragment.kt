/*
 * Runs the onboarding step that asks whether to turn on contact-based friend finding, stores the
 * choice in the active session's settings and then tells the host through Listener. Declining
 * disables the setting. Accepting needs READ_CONTACTS: if it is missing, the fragment requests it,
 * and onRequestPermissionsResult re-enters the accept path once it is granted. If the permission
 * is permanently declined, a dialog offers the app's system settings page.
 */
package com.selrofen.enterprise.registration.onboarding

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.util.helpers.PermissionManager
import com.selrofen.networking.requests.ContactFinderService
import timber.log.Timber

class ContactFinderFragment : BaseFragment() {

    /**
     * This is set in onAttach from the host context. Both the decline path and the granted path
     * end with a call on it.
     */
    private lateinit var listener: Listener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.fragment_onboarding_contact_finder,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.declineButton).setOnClickListener {
            handleDeclineButtonClicked()
        }

        requireView().findViewById<Button>(R.id.findContactsButton).setOnClickListener {
            handleFindContactsButtonClicked()
        }

        val explanationText2TextView: TextView = requireView().findViewById(R.id.explanationText2)
        // The privacy policy link is built as an HTML anchor and passed in as the format argument.
        // The string resource supplies the surrounding sentence and a placeholder for the link.
        explanationText2TextView.text = Html.fromHtml(
            getString(
                R.string.contact_finder_explanation2,
                "<a href=\"" +
                    getString(R.string.aws_selrofen_privacy_policy_url) +
                    "\">" + getString(R.string.contact_finder_privacy) + "</a>"
            )
        )

        // Without LinkMovementMethod the anchor renders styled, but tapping it does not open the
        // URL.
        explanationText2TextView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
            ?: error("Parent Context must implement Listener")
    }

    private fun handleDeclineButtonClicked() {
        Timber.i("Decline button clicked")
        // Because of the safe calls, nothing is stored when there is no active session, yet the
        // flow still continues.
        SelrofenSession.getActiveSession()?.settings?.isFriendFinderEnabled = false
        listener.onContactFinderContinueClicked()
    }

    private fun handleFindContactsButtonClicked() {
        Timber.i("Find contacts button clicked")
        val hasContactPermission = PermissionManager.hasPermission(
            requireContext(),
            Manifest.permission.READ_CONTACTS
        )
        if (hasContactPermission) {
            // turn on friend finder
            SelrofenSession.getActiveSession()?.settings?.isFriendFinderEnabled = true
            // The service start and the analytics event happen only on this branch, after the
            // permission is confirmed.
            ContactFinderService.start(requireContext())

            SelrofenAnalytics.logEvent(getString(R.string.countly_contact_finder_enabled))
            listener.onContactFinderContinueClicked()
        } else {
            // The answer arrives in onRequestPermissionsResult under REQUEST_CONTACTS_PERMISSION;
            // this method does not continue the flow itself.
            PermissionManager.requestPermissions(
                this,
                REQUEST_CONTACTS_PERMISSION,
                Manifest.permission.READ_CONTACTS
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // all() returns true for an empty array, which happens when the request is interrupted.
        // The click handler then rechecks the permission and asks again if it is still missing.
        val permissionGranted =
            grantResults.all { grantResult -> grantResult == PackageManager.PERMISSION_GRANTED }
        // A plain denial that is not permanent matches neither branch, so the user stays on this
        // screen with no message.
        if (requestCode == REQUEST_CONTACTS_PERMISSION && permissionGranted) {
            SelrofenAnalytics.logEvent(getString(R.string.countly_contact_permissions_enabled))
            // Re-entering the click handler now passes its permission check and enables friend
            // finding.
            handleFindContactsButtonClicked()
        } else if (requestCode == REQUEST_CONTACTS_PERMISSION &&
            PermissionManager.isPermanentlyDeclined(
                activity,
                Manifest.permission.READ_CONTACTS
            )
        ) {
            // One listener serves both buttons. Only the positive button opens the app details
            // settings screen, and either button dismisses the dialog.
            val dialogListener = DialogInterface.OnClickListener { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val uri = Uri.parse("package:${context?.packageName}")
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri).apply {
                        addCategory(Intent.CATEGORY_DEFAULT)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                }
                dialog.dismiss()
            }
            showAlert(
                getString(R.string.permissions_required),
                getString(R.string.permissions_in_order_to_use_this_feature_your_permission_is_required),
                false,
                getString(R.string.dialog_button_settings),
                dialogListener,
                getString(R.string.dialog_button_cancel),
                dialogListener
            )
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    interface Listener {
        fun onContactFinderContinueClicked()
    }

    companion object {
        /**
         * onRequestPermissionsResult compares against this code to recognise replies to the
         * contacts request.
         */
        private const val REQUEST_CONTACTS_PERMISSION = 100

        fun newInstance(): ContactFinderFragment = ContactFinderFragment()
    }
}
