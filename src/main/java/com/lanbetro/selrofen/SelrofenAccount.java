/*
 * Keeps one row of the Selrofen_Account table in memory: encrypted identity and key blobs, plus
 * counters for ECID, APID and the download and upload MSN sequence. An instance is built in one of
 * two ways. Loading a row by id also creates and stores a server refresh key when the row has
 * none. Building from fresh values writes nothing until save runs. Every setter and counter update
 * goes through changeMade, which here also calls save, so each change writes the whole row at
 * once; save updates the row when id is not -1 and otherwise inserts it and adopts the new row id.
 */
package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lanbetro.SelrofenCore;
import com.selrofen.crypto.Cipher;
import com.selrofen.crypto.CipherKey;

import timber.log.Timber;

public class SelrofenAccount extends SelrofenDBObject {

    /**
     * The byte arrays are kept exactly as loaded or passed in; nothing in this class encrypts or
     * decodes them.
     */
    private byte[] userNameSecure;
    private byte[] appIDSecure;
    private byte[] serverSeedSecure;
    private byte[] ePrivateKeySecure;
    private byte[] userSigningKey;
    private byte[] verifyInfo;
    private byte[] serverRefreshKey;
    private byte[] rootStorageKeys;

    /**
     * Stored in the highECID column; a new account reads 0 until setHighECID is called.
     */
    private long highECID;

    private long lastAPID;

    /* Last/current MSN message was downloaded from */
    private long downloadMSN;

    /* Last/current MSN that was uploaded */
    private long uploadMSN = 0;  // Account starts with an MSN of 0.
    /* The next MSN that we expect to successfully upload. */
    private long nextExpectedUploadMSN = 1;

    /**
     * Column names and the CREATE TABLE statement for the account table; _ID from BaseColumns is
     * the integer primary key that the id-based queries and updates below match on.
     */
    protected static final class Schema implements BaseColumns {
        public final static String TABLE = "Selrofen_Account";

        public final static String KEY_userNameSecure = "userNameSecure";
        public final static String KEY_appIDSecure = "appIDSecure";
        public final static String KEY_serverSeedSecure = "serverSeedSecure";
        public final static String KEY_ePrivateKey = "ePrivateKey";
        public static final String KEY_userSigningKey = "userSigningKey";
        public static final String KEY_verificationInfo = "verificationInfo";
        public static final String KEY_serverRefreshKey = "serverRefreshKey";
        public static final String KEY_rootStorageKeys = "rootStorageKeys";
        public static final String KEY_highECID = "highECID";
        public static final String KEY_lastAPID = "lastAPID";
        /**
         * The download MSN is stored under the column name lastSequenceID, so SQL must use this
         * constant rather than a name built from the field.
         */
        public static final String KEY_downloadMSN = "lastSequenceID";
        public static final String KEY_uploadMSN = "uploadMSN";
        public static final String KEY_nextExpectedUploadMSN = "nextExpectedUploadMSN";

        /**
         * The DEFAULT 0 and DEFAULT 1 on the two upload columns match the field initialisers, so a
         * fresh row and a fresh object both start at upload MSN 0 with 1 expected next.
         */
        public final static String CREATE_TABLE = String.format(
                "CREATE TABLE %s (" +
                        "%s INTEGER PRIMARY KEY, " +  // id
                        "%s BLOB, " + // userNameSecure
                        "%s BLOB, " + // appIDSecure
                        "%s BLOB, " + // serverSeedSecure
                        "%s BLOB, " + // ePrivateKey
                        "%s BLOB, " + // userSigningKey
                        "%s BLOB, " + // verificationInfo
                        "%s BLOB, " + // serverRefreshKey
                        "%s BLOB, " + // rootStorageKeys
                        "%s INTEGER, " + // highECID
                        "%s INTEGER, " + // lastAPID
                        "%s INTEGER, " + // lastSequenceID
                        "%s INTEGER DEFAULT 0, " + // uploadMSN
                        "%s INTEGER DEFAULT 1" + // nextExpectedUploadMSN
                        ");",
                TABLE, Schema._ID, KEY_userNameSecure, KEY_appIDSecure, KEY_serverSeedSecure, KEY_ePrivateKey,
                KEY_userSigningKey, KEY_verificationInfo, KEY_serverRefreshKey, KEY_rootStorageKeys,
                KEY_highECID, KEY_lastAPID, KEY_downloadMSN, KEY_uploadMSN, KEY_nextExpectedUploadMSN);
    }

