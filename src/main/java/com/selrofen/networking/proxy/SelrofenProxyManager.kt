package com.selrofen.networking.proxy

import android.content.Context
import com.google.gson.JsonParser
import com.selrofen.networking.NetworkActivityMonitor
import com.selrofen.networking.ProxyConfig
import com.selrofen.networking.PsiphonProxyConfig
import com.selrofen.networking.Vendor1ProxyConfig
import timber.log.Timber

/**
 * Proxy manager for the psiphon and Vendor 1 proxies
 */
internal class SelrofenProxyManager(
    private val context: Context,
    private val networkActivityMonitor: NetworkActivityMonitor,
    private val jsonParser: JsonParser
) : ProxyManager {
    /** Current proxy */
    private var proxy: SelrofenProxy? = null

    /**
     * Get the current proxy, if available
     */
    override fun getProxy(): SelrofenProxy? = proxy

    /**
     * Sets the config for the given proxy type and initializes or reinitializes it.
     * If a proxy is already running and has the same config, this method does nothing
     * If a proxy is already running and has a different config, that
     * proxy is destroyed and a new one with the given configuration is started
     *
     * @param proxyConfig The [ProxyConfig]. Setting a null [ProxyConfig] will destroy
     * any running proxy
     */
    @Synchronized
    override fun setProxyConfig(proxyConfig: ProxyConfig?) {
        // Synchronized so concurrent config changes cannot start two proxies or tear one down
        // while another is being created.
        when (proxyConfig) {
            null -> shutdownProxy()
            is PsiphonProxyConfig -> startOrUpdatePsiphonProxy(proxyConfig)
            is Vendor1ProxyConfig -> startOrUpdateVendor1Proxy(proxyConfig)
            else -> throw IllegalArgumentException("Unsupported proxy configuration")
        }
    }

    /**
     * Starts a new psiphon proxy or updates the existing proxy if the config changed.
     * If the config is the same as the existing proxy, this method does nothing.
     *
     * @param config The updated psiphon proxy configuration
     */
    private fun startOrUpdatePsiphonProxy(config: PsiphonProxyConfig) {
        Timber.i("Starting or updating psiphon proxy")

        // check if a non-psiphon proxy is already running and destroy it if necessary
        if (proxy != null && proxy !is PsiphonProxy) {
            Timber.w("Existing non-psiphon proxy was already running, shutting it down")
            shutdownProxy()
        }

        // create a new proxy
        if (proxy == null) {
            Timber.i("Creating new psiphon proxy")
            proxy = PsiphonProxy(context, config.config, config.debugMode)
        } else {
            // check for config change if psiphon proxy is running
            if (proxy is PsiphonProxy) {
                // Configs are compared as parsed JSON, so formatting or key order differences do
                // not force a restart.
                if (jsonParser.parse((proxy as PsiphonProxy).config) != jsonParser.parse(config.config)) {
                    Timber.i("Deallocating old psiphon proxy because config changed")
                    // The old proxy is deallocated before the replacement is built so both never
                    // run at once.
                    proxy?.deallocate()

                    Timber.i("Starting up new psiphon proxy after config changed")
                    proxy = PsiphonProxy(context, config.config, config.debugMode)
                } else {
                    Timber.i("Skipping psiphon proxy init because config hasn't changed")
                }
            } else {
                // another kind of proxy is still set, so we do nothing
                Timber.e("Unable to start psiphon proxy because existing proxy is still initialized")
            }
        }
    }

    /**
     * Starts a new vendor 1 proxy or updates the existing proxy if the config changed.
     * If the config is the same as the existing proxy, this method does nothing.
     *
     * @param config The updated vendor 1 proxy configuration
     */
    private fun startOrUpdateVendor1Proxy(config: Vendor1ProxyConfig) {
        Timber.i("Starting or updating Vendor1 proxy")

        // check if a non-vendor 1 proxy is already running and destroy it if necessary
        if (proxy != null && proxy !is Vendor1Proxy) {
            Timber.w("Existing non-Vendor1 proxy was already running, shutting it down")
            shutdownProxy()
        }

        // create a new proxy
        if (proxy == null) {
            Timber.i("Creating new Vendor1 proxy")
            // The constructor starts the SDK and may block on retries, holding this manager's lock
            // meanwhile.
            proxy = Vendor1Proxy(context, networkActivityMonitor, this, config)
        } else {
            // check for config change if vendor 1 proxy is running
            if (proxy is Vendor1Proxy) {
                // Uses the config's equals, so any differing field triggers a full restart.
                if ((proxy as Vendor1Proxy).config != config) {
                    Timber.i("Deallocating old Vendor1 proxy because config changed")
                    // Stopping first frees the SDK before the new instance calls Init and
                    // startSocks5.
                    proxy?.deallocate()

                    Timber.i("Starting up new Vendor1 proxy after config changed")
                    proxy = Vendor1Proxy(context, networkActivityMonitor, this, config)
                } else {
                    Timber.i("Skipping Vendor1 proxy init because config hasn't changed")
                }
            } else {
                // another kind of proxy is still set, so we do nothing
                Timber.e("Unable to start Vendor1 proxy because existing proxy is still initialized")
            }
        }
    }

    /**
     * Shuts down the existing proxy and resets the proxy field
     */
    private fun shutdownProxy() {
        Timber.i("Shutting down existing proxy if initialized")
        // Deallocate runs before clearing so the running proxy is stopped even though the
        // reference is dropped.
        proxy?.deallocate()
        proxy = null
    }
}
