/*
 * Logs the user out along a path chosen by session type. With the launcher integration enabled and
 * a token held, the Chime session is deleted first, and a failure is only logged. SSO sessions
 * then get a confirmation dialog whose OK button calls the SSO logout endpoint and restarts the
 * app. Other sessions go straight to the shared enterprise logout utility.
 */
package com.selrofen.enterprise.dashboard

import android.content.DialogInterface

import com.lanbetro.config.SelrofenConfig
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.SelrofenFCMLoginWorker
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.networking.model.DoSSOLogoutRequest
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.session.Session
import com.selrofen.util.logNetworkError

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

internal suspend fun performLogout(activeSession: Session, activity: DashboardListActivity) {
    // End the Chime session first when the launcher integration holds a token
    if (SelrofenConfig.isChimeLauncherIntegrationEnabled() && activeSession.chimeSessionManager.token != null) {
        // The result is handled before either logout path below runs, and an Error never stops the
        // logout.
        when (val logoutResponse = activeSession.chimeNetworkClient.api.deleteChimeSession()) {
            is SelrofenResult.Error -> logNetworkError(logoutResponse.exception)
            is SelrofenResult.Success -> Unit
        }
    }

    if (activeSession.isSSO) {
        // Shared by both buttons; only the positive one triggers the SSO logout
        val listener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.showProgressDialog()
                // The request runs on the IO scheduler and both callbacks run on the main thread
                // because they touch dialogs and the activity. On success, the FCM login worker is
                // cancelled before the app restarts.
                App.getAppContext().networkClient.selrofenRestAPI.doSSOLogout(DoSSOLogoutRequest())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        activity.dismissProgressDialog()
                        SelrofenFCMLoginWorker.cancel()
                        (activity.applicationContext as App).restartApp()
                    }, {
                        logNetworkError(it)
                        activity.dismissProgressDialog()
                        // On failure the session is kept, and the user sees a warning whose OK
                        // button only dismisses it.
                        activity.showAlertDialog(activity.getString(R.string.dialog_title_warning), activity.getString(R.string.dialog_message_unable_log_out_sso), false,
                            activity.getString(R.string.dialog_button_ok), DialogInterface.OnClickListener { mDialog, _ ->
                            mDialog.dismiss()
                        })
                    })
            }
        }

        // Pressing Cancel takes no action in the listener, so the SSO session stays active.
        activity.showAlertDialog(activity.getString(R.string.dialog_title_warning), activity.getString(R.string.dialog_message_sso_logout), false,
            activity.getString(R.string.dialog_button_ok), listener, activity.getString(R.string.dialog_button_cancel), listener)
    } else {
        // Non-SSO sessions log out directly, without a confirmation dialog.
        SelrofenEnterpriseUtil.logout(activity)
    }
}
