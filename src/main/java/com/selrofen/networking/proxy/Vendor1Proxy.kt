package com.selrofen.networking.proxy

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.selrofen.networking.NetworkActivityMonitor
import com.selrofen.networking.Vendor1ProxyConfig
import com.selrofen.networking.proxy.Vendor1ProxyBootstrapper.Vendor1BootstrapServer
import com.selrofen.networking.proxy.Vendor1ProxyBootstrapper.Vendor1ProxyController
import com.selrofen.networking.util.appendWith
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import syvador.LogCallback
import syvador.VtcSyvaDor
import timber.log.Timber

/**
 * Creates, monitors and sends proxy control messages to the Vendor 1 proxy
 */
internal class Vendor1Proxy(
    val context: Context,
    networkActivityMonitor: NetworkActivityMonitor,
    proxyManager: SelrofenProxyManager,
    val config: Vendor1ProxyConfig
) : SelrofenProxy, Vendor1ProxyController, LogCallback {

    /** Hostname */
    override val hostname = SelrofenProxy.DEFAULT_PROXY_HOSTNAME

    /** The socks proxy port */
    override var socksPort: Int = -1
        private set

    /** Whether the proxy is initialized or not */
    override var initialized: Boolean = false

    /** The internal, actual socks proxy object */
    private var internalSocksProxy: Proxy? = null

    /** The socks proxy, blocking until the proxy is initialized */
    override val socksProxy: Proxy
        get() {
            // The loop has no deadline, so this getter blocks the calling thread until initialized
            // is set; an interrupt is swallowed and waiting resumes.
            val timeout = System.currentTimeMillis()
            while (!initialized) {
                Timber.i("Waiting...")
                try {
                    Thread.sleep(50)
                } catch (e: Exception) {
                    // ignore
                }
            }

            // Safe to unwrap because initialized is only set to true after internalSocksProxy has
            // been assigned.
            return internalSocksProxy!!
        }

    /** Bootstrap server selector */
    private val bootstrapper = Vendor1ProxyBootstrapper(
        this, config.clock, config.storage, networkActivityMonitor,
        proxyManager, config.s3Config, config.bootstrapMethod, config.debugMode
    )

    /** Gson for json parsing */
    private val gson: Gson by lazy {
        GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
    }

    /** Vendor 1 SOCKS 5 SDK */
    private val vtcSyvaDor by lazy { VtcSyvaDor() }

    /**
     * Each read makes a fresh SDK status call and parses its JSON.
     */
    private val socksStatus: GetProxyStatusResponse
        get() {
            val result = vtcSyvaDor.getSocks5Status()
            Timber.d("getSocksStatus(): $result")
            return gson.fromJson(result, GetProxyStatusResponse::class.java)
        }

    init {
        Timber.i("Starting Vendor1 Proxy")

        // init vendor 1 sdk
        vtcSyvaDor.setLogCallback(this)
        // The log callback is registered before Init so messages from initialization are captured.
        vtcSyvaDor.Init(context)

        // start the proxy
        startVendor1Proxy()
    }

    /**
     * Stops and deallocates proxy and resources
     */
    override fun deallocate() {
        Timber.d("stopSocks5() called")
        // Cleared first so socksProxy callers block instead of getting a stopped proxy.
        initialized = false
        vtcSyvaDor.stopSocks5()
    }

    /**
     * Find an available socks port
     * */
    private fun selectProxySocksPort() {
        socksPort = -1
        var iterations = 0
        // Retries until the OS hands out an ephemeral port; binding port 0 lets the system choose
        // any free one.
        while (socksPort == -1) {
            iterations++
            try {
                val socksSocket = ServerSocket(0)
                socksPort = socksSocket.localPort
                // The socket is closed before the SDK binds the port, so another process can take
                // it meanwhile; SOCKS5_PORT_FAILED_TO_BIND is handled by restarting.
                socksSocket.close()
            } catch (e: Exception) {
                socksPort = -1
            }
        }

        Timber.d("Found port $socksPort after $iterations attempts")

        try {
            val socksAddress = InetSocketAddress(hostname, socksPort)
            internalSocksProxy = Proxy(Proxy.Type.SOCKS, socksAddress)
            // initialized is set only once the SDK reports the proxy started, so waiters in
            // socksProxy are released when a SOCKS server is running.
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Start up the proxy by selecting a bootstrap server and start the vendor 1 proxy
     *
     * @param shouldFetchIpPort Should force the bootstrapper to fetch a new ip & port
     */
    private fun startVendor1Proxy(
        shouldFetchIpPort: Boolean = false,
        retryServer: Vendor1BootstrapServer? = null
    ) {
        val cacheDir = File(context.cacheDir, BOOTSTRAP_SERVER_CACHE_DIRECTORY)
        // A retry reuses the previous server only while it is still valid by the configured clock;
        // otherwise the bootstrapper picks one.
        val server = retryServer?.takeIf { it.isValid(config.clock) }
            ?: bootstrapper.getBootstrapServer(shouldFetchIpPort, cacheDir)

        // Find an available port for socks server
        selectProxySocksPort()

        // Start up socks5 with given parameters
        val token = server.token ?: config.groupKey ?: throw IllegalArgumentException("Missing Vendor1 API Key")
        val configJson = JsonObject().apply {
            addProperty("ip", server.ip)
            addProperty("port", server.port)
            addProperty("verbose", config.debugMode)
            addProperty("socks5_port", socksPort)
        }.toString()

        // The cache path gets a trailing slash appended, and the 30000 ms timeout is narrowed to
        // Int for the SDK call.
        val response = vtcSyvaDor.startSocks5(token, configJson, cacheDir.absolutePath.appendWith("/"), DEFAULT_TIMEOUT.toInt())

        Timber.d("Start proxy response: $response")
        val resp = gson.fromJson(response, StartProxyResponse::class.java)
        handleStartProxyResponse(server, resp)
    }

    /**
     * Handle a start proxy response
     *
     * @param bootstrapServer The bootstrap server used to start the proxy
     * @param startProxyResponse The [StartProxyResponse]
     */
    private fun handleStartProxyResponse(
        bootstrapServer: Vendor1BootstrapServer,
        startProxyResponse: StartProxyResponse
    ) {
        Timber.d("getSocksStatus(): $socksStatus")
        Timber.i("Received start proxy response: ${startProxyResponse.responseCode.ordinal}")
        when (startProxyResponse.responseCode) {
            StartProxyResponse.StartProxyResponseCode.SUCCESSFULLY_STARTED, StartProxyResponse.StartProxyResponseCode.ALREADY_STARTED -> {
                // proxy is started and ready to send
                Timber.i("Start proxy success, initializing proxy")
                bootstrapper.onBootstrapServerActivated(bootstrapServer)
                // Throws IllegalStateException if the SDK reports a different port than the one
                // chosen above, since the published proxy would point to the wrong port.
                check(socksPort == startProxyResponse.socksProxyPort) { "Socks port changed" }
                initialized = true
            }
            StartProxyResponse.StartProxyResponseCode.NO_INTERNET_CONNECTIVITY -> {
                // retry with timeout if we can't connect
                Timber.i("Retrying start proxy with delay")
                // Blocks the current thread for 3 seconds before retrying; retries recurse with no
                // limit.
                Single.timer(NO_INTERNET_RETRY_DELAY.toLong(), TimeUnit.SECONDS).blockingGet()
                startVendor1Proxy(retryServer = bootstrapServer)
            }
            StartProxyResponse.StartProxyResponseCode.TIMEOUT_HIT,
            StartProxyResponse.StartProxyResponseCode.FAILED_TO_LOGIN,
            StartProxyResponse.StartProxyResponseCode.NO_CONFIG_RECEIVED,
            StartProxyResponse.StartProxyResponseCode.SESSION_NOT_ACTIVATED -> {
                // retry immediately if error was recoverable
                Timber.i("Retrying start proxy")
                // Retries at once with the same server, recursing with no bound while these codes
                // repeat.
                startVendor1Proxy(retryServer = bootstrapServer)
            }
            StartProxyResponse.StartProxyResponseCode.INVALID_REG_SERVER,
            StartProxyResponse.StartProxyResponseCode.SERVER_CONFIG_ISSUE,
            StartProxyResponse.StartProxyResponseCode.REGISTRATION_FAILED,
            StartProxyResponse.StartProxyResponseCode.SOCKS5_PORT_FAILED_TO_BIND -> {
                // retry with different bootstrap server if bootstrap server is bad
                Timber.i("Retrying start proxy with new bootstrap server")
                // The failed server is cleared before forcing a fresh fetch so it is not picked
                // again.
                bootstrapper.clearBackupServerIfNeeded(bootstrapServer)
                startVendor1Proxy(shouldFetchIpPort = true)
            }
            StartProxyResponse.StartProxyResponseCode.NO_DNS_TUNNEL,
            StartProxyResponse.StartProxyResponseCode.INVALID_TOKEN -> {
                Timber.i("Error from start proxy")

                // remove backup if given group key is invalid or proxy can't create DNS tunnel
                bootstrapper.clearBackupServerIfNeeded(bootstrapServer)
            }
            else -> {
                /* no-op */
            }
        }
    }

    /**
     * Restarts the proxy
     */
    override fun restart() {
        // Stops the SDK first so the fresh start below selects a new port and server.
        deallocate()
        startVendor1Proxy()
    }

    override fun restartIfNecessary() {
        // not yet implemented
    }

    /**
     * Null or empty SDK messages are dropped; levels above NOTICE that count as problems go to
     * warn.
     */
    override fun LogMessage(level: Int, message: String?) {
        if (!message.isNullOrEmpty()) {
            val formattedMessage = "socks5-sdk: ${message.trim()}"
            when (Vendor1LogLevel.fromValue(level)) {
                Vendor1LogLevel.EMERGENCY,
                Vendor1LogLevel.ALERT,
                Vendor1LogLevel.CRITICAL,
                Vendor1LogLevel.ERROR,
                Vendor1LogLevel.WARNING -> {
                    Timber.w(formattedMessage)
                }
                Vendor1LogLevel.NOTICE -> {
                    Timber.i(formattedMessage)
                }
                Vendor1LogLevel.INFO,
                Vendor1LogLevel.DEBUG -> {
                    Timber.d(formattedMessage)
                }
            }
        }
    }

    companion object {
        private const val BOOTSTRAP_SERVER_CACHE_DIRECTORY = "vendor1Cache"

        /** Vendor 1 Proxy Configuration Keys */
        private const val REGISTRATION_SERVER_IP_KEY = "ip"
        private const val REGISTRATION_SERVER_PORT_KEY = "port"
        private const val REGISTRATION_SERVER_VERBOSE_KEY = "verbose"
        private const val REGISTRATION_SERVER_SOCKS_PORT_KEY = "socks5_port"

        /**
         * Milliseconds, passed to startSocks5.
         */
        private const val DEFAULT_TIMEOUT = 30000L

        /** Delay in seconds before retrying the Vendor 1 proxy */
        private const val NO_INTERNET_RETRY_DELAY = 3
    }
}
