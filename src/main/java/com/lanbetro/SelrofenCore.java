/*
 * Holds the process-wide core configuration of a messaging client and builds its networking stack.
 * initialize creates the shared coreContext, sets up SharedPreferencesHelper with the device uuid
 * and salt, and loads any device-side server configuration onto the CONFIGURATION constant. Nearly
 * every other static method reads coreContext or that configuration, so initialize must run first.
 * initializeNetworking tears down the switchboard and pending requests, settles the proxy flags,
 * picks a server url and optional proxy, builds the Server and NetworkConfiguration, and then
 * brings up the network client, the switchboard and the session-bound managers in that order.
 * updateServerUrl, restartNetworking and saveServerUrl all start from the server the network
 * client is using now.
 */
package com.lanbetro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.config.SelrofenServerConfiguration;
import com.lanbetro.helpers.SharedPreferencesHelper;
import com.lanbetro.interfaces.BaseUrlProvider;
import com.lanbetro.messaging.DownloadType;
import com.lanbetro.util.LockoutUtil;
import com.lanbetro.selrofen.SelrofenCryptoIface;
import com.lanbetro.selrofen.SelrofenSession;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.di.SelrofenCoreContext;
import com.selrofen.messaging.NotificationManager;
import com.selrofen.networking.NetworkConfiguration;
import com.selrofen.networking.ProxyConfig;
import com.selrofen.networking.PsiphonProxyConfig;
import com.selrofen.networking.Server;
import com.selrofen.networking.Vendor1ProxyConfig;
import com.selrofen.networking.SelrofenNetworkCipher;
import com.selrofen.networking.SelrofenProxyConfig;
import com.selrofen.networking.SelrofenSessionHeaders;
import com.selrofen.networking.interceptors.UserAgentInterceptor;
import com.selrofen.networking.interceptors.UserSuspensionMonitor;
import com.selrofen.networking.model.GetNetworkConfigResponse;
import com.selrofen.networking.model.ProxyConfigV1;
import com.selrofen.sdk.ProductType;
import com.selrofen.sdk.SelrofenProduct;
import com.selrofen.session.Session;
import com.selrofen.utils.Extensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kotlin.text.StringsKt;

import okhttp3.OkHttp;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The single constant acts as a singleton that carries instance state (device configuration,
 * notification manager, compliance and link-preview flags), while the public static fields are
 * process-wide toggles that any caller may assign.
 */
public enum SelrofenCore {
    CONFIGURATION;

    /**
     * Preference key written by saveServerUrl and read only on the fresh-start path of
     * initializeNetworking.
     */
    private static final String PREF_SERVER_BASE_URL = "serverBaseUrl";
    /**
     * updateServerUrl prepends this to any url that does not already start with exactly this text.
     */
    private static final String HTTPS = "https://";

    /**
     * Assigned only by initialize; until then it is null and any method that dereferences it
     * throws.
     */
    public static SelrofenCoreContext coreContext;
    /**
     * Stays null until registerEventBus is called; postEvent and postStickyEvent drop events
     * without logging while it is null.
     */
    public static EventBus eventBus;

    public static boolean enableDebugLogs = false;

    public static DownloadType downloadType = DownloadType.SYNCHRONOUS;

    public static boolean enableContactFinder = true;

    public static boolean useUpdatedKeyPairLogic = false;

    public static boolean enableEscapeLink = false;

    public static boolean alwaysShowCallRatingDialog = false;

    /**
     * When set, initializeNetworking turns on revocation checking even for a device configuration
     * with pinning keys; without a device configuration it is the only thing that turns revocation
     * checking on.
     */
    public static boolean forceCertRevocationChecking = false;

    public static boolean enableDataRetentionMessage = false;

    public static boolean enableTypingIndicator = false;
    public static boolean enableCRS = false;
    public static boolean enableFileManagement = false;
    public static boolean enableMessageTranslation = false;
    public static boolean enableReadReceipts = false;
    public static boolean enableBackgroundRetry = false;
    public static boolean enableChimeLauncherIntegration = false;
    /**
     * An enabled proxy with vendor id VENDOR1 uses the Vendor1 proxy only while this is true;
     * while it is false, every enabled proxy falls through to Psiphon.
     */
    public static boolean enableVendor1Proxy = false;
    /**
     * Private, unlike the other toggles; written by enableMLSSupport and read through the
     * package-private isMLSSupportEnabled.
     */
    private static boolean enableMLSSupport = false;

