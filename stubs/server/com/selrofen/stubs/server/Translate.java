/*
 * Stand-in for the outside machine translation service the app's SelrofenTranslationProxy calls (its
 * TranslateText action, a signed JSON POST), not a translator: it lets the app's code run. The app's server hands
 * out short-lived credentials for it (/api/v1/translation/credentials, credentials()); a call is answered only
 * with a key and session token issued here and not expired. Its "translation" is a visible, deterministic
 * transformation of the input: each word spelled backwards, behind a "[stand-in <target>]" mark. The source
 * language it reports is "en" for plain ASCII text and "und" (undetermined) otherwise.
 *
 * The app builds the service's host from the credentials' region ("translate.<region>.amazonaws.com"); the
 * region handed out here ends that host at this server's own address (the app's configured server), so the call
 * stays on this machine.
 */
package com.selrofen.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import com.selrofen.stubs.server.StubServer.Call;
import com.selrofen.stubs.server.StubServer.Reply;

final class Translate {

    static final String TARGET = "AWSShineFrontendService_20170701.TranslateText";
    private static final long LIFETIME_MS = 60 * 60 * 1000;

    /** access key -> the credentials issued with it. */
    private final Map<String, JsonObject> issued = new ConcurrentHashMap<>();

    static boolean handles(Call call) {
        return TARGET.equals(call.headers.get("x-amz-target"));
    }

    /** New credentials for the service, in the shape the app's TranslationManager reads. */
    JsonObject credentials(String baseUrl) {
        JsonObject c = new JsonObject();
        String key = "STANDIN" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        c.addProperty("accessKey", key);
        c.addProperty("secretKey", UUID.randomUUID().toString());
        c.addProperty("sessionToken", UUID.randomUUID().toString());
        c.addProperty("expiration", System.currentTimeMillis() + LIFETIME_MS);
        c.addProperty("region", "us-east-1.amazonaws.com@" + java.net.URI.create(baseUrl).getAuthority() + "/#");
        c.addProperty("fipsEnabled", false);
        issued.put(key, c);
        return c;
    }

    Reply handle(Call call) {
        String auth = call.headers.getOrDefault("authorization", "");
        int at = auth.indexOf("Credential=");
        JsonObject c = at < 0 ? null : issued.get(auth.substring(at + 11).split("/", 2)[0]);
        if (c == null || !c.get("sessionToken").getAsString().equals(call.headers.get("x-amz-security-token"))
                || System.currentTimeMillis() > c.get("expiration").getAsLong()) {
            return Reply.of(403, "application/x-amz-json-1.1", "{\"message\":\"The security token included in the request is invalid.\"}".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject req = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String text = req.get("Text").getAsString();
        String target = req.get("TargetLanguageCode").getAsString();
        StringBuilder out = new StringBuilder("[stand-in ").append(target).append("]");
        for (String word : text.split(" ")) out.append(' ').append(new StringBuilder(word).reverse());
        JsonObject o = new JsonObject();
        o.addProperty("TranslatedText", out.toString());
        o.addProperty("SourceLanguageCode", text.chars().allMatch(ch -> ch < 128) ? "en" : "und");
        o.addProperty("TargetLanguageCode", target);
        return Reply.of(200, "application/x-amz-json-1.1", o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
