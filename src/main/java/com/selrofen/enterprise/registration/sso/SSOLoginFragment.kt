/*
 * Runs the SSO step of registration, from the company identifier the user types to the screen that
 * comes after provisioning. Sign-in asks ssoManager for the network configuration, and results
 * come back on the ssoManager stream, which is subscribed from onStart to onStop. A result that
 * carries an auth intent launches the login screen, and the activity result goes back to
 * ssoManager. A result that carries an access token is checked against the provisioned user and
 * then sent to provisionSSOUser. The provisioning response writes into
 * registration.registrationData, which checkIfEmailValidated reads later, and it picks the next
 * route. The host context must implement Listener.
 */
package com.selrofen.enterprise.registration.sso

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.lanbetro.SelrofenCore
import com.lanbetro.config.UsernameMode
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.BaseRegistrationFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.CompanyIDHelpDialog
import com.selrofen.enterprise.registration.refactor.ui.CheckEmailDialog
import com.selrofen.enterprise.util.BrowserInfoListAdapter
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.web.WebViewActivity
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.model.IsEmailVerifiedRequest
import com.selrofen.networking.model.IsEmailVerifiedResponse
import com.selrofen.networking.model.ProvisionSSOUserResponse
import com.selrofen.registration.oidc.OIDCResult
import com.selrofen.utils.Base64Utils
import com.selrofen.util.logNetworkError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.text.Charsets
import org.json.JSONObject
import timber.log.Timber

/**
 * Implements CheckEmailDialog.Callback so that the SSO-mode email dialog shown after provisioning
 * can call checkIfEmailValidated here.
 */
class SSOLoginFragment : BaseRegistrationFragment(), CheckEmailDialog.Callback {

    companion object {
        /**
         * Request code passed to startActivityForResult when the auth intent is launched;
         * onActivityResult matches on it before handing data to ssoManager.
         */
        const val REQUEST_SSO_LOGIN = 1000
    }

    /**
     * Called when provisioning or email verification finishes and no master recovery key export is
     * required.
     */
    interface Listener {
        fun onExportRecoveryKeyContinueClicked()
    }

    /**
     * Set only when migrating, in onViewCreated, and used once in onStart to press sign-in
     * automatically.
     */
    private var autoSubmit = false

    private lateinit var listener: Listener
    /**
     * Lives from onStart to onStop; a fresh subscription is made on every start.
     */
    private var ssoSubscriber: Disposable? = null
    /**
     * Disposed in onDestroyView and before each new provisioning request, so at most one
     * provisioning call is tracked.
     */
    private var provisionSubscriber: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_registration_login_sso, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val helpButton = requireView().findViewById<ImageView>(R.id.helpButton)
        ViewUtil.addAccessibilityClass(helpButton, Button::class)