    /**
     * Loaded by initialize; its exists() result is what isEnterprise reports and what blocks url
     * changes. It stays null until initialize has run.
     */
    private SelrofenServerConfiguration deviceConfiguration;
    private NotificationManager notificationManager;

    /**
     * Instance flags on CONFIGURATION, off by default and held only in memory.
     */
    private boolean enableComplianceMode = false;
    private boolean enableSendLinkPreviews = false;

    /**
     * The context must be built first because the preferences helper and LockoutUtil both need the
     * device and context it provides. This does not start networking; initializeNetworking is a
     * separate call.
     */
    public static void initialize(Application application, SelrofenProduct product, BaseUrlProvider baseUrlProvider) {
        Timber.i("Initializing Core with product: %s", product);
        coreContext = SelrofenCoreContext.Companion.create(application, product, baseUrlProvider);
        // Must precede any getDefaultSharedPreferences call, which saveServerUrl and
        // initializeNetworking both make.
        SharedPreferencesHelper.initialize(coreContext.getDevice().getUuid(), coreContext.getDevice().getSalt());
        LockoutUtil.init(coreContext.getContext());

        SelrofenCore core = CONFIGURATION;
        // Stored on the enum constant so that getDeviceConfig and isEnterprise see it from every
        // static method.
        core.deviceConfiguration = SelrofenServerConfiguration.loadExistingConfiguration(application);
    }

    public static boolean updateServerUrl(String updatedServerUrl) {
        if (updatedServerUrl == null || StringsKt.isBlank(updatedServerUrl)) {
            Timber.e("Updated server url cannot be null or blank");
            return false;
        }

        // The caller gets true here even though the url was not applied.
        if (getDeviceConfig().exists()) {
            Timber.w("Cannot update server url on Enterprise app");
            return true;
        }

        if (!updatedServerUrl.startsWith(HTTPS)) {
            Timber.i("Prepending https to updated server url");
            updatedServerUrl = HTTPS + updatedServerUrl;
        }

        // The current server's debug mode is carried over to the rebuilt stack.
        Server oldServer = coreContext.getNetworkClient().getConfig().getServer();
        if (!oldServer.getBaseURL().equalsIgnoreCase(updatedServerUrl)) {
            // Passes true so that the new url is used as given and not replaced by a saved
            // preference. The url is not persisted here; saveServerUrl must be called for it to
            // outlast a fresh start.
            return initializeNetworking(updatedServerUrl, oldServer.getDebugMode(), true);
        }

        return true;
    }

    /**
     * Persists the server the network client is using right now, so a later fresh-start
     * initializeNetworking reads it back ahead of its storedServerUrl argument. commit() writes
     * synchronously and returns whether the write succeeded.
     */
    public static boolean saveServerUrl() {
        if (getDeviceConfig().exists()) {
            Timber.w("Cannot save server url on Enterprise app");
            return true;
        }

        // Any failure, including coreContext not yet being set, is reported and turned into false.
        try {
            Context context = coreContext.getContext();
            Server server = coreContext.getNetworkClient().getConfig().getServer();
            return SharedPreferencesHelper.getDefaultSharedPreferences(context).edit()
                .putString(PREF_SERVER_BASE_URL, server.getBaseURL())
                .commit();
        } catch (Exception e) {
            SelrofenBugReporter.report(e);
            return false;
        }
    }

    /**
     * Rebuilds with the current server's url and debug mode. Passing false lets a url saved under
     * PREF_SERVER_BASE_URL take the place of the current one.
     */
    public static boolean restartNetworking(boolean usePreviouslySelectedServer) {
        Server server = coreContext.getNetworkClient().getConfig().getServer();
        return initializeNetworking(server.getBaseURL(), server.getDebugMode(), usePreviouslySelectedServer);
    }

    /**
     * Fresh-start form: a saved preference url takes priority over storedServerUrl.
     */
    public static boolean initializeNetworking(String storedServerUrl, boolean isDebugMode) {
        return initializeNetworking(storedServerUrl, isDebugMode, false);
    }

