/*
 * Rewrites every Selrofen_ConvoUser row so it carries its conversation's vGroupID and its user's
 * serverIDHash, found by the row's convoID and userID in Selrofen_Convo and Selrofen_User. Rows
 * where either lookup finds no record or an empty value are deleted instead. Any exception is
 * logged and reported, and the method returns false so MigrationHelper keeps the flag for a retry.
 */
package com.lanbetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selrofen.bugreporter.Severity;
import com.selrofen.bugreporter.SelrofenBugReporter;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import timber.log.Timber;

/**
 * Fills serverIDHash and vGroupID on every Selrofen_ConvoUser row from its convo and user. Rows whose
 * convo or user cannot be resolved are deleted.
 */
public class SelrofenConvoUserMigration implements MigrationHelper.Migration {

    @Override
    public boolean performMigration(Context context, SQLiteDatabase database) {
        Timber.i("Performing SelrofenConvoUser migration");

        try {
            // Selects all columns because roleID and transitiveTrustKey are read from each row and
            // written back in the update.
            Cursor convoUserCursor = database
                    .rawQuery(String.format("SELECT * FROM %s", "Selrofen_ConvoUser"),
                            new String[] {});

            // An empty table skips the loop and still reports success.
            if (convoUserCursor.moveToFirst()) {
                Timber.i("Found %d users to validate", convoUserCursor.getCount());
                do {
                    // Get the convo id for the record
                    int convoID = convoUserCursor
                            .getInt(convoUserCursor.getColumnIndex("convoID"));

                    // Try to lookup the vGroupID for the convo
                    String vGroupID = null;
                    // Looks up the convo by primary key; a missing convo leaves vGroupID null,
                    // which sends the row to deletion below.
                    Cursor convoCursor = database.rawQuery(String.format(
                            "SELECT %s FROM %s WHERE %s = ?",
                            "vGroupID",
                            "Selrofen_Convo",
                            "_id"), new String[] { Integer.toString(convoID)
                    });
                    if (convoCursor.moveToFirst()) {
                        vGroupID = convoCursor
                                .getString(convoCursor
                                        .getColumnIndex("vGroupID"));
                    }
                    // Each inner cursor is closed on every pass, so a large table does not leave
                    // one cursor open per row.
                    convoCursor.close();

                    // Get the user id for the record
                    int userID = convoUserCursor
                            .getInt(convoUserCursor.getColumnIndex("userID"));

                    // Try to get the server id hash for the user
                    String userHash = null;
                    // The same lookup runs against Selrofen_User by _id; a missing user or an
                    // empty hash also sends the row to deletion.
                    Cursor userCursor = database.rawQuery(String.format(
                            "SELECT %s FROM %s WHERE %s = ?",
                            "serverIDHash",
                            "Selrofen_User",
                            "_id"), new String[] { Integer.toString(userID)
                    });

                    if (userCursor.moveToFirst()) {
                        userHash = userCursor
                                .getString(userCursor
                                        .getColumnIndex("serverIDHash"));
                    }

                    userCursor.close();

                    // Validate the data
                    if (!TextUtils.isEmpty(vGroupID) && !TextUtils.isEmpty(userHash)) {
                        // Grab the roleID and ttk for the conversation
                        int roleID = convoUserCursor
                                .getInt(convoUserCursor.getColumnIndex("roleID"));
                        // roleID and transitiveTrustKey are written back with their own values, so
                        // only serverIDHash and vGroupID actually change.
                        byte[] ttk = convoUserCursor
                                .getBlob(convoUserCursor.getColumnIndex("transitiveTrustKey"));

                        // Update the convo user in the database
                        ContentValues values = new ContentValues();
                        values.put("serverIDHash", userHash);
                        values.put("vGroupID", vGroupID);
                        values.put("roleID", roleID);
                        values.put("transitiveTrustKey", ttk);

                        // Matches on convoID and userID instead of a row id, so every row sharing
                        // that pair is updated alike. For convo 5 with vGroupID g and user 9 with
                        // hash h, each such row gets g and h.
                        database.update("Selrofen_ConvoUser", values,
                                String.format(
                                        "%s = ? AND %s = ?", "convoID", "userID"
                                ),
                                new String[] { Integer.toString(convoID), Integer.toString(userID)
                                });

                        Timber.i("Migrated user %d for convo %d to %s for %s", userID, convoID, userHash, vGroupID);
                    } else {
                        // Remove the bad row from the database
                        database.delete("Selrofen_ConvoUser",
                                String.format(
                                        "%s = ? AND %s = ?", "convoID", "userID"
                                ),
                                new String[] { Integer.toString(convoID), Integer.toString(userID)
                                });

                        // For example, if convo 5's Selrofen_Convo row has an empty vGroupID,
                        // every Selrofen_ConvoUser row for convo 5 and user 9 is removed, matched
                        // by the same pair.
                        Timber.i("Deleted user %d for convo %d", userID, convoID);
                    }
                } while (convoUserCursor.moveToNext());
            }
            convoUserCursor.close();

            Timber.i("Successfully finished SelrofenConvoUser migration");
            return true;
        } catch (Exception e) {
            // No transaction wraps the loop, so rows updated or deleted before an exception stay
            // changed, and a rerun processes them again in the same way.
            Timber.e(e);
            SelrofenBugReporter.report(e, Severity.ERROR);
            return false;
        }
    }
}
