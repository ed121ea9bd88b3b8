/*
 * Shows an onboarding screen with two tabs, a QR code and a verification fingerprint, and forwards
 * the tab, resend and no-other-device taps to OnboardingQRCodeViewModel. The inflated view reports
 * the QR image width to the view model once, and onViewStateChange renders each new state: the
 * fingerprint tab when verification is requested with a fingerprint, otherwise the QR bitmap or a
 * spinner, and then either the resend dialog or navigation to sync. The screen is kept on between
 * onStart and onStop, and brightness is raised whenever a QR bitmap is shown.
 */
package com.selrofen.enterprise.newonboarding.qrcode

import android.animation.AnimatorInflater
import android.animation.StateListAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButton
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.util.ContextUtils

class OnboardingQRCodeFragment : BaseNewOnboardingFragment<OnboardingQRCodeState>() {

    /**
     * With the replacement "$0 " each full group of three gets a trailing space, and any leftover
     * characters stay as they are, so "ABCDEF" becomes "ABC DEF ".
     */
    private val threeCharRegex = "...".toRegex()
    /**
     * Works the same way with groups of six, so "123456789012" becomes "123456 789012 ".
     */
    private val sixCharRegex = "......".toRegex()

    private val qrCodeViewModel: OnboardingQRCodeViewModel by viewModels()

