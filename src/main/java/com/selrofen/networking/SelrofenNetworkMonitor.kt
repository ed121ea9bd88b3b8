/*
 * Reports connectivity state by reading the active network from ConnectivityManager on each query.
 * It publishes a new status on rx whenever the system broadcasts a connectivity change.
 * Constructing the monitor registers it as a broadcast receiver for the given context.
 */
package com.selrofen.networking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.PublishProcessor
import timber.log.Timber

class SelrofenNetworkMonitor(private val context: Context) : BroadcastReceiver(), NetworkStatusMonitor {

	private val events = PublishProcessor.create<NetworkStatus>().apply {
		onNext(status)
	}

	private val connectivityManager: ConnectivityManager
		get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

	override val rx: Flowable<NetworkStatus>
		get() = events

	override val status: NetworkStatus
		get() {
			val info = info
			return if (info != null) {
				getNetworkStatus(info)
			} else {
				NetworkStatus.DISCONNECTED
			}
		}

	override val info: NetworkInfo?
		get() = connectivityManager.activeNetworkInfo

	/**
	 * Registration happens in the constructor, so every instance starts receiving broadcasts as
	 * soon as it exists.
	 */
	init {
		context.registerReceiver(
			this,
			IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
		)
	}

	override fun onReceive(ignored: Context?, intent: Intent?) {
		if (intent?.action != ConnectivityManager.CONNECTIVITY_ACTION) {
			return
		}
		Timber.i("Received connectivity event")
		// Status is recomputed at delivery time rather than taken from the intent.
		events.onNext(status)
	}

	override val isConnected: Boolean
		get() = status == NetworkStatus.CONNECTED

	override val isConnecting: Boolean
		get() = status == NetworkStatus.CONNECTING

	override val isDisconnected: Boolean
		get() = status == NetworkStatus.DISCONNECTED

	override val isWifiConnected: Boolean
		get() {
			// Looks up the Wi-Fi network by type instead of the active network used by status.
			val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
			return networkInfo != null && networkInfo.isConnected
		}

	private fun getNetworkStatus(networkInfo: NetworkInfo): NetworkStatus {
		return when {
			// For example, a network that is connecting but not yet connected yields CONNECTING;
			// one with neither flag set yields DISCONNECTED.
			networkInfo.isConnectedOrConnecting && !networkInfo.isConnected -> {
				NetworkStatus.CONNECTING
			}
			networkInfo.isConnected -> {
				NetworkStatus.CONNECTED
			}
			else -> {
				NetworkStatus.DISCONNECTED
			}
		}
	}
}
