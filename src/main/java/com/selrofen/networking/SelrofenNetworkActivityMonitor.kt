/*
 * Relays each network activity event to every registered listener, acting itself as a listener
 * that fans out.
 */
package com.selrofen.networking

import java.util.concurrent.CopyOnWriteArraySet
import timber.log.Timber

class SelrofenNetworkActivityMonitor : NetworkActivityMonitor, NetworkActivityListener {

	/**
	 * Copy-on-write set, so listeners can be added or removed while an event is being delivered; a
	 * listener is held at most once.
	 */
	private val networkActivityListeners = CopyOnWriteArraySet<NetworkActivityListener>()

	override fun onNetworkActivity() {
		networkActivityListeners.forEach { it.onNetworkActivity() }
	}

	override fun addActivityMonitor(monitor: NetworkActivityListener) {
		if (!networkActivityListeners.contains(monitor) && networkActivityListeners.add(monitor)) {
			Timber.d("Added network activity monitor $monitor")
		}
	}

	override fun removeActivityMonitor(monitor: NetworkActivityListener) {
		Timber.d("Removing network activity monitor $monitor")
		if (networkActivityListeners.remove(monitor)) {
			Timber.d("Removing network activity monitor $monitor")
		}
	}
}
