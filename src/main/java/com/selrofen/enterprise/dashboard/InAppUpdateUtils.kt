package com.selrofen.enterprise.dashboard

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.lanbetro.config.SelrofenConfig
import com.selrofen.enterprise.util.BuildUtils
import timber.log.Timber

/*
 * use onSuccess & onFailure callbacks to handle in app update availability
 * `onStateUpdateChange` to handle install state updates.
 * Use [initAppUpdateAndCheckForUpdate] to create the update manager and [checkUpdateAvailability] to check for updates.
 * Use [startInAppUpdate] to start the flow this will start flexible update flow.
 */
class InAppUpdateUtils(
    private val context: Activity,
    private val onStateUpdateChange: (Int?) -> Unit
) : InstallStateUpdatedListener {

    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Both flags are updated only from Play update callbacks, so they hold their last reported
     * values until the next callback.
     */
    private var isUpdateAvailable = false
    private var isInAppUpdateDialogInForeground = false

    /*
     * Check whether app update is allowed or not. In-App updates are only allowed for non-alpha/beta builds
     * and when enabled in SelrofenConfig.
     */
    private fun isInAppUpdateAllowed(): Boolean {
        val isProdVariant = !BuildUtils.isAlphaVariant() && !BuildUtils.isBetaVariant()
        val isInAppUpdatesEnabled = SelrofenConfig.isCheckForUpdatesEnabled()
        return isProdVariant && isInAppUpdatesEnabled
    }

    /*
     * Creates/Initialises App manager which helps in checking for app update
     */
    fun initAppUpdateAndCheckForUpdate() {
        // This must run before any other method here, because appUpdateManager is lateinit and
        // would throw if read uninitialised.
        appUpdateManager = AppUpdateManagerFactory.create(context)
    }

    fun checkUpdateAvailability() {
        if (!isInAppUpdateAllowed()) {
            return
        }
        Timber.i("Checking for Play Store updates")
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnFailureListener {
            Timber.e("Unable to check for Play Store updates")
            Timber.e(it)
        }
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            Timber.i(
                "Play Store update check complete. Availability: " +
                    appUpdateInfo.updateAvailability() + ", Install status: " + appUpdateInfo.installStatus()
            )
            // These two checks are independent. One result can report availability and then also
            // report status 11, calling onStateUpdateChange twice.
            when {
                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                    isUpdateAvailable = true
                    // A fresh availability result means the update dialog is treated as no longer
                    // shown.
                    isInAppUpdateDialogInForeground = false
                    onStateUpdateChange(appUpdateInfo.installStatus())
                }
            }
            when {
                appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                    onStateUpdateChange(appUpdateInfo.installStatus())
                }
            }
        }
    }

    fun getUpdateAvailabilityStatus(): Boolean {
        return isUpdateAvailable
    }

    fun getInAppUpdateForegroundStatus(): Boolean {
        return isInAppUpdateDialogInForeground
    }

    /*
     * onStateUpdate is called when app update install status changes.
     */
    override fun onStateUpdate(state: InstallState) {
        Timber.i("Play Store install state updated to ${state.installStatus()} with error: ${state.installErrorCode()}")
        // Statuses not listed here leave both flags unchanged, but they are still forwarded below.
        when (state.installStatus()) {
            InstallStatus.PENDING, InstallStatus.DOWNLOADING, InstallStatus.INSTALLING, InstallStatus.INSTALLED -> {
                isUpdateAvailable = false
                isInAppUpdateDialogInForeground = false
            }
            InstallStatus.CANCELED -> {
                isUpdateAvailable = true
                isInAppUpdateDialogInForeground = false
            }
            InstallStatus.DOWNLOADED -> {
                isUpdateAvailable = false
                isInAppUpdateDialogInForeground = false
            }
        }
        // Every status is forwarded to the caller, including those that change no flag.
        onStateUpdateChange(state.installStatus())
    }

    /*
     * Start update flow for result once app update is available and register listener for
     * handling the various Install status changes.
     */
    fun startInAppUpdate() {
        // This re-queries update info instead of relying on isUpdateAvailable, so the flow starts
        // only if Play still reports an update.
        if (!isInAppUpdateAllowed()) {
            return
        }
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnFailureListener {
            Timber.e("Unable to state Play Store update flow")
            Timber.e(it)
        }
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            when {
                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                    // The listener is registered only when the flow actually starts.
                    // unregisterListener has no such guard.
                    registerListener()
                    // This is set before the flow launches, so the flag reads true even if
                    // starting the flow fails.
                    isInAppUpdateDialogInForeground = true
                    // request the update.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, context, UPDATE_APP_REQUEST_CODE)
                }
            }
        }
    }

    /**
     * Complete the in-app update flow that was started with startUpdateFlowForResult().
     */
    fun completeUpdate() {
        // The same build and config check as the other entry points applies, so this does nothing
        // when updates are disallowed.
        if (!isInAppUpdateAllowed()) {
            return
        }
        Timber.i("Completing Play Store update")
        appUpdateManager.completeUpdate()
    }

    /**
     * Stops receiving install state callbacks on the listener.
     */
    fun unregisterListener() {
        appUpdateManager.unregisterListener(this)
    }

    /**
     * Adds a listener to receive callbacks on install flow state updates.
     */
    private fun registerListener() {
        appUpdateManager.registerListener(this)
    }

    companion object {
        /**
         * Request code that's used to start in-app update flow.
         */
        const val UPDATE_APP_REQUEST_CODE = 1428
    }
}
