/*
 * Persists the search query history in one SQLCipher table. Reads return every row, oldest
 * timestamp first. Writes replace the whole stored history with the assigned list.
 */
package com.selrofen.search

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import net.zetetic.database.sqlcipher.SQLiteDatabase

class SelrofenSearchManager(private val database: SQLiteDatabase) : SearchManager {
    class Schema : BaseColumns {
        companion object {
            const val TABLE = "Selrofen_Search"
            const val KEY_query = "query"
            const val KEY_timestamp = "timestamp"
        }
    }

    override var searchResults: List<SearchQuery>
        get() {
            val queryList: MutableList<SearchQuery> = ArrayList()
            // Only query and timestamp are selected, in that order, so the cursor reads below use
            // column indexes 0 and 1.
            val cursor: Cursor = database.query(
                Schema.TABLE, arrayOf(
                    Schema.KEY_query, Schema.KEY_timestamp
                ), null, null, null, null, Schema.KEY_timestamp
            )
            while (cursor.moveToNext()) {
                val query = cursor.getString(0)
                val timestamp = cursor.getLong(1)
                queryList.add(SearchQuery(query, timestamp))
            }
            cursor.close()
            return queryList
        }
        set(results) {
            // Rows are deleted before the new list is inserted, so assigning replaces the history
            // instead of adding to it.
            database.delete(Schema.TABLE, "", arrayOfNulls(0))

            // Each query becomes one row. Assigning an empty list leaves the table empty.
            for (query in results) {
                val contentValues = ContentValues()
                contentValues.put(Schema.KEY_query, query.query)
                contentValues.put(Schema.KEY_timestamp, query.timestamp)

                database.insert(Schema.TABLE, null, contentValues)
            }
        }
}