    /**
     * Returns false when a forced proxy has no configuration, when an enabled proxy is
     * unsupported, when Vendor1 is chosen without its config, or when no url results. Because the
     * switchboard disconnect and request cancel happen before these checks, a false return leaves
     * both torn down.
     */
    public static boolean initializeNetworking(
        String storedServerUrl,
        boolean isDebugMode,
        boolean usePreviouslySelectedServer
    ) {
        Timber.i("Initializing networking stack");

        // Disconnect Switchboard before reinitializing networking
        coreContext.getSwitchboard().disconnect();

        coreContext.getNetworkClient().cancelRequests(null, Collections.emptyList());

        // The three proxy checks below depend on this order. If forced with no configuration, this
        // step sets enabled to true, the next step sets it back to false, and the third step
        // returns false. If not forced but enabled with no configuration, enabled is reset to
        // false and the stack continues without a proxy.
        if (SelrofenProxyConfig.INSTANCE.isForceEnabled() && !SelrofenProxyConfig.INSTANCE.isProxyEnabled()) {
            Timber.w("Resetting proxy enabled to true because it's forced on");
            SelrofenProxyConfig.INSTANCE.setProxyEnabled(true);
        }

        if (SelrofenProxyConfig.INSTANCE.isProxyEnabled() && !SelrofenProxyConfig.INSTANCE.hasProxyConfig()) {
            Timber.w("Resetting proxy enabled to false because there is no configuration available");
            SelrofenProxyConfig.INSTANCE.setProxyEnabled(false);
        }

        if (SelrofenProxyConfig.INSTANCE.isForceEnabled() && !SelrofenProxyConfig.INSTANCE.hasProxyConfig()) {
            Timber.e("Unable to use WOA because there is no configuration available");
            return false;
        }

        // An enabled proxy that has a configuration but is not supported stops initialization
        // here.
        if (SelrofenProxyConfig.INSTANCE.isProxyEnabled() && !SelrofenProxyConfig.INSTANCE.isSupported()) {
            Timber.e("Unable to use WOA because it is not supported");
            return false;
        }

        // Pull the selected server out of storage so we use the one the user previously selected
        SharedPreferences preferences = SharedPreferencesHelper.getDefaultSharedPreferences(coreContext.getContext());
        // On a fresh start a url saved by saveServerUrl wins over the caller's storedServerUrl,
        // which is only the fallback when nothing has been saved. A restart or url update uses
        // storedServerUrl as given.
        String preferredServerUrl = usePreviouslySelectedServer
            ? storedServerUrl
            : preferences.getString(PREF_SERVER_BASE_URL, storedServerUrl);

        // If a device side cfg exists then use that and its available server list
        String updatedUrl = getDeviceConfig().exists() ? getDeviceConfig().getActiveServer() : preferredServerUrl;
        Timber.d("Using server url %s", updatedUrl);

        // An empty url skips the whole build and ends at the bug report below.
        if (!updatedUrl.isEmpty()) {
            ProxyConfig selectedProxyConfig = null;
            SelrofenServerConfiguration selrofenServerConfiguration = getDeviceConfig();
            boolean isProxyEnabled = SelrofenProxyConfig.INSTANCE.isProxyEnabled();
            GetNetworkConfigResponse.WOAVendorID vendorId = SelrofenProxyConfig.INSTANCE.getVendorId();

            // If vendor id is VENDOR1 and the flag is on, Vendor1 is used. If the id is PSIPHON or
            // the flag is off, Psiphon is used. Any other id with the flag on leaves
            // selectedProxyConfig null, so the server is built without a proxy.
            if (isProxyEnabled) {
                // use Vendor1 proxy if flag enabled and if vendor ID configured to be vendor 1
                if (vendorId == GetNetworkConfigResponse.WOAVendorID.VENDOR1 && enableVendor1Proxy) {
                    ProxyConfigV1 config = SelrofenProxyConfig.INSTANCE.getProxyConfigV1();
                    if (config == null) {
                        Timber.e("Missing Vendor1 proxy config");
                        return false;
                    }
                    // Converts the config's raw bootstrap value into the enum that the proxy
                    // constructor expects.
                    Vendor1ProxyConfig.BootstrapMethod method = Vendor1ProxyConfig.BootstrapMethod.Companion.fromValue(config.getBootstrapMethod());
                    selectedProxyConfig = new Vendor1ProxyConfig(
                        SelrofenCore.coreContext.getAppClock(),
                        SelrofenProxyConfig.INSTANCE.getProxyStorage(),
                        new Vendor1ProxyConfig.S3Config(
                            config.getCustomerId(),
                            config.getBucketName(),
                            config.getBucketRegion(),
                            config.getAccessKeyId(),
                            config.getSecretAccessKey(),
                            config.getObjectName()
                        ),
                        config.getGroupKey(),
                        method,
                        isDebugMode
                    );
                }
                // use Psiphon if vendor ID is psiphon or the Vendor1 flag is disabled
                else if (vendorId == GetNetworkConfigResponse.WOAVendorID.PSIPHON || !enableVendor1Proxy) {
                    selectedProxyConfig = new PsiphonProxyConfig(SelrofenProxyConfig.INSTANCE.getProxyConfig(), isDebugMode);
                }
            }

            ArrayList sslKeys;
            String serverUrl;
            Server selrofenServer;

            // Device-configuration path: the server comes from its list and its pinning and
            // registration keys are applied.
            if (selrofenServerConfiguration.exists()) {
                if (!usePreviouslySelectedServer) {
                    // get a random server url from all the available servers
                    serverUrl = Extensions.randomValue(selrofenServerConfiguration.getAvailableServerList(), updatedUrl);
                    selrofenServerConfiguration.setActiveServer(serverUrl);
                    selrofenServerConfiguration.save(coreContext.getContext());
                } else {
                    serverUrl = updatedUrl;
                }

                // Copies the pinning keys into a mutable list for the Server.
                sslKeys = new ArrayList<>(Arrays.asList(selrofenServerConfiguration.getSSLKeys()));

                // Pinning and revocation are tied together. For example, two keys with forcing off
                // give pinning on and revocation off. Zero keys give pinning off and revocation
                // on. Two keys with forcing on give both.
                boolean sslPinning = !sslKeys.isEmpty();
                boolean checkCertificateRevocation = !sslPinning;

                Timber.i("Initializing networking using server config %s", sslPinning ? "and cert pinning" : "");

                if (checkCertificateRevocation) {
                    Timber.i("Cert revocation checking is enabled because cert pinning is disabled");
                } else if (forceCertRevocationChecking) {
                    Timber.i("Cert revocation checking is enabled because it is being forced on");
                    checkCertificateRevocation = true;
                }

                selrofenServer = new Server(
                    serverUrl,
                    isDebugMode,
                    sslKeys,
                    checkCertificateRevocation,
                    selectedProxyConfig
                );

                // Registration keys go to the native crypto layer only when the array is
                // non-empty; an empty array leaves that layer untouched by this call.
                String[] serverKeys = selrofenServerConfiguration.getRegistrationKeys();

                // Tell JNI what server keys to use
                if (serverKeys.length > 0) {
                    Timber.i("Setting server keys in JNI layer");
                    SelrofenCryptoIface.cryptoSetServerKeys(serverKeys);
                }
            } else {
                Timber.i("Initializing networking using normal config");
                // Normal path: no pinning keys, and revocation checking follows the force flag
                // alone.
                boolean checkCertificateRevocation = forceCertRevocationChecking;

                if (forceCertRevocationChecking) {
                    Timber.i("Cert revocation checking is enabled because it is being forced on");
                }

                selrofenServer = new Server(
                    updatedUrl,
                    isDebugMode,
                    new ArrayList<>(),
                    checkCertificateRevocation,
                    selectedProxyConfig
                );
            }

            // Both the cipher and the session headers are built over the same session manager from
            // coreContext.
            NetworkConfiguration networkConfiguration = new NetworkConfiguration(
                selrofenServer,
                new SelrofenNetworkCipher(
                    coreContext.getCipher(),
                    coreContext.getSessionManager()
                ),
                new SelrofenSessionHeaders(coreContext.getSessionManager())
            );

            // Enterprise is tested first, so any device configuration yields "Enterprise" whatever
            // the product type.
            String appName = isEnterprise()
                ? "Enterprise"
                : isPro()
                ? "Pro"
                : isMessenger()
                ? "Messenger"
                : "Unknown";

            // Add custom user agent string to network client
            String userAgent = String.format(
                "Selrofen%s/%d (Android; %s; %s)",
                appName,
                getApplicationVersion(),
                Build.VERSION.RELEASE,
                "okhttp/" + OkHttp.VERSION
            );
            // For example, a Pro product at version 42 on Android 14 gives "SelrofenPro/42
            // (Android; 14; okhttp/…)" followed by the bundled OkHttp version.
            networkConfiguration.getInterceptors().add(new UserAgentInterceptor(userAgent));

            // Add interceptor that monitors user suspension
            networkConfiguration.getInterceptors().add(new UserSuspensionMonitor());

            // The client is initialized before the switchboard and the session-bound managers,
            // which run on top of the network stack.
            coreContext.getNetworkClient().initialize(networkConfiguration);

            // Connect Switchboard after networking is ready
            coreContext.getSwitchboard().initialize();

            // With no active session, the three session-bound steps below are skipped and the
            // method still returns true.
            Session session = SelrofenSession.getActiveSession();

            // Initialize file manager if we already have S3 access info
            if (session != null && session.getS3AccessInfo() != null) {
                Timber.i("Initializing file manager");
                coreContext.getFileManager().initialize(session.getS3AccessInfo());
            }

            // Initialize translation manager if message translation is enabled
            if (session != null && SelrofenConfig.INSTANCE.isMessageTranslationEnabled()) {
                Timber.i("Initializing translation manager");
                session.getTranslationInterface().initializeTranslationProxy();
            }

            if (session != null && SelrofenConfig.INSTANCE.isChimeLauncherIntegrationEnabled()) {
                session.getChimeMeetingsManager().initialize();
            }

            return true;
        }

        // Reached only when the resolved url is empty.
        SelrofenBugReporter.report(new IllegalStateException("Missing server url in app: " + getProduct()));
        return false;
    }

