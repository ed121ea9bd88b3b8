/*
 * Drives registration navigation by showing one screen at a time in a single fragment container.
 * Each route method builds a fragment and passes it to setFragment, which tags it and its
 * back-stack entry with the fragment's class simple name. Routes differ in back-stack handling:
 * some pop the top entry first, some clear the whole stack, and login can rebuild it through
 * reset. The two config routes use that tag to find a live fragment and feed it new data instead
 * of stacking a second copy. The theme override picks a dark or light registration style.
 */
package com.selrofen.enterprise.registration.router

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment

import com.lanbetro.SelrofenCore
import com.lanbetro.registration.ProvisionUserDetails
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.InvalidSessionActivity
import com.selrofen.enterprise.registration.AgreeAndContinueFragment
import com.selrofen.enterprise.registration.LoginFragment
import com.selrofen.enterprise.registration.dialog.ForgotPasswordConfirmationDialog
import com.selrofen.enterprise.registration.ent.EnterpriseComplianceWarningFragment
import com.selrofen.enterprise.registration.ent.EnterpriseConfigFragment
import com.selrofen.enterprise.registration.ent.EnterpriseDeepLinkConfigFragment
import com.selrofen.enterprise.registration.ent.EnterpriseRoutingFragment
import com.selrofen.enterprise.registration.ent.InviteCodeInputEnterpriseFragment
import com.selrofen.enterprise.registration.me.MessengerRegistrationFragment
import com.selrofen.enterprise.registration.me.MessengerRoutingFragment
import com.selrofen.enterprise.registration.onboarding.ContactFinderFragment
import com.selrofen.enterprise.registration.pro.PasswordSelectFragment
import com.selrofen.enterprise.newonboarding.resetmrk.ContinueWithoutTransferringFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.ExportMasterKeyFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.InputMasterKeyFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.RegisterDeviceFragment
import com.selrofen.enterprise.registration.refactor.ui.sso.ScanMasterKeyFragment
import com.selrofen.enterprise.registration.sso.SSOLoginFragment
import com.selrofen.enterprise.settings.Theme
import com.selrofen.enterprise.util.BuildUtils

abstract class RegistrationRoutingActivity : InvalidSessionActivity(), RegistrationRouter {

    /**
     * Clears the stack, then shows the launch screen for the build type. If the build is neither
     * messenger nor enterprise, the stack is left empty with nothing new shown.
     */
    override fun reset() {
        clearBackStack()
        when {
            BuildUtils.isMessengerBuild() -> routeToMessengerLaunch()
            BuildUtils.isEnterpriseBuild() -> routeToEnterpriseLaunch()
        }
    }

    /**
     * Launch screens skip the back stack, so they sit at the base with no entry to pop back to.
     */
    override fun routeToMessengerLaunch() = setFragment(MessengerRoutingFragment(), false)

    override fun routeToMessengerRegistration() = setFragment(MessengerRegistrationFragment())

    override fun routeToAgreeAndContinue(useSSO: Boolean) = setFragment(AgreeAndContinueFragment.newInstance(useSSO))

    /**
     * Popping first means the password screen takes the place of the current top entry rather than
     * stacking above it.
     */
    override fun routeToPasswordValidation(provisionUserDetails: ProvisionUserDetails) {
        popBackStack()
        setFragment(PasswordSelectFragment.newInstance())
    }

    /**
     * A null invite username or code is passed on as an empty string.
     */
    override fun routeToInviteCodeInput(inviteUsername: String?, inviteCode: String?) {
        popBackStack()
        setFragment(InviteCodeInputEnterpriseFragment.create(
            inviteUsername ?: "",
            inviteCode ?: ""
        ))
    }

    override fun routeToComplianceWarning(config: String) {
        popBackStack()
        setFragment(EnterpriseComplianceWarningFragment.newInstance(config))
    }

    override fun routeToEnterpriseLaunch() = setFragment(EnterpriseRoutingFragment.newInstance(), false)

    override fun routeToEnterpriseLoadConfig(fileName: String, config: ByteArray) {
        // The tag lookup works because setFragment tags each fragment with its class simple name.
        // When that screen is already present, it reloads in place, so repeated loads never stack
        // duplicates.
        val fragment =
            supportFragmentManager.findFragmentByTag(EnterpriseConfigFragment::class.simpleName) as? EnterpriseConfigFragment
        if (fragment == null) {
            setFragment(EnterpriseConfigFragment.newInstance(fileName, config))
        } else {
            fragment.loadNewConfig(fileName, config)
        }
    }

