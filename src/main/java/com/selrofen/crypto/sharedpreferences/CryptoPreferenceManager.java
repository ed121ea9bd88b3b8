package com.selrofen.crypto.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrofen.crypto.sharedpreferences.crypto.CryptoHelper;
import com.selrofen.crypto.sharedpreferences.crypto.NoOpCryptoHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out CryptoSharedPreferences: each named preferences file is opened once and its values
 * go through the global CryptoHelper. Values the global helper cannot open are read with the
 * migration helper and written back under the global one. Until a helper is set, values are kept
 * as they are.
 */
public class CryptoPreferenceManager {

    private static CryptoHelper globalCryptoHelper = new NoOpCryptoHelper();
    private static CryptoHelper globalMigrationCryptoHelper;
    private static final Map<String, CryptoSharedPreferences> preferences = new HashMap<>();

    public static synchronized void setGlobalCryptoHelper(CryptoHelper helper) {
        globalCryptoHelper = helper == null ? new NoOpCryptoHelper() : helper;
        // Files opened under the old helper are opened again under the new one.
        preferences.clear();
    }

    public static synchronized void setGlobalMigrationCryptoHelper(CryptoHelper helper) {
        globalMigrationCryptoHelper = helper;
        preferences.clear();
    }

    public static synchronized SharedPreferences getSharedPreferences(Context context, String name) {
        CryptoSharedPreferences prefs = preferences.get(name);
        if (prefs == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            prefs = new CryptoSharedPreferences(app, name, globalCryptoHelper, globalMigrationCryptoHelper);
            preferences.put(name, prefs);
        }
        return prefs;
    }

    /**
     * Clears the named file's values and removes the file itself.
     */
    public static synchronized void deleteSharedPreferences(Context context, String name) {
        SharedPreferences prefs = getSharedPreferences(context, name);
        prefs.edit().clear().commit();
        preferences.remove(name);
        context.deleteSharedPreferences(name);
    }

    /**
     * Deletes every preferences file of the app, including those not opened through here.
     */
    public static synchronized void deleteAllSharedPreferences(Context context) {
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.endsWith(".xml")) {
                    deleteSharedPreferences(context, fileName.substring(0, fileName.length() - 4));
                }
            }
        }
        for (String name : preferences.keySet().toArray(new String[0])) {
            deleteSharedPreferences(context, name);
        }
    }
}
