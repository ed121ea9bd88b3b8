/*
 * Moves each Selrofen_User row's room version out of the JSON in the capabilities column into the
 * crsVersion column, then blanks capabilities. If the capabilities column is missing, nothing is
 * done and the result is true. A failure on one row is logged, reported as a warning and skipped,
 * so the other rows still run. A failure outside the loop, such as the column check or the query,
 * is reported as an error and makes performMigration return false.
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

class SelrofenUserCRSMigration : MigrationHelper.Migration {
    override fun performMigration(context: Context, database: SQLiteDatabase): Boolean {
        Timber.i("Running SelrofenUser CRS migration")
        try {
            if (!SelrofenDBAdapter.checkIfColumnExist(database, "Selrofen_User", SQL_KEY_capabilities)) {
                Timber.i("Nothing to migrate, db does not have capabilities column")
                return true
            }

            val projection = arrayOf("_id", SQL_KEY_capabilities)

            database.query("Selrofen_User", projection, null, null, null, null, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            val idCursorIndex = cursor.getColumnIndexOrThrow("_id")
                            val id = cursor.getInt(idCursorIndex).toString()

                            val capsCursorIndex = cursor.getColumnIndexOrThrow(SQL_KEY_capabilities)
                            val capsString: String? = cursor.getString(capsCursorIndex)
                            // Inside do-while, continue jumps to the moveToNext condition, so null
                            // or blank rows are left as they are and the loop still advances.
                            if (capsString.isNullOrBlank()) {
                                continue
                            }

                            val caps = JSONObject(capsString)

                            // Falls back to 1 when the key is absent: {"roomVersion":3} gives 3
                            // and {} gives 1.
                            var crsVersion = 1L
                            if (caps.has(JSON_KEY_roomVersion)) {
                                crsVersion = caps.getLong(JSON_KEY_roomVersion)
                            }

                            val contentValues = ContentValues().apply {
                                put("crsVersion", crsVersion)
                                // Blanking capabilities means a second run skips this row at the
                                // isNullOrBlank check and keeps the stored crsVersion.
                                put("capabilities", "")
                            }

                            val rows = database.update("Selrofen_User", contentValues, "_id = ?", arrayOf(id))

                            // A count other than one is only logged; it is not reported and does
                            // not fail the migration.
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

        Timber.e("Failed to run SelrofenUser CRS migration")
        return false
    }

    companion object {
        private const val JSON_KEY_roomVersion = "roomVersion"
        private const val SQL_KEY_capabilities = "capabilities"
    }
}
