/*
 * Wraps CryptoPreferenceManager so that preference files are opened and deleted through one place,
 * after initialize installs a global crypto helper built from a client ID and salt, plus a
 * NoOpCryptoHelper for migration. The get methods ask the manager for a file by name, and the
 * default variants use one fixed private file name. The clear methods delete the default file, one
 * named file, or everything the manager handles, and log each action. This class keeps no state of
 * its own besides constant names, so initialize changes process-wide settings in the manager that
 * later get and clear calls share.
 */
package com.lanbetro.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbetro.selrofen.SelrofenPreferencesCrypto;
import com.selrofen.crypto.sharedpreferences.CryptoPreferenceManager;
import com.selrofen.crypto.sharedpreferences.crypto.NoOpCryptoHelper;

import timber.log.Timber;

public class SharedPreferencesHelper {
    /**
     * Public names for an SSO preference file and two entries; this class only defines them and
     * reads nothing under them.
     */
    public static final String PREFS_SSO="sso";
    public static final String PREF_SSO_LOGOUT="ssoLogout";
    public static final String PREF_SSO_NETWORK_ID="networkIdentifier";
    /**
     * The default get and clear methods both pass this name, so renaming it leaves data stored
     * under the old name neither read nor deleted.
     */
    private static final String PREFS_DEFAULT = "prefs.wic";

    /**
     * Sets up encryption for all shared preferences.
     *
     * @param clientId - String clientId (to use as part of crypto set up)
     * @param clientSalt - byte[] Client salt
     *
     */
    public static void initialize(String clientId, byte[] clientSalt) {
        Timber.d("Initializing shared prefs with deviceId: %s", clientId);
        // The salt is key material and is not written to the log
        Timber.d("Initializing shared prefs with deviceSalt");
        // Use SelrofenPreferencesCrypto implementation
        CryptoPreferenceManager.setGlobalCryptoHelper(new SelrofenPreferencesCrypto(clientId,clientSalt));
        // Set right after the main helper; it receives a NoOpCryptoHelper, not the client-keyed
        // helper built above.
        CryptoPreferenceManager.setGlobalMigrationCryptoHelper(new NoOpCryptoHelper());
    }

    public static SharedPreferences getDefaultSharedPreferences(Context ctx) {
        return CryptoPreferenceManager.getSharedPreferences(ctx, PREFS_DEFAULT);
    }

    public static SharedPreferences getSharedPreferences(Context ctx, String prefsName) {
        return CryptoPreferenceManager.getSharedPreferences(ctx, prefsName);
    }

    public static void clearDefaultSharedPreferences(Context ctx) {
        Timber.i("Clearing default shared preferences");
        // Deletes the whole default file through the manager rather than clearing single keys.
        CryptoPreferenceManager.deleteSharedPreferences(ctx, PREFS_DEFAULT);
    }

    public static void clearSharedPreferences(Context ctx, String prefsName) {
        Timber.i("Clearing shared preferences: %s", prefsName);
        CryptoPreferenceManager.deleteSharedPreferences(ctx, prefsName);
    }

    public static void clearAllSharedPreferences(Context ctx) {
        Timber.i("Clearing all shared preferences");
        // No file name is passed, so what gets removed is whatever set of files the manager itself
        // tracks.
        CryptoPreferenceManager.deleteAllSharedPreferences(ctx);
    }
}
