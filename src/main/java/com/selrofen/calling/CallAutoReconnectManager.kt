/*
 * Watches the system default network while a call is active and asks that call to reconnect when
 * the transport type changes, for example from Wi-Fi to cellular. Monitoring runs only while the
 * enable flag is set and a call is present, and both setters keep that rule. The connectivity
 * callback compares each reported transport with the last recorded one.
 */
package com.selrofen.calling

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.selrofen.calling.connection.Call

import timber.log.Timber

/**
 * The instance registers itself as the callback, so the same object must be used to unregister.
 */
class CallAutoReconnectManager(private val context: Context) : ConnectivityManager.NetworkCallback() {

    enum class NetworkType {
        WIFI,
        MOBILE,
        OTHER,
        NONE
    }

    private var currentActiveCall: Call? = null
    /**
     * This is NONE until the first report after monitoring starts. Stopping resets it to NONE, so
     * each session starts from a fresh baseline.
     */
    private var lastNetworkType = NetworkType.NONE
    private var isAutoReconnectEnable = false
    private var isMonitoring = false

    //region call
    fun setCurrentActiveCall(activeCall: Call?) {
        // The call is assigned before the check so that startMonitoring sees it. If monitoring is
        // already running, a new call replaces the old one and the recorded transport is kept.
        currentActiveCall = activeCall
        if (!isAutoReconnectEnable || activeCall == null) {
            stopMonitoring()
        } else {
            startMonitoring()
        }
    }
    //endregion

    //region flag
    fun setEnableAutoReconnect(enable: Boolean) {
        isAutoReconnectEnable = enable
        // Turning the flag off while monitoring also clears the stored call inside stopMonitoring.
        // Turning it back on then does nothing until setCurrentActiveCall supplies a call again.
        if (!enable || currentActiveCall == null) {
            stopMonitoring()
        } else {
            startMonitoring()
        }
    }

    private fun startMonitoring() {
        if (!isMonitoring && currentActiveCall != null) {
            Timber.i("Starting CallAutoReconnectManager")
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The callback follows whichever network is the system default, so a switch of default
            // network arrives as a capabilities report for the new network.
            connectivityManager.registerDefaultNetworkCallback(this)
            isMonitoring = true
        }
    }

    private fun stopMonitoring() {
        if (isMonitoring) {
            Timber.i("Stopping CallAutoReconnectManager")
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(this)
            currentActiveCall = null
            isMonitoring = false
            lastNetworkType = NetworkType.NONE
        }
    }
    //endregion

    //region override
    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        val networkType = getNetworkType(network, networkCapabilities)
        // The first report after starting moves from NONE to a real type and is only recorded as
        // a baseline; repeated reports on the same transport do not trigger a reconnect either.
        if (currentActiveCall != null && networkType != NetworkType.NONE &&
            lastNetworkType != NetworkType.NONE && lastNetworkType != networkType
        ) {
            Timber.i("Telling active call to reconnect due to network changes!")
            Timber.i("Network switched from $lastNetworkType to $networkType")
            currentActiveCall?.reconnect()
        }
        lastNetworkType = networkType
    }
    //endregion

    //region helper
    private fun getNetworkType(
        network: Network?,
        capabilities: NetworkCapabilities?
    ): NetworkType {
        if (network == null || capabilities == null) return NetworkType.NONE
        // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular counts as WIFI.
        // Any other transport, such as ethernet, is OTHER, and a move between OTHER and WIFI also
        // triggers a reconnect.
        return when (true) {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
            else -> NetworkType.OTHER
        }
    }
    //endregion

}