    public static SelrofenProduct getProduct() {
        return coreContext.getProduct();
    }

    /**
     * A null product counts as Messenger.
     */
    public static boolean isMessenger() {
        return getProduct() == null || getProduct().getType() == ProductType.PRODUCT_MESSENGER;
    }

    public static boolean isPro() {
        return getProduct().getType() == ProductType.PRODUCT_PRO;
    }

    /**
     * Replaces any earlier bus; passing null turns posting off.
     */
    public static void registerEventBus(EventBus eventBus) {
        SelrofenCore.eventBus = eventBus;
    }

    public static void postEvent(Object event) {
        if (eventBus != null && event != null) {
            Timber.i("Posting event from Core: %s", event.getClass());
            eventBus.post(event);
        }
    }

    /**
     * Same null guards as postEvent, but the bus keeps the event for later subscribers.
     */
    public static void postStickyEvent(Object event) {
        if (eventBus != null && event != null) {
            Timber.i("Posting sticky event from Core: %s", event.getClass());
            eventBus.postSticky(event);
        }
    }

    /**
     * The same exists() check that makes updateServerUrl and saveServerUrl return early.
     */
    public static boolean isEnterprise() {
        return CONFIGURATION.deviceConfiguration.exists();
    }

    public static SelrofenServerConfiguration getDeviceConfig() {
        return CONFIGURATION.deviceConfiguration;
    }

