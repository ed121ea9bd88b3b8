package com.selrofen.networking.proxy

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.selrofen.networking.NetworkActivityListener
import com.selrofen.networking.NetworkActivityMonitor
import com.selrofen.networking.ProxyClock
import com.selrofen.networking.ProxyStorage
import com.selrofen.networking.Vendor1ProxyConfig
import com.selrofen.networking.interceptors.DebugInterceptor
import com.selrofen.networking.socks.SocksDNS
import com.selrofen.networking.socks.SocksSocketFactory
import com.selrofen.networking.util.AwsRequestSigner
import com.selrofen.networking.util.AwsRequestSignerV4
import com.selrofen.networking.util.MEDIA_TYPE_APPLICATION_JSON
import com.selrofen.networking.util.appendWith
import com.selrofen.networking.util.sha256
import com.selrofen.utils.Extensions
import com.selrofen.utils.HexUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.Proxy
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import timber.log.Timber

internal class Vendor1ProxyBootstrapper(
    private val controller: Vendor1ProxyController,
    private val clock: ProxyClock,
    private val storage: ProxyStorage,
    networkActivityMonitor: NetworkActivityMonitor,
    private val proxyManager: ProxyManager,
    private val s3Config: Vendor1ProxyConfig.S3Config,
    private val bootstrapMethod: Vendor1ProxyConfig.BootstrapMethod,
    private val debug: Boolean
) : NetworkActivityListener {

    companion object {
        /**
         * S3 endpoint to use for the client. Does not have a trailing slash.
         */
        private const val CONFIG_ENDPOINT = "https://s3.amazonaws.com"

        /**
         * Percentage of a bootstrap server's [Vendor1BootstrapServer.maxUsageTime] that must pass before the
         * bootstrap server request another config to have a backup server ready. This must be less than
         * [SERVER_USAGE_EXPIRATION_RATIO].
         */
        private const val SERVER_USAGE_REFRESH_RATIO = 0.5

        /**
         * Percentage of a bootstrap server's [Vendor1BootstrapServer.maxUsageTime] that must pass before the
         * bootstrap server is refreshed. This must be greater than [SERVER_USAGE_REFRESH_RATIO].
         */
        private const val SERVER_USAGE_EXPIRATION_RATIO = 0.75

        /**
         * Duration in seconds since the initial bootstrap request before initiating the first
         * attempt to download the bootstrap config from S3.
         */
        private const val PRIVATE_BOOTSTRAP_DELAY = 4  // seconds

        private val PADDING_ALLOWED_CHARS = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        private val PADDING_SIZE = (24..36)

        // Timeout for HTTP client
        private val HTTP_CLIENT_TIMEOUT = TimeUnit.SECONDS.toMillis(15)

        /**
         * Max duration for retrying bootstrapping operations.
         */
        private val RETRY_MAX_TIMEOUT = TimeUnit.SECONDS.toMillis(60)

        /**
         * Backoff range in seconds for retrying failed bootstrapping operations.
         */
        private val RETRY_BACKOFF_INTERVAL = (3..10)

        // Bootstrap storage keys
        private const val KEY_CLIENT_ID = "vendor1ClientID"
        private const val KEY_ACTIVE_SERVER = "vendor1BootstrapServer"
        private const val KEY_BACKUP_SERVER = "vendor1BootstrapServerBackup"
    }

    interface Vendor1ProxyController {
        fun restart()
    }

    private val random = SecureRandom()
    private val gson = GsonBuilder().create()

    init {
        Timber.d("Initializing bootstrapper")
    }

    /**
     * The client ID is persisted, so the same private config path in S3 is used across restarts.
     */
    private val clientID = generateClientID()
    private val requestSigner: AwsRequestSigner = AwsRequestSignerV4(CONFIG_ENDPOINT, s3Config.accessKeyId, s3Config.secretAccessKey, s3Config.region)

    private lateinit var httpClient: OkHttpClient
    private lateinit var bootstrapAPI: Vendor1BootstrapAPI
    private var activeServer: Vendor1BootstrapServer? = null

    init {
        activeServer = storage.getString(KEY_ACTIVE_SERVER, null)?.let { json ->
            Timber.i("Loaded existing bootstrap server")
            gson.fromJson(json, Vendor1BootstrapServer::class.java)
        }

        networkActivityMonitor.addActivityMonitor(this)
    }

    private fun generateClientID(): String {
        val existingClientID: String? = storage.getString(KEY_CLIENT_ID, null)
        if (existingClientID.isNullOrBlank()) {
            // Note: This is used for local identification but also to separate the private
            // bootstrap config paths in S3, so the same ID is kept across restarts.
            val newClientID = UUID.randomUUID().toString()
            Timber.d("Generated bootstrap client ID $newClientID")
            storage.set(KEY_CLIENT_ID, newClientID)
        }
        // The value is re-read from storage, so the ID returned is always the one that was
        // persisted.
        return storage.getString(KEY_CLIENT_ID, null) ?: error("Unable to retrieve client ID")
    }

    private fun rebuildHttpClient(
        useExistingProxy: Boolean = true
    ) {
        Timber.i("Rebuilding bootstrap network client")

        val endpoint = when (bootstrapMethod) {
            // In the case of community, append the bucket to the endpoint so the
            // public configs can be queried directly.
            Vendor1ProxyConfig.BootstrapMethod.COMMUNITY -> "$CONFIG_ENDPOINT/${s3Config.bucket}"
            Vendor1ProxyConfig.BootstrapMethod.PRIVATE -> {
                val customerID = s3Config.customerId
                (if (customerID.isNullOrBlank()) {
                    "$CONFIG_ENDPOINT/${s3Config.bucket}"
                } else {
                    // Private config endpoint, config files are stored in a separate location based on the customer ID
                    "$CONFIG_ENDPOINT/${s3Config.bucket}/${s3Config.customerId}"
                }).appendWith("/") + clientID
            }
        }

        // Retrofit requires a base URL that ends with "/" for relative paths such as
        // "request.json".
        val baseEndpoint = endpoint.appendWith("/")

        val bootstrapClientBuilder = OkHttpClient.Builder()
            .addInterceptor(RequestSigner(requestSigner))
            .connectTimeout(HTTP_CLIENT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(HTTP_CLIENT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(HTTP_CLIENT_TIMEOUT, TimeUnit.MILLISECONDS)

        if (useExistingProxy) {
            proxyManager.getProxy()?.also { existingProxy ->
                Timber.i("Using existing proxy for bootstrapping")

                when (existingProxy) {
                    is PsiphonProxy -> {
                        // For a Psiphon proxy, DNS and sockets go through SOCKS helpers instead of
                        // an OkHttp Proxy, so hostnames are resolved through the tunnel.
                        bootstrapClientBuilder.dns(SocksDNS())
                        bootstrapClientBuilder.socketFactory(SocksSocketFactory(existingProxy.socksProxy.address()))
                    }
                    is Vendor1Proxy -> {
                        // An uninitialized Vendor1 proxy is skipped and the bootstrap connects
                        // directly.
                        if (existingProxy.initialized) {
                            bootstrapClientBuilder.proxy(
                                Proxy(
                                    Proxy.Type.SOCKS,
                                    existingProxy.socksProxy.address()
                                )
                            )
                        } else {
                            Timber.d("Existing proxy not initialized for bootstrapping")
                        }
                    }
                }
            } ?: run {
                Timber.d("No existing proxy available for bootstrapping")
            }
        } else {
            Timber.d("Bootstrapping without existing proxy")
        }

        // HTTP log interceptor is added last
        if (debug) {
            bootstrapClientBuilder.addInterceptor(DebugInterceptor())
        }

        httpClient = bootstrapClientBuilder.build()

        // Build Retrofit API
        bootstrapAPI = Retrofit.Builder()
            .client(httpClient)
            .baseUrl(baseEndpoint)
            // There are only two bootstrapping API calls with a small number of states for each
            // one, so a majority of exception handling is done manually.
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(Vendor1BootstrapAPI::class.java)
    }

    /**
     * Retrieve bootstrapping server for connecting to Vendor1 service.
     */
    fun getBootstrapServer(
        // Force new server to be returned
        forceNewServer: Boolean,
        bootstrapServerDirectory: File
    ): Vendor1BootstrapServer {
        // Local copy so the null check and smart cast hold even if onNetworkActivity, which runs
        // under the object lock, clears the field meanwhile.
        val activeServer = activeServer
        // With forceNewServer set, the active server is skipped even when it is still valid, and
        // the lookup falls through to the backup server or a fresh config.
        if (activeServer != null && !forceNewServer) {
            if (activeServer.isValid(clock)) {
                // The cache directory is kept only when the same active server is reused. Every
                // other path wipes it, so cached state never carries over to a different server.
                createBootstrapServerCacheDirectory(bootstrapServerDirectory, false)
                Timber.i("Returning active server")
                return activeServer
            }
            Timber.e("Stored active server is no longer valid")
        }

        // Clear directory as the active server is not used
        createBootstrapServerCacheDirectory(bootstrapServerDirectory, true)

        // An empty string means no backup, because the backup entry is cleared by writing ""
        // rather than removing the key.
        val backupServerJson = storage.getString(KEY_BACKUP_SERVER, null)
        if (!backupServerJson.isNullOrBlank()) {
            val server = gson.fromJson(backupServerJson, Vendor1BootstrapServer::class.java)
            // A backup server is stored with its usage fields unset, so its validity rests on
            // expiryTime until onBootstrapServerActivated stamps it.
            if (server.isValid(clock)) {
                Timber.i("Returning backup server")
                return server
            }
            Timber.e("Stored backup server is no longer valid")
        }

        // A fresh config is forced when there was no active server or a new one was demanded.
        // Otherwise the private queue may serve its existing config.
        return getValidBootstrapServer(activeServer == null || forceNewServer)
    }

    fun onBootstrapServerActivated(server: Vendor1BootstrapServer) {
        // Update the bootstrapServer for usage
        Timber.i("Using bootstrap server: ${server.logId}")

        // Usage times are stamped only on first activation. Reactivating a server loaded from
        // storage keeps its original deadlines instead of extending them.
        if (server.usageStartTime == null) {
            Timber.i("Marking bootstrap server as active: ${server.logId}")
            // Usage expiration time is based on the first use of the server.
            val currentTime = clock.currentTime
            server.usageStartTime = currentTime

            // Without maxUsageTime no refresh or expiry times are set, so onNetworkActivity never
            // primes a backup or switches away from this server.
            server.maxUsageTime?.also { maxUsageTime ->
                server.refreshTime = currentTime + (maxUsageTime * SERVER_USAGE_REFRESH_RATIO).toLong()
                Timber.i("Setting bootstrap server refresh time: ${server.refreshTime}")

                server.usageHardDestructTime = currentTime + maxUsageTime
                server.usageSoftDestructTime = currentTime + (maxUsageTime * SERVER_USAGE_EXPIRATION_RATIO).toLong()
                Timber.i("Setting bootstrap server usage expiration times: hard: ${server.usageHardDestructTime}, soft: ${server.usageSoftDestructTime}")
            }
        }

        // Save to storage for retrieval later
        val bootstrapServerJson = gson.toJson(server)
        // Persisted before the field is assigned, so a restart reloads the same server with its
        // stamped deadlines.
        storage.set(KEY_ACTIVE_SERVER, bootstrapServerJson)
        activeServer = server
        // If the activated server came from the backup slot, this empties the slot so the next
        // refresh fetches a new backup.
        clearBackupServerIfNeeded(server)
    }

    /* **************************************************************************************************************
     * Bootstrapping
     * ************************************************************************************************************** */

    /**
     * Remove backup server entry if it's the same as the active server.
     */
    fun clearBackupServerIfNeeded(server: Vendor1BootstrapServer) {
        storage.getString(KEY_BACKUP_SERVER, null)?.takeIf { it.isNotEmpty() }?.also { backupServerJson ->
            val backupServer = gson.fromJson(backupServerJson, Vendor1BootstrapServer::class.java)
            // Servers are matched by logId, a hash of token, ip and port. The usage timestamps,
            // which differ between the copies, are not compared.
            if (backupServer.logId == server.logId) {
                Timber.i("Removing backup server entry")
                storage.set(KEY_BACKUP_SERVER, "")
            }
        }
    }

    /**
     * Check for servers that need to be fetched based on the usage threshold.
     */
    @Synchronized
    override fun onNetworkActivity() {
        // Also hit right after a soft-expiry switch, which nulls the active server until the next
        // getBootstrapServer/onBootstrapServerActivated cycle.
        val activeServer = activeServer ?: run {
            Timber.e("Network activity detected without active bootstrap server")
            return
        }

        val currentTime = clock.currentTime

        // Check for timestamp for fetching the config to prime the backup server
        activeServer.refreshTime?.also { refreshTime ->
            // Note: The refresh time does not mean that the active server needs to be switched
            // based on a particular time, just that it's time to fetch a new config that will
            // become the backup server.
            if (currentTime >= refreshTime) {
                Timber.d("Refresh time has passed, checking if backup server is empty: $refreshTime")

                // A stored "" or "null" parses to null, and an expired backup is filtered out, so
                // both cases fall through to fetching a new one.
                storage.getString(KEY_BACKUP_SERVER, null)?.let { backupServerJson ->
                    gson.fromJson(backupServerJson, Vendor1BootstrapServer::class.java)
                }?.takeIf { it.isValid(clock) } ?: run {
                    // Backup server is missing or no longer valid, try to fetch a new one
                    Timber.i("Fetching new backup bootstrap config")
                    // This runs on the thread reporting network activity and can block for the
                    // full retry windows of the request and fetch loops.
                    try {
                        // Selection happens with forced new config. This is to avoid trying to reselect
                        // the active server if it's about to expire.
                        val newBackupServer = selectActiveServer(
                            activeServer, refreshBootstrapConfig(true)
                        )
                        val backupServerJson = gson.toJson(newBackupServer)
                        storage.set(KEY_BACKUP_SERVER, backupServerJson)
                        Timber.i("Stored backup bootstrap server")
                    } catch (e: Exception) {
                        Timber.d(e)
                        Timber.e("Unable to fetch backup config, will try again later")
                    }
                }
            }
        }

        // At soft expiry, switch to the backup server
        activeServer.usageSoftDestructTime?.also { softDestructTime ->
            // Begin trying to switch over to the backup tunnel before the hard expiration time has passed.
            if (currentTime >= softDestructTime) {
                Timber.i("Active server soft expiration has passed, checking for backup server to apply: $softDestructTime")
                // The switch happens only when a non-blank backup exists. Without one the active
                // server stays in use past soft expiry until a backup arrives.
                storage.getString(KEY_BACKUP_SERVER, null)?.also { backupServerJson ->
                    if (backupServerJson.isNotBlank()) {
                        Timber.i("Applying backup server")

                        // Clear the active server, this will cause the next connection attempt to use the backup server
                        storage.set(KEY_ACTIVE_SERVER, "")
                        this.activeServer = null

                        // Restart tunnel so that new connections can be made using a new tunnel.
                        controller.restart()
                    }
                }
            }
        }
    }

    /**
     * Manage full process of distributing bootstrap request to queue (if applicable) and downloading
     * bootstrapping config file.
     */
    private fun refreshBootstrapConfig(forceNewConfig: Boolean): Vendor1BootstrapConfig {
        Timber.i("Refreshing bootstrap config, force new config: $forceNewConfig")

        // Rebuild http client
        rebuildHttpClient()

        // Request new config if needed
        if (bootstrapMethod == Vendor1ProxyConfig.BootstrapMethod.PRIVATE) {
            // Only the private method queues a generation request. Community configs are public
            // files that are fetched directly.
            if (!requestNewBootstrapConfig(force = forceNewConfig)) {
                error("Unable to request bootstrap config")
            }
        }

        // Fetch bootstrapping config
        return fetchNewBootstrapConfig(shouldDelayFirstAttempt = bootstrapMethod == Vendor1ProxyConfig.BootstrapMethod.PRIVATE)
    }

    /**
     * Request a new bootstrapping config from the server.
     * Note: This will only delay for the response from the REST API not the actual config file
     * becoming available on s3.
     *
     * @return True once the request has been sent successfully.
     */
    private tailrec fun requestNewBootstrapConfig(
        force: Boolean,
        attempt: Int = 1,
        startTimestamp: Long = System.currentTimeMillis()
    ): Boolean {
        // The deadline is shared across all attempts through startTimestamp. Once 60 s have passed
        // since the first attempt, this throws instead of retrying.
        if (System.currentTimeMillis() - startTimestamp >= RETRY_MAX_TIMEOUT) {
            error("Reached max retry timeout")
        }

        Timber.i("Requesting new bootstrap config, force generation: $force, attempt: $attempt")

        try {
            // Generate random padding to add to the request
            val paddingLength = random.nextInt(PADDING_SIZE.last - PADDING_SIZE.first) + PADDING_SIZE.first
            val padding = (1 until 1 + paddingLength)
                .map { PADDING_ALLOWED_CHARS[random.nextInt(PADDING_ALLOWED_CHARS.size)] }
                .joinToString("")

            // The response body is ignored. Any success status counts as queued, and any exception
            // leads to a retry.
            bootstrapAPI.requestBootstrapConfig(
                RequestBootstrapConfigRequest(
                    force = force,
                    padding = padding))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .blockingGet()

            return true
        } catch (e: Exception) {
            Timber.d(e)

            // Recursion in tail position inside the inline delay lets tailrec turn retries into a
            // loop rather than deeper stack frames.
            return delay {
                requestNewBootstrapConfig(force, attempt + 1, startTimestamp)
            }
        }
    }

    /**
     * Manage downloading and processing of new bootstrapping config file.
     */
    private tailrec fun fetchNewBootstrapConfig(
        attempt: Int = 1,
        startTimestamp: Long = System.currentTimeMillis(),
        shouldDelayFirstAttempt: Boolean = false
    ): Vendor1BootstrapConfig {
        // Like the request loop, this fails once 60 s have passed since the first attempt. That
        // total includes the initial wait and all backoffs.
        if (System.currentTimeMillis() - startTimestamp >= RETRY_MAX_TIMEOUT) {
            error("Reached max retry timeout")
        }

        Timber.d("Fetching generated bootstrap config, attempt $attempt")
        if (attempt == 1 && shouldDelayFirstAttempt) {
            Timber.i("Waiting before fetching config")
            Single.timer(PRIVATE_BOOTSTRAP_DELAY.toLong(), TimeUnit.SECONDS).blockingGet()
        }

        val bootstrapFileResponse = try {
            bootstrapAPI.getBootstrapConfigFile(s3Config.objectName)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .blockingGet()
        } catch (e: Exception) {
            Timber.d(e)

            return delay {
                // Retries never repeat the initial wait; only the random backoff applies.
                fetchNewBootstrapConfig(attempt + 1, startTimestamp, shouldDelayFirstAttempt = false)
            }
        }

        Timber.d("Response: (${bootstrapFileResponse.errorCode}) ${bootstrapFileResponse.errorMessage}")

        // Process response
        return when (bootstrapFileResponse.errorCode) {
            // Only a success carrying a non-empty server list is returned. A missing or empty list
            // throws and is not retried here.
            GetBootstrapConfigResponse.BootstrapResponseError.SUCCESS -> {
                bootstrapFileResponse.config?.let { config ->
                    if (config.bootstrapServers.isEmpty()) {
                        Timber.e("No servers provided")
                        error("No servers provided")
                    } else {
                        config
                    }
                } ?: run {
                    Timber.e("Missing config field")
                    error("Missing config field")
                }
            }
            // Error codes outside the known values map to UNKNOWN and fail immediately, without
            // polling again.
            GetBootstrapConfigResponse.BootstrapResponseError.SERVER_ERROR,
            GetBootstrapConfigResponse.BootstrapResponseError.UNKNOWN -> {
                error("Error downloading bootstrap config: (${bootstrapFileResponse.errorCode}) ${bootstrapFileResponse.errorMessage}")
            }
            // Note: Since the config file gets polled here, retries can easily be driven by an error code
            // instead of needing an exception.
            //
            // The config is being generated and isn't ready yet
            GetBootstrapConfigResponse.BootstrapResponseError.QUEUE_EMPTY -> {
                Timber.e("Bootstrap config is not ready yet: (${bootstrapFileResponse.errorCode}) ${bootstrapFileResponse.errorMessage}")

                delay {
                    fetchNewBootstrapConfig(attempt + 1, startTimestamp, shouldDelayFirstAttempt = false)
                }
            }
        }
    }

    private fun selectActiveServer(
        currentServer: Vendor1BootstrapServer?,
        config: Vendor1BootstrapConfig
    ): Vendor1BootstrapServer {
        // Converted first so that duplicates are detected by logId, which is derived from token,
        // ip and port.
        return config.bootstrapServers
            .map { server -> server.toBootstrapServer() }
            // Remove duplicate servers
            .associateBy { it.logId }
            .let { servers ->
                // Select random servers from config file, ensuring that a new one is picked
                // in case the config still contains the previous active server.
                val newServerId = Extensions.randomValue(servers.keys.toList(), currentServer?.logId) ?: run {
                    Timber.e("No new unique servers available")
                    error("No new unique servers available")
                }

                // The key came from this map's own keys, so the lookup cannot miss.
                servers[newServerId]!!
            }
    }

    /**
     * Convert preregistration description to hidden bootstrap server.
     */
    private fun Vendor1PreRegistrationServer.toBootstrapServer(): Vendor1BootstrapServer {
        return Vendor1BootstrapServer(
            token = cloudToken,
            ip = ip,
            port = port,
            expiryTime = expiryTime,
            maxUsageTime = maxUsageTime
        )
    }

    /**
     * Errors are logged and swallowed, so a failure here never blocks returning a server.
     */
    private fun createBootstrapServerCacheDirectory(bootstrapServerDirectory: File,shouldClearDirectory:Boolean){
        try {
            if (!bootstrapServerDirectory.exists()) {
                Timber.i("Creating bootstrap server cache")
                bootstrapServerDirectory.mkdir()
            }else{
                if(shouldClearDirectory){
                    Timber.i("Clearing existing bootstrap server cache")
                    // The directory is deleted and recreated, so stale contents from a previous
                    // server are not reused.
                    bootstrapServerDirectory.deleteRecursively()
                    bootstrapServerDirectory.mkdir()
                }else{
                    Timber.i("Using existing bootstrap server cache")
                }
            }
        } catch (e: Exception) {
            Timber.i("Error creating bootstrap server cache")
            Timber.e(e)
        }
    }

    /**
     * Retrieve a valid random server from the bootstrapping config. Blocks until either a server is selected
     * or all retries are exhausted.
     */
    private tailrec fun getValidBootstrapServer(forceNewConfig: Boolean): Vendor1BootstrapServer {
        // Fetch bootstrap config
        return refreshBootstrapConfig(forceNewConfig).let { config ->
            // Select server at random
            val newBootstrapServer = selectActiveServer(activeServer, config)
            // Validate this server, this may occur if the server has expired
            if (newBootstrapServer.isValid(clock)) {
                Timber.d(
                    "Selected proxy server with expiry time: ${newBootstrapServer.expiryTime} " +
                            "and max usage time: ${newBootstrapServer.maxUsageTime}"
                )
                newBootstrapServer
            } else {
                // Otherwise, try getting another bootstrapping file
                getValidBootstrapServer(forceNewConfig = true)
            }
        }
    }

    /**
     * Blocks the calling thread for a random number of seconds and then runs func. It must not be
     * called on a thread that cannot block.
     */
    private inline fun <R> delay(func: () -> R): R {
        return (random.nextInt(RETRY_BACKOFF_INTERVAL.last) + RETRY_BACKOFF_INTERVAL.first).also { seconds ->
            Timber.i("Waiting $seconds seconds before retrying")
            Single.timer(seconds.toLong(), TimeUnit.SECONDS).blockingGet()
        }.let { func() }
    }

    /**
     * Object representing a bootstrapping server retrieved from the preregistration server file.
     */
    data class Vendor1BootstrapServer(
        /**
         * Optional token for accessing the server.
         */
        val token: String?,

        /**
         * IP of the server that the client should connect to.
         */
        val ip: String,

        /**
         * Port of the server that the client should connect to.
         */
        val port: Int,

        /**
         * Time until the tunnel's config has expired. The client should try to fetch another
         * config before the expiry time to keep the server updated.
         */
        val expiryTime: Long?,

        /**
         * Maximum time the tunnel should be used. Using the tunnel beyond
         * this duration is not recommended for privacy reasons.
         */
        val maxUsageTime: Long?,

        /**
         * Suggested timestamp for attempting to fetch a new bootstrapping config.
         * The bootstrap server should request a new config before the expiry time, this
         * indicates a time to try prepping the config.
         */
        var refreshTime: Long? = null,

        /**
         * Hard expiration timestamp of the bootstrap server config (evaluated from the usage start time and [maxUsageTime]).
         */
        var usageHardDestructTime: Long? = null,

        /**
         * Soft expiration timestamp of the bootstrap server config (evaluated from the usage start time and [maxUsageTime]).
         * At this time the proxy may start requesting new servers and tearing down tunnels
         * so that new connections do not use a potentially stale server.
         */
        var usageSoftDestructTime: Long? = null,

        /**
         * Timestamp of when this tunnel was used for the first time. This is used to determine
         * the expiration time of the tunnel usage.
         */
        var usageStartTime: Long? = null
    ) {
        /**
         * The logId is derived on each access from token, ip and port, so it is stable across
         * serialization and identifies a server without exposing its address in logs.
         */
        val logId: String
            get() {
                // A null token hashes the same as an empty token.
                val messageToHash = (token ?: "") + ip + port
                return HexUtils.toHexString(messageToHash.sha256())
            }

        /**
         * Determine if this bootstrap server is in a valid state and ready for use.
         */
        fun isValid(clock: ProxyClock): Boolean {
            // If soft destruct time does not exist, evaluate assuming the expiry time isn't passed
            if (usageSoftDestructTime == null && expiryTime != null) {
                // Remove the server from selection if the expiration time has passed
                // Note: The value returned from expiryTime is in the format of a unix epoch (ms based);
                // the java timestamps seem to match the same format so this evaluation can be done directly
                // safely (assuming the server doesn't generate other timestamp formats).
                if (clock.currentTime >= expiryTime) {
                    Timber.e("Tunnel has expired: $expiryTime")
                    return false
                }
            }

            // Remove the server from selection if max usage times have passed
            if (usageHardDestructTime != null && clock.currentTime >= usageHardDestructTime!!) {
                Timber.e("Tunnel has reached max usage time: $usageHardDestructTime")
                return false
            }

            // Remove the server from selection if max usage times have passed
            if (usageSoftDestructTime != null && clock.currentTime >= usageSoftDestructTime!!) {
                Timber.w("Preemptively fetching new config because soft destruct time has passed: $usageSoftDestructTime")
                return false
            }

            return true
        }
    }

    /**
     * Wrapper for an OkHttp interceptor to sign all outgoing HTTP requests with AWS v4 credentials.
     */
    private class RequestSigner(private val awsSigner: AwsRequestSigner) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            // The payload needs to be explicitly converted to bytes before signing so that a hash can be computed.
            val requestBody = ByteArrayOutputStream().apply {
                request.body?.let { body ->
                    val bufferedSink = sink().buffer()
                    body.writeTo(bufferedSink)
                    bufferedSink.flush()
                }
            }.toByteArray()
            val payloadHash = HexUtils.toHexString(requestBody.sha256())

            // The signer's headers replace the original request headers instead of adding to them.
            val requestWithSignedHeaders = request
                .newBuilder()
                .headers(awsSigner.generateHeaders(payloadHash))
                // Add request body after adding the headers
                .apply {
                    // The consumed body is reattached only for PUT. GET requests carry no body, so
                    // nothing is lost.
                    if (request.method == "PUT") {
                        put(requestBody.toRequestBody(MEDIA_TYPE_APPLICATION_JSON))
                    }
                }
                .build()

            // Signing is done last, after the body is fixed, so that the signature covers the
            // exact payload hash sent.
            return chain.proceed(awsSigner.signRequest(requestWithSignedHeaders, payloadHash, "s3"))
        }
    }

    private interface Vendor1BootstrapAPI {
        /**
         * Send a request to the bootstrapping queue. The response file in S3 can then be polled
         * to determine when the new config is ready.
         *
         * @return Response from the bootstrapping queue service indicating if the request was properly queued.
         */
        @PUT("request.json")
        fun requestBootstrapConfig(@Body request: RequestBootstrapConfigRequest): Single<ResponseBody>

        /**
         * Poll for a bootstrapping config file from S3. This will initially return an error indicating
         * that the queue is empty as it takes some time before the file is generated.
         */
        @GET("{fileName}")
        fun getBootstrapConfigFile(@Path("fileName") fileName: String): Single<GetBootstrapConfigResponse>
    }

    private data class RequestBootstrapConfigRequest(
        @SerializedName("force")
        val force: Boolean,

        /**
         * Random padding added to the request.
         */
        @SerializedName("pad")
        val padding: String
    )

    private data class GetBootstrapConfigResponse(
        @SerializedName("woa")
        val config: Vendor1BootstrapConfig?,

        @SerializedName("errorCode")
        private val _errorCode: Int = 0,

        @SerializedName("errorMessage")
        val errorMessage: String? = null
    ) {
        val errorCode: BootstrapResponseError
            get() {
                return BootstrapResponseError.fromValue(_errorCode)
            }

        enum class BootstrapResponseError(private val value: Int) {
            UNKNOWN(-1),
            SUCCESS(0),
            QUEUE_EMPTY(1),
            SERVER_ERROR(2);

            companion object {
                fun fromValue(value: Int): BootstrapResponseError {
                    // Unrecognized values become UNKNOWN rather than throwing during parsing.
                    return BootstrapResponseError.values().firstOrNull { it.value == value } ?: UNKNOWN
                }
            }
        }
    }

    /**
     * Bootstrapping data fetched from S3 after requesting new servers.
     */
    private data class Vendor1BootstrapConfig(
        @SerializedName("preRegistrationServers")
        val bootstrapServers: List<Vendor1PreRegistrationServer> = emptyList()
    )

    /**
     * A pre-registered bootstrapping server generated by Vendor1.
     */
    private data class Vendor1PreRegistrationServer(
        /**
         * Optional cloud token for accessing the server.
         */
        @SerializedName("cloudToken")
        val cloudToken: String?,

        /**
         * IP of the bootstrapping server
         */
        @SerializedName("ip")
        val ip: String,

        /**
         * Port of the bootstrapping server
         */
        @SerializedName("port")
        val port: Int,

        /**
         * Time until the tunnel's config has expired. The client should try to fetch another
         * config before the expiry time to keep the server updated.
         */
        @SerializedName("expiryTime")
        val expiryTime: Long?,

        /**
         * Maximum time the tunnel should be used. Using the tunnel beyond
         * this duration is not recommended for privacy reasons.
         */
        @SerializedName("maxUsageTime")
        val maxUsageTime: Long?
    )
}
