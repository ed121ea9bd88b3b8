/*
 * Runs a one-off server-side migration for the active session's account and reports success as a
 * boolean. It builds a payload from the account's stored seed and refresh key, then posts it
 * through the shared network client. It returns true only when the server replies with a single
 * '0' byte, and only then clears the stored seed. A missing session or refresh key, an empty
 * payload, an HTTP error, any other reply or any thrown exception gives false.
 */
package com.lanbetro.db;

import android.content.Context;

import com.lanbetro.SelrofenCore;
import com.lanbetro.selrofen.SelrofenAccount;
import com.lanbetro.selrofen.SelrofenServerCrypto;
import com.lanbetro.selrofen.SelrofenSession;
import com.selrofen.networking.NetworkClient;
import com.selrofen.session.Session;
import com.selrofen.util.ExtensionsKt;
import com.selrofen.utils.HexUtils;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

public class SelrofenCrypto117Migration implements MigrationHelper.Migration {

    /**
     * Read from the core context when the object is built, so the core context must be set up
     * before this migration is created.
     */
    private NetworkClient networkClient = SelrofenCore.coreContext.getNetworkClient();

    @Override
    public boolean performMigration(Context context, SQLiteDatabase db) {
        Timber.i("Performing crypto 117 migration");

        Response migrationResponse;

        try {
            Session session = SelrofenSession.getActiveSession();

            if (session == null) {
                Timber.e("Session is null");
                return false;

            }

            SelrofenAccount account = session.getAccount();

            byte[] refreshKey = account.getServerRefreshKey();

            if (refreshKey == null) {
                Timber.e("Refresh key is missing");
                return false;
            }

            String jsonString = SelrofenServerCrypto.generate117MigrationString(account.getServerSeedSecure(), refreshKey);

            // An empty string means the generator could not build the payload.
            if (jsonString.equals("")) {
                Timber.e("Unable to generate json");
                return  false;
            }

            migrationResponse = networkClient.performRequest("migrate_117.php", session.getAppID(), jsonString, null);

            if (!migrationResponse.isSuccessful()) {
                Timber.e("Server returned an http error: %d", migrationResponse.code());

                // The failed response is closed to release its connection; an error while closing
                // is ignored because the result is already false.
                try {
                    migrationResponse.close();
                } catch (Exception ignored) {}

                return false;
            }

            ResponseBody body = migrationResponse.body();

            byte[] data = body.bytes();

            // Only a one-byte body of ASCII '0' counts as success; a reply such as "00" or "1" is
            // logged in hex and rejected.
            if (data.length == 1  && data[0] == (byte) '0') {
                Timber.i("Successfully finished crypto 117 migration");
                // The seed is dropped only after the server has confirmed the migration.
                account.setServerSeedSecure(null);
                return true;
            } else {
                Timber.e("Failed to complete crypto 117 migration. Unexpected response data: %s", HexUtils.toHexString(data));
                return false;
            }
        } catch (Exception e) {
            // Any exception is logged here and falls through to return false.
            ExtensionsKt.logNetworkError(e);
        }

        return false;
    }
}
