/*
 * Stores secrets as files in the app's private files directory and turns them back into values
 * through SelrofenSession native calls. A cached password is a pair of files, a key file and a
 * data file, and counts as present only when both exist. Retrieval reads each file whole, passes
 * both byte arrays with the device UUID to the native recovery, and deletes the pair on any
 * failure. The deprecated key cache uses its own pair the same way, and storage keys are a single
 * file written and read as raw bytes.
 */
package com.lanbetro.selrofen;

import android.content.Context;

import com.lanbetro.SelrofenCore;
import com.selrofen.bugreporter.Severity;
import com.selrofen.bugreporter.SelrofenBugReporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import timber.log.Timber;

public class SelrofenFileCache {
    private static final String PASSWORD_CACHE_KEY_FILE = "pcc.wic";
    private static final String PASSWORD_CACHE_DATA_FILE = "pcd.wic";

    private static final String KEY_CACHE_KEY_FILE =  "kck.wic"; //deprecated;
    private static final String KEY_CACHE_DATA_FILE = "kcd.wic"; //deprecated

    private static final String STORAGE_KEYS_DATA_FILE = "sk.wic";

    public static boolean isPasswordCached(Context context) {
        File cacheKeyFile = new File(context.getFilesDir(), PASSWORD_CACHE_KEY_FILE);
        File cacheDataFile = new File(context.getFilesDir(), PASSWORD_CACHE_DATA_FILE);
        return cacheKeyFile.exists() && cacheDataFile.exists();
    }

    /**
     * Returns null whenever recovery fails, and in that case both password files are deleted, so a
     * later isPasswordCached call reports false.
     */
    public static String retrieveCachedPassword(Context context) {
        String cachedPassword;
        try {
            // openFileInput throws if either file is missing. The catch below then logs and falls
            // through to the clear-and-return-null path.
            FileInputStream keyInputStream = context.openFileInput(PASSWORD_CACHE_KEY_FILE);
            FileInputStream dataInputStream = context.openFileInput(PASSWORD_CACHE_DATA_FILE);
            {

                ByteArrayOutputStream impKeyStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Reads until read returns -1. A 2500-byte file arrives as chunks of at most 1024
                // bytes, for example 1024, 1024 and 452, appended in order.
                while (true) {
                    int bufLen = keyInputStream.read(buf);
                    if (bufLen == -1) {
                        break;
                    }
                    impKeyStream.write(buf, 0, bufLen);
                }
                byte[] importedKeys = impKeyStream.toByteArray();
                impKeyStream.close();
                keyInputStream.close();

                ByteArrayOutputStream impDataStream = new ByteArrayOutputStream();
                while (true) {
                    int bufLen = dataInputStream.read(buf);
                    if (bufLen == -1) {
                        break;
                    }
                    impDataStream.write(buf, 0, bufLen);
                }
                byte[] importedData = impDataStream.toByteArray();
                impDataStream.close();
                dataInputStream.close();

                SelrofenStatus status = new SelrofenStatus(1);
                // Both byte arrays go to the native recovery together with the current device's
                // UUID taken from SelrofenCore.
                cachedPassword = SelrofenSession.recoverCachedPassword(
                        SelrofenCore.coreContext.getDevice().getUuid(), importedKeys, importedData, status);

                if (status.isError()) {
                    Timber.e("Cached password retrieval threw an error: %d", status.getValue());
                    clearCachedPassword(context);
                    return null;
                }
                return cachedPassword;
            }
        } catch (Exception e) {
            Timber.e("Cached password does not exist");
        }
        clearCachedPassword(context);
        return null;
    }

    /**
     * Both deletes always run. The result is true only when both files existed and were deleted,
     * so a half-present pair returns false.
     */
    public static boolean clearCachedPassword(Context context) {
        boolean keyRemoved = context.deleteFile(PASSWORD_CACHE_KEY_FILE);
        boolean dataRemoved = context.deleteFile(PASSWORD_CACHE_DATA_FILE);
        return (keyRemoved && dataRemoved);
    }

    @Deprecated
    public static boolean areKeysCached(Context context) {
        File cacheKeyFile = new File(context.getFilesDir(), KEY_CACHE_KEY_FILE);
        File cacheDataFile = new File(context.getFilesDir(), KEY_CACHE_DATA_FILE);
        return cacheKeyFile.exists() && cacheDataFile.exists();
    }

