/*
 * Copies each conversation's vGroupID onto those of its messages that lack one. It first loads
 * every Selrofen_Convo _id and vGroupID into a map. For each convo it then queries the
 * Selrofen_Message rows whose convoID equals that _id and updates those with a null or empty
 * vGroupID, using one transaction per convo that has messages. It returns true unconditionally and
 * catches nothing, so a database exception propagates to MigrationHelper.performMigrations.
 */
package com.lanbetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import timber.log.Timber;

public class SelrofenMessageVGroupIDMigration implements MigrationHelper.Migration {

    @Override
    public boolean performMigration(Context context, SQLiteDatabase database) {
        Timber.i("Performing SelrofenMessage convoID to vGroupID migration");

        String[] columns = { "_id", "vGroupID"
        };

        Cursor convoCursor = database.query("Selrofen_Convo", columns,
                null, null, null, null, null);

        // Keyed by convo _id; a convo with a null vGroupID still gets an entry and writes null
        // onto its messages, leaving them without one.
        HashMap<Integer, String> convoVGroupMap = new HashMap<>();
        if (convoCursor.moveToFirst()) {
            do {
                int convoID = convoCursor.getInt(convoCursor
                        .getColumnIndex("_id"));
                String vGroupID = convoCursor.getString(convoCursor
                        .getColumnIndex("vGroupID"));
                convoVGroupMap.put(convoID, vGroupID);
                Timber.i("Found convo with id %d and vgroupid %s", convoID,
                        vGroupID);
            } while (convoCursor.moveToNext());
        }
        convoCursor.close();

        // If there are convos to update, then move forward.
        if (convoVGroupMap.keySet().size() > 0) {
            // Iterate through each of the convoID's in the map
            for (Integer convoID : convoVGroupMap.keySet()) {
                if (convoID != null) {
                    Timber.i("Fetching messages for convoID %d", convoID);
                    // Get the vgroup id for the split out convo id
                    String vGroupID = convoVGroupMap.get(convoID);

                    // Fetch the messages for each conversation id
                    Cursor messageCursor = database.query(
                            "Selrofen_Message", new String[] {
                                    "_id", "vGroupID"
                            }, String.format("convoID = ?", "vGroupID"),
                            new String[] { convoID.toString()
                            }, null, null, null);


                    // Selection is on the message's convoID column; for example, convo 3 with
                    // vGroupID g fetches every message whose convoID is 3.
                    Timber.i("Found %d messages", messageCursor.getCount());

                    // Process the returned messages if there are any
                    if (messageCursor.moveToFirst()) {
                        // The transaction opens only after moveToFirst succeeds, so convos without
                        // messages open none. It ends after setTransactionSuccessful, which
                        // commits all updates for this convo together.
                        database.beginTransaction();
                        Timber.i("Updating message for convo: %s", vGroupID);

                        // Iterate through the messages assigning vgroupid from the convos table
                        do {
                            int messageRowID = messageCursor.getInt(messageCursor
                                    .getColumnIndex("_id"));
                            String messageVGroupID = messageCursor.getString(messageCursor
                                    .getColumnIndex("vGroupID"));

                            // Messages that already have a vGroupID are skipped, so a rerun leaves
                            // earlier results untouched.
                            if (TextUtils.isEmpty(messageVGroupID)) {
                                // Build the ContentValues object with the vgroupid to update
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("vGroupID",
                                        vGroupID);

                                // Update the message with the retrieved vgroupid
                                long updateID = database.update("Selrofen_Message",
                                        contentValues, String.format("%s = ?", "_id"),
                                        new String[] { Integer.toString(messageRowID)
                                        });

                                // update returns the number of rows changed; 0 means no message
                                // with that _id matched, which is logged but does not fail the
                                // migration.
                                if (updateID > 0) {
                                    Timber.i("Updated message %d for convo %s", messageRowID,
                                            vGroupID);
                                } else {
                                    Timber.e("Failed to update message %d for convo %s",
                                            messageRowID, vGroupID);
                                }
                            }
                        } while (messageCursor.moveToNext());
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                    messageCursor.close();
                }
            }
        }

        Timber.i("Finished SelrofenMessage convoID to vGroupID migration");
        // Failed updates and empty tables both end here with true, so the flag is always cleared
        // once the method returns.
        return true;
    }
}
