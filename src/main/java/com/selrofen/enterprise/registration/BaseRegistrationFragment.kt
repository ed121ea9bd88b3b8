/*
 * Shared base for registration screens whose host activity must implement Registration. onAttach
 * captures that host, and the helpers then read and update its provisionUserDetails and
 * registrationData. onViewCreated wires an optional back button and background, while the dialog,
 * validation and routing helpers hand work to the router, CoreUtils and the App. Errors passed to
 * handleError reach the user as a toast through showError. The two legacy response handlers do
 * nothing here; subclasses override them.
 */
package com.selrofen.enterprise.registration

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.ProvisionUserDetails
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.router.RegistrationRoutingFragment
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil

import timber.log.Timber

abstract class BaseRegistrationFragment : RegistrationRoutingFragment() {

    companion object {
        const val MAX_USERNAME_LENGTH = 15
        /**
         * Applies only when validatePassword is called with isRegistration set to true.
         */
        const val MIN_PASSWORD_LENGTH = 8
    }

    /* Allows holding the state of the registration process to enable returning to a self consistent state.*/
    data class RegistrationData(
        var transactionID: String? = null,
        var username: String = "",
        var password: String = "",
        var companyID: String = "",
        var rootKeys: ByteArray = byteArrayOf(),
        var recoveryKey: String = "",
        var recoveryData: String = "",
        var ssoAccessToken: String = "",
        var ssoRefreshToken: String = "",
        var ssoIDToken: String = "",
        var showMasterRecoveryKey: Boolean = true,
        var isMigrating: Boolean = false,
        var isResetting: Boolean = false
    )

    /**
     * Assigned in onAttach, so any access before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var registration : Registration
    /**
     * Built on first access because it needs requireContext(), so it is only valid once the
     * fragment is attached; the drawable is then cached for the life of this fragment instance.
     */
    protected val validCheckmark: Drawable by lazy {
        ViewUtil.getDrawable(
            requireContext(),
            R.drawable.ic_check_mark,
            R.color.registration_s1
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe call lets layouts without a backButton skip this wiring.
        requireView().findViewById<ImageView>(R.id.backButton)?.apply {
            // Announces the image as a Button to accessibility services, since it behaves as one.
            ViewUtil.addAccessibilityClass(this, Button::class)
            setOnClickListener {
                handleFragmentBackButtonClicked()
            }
        }

        // Only phone-sized enterprise builds swap the background cover to the portrait sheet
        // colour; tablets and other builds keep the layout's default.
        if(!isTablet && BuildUtils.isEnterpriseBuild()) {
            view.findViewById<View>(R.id.backgroundCover)?.setBackgroundResource(R.color.registration_sheet_bg_portrait)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing fast here keeps a wrong host from surfacing later as an uninitialized
        // registration.
        if (context is Registration) {
            registration = context
        } else {
            throw IllegalArgumentException("Parent context must implement Registration")
        }
    }

    override fun showError(errorMessage: String) {
        showToast(errorMessage)
    }

    protected open fun handleFragmentBackButtonClicked() {
        activity?.onBackPressed()
    }

    protected open fun handleResetAppClicked() {
        // Both dialog buttons share this listener: it always dismisses the dialog, and only the
        // positive button resets the app.
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                (requireContext().applicationContext as App).resetApp(AppResetReason.USER_RESET, true)
            }
        }
        showAlert(getString(R.string.button_reset_application), getString(R.string.dialog_message_restore_application),
            false, getString(R.string.dialog_button_reset), clickListener,
            getString(R.string.dialog_button_cancel), clickListener)
    }

    protected open fun handleForgotPasswordClicked() {
        router.routeToAccountResetConfirmation()
    }

    protected fun validateUsername(username: String): Boolean {
        return CoreUtils.validateUsername(username)
    }

    protected fun validateEmail(email: String) : Boolean {
        return SelrofenEnterpriseUtil.EMAIL_REGEX_PATTERN.matcher(email).matches()
    }

    /**
     * A registration password of 8 characters passes and one of 7 fails; outside registration any
     * non-empty password passes.
     */
    protected fun validatePassword(password: String, isRegistration: Boolean = false): Boolean {
        return when {
            isRegistration -> { password.count() >= MIN_PASSWORD_LENGTH }
            else -> { password.count() > 0 }
        }
    }

    protected val minimalUsernameLength: Int
        get() = 4

    /**
     * A null step is stored as finished. Once finished, a migrating user goes to login and anyone
     * else goes to password validation with the current details. Any other step is logged and no
     * navigation happens.
     */
    protected fun routeToNextProvisionStep(provisioningStep: Int?) {
        // -1 marks that no further provisioning screen is pending
        registration.provisionUserDetails.currentStep = provisioningStep ?: ProvisionUserDetails.PROVISION_STEP_FINISHED
        when(registration.provisionUserDetails.currentStep) {
            ProvisionUserDetails.PROVISION_STEP_FINISHED -> {
                if(registration.registrationData.isMigrating) {
                    router.routeToLogin(true)
                } else if(!registration.registrationData.isMigrating) {
                    router.routeToPasswordValidation(provisionUserDetails = registration.provisionUserDetails)
                }
            }
            else -> Timber.e("Unsupported provisioning screen: $provisioningStep")
        }
    }

    open fun handleRegisterUserLegacyResponse(event: RegistrationService.Event) {
        // Base class does not implement function
    }

    open fun handleProvisionUserLegacyResponse(event: ProvisionUserService.Event) {
        // Base class does not implement function
    }

    /**
     * Public entry point, so code holding only a reference to this fragment can report a message
     * the same way subclasses do.
     */
    fun handleError(errorMessage: String) {
        showError(errorMessage)
    }
}
