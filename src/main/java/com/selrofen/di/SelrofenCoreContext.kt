package com.selrofen.di

import android.app.Application
import android.content.Context
import com.google.gson.JsonParser
import com.lanbetro.interfaces.BaseUrlProvider
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.selrofen.files.FileManager
import com.selrofen.files.FileShredderService
import com.selrofen.files.FileVaultManager
import com.selrofen.files.IFileManager
import com.selrofen.files.SelrofenFileVaultManager
import com.selrofen.networking.HttpClientFactory
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenHttpClientFactory
import com.selrofen.networking.SelrofenNetworkActivityMonitor
import com.selrofen.networking.SelrofenNetworkClient
import com.selrofen.networking.interceptors.NetworkActivityInterceptor
import com.selrofen.networking.proxy.SelrofenProxyManager
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.registration.LoginManager
import com.selrofen.repository.MessageRepository
import com.selrofen.repository.SelrofenMessageRepository
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.sdk.SelrofenDevice
import com.selrofen.sdk.SelrofenKeyGenerator
import com.selrofen.sdk.SelrofenProduct
import com.selrofen.session.SelrofenSessionManager
import com.selrofen.session.SessionManager
import com.selrofen.util.AndroidKeyStore
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.SelrofenSessionCacheHelper
import timber.log.Timber

/**
 * The core's object graph: the process-wide services the core and the app reach through
 * SelrofenCore.coreContext. A session ([com.selrofen.session.Session]) is one too, so code holding
 * a session reaches the same services through it.
 */
interface SelrofenCoreContext {
    val context: Context
    val product: SelrofenProduct
    val device: SelrofenDevice
    val cipher: SelrofenCipher
    val keyGenerator: SelrofenKeyGenerator
    val appClock: SelrofenAppClock
    val databaseAdapter: SelrofenDBAdapter
    val networkClient: NetworkClient
    val sessionManager: SessionManager
    val switchboard: SwitchboardConnection
    val fileManager: FileManager
    val fileVaultManager: FileVaultManager
    val convoRepository: ConvoRepository
    val messageRepository: MessageRepository
    val loginManager: LoginManager
    val baseUrlProvider: BaseUrlProvider
    val httpClientFactory: HttpClientFactory

    companion object {
        /**
         * Builds the graph for the given product. Each service is built on first use, so services
         * that read SelrofenCore.coreContext while being built find this one in place.
         *
         * @param baseUrlProvider where the meetings service lives; kept for the session's meetings
         * manager
         */
        fun create(application: Application, product: SelrofenProduct, baseUrlProvider: BaseUrlProvider): SelrofenCoreContext {
            return Impl(application, SelrofenSDKModule.create(application, product), baseUrlProvider)
        }
    }

    /**
     * The default graph. Services are single instances, except cipher and keyGenerator, which the
     * SDK module builds anew on every read.
     */
    private class Impl(
        private val application: Application,
        private val sdkModule: SelrofenSDKModule,
        override val baseUrlProvider: BaseUrlProvider
    ) : SelrofenCoreContext {

        init {
            Timber.i("Creating SelrofenCoreContext")
        }

        override val context: Context
            get() = application

        override val product: SelrofenProduct
            get() = sdkModule.product

        override val device: SelrofenDevice
            get() = sdkModule.device

        override val cipher: SelrofenCipher
            get() = sdkModule.cipher

        override val keyGenerator: SelrofenKeyGenerator
            get() = sdkModule.keyGenerator

        override val appClock: SelrofenAppClock by lazy { SelrofenAppClock() }

        override val databaseAdapter: SelrofenDBAdapter by lazy { SelrofenDBAdapter(application) }

        private val networkActivityMonitor by lazy { SelrofenNetworkActivityMonitor() }

        private val gson by lazy { SelrofenNetworkClient.createGson() }

        private val proxyManager by lazy { SelrofenProxyManager(application, networkActivityMonitor, JsonParser()) }

        override val httpClientFactory: HttpClientFactory by lazy {
            SelrofenHttpClientFactory(gson, networkActivityMonitor, proxyManager)
        }

        override val networkClient: NetworkClient by lazy {
            SelrofenNetworkClient(
                application,
                proxyManager,
                networkActivityMonitor,
                httpClientFactory,
                NetworkActivityInterceptor(networkActivityMonitor),
                gson
            )
        }

        override val fileManager: FileManager by lazy {
            FileManager(application, databaseAdapter, sessionManager, networkClient)
        }

        /**
         * The file manager needs the session manager and the session manager needs file cleanup,
         * so the session manager gets this stand-in, which reaches the file manager only when
         * called.
         */
        private val sessionFileManager = object : IFileManager {
            override fun cleanupDecryptedFiles(includeLockedFiles: Boolean) =
                fileManager.cleanupDecryptedFiles(includeLockedFiles)

            override fun cleanupInProgressFileDownloads() = fileManager.cleanupInProgressFileDownloads()

            override fun removeDecryptedFileLocks() = fileManager.removeDecryptedFileLocks()
        }

        override val sessionManager: SessionManager by lazy {
            SelrofenSessionManager(
                application,
                appClock,
                product,
                device,
                sdkModule.contextFactory,
                databaseAdapter,
                FileShredderService(application),
                sessionFileManager,
                AndroidKeyStore(),
                SelrofenSessionCacheHelper(application)
            )
        }

        override val convoRepository: ConvoRepository by lazy { ConvoRepository() }

        override val messageRepository: MessageRepository by lazy { SelrofenMessageRepository(convoRepository) }

        override val switchboard: SwitchboardConnection by lazy {
            SwitchboardConnection(application, cipher, networkClient, convoRepository, messageRepository, sessionManager)
        }

        override val fileVaultManager: FileVaultManager by lazy {
            SelrofenFileVaultManager(application, databaseAdapter, sessionManager, fileManager, networkClient, appClock)
        }

        override val loginManager: LoginManager by lazy {
            LoginManager(
                application,
                appClock,
                cipher,
                networkClient,
                switchboard,
                fileManager,
                sessionManager,
                convoRepository,
                messageRepository
            )
        }
    }
}
