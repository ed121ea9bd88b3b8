/*
 * Stand-in for the app's backend server (messaging REST API, switchboard websocket, file proxy,
 * config API, device transfer websocket), built on Jetty 11. Listens on 127.0.0.1 only, on the port given on its command
 * line (`java com.selrofen.stubs.server.StubServer PORT`), or in-process through start(port) and
 * stop(). It speaks TLS only, as the app's client does (MODERN_TLS, ECDHE AES-256-GCM suites), with
 * a self-signed EC certificate for localhost and 127.0.0.1 made at each start (SelfSignedCert);
 * getCertificate() hands it out as the app's server configuration keeps its SSL keys (Base64 DER),
 * for Server.certificates, so the app's own SelrofenTrustManager pins it. All data is kept in
 * memory (Store). Request bodies are the app's own: form or multipart
 * fields json_id/json_secure (id/encrypted for /directory, appId/encrypted for /fileproxy), with
 * the JSON sealed as WireCrypto describes; answers are the JSON (or BSON, or raw bytes) the app's
 * models and converters read, sealed the same way. A bare decimal body ("2") is an API error code,
 * as the app's converters read it. A session request from a suspended user or device is refused
 * with the bare API code 3 or 4, which the app's UserSuspensionMonitor watches for.
 */
package com.selrofen.stubs.server;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.server.config.JettyWebSocketServletContainerInitializer;
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.KickUser.KickCode;

public class StubServer {

