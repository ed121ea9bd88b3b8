/*
 * Runs the account-closing flow for this screen. A reason fragment stores survey answers through
 * setCloseAccountSurveyResults, then calls either closeNonSSOAccount or closeSSOAccount. The
 * password path sends a registration request flagged for termination through RegistrationService,
 * and its outcome comes back as an event on the app event bus to onTerminateAccountEvent. The SSO
 * path asks the SSO manager for an authorization intent, opens it in a browser, takes the browser
 * result back in onActivityResult, asks the user to confirm and then calls the terminate REST
 * endpoint. Both paths end in finishClosingAccount; failures end in a toast or an alert dialog.
 */
package com.selrofen.enterprise.closeAccount

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.BrowserInfoListAdapter
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.web.WebViewActivity
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.model.TerminateAccountRequest
import com.selrofen.registration.SSOAuthorizationRequest
import com.selrofen.registration.SSOAuthorizationResponse
import com.selrofen.registration.SSOLoginResponse
import com.selrofen.registration.SSOManager
import com.selrofen.registration.SelrofenSSOManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class CloseAccountActivity : ValidSessionActivity(), CloseAccountHelper {

    companion object {
        /**
         * Lets onActivityResult recognize the return from the browser that launchSSOAuthIntent
         * starts.
         */
        private const val REQUEST_CODE_SSO_AUTH = 1000
    }

    /**
     * Built on first use, and the same instance serves both authenticateUser and
     * submitAuthenticationResult.
     */
    private val ssoManager: SSOManager by lazy { SelrofenSSOManager(selrofenContext.context, selrofenContext.networkClient, false) }

    /**
     * Captured in setCloseAccountSurveyResults rather than at close time; finishClosingAccount
     * reads it only to decide whether to log the SSO completion event.
     */
    private var isSSOAccount: Boolean = false
    /**
     * Held until the account is closed. If setCloseAccountSurveyResults never ran, this and
     * openResponse stay empty and finishClosingAccount submits no survey.
     */
    private var checkedResponses: List<Int> = listOf()
    private var openResponse: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_close_account)
        // Registers with the event bus so onTerminateAccountEvent receives RegistrationService
        // results; onDestroy undoes this with App.unsubscribe.
        App.subscribe(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing reason fragment.
        if (savedInstanceState == null) {
            // Create close account reason fragment
            val reasonFragment = CloseAccountReasonFragment.newInstance()

            // attach the fragment to the container
            supportFragmentManager.beginTransaction()
                .replace(com.selrofen.pro.R.id.container, reasonFragment, CloseAccountReasonFragment::class.simpleName)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Makes the toolbar up arrow act as the system back action.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SSO_AUTH -> {
                // Any result other than OK, including the user leaving the browser, is reported as
                // a cancelled SSO sign-in.
                if (resultCode == RESULT_OK) {
                    Timber.i("Submitting SSO auth result to SSO manager")
                    // The browser result is exchanged on the IO scheduler. Success continues in
                    // processSSOAuthResponse and any error goes to processSSOException, both on
                    // the main thread.
                    ssoManager.submitAuthenticationResult(data)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(::processSSOAuthResponse, ::processSSOException)
                } else {
                    showSSOError(getString(R.string.newonboarding_generic_error_sso_canceled))
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The activity receives RegistrationService events from creation until destroy, so a
        // result that arrives while it is stopped is still delivered here (a failure is shown once
        // the activity is started again).
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        App.unsubscribe(this)
        super.onDestroy()
    }

    // region CloseAccountHelper interface

    override fun setCloseAccountSurveyResults(checkedResponses: List<Int>, openResponse: String) {
        this.checkedResponses = checkedResponses
        this.openResponse = openResponse
        // With no active session the account is treated as non-SSO.
        isSSOAccount = sessionManager.activeSession?.isSSO ?: false
    }

    override fun closeNonSSOAccount(password: String) {
        // Double check that we are not in SSO mode
        val currentSession = sessionManager.activeSession
        // Both guards return after logging only, so no progress dialog appears and the fragment
        // gets no feedback.
        if (currentSession == null) {
            Timber.e("Session is not logged in")
            return
        }
        if (currentSession.isSSO) {
            Timber.e("User is not a non-SSO account")
            return
        }

        // Submit close account request
        showProgressDialog()
        // onTerminateAccountEvent uses the terminate flag to pick this request's result out of
        // other registration events. The outcome arrives only through that event, not as a return
        // value.
        val details = RegistrationDetails.Builder()
            .setUsername(currentSession.username)
            .setPassword(password)
            .setSync(true)
            .setTerminateAccount(true)
            .useDebugTag(false)
            .build()
        RegistrationService.registerUser(this, details)
    }

    override fun closeSSOAccount() {
        // An SSO session may only continue if it is a guest session
        val currentSession = sessionManager.activeSession
        if (currentSession == null) {
            Timber.e("Session is not logged in")
            return
        }
        // A non-SSO session passes this check, and an SSO session passes only in guest mode.
        if (currentSession.isSSO) {
            if (!sessionManager.isGuestMode()) {
                Timber.e("User is not an SSO guest")
                return
            }
        }

        // Get stored networkIdentifier used to login
        val networkIdentifier = SharedPreferencesHelper.getSharedPreferences(this, "sso").getString("networkIdentifier", null)
        // A null, empty or whitespace-only identifier stops here before the progress dialog is
        // shown.
        if (networkIdentifier.isNullOrBlank()) {
            Timber.e("Stored companyID is missing, unable to close account")
            showSSOError(getString(R.string.api_error_unknown))
            return
        }

        // Submit close account SSO auth request
        showProgressDialog()
        val requestUrl = SelrofenEnterpriseUtil.generateSSOInternalAppRedirectURI()
        val authRequest = SSOAuthorizationRequest(networkIdentifier, requestUrl)

        // The authorization info continues in processSSOInfoResponse. Adding the subscription to
        // activeUIBag ties it to the activity's UI lifetime.
        val disposable = ssoManager.authenticateUser(authRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::processSSOInfoResponse, ::processSSOException)
        disposable.addTo(activeUIBag)
    }

    // endregion

    private fun launchSSOAuthIntent(authIntent: Intent) {
        Timber.i("Launching browser for SSO auth")
        startActivityForResult(authIntent, REQUEST_CODE_SSO_AUTH)
    }

    // region SSO related methods

    private fun processSSOInfoResponse(response: SSOAuthorizationResponse) {
        // The progress dialog closes before any browser chooser or browser appears.
        dismissProgressDialog()

        // Let the user pick a browser if more than one is available
        if (response.availableBrowsers.size > 1) {
            Timber.i("Prompting with browser selector")
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_select_browser))
                .setAdapter(BrowserInfoListAdapter(this, response.availableBrowsers)) { dialog, which ->
                    dialog.dismiss()
                    Timber.i("Redirecting to authentication screen using $packageName")
                    val browser = response.availableBrowsers[which]
                    response.authorizationIntent.setPackage(browser.packageName)
                    response.authorizationIntent.getParcelableExtra<Intent>("authIntent")?.setPackage(browser.packageName)
                    launchSSOAuthIntent(response.authorizationIntent)
                }
                .setOnCancelListener {
                    showSSOError(getString(R.string.newonboarding_generic_error_sso_canceled))
                }
                .show()
        } else {
            // With one browser or none, the intent is launched without a package set. For example,
            // if the only browser is this app's own package, the nested intent is first set up for
            // WebViewActivity with the redirect URIs and the auth domain.
            val browser = response.availableBrowsers.firstOrNull()
            // Configure the in-app web view only when this app itself handles the auth intent
            if (browser?.packageName == packageName) {
                response.authorizationIntent.getParcelableExtra<Intent>("authIntent")?.apply {
                    WebViewActivity.configure(applicationContext, this,
                        SelrofenEnterpriseUtil.getSSOExternalAppRedirectUris(),
                        listOf(response.authData.domain()),
                        listOf(response.authData.redirectUri()))
                }
            }
            launchSSOAuthIntent(response.authorizationIntent)
        }
    }

    private fun processSSOAuthResponse(response: SSOLoginResponse) {
        Timber.i("Processing SSO auth response")
        // Check that the sso email matches the active session
        val currentSession = sessionManager.activeSession
        val username = currentSession?.username

        if (response.username.isNotEmpty() && !response.username.equals(username, ignoreCase = true)) {
            val message = getString(
                R.string.error_sso_email_not_provisioned,
                response.username, getString(R.string.app_name), username
            )
            showSSOError(message)
            return
        }

        // Both dialog buttons share this listener and only the positive button submits. Cancel
        // just closes the dialog, with no message.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()

            if (which == DialogInterface.BUTTON_POSITIVE) {
                Timber.i("Submitting close account request")
                showProgressDialog()
                val tokens = TerminateAccountRequest(ssoIDToken = response.idToken, ssoAccessToken = response.accessToken, ssoRefreshToken = response.refreshToken)
                // The three SSO tokens authorize termination. Success goes on to
                // finishClosingAccount and failure to processSSOException.
                selrofenContext.networkClient.selrofenRestAPI.terminateAccount(tokens)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ finishClosingAccount() }, ::processSSOException)
            }
        }

        // Confirm with the user
        val title = getString(R.string.close_account_guest_user_confirmation_title)
        val message = getString(R.string.close_account_guest_user_confirmation_message)
        showAlertDialog(title, message, true,
            getString(R.string.button_close_account), listener,
            getString(R.string.dialog_button_cancel), listener)
    }

    private fun processSSOException(error: Throwable) {
        dismissProgressDialog()

        Timber.e(error)
        // A SelrofenAPIException thrown directly is checked first. Any other error, including a
        // RuntimeException whose cause is not a SelrofenAPIException, shows the generic message.
        when {
            error is SelrofenAPIException -> {
                showSSOError(SelrofenAPICode(error.apiCode).toString(this))
            }
            // Errors that wrap a SelrofenAPIException as their cause still show the API code's
            // message rather than the generic error.
            error is RuntimeException && error.cause != null && error.cause is SelrofenAPIException -> {
                showSSOError(SelrofenAPICode((error.cause as SelrofenAPIException).apiCode).toString(this))
            }
            else -> {
                showSSOError(getString(R.string.error_generic))
            }
        }
    }

    /**
     * Every SSO failure is shown as a toast rather than a dialog.
     */
    private fun showSSOError(error: String) {
        showToast(error)
    }

    // endregion

    private fun finishClosingAccount() {
        // Both close paths end here. The last step resets the app as a user-terminated account in
        // guest mode.
        Timber.i("Finishing closing account locally")
        // A survey is sent if at least one option was checked or the free text is non-empty.
        if (checkedResponses.isNotEmpty() || openResponse.isNotEmpty()) {
            SelrofenAnalytics.submitSurvey("649b305e1950cfe12eee241d", "1687892062", checkedResponses, openResponse)
        }
        if (isSSOAccount) {
            SelrofenAnalytics.logEvent(getString(R.string.countly_close_account_completed_sso))
        }
        (applicationContext as App).resetApp(AppResetReason.USER_TERMINATED_ACCOUNT, isGuestMode = true)
    }

    @Subscribe
    internal fun onTerminateAccountEvent(event: RegistrationService.Event) {
        // Dialog and progress calls need the main thread, so handling is posted there.
        runOnUiThread {
            // Only handle terminate account requests in this activity
            if (event.details.isTerminateAccount) {
                Timber.i("Terminate account success: ${event.success}")

                // Success is handled at once, without waiting for the activity to be started.
                if (event.success) {
                    // Dismiss progress dialog
                    dismissProgressDialog()
                    finishClosingAccount()
                } else lifecycleScope.launchWhenStarted {
                    // Dialogs can't change while the activity is stopped, so a failure that arrives
                    // then is shown once it is started again.
                    dismissProgressDialog()
                    Timber.e("Terminate account error code: ${event.apiCode}")
                    Timber.d("Terminate account error message: ${event.apiCode.toString(this@CloseAccountActivity)}")
                    // Billing and single-admin rejections show the API code's text under a
                    // termination-failure title. Any other code, or a null code, shows the event's
                    // error message under the generic error title.
                    if (event.apiCode?.value == SelrofenAPICode.TERMINATE_REJECTED_BILLING || event.apiCode?.value == SelrofenAPICode.TERMINATE_REJECTED_SINGLE_ADMIN) {
                        showAlert(
                            getString(R.string.close_account_account_termination_fail_dialog_title),
                            event.apiCode.toString(this@CloseAccountActivity),
                            false,
                            getString(R.string.dialog_button_ok)
                        ) { dialog, _ ->
                            dialog.dismiss()
                        }
                    } else {
                        showAlert(
                            getString(R.string.dialog_title_error),
                            event.errorMessage,
                            false,
                            getString(R.string.dialog_button_ok)
                        ) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }
}