    public static NotificationManager getNotificationManager() {
        return CONFIGURATION.notificationManager;
    }

    public static void setNotificationManager(NotificationManager notificationManager) {
        CONFIGURATION.notificationManager = notificationManager;
    }

    /**
     * Held only on the singleton, so its value lasts only for the process lifetime.
     */
    public static void enableComplianceMode() {
        CONFIGURATION.enableComplianceMode = true;
    }

    public static void disableComplianceMode() {
        CONFIGURATION.enableComplianceMode = false;
    }

    public static boolean isInComplianceMode() {
        return CONFIGURATION.enableComplianceMode;
    }

    public static void enableSendLinkPreviews(boolean enableSendLinkPreviews) {
        Timber.d("Enabling send link previews: %b", enableSendLinkPreviews);
        CONFIGURATION.enableSendLinkPreviews = enableSendLinkPreviews;
    }

    public static boolean isSendLinkPreviewsEnabled() {
        return CONFIGURATION.enableSendLinkPreviews;
    }

    /**
     * A static setter, unlike the compliance and link-preview setters, which write to
     * CONFIGURATION.
     */
    public static void enableMLSSupport(boolean enableMLSSupport) {
        SelrofenCore.enableMLSSupport = enableMLSSupport;
    }

    static boolean isMLSSupportEnabled() {
        return enableMLSSupport;
    }

    /**
     * Supplies the number shown in the user agent built by initializeNetworking.
     */
    public static long getApplicationVersion() {
        return getProduct().getVersion();
    }

    /**
     * The same SelrofenConfig singleton that initializeNetworking checks for translation and
     * launcher integration.
     */
    public static SelrofenConfig getConfig() {
        return SelrofenConfig.INSTANCE;
    }

}
