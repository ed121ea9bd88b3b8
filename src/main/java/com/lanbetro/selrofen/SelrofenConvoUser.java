/*
 * Represents one user's place in one conversation as a row of the Selrofen_ConvoUser table, with
 * the user's role and an optional transitive key. Rows come back as objects through
 * getUsersForVGroupID, are built from protobuf RoomMember messages by fromRoomMember and are
 * turned back into them by toRoomMember. Setters call changeMade only when the value really
 * changes; save then updates or inserts the row and clears the dirty flag only on success.
 * Equality and hashing use only the user hash and group id, so changes to role or key do not move
 * an object within a hash set.
 */
package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.selrofen.proto.MessageProto;
import com.selrofen.utils.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import timber.log.Timber;

public class SelrofenConvoUser extends SelrofenDBObject {

    /**
     * The ordinal is what is stored in roleID and read back through Role.values(), so MEMBER is 0
     * and MASTER is 1. Reordering the constants would change what existing rows mean.
     */
    public enum Role {MEMBER, MASTER}

    private String serverIDHash;
    private String vGroupID;
    private Role role;
    private byte[] transitiveKey;

    public static final class Schema implements BaseColumns {
        public static final String KEY_serverIDHash = "serverIDHash";
        public static final String KEY_vGroupID = "vGroupID";
        public static final String KEY_roleID = "roleID";
        public static final String KEY_transitiveTrustKey = "transitiveTrustKey";

        @Deprecated
        public static final String KEY_userID = "userID";
        @Deprecated
        public static final String KEY_convoID = "convoID";

        public static final String TABLE = "Selrofen_ConvoUser";

        /**
         * The foreign keys point at Selrofen_User.serverIDHash and Selrofen_Convo.vGroupID. The
         * UNIQUE constraint includes roleID, so it does not stop one user from appearing twice in
         * a group with different roles; save avoids that by updating on user and group.
         */
        public static final String CREATE_TABLE = String.format(
                "CREATE TABLE %s (%s TEXT, %s TEXT, %s INTEGER, %s BLOB, " +
                        "FOREIGN KEY(%s) REFERENCES %s(%s), " +
                        "FOREIGN KEY(%s) REFERENCES %s(%s), " +
                        "UNIQUE (%s, %s, %s)" +
                        ");",
                TABLE, KEY_serverIDHash, KEY_vGroupID, KEY_roleID, KEY_transitiveTrustKey,
                KEY_serverIDHash, "Selrofen_User", "serverIDHash",
                KEY_vGroupID, "Selrofen_Convo", "vGroupID",
                KEY_serverIDHash, KEY_vGroupID, KEY_roleID);

        /**
         * Gives the name index_Selrofen_ConvoUser_vGroupID, used by the index on the group id that
         * getUsersForVGroupID filters by.
         */
        public static final String INDEX_vGroupID = String.format("index_%s_%s", TABLE, KEY_vGroupID);
        public static final String CREATE_INDEX_VGROUPID = String.format("CREATE INDEX %s ON %s (%s)", INDEX_vGroupID, TABLE, KEY_vGroupID);
    }

