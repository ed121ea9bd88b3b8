package com.selrofen.enterprise.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.selrofen.networking.NetworkConfiguration;
import com.selrofen.networking.SelrofenHttpClientFactory;
import com.selrofen.networking.SelrofenNetworkActivityMonitor;
import com.selrofen.networking.SelrofenNetworkCipher;
import com.selrofen.networking.SelrofenNetworkClient;
import com.selrofen.networking.SelrofenRestService;
import com.selrofen.networking.SelrofenSessionHeaders;
import com.selrofen.networking.Server;
import com.selrofen.networking.interceptors.NetworkActivityInterceptor;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.selrofen.SelrofenAccount;
import com.selrofen.repository.MessageRepository;
import com.selrofen.networking.requests.SelrofenPushNewDeviceService;
import com.selrofen.util.SelrofenAppClock;
import com.selrofen.networking.model.AddDeviceRequest;
import com.selrofen.networking.model.CreateAccountRequest;
import com.selrofen.networking.requests.ManualVerifyEvent;
import com.selrofen.networking.requests.RootKeysDataEvent;
import com.selrofen.networking.requests.SelrofenReceiveNewDeviceService;
import com.selrofen.networking.model.SendMessageRequest;
import com.selrofen.networking.proxy.SelrofenProxyManager;
import com.selrofen.networking.switchboard.ConnectionStatus;
import com.selrofen.networking.switchboard.RandomBackoffRetry;
import com.selrofen.networking.switchboard.Switchboard;
import com.selrofen.networking.switchboard.SwitchboardDelegate;
import com.selrofen.networking.websockets.SelrofenEncryptionProvider;
import com.selrofen.networking.websockets.WebSocketConnectionProvider;
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage;
import com.selrofen.registration.SelrofenRegistrationManager;
import com.selrofen.registration.model.DeviceData;
import com.selrofen.registration.model.UserData;
import com.selrofen.sdk.ProductType;
import com.selrofen.sdk.SelrofenProduct;
import com.selrofen.sdk.SelrofenSDKCipher;
import com.selrofen.sdk.SelrofenSDKContextFactory;
import com.selrofen.sdk.SelrofenSDKDevice;
import com.selrofen.sdk.SelrofenSDKKeyGenerator;
import com.selrofen.session.Session;
import com.selrofen.session.SessionManager;
import com.selrofen.stubs.server.StubServer;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.RuntimeEnvironment;

/**
 * A second account on its own device on the same server stand-in ("another device"): the app's network client
 * wired as SelrofenCoreContext wires it, the app's registration manager making
 * the user and device data and its createAccount request, and the session its SessionManager would hold.
 * login() (doLogin.php) gets the switchboard token, connect() opens its switchboard, send() uploads a message,
 * pushNewDevice() sends a new device the account's keys.
 */
public final class OtherDevice {

    private final Map<String, Object> session = new HashMap<>();
    private final SessionManager sessions = answering(SessionManager.class,
            Map.of("getActiveSession", answering(Session.class, session), "isLoggedIn", true));
    public final SelrofenSDKCipher cipher = new SelrofenSDKCipher();
    public final SelrofenNetworkClient client;
    public final String email;
    public final String appID;
    public final String usernameHash;
    /** The account's master recovery key (Base32), as its app shows it to the user at registration. */
    public final String recoveryKey;
    public String token;
    /** This device's crypto context (its user and device keys), as its app would seal messages with it. */
    public final com.selrofen.crypto.Context crypto;
    /** The private half of this device's only key pair (its initial fallback key), which messages to it are sealed to. */
    public final byte[] fallbackKey;

    /** interceptors: added to the client's configuration, as the app adds its own (e.g. UserSuspensionMonitor). */
    public OtherDevice(StubServer server, String email, okhttp3.Interceptor... interceptors) throws Exception {
        this.email = email;
        client = client(server, cipher, sessions, interceptors);
        SelrofenRegistrationManager registration = registration(new SelrofenSDKDevice(RuntimeEnvironment.getApplication()), cipher, client, sessions);
        assertTrue(registration.initialize(email));
        UserData user = field(registration, "userData");
        DeviceData dev = field(registration, "deviceData");
        crypto = OtherDevice.<com.selrofen.crypto.ContextGenResult>field(registration, "cryptoContext").getCtx();
        recoveryKey = registration.generateRecoveryKey();
        assertEquals(0, client.getSelrofenRestAPI()
                .createAccount(new CreateAccountRequest(user.toUser(), dev.toDevice())).blockingGet().getApiCode());
        appID = dev.toDevice().getAppID();
        usernameHash = user.getUsernameHash();
        fallbackKey = dev.getInitialFallbackKey().getPrivateKey();
        session.put("getAppID", appID);
        session.put("getUsernameHash", usernameHash);
        session.put("getSessionKey", dev.getRefreshKey());
        session.put("getAccount", new SelrofenAccount(null, null, null, null, 0, null, null, user.getRootKeys()));
    }