        // On enterprise builds whose device config enables OIDC, the company field is prefilled
        // with the configured identifier and locked. The text watcher is not attached yet, so the
        // validateInput call further down sets the button state for this text.
        if (BuildUtils.isEnterpriseBuild()) {
            val deviceConfig = SelrofenCore.getDeviceConfig()

            if (deviceConfig.exists() && deviceConfig.isOIDCEnabled) {
                Timber.d("Setting default companyID: ${deviceConfig.oidcNetworkIdentifier}")
                requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setText(deviceConfig.oidcNetworkIdentifier)
                requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).isEnabled = false
            }
        }

        // Every edit revalidates, which also clears any error shown from a failed sign-in.
        requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                validateInput()
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setOnEditorActionListener { _, actionId, _ ->
            var processed = false
            // The Done key only presses sign-in when it is enabled, that is, when the field is
            // non-empty. Returning false otherwise leaves the action to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE && requireView().findViewById<Button>(R.id.signInButton).isEnabled) {
                requireView().findViewById<Button>(R.id.signInButton).performClick()
                processed = true
            }

            processed
        }

        requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).hideKeyboardOnFocusChange()

        requireView().findViewById<ImageView>(R.id.helpButton).setOnClickListener {
            handleHelpButtonClicked()
        }

        requireView().findViewById<Button>(R.id.signInButton).setOnClickListener {
            handleSignInButtonClicked()
        }

        // Looked up as nullable, so a layout without a reset button gets no handler. INVISIBLE on
        // non-enterprise builds keeps its layout space.
        val resetButton = requireView().findViewById<View?>(R.id.resetButton)

        resetButton?.let {
            it.visibility = if (BuildUtils.isEnterpriseBuild()) View.VISIBLE else View.INVISIBLE
            it.setOnClickListener {
                handleResetAppClicked()
            }
        }

        // Runs before the migration block. The setText below fires the watcher, which validates
        // again with the migrated company ID.
        validateInput()
        if (registration.registrationData.isMigrating) {
            Timber.d("Setting default companyID: ${registration.registrationData.companyID}")
            requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setText(registration.registrationData.companyID)
            requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).isEnabled = false
            autoSubmit = true
        }
    }

    /**
     * resultCode is not checked for SSO; any non-null data goes to ssoManager. This fragment
     * reacts to SSO outcomes only through the handlers subscribed in onStart.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_SSO_LOGIN -> {
                if (data == null) {
                    Timber.e("Activity result provided no data!")
                } else {
                    registration.ssoManager.processLoginResults(data)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStart() {
        super.onStart()

        // Handlers are observed on the main thread because they touch views and dialogs. An
        // onError ends this subscription under RxJava rules, so no more results are handled until
        // the next onStart subscribes again.
        ssoSubscriber = registration.ssoManager.subscribe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleSSOResult, ::handleSSOError)

        // Non-enterprise builds only. The flag is cleared first so that later restarts do not
        // submit again, and the click only happens if validation enabled the button.
        if (!BuildUtils.isEnterpriseBuild() && autoSubmit) {
            autoSubmit = false
            if (requireView().findViewById<Button>(R.id.signInButton).isEnabled) {
                requireView().findViewById<Button>(R.id.signInButton).performClick()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        ssoSubscriber?.dispose()
    }

    override fun onDestroyView() {
        // Disposed before the view is torn down, because handleProvisionSSOResponse reads views
        // through requireView.
        provisionSubscriber?.dispose()
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The lateinit listener is assigned only here; a host that does not implement Listener
        // fails at attach time.
        if (context is Listener) {
            listener = context
        } else {
            throw IllegalStateException("Parent Context must implement Listener")
        }
    }

    override fun showError(errorMessage: String) {
        val errorText = requireView().findViewById<TextView>(R.id.errorText)
        errorText.text = errorMessage
        // Moving focus and sending a focused event lets accessibility services announce the new
        // error text.
        errorText.requestFocus()
        errorText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    override fun clearError() {
        requireView().findViewById<TextView>(R.id.errorText).text = null
    }

    /** Internal **/

    private fun validateInput() {
        // Example: empty text disables sign-in and clears all compound drawables (resource id 0
        // means none); "acme" enables it and shows validCheckmark at the end of the field.
        clearError()

        val companyID = requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).text
        val enabled = companyID.isNullOrEmpty().not()

        requireView().findViewById<Button>(R.id.signInButton).isEnabled = enabled
        if (enabled) {
            requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                validCheckmark,
                null
            )
        } else if (!enabled) {
            requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
        }
    }

    private fun handleHelpButtonClicked() {
        Timber.i("Help button clicked")
        CompanyIDHelpDialog.create().show(childFragmentManager, CompanyIDHelpDialog::class.simpleName)
    }

    private fun handleSignInButtonClicked() {
        Timber.i("Sign in button clicked")
        // The progress dialog stays up until handleSSOResult, handleSSOError or the provisioning
        // handler dismisses it.
        dismissKeyboard()
        showProgressDialog()
        // Sends the raw field text without trimming and passes the stored username as the login
        // hint.
        val networkIdentifier = requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).text.toString()
        val redirectURI = SelrofenEnterpriseUtil.generateSSOInternalAppRedirectURI()
        registration.ssoManager.retrieveNetworkConfiguration(
            networkID = networkIdentifier,
            appRedirectUri = redirectURI,
            loginHint = registration.registrationData.username
        )
    }

    private fun handleSSOResult(oidcResult: OIDCResult) {
        Timber.d("Received SSO result: $oidcResult")

        // Checked in order: validation error, then registered-in-other-network (an alert whose OK
        // resets the router), then the server message, then a generic message. Returning here
        // skips the token handling below.
        if (!oidcResult.success) {
            dismissProgressDialog()
            if (oidcResult.apiCode?.value == SelrofenAPICode.VALIDATION_ERROR) {
                // Company identifier is invalid
                showError(getString(R.string.error_invalid_company_id))
            } else if (oidcResult.apiCode?.value == SelrofenAPICode.USER_REGISTERED_IN_OTHER_NETWORK) {
                showAlertDialog(
                    getString(R.string.dialog_title_error),
                    oidcResult.apiCode!!.toString(context),
                    true,
                    getString(R.string.dialog_button_ok),
                    DialogInterface.OnClickListener { _, _ ->
                        router.reset()
                    }
                )
            } else if (oidcResult.errorMessage != null) {
                // Some other error
                showError(oidcResult.errorMessage!!)
            } else {
                showError(getString(R.string.error_generic))
            }
            return
        }

        val registrationData = registration.registrationData
        // Stored tokens are only overwritten by non-null values, so a partial result keeps the
        // earlier ones.
        oidcResult.accessToken?.let { registrationData.ssoAccessToken = it }
        oidcResult.refreshToken?.let { registrationData.ssoRefreshToken = it }
        oidcResult.idToken?.let { registrationData.ssoIDToken = it }

        // Two kinds of success result: one that still needs the user to log in, and one that
        // already holds an access token.
        if (oidcResult.authIntent != null && oidcResult.authData != null) {
            // Launch authentication screen
            if (oidcResult.availableBrowsers.size > 1) {
                // We have multiple browsers
                Timber.i("Prompting user which browser to use for SSO login")
                // The progress dialog is hidden while the user picks a browser. If the dialog is
                // dismissed without a choice, nothing is launched and progress stays hidden.
                dismissProgressDialog()
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_select_browser))
                    .setAdapter(
                        BrowserInfoListAdapter(
                            context = requireContext(),
                            browsers = oidcResult.availableBrowsers
                        )
                    ) { dialogInterface, index ->
                        dialogInterface.dismiss()

                        val packageName = oidcResult.availableBrowsers[index].packageName
                        Timber.i("Redirecting to authentication screen using $packageName")

                        // Both the outer intent and its nested "authIntent" extra are pinned to
                        // the chosen package so that this browser handles the login.
                        oidcResult.authIntent!!.setPackage(packageName)

                        oidcResult.authIntent!!.getParcelableExtra<Intent>("authIntent")?.let { intent ->
                            intent.`package` = packageName
                        }

                        startActivityForResult(oidcResult.authIntent!!, REQUEST_SSO_LOGIN)
                        showProgressDialog()
                    }
                    .show()
            } else {
                // Only one available browser, launch intent!
                Timber.i("Redirecting to authentication screen")

                // Zero or one browser: with none, firstOrNull gives null, the package check fails
                // and the intent launches unpinned.
                val firstAvailableBrowser = oidcResult.availableBrowsers.firstOrNull()

                // When the only candidate is this app itself, WebViewActivity is configured with
                // the nested intent. It allows only the auth domain as host and tracks the auth
                // redirect URI.
                if (firstAvailableBrowser?.packageName == requireContext().packageName) {
                    oidcResult.authIntent!!.getParcelableExtra<Intent>("authIntent")?.let { intent ->
                        WebViewActivity.configure(
                            context = requireContext().applicationContext,
                            launchIntent = intent,
                            redirectUris = SelrofenEnterpriseUtil.getSSOExternalAppRedirectUris(),
                            allowedHosts = listOf(oidcResult.authData!!.domain()),
                            trackingUrls = listOf(oidcResult.authData!!.redirectUri())
                        )
                    }
                }

                startActivityForResult(oidcResult.authIntent!!, REQUEST_SSO_LOGIN)
            }
        } else if (!oidcResult.accessToken.isNullOrEmpty()) {
            // Perform SSO user validation, compares logged in SSO username to the registered provision user account
            val isUsernameMode = SelrofenCore.isEnterprise() && SelrofenCore.getDeviceConfig().usernameMode == UsernameMode.USERNAME

            // Compares against the provisioned username only on enterprise builds in USERNAME
            // mode; in every other case it compares against the provisioned email.
            val registeredUserName = if (isUsernameMode) registration.provisionUserDetails.username else registration.provisionUserDetails.email

            // The check is skipped, and provisioning goes ahead, when there is no registered name,
            // no ID token, or no matching claim in the token.
            if (!registeredUserName.isNullOrEmpty() && !oidcResult.idToken.isNullOrEmpty()) {
                val email = decodeEmailFromIDToken(oidcResult.idToken, oidcResult.usernameField)

                if (email != null) {
                    val usernamesMatch = if (isUsernameMode.not() && registeredUserName.contains("@")) {
                        email.equals(registeredUserName, true)
                    } else {
                        email.substringBefore("@").equals(registeredUserName, true)
                    }

                    if (usernamesMatch.not()) {
                        dismissProgressDialog()

                        val appName = getString(R.string.app_name)
                        // Shows the logged-in name in the same form that was compared, so the user
                        // sees which value differed.
                        val loggedInUserName = if (isUsernameMode || registeredUserName.contains("@").not()) {
                            email.substringBefore("@")
                        } else {
                            email
                        }
                        val registeredUserEmail = registration.provisionUserDetails.email

                        // Returns without provisioning; the progress dialog was already dismissed
                        // above.
                        showError(getString(R.string.error_sso_email_not_provisioned, loggedInUserName, appName, registeredUserEmail))
                        return
                    }
                }
            }

            Timber.i("Provisioning SSO user")
            val networkId = requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).text.toString()
            // The company ID is read from the field when the token arrives and stored for later
            // registration steps.
            registration.registrationData.companyID = networkId

            provisionSubscriber?.dispose()
            provisionSubscriber = registration.registrationManager.provisionSSOUser(
                companyID = networkId,
                accessToken = oidcResult.accessToken!!,
                refreshToken = oidcResult.refreshToken,
                idToken = oidcResult.idToken
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::handleProvisionSSOResponse, ::handleSSOError)
        }
    }

    /**
     * Runs after provisionSSOUser succeeds. It records the response and then routes by migration
     * state, recoveryData, emailSent and showMasterRecoveryKey.
     */
    private fun handleProvisionSSOResponse(response: ProvisionSSOUserResponse) {
        Timber.i("Received provisioning response")

        dismissProgressDialog()

        val registrationData = registration.registrationData

        registrationData.username = response.username

        // Fill in provisioning data
        registrationData.transactionID = response.transactionID ?: registrationData.transactionID
        // transactionID and recoveryData are only replaced when the response has them.
        // showMasterRecoveryKey is always stored because checkIfEmailValidated reads it later.
        registrationData.recoveryData = response.recoveryData ?: registrationData.recoveryData
        registrationData.showMasterRecoveryKey = response.showMasterRecoveryKey

        // Call initialize
        val initialized = try {
            // An exception from initialize counts the same as a false return, and both lead to the
            // unknown-error message.
            registration.registrationManager.initialize(username = response.username)
        } catch (e: Exception) {
            Timber.e(e)
            false
        }

        if (initialized) {
            val isMigration = registration.registrationData.isMigrating
            // A migrating account is reset right away and skips all routing below.
            if (isMigration) {
                registration.resetAccount()
                return
            }
            // Null recoveryData means a new user. Of its branches, a sent email comes first and
            // defers the key decision to checkIfEmailValidated.
            if (response.recoveryData == null) {
                Timber.i("Provisioning new SSO user")

                if (response.emailSent) {
                    CheckEmailDialog.create(CheckEmailDialog.Mode.SSO, response.username).show(childFragmentManager, null)
                } else if (response.showMasterRecoveryKey) {
                    val masterRecoveryKey = registration.registrationManager.generateRecoveryKey()
                    router.routeToExportMasterKey(masterRecoveryKey)
                } else {
                    listener.onExportRecoveryKeyContinueClicked()
                }
            } else {
                Timber.i("Provisioning new SSO device")
                // Non-null recoveryData means a new device for an existing user; this route needs
                // the transaction ID from the response.
                router.routeToAddNewDeviceExplanation(response.transactionID!!, response.username)
            }
        } else {
            Timber.e("Unable to initialize registration context")
            showError(getString(R.string.event_string_an_unknown_error_occurred))
        }
    }

    /**
     * Shared by the SSO stream and provisioning. An API exception shows the text for its code;
     * anything else shows a generic message.
     */
    private fun handleSSOError(throwable: Throwable) {
        Timber.e("Received an exception from the SSO manager")
        Timber.e(throwable)
        dismissProgressDialog()
        if (throwable is SelrofenAPIException) {
            showError(SelrofenAPICode(throwable.apiCode).toString(context))
        } else {
            showError(getString(R.string.event_string_an_unknown_error_occurred))
        }
    }

    private fun decodeEmailFromIDToken(idToken: String?, fieldName: String): String? {
        if (idToken == null) return null

        // Treats the token as dot-separated segments and decodes the second one, the payload.
        // Example: "h.p.s" decodes "p", and a token with no dot returns null.
        val parts = idToken.split('.')
        if (parts.size < 2) return null

        val payload = String(Base64Utils.fromBase64(parts[1]), Charsets.UTF_8)
        Timber.d("Decoded json: $payload")

        val json = JSONObject(payload)
        // fieldName comes from oidcResult.usernameField. A missing claim returns null, which skips
        // the username check in handleSSOResult.
        return if (json.has(fieldName)) json.getString(fieldName) else null
    }

    override fun checkIfEmailValidated(mode: CheckEmailDialog.Mode) {
        // Only the SSO mode is handled here. The transaction ID written by
        // handleProvisionSSOResponse is required for the request.
        if (mode != CheckEmailDialog.Mode.SSO) return
        val transactionID = registration.registrationData.transactionID
        if (transactionID == null) {
            Timber.e("Skipping email check because transactionId is empty")
            return
        }
        App.appContext.networkClient.selrofenRestAPI.isEmailVerified(
            IsEmailVerifiedRequest(transactionID, registration.registrationData.username)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Progress is shown on subscribe and dismissed on success or error, before the
                // handlers below run.
                Timber.d("Checking if email verified response: $it")
                showProgressDialog()
            }
            .doOnSuccess { dismissProgressDialog() }
            .doOnError { dismissProgressDialog() }
            .subscribe(
                { response: IsEmailVerifiedResponse? ->
                    Timber.d("Received email verification response: $response")
                    dismissProgressDialog()
                    // A success routes the same way provisioning does when no email was sent,
                    // using the stored showMasterRecoveryKey. A false success changes nothing.
                    if (response!!.success) {
                        val showMasterRecoveryKey = registration.registrationData.showMasterRecoveryKey
                        if (showMasterRecoveryKey) {
                            val masterRecoveryKey = registration.registrationManager.generateRecoveryKey()
                            router.routeToExportMasterKey(masterRecoveryKey)
                        } else if (!showMasterRecoveryKey) {
                            listener.onExportRecoveryKeyContinueClicked()
                        }
                    }
                },
                { err: Throwable ->
                    logNetworkError(err)

                    if (err is SelrofenAPIException) {
                        // Only a registration timeout is acted on, with a toast and a router
                        // reset; other errors are only logged.
                        if (err.apiCode == SelrofenAPICode.REGISTRATION_TIMED_OUT) {
                            showToast(SelrofenAPICode(err).toString(context))
                            router.reset()
                        }
                    }
                }
            )
    }

    /**
     * Manual code entry does not apply to the SSO flow, so this callback does nothing.
     */
    override fun onEnterCodeManuallyClicked() {
        // Not used
    }
}