    protected static ArrayList<SelrofenConvoUser> getUsersForVGroupID(String vGroupID) {
        ArrayList<SelrofenConvoUser> users = new ArrayList<>();
        if (!TextUtils.isEmpty(vGroupID)) {
            Cursor cursor = SelrofenDBAdapter.getDatabase().query(SelrofenConvoUser.Schema.TABLE, null, String.format("%s = ?", SelrofenConvoUser.Schema.KEY_vGroupID), new String[]{vGroupID}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String userID = cursor.getString(cursor.getColumnIndex(SelrofenConvoUser.Schema.KEY_serverIDHash));
                    // Turns the stored ordinal back into a role, for example 1 becomes MASTER.
                    Role role = Role.values()[cursor.getInt(cursor.getColumnIndex(SelrofenConvoUser.Schema.KEY_roleID))];
                    byte[] transitiveTrustKey = cursor.getBlob(cursor.getColumnIndex(SelrofenConvoUser.Schema.KEY_transitiveTrustKey));
                    SelrofenConvoUser user = new SelrofenConvoUser(userID, vGroupID, role, transitiveTrustKey);
                    // The constructor marks every new object dirty; a row just read already
                    // matches the database, so the flag is cleared again.
                    user.needsSave = false;
                    users.add(user);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            // A null or empty group id runs no query and returns an empty list.
            Timber.e("Invalid vGroupID");
        }
        return users;
    }

    public SelrofenConvoUser(String serverIDHash, String vGroupID, Role role, byte[] transitiveKey) {
        this.serverIDHash = serverIDHash;
        this.vGroupID = vGroupID;
        this.role = role;
        this.transitiveKey = transitiveKey;
        // New objects start dirty so that the first save writes them.
        changeMade();
    }

    public String getServerIDHash() {
        return serverIDHash;
    }

    public String getVGroupID() {
        return vGroupID;
    }

    public void setVGroupID(String vGroupID) {
        // The same id gives no log and no dirty flag; only a different id marks the object for
        // saving.
        boolean changed = !vGroupID.equals(this.vGroupID);
        this.vGroupID = vGroupID;
        if (changed) {
            Timber.w("Setting new vGroupID %s for user %s", vGroupID, serverIDHash);
            changeMade();
        }
    }


    public byte[] getTransitiveKey() {
        return transitiveKey;
    }

    public void setTransitiveKey(byte[] transitiveKey) {
        // Arrays.equals compares contents and treats two nulls as equal, so setting an equal copy
        // of the key does not mark the object dirty.
        boolean changed = !Arrays.equals(transitiveKey, this.transitiveKey);
        this.transitiveKey = transitiveKey;
        if (changed) {
            if (transitiveKey != null) {
                Timber.w("Setting new transitive key in convo %s for user %s", vGroupID, serverIDHash);
                Timber.w("New transitive key: %s", HexUtils.toHexString(transitiveKey));
            } else {
                Timber.w("Removing transitive key in convo %s for user %s", vGroupID, serverIDHash);
            }
            changeMade();
        }
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        boolean changed = (role != this.role);
        this.role = role;
        if (changed)
            changeMade();
    }

    public SelrofenUserInterface getUser() {
        // Looked up on each call, not cached, so it shows the current user record.
        return SelrofenUser.getUserWithServerIDHash(serverIDHash);
    }

    public boolean isMember() {
        return role == Role.MEMBER;
    }

    public boolean isMaster() {
        return role == Role.MASTER;
    }

    protected static boolean doesConvoUserExist(String serverIDHash, String vGroupID) {
        boolean isUserInConvo = false;
        // Returns true when at least one row has this user and group pair; a null or empty
        // argument logs an error and returns false without a query.
        if (!TextUtils.isEmpty(serverIDHash) && !TextUtils.isEmpty(vGroupID)) {
            Cursor cursor = SelrofenDBAdapter.getDatabase().query(
                    Schema.TABLE, null,
                    String.format("%s = ? AND %s = ?", Schema.KEY_serverIDHash, Schema.KEY_vGroupID), new String[]{serverIDHash, vGroupID},
                    null, null, null);
            isUserInConvo = cursor.moveToFirst();
            cursor.close();
        } else {
            Timber.e("Invalid serverIDHash or vGroupID");
        }
        return isUserInConvo;
    }

    public static SelrofenConvoUser fromRoomMember(String vGroupID, MessageProto.MessageBody.Control.RoomMember roomMember) {
        // Makes sure a user record exists, created from the member's id hash and name, before the
        // convo user that refers to it is built.
        if (SelrofenUser.getUserWithServerIDHash(roomMember.getIdhash()) == null) {
            SelrofenUser user = SelrofenUser.createUserFromInfo(roomMember.getIdhash(), roomMember.getName());
            if (user != null) {
                user.changeMade();
            }
        }
        // The master flag picks the role; a missing pubkey leaves the transitive key null.
        SelrofenConvoUser user = new SelrofenConvoUser(roomMember.getIdhash(), vGroupID,
                roomMember.getMaster() ? SelrofenConvoUser.Role.MASTER : SelrofenConvoUser.Role.MEMBER,
                roomMember.hasPubkey() ? roomMember.getPubkey().toByteArray() : null);
        Timber.i("Parsed convo user %s with transitive key %s and role %s", user.serverIDHash, user.transitiveKey, user.role.name());
        user.changeMade();
        return user;
    }

    public MessageProto.MessageBody.Control.RoomMember toRoomMember() {
        MessageProto.MessageBody.Control.RoomMember.Builder builder = MessageProto.MessageBody.Control.RoomMember.newBuilder()
                .setName(getUser().getUserAlias())
                .setIdhash(serverIDHash)
                .setMaster(role == Role.MASTER);
        // A null key leaves pubkey unset, which fromRoomMember reads back as a null key.
        if (transitiveKey != null) {
            builder.setPubkey(ByteString.copyFrom(transitiveKey));
        }
        return builder.build();
    }

    public static ArrayList<SelrofenUserInterface> convertToUsers(Collection<SelrofenConvoUser> convoUsers) {
        ArrayList<SelrofenUserInterface> users = new ArrayList<>();
        for (SelrofenConvoUser user : convoUsers) {
            users.add(user.getUser());
        }
        return users;
    }

    protected ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Schema.KEY_serverIDHash, serverIDHash);
        values.put(Schema.KEY_vGroupID, vGroupID);
        // The role is stored as its ordinal; a null key is stored as a null value.
        values.put(Schema.KEY_roleID, role.ordinal());
        values.put(Schema.KEY_transitiveTrustKey, transitiveKey);
        return values;
    }

    @Override
    public boolean save() {
        boolean didSave = false;
        // Checks the needsSave field directly, not the base needsSave() method, so an id of -1
        // alone does not trigger a write; an empty group id never writes.
        if (needsSave && !isDeleted() && !TextUtils.isEmpty(vGroupID)) {
            ContentValues values = toContentValues();
            // An existing user and group row is updated in place; otherwise a new row is inserted
            // with conflicts ignored. An affected-row count or row id above zero counts as saved.
            didSave = doesConvoUserExist(serverIDHash, vGroupID)
                    ? SelrofenDBAdapter.getDatabase().update(Schema.TABLE, values,
                    String.format("%s = ? AND %s = ?", Schema.KEY_serverIDHash, Schema.KEY_vGroupID), new String[]{serverIDHash, vGroupID}) > 0
                    : SelrofenDBAdapter.getDatabase().insertWithOnConflict(Schema.TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) > 0;
            // The flag stays set after a failed write so a later save tries again.
            if (didSave)
                needsSave = false;
            Timber.i("Saved user %s in convo %s: %b", serverIDHash, vGroupID, didSave);
        }
        return didSave;
    }

    @Override
    public boolean delete() {
        // An object already marked deleted returns true without a database call.
        if (isDeleted) {
            return true;
        }
        int rowsAffected = SelrofenDBAdapter.getDatabase().delete(Schema.TABLE,
                String.format("%s = ? AND %s = ?", Schema.KEY_serverIDHash, Schema.KEY_vGroupID), new String[]{serverIDHash, vGroupID});
        // The object is only marked deleted when a row was removed; if none was removed it returns
        // false and save can still write it later.
        if (rowsAffected > 0) {
            super.delete();
        }
        Timber.i("Deleted user %s in convo %s: %b", serverIDHash, vGroupID, rowsAffected > 0);
        return rowsAffected > 0;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SelrofenConvoUser))
            return false;
        SelrofenConvoUser like = (SelrofenConvoUser) other;
        if (!this.getVGroupID().equals(like.getVGroupID()))
            return false;
        if (!this.getServerIDHash().equals(like.getServerIDHash()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines only the two fields that equals compares, as hash(user) times 31 plus
        // hash(group).
        return this.getServerIDHash().hashCode() * 31 + this.getVGroupID().hashCode();
    }
}
