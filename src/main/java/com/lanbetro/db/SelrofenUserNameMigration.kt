/*
 * Loads every Selrofen_User row into a SelrofenUser, calls changeMadeSafe, and saves it again. A
 * failed save is turned into an exception that the per-row catch logs and reports as a warning, so
 * one bad row does not stop the others. An error outside the loop is reported as an error and
 * returns false.
 */
package com.lanbetro.db

import android.content.Context
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import net.zetetic.database.sqlcipher.SQLiteDatabase
import timber.log.Timber

/**
 * Loads every Selrofen_User row and saves it again through SelrofenUser so that changeMadeSafe takes
 * effect.
 */
class SelrofenUserNameMigration : MigrationHelper.Migration {
    override fun performMigration(context: Context, database: SQLiteDatabase): Boolean {
        Timber.i("Running SelrofenUserNameMigration")
        try {
            // Passing null as the projection selects all columns, which SelrofenUser(cursor) then
            // reads.
            val cursor = database.query("Selrofen_User", null, null, null, null, null, null)

            if (cursor.moveToFirst()) {
                do {
                    try {
                        val user = SelrofenUser(cursor)
                        user.changeMadeSafe()

                        if (!user.save()) {
                            throw Exception("Unable to save user ${user.serverIdHash}")
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        SelrofenBugReporter.report(e, Severity.WARNING)
                    }
                } while (cursor.moveToNext())
            }

            cursor.close()

            Timber.i("Finished running SelrofenUserNameMigration")
            return true
        } catch (e: Exception) {
            Timber.e(e)
            SelrofenBugReporter.report(e, Severity.ERROR)
        }

        Timber.e("Failed to run SelrofenUserNameMigration")
        return false
    }
}
