/*
 * Holds one app entry that belongs to a user: stored identifiers, public keys, a signing key
 * signature and a key verification status, plus per-device key data that lives only in memory.
 * Objects come from three sources: a row loaded by id, a bulk load of every row for one user, or
 * response data from userValReq. updateInfo merges a response object into a stored one. Changes to
 * stored fields go through changeMade, which saves at once; save writes the row together with the
 * owner's userIDHash, updating by id or inserting when id is -1.
 */
package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.selrofen.session.Session;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class SelrofenApp extends SelrofenDBObject {

    /**
     * appIDHash is stored as indexed TEXT; appIDSecure holds the encoded server app ID that
     * getServerAppID decodes.
     */
    private String appIDHash;
    private byte[] appIDSecure;
    private byte[] pubKeySecure;
    private byte[] pubKey2Secure;

    /* Device identifier */
    private byte[] devIDSecure;
    /**
     * devIDSecure, pubeSecure, pubidSecure and pubESig have no columns, so they exist only in
     * memory and are gone when the app is reloaded from the database.
     */
    private byte[] pubeSecure;
    private byte[] pubidSecure;
    private byte[] pubESig;

    private byte[] ecSigningKeySig;

    /* User's key verification status */
    private SelrofenKeyVerificationStatus verified = SelrofenKeyVerificationStatus.KEY_VERIFICATION_NONE;

    /**
     * Owner of this app; save and toString read its userIDHash and alias, so it must be set before
     * either runs.
     */
    private SelrofenUser user;

    /* Flag is set if app is on the current user validate request. */
    private boolean onCurrentUserValReq;

    /**
     * Schema for the app table: userIDHash ties each row to a Selrofen_User row, and both hash
     * columns get their own index.
     */
    protected static final class Schema implements BaseColumns {
        public final static String TABLE = "Selrofen_App";

        public final static String KEY_userIDHash = "userIDHash";

        public final static String KEY_appIDHash = "appIDHash";

        public final static String KEY_appIDSecure = "appIDSecure";

        public final static String KEY_pubKeySecure = "pubKeySecure";

        public final static String KEY_pubKey2Secure = "pubKey2Secure";

        public final static String KEY_ecSigningKeySig = "ecSigningKeySig";

        public final static String KEY_verifiedStatus = "verified";

        /**
         * Index names are built from the table and column names, for example
         * index_Selrofen_App_userIDHash.
         */
        public final static String INDEX_userIDHash = String.format("index_%s_%s", TABLE, KEY_userIDHash);

        public final static String INDEX_appIDHash = String.format("index_%s_%s", TABLE, KEY_appIDHash);

        /**
         * Columns in order are _ID, userIDHash, appIDHash, appIDSecure, pubKeySecure,
         * pubKey2Secure, ecSigningKeySig and verified; the foreign key links userIDHash to the
         * column of the same name in Selrofen_User.
         */
        public final static String CREATE_TABLE = String.format(
                "CREATE TABLE %s (" +
                        "%s INTEGER PRIMARY KEY, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s BLOB, " +
                        "%s BLOB, " +
                        "%s BLOB, " +
                        "%s BLOB, " +
                        "%s INTEGER, " +
                        "FOREIGN KEY(%s) REFERENCES %s(%s)" +
                        ");",
                TABLE, Schema._ID, KEY_userIDHash, KEY_appIDHash, KEY_appIDSecure, KEY_pubKeySecure,
                KEY_pubKey2Secure, KEY_ecSigningKeySig, KEY_verifiedStatus,
                KEY_userIDHash, "Selrofen_User", "userIDHash");

        /**
         * Supports lookups by owner, such as the userIDHash query in loadAppsForUser.
         */
        public final static String CREATE_INDEX_USERIDHASH = String.format(
                "CREATE INDEX %s ON %s (%s);",
                INDEX_userIDHash, TABLE, KEY_userIDHash);

        public final static String CREATE_INDEX_APPIDHASH = String.format(
                "CREATE INDEX %s ON %s (%s);",
                INDEX_appIDHash, TABLE, KEY_appIDHash);
    }

    private SelrofenApp() {}

    /**
     * Gets the DB entry for this app if it already exists
     * @param appID App ID
     * @param user User owned the app
     */
    public SelrofenApp(int appID,SelrofenUser user) {
        // Passing -1 skips the query and leaves a blank object with onCurrentUserValReq false and
        // no user; loadAppsForUser then fills it field by field.
        if (appID != -1) {
            // The flag is set before the lookup, so it is true even when no row has this id.
            onCurrentUserValReq = true;
            Cursor c = SelrofenDBAdapter.getDatabase().query(SelrofenApp.Schema.TABLE,
                    null, String.format("%s = ?", SelrofenApp.Schema._ID),
                    new String[] {String.valueOf(appID)}, null, null, null);

            // Only a matching row sets the fields, the owner and id; with no match they all keep
            // their defaults.
            if (c.moveToFirst()) {
                appIDHash = c.getString(c.getColumnIndex(Schema.KEY_appIDHash));
                appIDSecure = c.getBlob(c.getColumnIndex(Schema.KEY_appIDSecure));
                pubKeySecure = c.getBlob(c.getColumnIndex(Schema.KEY_pubKeySecure));
                pubKey2Secure = c.getBlob(c.getColumnIndex(Schema.KEY_pubKey2Secure));
                ecSigningKeySig = c.getBlob(c.getColumnIndex(Schema.KEY_ecSigningKeySig));
                // The stored integer is mapped back to the status enum.
                verified = SelrofenKeyVerificationStatus.statusWithValue(
                        c.getInt(c.getColumnIndex(Schema.KEY_verifiedStatus)));
                this.user = user;
                id = appID;
            }

            c.close();
        }
    }

    /**
     * Constructor used when creating objects from response from userValReq.
     */
    public SelrofenApp(String appIDHash, byte[] appIDSecure,
                    byte[] pubKeySecure, byte[] pubKey2Secure,
                    byte [] devIDSecure, byte[] pubeSecure,
                    byte[] pubidSecure, byte[] pubESig,
                    byte[] ecSigningKeySig, int verifiedStatus, int nVersion, SelrofenUser user) {
        // Values are stored as given, including the device key fields that save never writes;
        // nothing is persisted and id is not assigned here.
        onCurrentUserValReq = true;

        this.user = user;
        this.appIDHash = appIDHash;
        this.appIDSecure = appIDSecure;
        this.pubKeySecure = pubKeySecure;
        this.pubKey2Secure = pubKey2Secure;
        this.devIDSecure = devIDSecure;
        this.pubeSecure = pubeSecure;
        this.pubidSecure = pubidSecure;
        this.pubESig = pubESig;
        this.ecSigningKeySig = ecSigningKeySig;
        this.verified = SelrofenKeyVerificationStatus.statusWithValue(verifiedStatus);
    }

    /**
     * @return the app object for the current app
     */
    public static SelrofenApp getSelfApp() {
        // Returns null when there is no active session or when none of the self user's apps
        // decodes to the session's app ID.
        SelrofenApp selfApp = null;
        String selfAppIDStr = null;
        Session activeSession = SelrofenSession.getActiveSession();

        if (activeSession != null) {
            selfAppIDStr = activeSession.getAppID();

            SelrofenUser user = SelrofenUser.getSelfUser();

            // Each app's appIDSecure is decoded and compared with the session's plain app ID, and
            // the first match wins.
            for (SelrofenApp app : user.getApps()) {
                if (app.getServerAppID().equals(selfAppIDStr)) {
                    selfApp = app;
                    break;
                }
            }
        }

        return selfApp;
    }

    /**
     * Gets the list of apps for the user from the database
     * @param user User to retrieve apps for
     * @return List of apps
     */
    public static ArrayList<SelrofenApp> loadAppsForUser(SelrofenUser user) {
        // One query fetches every row whose userIDHash equals the user's, rather than one query
        // per app.
        Cursor c = SelrofenDBAdapter.getDatabase().query(SelrofenApp.Schema.TABLE,
                null,  String.format("%s = ?", Schema.KEY_userIDHash),
                new String[] { user.getUserIDHash() },
                null, null, null);

        ArrayList<SelrofenApp> apps = new ArrayList<>();

        // An empty result gives an empty list, not null.
        if (c.moveToFirst()) {
            do {
                // -1 skips the by-id lookup, so each field is copied straight from the current
                // cursor row.
                SelrofenApp app = new SelrofenApp(-1, user);

                app.id = c.getInt(c.getColumnIndex(Schema._ID));
                app.appIDHash = c.getString(c.getColumnIndex(Schema.KEY_appIDHash));
                app.appIDSecure = c.getBlob(c.getColumnIndex(Schema.KEY_appIDSecure));
                app.pubKeySecure = c.getBlob(c.getColumnIndex(Schema.KEY_pubKeySecure));
                app.pubKey2Secure = c.getBlob(c.getColumnIndex(Schema.KEY_pubKey2Secure));
                app.ecSigningKeySig = c.getBlob(c.getColumnIndex(Schema.KEY_ecSigningKeySig));
                app.verified = SelrofenKeyVerificationStatus.statusWithValue(
                        c.getInt(c.getColumnIndex(Schema.KEY_verifiedStatus)));
                app.user = user;

                apps.add(app);
            } while (c.moveToNext());
        }

        c.close();
        return apps;
    }

    public SelrofenUser getUser() { return user; }

    public String getAppIDHash() { return appIDHash; }

    public byte[] getAppIDSecure() { return appIDSecure; }

    public byte[] getPublicKeySecure() { return pubKeySecure; }

    public byte[] getPublicKey2Secure() { return pubKey2Secure; }

    /**
     * Setters for stored fields save at once through changeMade.
     */
    public void setPublicKey2Secure(byte[] pubKey2Secure) {
        this.pubKey2Secure = pubKey2Secure;
        changeMade();
    }

    public byte[] getDevIDSecure() { return devIDSecure; }

    public byte[] getPubESecure() { return pubeSecure; }

    public byte[] getPubIDSecure() { return pubidSecure; }

    public byte[] getPubESigSecure() { return pubESig; }

    public byte[] getUserSigningKeySig() { return ecSigningKeySig; }

    public void setUserSigningKeySig(byte[] ecSigningKeySig) {
        this.ecSigningKeySig = ecSigningKeySig;
        changeMade();
    }

    public boolean getOnCurrentUserValReq() { return onCurrentUserValReq; }
    /**
     * Plain flag with no column, so changing it does not save.
     */
    public void setOnCurrentUserValReq(boolean inValReq) { onCurrentUserValReq = inValReq; }

    /**
     * @return user's key verification status
     */
    public int getKeyVerificationStatusInt() { return verified.getValue(); }

    /**
     * @return the server app id, not hash
     */
    public String getServerAppID() {
        // Decode the server's data using the active session's decoder
        SelrofenStatus status = new SelrofenStatus(1);
        // Decoded on every call and not cached, so each log line or comparison that uses it runs a
        // decode.
        return SelrofenSession.activeSessionDecodeUserString(appIDSecure, status);
    }

    /**
     * Sets the app to unverified.
     */
    public void setToUnverified() {
        // Saves only when the status actually changes: an app already at KEY_VERIFICATION_NONE
        // gets no log line and no database write.
        boolean update = false;
        if (verified != SelrofenKeyVerificationStatus.KEY_VERIFICATION_NONE) {
            update = true;
        }

        verified = SelrofenKeyVerificationStatus.KEY_VERIFICATION_NONE;
        if (update) {
            Timber.d("Setting app to Unverified: %s", getServerAppID());
            changeMade();
        }
    }

    public void setToVerified() {
        boolean update = false;
        // As in setToUnverified, an app that is already verified is neither logged nor saved
        // again.
        if (verified != SelrofenKeyVerificationStatus.KEY_VERIFICATION_VERIFIED) {
            update = true;
        }

        verified = SelrofenKeyVerificationStatus.KEY_VERIFICATION_VERIFIED;

        if (update) {
            Timber.d("Setting app to Verified: %s", getServerAppID());
            changeMade();
        }
    }

    /**
     * Updates the app object to have new/updated key and verification information
     * @param app  this object has new key and verification information
     */
    public void updateInfo(SelrofenApp app) {
        // Stored key fields are filled only while they are null, so keys already held are never
        // overwritten; for example, an app with pubKeySecure set and pubKey2Secure null takes only
        // pubKey2Secure from app, then saves.
        boolean shouldSaveApp = false;

        if (pubKeySecure == null) {
            Timber.d("Setting new pubKeySecure for app %s", getServerAppID());
            pubKeySecure = app.pubKeySecure;
            shouldSaveApp = true;
        }

        if (pubKey2Secure == null) {
            Timber.d("Setting new pubKey2Secure for app %s", getServerAppID());
            pubKey2Secure = app.pubKey2Secure;
            shouldSaveApp = true;
        }

        if (ecSigningKeySig == null) {
            Timber.d("Setting new ecSigningKeySig for app %s", getServerAppID());
            ecSigningKeySig = app.ecSigningKeySig;
            shouldSaveApp = true;
        }

        // If we do not yet have a devIdSecure for this app, set it to the one that is in
        // the app we were given.
        if (devIDSecure == null)
            devIDSecure = app.devIDSecure;

        // These keys are not stored by save(), so a change here does not trigger a save.
        byte[] existingPubeSecure = pubeSecure;
        // The memory-only device fields are always replaced with the incoming values, even when
        // those are null.
        pubeSecure = app.pubeSecure;
        Arrays.equals(pubeSecure, existingPubeSecure);

        byte[] existingPubidSecure = pubidSecure;
        pubidSecure = app.pubidSecure;
        Arrays.equals(pubidSecure, existingPubidSecure);

        byte[] existingPubESig = pubESig;
        pubESig = app.pubESig;
        Arrays.equals(pubESig, existingPubESig);

        //update the status
        SelrofenKeyVerificationStatus existingStatus = verified;
        // The status always follows the incoming app, but it triggers a save only when it differs
        // from the old one.
        verified = app.verified;

        if (verified != existingStatus) {
            shouldSaveApp = true;
            Timber.d("Setting new verified for app %s", getServerAppID());
        }

        // At most one save runs, however many fields changed.
        if (shouldSaveApp)
            changeMade();
    }

    /**
     * Removes the key data for this device.
     */
    public void clearKeyInfo() {
        // Only memory-only fields are cleared, so the stored row is unchanged and no save is
        // needed.
        pubeSecure = null;
        pubidSecure = null;
        devIDSecure = null;
        pubESig = null;
    }

    @Override
    public void changeMade() {
        // Every change is written straight after the superclass bookkeeping.
        super.changeMade();
        save();
    }

    /**
     * Deletes this entry from the DB
     * @return true if successful
     */
    @Override
    public boolean delete() {
        Timber.i("Deleting app %s", getServerAppID());
        boolean ret;
        // Deletes by id; the result is true only when a row was removed.
        int nRows = SelrofenDBAdapter.getDatabase().delete(SelrofenApp.Schema.TABLE,
                String.format("%s = ?", SelrofenApp.Schema._ID),
                new String[] {String.valueOf(id)});
        if (nRows > 0)
            ret = true;
        else
            ret = false;
        return ret;
    }

    /**
     * Saves this object into the database if it is newly created, or updates it if it already exists
     * @return true if successful
     */
    @Override
    public boolean save() {
        // If the superclass save fails, nothing is written and false is returned.
        if (!super.save())
            return false;

        boolean ret = false;
        Timber.d("Saving app %s", getServerAppID());
        ContentValues cv = new ContentValues();
        cv.put(Schema.KEY_appIDHash, appIDHash);
        cv.put(Schema.KEY_appIDSecure, appIDSecure);
        cv.put(Schema.KEY_pubKeySecure, pubKeySecure);
        cv.put(Schema.KEY_pubKey2Secure, pubKey2Secure);
        cv.put(Schema.KEY_ecSigningKeySig, ecSigningKeySig);
        cv.put(Schema.KEY_verifiedStatus, this.verified.getValue());
        // user must be set here, because its userIDHash fills the foreign key column.
        cv.put(Schema.KEY_userIDHash, user.getUserIDHash());

        // -1 marks an app that has not been stored yet.
        if (id != -1) {
            // Row exists, update
            int nRows = SelrofenDBAdapter.getDatabase().update(SelrofenApp.Schema.TABLE, cv,
                    String.format("%s = ?", Schema._ID),
                    new String[] { String.valueOf(id) });
            if (nRows > 0)
                    ret = true;
        }
        else {
            // Row is new, insert (conflict algorithm 5: replace)
            id = (int)SelrofenDBAdapter.getDatabase().insertWithOnConflict(Schema.TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns the new row id, or -1 on error; on error ret stays
            // false and id stays -1, so a later save tries to insert again.
            if (id > 0)
                ret = true;
        }

        // needsSave stays set after a failed write and is cleared on success.
        needsSave = !ret;

        return ret;
    }

    @Override
    public String toString() {
        // Reads the owner's alias, so user must be set.
        return "SelrofenApp{" +
                "user=" + user.getUserAlias() +
                ", appIDHash='" + appIDHash + '\'' +
                '}';
    }
}
