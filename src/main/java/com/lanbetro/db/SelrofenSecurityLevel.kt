package com.lanbetro.db

import android.content.ContentValues
import android.provider.BaseColumns

import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenDBObject

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

/**
 * Changes to this object are saved to the database straight away: changeMade() calls save().
 */
class SelrofenSecurityLevel : SelrofenDBObject() {

    // -1 marks a level without a security ID
    var securityId = -1
    var label: String? = null
    var textColor: String? = null
    var bgColor: String? = null
    var level: Int = 0

    override fun changeMade() {
        super.changeMade()
        save()
        Timber.d("Saved SelrofenSecurityLevel: id: $securityId, label: $label, level: $level, textColor: $textColor, bgColor: $bgColor")
    }

    /**
     * Removes the row keyed by securityId; with the -1 marker no row matches and false is
     * returned.
     */
    override fun delete(): Boolean {
        val db = SelrofenDBAdapter.getDatabase()
        val whereClause = String.format("%s = ?", Schema.KEY_securityId)
        return db.delete(Schema.TABLE, whereClause, arrayOf(securityId.toString())) > 0
    }

    override fun save(): Boolean {
        if (!super.save()) {
            return false
        }

        val values = ContentValues()
        values.put(Schema.KEY_label, this.label)
        values.put(Schema.KEY_textColor, textColor)
        values.put(Schema.KEY_bgColor, bgColor)
        values.put(Schema.KEY_level, level)
        // A known securityId updates its row in place; false if no row has that ID.
        if (securityId != -1) {
            values.put(Schema.KEY_securityId, securityId)
            val db = SelrofenDBAdapter.getDatabase()

            val whereClause = String.format("%s = ?", Schema.KEY_securityId)

            val rowsAffected = db.update(Schema.TABLE, values, whereClause, arrayOf(securityId.toString()))

            return rowsAffected > 0
        } else {
            // Without an ID, the insert leaves the key out so the database assigns a new one.
            val db = SelrofenDBAdapter.getDatabase()

            // The row ID returned by the insert is narrowed to an int
            val id = db.insertWithOnConflict(Schema.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE).toInt()

            // The narrowed ID is copied back into securityId, so a later save() updates the row.
            if (id > 0) {
                securityId = id
            }
            return id > 0
        }
    }

    class Schema : BaseColumns {
        companion object {

            const val TABLE = "Selrofen_Security_Levels"

            const val KEY_securityId = "securityId"
            const val KEY_label = "label"
            const val KEY_textColor ="textColor"
            const val KEY_bgColor = "bgColor"
            const val KEY_level = "level"

            /**
             * securityId is the INTEGER PRIMARY KEY, so it acts as the row ID.
             */
            val CREATE_TABLE = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s INTEGER)",
                    TABLE,
                    KEY_securityId,
                    KEY_label,
                    KEY_textColor,
                    KEY_bgColor,
                    KEY_level)
        }
    }
}