    /**
     * This single animator instance is handed to whichever tab is selected and taken from the
     * other one, so both tab helpers depend on it.
     */
    private lateinit var tabButtonStateListAnimator: StateListAnimator

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_onboarding_qr_code, container, false)

        rootView.findViewById<TextView>(R.id.titleTextView).also {
            ViewCompat.setAccessibilityHeading(it, true)
        }

        // The animator must be loaded before showQRCodeState runs below, because reading a
        // lateinit property before it is assigned throws.
        tabButtonStateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                inflater.context,
                R.animator.mtrl_btn_unelevated_state_list_anim
            )

        rootView.findViewById<MaterialButton>(R.id.qrTab).setOnClickListener {
            showQRCodeState()
        }

        rootView.findViewById<MaterialButton>(R.id.fingerprintTab).setOnClickListener {
            showFingerprintState()
        }

        rootView.findViewById<SelrofenTextButton>(R.id.resendButton).setOnClickListener {
            qrCodeViewModel.onResendClicked()
        }

        rootView.findViewById<SelrofenTextButton>(R.id.noOtherDeviceButton).setOnClickListener {
            qrCodeViewModel.onNoOtherDeviceClicked()
        }

        rootView.findViewById<ImageView>(R.id.qrCodeImage).addOnLayoutChangeListener(object :
            View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The size is the width available for content: a width of 600 with 20 padding on
                // each side gives 560.
                val size = (v.width - (v.paddingStart + v.paddingEnd))
                // Layout passes that report zero or less width are ignored, and the listener stays
                // attached until a positive size arrives.
                if (size > 0) {
                    // Set the size for the QR Code
                    qrCodeViewModel.onUpdateQRCodeSize(size)

                    // Set a min height for the layout after the first time it's laid out
                    view!!.findViewById<ConstraintLayout>(R.id.syncLayout).minHeight =
                        view!!.findViewById<ConstraintLayout>(R.id.syncLayout).height

                    // Removing the listener makes it fire once, so later layouts neither resend
                    // the size nor reset the min height.
                    v.removeOnLayoutChangeListener(this)
                }
            }
        })

        // The screen opens with the QR tab selected.
        showQRCodeState()

        return rootView
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.newonboarding_qr_code_title_new)
    }

    override fun getMainButtonStyle(): MainButtonStyle {
        return MainButtonStyle.NONE
    }

    /**
     * Fingerprint display takes priority over the QR image. After the views are updated, the
     * dialog and navigation flags are checked even when contentView is null.
     */
    override fun onViewStateChange(newState: OnboardingQRCodeState) {
        contentView?.run {

            // A fingerprint that is null or blank falls through to the QR branch, even when
            // verification UI is requested.
            if (newState.showVerificationUI &&
                !newState.verificationFingerprint.isNullOrBlank()
            ) {
                showFingerprintState(newState.verificationFingerprint)
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the layout while the
                // spinner shows.
                if (newState.qrCodeImage == null) {
                    findViewById<ImageView>(R.id.qrCodeImage).setImageBitmap(null)
                    findViewById<ImageView>(R.id.qrCodeImage).visibility = View.INVISIBLE
                    findViewById<ContentLoadingProgressBar>(R.id.loadingProgressBar).visibility = View.VISIBLE
                } else {
                    // Brightness is raised again each time a state carrying a bitmap arrives.
                    brightenScreen()
                    findViewById<ImageView>(R.id.qrCodeImage).setImageBitmap(newState.qrCodeImage)
                    findViewById<ImageView>(R.id.qrCodeImage).visibility = View.VISIBLE
                    findViewById<ContentLoadingProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
                }
            }
        }

        // A resend dialog request wins: navigation to sync happens only when no dialog is
        // requested.
        if (newState.showResendDialog) {
            showConfirmResendDialog()
        } else if (newState.startedSyncing) {
            qrCodeViewModel.navigateToSyncScreen()
        }
    }

    override fun isVMBackPressedEnable(): Boolean {
        return true
    }

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingQRCodeState> {
        return qrCodeViewModel
    }

    override fun showToolbar(): Boolean {
        return true
    }

    /**
     * The window attributes are read, changed and assigned back, because the brightness only takes
     * effect when the attributes are set on the window. With no activity this does nothing.
     */
    private fun brightenScreen() {
        val layout = activity?.window?.attributes
        if (layout != null) {
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        }
        activity?.window?.attributes = layout
    }

    /**
     * The keep-screen-on flag is held only while the fragment is started, and onStop clears it.
     */
    override fun onStart() {
        super.onStart()
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The selected tab is disabled so it can't be tapped again, and it gets the shared animator
     * and a raised elevation. The other tab is enabled and flat.
     */
    private fun showQRCodeState() {
        contentView?.let {
            it.findViewById<MaterialButton>(R.id.qrTab).isEnabled = false
            it.findViewById<MaterialButton>(R.id.fingerprintTab).isEnabled = true
            it.findViewById<ConstraintLayout>(R.id.qrLayout).visibility = View.VISIBLE
            it.findViewById<ConstraintLayout>(R.id.fingerprintLayout).visibility = View.GONE
            it.findViewById<SelrofenTextButton>(R.id.resendButton).visibility = View.VISIBLE
            it.findViewById<MaterialButton>(R.id.qrTab).stateListAnimator = tabButtonStateListAnimator
            it.findViewById<MaterialButton>(R.id.qrTab).elevation = ContextUtils.toDp(requireContext(), 4).toFloat()
            it.findViewById<MaterialButton>(R.id.fingerprintTab).stateListAnimator = null
            it.findViewById<MaterialButton>(R.id.fingerprintTab).elevation = 0.0f
        }
    }

    /**
     * Tab taps pass no fingerprint, so they only switch the layouts and hide resend. The
     * fingerprint text is filled only from view state.
     */
    private fun showFingerprintState(fingerprint: String? = null) {
        contentView?.let {
            it.findViewById<MaterialButton>(R.id.qrTab).isEnabled = true
            it.findViewById<MaterialButton>(R.id.fingerprintTab).isEnabled = false
            it.findViewById<ConstraintLayout>(R.id.qrLayout).visibility = View.GONE
            it.findViewById<ConstraintLayout>(R.id.fingerprintLayout).visibility = View.VISIBLE
            it.findViewById<SelrofenTextButton>(R.id.resendButton).visibility = View.GONE
            it.findViewById<MaterialButton>(R.id.qrTab).stateListAnimator = null
            it.findViewById<MaterialButton>(R.id.qrTab).elevation = 0.0f
            it.findViewById<MaterialButton>(R.id.fingerprintTab).stateListAnimator = tabButtonStateListAnimator
            it.findViewById<MaterialButton>(R.id.fingerprintTab).elevation = ContextUtils.toDp(requireContext(), 4).toFloat()

            // Both substring calls need at least six characters. "ABCDEF123456" gives "ABC DEF "
            // on the first line and "123456 " on the second.
            if (!fingerprint.isNullOrEmpty()) {
                // The resend button is shown again here, after the tab switch above hid it.
                it.findViewById<SelrofenTextButton>(R.id.resendButton).visibility = View.VISIBLE
                it.findViewById<TextView>(R.id.fingerprintDescription)
                    .setText(getString(R.string.newonboarding_device_sync_manual_desc_fingerprint))
                it.findViewById<ConstraintLayout>(R.id.fingerprintTextLayout).visibility = View.VISIBLE
                // Fingerprint is shown as groups of three characters on the first line and six on the second
                it.findViewById<TextView>(R.id.fingerprintText).text =
                    threeCharRegex.replace(fingerprint.substring(0, 6), "$0 ")

                it.findViewById<TextView>(R.id.fingerprintText2).text =
                    sixCharRegex.replace(fingerprint.substring(6), "$0 ")
            }
        }
    }

    /**
     * One listener serves both buttons. It dismisses the dialog and then uses which to choose
     * between confirm and cancel.
     */
    private fun showConfirmResendDialog() {
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                qrCodeViewModel.onResendConfirmed()
            } else {
                qrCodeViewModel.onResendCancelled()
            }
        }
        showAlertDialog(
            requireContext().getString(R.string.dialog_title_resend_notification),
            requireContext().getString(R.string.dialog_message_check_other_devices, requireActivity().getString(R.string.app_name)),
            true,
            requireContext().getString(R.string.button_resend),
            clickListener,
            requireContext().getString(R.string.dialog_button_cancel),
            clickListener
        )
    }

    companion object {
        /**
         * The email is stored under the "email_arg" key, and any code that reads it back must use
         * the same key.
         */
        fun newInstance(email: String): OnboardingQRCodeFragment {
            val fragment = OnboardingQRCodeFragment()

            fragment.arguments = bundleOf("email_arg" to email)
            return fragment
        }
    }
}
