/*
 * Rebuilds each Selrofen_User row's capabilities JSON from its crsVersion column, reversing the
 * CRS migration. It runs only when the capabilities column exists; otherwise it returns true. Each
 * row is handled in its own try, so a failing row is logged and reported as a warning while the
 * rest continue. Errors outside the loop are reported as errors and return false.
 */
package com.lanbetro.db

import android.content.ContentValues
import android.content.Context
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import net.zetetic.database.sqlcipher.SQLiteDatabase
import org.json.JSONObject
import timber.log.Timber

class SelrofenUserCRSRollbackMigration : MigrationHelper.Migration {
    override fun performMigration(context: Context, database: SQLiteDatabase): Boolean {
        Timber.i("Running SelrofenUser CRS rollback migration")

        try {
            if (!SelrofenDBAdapter.checkIfColumnExist(database, "Selrofen_User", SQL_KEY_capabilities)) {
                Timber.i("Nothing to migrate, db does not have capabilities column")
                return true
            }

            val projection = arrayOf("_id", "crsVersion")

            // Every row is rewritten, including rows whose capabilities already hold JSON, because
            // no filter is passed.
            database.query("Selrofen_User", projection, null, null, null, null, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            val idCursorIndex = cursor.getColumnIndexOrThrow("_id")
                            val id = cursor.getInt(idCursorIndex).toString()

                            val crsVersionCursorIndex = cursor.getColumnIndexOrThrow("crsVersion")
                            val crsVersion: Long = cursor.getLong(crsVersionCursorIndex)

                            // The whole capabilities value is replaced by a single-key object;
                            // crsVersion 3 yields {"roomVersion":3}.
                            val capabilitiesString = JSONObject().apply {
                                put(JSON_KEY_roomVersion, crsVersion)
                            }.toString()

                            // crsVersion itself is left unchanged, so running the forward
                            // migration again reads the same version back.
                            val contentValues = ContentValues().apply {
                                put("capabilities", capabilitiesString)
                            }

                            val rows = database.update("Selrofen_User", contentValues, "_id = ?", arrayOf(id))

                            if (rows != 1) {
                                Timber.e("Unable to update user $id")
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                            SelrofenBugReporter.report(e, Severity.WARNING)
                        }
                    } while (cursor.moveToNext())
                }
            }

            Timber.i("Finished running migration")
            return true
        } catch (e: Exception) {
            Timber.e(e)
            SelrofenBugReporter.report(e, Severity.ERROR)
        }

        Timber.e("Failed to run SelrofenUser CRS rollback migration")
        return false
    }

    companion object {
        private const val JSON_KEY_roomVersion = "roomVersion"
        private const val SQL_KEY_capabilities = "capabilities"
    }
}
