package com.selrofen.stubs;

import static org.junit.Assert.*;

import com.lanbetro.SelrofenCore;
import com.selrofen.networking.interceptors.UserSuspensionMonitor;
import com.selrofen.networking.model.SuspendDeviceRequest;
import com.selrofen.networking.switchboard.Switchboard;
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage;
import com.selrofen.enterprise.testing.OtherDevice;
import com.selrofen.stubs.server.StubServer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLException;
import okhttp3.Request;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void messageReachesTheOtherAccountAndSuspendedDeviceIsRefused() throws Exception {
        OtherDevice alice = new OtherDevice(server, "alice@example.com", new UserSuspensionMonitor());
        OtherDevice bob = new OtherDevice(server, "bob@example.com", new UserSuspensionMonitor());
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
        assertEquals(0, alice.send(1, body, bob.appID));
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
        assertEquals(UserSuspensionMonitor.API_CODE_DEVICE_SUSPENDED, bob.send(2, body, alice.appID));
        UserSuspensionMonitor.Event event = suspensions.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(UserSuspensionMonitor.Reason.DEVICE_SUSPENDED, event.getReason());
    }
}
