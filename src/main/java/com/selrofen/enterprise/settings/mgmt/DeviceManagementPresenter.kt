/*
 * Runs the device management screen. Attaching subscribes to app events, shows the devices already
 * held by the active session, then starts an account info fetch behind a progress dialog.
 * Suspending a device likewise shows a dialog and starts a service call. Each service replies with
 * an event, and its handler dismisses the dialog and redraws the list from the session, not from
 * the event. Detaching unsubscribes, so events stop reaching this presenter.
 */
package com.selrofen.enterprise.settings.mgmt

import android.content.Context
import com.lanbetro.networking.requests.GetAccountInfoService
import com.lanbetro.networking.requests.SuspendDeviceService
import com.lanbetro.selrofen.SelrofenDevice
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.session.SessionManager
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class DeviceManagementPresenter(private val context: Context,
                                private val sessionManager: SessionManager)
    : BasePresenter<DeviceManagementPresenter.DeviceManagementView>() {

    interface DeviceManagementView : BaseView {
        fun refreshDevices(devices: List<SelrofenDevice>, showSyncDeviceButton: Boolean)
    }

    // The current install comes first, the rest by most recent login
    private val deviceComparator = Comparator<SelrofenDevice> { device1, device2 ->
        val deviceAppId = sessionManager.activeSession?.appID
        // A device whose appID matches the session's comes first; the others sort by
        // lastLoginTime, newest first. For example, login times 100 and 200 give compareTo -1,
        // which times -1 is 1, so the 200 device comes first.
        when {
            device1.appID == deviceAppId -> -1
            device2.appID == deviceAppId -> 1
            else -> (device1.lastLoginTime.compareTo(device2.lastLoginTime)) * -1
        }
    }

    override fun attachView(view: DeviceManagementView) {
        super.attachView(view)
        App.subscribe(this)
        // The session's list is shown before the server request starts; the request's result
        // arrives later as an event.
        refreshDevicesFromSession()
        refreshDevicesFromServer()
    }

    override fun detachView() {
        super.detachView()
        App.unsubscribe(this)
    }

    private fun refreshDevicesFromSession() {
        // With no active session the view is left unchanged.
        val activeSession = sessionManager.activeSession ?: return
        val devices = activeSession.deviceManager.getActiveDevices().sortedWith(deviceComparator)
        // The session's SSO flag decides whether the view shows the sync device button.
        view?.refreshDevices(devices, activeSession.isSSO)
    }

    private fun refreshDevicesFromServer() {
        view?.showProgressDialog(context.getString(R.string.device_management_fetching_devices))
        GetAccountInfoService.fetchAccountInfo(context)
    }

    fun suspendDevice(device: SelrofenDevice) {
        view?.showProgressDialog(context.getString(R.string.device_management_suspending_device))
        SuspendDeviceService.suspendDevice(context, device)
    }

    @Subscribe
    internal fun handleGetAccountInfoServiceEvent(event: GetAccountInfoService.Event) {
        Timber.i("Received response event from account info service. Success: ${event.success}")
        // The view is changed only inside runOnUiThread. Success is only logged, so both outcomes
        // re-read the session list.
        runOnUiThread {
            view?.dismissProgressDialog()
            refreshDevicesFromSession()
        }
    }

    @Subscribe
    internal fun handleSuspendDeviceServiceEvent(event: SuspendDeviceService.Event) {
        Timber.i("Received response event from suspend device service. Success: ${event.success}")
        runOnUiThread {
            view?.dismissProgressDialog()
            refreshDevicesFromSession()
        }
    }
}
