/*
 * Runs a Psiphon tunnel as a local SOCKS proxy and exposes it through SelrofenProxy. Construction
 * prepares the JSON config and starts tunneling at once, and the tunnel then calls back on this
 * object as its HostService. onListeningSocksProxyPort records the port, and onConnected builds
 * the java.net.Proxy on an IO thread and sets initialized. socksProxy blocks its callers until
 * that flag is set, and deallocate stops the tunnel and puts the shared state back to its
 * unstarted values.
 */
package com.selrofen.networking.proxy

import android.content.Context
import ca.psiphon.PsiphonTunnel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetSocketAddress
import java.net.Proxy
import org.json.JSONObject
import timber.log.Timber

class PsiphonProxy constructor(override val context: Context, val config: String, debug: Boolean = false): SelrofenProxy, PsiphonTunnel.HostService {

    companion object {
        private const val CONFIG_FIELD_ENABLE_DIAGNOSTICS = "EmitDiagnosticNotices"
    }

    /**
     * Set by the IO-thread subscriber in initializeProxies, cleared by deallocate, and polled by
     * socksProxy.
     */
    override var initialized = false
    private var internalSocksProxy: Proxy? = null

    /**
     * The value -1 means no port has been reported yet; onListeningSocksProxyPort stores the real
     * one.
     */
    override var socksPort: Int = -1
        private set

    /**
     * Parses config as JSON and adds EmitDiagnosticNotices with the debug flag, so "{}" with debug
     * true becomes {"EmitDiagnosticNotices":true}; if config is not a JSON object, the error is
     * logged and config is used unchanged.
     */
    override val psiphonConfig: String = try {
        with(JSONObject(config)) {
            put(CONFIG_FIELD_ENABLE_DIAGNOSTICS, debug)
            Timber.i("Set Psiphon diagnostics mode enabled: $debug")
            toString()
        }
    } catch (e: Exception) {
        Timber.d(e)
        config
    }

    /**
     * Lazy, so the tunnel is created at its first use in init. Properties and init blocks run in
     * declaration order, so psiphonConfig and hostname above are already set by then.
     */
    private val psiphonProxy by lazy { PsiphonTunnel.newPsiphonTunnel(this) }
    override val hostname: String = "127.0.0.1"

    init {
        Timber.i("Starting Psiphon")
        psiphonProxy.startTunneling("")
    }

    private fun initializeProxies() {
        Timber.i("Initializing Proxies")
        // The pair captures socksPort at the moment onConnected fires. If the port is still -1,
        // InetSocketAddress rejects it, the error branch prints the trace, and initialized stays
        // false.
        Single.just(Pair(hostname, socksPort))
        .subscribeOn(Schedulers.io())
        .subscribe({pair ->
            val socksSockAddr = InetSocketAddress(pair.first, pair.second)
            internalSocksProxy = Proxy(Proxy.Type.SOCKS, socksSockAddr)
            initialized = true
        }, {e ->
            e.printStackTrace()
        })
    }

    /**
     * This function is synchronous: it blocks until a proxy is successfully initialized.
     */
    override val socksProxy: Proxy get() {
        val startTime = System.currentTimeMillis()

        //Block while waiting for one to initialize
        while (!initialized) {
            // Polls every 50 ms with no upper bound, so the caller waits until a successful
            // initializeProxies sets the flag; an exception thrown during sleep is swallowed and
            // polling goes on.
            Timber.i("Waiting...")
            try {
                Thread.sleep(50)
            } catch (e: Exception) {
            }
        }
        // Not null here, because initializeProxies assigns internalSocksProxy before it sets
        // initialized.
        return internalSocksProxy!!
    }

    /**
     * Stops the tunnel and restores the unstarted values, so a later socksProxy call waits again
     * for initialized.
     */
    override fun deallocate() {
        psiphonProxy.stop()
        socksPort = -1
        internalSocksProxy = null
        initialized = false
    }

    override val appName: String
        get() = context.packageName

    override val vpnService: Any?
        get() = null

    override fun onDiagnosticMessage(message: String) {
        Timber.d(message)
    }

    override fun onAvailableEgressRegions(regions: MutableList<String>) {
        Timber.d("Available egress regions: ${regions.joinToString()}")
    }

    override fun onSocksProxyPortInUse(port: Int) {
        Timber.e("SOCKS proxy port $port is in use")
    }

    override fun onHttpProxyPortInUse(port: Int) {
        Timber.e("HTTPS proxy port $port is in use")
    }

    override fun onListeningSocksProxyPort(port: Int) {
        Timber.i("Connected and listening on SOCKS port $port")
        // initializeProxies reads this value when onConnected fires, so the proxy is built from
        // whatever port has been recorded by then.
        socksPort = port
    }

    override fun onListeningHttpProxyPort(port: Int) {
        Timber.i("Connected and listening on HTTPS port $port")
    }

    override fun onUpstreamProxyError(message: String) {
        Timber.e("Upstream proxy error: $message")
    }

    override fun onConnecting() {
        Timber.i("Connecting...")
    }

    override fun onConnected() {
        Timber.i("Connected!")
        // Proxy construction is started by this callback, not by the port callback.
        initializeProxies()
    }

    override fun onHomepage(url: String) {

    }

    override fun onClientAddress(address: String?) {
        Timber.d("Proxy client address assigned: $address")
    }

    override fun onClientRegion(region: String) {
        Timber.i("Client region: $region")
    }

    override fun onClientUpgradeDownloaded(filename: String) {
        Timber.i("Client upgrade download completed: $filename")
    }

    override fun onClientIsLatestVersion() {
        Timber.i("Client is latest version")
    }

    override fun onSplitTunnelRegions(regions: MutableList<String>?) {
        Timber.d("Split tunnel regions: ${regions?.joinToString(",")}")
    }

    override fun onUntunneledAddress(address: String) {
        Timber.d("Untunneled Address: $address")
    }

    override fun onBytesTransferred(sent: Long, received: Long) {

    }

    override fun onStartedWaitingForNetworkConnectivity() {
        Timber.i("Started waiting for network connectivity...")
    }

    override fun onStoppedWaitingForNetworkConnectivity() {
        Timber.i("Stopped waiting for network connectivity")
    }

    override fun onTrafficRateLimits(upstreamLimit: Long, downstreamLimit: Long) {
        Timber.d("Traffic rate limites updated to: $upstreamLimit and $downstreamLimit")
    }

    override fun restartIfNecessary() {

    }

    override fun onApplicationParameters(parameters: Any?) {
        Timber.d("Application parameters updated: $parameters")
    }

    override fun onServerAlert(alertCode: String?, alertMessage: String?, alertDetails: MutableList<String>?) {
        Timber.d("Proxy server alert: $alertCode, $alertMessage, ${alertDetails?.joinToString(",")}")
    }

    override fun onActiveAuthorizationIDs(authorizations: MutableList<String>) {
        Timber.d("ActiveAuthorizationIDs: ${authorizations.joinToString()}")
    }

    override fun onExiting() {
        Timber.i("Exiting...")
    }

    override fun newVpnServiceBuilder(): Any? {
        return null
    }
}
