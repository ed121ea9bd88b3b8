/*
 * Stand-in for a network's single sign-on identity provider (OpenID Connect, as the app's AppAuth client
 * speaks it), served by the server stand-in under /oidc/{networkID}: discovery
 * (/.well-known/openid-configuration), the authorization endpoint the user's browser opens (/authorize: it
 * signs in the user its login hint names, if this provider knows that user in the network (a sign-up without a
 * hint: the one user it knows in the network), and redirects to
 * the app with a code) and the token endpoint (/token: the code, checked against its PKCE challenge, for an
 * access token, a refresh token and an ID token it signs itself). The server checks the access tokens it
 * hands out here (provisionSSOUser.php, doLogin.php).
 */
package com.selrofen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import com.selrofen.stubs.server.StubServer.Call;
import com.selrofen.stubs.server.StubServer.Reply;

final class Idp {

    private static final String PREFIX = "/oidc/";

    /** A code the authorization endpoint handed out, until the token endpoint takes it. */
    private static final class Grant {
        String email;
        String networkID;
        String nonce;
        String redirectUri;
        String challenge;
    }

    /** email (lower case) -> the network whose provider knows the user. */
    final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    /** access token -> email. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final byte[] signingKey = WireCrypto.random(32);

    static boolean handles(String path) {
        return path.startsWith(PREFIX);
    }

    /** The issuer of the network's provider, as the app discovers it. */
    static String issuer(String baseUrl, String networkID) {
        return baseUrl + PREFIX + networkID;
    }

    /** The network of a user this provider knows, or null. */
    String networkOf(String email) {
        return email == null ? null : users.get(email.toLowerCase());
    }

    /** The email of the user an access token was issued to, or null when this provider issued no such token. */
    String emailOf(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    Reply handle(Call call) {
        String rest = call.path.substring(PREFIX.length());
        int slash = rest.indexOf('/');
        if (slash < 0) return Reply.of(404, "text/plain", null);
        String networkID = rest.substring(0, slash);
        String endpoint = rest.substring(slash);
        String issuer = issuer(call.baseUrl, networkID);
        switch (endpoint) {
            case "/.well-known/openid-configuration": {
                JsonObject o = new JsonObject();
                o.addProperty("issuer", issuer);
                o.addProperty("authorization_endpoint", issuer + "/authorize");
                o.addProperty("token_endpoint", issuer + "/token");
                o.addProperty("jwks_uri", issuer + "/jwks");
                o.add("response_types_supported", array("code"));
                o.add("subject_types_supported", array("public"));
                o.add("id_token_signing_alg_values_supported", array("HS256"));
                return Reply.json(200, o);
            }
            case "/authorize":
                return authorize(networkID, query(call.query));
            case "/token":
                return token(issuer, networkID, call.fields);
            default:
                return Reply.of(404, "text/plain", null);
        }
    }

    private Reply authorize(String networkID, Map<String, String> q) {
        String redirect = q.get("redirect_uri");
        if (redirect == null || !"code".equals(q.get("response_type")) || !networkID.equals(q.get("client_id"))) {
            return Reply.of(400, "text/plain", "invalid_request".getBytes(StandardCharsets.UTF_8));
        }
        String email = q.get("login_hint");
        if (email == null) {
            // No address given (a sign-up): the provider's page signs in the one user the test gave this network.
            for (Map.Entry<String, String> u : users.entrySet()) if (u.getValue().equals(networkID)) email = u.getKey();
        }
        String sep = redirect.contains("?") ? "&" : "?";
        String state = q.get("state") == null ? "" : "&state=" + enc(q.get("state"));
        if (email == null || !networkID.equals(networkOf(email))) {
            return redirect(redirect + sep + "error=access_denied" + state);
        }
        Grant g = new Grant();
        g.email = email.toLowerCase();
        g.networkID = networkID;
        g.nonce = q.get("nonce");
        g.redirectUri = redirect;
        g.challenge = "S256".equals(q.get("code_challenge_method")) ? q.get("code_challenge") : null;
        String code = WireCrypto.hex(WireCrypto.random(16));
        codes.put(code, g);
        return redirect(redirect + sep + "code=" + code + state);
    }

    private Reply token(String issuer, String networkID, Map<String, String> f) {
        Grant g = f.get("code") == null ? null : codes.remove(f.get("code"));
        if (!"authorization_code".equals(f.get("grant_type")) || g == null || !g.networkID.equals(networkID)
                || !g.redirectUri.equals(f.get("redirect_uri")) || !verifierMatches(g.challenge, f.get("code_verifier"))) {
            JsonObject e = new JsonObject();
            e.addProperty("error", "invalid_grant");
            return Reply.json(400, e);
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", issuer);
        claims.addProperty("sub", g.email);
        claims.addProperty("aud", networkID);
        claims.addProperty("exp", now + 3600);
        claims.addProperty("iat", now);
        if (g.nonce != null) claims.addProperty("nonce", g.nonce);
        claims.addProperty("email", g.email);
        String access = WireCrypto.hex(WireCrypto.random(32));
        accessTokens.put(access, g.email);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 3600);
        o.addProperty("refresh_token", WireCrypto.hex(WireCrypto.random(32)));
        o.addProperty("id_token", jwt(claims));
        return Reply.json(200, o);
    }

    private static boolean verifierMatches(String challenge, String verifier) {
        if (challenge == null) return true;
        if (verifier == null) return false;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
        } catch (Exception e) {
            return false;
        }
    }

    /** An ID token signed with this provider's own key (HS256). */
    private String jwt(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return body + "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply redirect(String location) {
        Reply r = Reply.of(302, "text/plain", null);
        r.location = location;
        return r;
    }

    private static JsonArray array(String value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
