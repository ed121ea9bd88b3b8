package com.selrofen.nativestub;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbetro.selrofen.*;
import com.selrofen.stubs.server.WireCrypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationStandInTest {
    private static final String USER = "bob@example.com", PW = "pass word";

    private static JsonObject sent(SelrofenRegistrationJson j) {
        byte[] plain = WireCrypto.decrypt(WireCrypto.registrationKey(j.jsonID), Base64.getDecoder().decode(j.jsonSecure));
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] answer(SelrofenRegistrationJson j, String json) {
        return WireCrypto.encrypt(WireCrypto.registrationKey(j.jsonID), json.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] refresh(SelrofenRegistrationReceipt r) { return r.getAccount().getServerRefreshKey(); }

    /** Drives SelrofenRegistrationCtx as RegistrationService.registerUser does. */
    private static SelrofenRegistrationCtx register(byte[] salt, boolean newUser, String saltAnswer) {
        SelrofenRegistrationCtx ctx = new SelrofenRegistrationCtx("uuid-1", newUser, salt, !newUser, false,
                new SelrofenEnterpriseRegistrationParams(USER, "tx", "ch"));
        assertFalse(SelrofenRegistrationCtx.updateRegistration(USER, PW, "Android", "Pixel", "", false).isError());
        assertFalse(SelrofenRegistrationCtx.setOfflineAttempts(5).isError());
        if (saltAnswer != null) {
            SelrofenRegistrationJson s = ctx.preRegistrationCheckGetSaltString();
            assertFalse(ctx.processRegistrationCheckGetSaltResult(answer(s, saltAnswer)).isError());
        }
        SelrofenRegistrationJson check = ctx.preRegistrationCheckString();
        assertFalse(ctx.processRegistrationCheckResult(answer(check, "{\"apiCode\":0}")).isError());
        return ctx;
    }

    @Test
    public void legacyRegistrationGivesAnAccountThatLogsIn() {
        byte[] salt = Crypto.random(16);
        SelrofenRegistrationCtx ctx = register(salt, true, null);
        assertEquals(SelrofenHashHelper.getServerHash(USER), SelrofenRegistrationCtx.selrofenGetRegistrationUserIDHash());
        assertEquals(32, SelrofenRegistrationCtx.selrofenGetRegistrationDevId1().length);

        SelrofenRegistrationReceipt receipt = ctx.getRegistrationInfo();
        JsonObject user = sent(receipt.getJson()).getAsJsonObject("user");
        String refresh = sent(receipt.getJson()).getAsJsonObject("initialDevice").get("refreshKey").getAsString();
        assertArrayEquals(refresh(receipt), WireCrypto.parseKey(refresh));
        assertEquals(1063, ctx.processRegistrationResult(answer(receipt.getJson(), "{\"apiCode\":1063}")).getValue());
        ctx.preRegistrationCheckString(); // a new request: the old key no longer opens answers
        assertEquals(17, ctx.processRegistrationResult(answer(receipt.getJson(), "{}")).getValue());

        byte[] keys = ctx.getStorageKeys();
        assertNotNull(SelrofenDBKey.getKeyUsingPassword(PW, keys));
        assertTrue(SelrofenSession.attemptLogin(receipt.getAccount(), "wrong", null, "uuid-1", salt, keys, 1).isError());
        assertFalse(SelrofenSession.attemptLogin(receipt.getAccount(), PW, null, "uuid-1", salt, keys, 1).isError());
        assertEquals(USER, SelrofenSession.activeSessionGetUsername(new SelrofenStatus(1)));

        String change = SelrofenPasswordChanger.activeSessionInitPasswordChangeString(PW, "new pass"); // doChangePw.php
        assertNotNull(WireCrypto.decrypt(refresh(receipt), Base64.getDecoder().decode(change)));
        SelrofenSession.logoutActiveSession();

        // A second device of the same account recovers the user's keys with the password.
        JsonObject auth = user.getAsJsonObject("passwordAuth");
        SelrofenRegistrationCtx second = register(Crypto.random(16), false, "{\"apiCode\":0,\"salt\":\"" + user.get("salt").getAsString()
                + "\",\"passwordKeyRecoveryData\":\"" + auth.get("passwordKeyRecoveryData").getAsString() + "\"}");
        JsonObject user2 = sent(second.getRegistrationInfo().getJson()).getAsJsonObject("user");
        assertEquals(user.get("pubSigningKey"), user2.get("pubSigningKey"));
    }
}
