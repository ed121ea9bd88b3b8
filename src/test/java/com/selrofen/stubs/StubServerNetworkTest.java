package com.selrofen.stubs;

import static org.junit.Assert.*;

import android.app.Application;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.lanbetro.SelrofenCore;
import com.selrofen.networking.NetworkConfiguration;
import com.selrofen.networking.SelrofenHttpClientFactory;
import com.selrofen.networking.SelrofenNetworkActivityMonitor;
import com.selrofen.networking.SelrofenNetworkCipher;
import com.selrofen.networking.SelrofenNetworkClient;
import com.selrofen.networking.SelrofenRestService;
import com.selrofen.networking.SelrofenSessionHeaders;
import com.selrofen.networking.Server;
import com.selrofen.networking.interceptors.NetworkActivityInterceptor;
import com.selrofen.networking.interceptors.UserSuspensionMonitor;
import com.selrofen.networking.model.CreateAccountRequest;
import com.selrofen.networking.model.SendMessageRequest;
import com.selrofen.networking.model.SuspendDeviceRequest;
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
import javax.net.ssl.SSLException;
import okhttp3.Request;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 7: the app's own network client (SelrofenNetworkClient, its Retrofit API, converters and
 * interceptors) against the backend stand-in over TLS, the stand-in's certificate pinned the way
 * the app's server configuration hands its SSL keys to Server.certificates.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerNetworkTest {

    private StubServer server;
    private final EventBus bus = EventBus.builder().build();
    private final BlockingQueue<UserSuspensionMonitor.Event> suspensions = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(0);
        SelrofenCore.registerEventBus(bus);
        bus.register(this);
    }

    @After
    public void stopServer() throws Exception {
        SelrofenCore.registerEventBus(null);
        server.stop();
    }

    @Subscribe
    public void onSuspension(UserSuspensionMonitor.Event event) {
        suspensions.add(event);
    }

    /** One account on its own device: the app's client, and the session its SessionManager would hold. */
    private final class Account {
        final Map<String, Object> session = new HashMap<>();
        final SessionManager sessions = proxy(SessionManager.class,
                Map.of("getActiveSession", proxy(Session.class, session), "isLoggedIn", true));
        final SelrofenSDKCipher cipher = new SelrofenSDKCipher();
        final SelrofenNetworkClient client;
        String appID;
        String token;

        Account(String email) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Wired as SelrofenCoreContext wires it.
            SelrofenNetworkActivityMonitor monitor = new SelrofenNetworkActivityMonitor();
            Gson gson = SelrofenNetworkClient.Companion.createGson();
            SelrofenProxyManager proxies = new SelrofenProxyManager(app, monitor, new JsonParser());
            client = new SelrofenNetworkClient(app, proxies, monitor, new SelrofenHttpClientFactory(gson, monitor, proxies),
                    new NetworkActivityInterceptor(monitor), gson);
            NetworkConfiguration config = new NetworkConfiguration(
                    new Server("https://localhost:" + server.getPort(), false, List.of(server.getCertificate())),
                    new SelrofenNetworkCipher(cipher, sessions), new SelrofenSessionHeaders(sessions));
            config.getInterceptors().add(new UserSuspensionMonitor());
            client.initialize(config);

            // The app's registration manager makes the user and device data; its createAccount
            // request goes out through the app's REST API.
            SelrofenSDKDevice device = new SelrofenSDKDevice(app);
            SelrofenRegistrationManager registration = new SelrofenRegistrationManager(app,
                    new SelrofenProduct(ProductType.PRODUCT_PRO, 1), device, cipher, new SelrofenSDKKeyGenerator(),
                    new SelrofenSDKContextFactory(cipher, device), client, sessions);
            assertTrue(registration.initialize(email));
            UserData user = field(registration, "userData");
            DeviceData dev = field(registration, "deviceData");
            assertEquals(0, client.getSelrofenRestAPI()
                    .createAccount(new CreateAccountRequest(user.toUser(), dev.toDevice())).blockingGet().getApiCode());
            appID = dev.toDevice().getAppID();
            session.put("getAppID", appID);
            session.put("getUsernameHash", user.getUsernameHash());
            session.put("getSessionKey", dev.getRefreshKey());
        }

        /** doLogin.php as LoginManager sends it (performRequest, session cipher); keeps the switchboard token. */
        void login() throws Exception {
            JsonObject json = new JsonObject();
            json.addProperty("devid", "");
            json.addProperty("app_id", appID);
            json.addProperty("push_token", "0");
            String secure = client.getConfig().getNetworkCipher().cipherSession(json.toString());
            try (Response response = client.performRequest("doLogin.php", appID, secure, null)) {
                assertTrue(response.isSuccessful());
                byte[] plain = client.getConfig().getNetworkCipher().decipherSession(response.body().bytes());
                token = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("switchboardToken").getAsString();
            }
        }

        /** The app's Switchboard over its WebSocketConnectionProvider, with the headers SwitchboardConnection sends. */
        Switchboard connect(BlockingQueue<SwitchboardMessage> received) throws Exception {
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

        int send(String toAppID, long clientMsn, byte[] body) {
            SwitchboardMessage packet = SwitchboardMessage.newBuilder().setSendMessage(SwitchboardMessage.SendMessage.newBuilder()
                    .setClientMsn(clientMsn)
                    .addRecipients(SwitchboardMessage.AppTarget.newBuilder().setAppId(toAppID))
                    .addOutbox(SwitchboardMessage.AppTarget.newBuilder().setAppId(appID))
                    .setEncryptedMessage(ByteString.copyFrom(body))).build();
            return client.getSelrofenRestAPI().uploadMessage(new SendMessageRequest(appID,
                    Base64.getEncoder().encodeToString(packet.toByteArray()))).blockingGet().getApiCode();
        }
    }

    @Test
    public void messageReachesTheOtherAccountAndSuspendedDeviceIsRefused() throws Exception {
        Account alice = new Account("alice@example.com");
        Account bob = new Account("bob@example.com");
        // Without the pinned certificate (the system trust manager), the stand-in's TLS is refused.
        try {
            alice.client.newHttpClient(false, null).newCall(new Request.Builder()
                    .url(alice.client.getConfig().getServer().getBaseURL() + "/117/src/heartbeat.php").build()).execute().close();
            fail("an unpinned client reached the server");
        } catch (SSLException expected) {
        }
        alice.login();
        bob.login();
        BlockingQueue<SwitchboardMessage> inbox = new LinkedBlockingQueue<>();
        Switchboard bobSwitchboard = bob.connect(inbox);

        byte[] body = "hello bob".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, alice.send(bob.appID, 1, body));
        SwitchboardMessage.DownloadMessage download = null;
        for (SwitchboardMessage m; download == null && (m = inbox.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (m.hasDownloadMessage()) download = m.getDownloadMessage();
        }
        assertNotNull("bob's switchboard got no message", download);
        assertEquals(alice.appID, download.getFromAppid());
        assertArrayEquals(body, download.getMessageBody().toByteArray());
        bobSwitchboard.disconnect();

        // Bob's device is suspended; its next request is refused with the code the monitor reports.
        assertEquals(0, bob.client.getSelrofenRestAPI().suspendDevice(new SuspendDeviceRequest(bob.appID))
                .blockingGet().getApiCode());
        assertEquals(UserSuspensionMonitor.API_CODE_DEVICE_SUSPENDED, bob.send(alice.appID, 2, body));
        UserSuspensionMonitor.Event event = suspensions.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(UserSuspensionMonitor.Reason.DEVICE_SUSPENDED, event.getReason());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** An interface answered from a map of getter names; other calls get the type's empty value. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, ?> answers) {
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
