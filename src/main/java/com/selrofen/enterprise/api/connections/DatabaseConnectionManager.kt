/*
 * Keeps approved API connections as rows in an encrypted database table, one row per package name.
 * initialize must run first: it takes the session's database and creates the table when
 * sqlite_master has no entry for it, and every other method uses that field. Reads turn each row
 * back into an ApprovedAPIConnection through toApprovedAPIConnection. Saves overwrite any row for
 * the same package, drop that package's pending request and post an approved or updated event.
 * Deletes post a removed event only when a row was actually deleted.
 */
package com.selrofen.enterprise.api.connections

import android.content.ContentValues
import android.database.Cursor

import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.enterprise.api.SelrofenAPIEvent
import com.selrofen.enterprise.util.EventBusManager
import com.selrofen.session.Session

import java.util.ArrayList

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

/**
 * An [SelrofenAPIConnectionManager] that stores records of active connections to this client in a database.
 * @param eventBusManager Application wide wrapper for the event bus.
 */
class DatabaseConnectionManager(eventBusManager: EventBusManager) : SelrofenAPIConnectionManager(eventBusManager) {

    /**
     * Column names shared by the create statement, the queries and the row reader, so renaming one
     * here changes them all.
     */
    companion object Schema {
        private const val TABLE_NAME = "APIConnections"
        private const val FIELD_PACKAGE_NAME = "packageName"
        private const val FIELD_APP_INFO = "appInfo"
        private const val FIELD_DATE_ADDED = "dateAdded"
        private const val FIELD_DATE_UPDATED = "dateUpdated"
        private const val FIELD_ENCRYPTION_KEY = "encryptionKey"

        /**
         * sqlite_master lists the database's tables, so this returns a row only when the
         * connections table already exists.
         */
        private val SQL_QUERY_TABLE_EXISTS = "SELECT * FROM sqlite_master WHERE type = 'table' AND tbl_name = '$TABLE_NAME';"
        private val SQL_CREATE_TABLE = "CREATE TABLE $TABLE_NAME " +
                "($FIELD_PACKAGE_NAME TEXT PRIMARY KEY, $FIELD_APP_INFO BLOB, $FIELD_DATE_ADDED INTEGER, $FIELD_DATE_UPDATED INTEGER, $FIELD_ENCRYPTION_KEY BLOB)"
    }

    /**
     * Assigned in initialize, so any call made before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    override fun initialize(session: Session) {
        database = session.database
        // use closes the cursor even if counting throws.
        val tableExists = database.rawQuery(Schema.SQL_QUERY_TABLE_EXISTS, null).use {
            it.count > 0
        }
        if (!tableExists) {
            Timber.i("Creating database table for API connections")
            database.rawExecSQL(Schema.SQL_CREATE_TABLE)
        }
    }

    override fun isApproved(packageName: String): Boolean {
        // moveToFirst is false on an empty cursor, so this is true only when a row for the package
        // exists.
        return database.query(Schema.TABLE_NAME, null, "${Schema.FIELD_PACKAGE_NAME} = ?", arrayOf(packageName), null, null, null)
            .use { it.moveToFirst() }
    }

    override fun getConnections(): List<ApprovedAPIConnection> {
        return database.query(Schema.TABLE_NAME, null, null, null, null, null, null).use { cursor ->
            val connections = ArrayList<ApprovedAPIConnection>()
            // An empty table skips the loop and returns an empty list, and the do-while reads the
            // first row before advancing.
            if (cursor.moveToFirst()) {
                do {
                    connections.add(toApprovedAPIConnection(cursor))
                } while (cursor.moveToNext())
            }
            return@use connections
        }
    }

    override fun getConnection(packageName: String): ApprovedAPIConnection? {
        // The package name is the primary key, so at most one row can match.
        return database.query(Schema.TABLE_NAME, null, "${Schema.FIELD_PACKAGE_NAME} = ?", arrayOf(packageName), null, null, null)
            .use { cursor ->
                if (cursor.moveToFirst()) toApprovedAPIConnection(cursor) else null
            }
    }

    override fun saveConnection(connection: ApprovedAPIConnection): Boolean {
        Timber.i("Saving persistent connection for ${connection.appInfo.packageName}")
        // Looked up before writing, because after the write every package would appear to exist
        // and only updated events would be posted.
        val existingConnection = getConnection(connection.appInfo.packageName)
        var connectionSaved = false
        val values = ContentValues()
        values.put(Schema.FIELD_PACKAGE_NAME, connection.appInfo.packageName)
        values.put(Schema.FIELD_APP_INFO, connection.appInfo.toByteArray())
        values.put(Schema.FIELD_DATE_ADDED, connection.dateAdded)
        values.put(Schema.FIELD_DATE_UPDATED, connection.dateLastAccessed)
        values.put(Schema.FIELD_ENCRYPTION_KEY, connection.encryptionKey)
        // CONFLICT_REPLACE overwrites a row with the same package name, and the insert returns -1
        // on failure, so any row id of zero or more counts as saved.
        connectionSaved = database.insertWithOnConflict(
            Schema.TABLE_NAME,
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        ) >= 0
        if (connectionSaved) {
            // remove any pending connection requests
            pendingRegistrationRequests.remove(connection.appInfo.packageName)
            if (existingConnection == null) {
                eventBusManager.postEvent(SelrofenAPIEvent.ConnectionApproved(connection))
            } else {
                eventBusManager.postEvent(SelrofenAPIEvent.ConnectionUpdated(connection))
            }
        } else {
            Timber.e("Unable to insert/update API Connection database entry")
        }
        return connectionSaved
    }

    override fun deleteConnection(connection: ApprovedAPIConnection): Boolean {
        Timber.i("Removing API connection ${connection.appInfo.packageName}")
        // delete returns the number of rows removed, so an unknown package gives 0 and posts no
        // event.
        val connectionDeleted = database.delete(
            Schema.TABLE_NAME,
            "${Schema.FIELD_PACKAGE_NAME} = ?",
            arrayOf(connection.appInfo.packageName)
        ) > 0
        if (connectionDeleted) {
            eventBusManager.postEvent(SelrofenAPIEvent.ConnectionRemoved(connection))
        }
        return connectionDeleted
    }

    private fun toApprovedAPIConnection(cursor: Cursor): ApprovedAPIConnection {
        // getColumnIndexOrThrow throws if a column is missing, and the app info bytes are the ones
        // written by toByteArray in saveConnection.
        val info = SelrofenAPIObjects.AppInfo.parseFrom(cursor.getBlob(cursor.getColumnIndexOrThrow(Schema.FIELD_APP_INFO)))
        val dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(Schema.FIELD_DATE_ADDED))
        val dateUpdated = cursor.getLong(cursor.getColumnIndexOrThrow(Schema.FIELD_DATE_UPDATED))
        // The stored key comes back unchanged as the connection's encryption key.
        val encryptionKey = cursor.getBlob(cursor.getColumnIndexOrThrow(Schema.FIELD_ENCRYPTION_KEY))
        return ApprovedAPIConnection(info, dateAdded, dateUpdated, encryptionKey)
    }
}