    final Store store = new Store();
    final Switchboard switchboard = new Switchboard(this);
    final PushDevice pushDevice = new PushDevice(this);
    final Api api = new Api(this);
    final Chime chime = new Chime();
    final Idp idp = new Idp();
    final Translate translate = new Translate();
    private Server server;
    private SelfSignedCert cert;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: StubServer PORT");
            System.exit(2);
        }
        StubServer stub = new StubServer();
        stub.start(Integer.parseInt(args[0]));
        System.out.println("Stub server listening on https://localhost:" + stub.getPort());
        System.out.println("Certificate (Base64 DER): " + stub.getCertificate());
        stub.server.join();
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port, see getPort). */
    public synchronized void start(int port) throws Exception {
        server = new Server();
        cert = new SelfSignedCert();
        SslContextFactory.Server tls = new SslContextFactory.Server();
        tls.setKeyStore(cert.keyStore);
        tls.setKeyStorePassword(SelfSignedCert.PASSWORD);
        HttpConfiguration https = new HttpConfiguration();
        https.addCustomizer(new SecureRequestCustomizer(false));
        ServerConnector connector = new ServerConnector(server,
                new SslConnectionFactory(tls, "http/1.1"), new HttpConnectionFactory(https));
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new RestServlet()), "/*");
        JettyWebSocketServletContainerInitializer.configure(context, (servletContext, container) -> {
            container.setMaxBinaryMessageSize(64L * 1024 * 1024);
            container.addMapping("/switchboard", (req, resp) -> switchboard.accept(req, resp));
            container.addMapping("/push-device", (req, resp) -> pushDevice.accept(req, resp));
        });
        server.setHandler(context);
        server.start();
    }

    public synchronized void stop() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The server's certificate, Base64 of its DER bytes (the form Server.certificates takes). */
    public String getCertificate() {
        return cert.base64;
    }

    /** The mail the server sent to this address (invite codes, reset links, verification codes), oldest first. */
    public java.util.List<String> mailTo(String email) {
        return store.outbox.getOrDefault(email.toLowerCase(), java.util.List.of());
    }

    /** Follows a link of a mail the server sent, as the user's browser would. */
    public int openLink(String link) {
        java.net.URI uri = java.net.URI.create(link);
        Call call = new Call();
        call.method = "GET";
        call.path = uri.getPath();
        call.query = uri.getQuery();
        call.baseUrl = uri.getScheme() + "://" + uri.getAuthority();
        return api.handle(call).status;
    }

    /** The user id hash of the admin of the network the account of this email is in (null when in none). */
    public String networkAdminOf(String email) {
        Store.Account a = store.accountsByEmail.get(email.toLowerCase());
        Store.Network n = a == null ? null : store.networks.get(a.networkID);
        return n == null ? null : n.adminUsernameHash;
    }

    /** How many devices the account of this email has (0 when there is no such account). */
    public int deviceCount(String email) {
        Store.Account a = store.accountsByEmail.get(email.toLowerCase());
        return a == null ? 0 : a.devices.size();
    }

    /** The email of the account the server holds the device [appID] under, while it is not suspended (else null). */
    public String accountOfDevice(String appID) {
        Store.Device d = store.device(appID);
        return d == null || d.suspended || d.account == null ? null : d.account.username;
    }

    /** Suspends the device [appID], as the network's admin does: its connection is kicked and its requests refused. */
    public void suspendDevice(String appID) {
        Store.Device d = store.device(appID);
        d.suspended = true;
        switchboard.kick(d, KickCode.DEVICE_SUSPENDED_VALUE);
    }

    /** The network's account-takeover protection: a new device of an account with active devices needs a code. */
    public void setAtoRequired(boolean required) {
        store.atoRequired = required;
    }

    /** The quick responses the admin sets for the security groups (sent on the app's next login). */
    public void setQuickResponses(List<String> responses) {
        store.quickResponses = List.copyOf(responses);
    }

    /** Marks the account of this email as a bot (or not), as the server's admin does for a service account. */
    public void setBot(String email, boolean bot) {
        store.accountsByEmail.get(email.toLowerCase()).bot = bot;
    }

    /** Sets the network permissions (JSON text, as an admin sets them) the next logins carry. */
    public void setPermissions(String json) {
        store.permissions = json;
    }

    /** Sets the network's security levels (a JSON array, as an admin sets them) the next logins carry. */
    public void setSecurityLevels(String json) {
        store.securityLevels = json;
    }

    /** Sets the network's password rules (JSON text, as an admin sets them) that invited users create their password under. */
    public void setPasswordRules(String json) {
        store.passwordRules = json;
    }

    /** Whether a member's device fetched the centralized state of the room [vgroupId] (/api/v1/room/get). */
    public boolean roomStateServed(String vgroupId) {
        Store.RoomState room = store.rooms.get(vgroupId);
        return room != null && room.served;
    }

    /** The network's user-activity setting: typing indicators in 1:1 chats and rooms (sent at each switchboard logon). */
    public void setTypingIndicators(boolean on) {
        store.typingIndicators = on;
    }

    /**
     * Schedules a meeting of the meetings service stand-in (as a calendar elsewhere would) for the account
     * [attendeeUsername], from startMillis to endMillis; returns its passcode.
     */
    public String scheduleMeeting(String title, String organizerEmail, String attendeeUsername, long startMillis, long endMillis) {
        return chime.schedule(title, organizerEmail, attendeeUsername, startMillis, endMillis);
    }

    /**
     * A user the single sign-on provider of the network [networkName] knows (the network is made on first use);
     * returns the network's id, the company id the user signs in with.
     */
    public String addSsoUser(String email, String networkName) {
        String id = null;
        for (Store.Network n : store.networks.values()) if (n.name.equals(networkName)) id = n.id;
        if (id == null) {
            Store.Network n = new Store.Network();
            n.id = java.util.UUID.randomUUID().toString();
            n.name = networkName;
            store.networks.put(n.id, n);
            id = n.id;
        }
        idp.users.put(email.toLowerCase(), id);
        return id;
    }

    /**
     * The network's admin moves the account of this email to the single sign-on of the network [networkName] (its
     * provider then knows the user): the account's devices are kicked to migrate, and its logins ask for the migration
     * until the user signs in with the provider.
     */
    public void migrateToSso(String email, String networkName) {
        Store.Account a = store.accountsByEmail.get(email.toLowerCase());
        a.ssoMigration = addSsoUser(email, networkName);
        for (Store.Device d : a.devices.values()) switchboard.kick(d, KickCode.OIDC_NEED_MIGRATE_VALUE);
    }

    /**
     * The switchboard connections of this email's account drop (offline = true: closed with 1001, going away, as a
     * restarting server closes them, and new ones refused with 503) or are taken again (offline = false).
     */
    public void setSwitchboardOffline(String email, boolean offline) {
        switchboard.setOffline(store.accountsByEmail.get(email.toLowerCase()), offline);
    }

    /** The code of the latest invitation sent to this email (what the invitation email carries), or null. */
    public String inviteCodeFor(String email) {
        List<Store.Invite> invites = store.invitesFor(email);
        return invites.isEmpty() ? null : invites.get(invites.size() - 1).code;
    }

    /** The request as received: its path, fields, attached file and the client's base URL. */
    static final class Call {
        String path;
        String method;
        final Map<String, String> fields = new HashMap<>();
        byte[] file;
        byte[] body;
        String baseUrl;
        String query;
        String cookie;
        /** The request's Authorization and X-Amz-* headers, by lower-case name. */
        final Map<String, String> headers = new HashMap<>();
    }

    /** The answer: HTTP status, content type and bytes. */
    static final class Reply {
        int status = 200;
        String type = "text/plain";
        byte[] body;
        String setCookie;
        String location;

        static Reply of(int status, String type, byte[] body) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }

        static Reply code(int apiCode) {
            return of(200, "text/plain", String.valueOf(apiCode).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, com.google.gson.JsonObject o) {
            return of(status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private final class RestServlet extends HttpServlet {
        private final MultipartConfigElement multipart = new MultipartConfigElement(System.getProperty("java.io.tmpdir"));

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            Call call = new Call();
            call.path = req.getRequestURI();
            call.method = req.getMethod();
            call.query = req.getQueryString();
            call.baseUrl = req.getScheme() + "://" + req.getHeader("Host");
            call.cookie = req.getHeader("Cookie");
            for (String h : java.util.Collections.list(req.getHeaderNames())) {
                String n = h.toLowerCase();
                if (n.equals("authorization") || n.startsWith("x-amz-")) call.headers.put(n, req.getHeader(h));
            }
            String type = req.getContentType() == null ? "" : req.getContentType();
            try {
                if (type.startsWith("multipart/")) {
                    req.setAttribute(Request.__MULTIPART_CONFIG_ELEMENT, multipart);
                    for (Part part : req.getParts()) {
                        byte[] bytes = part.getInputStream().readAllBytes();
                        if ("blob".equals(part.getName())) {
                            call.file = bytes;
                        } else {
                            call.fields.put(part.getName(), new String(bytes, StandardCharsets.UTF_8));
                        }
                    }
                } else if (type.startsWith("application/x-www-form-urlencoded")) {
                    req.getParameterMap().forEach((k, v) -> call.fields.put(k, v[0]));
                } else {
                    call.body = req.getInputStream().readAllBytes();
                    if (req.getQueryString() != null) req.getParameterMap().forEach((k, v) -> call.fields.put(k, v[0]));
                }
                Reply reply = api.handle(call);
                resp.setStatus(reply.status);
                resp.setContentType(reply.type);
                if (reply.setCookie != null) resp.addHeader("Set-Cookie", reply.setCookie);
                if (reply.location != null) resp.addHeader("Location", reply.location);
                if (reply.body != null) resp.getOutputStream().write(reply.body);
            } catch (Exception e) {
                e.printStackTrace();
                resp.setStatus(500);
            }
        }
    }
}
