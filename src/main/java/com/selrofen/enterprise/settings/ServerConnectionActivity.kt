/*
 * Shows whether the current server answers a heartbeat request and lets the user retry. On start
 * the screen refreshes once, then again on every login-manager event and on every network change
 * to connected; a change to any other network status marks the server bad without sending a
 * request. Each refresh picks the server address and calls checkCurrentServerStatus, which shows
 * the busy state, cancels any earlier check, sends a GET on an io thread and shows the result on
 * the main thread. The refresh button reinitializes networking before refreshing. Going back
 * starts a login with default details, and every finish sets a flag on ValidSessionActivity.
 */
package com.selrofen.enterprise.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.InvalidSessionActivity
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.setVisible
import com.selrofen.networking.NetworkStatus
import com.selrofen.networking.SelrofenRestEndpoint
import com.selrofen.registration.LoginDetails
import com.selrofen.util.logNetworkError

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_connection_status.*

import okhttp3.Request

import timber.log.Timber

class ServerConnectionActivity : InvalidSessionActivity() {

    override val enableScreenshots = true
    override val enableSwipeBack = true

    /**
     * The check still running, kept so that the next check can dispose it before it starts.
     */
    private var checkServerDisposable: Disposable? = null
    /**
     * lateinit, so refreshUI must assign it before checkCurrentServerStatus reads it.
     */
    private lateinit var currentServerAddress: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_status)
        lockOrientation()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        refreshServerButton.setOnClickListener { onRefreshConnectionClicked() }
        // The raw server address is shown only in non-production variants.
        currentServerText.setVisible(!BuildUtils.isProductionVariant())
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Fire-and-forget: the subscription goes into App.appBag rather than an activity bag, so
        // it can outlive this screen.
        App.appContext.loginManager
                .login(LoginDetails())
                .subscribe()
                .disposeBy(App.appBag)
    }

    override fun onStart() {
        super.onStart()
        refreshUI()

        // Each event reruns refreshUI, which also starts a new heartbeat check.
        activeUIBag.add(App.appContext.loginManager.events().observeOn(AndroidSchedulers.mainThread()).subscribe {
            refreshUI()
        })

        activeUIBag.add(App.appContext.networkMonitor.rx
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { networkStatus ->
                    if (networkStatus == NetworkStatus.CONNECTED) {
                        refreshUI()
                    } else {
                        setCurrentServerStatus(false)
                    }
                })
    }

    override fun onStop() {
        super.onStop()
        // Cancels heartbeat calls that are still in flight in the shared network client once the
        // screen is no longer visible.
        App.appContext.networkClient.cancelRequests(SelrofenRestEndpoint.CHECK_HEARTBEAT)
    }

    override fun finish() {
        super.finish()
        // Set on every finish, whether reached through back, the up arrow or any other path.
        ValidSessionActivity.bypassReauthentication = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it also starts the login.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun showProgressDialog(message: String?) {
        // The busy state is drawn inline with a refresh icon and text; the message argument is
        // ignored.
        connectionImage.setImageDrawable(ViewUtil.getDrawable(connectionImage.context, R.drawable.ic_status_refresh, ViewUtil.getAttributeResID(connectionImage.context, R.attr.colorAccent)))
        connectionStatusText.text = getString(R.string.server_status_connection_refresh)
        connectionStatusMessage.visibility = View.INVISIBLE
        currentServerProgress.visibility = View.VISIBLE
    }

    override fun dismissProgressDialog() {
        // Only visibility is restored here; setCurrentServerStatus sets the icon and text.
        currentServerProgress.visibility = View.GONE
        connectionStatusMessage.visibility = View.VISIBLE
    }

    private fun onRefreshConnectionClicked() {
        // The just(true) value only triggers the chain; the map runs initializeNetworking on an io
        // thread.
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map { App.initializeNetworking() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgressDialog()
                    refreshUI()
                }, { error ->
                    Timber.e(error)
                    // The error path also refreshes, so a failed reinitialization still rechecks
                    // the server.
                    dismissProgressDialog()
                    refreshUI()
                })
                .disposeBy(activeUIBag)
    }

    private fun refreshUI() {
        Timber.i("Refreshing UI")
        val deviceConfig = SelrofenCore.getDeviceConfig()
        // Non-enterprise builds always talk to the fixed production gateway
        currentServerAddress = if (SelrofenCore.isEnterprise()) deviceConfig.activeServer else "https://gw-pro-prod.example"
        currentServerText.text = currentServerAddress
        Timber.d("Current server is ${deviceConfig.activeServer}")
        checkCurrentServerStatus()
    }

    private fun setCurrentServerStatus(serverGood: Boolean) {
        connectionStatusText.text = if (serverGood) getString(R.string.server_status_connection_good) else getString(R.string.server_status_connection_error)
        if (serverGood) {
            connectionImage.setImageDrawable(ViewUtil.getDrawable(connectionImage.context, R.drawable.ic_status_good, ViewUtil.getAttributeResID(connectionImage.context, R.attr.utility_2)))
        } else {
            connectionImage.setImageDrawable(ViewUtil.getDrawable(connectionImage.context, R.drawable.ic_status_bad, ViewUtil.getAttributeResID(connectionImage.context, R.attr.utility_1)))
        }
    }

    private fun checkCurrentServerStatus() {
        showProgressDialog()
        // Dispose and cancel first, so that an older result cannot overwrite the status from a
        // newer check.
        checkServerDisposable?.dispose()
        App.appContext.networkClient.cancelRequests(SelrofenRestEndpoint.CHECK_HEARTBEAT)
        checkServerDisposable = Observable.just(currentServerAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    var available = false
                    try {
                        Timber.d("Checking server heartbeat at $it")
                        // The URL is the address with the endpoint path appended, so the address
                        // must not already end in that path.
                        val heartbeatRequest = Request.Builder().url(it + SelrofenRestEndpoint.CHECK_HEARTBEAT.endpoint).get().build()
                        // use closes the response. Only a 2xx status counts as available.
                        available = App.appContext.networkClient.newHttpClient(true).newCall(heartbeatRequest).execute().use { response -> response.isSuccessful }
                    } catch (ex: Exception) {
                        ex.logNetworkError()
                    }
                    // The address travels with the result so that the log names the server that
                    // was actually checked.
                    Pair(it, available)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (server, available) ->
                    Timber.d("Server $server is available: $available")
                    dismissProgressDialog()
                    setCurrentServerStatus(available)
                }
    }
}