    /** The device of the app's [signedIn] session on another install, with that session's keys (no account is made). */
    public OtherDevice(StubServer server, Session signedIn) {
        email = signedIn.getUsername();
        appID = signedIn.getAppID();
        usernameHash = signedIn.getUsernameHash();
        client = client(server, cipher, sessions);
        recoveryKey = null;
        crypto = null;
        fallbackKey = null;
        session.put("getAppID", appID);
        session.put("getUsernameHash", usernameHash);
        session.put("getSessionKey", signedIn.getSessionKey().clone());
    }

    /**
     * This device reads a new device's shown code [newDeviceKey] and sends it the account's keys with the app's
     * SelrofenPushNewDeviceService, as DeviceSyncActivity does (no content backup: this device holds none); whether
     * the server took them.
     */
    public boolean pushNewDevice(String newDeviceKey) {
        return new SelrofenPushNewDeviceService(new SelrofenAppClock(), client, sessions, new ConvoRepository(),
                answering(MessageRepository.class, Map.of()), new SelrofenSDKKeyGenerator()).pushNewDeviceData(newDeviceKey, false, true).blockingGet();
    }

    /** The app's network client of another install (its cipher, its sessions), wired as SelrofenCoreContext wires it. */
    public static SelrofenNetworkClient client(StubServer server, SelrofenSDKCipher cipher, SessionManager sessions,
            okhttp3.Interceptor... interceptors) {
        Application app = RuntimeEnvironment.getApplication();
        SelrofenNetworkActivityMonitor monitor = new SelrofenNetworkActivityMonitor();
        Gson gson = SelrofenNetworkClient.Companion.createGson();
        SelrofenProxyManager proxies = new SelrofenProxyManager(app, monitor, new JsonParser());
        SelrofenNetworkClient client = new SelrofenNetworkClient(app, proxies, monitor,
                new SelrofenHttpClientFactory(gson, monitor, proxies), new NetworkActivityInterceptor(monitor), gson);
        NetworkConfiguration config = new NetworkConfiguration(
                new Server("https://localhost:" + server.getPort(), false, List.of(server.getCertificate())),
                new SelrofenNetworkCipher(cipher, sessions), new SelrofenSessionHeaders(sessions));
        config.getInterceptors().addAll(List.of(interceptors));
        client.initialize(config);
        return client;
    }

    /** The network client of a new install of the app, not signed in yet. */
    public static SelrofenNetworkClient newInstallClient(StubServer server) {
        return client(server, new SelrofenSDKCipher(), answering(SessionManager.class, Map.of("isLoggedIn", false)));
    }

    /** The app's registration manager on this install's device, keys and network client. */
    private static SelrofenRegistrationManager registration(SelrofenSDKDevice device, SelrofenSDKCipher cipher, SelrofenNetworkClient client, SessionManager sessions) {
        Application app = RuntimeEnvironment.getApplication();
        return new SelrofenRegistrationManager(app, new SelrofenProduct(ProductType.PRODUCT_PRO, 1), device, cipher,
                new SelrofenSDKKeyGenerator(), new SelrofenSDKContextFactory(cipher, device), client, sessions);
    }

    /**
     * A new device of the existing account of [email] on an install of its own (its own network client, keys and
     * data), as the app's onboarding adds one from another device of the account: the user signs on at the network's
     * provider [networkID] (the server's Idp, as the device's browser would) and provisionSSOUser.php gives it its
     * [transaction]. With it the new device waits at /push-device with the app's [receiver] until a device of the
     * account sends it the account's keys ([receive]); with them it adds itself ([add]: addDevice.php) with the user
     * and device data of the app's registration manager. [shownKey] is the key its screen shows for typing in on
     * the other device, [fingerprint] the code it shows once that device sent its verification key, [added] its
     * addDevice.php answer for the device [appID].
     */
    public static final class NewDevice {
        public final String email;
        public final String transaction;
        private final SelrofenRegistrationManager registration;
        public final SelrofenReceiveNewDeviceService receiver;
        private final SelrofenNetworkClient client;
        private final StubServer server;
        private final SelrofenSDKCipher cipher = new SelrofenSDKCipher();
        private final Map<String, Object> session = new HashMap<>();
        private final SessionManager signedInSessions = answering(SessionManager.class,
                Map.of("getActiveSession", answering(Session.class, session), "isLoggedIn", true));
        public volatile String appID;
        public volatile String shownKey;
        public volatile String fingerprint;
        public volatile Integer added;
        public volatile Throwable error;