    @Deprecated
    public static boolean saveCachedKeys(Context context) {
        // The native call supplies the key bytes and data bytes to write. On an error status
        // nothing is written.
        SelrofenStatus status = new SelrofenStatus(1);
        SelrofenPasswordCache passwordCache = SelrofenSession.activeSessionCacheKeys(status);
        if (status.isError()) {
            Timber.e("Save cached keys threw an error: %d", status.getValue());
            return false;
        }
        try {
            // MODE_PRIVATE replaces any existing file. The key file is written before the data
            // file.
            FileOutputStream keysOutput = context.openFileOutput(KEY_CACHE_KEY_FILE, Context.MODE_PRIVATE);
            keysOutput.write(passwordCache.getKeyToCacheData());
            keysOutput.close();
            FileOutputStream dataOutput = context.openFileOutput(KEY_CACHE_DATA_FILE, Context.MODE_PRIVATE);
            dataOutput.write(passwordCache.getEncLocalData());
            dataOutput.close();
        } catch (Exception e) {
            Timber.e(e);
            // Write failures are both logged and sent to the bug reporter, while the read paths
            // only log.
            SelrofenBugReporter.report(new Exception("Unable to cache keys", e), Severity.ERROR);
            return false;
        }
        return true;
    }

    @Deprecated
    public static byte[] retrieveCachedKeys(Context context) {
        try {
            FileInputStream keyInputStream = context.openFileInput(KEY_CACHE_KEY_FILE);
            FileInputStream dataInputStream = context.openFileInput(KEY_CACHE_DATA_FILE);
            {

                ByteArrayOutputStream impKeyStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while (true) {
                    int bufLen = keyInputStream.read(buf);
                    if (bufLen == -1) {
                        break;
                    }
                    impKeyStream.write(buf, 0, bufLen);
                }
                byte[] importedKeys = impKeyStream.toByteArray();
                impKeyStream.close();
                keyInputStream.close();

                ByteArrayOutputStream impDataStream = new ByteArrayOutputStream();
                while (true) {
                    int bufLen = dataInputStream.read(buf);
                    if (bufLen == -1) {
                        break;
                    }
                    impDataStream.write(buf, 0, bufLen);
                }
                byte[] importedData = impDataStream.toByteArray();
                impDataStream.close();
                dataInputStream.close();

                SelrofenStatus status = new SelrofenStatus(1);
                // Unlike password retrieval, an error status here is only logged as a warning. The
                // native result is returned as is, and the files are kept.
                byte[] keys = SelrofenSession.recoverCachedKeys(
                        SelrofenCore.coreContext.getDevice().getUuid(), importedKeys, importedData, status);

                if (status.isError()) {
                    Timber.w("Retrieve cached keys threw an error: %d", status.getValue());
                }

                return keys;
            }
        } catch (Exception e) {
            // A missing file returns null without deleting anything.
            Timber.e("Cached keys do not exist");
            return null;
        }
    }

    public static void clearCachedKeys(Context context) {
        context.deleteFile(KEY_CACHE_KEY_FILE);
        context.deleteFile(KEY_CACHE_DATA_FILE);
    }


    /**
     * Checks only that the file exists, not what it contains.
     */
    public static boolean areStorageKeysCached(Context context) {
        File storageKeyDataFile = new File(context.getFilesDir(), STORAGE_KEYS_DATA_FILE);
        return storageKeyDataFile.exists();
    }

    public static byte[] exportAccountStorageKeys(String sessionID) {
        return SelrofenSession.exportStorageKeys(sessionID);
    }

    public static boolean saveStorageKeys(Context context, byte[] storageKeys) {
        // Null and zero-length input are rejected, so this method never writes an empty keys file.
        if (storageKeys == null || storageKeys.length == 0) {
            Timber.e("Unable to save storage keys because they're null or missing");
            return false;
        }
        try {
            // MODE_PRIVATE replaces any previous keys rather than appending to them.
            FileOutputStream keysOutput = context.openFileOutput(STORAGE_KEYS_DATA_FILE, Context.MODE_PRIVATE);
            keysOutput.write(storageKeys);
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
        return true;
    }

    public static byte[] retrieveStorageKeys(Context context) {
        byte[] importedKeys = null;
        try {
            FileInputStream keyInputStream = context.openFileInput(STORAGE_KEYS_DATA_FILE);
            {

                ByteArrayOutputStream impKeyStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while (true) {
                    int bufLen = keyInputStream.read(buf);
                    // Stops at end of file. An existing empty file yields an empty array, not
                    // null.
                    if (bufLen <= 0) {
                        break;
                    }
                    impKeyStream.write(buf, 0, bufLen);
                }
                importedKeys = impKeyStream.toByteArray();
                impKeyStream.close();
                keyInputStream.close();

            }
        } catch (Exception e) {
            Timber.e("Cached storage keys do not exist");
            // A missing file gives null, which differs from the empty array an empty file gives.
            return null;
        }

        return importedKeys;
    }

    public static boolean clearStorageKeys(Context context) {
          // Returns false when the file did not exist or could not be deleted.
          return context.deleteFile(STORAGE_KEYS_DATA_FILE);
    }
}