    override fun routeToEnterpriseLoadDLC(
        host: String,
        token: String,
        certs: Array<String>,
        path: String,
        sponsorId: String,
        woaV1Config: String,
        woaV1CipherConfig: String
    ) {
        // Uses the same tag lookup as the config route, so an open deep-link screen receives the
        // new values in place.
        val fragment =
            supportFragmentManager.findFragmentByTag(EnterpriseDeepLinkConfigFragment::class.simpleName) as? EnterpriseDeepLinkConfigFragment
        if (fragment == null) {
            setFragment(
                EnterpriseDeepLinkConfigFragment.newInstance(
                    host,
                    token,
                    certs,
                    path,
                    sponsorId,
                    woaV1Config,
                    woaV1CipherConfig
                )
            )
        } else {
            fragment.loadNewDLC(
                host,
                token,
                certs,
                path,
                sponsorId,
                woaV1Config,
                woaV1CipherConfig
            )
        }
    }

    override fun routeToScanRecoveryKey() = setFragment(ScanMasterKeyFragment.create())

    override fun routeToExportMasterKey(recoveryKey: String) =
        setFragment(ExportMasterKeyFragment.create(recoveryKey))

    override fun routeToContinueWithoutTransferringScreen() =
        setFragment(ContinueWithoutTransferringFragment.newInstance(""))

    override fun routeToImportMasterKeyCode() = setFragment(InputMasterKeyFragment.create())

    override fun routeToAddNewDeviceExplanation(transactionID: String, username: String) =
        setFragment(RegisterDeviceFragment.create())

    override fun routeToLogin(useSSO: Boolean) {
        // The stack is only reworked when the fragment at index 0 is not already the requested
        // login type. For example, with useSSO false and SSOLoginFragment at index 0, enterprise
        // builds just clear the stack. Other builds clear it and call reset, which puts the launch
        // screen back underneath before login is pushed.
        if (!useSSO && supportFragmentManager.fragments[0] !is LoginFragment ||
            useSSO && supportFragmentManager.fragments[0] !is SSOLoginFragment
        ) {
            val isEnterpriseBuild = BuildUtils.isEnterpriseBuild()
            when {
                isEnterpriseBuild -> clearBackStack()
                !isEnterpriseBuild -> resetBackStack()
            }
        }
        when {
            useSSO -> routeToSSOLogin()
            // The login screen goes onto the back stack only when no device config exists. SSO
            // login follows the same rule.
            !useSSO -> setFragment(LoginFragment.newInstance(), !SelrofenCore.getDeviceConfig().exists())
        }
    }

    override fun routeToSSOLogin() = setFragment(SSOLoginFragment(), !SelrofenCore.getDeviceConfig().exists())

    override fun routeToAccountResetConfirmation() =
        ForgotPasswordConfirmationDialog.newInstance().show(
            supportFragmentManager,
            ForgotPasswordConfirmationDialog::class.simpleName
        )


    override fun routeToContactFinder() {
        clearBackStack()
        setFragment(ContactFinderFragment.newInstance(), false)
    }

    @SuppressLint("CommitTransaction")
    private fun setFragment(
        fragment: Fragment,
        addToBackStack: Boolean = true
    ) {
        // Because replace swaps out the container's current fragment, only the new one stays
        // visible. The same simple name serves as both the fragment tag and the back-stack entry
        // name.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
            .replace(com.selrofen.pro.R.id.fragmentContainer, fragment, fragment::class.simpleName)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment::class.simpleName)
        }
        fragmentTransaction.commit()
    }

    private fun popBackStack() {
        supportFragmentManager.popBackStackImmediate()
    }

    private fun clearBackStack() {
        // The loop pops one entry per pass until the count reaches zero or a pop reports that
        // nothing was popped. The loop body is an empty Unit.
        while (supportFragmentManager.backStackEntryCount > 0 && supportFragmentManager.popBackStackImmediate())
        Unit
    }

    /**
     * Unlike clearBackStack, this relaunches the build's launch screen after emptying the stack.
     */
    private fun resetBackStack() {
        clearBackStack()
        reset()
    }

    override fun setTheme(resId: Int) {
        super.setTheme(
            if (!BuildUtils.isEnterpriseBuild() && !Theme.fromThemeRes(resId).isLight()) {
                R.style.AppTheme_Registration_Dark
            } else {
                R.style.AppTheme_Registration_Light
            }
        )
    }
}