        public NewDevice(StubServer server, String email, String networkID) throws Exception {
            this.email = email;
            this.server = server;
            SessionManager sessions = answering(SessionManager.class, Map.of());
            client = client(server, cipher, sessions, chain -> {
                String key = chain.request().header("selrofen-new-device-pubkey");
                if (key != null) shownKey = key;
                return chain.proceed(chain.request());
            });
            // The install's own files (the device salt its device identity is made from), apart from the app's.
            java.io.File files = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "new-device-" + System.nanoTime());
            assertTrue(files.mkdirs());
            SelrofenSDKDevice device = new SelrofenSDKDevice(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
                @Override public java.io.File getFilesDir() { return files; }
            });
            registration = registration(device, cipher, client, sessions);
            // The provider's page signs the user in and redirects with a code, which the token endpoint takes.
            String idp = client.getConfig().getServer().getBaseURL() + "/oidc/" + networkID;
            String redirect = "com.example.newdevice:/oauth";
            okhttp3.OkHttpClient.Builder browser = client.getHttpClient().newBuilder().followRedirects(false);
            browser.networkInterceptors().clear(); // a browser reads a redirect as it comes
            okhttp3.OkHttpClient http = browser.build();
            String code;
            try (Response r = http.newCall(new Request.Builder().url(idp + "/authorize?response_type=code&client_id=" + networkID
                    + "&redirect_uri=" + redirect + "&login_hint=" + email).build()).execute()) {
                code = r.header("Location").replaceFirst(".*[?&]code=([^&]*).*", "$1");
            }
            String token;
            try (Response r = http.newCall(new Request.Builder().url(idp + "/token").post(new okhttp3.FormBody.Builder()
                    .add("grant_type", "authorization_code").add("code", code).add("redirect_uri", redirect).build()).build()).execute()) {
                token = JsonParser.parseString(r.body().string()).getAsJsonObject().get("access_token").getAsString();
            }
            transaction = registration.provisionSSOUser(networkID, token, null, null).blockingGet().getTransactionID();
            receiver = new SelrofenReceiveNewDeviceService(cipher, device, new SelrofenSDKKeyGenerator(), client, sessions, new ConvoRepository());
        }

        /** Waits at /push-device for the account's keys (a content backup taken), then adds itself with them. */
        public NewDevice receive() {
            receiver.receiveNewDeviceData(email, transaction, true, true)
                    .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .subscribe(event -> {
                        if (event instanceof ManualVerifyEvent) fingerprint = ((ManualVerifyEvent) event).getFingerprint();
                        if (event instanceof RootKeysDataEvent) added = add(((RootKeysDataEvent) event).getRootKeys());
                    }, e -> error = e);
            return this;
        }

        /** addDevice.php with the account's [rootKeys] and this install's transaction; its API code. */
        public int add(byte[] rootKeys) throws Exception {
            assertTrue(registration.initialize(email, rootKeys));
            UserData user = field(registration, "userData");
            DeviceData dev = field(registration, "deviceData");
            appID = dev.toDevice().getAppID();
            session.put("getAppID", appID);
            session.put("getUsernameHash", user.getUsernameHash());
            session.put("getSessionKey", dev.getRefreshKey());
            return client.getSelrofenRestAPI().addNewDevice(new AddDeviceRequest(user.getUsernameHash(), dev.toDevice(), transaction))
                    .blockingGet().getApiCode();
        }

        /**
         * Backs up the account's contact list [backup] from this device (setContacts.php), as the app's
         * SetContactBackupService does: sealed with the account's keys; returns the server's API code.
         */
        public int backUpContacts(com.selrofen.proto.ContactBackupProto.ContactBackup backup) throws Exception {
            SelrofenNetworkClient signedIn = signedIn();
            byte[] data = OtherDevice.<com.selrofen.crypto.ContextGenResult>field(registration, "cryptoContext").getCtx()
                    .cipherRemote(backup.toByteArray()).serialize();
            byte[] reply = signedIn.getSelrofenRestAPI().setContactBackup(new com.selrofen.networking.model.SetContactBackupRequest(
                    com.selrofen.utils.HexUtils.toHexString(cipher.generateSHA256(data)), backup.getVersion(), 0, data)).blockingGet().getData();
            return Integer.parseInt(new String(reply, StandardCharsets.UTF_8));
        }

        /** Once added, logs in (doLogin.php) as the new install's app then does; its switchboard token. */
        public String login() throws Exception {
            return OtherDevice.login(signedIn(), appID);
        }

        /** Once added, logs in and opens its switchboard as the new install's app does; what it receives lands in received. */
        public Switchboard connect(BlockingQueue<SwitchboardMessage> received) throws Exception {
            return OtherDevice.connect(signedIn(), cipher, signedInSessions, appID, login(), received);
        }

        /** This install's network client with its session, once added. */
        private SelrofenNetworkClient signedIn() {
            return client(server, cipher, signedInSessions);
        }
    }

    /** doLogin.php as LoginManager sends it (performRequest, session cipher); keeps the switchboard token. */
    public void login() throws Exception {
        token = login(client, appID);
    }

    private static String login(SelrofenNetworkClient client, String appID) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("devid", "");
        json.addProperty("app_id", appID);
        json.addProperty("push_token", "0");
        String secure = client.getConfig().getNetworkCipher().cipherSession(json.toString());
        try (Response response = client.performRequest("doLogin.php", appID, secure, null)) {
            assertTrue(response.isSuccessful());
            byte[] plain = client.getConfig().getNetworkCipher().decipherSession(response.body().bytes());
            return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("switchboardToken").getAsString();
        }
    }

    /** The app's Switchboard over its WebSocketConnectionProvider; what it receives lands in received. */
    public Switchboard connect(BlockingQueue<SwitchboardMessage> received) throws Exception {
        return connect(client, cipher, sessions, appID, token, received);
    }

    private static Switchboard connect(SelrofenNetworkClient client, SelrofenSDKCipher cipher, SessionManager sessions, String appID,
            String token, BlockingQueue<SwitchboardMessage> received) throws Exception {
        WebSocketConnectionProvider provider = new WebSocketConnectionProvider(client, () -> new Request.Builder()
                .url(client.getConfig().getServer().getBaseURL() + SelrofenRestService.SWITCHBOARD.getPath())
                .header("selrofen-appid", appID)
                .header("selrofen-auth-token", token)
                .header("selrofen-last-msg-id", "0")
                .build());
        provider.initialize();
        Switchboard switchboard = new Switchboard(provider, new SelrofenEncryptionProvider(cipher, sessions),
                new RandomBackoffRetry(0, io.reactivex.rxjava3.schedulers.Schedulers.single()));
        BlockingQueue<ConnectionStatus> status = new LinkedBlockingQueue<>();
        switchboard.setDelegate(new SwitchboardDelegate() {
            @Override public void onConnectionStatusChanged(Switchboard s, ConnectionStatus c) { status.add(c); }
            @Override public void onReceiveMessage(Switchboard s, SwitchboardMessage m) { received.add(m); }
            @Override public void onSendMessage(Switchboard s, SwitchboardMessage m) { }
        });
        switchboard.connect();
        ConnectionStatus c;
        do {
            c = status.poll(20, TimeUnit.SECONDS);
        } while (c == ConnectionStatus.RECONNECTING);
        assertEquals(ConnectionStatus.CONNECTED, c);
        return switchboard;
    }

    /** Uploads body (an encrypted message) for the given app IDs; returns the API code. */
    public int send(long clientMsn, byte[] body, String... toAppIDs) {
        SwitchboardMessage.SendMessage.Builder message = SwitchboardMessage.SendMessage.newBuilder()
                .setClientMsn(clientMsn)
                .addOutbox(SwitchboardMessage.AppTarget.newBuilder().setAppId(appID))
                .setEncryptedMessage(ByteString.copyFrom(body));
        for (String to : toAppIDs) message.addRecipients(SwitchboardMessage.AppTarget.newBuilder().setAppId(to));
        SwitchboardMessage packet = SwitchboardMessage.newBuilder().setSendMessage(message).build();
        return client.getSelrofenRestAPI().uploadMessage(new SendMessageRequest(appID,
                Base64.getEncoder().encodeToString(packet.toByteArray()))).blockingGet().getApiCode();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** An interface answered from a map of getter names; other calls get the type's empty value. */
    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, Map<String, ?> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object value = answers.get(method.getName());
            Class<?> r = method.getReturnType();
            if (value != null || !r.isPrimitive()) return value != null ? value : "toString".equals(method.getName()) ? type.getSimpleName() : null;
            if (r == boolean.class) return "equals".equals(method.getName()) && self == args[0];
            if (r == long.class) return 0L;
            if (r == int.class) return "hashCode".equals(method.getName()) ? System.identityHashCode(self) : 0;
            return null;
        });
    }
}
