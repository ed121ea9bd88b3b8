package com.lanbetro.db;

import android.content.Context;

import com.lanbetro.selrofen.SelrofenUser;
import com.selrofen.bugreporter.Severity;
import com.selrofen.bugreporter.SelrofenBugReporter;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import timber.log.Timber;

/**
 * Computes and persists the server ID hash for every cached user. SelrofenConvoUserMigration depends
 * on this column being filled.
 */
public class SelrofenUserServerIDHashMigration implements MigrationHelper.Migration {

    @Override
    public boolean performMigration(Context context, SQLiteDatabase database) {
        Timber.i("Performing SelrofenConvoUser migration");

        try {
            for (SelrofenUser user : SelrofenUser.getUserCacheList(true)) {
                // Call getServerIdHash to generate the hash
                user.getServerIdHash();

                // Mark the changeMade flag
                user.changeMade();

                // Flush the user object to persist out the info
                user.save();
            }
        } catch (Exception e) {
            Timber.e(e);
            SelrofenBugReporter.report(e, Severity.ERROR);
            return false;
        }

        return true;
    }
}