    /**
     * Constructor to load from the database based on ID
     * @param id Account id
     */
    public SelrofenAccount(int id) {
        // Looks up the row whose _ID equals id, passing the number as a selection argument.
        Cursor c = SelrofenDBAdapter.getDatabase().query(SelrofenAccount.Schema.TABLE,
                null, String.format("%s = ?", SelrofenAccount.Schema._ID),
                new String[] {String.valueOf(id)}, null, null, null);

        // Fields and id are filled only when a row matched; otherwise every field keeps its
        // default.
        if (c.moveToFirst()) {
            super.id = id;
            userNameSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userNameSecure));
            appIDSecure = c.getBlob(c.getColumnIndex(Schema.KEY_appIDSecure));
            serverSeedSecure = c.getBlob(c.getColumnIndex(Schema.KEY_serverSeedSecure));
            ePrivateKeySecure = c.getBlob(c.getColumnIndex(Schema.KEY_ePrivateKey));
            userSigningKey = c.getBlob(c.getColumnIndex(Schema.KEY_userSigningKey));
            verifyInfo = c.getBlob(c.getColumnIndex(Schema.KEY_verificationInfo));
            serverRefreshKey = c.getBlob(c.getColumnIndex(Schema.KEY_serverRefreshKey));
            rootStorageKeys = c.getBlob(c.getColumnIndex(Schema.KEY_rootStorageKeys));
            highECID = c.getLong(c.getColumnIndex(Schema.KEY_highECID));
            lastAPID = c.getLong(c.getColumnIndex(Schema.KEY_lastAPID));
            downloadMSN = c.getLong(c.getColumnIndex(Schema.KEY_downloadMSN));
            uploadMSN = c.getLong(c.getColumnIndex(Schema.KEY_uploadMSN));
            nextExpectedUploadMSN = c.getLong(c.getColumnIndex(Schema.KEY_nextExpectedUploadMSN));
        }

        // The cursor is closed before the existence check, so it is released even when the
        // exception below is thrown.
        c.close();

        // This constructor never assigns id when no row matched, and the code treats -1 as that
        // not-found case.
        if (this.id == -1) {
            throw new IllegalArgumentException("Account does not exist");
        }
        else {
            // Check for server refresh key. If it does not exist, generate one.
            // NOTE: This call will automatically trigger changeMade() and save().
            if (getServerRefreshKey() == null) {
                Timber.i("Generating new server refresh key");

                // The key is a random AES-256-GCM key; if the generator returns null the field
                // stays null and nothing is saved, so the next load by id tries again.
                final CipherKey generatedKey = SelrofenCore.coreContext.getKeyGenerator().generateRandomCipherKey(Cipher.aes256Gcm());
                if (generatedKey != null) {
                    // Stores the serialized key bytes to match the BLOB column; this setter's
                    // changeMade writes the row straight away.
                    setServerRefreshKey(generatedKey.serialize());
                }
            }
        }
    }

    /**
     * Constructor for a new account that is not yet in the database
     */
    public SelrofenAccount(byte[] userNameSecure, byte[] appIDSecure, byte[] serverRefreshKey,
                        byte[] ePrivateKeySecure, long lastAPID, byte[] userSigningKey,
                        byte[] verifyInfo, byte[] rootStorageKeys) {
        // Nothing is written to the database here; serverSeedSecure stays null, highECID and
        // downloadMSN stay 0, and the upload counters keep their initial 0 and 1.
        this.userNameSecure = userNameSecure;
        this.appIDSecure = appIDSecure;
        this.ePrivateKeySecure = ePrivateKeySecure;
        this.userSigningKey = userSigningKey;
        this.verifyInfo = verifyInfo;
        this.serverRefreshKey = serverRefreshKey;
        this.rootStorageKeys = rootStorageKeys;
        this.lastAPID = lastAPID;
    }

    // helper getters
    private byte[] serverSeedSecure() { return getServerSeedSecure(); }

    private byte[] ePrivateKeySecure() { return getEPrivateKeySecure(); }

    private byte[] serverRefreshKey() { return getServerRefreshKey(); }

    public byte[] getUserNameSecure() { return userNameSecure; }
    /**
     * Each setter stores the array reference it is given, then calls changeMade, which saves the
     * whole row.
     */
    public void setUserNameSecure(byte[] userNameSecure) { this.userNameSecure = userNameSecure; changeMade(); }

    public byte[] getAppIDSecure() { return appIDSecure; }
    public void setAppIDSecure(byte[] appIDSecure) { this.appIDSecure = appIDSecure; changeMade(); }

    public byte[] getServerSeedSecure() { return serverSeedSecure; }
    public void setServerSeedSecure(byte[] serverSeedSecure) { this.serverSeedSecure = serverSeedSecure; changeMade(); }

    public byte[] getEPrivateKeySecure() { return ePrivateKeySecure; }
    public void setEPrivateKeySecure(byte[] ePrivateKeySecure) { this.ePrivateKeySecure = ePrivateKeySecure; changeMade(); }

    public byte[] getUserSigningKey() { return userSigningKey; }
    public void setUserSigningKey(byte[] userSigningKey) { this.userSigningKey = userSigningKey; changeMade(); }

    /**
     * verifyInfo has no setter; only the two constructors assign it.
     */
    public byte[] getVerifyInfo() { return verifyInfo; }

    public byte[] getServerRefreshKey() { return serverRefreshKey; }
    public void setServerRefreshKey(byte[] serverRefreshKey) { this.serverRefreshKey = serverRefreshKey; changeMade(); }

    public byte[] getRootStorageKeys() { return rootStorageKeys; }
    public void setRootStorageKeys(byte[] rootStorageKeys) { this.rootStorageKeys = rootStorageKeys; changeMade(); }

    public long getHighECID() { return highECID; }
    public void setHighECID(long highECID) {
        Timber.d("Account setting ecid to %s", highECID);
        this.highECID = highECID;
        changeMade();
    }

    public long getLastApid() { return lastAPID; }
    public void setLastApid(long lastApid) {
        Timber.d("Account setting apid to %s", lastApid);
        this.lastAPID = lastApid;
        changeMade();
    }

    public long getDownloadMSN() { return downloadMSN; }
    public void setDownloadMSN(long downloadMSN) {
        this.downloadMSN = downloadMSN;
        changeMade();
    }

    /**
     * Last MSN recorded as uploaded; 0 for an account that has not uploaded anything.
     */
    public long getUploadMSN() {
        return uploadMSN;
    }

    /**
     * Gets the next upload MSN. This doesn't persist it; persistNextUploadMSN() does.
     * @return MSN to be used for payload.
     */
    public long getNextUploadMSN() {
        // Read-only peek: with uploadMSN at 4 this returns 5 and leaves the counter at 4 until
        // persistNextUploadMSN runs.
        return uploadMSN + 1;
    }

    /**
     * Updates the account's record of MSN's to now say that the next MSN was uploaded.
     */
    public void persistNextUploadMSN() {
        // The counter moves by exactly one, so the logged value equals what getNextUploadMSN
        // returned just before: uploadMSN 4 logs 5, becomes 5, and the next peek gives 6.
        Timber.d("Updating next upload MSN to %d", uploadMSN + 1);
        uploadMSN++;
        changeMade();
    }

    /**
     * Tracked apart from uploadMSN, starts at 1, and changes only through
     * updateNextExpectedUploadMSN.
     */
    public long getNextExpectedUploadMSN() { return nextExpectedUploadMSN; }

    /**
     * Updates the record of the next upload MSN to be expected.
     *
     * @param nextUploadMSN updated nextUploadMSN
     */
    public void updateNextExpectedUploadMSN(long nextUploadMSN) {
        Timber.d("Updating next expected upload MSN to %d", nextUploadMSN);
        // The value is stored as given, and changeMade saves it at once.
        nextExpectedUploadMSN = nextUploadMSN;
        changeMade();
    }

    @Override
    public void changeMade() {
        // The superclass bookkeeping runs first, then save writes the row, so every field change
        // is persisted before the setter returns.
        super.changeMade();
        save();
    }

    /**
     * Deletes this entry from the DB
     * @return true for success
     */
    @Override
    public boolean delete() {
        Timber.i("Deleting account");

        // Removes the row matching this object's id; the in-memory fields and id keep their
        // values.
        int numDeleted = SelrofenDBAdapter.getDatabase().delete(SelrofenAccount.Schema.TABLE,
                String.format("%s = ?", SelrofenAccount.Schema._ID),
                new String[] {Integer.toString(id)});

        // True when at least one row was removed, false when no row had this id.
        return numDeleted > 0;
    }

    /**
     * Inserts/updates this row in the DB
     * @return true if successful
     */
    @Override
    public boolean save() {
        // If the superclass save reports failure, nothing is written and false is returned.
        if (!super.save()) {
            return false;
        }

        // Every column is written on each save, so the update and insert branches store the same
        // full row.
        ContentValues contentValues = new ContentValues();
        contentValues.put(Schema.KEY_userNameSecure, userNameSecure);
        contentValues.put(Schema.KEY_appIDSecure, appIDSecure);
        contentValues.put(Schema.KEY_serverSeedSecure, serverSeedSecure);
        contentValues.put(Schema.KEY_ePrivateKey, ePrivateKeySecure);
        contentValues.put(Schema.KEY_userSigningKey, userSigningKey);
        contentValues.put(Schema.KEY_verificationInfo, verifyInfo);
        contentValues.put(Schema.KEY_serverRefreshKey, serverRefreshKey);
        contentValues.put(Schema.KEY_rootStorageKeys, rootStorageKeys);
        contentValues.put(Schema.KEY_highECID, highECID);
        contentValues.put(Schema.KEY_lastAPID, lastAPID);
        contentValues.put(Schema.KEY_downloadMSN, downloadMSN);
        contentValues.put(Schema.KEY_uploadMSN, uploadMSN);
        contentValues.put(Schema.KEY_nextExpectedUploadMSN, nextExpectedUploadMSN);

        boolean ret;

        // -1 means no row has been created for this object yet.
        if (id != -1) {
            // Row exists, update
            int nRows = SelrofenDBAdapter.getDatabase().update(SelrofenAccount.Schema.TABLE, contentValues,
                    String.format("%s = ?", SelrofenAccount.Schema._ID),
                    new String[] { String.valueOf(id) });

            // True only when a row with this id exists and was updated; if that row is gone the
            // count is 0 and the result is false.
            ret = nRows > 0;
        }
        else  {
            // Row is new, insert
            id = (int)SelrofenDBAdapter.getDatabase().replace(SelrofenAccount.Schema.TABLE, null, contentValues);

            ret = id > 0;
        }

        Timber.d("Account saved: %s", ret);

        return ret;
    }
}
