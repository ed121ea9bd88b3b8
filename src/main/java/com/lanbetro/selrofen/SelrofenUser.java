/*
 * Keeps one row of the Selrofen_User table as a mutable object. Its name, alias, image and signing
 * key are held both as ciphered blobs and as cleartext that is decoded on demand, and the active
 * session's crypto context does the ciphering in both directions. A static map keyed by
 * serverIDHash holds the loaded users; it is filled from the whole table on first access, and
 * lookups by alias, userIDHash or row id scan it. Setters of stored fields call changeMade, at
 * least when they change a value, which marks the object through the superclass and then re-puts
 * it in the map and calls save, so edits reach the database at once subject to save's own checks.
 * save writes every column, posts a UserUpdateEvent when a setter raised needsUpdateEvent, and
 * saves the user's apps; validator apps stay in memory only.
 */
package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lanbetro.R;
import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.lanbetro.util.CoreUtils;
import com.selrofen.bugreporter.Severity;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.crypto.CipherResult;
import com.selrofen.crypto.Context;
import com.selrofen.repository.SelrofenUserStub;
import com.selrofen.session.Session;
import com.selrofen.session.events.UserUpdateEvent;
import com.selrofen.status.UserPresence;
import com.selrofen.util.ExcludeFromJacocoGeneratedReport;
import com.selrofen.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import timber.log.Timber;

/**
 * This class represents a user in the Selrofen Session. It connects to an instance/row of the Selrofen_User database table.
 * <p>
 * It requires an active session, whose crypto context is used to encode and decode the user's secure fields.
 *
 * @see SelrofenDBObject
 * @see Schema
 */
@SuppressWarnings( {"WeakerAccess", "NestedTryStatement"})
public class SelrofenUser extends SelrofenDBObject implements SelrofenUserInterface {
	/////////////////////////////
	// Class TimeFrame Constants
	/////////////////////////////
	/**
	 * Time since the last message within which a user counts as recent
	 */
	private static final long TIMEFRAME_RECENT = TimeUnit.DAYS.toSeconds(7);
	/**
	 * Time after being seen at which a user is no longer new
	 */
	private static final long TIMEFRAME_NEW = TimeUnit.DAYS.toSeconds(1);

	/////////////////
	// Class Members
	/////////////////
	/**
	 * Cached list to hold all the User objects, keyed by serverIDHash.
	 */
	private static ConcurrentHashMap<String, SelrofenUser> userCacheList = null;

	// Monitor taken in getUserCache around creating and filling userCacheList; clearUserCache does
	// not take it.
	private static final Object userCacheLock = new Object();




	///////////////////////
	// Object State Members
	///////////////////////
	////////
	// Data
	////////
	/**
	 * Hash value of the serverID for the user.
	 */
	private String serverIDHash = null;
	/**
	 * Computed hash value of the user ID (computed using a user-level secure hash).
	 */
	private String userIDHash = null;
	/**
	 * Cleartext value of user alias (can also be username - depending on destination)
	 */
	private String userAlias = "";
	/**
	 * Secure hash of the user alias.
	 */
	private String userAliasHash = null;
	/**
	 * Decoded user image.
	 */
	private Bitmap userImage = null;
	/**
	 * Stored cleartext of the username for this user
	 */
	private String userName = null;
	// Ciphered user ID blob from the UserIDSecure column; getServerIdHash deciphers it whenever
	// serverIDHash is empty.
	private byte[] userIDSecure;
	// Ciphered alias and name blobs; decodeUserProperties fills userAlias and userName from them,
	// and the setters replace them through encodeUserName.
	private byte[] userAliasSecure;
	private byte[] userNameSecure;
	// Ciphered signing key from the userSigningKey column; userSigningKey caches a plaintext form
	// and userSigningKeyHash a hash, both fetched natively, and updateUserLevelInfo nulls both
	// when this blob is replaced.
	private byte[] userSKeySecure;
	// Read from and written back to the uspsSecure column unchanged; nothing in this class
	// deciphers it.
	private byte[] uspSecure;
	// Ciphered JPEG bytes of the profile image; userImage caches the decoded Bitmap built from
	// them.
	private byte[] userImageSecure;
	private byte[] userSigningKey;
	private byte[] userSigningKeyHash;
	// Set only when decodeUserProperties gets through both blobs without a deciphering failure.
	private boolean isDecoded;

	/////////
	// Schema
	/////////
	private boolean isHidden = false;
	private boolean isStarred = false;
	private boolean isBlocked = false;
	private boolean isBotUser = false;
	private boolean isRetentionBot = false;
	// New objects start flagged for a profile refresh; this flag is stored as 1/0 and read back
	// with == 1, while the other flags are read with != 0.
	private boolean isNew = false, needsProfileUpdate = true, isMuted = false;
	// Times from the app clock or from callers; isNew, isRecent and getPresenceStatus compare
	// differences of these against the TIMEFRAME constants and fixed thresholds.
	private long timeSeen = 0, lastMessaged = 0, lastRefreshTime = 0, lastActivityTime = 0;
	// Default for users not loaded from a row: 1 when SelrofenCore.isMessenger() is true, else 0;
	// isInNetwork falls back to it only when networkID is empty.
	private int networkFlag = (SelrofenCore.isMessenger() ? 1 : 0);
	private String networkID = null;
	private String customName = null;
	private String source = null;
	private String domain = null;
	private int securityLevel = 0;
	private String countryCode = null;
	private String phoneNumber = null;
	// isActive and hasDevices default to true, crsVersion to 1 and crossBoundary to -1, matching
	// the column defaults in CREATE_TABLE and the ALTER statements.
	private boolean isActive = true;
	private boolean hasDevices = true;
	private boolean isSuspended = false;
	private boolean isNonFederated = false;
	private long crsVersion = 1;
	private int accountType = 0;
	private int crossBoundary = -1;
	/**
	 * There are certain events that can cause changes to a user that are not automatically saved, and
	 * notifications need to be posted.  This flag will denote whether a notification should be post
	 * for the user on a save.
	 */
	protected boolean needsUpdateEvent = false;
	// Stored as the enum's integer value; getUserVerificationStatus maps it back through
	// fromValue.
	private int verifyStatus = SelrofenUserVerificationStatus.UNVERIFIED.getValue();
	// Null means not loaded yet; getAppsInternal loads the list on first use, and refreshFromDB
	// reloads it.
	private ArrayList<SelrofenApp> apps;

	////////////////
	// Methods
	/////////////////

	/**
	 * Creates an empty user that is not loaded from the database.
	 */
	private SelrofenUser() {
		// Leaves id at the superclass default; createUserFromServerIDHash builds users this way
		// without touching the database.
		super();
	}

	// Any id of 0 or more is loaded from its row, and refreshFromDB then also caches and saves the
	// user; -1 yields an empty user, which cacheAllUsers relies on to copy fields itself without a
	// second query or a premature cache put.
	protected SelrofenUser(int databaseID) {
		super();

		if (databaseID > -1) {
			id = databaseID;
			refreshFromDB();
		}
	}

	/**
	 * Creates a user from the current row of a Selrofen_User cursor.
	 */
	public SelrofenUser(Cursor c) {
		super();

		// Every column read below must be in the cursor's projection; the cursor is not moved, and
		// nothing here caches or saves the user.
		id = c.getInt(c.getColumnIndex(Schema._ID));
		serverIDHash = c.getString(c.getColumnIndex(Schema.KEY_serverIDHash));
		userIDHash = c.getString(c.getColumnIndex(Schema.KEY_userIDHash));
		userIDSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userIDSecure));
		userAlias = c.getString(c.getColumnIndex(Schema.KEY_userAlias));
		userAliasHash = c.getString(c.getColumnIndex(Schema.KEY_userAliasHash));
		userAliasSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userAliasSecure));
		userNameSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userNameSecure));
		uspSecure = c.getBlob(c.getColumnIndex(Schema.KEY_uspsSecure));
		userImageSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userImageSecure));
		userSKeySecure = c.getBlob(c.getColumnIndex(Schema.KEY_userSigningKey));
		isHidden = c.getInt(c.getColumnIndex(Schema.KEY_isHidden)) != 0;
		isStarred = c.getInt(c.getColumnIndex(Schema.KEY_isStarred)) != 0;
		isBlocked = c.getInt(c.getColumnIndex(Schema.KEY_isBlocked)) != 0;
		isBotUser = c.getInt(c.getColumnIndex(Schema.KEY_isBot)) != 0;
		isNew = c.getInt(c.getColumnIndex(Schema.KEY_isNew)) != 0;
		isMuted = c.getInt(c.getColumnIndex(Schema.KEY_isMuted)) != 0;
		timeSeen = c.getInt(c.getColumnIndex(Schema.KEY_timeSeen));
		verifyStatus = c.getInt(c.getColumnIndex(Schema.KEY_verificationStatus));
		lastMessaged = c.getLong(c.getColumnIndex(Schema.KEY_lastMessaged));
		lastRefreshTime = c.getLong(c.getColumnIndex(Schema.KEY_lastRefreshTime));
		lastActivityTime = c.getLong(c.getColumnIndex(Schema.KEY_lastActivityTime));
		networkFlag = c.getInt(c.getColumnIndex(Schema.KEY_networkFlag));
		networkID = c.getString(c.getColumnIndex(Schema.KEY_networkID));
		customName = c.getString(c.getColumnIndex(Schema.KEY_customName));
		needsProfileUpdate = c.getInt(c.getColumnIndex(Schema.KEY_needsProfileRefresh)) == 1;
		source = c.getString(c.getColumnIndex(Schema.KEY_source));
		accountType = c.getInt(c.getColumnIndex(Schema.KEY_accountType));
		domain = c.getString(c.getColumnIndex(Schema.KEY_domain));
		securityLevel = c.getInt(c.getColumnIndex(Schema.KEY_securityLevel));
		isActive = c.getInt(c.getColumnIndex(Schema.KEY_isActive)) != 0;
		hasDevices = c.getInt(c.getColumnIndex(Schema.KEY_hasDevices)) != 0;
		isSuspended = c.getInt(c.getColumnIndex(Schema.KEY_isSuspended)) != 0;
		isNonFederated = c.getInt(c.getColumnIndex(Schema.KEY_isNonFederated)) != 0;
		crsVersion = c.getLong(c.getColumnIndex(Schema.KEY_crsVersion));
		countryCode = c.getString(c.getColumnIndex(Schema.KEY_countryCode));
		phoneNumber = c.getString(c.getColumnIndex(Schema.KEY_phoneNumber));
		crossBoundary = c.getInt(c.getColumnIndex(Schema.KEY_crossBoundary));
		// userAlias was read from its text column above, so deciphering happens only when that
		// text is empty, or when the cleartext name is missing and a ciphered name exists.
		decodeUserProperties();
	}

	// Null-or-zero-length test used by the lookups and comparators; unlike the name accessors it
	// does not treat whitespace-only strings as empty.
	protected static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}


	////////
	// Static User Helpers
	////////

	/**
	 * Returns the self user (user that is currently logged in).
	 */
	@ExcludeFromJacocoGeneratedReport
	public static SelrofenUser getSelfUser() {
		// Looks first in the cache by treating the session username as an alias, which may load
		// the whole table; on a miss it queries the table by the alias hash that native code
		// derives from that username.
		String username = SelrofenSession.getActiveSession().getUsername();
		SelrofenUser user = getUserWithAlias(username);

		if (user == null) {
			Timber.i("User not found in cache, checking database");
			// Search database on hash alias
			String aliasHash = activeSessionGetSecureAlias(username, new SelrofenStatus(1));
			Timber.d("Searching using alias %s and aliasHash %s", username, aliasHash);

			SQLiteDatabase db = SelrofenDBAdapter.getDatabase();
			// Only _ID is selected; the int constructor then reads the full row, caches and saves
			// it, and addUserToCache repeats the put with the same key.
			Cursor c = db.query(Schema.TABLE, new String[] { Schema._ID }, String.format("%s = ?", Schema.KEY_userAliasHash), new String[] { aliasHash }, null, null, null);

			if (c.moveToFirst()) {
				int userID = c.getInt(c.getColumnIndex(Schema._ID));
				Timber.i("Found self user in database with ID: %d", userID);
				user = new SelrofenUser(userID);
				addUserToCache(user);
			}
			c.close();
		} else {
			// A cached self user is re-read so its stored fields match the row; refreshFromDB
			// keeps the in-memory cleartext alias and name.
			user.refreshFromDB();
		}

		if (user != null) {
			return user;
		}

		// Reached only when neither the cache nor the table has a user for the session username.
		throw new IllegalStateException("Unable to find the app user!");
	}

	@ExcludeFromJacocoGeneratedReport
	public static boolean doesSelfUserExist() {
		// Queries the table directly and skips the cache, so the answer reflects stored rows only.
		String username = SelrofenCore.coreContext.getSessionManager().getActiveSession().getUsername();
		String aliasHash = activeSessionGetSecureAlias(username, new SelrofenStatus(1));
		SQLiteDatabase db = SelrofenDBAdapter.getDatabase();
		Cursor c = db.query(Schema.TABLE, new String[] { Schema._ID }, String.format("%s = ?", Schema.KEY_userAliasHash), new String[] { aliasHash }, null, null, null);

		boolean contains = c.moveToFirst();
		c.close();
		return contains;
	}

	@ExcludeFromJacocoGeneratedReport
	public static SelrofenUser generateSelfUser() {
		Timber.i("Creating new self user");

		// Native code supplies the object; the fields below are assigned directly, so nothing is
		// cached, saved or flagged for contact backup here.
		SelrofenUser user = activeSessionGetSelfUserWrapper();
		user.id = 1;  // 1 is the loggedInUserID
		user.isHidden = true;
		user.networkFlag = 1;
		user.verifyStatus = SelrofenUserVerificationStatus.VERIFIED.getValue();

		Timber.i("Created new self user with id: %s", user.getServerIdHash());
		return user;
	}

	/**
	 * This adds all users to the cache.
	 */
	private static void cacheAllUsers() {
		// Called only from getUserCache after the map has been assigned, so the nested
		// addUserToCache calls can reach the map.
		Timber.i("Caching all database users");

		long tick = System.currentTimeMillis();
		SelrofenUser listUser;
		// The query below passes an empty column list, which selects every column as the reads in
		// the loop require.
		SQLiteDatabase db = SelrofenDBAdapter.getDatabase();

		//Get users from db
		Cursor c = db.query(Schema.TABLE, new String[] {}, null, null, null, null, null);

		if (c.moveToFirst()) {
			do {
				long tick_user = System.currentTimeMillis();
				// -1 keeps the constructor from querying or caching; the fields are copied from
				// this cursor row instead, mirroring the Cursor constructor and refreshFromDB.
				listUser = new SelrofenUser(-1);
				listUser.id = c.getInt(c.getColumnIndex(Schema._ID));
				listUser.serverIDHash = c.getString(c.getColumnIndex(Schema.KEY_serverIDHash));
				listUser.userIDHash = c.getString(c.getColumnIndex(Schema.KEY_userIDHash));
				listUser.userIDSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userIDSecure));
				listUser.userAliasHash = c.getString(c.getColumnIndex(Schema.KEY_userAliasHash));
				listUser.userAliasSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userAliasSecure));
				listUser.userNameSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userNameSecure));
				listUser.uspSecure = c.getBlob(c.getColumnIndex(Schema.KEY_uspsSecure));
				listUser.userImageSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userImageSecure));
				listUser.userSKeySecure = c.getBlob(c.getColumnIndex(Schema.KEY_userSigningKey));
				listUser.isHidden = c.getInt(c.getColumnIndex(Schema.KEY_isHidden)) != 0;
				listUser.isStarred = c.getInt(c.getColumnIndex(Schema.KEY_isStarred)) != 0;
				listUser.isBlocked = c.getInt(c.getColumnIndex(Schema.KEY_isBlocked)) != 0;
				listUser.isBotUser = c.getInt(c.getColumnIndex(Schema.KEY_isBot)) != 0;
				listUser.isNew = c.getInt(c.getColumnIndex(Schema.KEY_isNew)) != 0;
				listUser.isMuted = c.getInt(c.getColumnIndex(Schema.KEY_isMuted)) != 0;
				listUser.timeSeen = c.getInt(c.getColumnIndex(Schema.KEY_timeSeen));
				listUser.verifyStatus = c.getInt(c.getColumnIndex(Schema.KEY_verificationStatus));
				listUser.lastMessaged = c.getLong(c.getColumnIndex(Schema.KEY_lastMessaged));
				listUser.lastRefreshTime = c.getLong(c.getColumnIndex(Schema.KEY_lastRefreshTime));
				listUser.lastActivityTime = c.getLong(c.getColumnIndex(Schema.KEY_lastActivityTime));
				listUser.networkFlag = c.getInt(c.getColumnIndex(Schema.KEY_networkFlag));
				listUser.networkID = c.getString(c.getColumnIndex(Schema.KEY_networkID));
				listUser.customName = c.getString(c.getColumnIndex(Schema.KEY_customName));
				listUser.needsProfileUpdate = c.getInt(c.getColumnIndex(Schema.KEY_needsProfileRefresh)) == 1;
				listUser.source = c.getString(c.getColumnIndex(Schema.KEY_source));
				listUser.accountType = c.getInt(c.getColumnIndex(Schema.KEY_accountType));
				listUser.domain = c.getString(c.getColumnIndex(Schema.KEY_domain));
				listUser.securityLevel = c.getInt(c.getColumnIndex(Schema.KEY_securityLevel));
				listUser.isActive = c.getInt(c.getColumnIndex(Schema.KEY_isActive)) != 0;
				listUser.hasDevices = c.getInt(c.getColumnIndex(Schema.KEY_hasDevices)) != 0;
				listUser.isSuspended = c.getInt(c.getColumnIndex(Schema.KEY_isSuspended)) != 0;
				listUser.isNonFederated = c.getInt(c.getColumnIndex(Schema.KEY_isNonFederated)) != 0;
				listUser.crsVersion = c.getLong(c.getColumnIndex(Schema.KEY_crsVersion));
				listUser.countryCode = c.getString(c.getColumnIndex(Schema.KEY_countryCode));
				listUser.phoneNumber = c.getString(c.getColumnIndex(Schema.KEY_phoneNumber));
				listUser.crossBoundary = c.getInt(c.getColumnIndex(Schema.KEY_crossBoundary));
				// Deciphering first gives the log line a real alias; addUserToCache then keys the
				// user by serverIDHash and calls save, which returns at once unless needsSave
				// reports pending changes.
				listUser.decodeUserProperties();
				addUserToCache(listUser);
				Timber.d("Cached user %d with alias %s in %dms", listUser.getID(), listUser.getUserAlias(), System.currentTimeMillis() - tick_user);
			}
			while (c.moveToNext());
		}

		c.close();

		// userCacheList is non-null here because getUserCache assigns it before calling
		// cacheAllUsers.
		Timber.d("Found %d users in %dms", userCacheList.size(), System.currentTimeMillis() - tick);
	}

	/**
	 * Lazily creates the cache and loads all users from the database into it.
	 */
	private static synchronized ConcurrentHashMap<String, SelrofenUser> getUserCache() {
		// The static synchronized modifier and this block both serialize callers, and Java
		// monitors are reentrant, so cacheAllUsers can call back into this method on the same
		// thread. Because the map is assigned before cacheAllUsers runs, those nested calls see it
		// and do not start a second load.
		synchronized (userCacheLock) {
			if (userCacheList == null) {
				synchronized (userCacheLock) {
					Timber.i("Creating new user cache list");

					userCacheList = new ConcurrentHashMap<>();
					cacheAllUsers();
				}
			}
			return userCacheList;
		}
	}

	/**
	 * This returns a list of all users in the cache.
	 *
	 * @return An array list containing SelrofenUser objects
	 */
	public static ArrayList<SelrofenUser> getUserCacheList() {
		// Same as getUserCacheList(false): hidden and aliasless users are left out.
		return getUserCacheList(false);
	}

	public static ArrayList<SelrofenUser> getUserCacheList(boolean includeHidden) {
		ArrayList<SelrofenUser> retusers = new ArrayList<SelrofenUser>();
		for (SelrofenUser user : getUserCache().values()) {
			// Without includeHidden, hidden users, users whose networkID is "0" and users without
			// an alias are skipped; getUserAlias returns the unknown-user label instead of an
			// empty string, so the alias tests skip a user only if that label is itself empty.
			if (!includeHidden && (user.isHidden() || user.getNetworkID().equals("0") || user.getUserAlias() == null || user.getUserAlias().isEmpty())) {
				continue;
			}

			retusers.add(user);
		}
		// The map has no order, so the result is sorted with selrofenUserInterfaceComparator.
		Collections.sort(retusers, selrofenUserInterfaceComparator);
		return retusers;
	}

	private static void addUserToCache(SelrofenUser wu) {
		// Users with no serverIDHash, even after getServerIdHash tries to decipher userIDSecure,
		// and retention bots are neither cached nor saved here. A put with an existing key
		// replaces the earlier object held for that serverIDHash.
		if ((wu.getServerIdHash() != null) && !wu.isRetentionBot) {
			getUserCache().put(wu.getServerIdHash(), wu);
			// This call is what makes every changeMade write through to the database; save returns
			// early when nothing is pending.
			wu.save();
		}
	}

	public static void clearUserCache() {
		Timber.i("Clearing user cache");
		// Reads the static field without userCacheLock; nulling it makes the next getUserCache
		// reload every row from the table.
		if (userCacheList != null) {
			userCacheList.clear();
		}

		userCacheList = null;
		// Only a request for garbage collection; it does not guarantee a collection.
		System.gc();
	}

	public static SelrofenUser getUserWithServerIDHash(String requestedServerIID) {
		// Direct map lookup, since the cache key is the serverIDHash; empty input returns null
		// without touching the cache.
		if (!isEmpty(requestedServerIID)) {
			SelrofenUser retuser = getUserCache().get(requestedServerIID);
			if (retuser != null) {
				return retuser;
			}
		}

		Timber.d("getUserWithServerIDHash: returning null user for serverIDHash: %s", requestedServerIID);
		return null;
	}

	public static SelrofenUser getUserWithUserIDHash(String requesteduserID) {
		if (!isEmpty(requesteduserID)) {
			// Linear scan, because the map is not keyed by userIDHash; the first match in the
			// map's iteration order is returned.
			for (SelrofenUser retuser : getUserCache().values()) {
				if (requesteduserID.equals(retuser.getUserIDHash())) {
					return retuser;
				}
			}
		}

		Timber.d("getUserWithUserIDHash: returning null user for userIDHash: %s", requesteduserID);
		return null;
	}

	public static SelrofenUser getUserWithAlias(String alias) {
		if (!isEmpty(alias)) {
			// Compares decoded aliases, which may decipher each user's blobs on the way; a user
			// without an alias reports the unknown-user label, so searching for that label can
			// match such a user.
			for (SelrofenUser retuser : getUserCache().values()) {
				if ((retuser.getUserAlias() != null) && retuser.getUserAlias().equals(alias)) {
					return retuser;
				}
			}
		}
		Timber.w("Unable to find user with alias");
		Timber.d("Unable to find user with alias: %s", alias);
		return null;
	}

	private static int getIDForExistingUserIDHash(String requesteduserID) {
		if (!isEmpty(requesteduserID)) {
			// The given hash is used directly as a map key; a miss returns -1, which makes the
			// delegating constructor skip loading a row.
			SelrofenUser retuser = getUserCache().get(requesteduserID);
			if (retuser != null) {
				return retuser.getID();
			}
		}

		Timber.w("Unable to find id for userIDHash: %s", requesteduserID);
		return -1;
	}

	public static SelrofenUser getUserWithID(int requestedUserID) {
		// Linear scan; row ids are not map keys.
		for (SelrofenUser user : getUserCache().values()) {
			if (user.getID() == requestedUserID) {
				return user;
			}
		}

		Timber.w("Unable to find user with id: %d", requestedUserID);
		return null;
	}

	/**
	 * Returns the user with the given userIDHash updated with the provided data, or creates a new one.
	 * Starred, hidden, blocked and custom name are only applied for backup data.
	 */
	public static SelrofenUser getUserWithID(String userIDHash, String userAliasHash, byte[] userIDSecure, byte[] userAliasSecure,
	                                      byte[] userNameSecure, byte[] userSKeySecure, byte[] uspSecure, byte[] userImageSecure,
	                                      boolean isStarred, boolean isHidden, boolean isBlocked, int verificationStatus,
	                                      String customName, boolean fromBackup, int timeSeen, String networkID, boolean isBot) {
		// An existing user is re-read from its row and then merged through updateUserLevelInfo;
		// otherwise the private constructor first looks up a row id for the hash and then merges
		// the same data.
		SelrofenUser user = getUserWithUserIDHash(userIDHash);
		if (user != null) {
			user.refreshFromDB();
			Timber.i("Updating user with new info from library");
			user.updateUserLevelInfo(userAliasHash, userAliasSecure, userNameSecure, userSKeySecure);
		} else {
			Timber.i("Creating new user from library");
			user = new SelrofenUser(userIDHash, userAliasHash, userIDSecure, userAliasSecure, userNameSecure, userSKeySecure, uspSecure, timeSeen);
		}

		if (fromBackup) {
			Timber.i("Updating user with backup data");
			// Backup values are assigned directly, without changeMade or the contact-backup flag
			// that the matching setters raise.
			user.isStarred = isStarred;
			user.isHidden = isHidden;
			user.isBlocked = isBlocked;
			user.customName = customName;
		}

		// An empty networkID leaves the current one untouched.
		if (!isEmpty(networkID)) {
			user.setNetworkID(networkID);
		}

		// The bot flag can be set here but never cleared: a user already marked as a bot keeps it
		// whatever isBot says.
		if (!user.isBot()) {
			user.setIsBot(isBot);
		}

		return user;
	}

	/**
	 * Orders users by primary name: letters first, then digits, then other characters;
	 * ASCII before non-ASCII; the alias breaks remaining ties.
	 */
	public static Comparator<SelrofenUserStub> selrofenUserStubComparator = new Comparator<SelrofenUserStub>() {
		// Orders names in tiers; each tier below returns as soon as the two names differ in it.
		public int compare(SelrofenUserStub wus1, SelrofenUserStub wus2) {
			String w1n = wus1.getPrimaryName();
			String w2n = wus2.getPrimaryName();

			// Empty names sort last; two empty names compare equal even when their aliases differ.
			if (TextUtils.isEmpty(w1n) && !TextUtils.isEmpty(w2n)) {
				return 1;
			} else if (!TextUtils.isEmpty(w1n) && TextUtils.isEmpty(w2n)) {
				return -1;
			} else if (TextUtils.isEmpty(w1n) && TextUtils.isEmpty(w2n)) {
				return 0;
			}

			// Prioritize letters above anything else
			if (Character.isLetter(w1n.charAt(0)) && !Character.isLetter(w2n.charAt(0))) {
				// "Zoe" sorts before "7up" and "#tag", since only its first character is a letter.
				return -1;
			} else if (!Character.isLetter(w1n.charAt(0)) && Character.isLetter(w2n.charAt(0))) {
				return 1;
			}
			// Both initials are non-letters: "7up" precedes "#tag" (digit first); two digits or
			// two symbols fall back to case-insensitive order, with no alias tie-break.
			if ((!Character.isLetter(w1n.charAt(0))) && (!Character.isLetter(w2n.charAt(0)))) {
				// Numbers before special characters
				if (Character.isDigit(w1n.charAt(0)) && !Character.isDigit(w2n.charAt(0))) {
					return -1;
				} else if (!Character.isDigit(w1n.charAt(0)) && Character.isDigit(w2n.charAt(0))) {
					return 1;
				}
				return w1n.compareToIgnoreCase(w2n);
			}
			// ASCII letters before non-ASCII
			if (CoreUtils.isAscii(w1n.charAt(0)) && !CoreUtils.isAscii(w2n.charAt(0))) {
				// Both initials are letters: an ASCII initial precedes a non-ASCII one, so "Zed"
				// precedes "Émile".
				return -1;
			} else if (!CoreUtils.isAscii(w1n.charAt(0)) && CoreUtils.isAscii(w2n.charAt(0))) {
				return 1;
			}
			int c = w1n.compareToIgnoreCase(w2n);
			if (c != 0) { return c; }
			// Case-insensitive ties are split by code point, so "Anna" (A is 65) precedes "anna"
			// (a is 97); only exactly equal names reach the alias comparison.
			c = w1n.compareTo(w2n);
			if (c != 0) { return c; }

			// Lastly, compare by alias
			return wus1.getAlias().compareToIgnoreCase(wus2.getAlias());
		}
	};

	// Same tiers as selrofenUserStubComparator, for SelrofenUserInterface, using this class's
	// isEmpty, which like TextUtils.isEmpty treats null and "" as empty.
	public static Comparator<SelrofenUserInterface> selrofenUserInterfaceComparator = new Comparator<SelrofenUserInterface>() {
		public int compare(SelrofenUserInterface wui, SelrofenUserInterface wui2) {
			String w1n = wui.getPrimaryName();
			String w2n = wui2.getPrimaryName();

			if (isEmpty(w1n) && !isEmpty(w2n)) {
				return 1;
			} else if (!isEmpty(w1n) && isEmpty(w2n)) {
				return -1;
			} else if (isEmpty(w1n) && isEmpty(w2n)) {
				return 0;
			}

			// Prioritize letters above anything else
			if (Character.isLetter(w1n.charAt(0)) && !Character.isLetter(w2n.charAt(0))) {
				return -1;
			} else if (!Character.isLetter(w1n.charAt(0)) && Character.isLetter(w2n.charAt(0))) {
				return 1;
			}
			if ((!Character.isLetter(w1n.charAt(0))) && (!Character.isLetter(w2n.charAt(0)))) {
				// Numbers before special characters
				if (Character.isDigit(w1n.charAt(0)) && !Character.isDigit(w2n.charAt(0))) {
					return -1;
				} else if (!Character.isDigit(w1n.charAt(0)) && Character.isDigit(w2n.charAt(0))) {
					return 1;
				}
				return w1n.compareToIgnoreCase(w2n);
			}
			// ASCII letters before non-ASCII
			if (CoreUtils.isAscii(w1n.charAt(0)) && !CoreUtils.isAscii(w2n.charAt(0))) {
				return -1;
			} else if (!CoreUtils.isAscii(w1n.charAt(0)) && CoreUtils.isAscii(w2n.charAt(0))) {
				return 1;
			}
			int c = w1n.compareToIgnoreCase(w2n);
			if (c != 0) { return c; }
			c = w1n.compareTo(w2n);
			// For SelrofenUser the alias tie-break below never sees null, because a missing alias
			// is reported as the unknown-user label.
			if (c != 0) { return c; }

			// Lastly, compare by alias
			return wui.getUserAlias().compareToIgnoreCase(wui2.getUserAlias());
		}
	};

	/**
	 * Updates the alias of a user
	 */
	public static void updateUserAlias(SelrofenUser user, String alias) {
		// A user with no alias is compared through the unknown-user label; setUserAlias throws
		// InvalidParameterException when the alias cannot be enciphered, for instance with no
		// active session.
		if (user.getUserAlias().equals(alias)) { return; }
		user.setUserAlias(alias);
	}

	@ExcludeFromJacocoGeneratedReport
	public static SelrofenUser createNewUserWithAlias(String userAlias) {
		// The cache is tried first; only a miss asks native code to create a user, and a status
		// error there is reported and yields null.
		SelrofenUser user = getUserWithAlias(userAlias);

		if (user == null) {
			SelrofenStatus selrofenStatus = new SelrofenStatus(1);
			user = activeSessionCreateUserWithUsername(userAlias, selrofenStatus);

			if (selrofenStatus.isError()) {
				SelrofenBugReporter.report(new Exception("Error creating new user from alias. SelrofenStatus: " + selrofenStatus.getValue()), Severity.ERROR);
				return null;
			}
		}

		String unknownUser = SelrofenCore.coreContext.getContext().getString(R.string.unknown_user);
		// An empty alias or the unknown-user label is replaced by the requested alias; a cached
		// user with another alias keeps it.
		if (isEmpty(user.getUserAlias()) || user.getUserAlias().equals(unknownUser)) {
			user.setUserAlias(userAlias);
		}

		return user;
	}

	@ExcludeFromJacocoGeneratedReport
	public static SelrofenUser createNewBotUser(String serverIDHash, String alias, String publickey) {
		// Creation needs compliance mode, then a per-edition check: enterprise checks the device
		// config, pro needs an active session whose settings enable the compliance bot, and other
		// editions need compliance mode only.
		if (!SelrofenCore.isInComplianceMode()) {
			Timber.e("App is not in compliance mode, skipping bot creation");
			return null;
		}

		if (SelrofenCore.isEnterprise()) {
			if (!SelrofenCore.getDeviceConfig().isComplianceBotEnabled()) {
				Timber.e("Config does not have compliance enabled, skipping bot creation");
				return null;
			}
		} else if (SelrofenCore.isPro()) {
			Session session = SelrofenCore.coreContext.getSessionManager().getActiveSession();

			if (session == null) {
				Timber.e("User is not logged in, skipping bot creation");
				return null;
			}

			if (!session.getSettings().isComplianceBotEnabled()) {
				Timber.e("Network does not have compliance enabled, skipping bot creation");
				return null;
			}
		}

		if (!isEmpty(alias) && !isEmpty(publickey)) {
			// A user already cached under this serverIDHash is updated instead of duplicated; a
			// new one is created natively from the alias, not from the given serverIDHash.
			SelrofenUser user = getUserWithServerIDHash(serverIDHash);

			if (user == null) {
				Timber.d("Creating new bot user alias %s (%s)", alias, serverIDHash);
				SelrofenStatus selrofenStatus = new SelrofenStatus(1);
				user = activeSessionCreateUserWithUsername(alias, selrofenStatus);

				if ((user == null) || selrofenStatus.isError()) {
					Timber.e("Error generating bot user: %d", selrofenStatus.getValue());
					return null;
				}
			} else {
				Timber.w("Bot user %s already exists", serverIDHash);
			}

			Timber.i("Updating new bot user alias");
			user.setUserAlias(alias);

			// A non-empty decoded key completes the bot; an empty result deletes the user, a
			// freshly created one included, and null is returned.
			byte[] key = HexUtils.fromHex(publickey);

			if (key.length > 0) {
				Timber.i("Updating new bot user signing key");
				// setUserSigningKey ciphers the key locally; hiding keeps the bot out of
				// getUserCacheList(false), and the VERIFIED status is set before the cache put
				// that saves it.
				user.setUserSigningKey(key);
				user.setIsHidden(true);
				user.setUserVerificationStatus(SelrofenUserVerificationStatus.VERIFIED);

				Timber.i("Adding bot user to cache");
				addUserToCache(user);
			} else {
				Timber.e("Error decoding bot signing key, failed to create user");

				user.delete();
				user = null;
			}

			return user;
		} else {
			Timber.e("Unable to create bot with missing alias or publickey");
		}

		return null;
	}

	//////////////////////
	// End of Static methods
	//////////////////////

	private SelrofenUser(String userIDHash, String userAliasHash, byte[] userIDSecure, byte[] userAliasSecure,
	                  byte[] userNameSecure, byte[] userSKeySecure, byte[] uspSecure, int timeSeen) {
		// Resolves an existing row id first, so a known user is loaded from its row and the given
		// blobs then overwrite the stored ones; -1 leaves an empty user.
		this(getIDForExistingUserIDHash(userIDHash));
		this.userIDHash = userIDHash;
		this.userIDSecure = userIDSecure;
		this.userNameSecure = userNameSecure;
		this.userSKeySecure = userSKeySecure;
		this.uspSecure = uspSecure;
		// For a new user the alias fields are still null, so updateUserLevelInfo adopts the given
		// alias and name wholesale; its changeMade also caches and saves the user.
		updateUserLevelInfo(userAliasHash, userAliasSecure, userNameSecure, userSKeySecure);
	}

	public void updateUserLevelInfo(String userAliasHash, byte[] userAliasSecure, byte[] userNameSecure, byte[] userSKeySecure) {
		// Records whether anything covered by the contact backup changed; the session settings
		// flag is raised once at the end.
		boolean saveContactRequired = false;
		// With no stored alias, the incoming alias and name replace everything; resetting
		// userAlias to "" and userName to null makes decodeUserProperties decipher them again.
		if (this.userAliasHash == null || this.userAliasSecure == null) {
			this.userAliasHash = userAliasHash;
			this.userAliasSecure = userAliasSecure;
			userAlias = "";
			this.userNameSecure = userNameSecure;
			userName = null;
			saveContactRequired = true;
		} else {
			// With a stored alias, a new alias is taken only when the current one is not a
			// SELROFEN_USERNAME_ALIAS and both incoming parts are present. Only userName is
			// cleared, yet decodeUserProperties then deciphers name and alias together whenever a
			// ciphered name exists.
			if ((CoreUtils.aliasTypeFromString(getUserAlias()) != SelrofenAliasType.SELROFEN_USERNAME_ALIAS)
			    && (userAliasHash != null) && (userAliasSecure != null)
			) {
				this.userAliasHash = userAliasHash;
				this.userAliasSecure = userAliasSecure;
				userName = null;
				saveContactRequired = true;
			}
			// A stored ciphered name is never overwritten here; only a missing one is filled in.
			if (this.userNameSecure == null) {
				this.userNameSecure = userNameSecure;
				userName = null;
				saveContactRequired = true;
			}
		}
		// Replace the signing key when none is stored or a different one is provided
		if ((this.userSKeySecure == null) || (this.userSKeySecure.length == 0) || (userSKeySecure != null && !Arrays.equals(this.userSKeySecure, userSKeySecure))) {
			Timber.i("Updating user signing key with new jni provided one");

			// Taken before the blob is swapped: a cached plaintext key is returned as is,
			// otherwise native code is asked; the call after the swap, with the caches cleared,
			// fetches the new key.
			byte[] oldSigningKey = getUserSigningKey();
			// Replace the secure signing key and drop the cached decrypted key so it is decoded again
			this.userSKeySecure = userSKeySecure;
			userSigningKey = null;
			userSigningKeyHash = null;
			byte[] newSigningKey = getUserSigningKey();

			boolean userSigningKeyDidChange;
			// A first key (old key null) is not a change. A differing key sets FAILED, which also
			// unverifies every app, and asks the room state manager to remove transitive keys for
			// this serverIDHash and the new key.
			userSigningKeyDidChange = (oldSigningKey != null) && !Arrays.equals(oldSigningKey, newSigningKey);
			Timber.i("User decrypted signing key was changed: %s", userSigningKeyDidChange);
			if (userSigningKeyDidChange) {
				Timber.w("User signing key has changed, marking as failed and removing transitive keys");
				setUserVerificationStatus(SelrofenUserVerificationStatus.FAILED);
				Session session = SelrofenCore.coreContext.getSessionManager().getActiveSession();
				if (session != null) {
					session.getRoomStateManager().removeTransitiveKeys(serverIDHash, newSigningKey);
				}
				saveContactRequired = true;
			}
		}
		// Decoding before changeMade means the cache put and save see the fresh cleartext alias
		// and name.
		decodeUserProperties();

		changeMade();

		if (saveContactRequired) {
			// Raised only when an alias, name or signing-key change was recorded above.
			SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
		}
	}

	// The deciphering status is discarded, so a failure leaves the cleartext empty and later
	// getters try again. Both branches run the same full decode; the split only decides whether
	// one is needed: alias missing, or alias present but name missing.
	private void decodeUserProperties() {
		// Alias is often used without backup so ensure it is present
		if (isEmpty(userAlias) && (userAliasSecure != null)) {
			decodeUserProperties(new SelrofenStatus(1));
		} else {
			// Ensure username is present if it should be
			if (isEmpty(userName) && (userNameSecure != null)) {
				decodeUserProperties(new SelrofenStatus(1));
			}
		}
	}

	/**
	 * Returns true if this user represents the current logged in user.
	 */
	public boolean isSelf() {
		// Compares the alias, or the unknown-user label when none decodes, with the session
		// username; the local named userIDHash holds that alias, and the isEmpty branch fires only
		// if the label itself is empty.
		String userIDHash = "";

		if (isEmpty(getUserAlias())) {
			return false;
		} else  {
			userIDHash = getUserAlias();
		}

		return userIDHash.equals(SelrofenSession.getActiveSession().getUsername());
	}

	//////////////////////
	// Getters and setters
	//////////////////////

	@Override
	public String getServerIdHash() {
		// Derived from userIDSecure through the session wrapper and then kept; the SelrofenStatus
		// is ignored, so whatever the wrapper returns, null included, becomes the value.
		if (isEmpty(serverIDHash)) {
			serverIDHash = SelrofenSession.activeSessionDecodeUserStringWrapper(userIDSecure, new SelrofenStatus(1));
		}
		return serverIDHash;
	}

	public String getUserIDHash() { return userIDHash; }

	public String getUserAliasHash() { return userAliasHash; }

	public String getUserAlias() {

		// Tries to decipher on each call while the alias is empty; the fallback label is returned
		// but never stored, and every miss adds a bug-report breadcrumb.
		if (isEmpty(userAlias)) {
			decodeUserProperties();
		}
		if (isEmpty(userAlias)) {
			SelrofenBugReporter.addBreadcrumb("Alias is missing for user: " + getServerIdHash());
			return SelrofenCore.coreContext.getContext().getString(R.string.unknown_user);
		}
		return userAlias;
	}

	@ExcludeFromJacocoGeneratedReport
	public void updateUserAlias(String newAlias) {
		// Also stops when native code yields no alias hash for the new alias, leaving the user
		// unchanged.
		if (isEmpty(newAlias) || newAlias.equals(userAlias)) return;
		String aliasHash = activeSessionGetUpdatedSecureAlias(newAlias, serverIDHash);
		if (isEmpty(aliasHash)) return;
		SelrofenStatus selrofenStatus = new SelrofenStatus(1);
		// One ciphered blob serves as the new alias and, when the name follows the alias, as the
		// new name.
		byte[] uNameSec = encodeUserName(newAlias, selrofenStatus);
		if (!selrofenStatus.isError() && (uNameSec != null)) {
			// The name follows only when unset or equal to the old alias: with alias and name both
			// "jdoe", both become the new alias; with name "Jane Doe", only the alias changes.
			if ((userName == null) || userName.equals(userAlias)) {
				userName = newAlias;
				userNameSecure = uNameSec;
			}
			userAlias = newAlias;
			userAliasHash = aliasHash;
			userAliasSecure = uNameSec;
			// The explicit save also covers the case where addUserToCache skips saving because no
			// serverIDHash exists.
			changeMade();
			save();
		}
	}

	private void setUserAlias(String userAlias) throws InvalidParameterException {
		byte[] uNameSec;
		boolean preferenceShouldSave;

		// Null clears the ciphered alias and leaves "" so getUserAlias falls back to the label;
		// the backup flag is not raised in this case.
		if (userAlias == null) {
			userAliasSecure = null;
			this.userAlias = "";
			preferenceShouldSave = false;
		} else {
			SelrofenStatus selrofenStatus = new SelrofenStatus(1);
			uNameSec = encodeUserName(userAlias, selrofenStatus);

			if (selrofenStatus.isError()) {
				// Thrown when encodeUserName reports an error, for instance with no active
				// session. Only the ciphered alias changes; userAliasHash keeps its old value.
				throw new InvalidParameterException("The alias you entered is not valid");
			}

			preferenceShouldSave = !userAlias.equals(this.userAlias);
			userAliasSecure = uNameSec;
			this.userAlias = userAlias;
		}

		changeMade();

		if (preferenceShouldSave) {
			SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
		}
	}

	public String getCustomName() {
		// Empty or whitespace-only names read as absent.
		if (isEmpty(customName) || StringsKt.isBlank(customName)) {
			return null;
		}
		return customName;
	}

	public void setCustomName(String customName) {
		if (isEmpty(customName) || StringsKt.isBlank(customName)) {
			// Normalising first means "   " and null compare equal below, so switching between
			// them raises neither an event nor the backup flag.
			customName = null;
		}

		// Null-safe inequality: old null to "Bo" and "Bo" to null both count as a change.
		boolean preferenceShouldSave = (customName != null && !customName.equals(this.customName)) || (this.customName != null && !this.customName.equals(customName));
		this.customName = customName;
		if (preferenceShouldSave) {
			needsUpdateEvent = true;
		}
		changeMade();
		if (preferenceShouldSave) {
			SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
		}
	}

	public String getPrimaryName() {
		// Fallback chain: custom name, then deciphered name, then alias or the unknown-user label.
		String name = getCustomName();

		if (isEmpty(name) || StringsKt.isBlank(name)) {
			name = getUserName();
			if (isEmpty(name) || StringsKt.isBlank(name)) {
				name = getUserAlias();
			}
		}

		return name;
	}

	public String getUserName() {
		// Tries to decipher while missing; a deciphered name that is blank is still reported as
		// null.
		if (isEmpty(userName) || StringsKt.isBlank(userName)) {
			decodeUserProperties();
		}

		if (isEmpty(userName) || StringsKt.isBlank(userName)) {
			return null;
		}
		return userName;
	}

	public void setUserName(String userName) throws InvalidParameterException {
		byte[] uNameSec;
		boolean preferenceShouldSave = false;

		// Clearing leaves preferenceShouldSave false, so removing a name raises neither an update
		// event nor the backup flag.
		if (isEmpty(userName) || StringsKt.isBlank(userName)) {
			userNameSecure = null;
			this.userName = null;
		} else {
			SelrofenStatus selrofenStatus = new SelrofenStatus(1);
			uNameSec = encodeUserName(userName, selrofenStatus);

			// Same error path as setUserAlias: a failed encode leaves both name fields unchanged.
			if (selrofenStatus.isError()) {
				throw new InvalidParameterException("The name you entered is not valid");
			}

			preferenceShouldSave = !userName.equals(this.userName);
			userNameSecure = uNameSec;
			this.userName = userName;
		}

		if (preferenceShouldSave) {
			needsUpdateEvent = true;
		}
		changeMade();
		if (preferenceShouldSave) {
			SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
		}
	}

	public Bitmap getUserImage() {
		// The decoded Bitmap is cached; while decoding yields nothing, each call deciphers again.
		// changeMade after a decode re-puts and saves the user although no stored field changed.
		if (userImage == null) {
			byte[] rawData = getUserImageRaw();

			if (rawData != null && rawData.length > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				userImage = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, opts);
				changeMade();
			}
		}

		return userImage;
	}

	public byte[] getUserImageRaw() {
		if (userImageSecure != null && userImageSecure.length > 0) {
			SelrofenStatus selrofenStatus = new SelrofenStatus(1);
			byte[] rawData = decodeUserImage(userImageSecure, selrofenStatus);

			// Bytes are deciphered on every call, not cached. Only the three local image codes
			// purge the stored blob and request a profile refresh; the -1 for a missing session
			// leaves the blob, so a later session can still decode it.
			if (!selrofenStatus.isError() && rawData != null && rawData.length > 0) {
				return rawData;
			} else if (selrofenStatus.isError() && (selrofenStatus.getValue() == SELROFEN_STATUS_INVALID_IMAGE_SIZE || selrofenStatus.getValue() == SELROFEN_STATUS_INVALID_CIPHER || selrofenStatus.getValue() == SELROFEN_STATUS_INVALID_DECRYPT)) {
				Timber.e("User image was invalid, scheduling profile update");
				userImageSecure = null;
				needsProfileUpdate = true;
				changeMade();
			}
		}

		return null;
	}

	public synchronized void setUserImage(Bitmap uImage) throws InvalidParameterException {
		byte[] uimagesec;
		SelrofenStatus selrofenStatus;

		//If uImage is null, automatically assume they want to delete the user image
		if (uImage == null) {
			// Null means delete; the cached Bitmap is recycled, so a caller still holding it
			// cannot draw it afterwards.
			if (userImage != null) {
				userImage.recycle();
				userImage = null;
			}

			userImageSecure = null;
			changeMade();
			return;
		}

		//Encode the bitmap into a binary blob to be enciphered
		ByteArrayOutputStream userImageByteStream = new ByteArrayOutputStream();
		// Quality-100 JPEG; this byte stream is measured below and, for small images, enciphered
		// as is.
		if (!uImage.compress(Bitmap.CompressFormat.JPEG, 100, userImageByteStream)) {
			throw new InvalidParameterException("The image selected is not in a valid format");
		}

		// If user image is greater than 500x500, set a sample size and redecode image
		BitmapFactory.Options opts = new BitmapFactory.Options();
		byte[] rawData = userImageByteStream.toByteArray();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(rawData, 0, rawData.length, opts);
		// Images over 500 on either side are decoded again with a sample size aimed at 100x100,
		// and the method recurses on that result; a null decode takes the delete branch. Example:
		// 2000x1500 gives a sample size of 20, which the decoder rounds down to 16, yielding about
		// 125x94, so the second pass stores it.
		if (opts.outWidth > 500 || opts.outHeight > 500) {
			opts.inSampleSize = calculateInSampleSize(opts, 100, 100);
			opts.inJustDecodeBounds = false;
			uImage = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, opts);
			setUserImage(uImage);
			return;
		}

		//Encipher the user image for storage -- and mark as updated
		selrofenStatus = new SelrofenStatus(1);
		// Encipherment reuses the quality-100 bytes from this pass; only enciphering errors throw
		// here.
		uimagesec = encodeUserImage(userImageByteStream.toByteArray(), selrofenStatus);
		if (selrofenStatus.isError()) {
			throw new InvalidParameterException("The image selected is not in a valid format");
		}

		userImage = uImage;
		userImageSecure = uimagesec;
		needsUpdateEvent = true;
		changeMade();
	}

	// Example: outHeight 1500 and outWidth 2000 with limits of 100 give round(15.0)=15 and
	// round(20.0)=20, so 20 is returned; an image within both limits gets 1, which means no
	// downsampling.
	private int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > maxHeight || width > maxWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) maxHeight);
			final int widthRatio = Math.round((float) width / (float) maxWidth);

			// Choose the largest ratio as inSampleSize value so both sides shrink below the limit
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	public byte[] getUserIDSecure() { return this.userIDSecure; }

	public byte[] getUserAliasSecure() { return this.userAliasSecure; }

	public byte[] getUserNameSecure() { return this.userNameSecure; }

	public byte[] getUSPSecure() { return this.uspSecure; }

	/**
	 * This returns the binary data of the enciphered (originally encoded) bitmap.
	 */
	public synchronized byte[] getUserImageSec() {
		//If userImage is null and userImageSecure is null, nothing to decode - return null
		//If userImage is not null and userImageSecure is null - encode userImage and return it
		//If userImageSecure is not null, return userImageSecure
		if (userImageSecure == null) {
			if (userImage != null && !userImage.isRecycled()) {
				SelrofenStatus selrofenStatus = new SelrofenStatus(1);
				ByteArrayOutputStream userImageByteStream = new ByteArrayOutputStream();
				// Re-encoded at JPEG quality 50, lower than setUserImage's 100; the encode status
				// is not checked, so the blob can stay null and null is returned.
				if (!userImage.compress(Bitmap.CompressFormat.JPEG, 50, userImageByteStream)) {
					throw new InvalidParameterException("The image selected is not in a valid format");
				}

				userImageSecure = encodeUserImage(userImageByteStream.toByteArray(), selrofenStatus);
				changeMade();
			}
		}

		return userImageSecure;
	}

	public byte[] getUserSKeySecure() { return this.userSKeySecure; }

	// The plaintext key is cached at once, then its local cipher becomes the stored blob; if
	// ciphering fails, the previous blob stays while userSigningKey already holds the new key. A
	// non-null key needs an active session, and userSigningKeyHash is left unchanged.
	public void setUserSigningKey(byte[] keyData) {
		if (keyData == null || keyData.length == 0) {
			Timber.i("Setting empty user signing key for %s", serverIDHash);
		} else {
			Timber.i("Updating user signing key for %s", serverIDHash);
		}
		userSigningKey = keyData;

		// A null key clears both the plaintext and the ciphered form.
		if (keyData != null) {
			Session session = SelrofenSession.getActiveSession();
			Context context = session.getCryptoContext();
			CipherResult result = context.cipherLocal(keyData);
			if (result != null && result.isValid()) {
				userSKeySecure = result.serialize();
			} else {
				Timber.e("Unable to encrypt user signing key");
			}
		} else {
			userSKeySecure = null;
		}
		changeMade();
	}

	/**
	 * Returns the verification status integer of the user.
	 */
	public int getVerificationStatus() { return verifyStatus; }

	/**
	 * Returns the verification status of the user.
	 */
	public SelrofenUserVerificationStatus getUserVerificationStatus() {
		return SelrofenUserVerificationStatus.fromValue(verifyStatus);
	}

	/**
	 * Sets the user verification state; unverified or failed states also mark all of the user's apps as unverified.
	 */
	public void setUserVerificationStatus(SelrofenUserVerificationStatus newVerificationStatus) {
		Timber.w("Marking %s as %s", serverIDHash, newVerificationStatus.name());
		// Apps are unverified for UNVERIFIED or FAILED even when the status is unchanged; the
		// event and the backup flag require an actual change.
		boolean statusChanged = verifyStatus != newVerificationStatus.getValue();

		verifyStatus = newVerificationStatus.getValue();

		if (newVerificationStatus == SelrofenUserVerificationStatus.UNVERIFIED || newVerificationStatus == SelrofenUserVerificationStatus.FAILED) {
			Timber.w("Marking %s apps as unverified", serverIDHash);
			for (SelrofenApp app : getApps()) {
				app.setToUnverified();
			}
		}

		if (statusChanged) {
			needsUpdateEvent = true;
		}
		changeMade();
		if (statusChanged) {
			SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
		}
	}

	public boolean isVerified() {
		return getUserVerificationStatus() == SelrofenUserVerificationStatus.VERIFIED;
	}

	public boolean isFailed() {
		return getUserVerificationStatus() == SelrofenUserVerificationStatus.FAILED;
	}

	public boolean isUnverified() {
		return getUserVerificationStatus() == SelrofenUserVerificationStatus.UNVERIFIED;
	}

	public boolean isHidden() { return isHidden; }

	public void setIsHidden(final boolean isHidden) {

		// The hidden, starred and blocked setters share one pattern: changeMade always runs, the
		// contact-backup flag only when the value flips, and no update event is raised.
		boolean preferenceShouldSave = isHidden != this.isHidden;
		this.isHidden = isHidden;
		changeMade();
		if (preferenceShouldSave) {
			SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
		}
	}

	public boolean getIsStarred() {
		return isStarred;
	}

	public void setIsStarred(boolean isStarred) {

		boolean preferenceShouldSave = isStarred != this.isStarred;
		this.isStarred = isStarred;
		changeMade();

		if (preferenceShouldSave) {
			SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
		}
	}

	public boolean isBlocked() { return isBlocked; }

	public void setBlocked(boolean blocked) {

		boolean preferenceShouldSave = isBlocked() != blocked;
		this.isBlocked = blocked;
		changeMade();

		if (preferenceShouldSave) {
			SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
		}
	}

	public boolean isInNetwork() {
		// getNetworkID maps null to "", so this never sees null; with no ID the stored flag
		// decides.
		String userNetworkID = getNetworkID();
		if (!userNetworkID.isEmpty()) {
			return userNetworkID.equals(SelrofenSession.getActiveSession().getSettings().getNetworkID());
		}
		//Without a network ID, fall back to the stored flag
		return (networkFlag == 1);
	}

	// The self user reports 1 through the early return below; for others the flag follows
	// isInNetwork, which lets setNetworkID recompute it from a new ID.
	public int getNetworkFlag() {
		// Self is always in network
		if (isSelf()) return 1;

		return (isInNetwork() ? 1 : 0);
	}

	public void setNetworkID(String netid) {
		String oldNetID = networkID;
		int oldFlag = networkFlag;
		this.networkID = netid;
		// The flag is recomputed from the new ID. Example: old null to "n1" counts as a change
		// even if the flag stays the same, and so does "n1" to null.
		networkFlag = getNetworkFlag();

		boolean changed = (oldFlag != networkFlag) || (isEmpty(oldNetID) && !isEmpty(netid)) || (!isEmpty(oldNetID) && !oldNetID.equals(netid));
		if (changed) {
			Timber.i("In-network state changed for user %s", serverIDHash);
			needsUpdateEvent = true;
			needsProfileUpdate = true;
		}
		// An unchanged ID with an unchanged flag skips changeMade, unlike most setters.
		if (changed) changeMade();
	}

	public String getNetworkID() { if (networkID == null) { return ""; } else { return networkID; } }

	public void setCountryCode(String newCountryCode) {
		this.countryCode = newCountryCode;
		changeMade();
	}

	public String getCountryCode() {
		if (countryCode == null) {
			return "";
		} else {
			return countryCode;
		}
	}

	public void setPhoneNumber(String newPhoneNumber) {
		this.phoneNumber = newPhoneNumber;
		changeMade();
	}

	public String getPhoneNumber() {
		if (phoneNumber == null) {
			return "";
		} else {
			return phoneNumber;
		}
	}

	public long getLastMessaged() { return lastMessaged; }

	public void setLastMessaged() {
		// Stamped from the app clock, which isRecent compares with wall-clock seconds.
		lastMessaged = SelrofenCore.coreContext.getAppClock().getCurrentTime();
		changeMade();
	}

	public void markAsSeen() {
		// Only users still new get a timeSeen; each call while new moves it to now, so the window
		// in isNew counts from the latest call.
		if (!isNew()) return;
		timeSeen = SelrofenCore.coreContext.getAppClock().getCurrentTime();
		changeMade();
	}

	public long getTimeSeen() { return timeSeen; }

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
		changeMade();
	}

	public boolean isNew() {
		// Once the difference from timeSeen reaches TIMEFRAME_NEW (86,400), isNew is cleared and
		// saved as a side effect of this getter; a timeSeen of 0 never expires the flag.
		if ((timeSeen > 0) && (SelrofenCore.coreContext.getAppClock().getCurrentTime() - timeSeen >= TIMEFRAME_NEW)) {
			isNew = false;
			changeMade();
		}
		return isNew;
	}

	public boolean isRecent() {
		// Current wall-clock seconds minus lastMessaged, compared with TIMEFRAME_RECENT (604,800):
		// messaged 259,200 seconds ago gives 259,200 - 604,800 < 0, recent; never messaged (0)
		// gives a large positive value, not recent.
		return (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - getLastMessaged() - TIMEFRAME_RECENT < 0);
	}

	public boolean isBot() {
		return isBotUser;
	}

	public void setIsRetentionBot(final boolean isRetentionBot) {
		// Not persisted and no changeMade; addUserToCache and save both check this flag and skip
		// retention bots.
		this.isRetentionBot = isRetentionBot;
	}

	public boolean getIsRetentionBot() {
		return isRetentionBot;
	}

	public void setIsBot(final boolean isBotUser) {
		// Returns early when unchanged, so no event or write happens.
		if (this.isBotUser == isBotUser) return;
		this.isBotUser = isBotUser;
		needsUpdateEvent = true;
		changeMade();
	}

	public long getLastRefreshTime() { return lastRefreshTime; }

	public void setLastRefreshTime(long time) {
		// Only moves forward; an older or equal time is ignored.
		if (time > lastRefreshTime) {
			lastRefreshTime = time;
			changeMade();
		}
	}

	public long getLastActivityTime() { return lastActivityTime; }

	public void setLastActivityTime(long time) {
		// changeMade runs even for an unchanged time; only the update event depends on a change.
		final boolean postEvent = lastActivityTime != time;
		lastActivityTime = time;
		if (postEvent) {
			needsUpdateEvent = true;
		}
		changeMade();
	}

	public UserPresence getPresenceStatus(long currentTime) {
		// No recorded activity is OFFLINE. Otherwise elapsed under 900 is ONLINE, under 1800
		// IDLE_15, under 2700 IDLE_30, under 3600 IDLE_45, and anything larger OFFLINE; for
		// example an elapsed 1000 gives IDLE_15, and an activity time after currentTime gives a
		// negative elapsed and ONLINE.
		if (lastActivityTime <= 0) {
			return UserPresence.OFFLINE;
		}

		long elapsed = currentTime - lastActivityTime;
		if (elapsed < 900) {
			return UserPresence.ONLINE;
		} else if (elapsed < 1800) {
			return UserPresence.IDLE_15;
		} else if (elapsed < 2700) {
			return UserPresence.IDLE_30;
		} else if (elapsed < 3600) {
			return UserPresence.IDLE_45;
		}
		return UserPresence.OFFLINE;
	}

	public void setAccountType(final int newAccountType) {
		// Negative types are ignored, and an equal type skips the write.
		if (newAccountType < 0) return;

		if (accountType != newAccountType) {
			accountType = newAccountType;
			changeMade();
		}
	}

	public SelrofenAccountType getAccountType() {
		return SelrofenAccountType.fromValue(accountType);
	}

	public boolean isGuestUser() {
		return getAccountType() == SelrofenAccountType.GUEST;
	}

	public boolean getNeedsProfileUpdate() { return this.needsProfileUpdate; }

	public void setNeedsProfileUpdate(boolean needsProfileUpdate) {
		if (needsProfileUpdate != this.needsProfileUpdate) {
			this.needsProfileUpdate = needsProfileUpdate;
			changeMade();
		}
	}

	public boolean isMuted() { return this.isMuted; }

	public void setMuted(boolean isMuted) {
		this.isMuted = isMuted;
		changeMade();
	}

	@Override
	@ExcludeFromJacocoGeneratedReport
	public byte[] getUserSigningKeyHash() {
		// The signing key hash is derived once and cached until updateUserLevelInfo replaces the key.
		if (userSigningKeyHash == null) {
			userSigningKeyHash = activeSessionGetUserSigningKeyHash(new SelrofenStatus(1));
		}
		return userSigningKeyHash;
	}

	@Override
	@ExcludeFromJacocoGeneratedReport
	public byte[] getUserSigningKey() {
		if (userSigningKey == null) {
			// Cached after the first native fetch; updateUserLevelInfo clears it when the ciphered
			// key is replaced, and setUserSigningKey sets it directly.
			userSigningKey = activeSessionGetUserSigningKey(new SelrofenStatus(1));
		}
		return userSigningKey;
	}

	// Local codes set by decodeUserImage and checked by getUserImageRaw to decide whether a stored
	// image is dropped.
	private static final int SELROFEN_STATUS_INVALID_IMAGE_SIZE = 1000;
	private static final int SELROFEN_STATUS_INVALID_CIPHER = 1001;
	private static final int SELROFEN_STATUS_INVALID_DECRYPT = 1002;

	////////////////////////////
	// Native declarations ====================
	////////////////////////////
	private static native SelrofenUser activeSessionCreateUserWithUsername(String username, SelrofenStatus selrofenStatus);

	// Also used by createUserFromServerIDHash to derive a userIDHash from a serverIDHash, not only
	// from usernames.
	protected static native String activeSessionGetSecureAlias(String username, SelrofenStatus selrofenStatus);

	private static native SelrofenUser activeSessionGetSelfUser();

	protected static native String activeSessionGetUpdatedSecureAlias(String newAlias, String serverIDHash);

	private native void activeSessionDecodeUserProperties(SelrofenStatus selrofenStatus);

	private native byte[] activeSessionGetUserSigningKeyHash(SelrofenStatus selrofenStatus);

	private native byte[] activeSessionGetUserSigningKey(SelrofenStatus selrofenStatus);

	// ////////////////
	// Apps
	// ///////////////
	@Override
	public SelrofenApp addApp(final SelrofenApp selrofenApp) {
		// Matching is by exact appIDHash; an existing app is updated in place and returned instead
		// of the argument, so callers should keep the return value. Either way the app is flagged
		// as part of the current validation request, which removeUnverifiedApps later relies on.
		SelrofenApp retApp = getAppWithID(selrofenApp.getAppIDHash());
		if (retApp != null) {
			retApp.setOnCurrentUserValReq(true);
			retApp.updateInfo(selrofenApp);
			return retApp;
		} else {
			selrofenApp.setOnCurrentUserValReq(true);
			changeMade();
			getAppsInternal().add(selrofenApp);
			return selrofenApp;
		}
	}

	public SelrofenApp[] getApps() {
		// Returns a snapshot array, so callers can iterate while the list itself changes.
		SelrofenApp[] arr = new SelrofenApp[getAppsInternal().size()];
		arr = getAppsInternal().toArray(arr);
		return arr;
	}

	private ArrayList<SelrofenApp> getAppsInternal() {
		if (apps == null) {
			loadApps();
		}
		return apps;
	}

	public void loadApps() {
		// Replaces the whole list with a fresh load, dropping any app held only in memory.
		apps = SelrofenApp.loadAppsForUser(this);
	}

	public SelrofenApp getAppWithID(final String requestedAppID) {
		SelrofenApp[] apps = getApps();
		for (SelrofenApp app : apps) {
			// Exact, case-sensitive match, unlike the case-insensitive checks for validator apps
			// and query results.
			if (app.getAppIDHash().equals(requestedAppID)) {
				return app;
			}
		}
		return null;
	}

	public SelrofenApp getAppWithServerIDHash(String serverAppIDHash) {
		SelrofenApp[] apps = getApps();
		for (SelrofenApp app : apps) {
			if (app.getServerAppID().equals(serverAppIDHash)) {
				return app;
			}
		}
		return null;
	}

	public synchronized void clearAppKeyInfo() {
		// Key info is cleared on each app of a copy, and the copy then becomes the list;
		// changeMade saves the user and every app.
		ArrayList<SelrofenApp> myApps = new ArrayList<SelrofenApp>(getAppsInternal());
		for (SelrofenApp app : myApps) {
			app.clearKeyInfo();
		}
		apps = myApps;
		changeMade();
	}

	public void clearSuspendedApps() {
		for (SelrofenApp app : getApps()) {
			// Apps without a ciphered device ID are deleted from storage and from the list;
			// iterating the getApps snapshot keeps the removal from disturbing the loop.
			if (app.getDevIDSecure() == null) {
				app.delete();
				apps.remove(app);
			}
		}
	}


	////////////////
	// Validator Apps
	////////////////

	private List<SelrofenApp> validatorApps;

	// Validator apps live only in memory and are never saved. findValidatorApp creates the list,
	// so the add below never sees null, and a case-insensitive appIDHash match is updated instead
	// of being added twice.
	@Override
	public void addValidatorApp(final SelrofenApp selrofenApp) {
		SelrofenApp t_dupApp = findValidatorApp(selrofenApp.getAppIDHash());
		if (t_dupApp == null) {
			validatorApps.add(selrofenApp);
		} else {
			t_dupApp.updateInfo(selrofenApp);
		}
	}

	@Override
	public SelrofenApp findValidatorApp(final String requestedAppHash) {
		if (validatorApps == null) {
			validatorApps = new ArrayList<>();
		}

		for (SelrofenApp app : validatorApps) {
			if (app.getAppIDHash().equalsIgnoreCase(requestedAppHash)) {
				return app;
			}
		}
		return null;
	}

	@Override
	public SelrofenApp[] getValidatorApps() {
		if (validatorApps == null) {
			validatorApps = new ArrayList<>();
		}

		SelrofenApp[] ival = new SelrofenApp[validatorApps.size()];
		ival = validatorApps.toArray(ival);
		return ival;
	}

	@Override
	public void removeValidatorApp(final SelrofenApp selrofenApp) {
		SelrofenApp[] localValidatorApps = getValidatorApps();
		for (SelrofenApp _app : localValidatorApps) {
			// Matches by serverAppID, not appIDHash; the loop runs over a snapshot, so every match
			// is removed.
			if (_app.getServerAppID().equals(selrofenApp.getServerAppID())) {
				validatorApps.remove(_app);
			}
		}
	}

	// Starts a validation round: empties the validator list and clears the request flag on every
	// app. addApp then flags the apps seen in the round and removeUnverifiedApps deletes the rest,
	// so it must run last; without this reset, apps flagged in an earlier round would survive.
	public void clearAppValReqFlags() {
		if (validatorApps == null) {
			validatorApps = new ArrayList<>();
		} else {
			validatorApps.clear();
		}
		if (apps == null) {
			loadApps();
		}
		for (SelrofenApp app : apps) {
			app.setOnCurrentUserValReq(false);
		}
	}

	public void clearValidatorApps() {
		if (validatorApps == null) {
			validatorApps = new ArrayList<>();
		} else {
			validatorApps.clear();
		}
	}

	public void setValidatorApps(ArrayList<SelrofenApp> validatorApps) {
		// Adopts the caller's list itself, so later changes on either side are shared.
		this.validatorApps = validatorApps;
	}

	public void removeUnverifiedApps() {
		if (apps == null) {
			loadApps();
		}
		ArrayList<SelrofenApp> myApps = new ArrayList<SelrofenApp>(apps);
		for (SelrofenApp app : myApps) {
			// Unflagged apps are removed from the list and deleted from storage; iterating a copy
			// keeps the loop valid.
			if (!app.getOnCurrentUserValReq()) {
				apps.remove(app);
				app.delete();
			}
		}
	}

	/**
	 * Adds the apps from the validation result that this user does not have yet.
	 */
	@Override
	public boolean refreshUserWithQueryResult(final SelrofenUserValidatorResult result) {
		// Each incoming app is added when no app in this local snapshot has the same appIDHash,
		// ignoring case; the result is always true.
		SelrofenApp[] otherApps = result.getUser().getApps();
		SelrofenApp[] localApps = getApps();

		for (int i = 0; i < otherApps.length; i++) {
			SelrofenApp otherApp = otherApps[i];
			boolean containing = false;
			for (int k = 0; k < localApps.length; k++) {
				if (localApps[k].getAppIDHash().equalsIgnoreCase(otherApp.getAppIDHash())) {
					containing = true;
				}
			}

			if (!containing) {
				addApp(otherApp);
			}
		}

		changeMade();
		return true;
	}

	public void setSource(String source) {
		// Null leaves the current source, so it cannot be cleared here; setDomain behaves the
		// same.
		if (source != null && !source.equals(this.source)) {
			this.source = source;
			changeMade();
		}
	}

	public UserSource getUserSource() {
		return UserSource.fromValue(source);
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		if (domain != null && !domain.equals(this.domain)) {
			this.domain = domain;
			changeMade();
		}
	}

	public void setSecurityLevel(int securityLevel) {
		// Writes even when the value is unchanged; the isActive, hasDevices, isSuspended,
		// isNonFederated and crossBoundary setters do the same.
		this.securityLevel = securityLevel;
		changeMade();
	}

	public int getSecurityLevel() {
		return securityLevel;
	}

	public void setIsActive(final boolean isActive) {
		this.isActive = isActive;
		changeMade();
	}

	public boolean isActive() {
		return this.isActive;
	}

	public void setHasDevices(final boolean hasDevices) {
		this.hasDevices = hasDevices;
		changeMade();
	}

	public boolean hasDevices() {
		return this.hasDevices;
	}

	public void setIsSuspended(final boolean isSuspended) {
		this.isSuspended = isSuspended;
		changeMade();
	}

	public boolean isSuspended() {
		return this.isSuspended;
	}

	public void setIsNonFederated(final boolean isNonFederated) {
		this.isNonFederated = isNonFederated;
		changeMade();
	}

	public boolean isNonFederated() {
		return this.isNonFederated;
	}

	public long getCRSVersion() {
		return this.crsVersion;
	}

	public void setCRSVersion(final long crsVersion) {
		// Versions of 0 or below are ignored, and the backup flag is raised only when a session is
		// active.
		if (crsVersion <= 0) return;

		boolean shouldSave = this.crsVersion != crsVersion;
		this.crsVersion = crsVersion;
		if (shouldSave) {
			this.changeMade();
			if (SelrofenSession.getActiveSession() != null) {
				SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
			}
		}
	}

	public void setCrossBoundary(final int crossBoundary) {
		this.crossBoundary = crossBoundary;
		changeMade();
	}

	public int getCrossBoundary() {
		return this.crossBoundary;
	}

	////////////////////////////
	// Schema ===================
	////////////////////////////

	/**
	 * database update methods
	 **/
	@Override
	public void refreshFromDB() {
		SQLiteDatabase db = SelrofenDBAdapter.getDatabase();
		// Selects every column of the row with this object's id; with no such row the object is
		// left as it was.
		Cursor c = db.query(Schema.TABLE, null, String.format("%s = ?", Schema._ID), new String[] { Integer.toString(id) }, null, null, null);

		if (c.moveToFirst()) {
			// The cleartext alias and name columns are not read; the in-memory values stay and are
			// re-derived only when empty.
			serverIDHash = c.getString(c.getColumnIndex(Schema.KEY_serverIDHash));
			userIDHash = c.getString(c.getColumnIndex(Schema.KEY_userIDHash));
			userIDSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userIDSecure));
			userAliasHash = c.getString(c.getColumnIndex(Schema.KEY_userAliasHash));
			userAliasSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userAliasSecure));
			userNameSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userNameSecure));
			uspSecure = c.getBlob(c.getColumnIndex(Schema.KEY_uspsSecure));
			userImageSecure = c.getBlob(c.getColumnIndex(Schema.KEY_userImageSecure));
			userSKeySecure = c.getBlob(c.getColumnIndex(Schema.KEY_userSigningKey));
			isHidden = c.getInt(c.getColumnIndex(Schema.KEY_isHidden)) != 0;
			isStarred = c.getInt(c.getColumnIndex(Schema.KEY_isStarred)) != 0;
			isBlocked = c.getInt(c.getColumnIndex(Schema.KEY_isBlocked)) != 0;
			isBotUser = c.getInt(c.getColumnIndex(Schema.KEY_isBot)) != 0;
			isNew = c.getInt(c.getColumnIndex(Schema.KEY_isNew)) != 0;
			isMuted = c.getInt(c.getColumnIndex(Schema.KEY_isMuted)) != 0;
			timeSeen = c.getInt(c.getColumnIndex(Schema.KEY_timeSeen));
			verifyStatus = c.getInt(c.getColumnIndex(Schema.KEY_verificationStatus));
			lastMessaged = c.getLong(c.getColumnIndex(Schema.KEY_lastMessaged));
			lastRefreshTime = c.getLong(c.getColumnIndex(Schema.KEY_lastRefreshTime));
			lastActivityTime = c.getLong(c.getColumnIndex(Schema.KEY_lastActivityTime));
			networkFlag = c.getInt(c.getColumnIndex(Schema.KEY_networkFlag));
			networkID = c.getString(c.getColumnIndex(Schema.KEY_networkID));
			customName = c.getString(c.getColumnIndex(Schema.KEY_customName));
			needsProfileUpdate = c.getInt(c.getColumnIndex(Schema.KEY_needsProfileRefresh)) == 1;
			source = c.getString(c.getColumnIndex(Schema.KEY_source));
			accountType = c.getInt(c.getColumnIndex(Schema.KEY_accountType));
			domain = c.getString(c.getColumnIndex(Schema.KEY_domain));
			securityLevel = c.getInt(c.getColumnIndex(Schema.KEY_securityLevel));
			isActive = c.getInt(c.getColumnIndex(Schema.KEY_isActive)) != 0;
			hasDevices = c.getInt(c.getColumnIndex(Schema.KEY_hasDevices)) != 0;
			isSuspended = c.getInt(c.getColumnIndex(Schema.KEY_isSuspended)) != 0;
			isNonFederated = c.getInt(c.getColumnIndex(Schema.KEY_isNonFederated)) != 0;
			crsVersion = c.getLong(c.getColumnIndex(Schema.KEY_crsVersion));
			countryCode = c.getString(c.getColumnIndex(Schema.KEY_countryCode));
			phoneNumber = c.getString(c.getColumnIndex(Schema.KEY_phoneNumber));
			crossBoundary = c.getInt(c.getColumnIndex(Schema.KEY_crossBoundary));

			// Apps are reloaded, getUserImage decodes the image, and the user is then cached and
			// saved; both the image decode and the cache put may write the row back.
			apps = SelrofenApp.loadAppsForUser(this);
			getUserImage();
			decodeUserProperties();
			addUserToCache(this);
		}

		c.close();
	}

	@Override
	public boolean delete() {
		// The superclass runs first; the cache entry is then removed by serverIDHash, which loads
		// the whole cache if it does not exist yet.
		super.delete();
		// The cache is keyed by serverIDHash
		String cacheKey = getServerIdHash();
		if (cacheKey != null) {
			getUserCache().remove(cacheKey);
		}

		SQLiteDatabase db = SelrofenDBAdapter.getDatabase();
		boolean retval = db.delete(Schema.TABLE, String.format("%s = ?", Schema._ID), new String[] { String.valueOf(id) }) > 0;

		// Apps are deleted only when the user row was actually removed.
		if (retval) {
			for (SelrofenApp app : getAppsInternal()) {
				app.delete();
			}
		}

		return retval;
	}

	@Override
	public boolean save() {
		// Retention bots are never written.
		if (isRetentionBot) return false;

		// Nothing pending returns true; a deleted object returns false.
		if (!needsSave()) { return true; }

		if (isDeleted()) {
			return false;
		}

		boolean retval = true;
		ContentValues values = new ContentValues();
		// getServerIdHash may decipher the ID first so the key column is filled.
		values.put(Schema.KEY_serverIDHash, getServerIdHash());
		values.put(Schema.KEY_userIDHash, userIDHash);
		values.put(Schema.KEY_userIDSecure, userIDSecure);
		values.put(Schema.KEY_userAliasHash, userAliasHash);
		values.put(Schema.KEY_userAliasSecure, userAliasSecure);
		values.put(Schema.KEY_userNameSecure, userNameSecure);
		values.put(Schema.KEY_uspsSecure, uspSecure);
		values.put(Schema.KEY_userImageSecure, userImageSecure);
		// Booleans are stored as 1 or 0 and read back with != 0, except needsProfileRefresh, which
		// is read with == 1.
		values.put(Schema.KEY_isHidden, isHidden);
		values.put(Schema.KEY_isStarred, isStarred);
		values.put(Schema.KEY_isBlocked, isBlocked);
		values.put(Schema.KEY_isBot, isBotUser);
		values.put(Schema.KEY_isNew, isNew);
		values.put(Schema.KEY_isMuted, isMuted);
		values.put(Schema.KEY_verificationStatus, verifyStatus);
		values.put(Schema.KEY_userSigningKey, userSKeySecure);
		values.put(Schema.KEY_timeSeen, timeSeen);
		values.put(Schema.KEY_lastMessaged, lastMessaged);
		values.put(Schema.KEY_lastRefreshTime, lastRefreshTime);
		values.put(Schema.KEY_lastActivityTime, lastActivityTime);
		values.put(Schema.KEY_networkFlag, networkFlag);
		values.put(Schema.KEY_networkID, networkID);
		values.put(Schema.KEY_customName, customName);
		values.put(Schema.KEY_needsProfileRefresh, needsProfileUpdate);
		values.put(Schema.KEY_source, source);
		values.put(Schema.KEY_accountType, accountType);
		values.put(Schema.KEY_domain, domain);
		values.put(Schema.KEY_securityLevel, securityLevel);
		// The alias column receives the unknown-user label when no alias decodes, and the
		// primaryName column receives the deciphered name or null.
		values.put(Schema.KEY_userAlias, getUserAlias());
		values.put(Schema.KEY_fullName, getUserName());
		values.put(Schema.KEY_isActive, isActive);
		values.put(Schema.KEY_hasDevices, hasDevices);
		values.put(Schema.KEY_isSuspended, isSuspended);
		values.put(Schema.KEY_isNonFederated, isNonFederated);
		values.put(Schema.KEY_crsVersion, crsVersion);
		values.put(Schema.KEY_countryCode, countryCode);
		values.put(Schema.KEY_phoneNumber, phoneNumber);
		values.put(Schema.KEY_crossBoundary, crossBoundary);

		// With a row id, the existing row is updated, and success needs at least one affected row.
		if (id != -1) {
			int numrows = SelrofenDBAdapter.getDatabase().update(Schema.TABLE, values, String.format("%s = ?", Schema._ID), new String[] { Integer.toString(id) });
			retval = (numrows > 0);
		} else {
			// Without one, replace inserts a row; serverIDHash and userIDHash are UNIQUE, so a row
			// colliding on either is replaced. replace returns -1 on error, and this code counts
			// only ids above 1 as success.
			id = (int) SelrofenDBAdapter.getDatabase().replace(Schema.TABLE, null, values);
			retval = (id > 1);
		}

		// The event is posted once per raised flag, after a successful write only; a failed write
		// keeps the flag for the next save.
		if (retval && needsUpdateEvent) {
			needsUpdateEvent = false;
			SelrofenCore.postEvent(new UserUpdateEvent(this));
		}

		// Apps are saved from a copy even when the user write failed.
		if (apps != null) {
			ArrayList<SelrofenApp> locApps = new ArrayList<>(apps);
			for (SelrofenApp app : locApps) {
				app.save();
			}
		}

		return retval;
	}

	@Override
	public void changeMade() {
		// The superclass marks the change first; addUserToCache then re-puts and saves, so each
		// change is written immediately.
		super.changeMade();
		addUserToCache(this);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SelrofenUser)) return false;
		SelrofenUser user = (SelrofenUser) o;
		// Equality is by userIDHash alone.
		return getUserIDHash().equals(user.getUserIDHash());
	}

	@Override
	public String toString() {
		return "SelrofenUser{" +
		       "serverIDHash='" + serverIDHash + '\'' +
		       ", userIDHash='" + userIDHash + '\'' +
		       ", userAlias='" + userAlias + '\'' +
		       '}';
	}

	@ExcludeFromJacocoGeneratedReport
	public static SelrofenUser createUserFromServerIDHash(String serverIDHash) {
		if (isEmpty(serverIDHash)) return null;
		// Builds a user that is neither cached nor saved; the status results below are discarded.
		SelrofenUser user = new SelrofenUser();

		// Set values needed to compute userIDHash and userIDSecure
		user.serverIDHash = serverIDHash;
		user.userIDHash = activeSessionGetSecureAlias(serverIDHash, new SelrofenStatus(1));
		// The ciphered bytes come from String.getBytes with the platform default charset.
		user.userIDSecure = SelrofenSession.activeSessionEncodeUserData(serverIDHash.getBytes(), new SelrofenStatus(1));

		return user;
	}

	public static SelrofenUser createUserFromInfo(String serverIDHash, String alias) {
		SelrofenUser user = createUserFromServerIDHash(serverIDHash);
		if (user != null) {
			// The alias is set directly, without changeMade, so it is not cached or saved here.
			user.userAlias = alias;
			user.userAliasSecure = user.encodeUserName(alias, new SelrofenStatus(1));
		}

		return user;
	}

	protected static SelrofenUser activeSessionGetSelfUserWrapper() {
		// Gives package classes and subclasses a way to reach the private native call.
		return activeSessionGetSelfUser();
	}

	private void decodeUserProperties(SelrofenStatus selrofenStatus) {
		final Session selrofenSession = SelrofenSession.getActiveSession();
		// With no session the status becomes -1 and every field is left as it was.
		if (selrofenSession == null) {
			selrofenStatus.updateValue(-1);
			return;
		}
		Context cryptoContext = selrofenSession.getCryptoContext();
		byte[] clearData;

		if (userNameSecure != null) {
			// A failed name decrypt returns before the alias is tried, leaving isDecoded false.
			clearData = cryptoContext.decipherLocal(CipherResult.fromBuffer(userNameSecure));
			if (clearData == null) {
				selrofenStatus.updateValue(-1);
				return;
			}
			// new String uses the platform charset, which is UTF-8 on Android and matches
			// encodeUserName's UTF-8 encoding.
			userName = new String(clearData);
		}

		if (userAliasSecure != null) {
			clearData = cryptoContext.decipherLocal(CipherResult.fromBuffer(userAliasSecure));
			if (clearData == null) {
				selrofenStatus.updateValue(-1);
				return;
			}
			userAlias = new String(clearData);
		}

		// Fall back to a default alias when none is available
		if (userAlias == null) {
			// Only null gets "Unknown"; an alias deciphered as "" stays empty, and getUserAlias
			// then returns the localized label.
			userAlias = "Unknown";
		}

		isDecoded = true;
	}

	private byte[] encodeUserName(String value, SelrofenStatus selrofenStatus) {
		// No session or a null value sets -1 and returns null, which setUserAlias and setUserName
		// turn into an exception.
		if (SelrofenSession.getActiveSession() == null || value == null) {
			selrofenStatus.updateValue(-1);
			return null;
		}

		byte[] dataToEncode = value.getBytes(Charsets.UTF_8);
		Session session = SelrofenSession.getActiveSession();
		CipherResult result = session.getCryptoContext().cipherLocal(dataToEncode);
		return result.serialize();
	}

	private byte[] decodeUserImage(byte[] secureUserImage, SelrofenStatus selrofenStatus) {
		final Session selrofenSession = SelrofenSession.getActiveSession();
		if (selrofenSession == null) {
			selrofenStatus.updateValue(-1);
			return null;
		}

		// Status mapping: an empty blob gives 1000, an unparseable or invalid cipher 1001, and an
		// exception while deciphering 1002; getUserImageRaw purges the stored image for each.
		if ((secureUserImage == null) || (secureUserImage.length == 0)) {
			selrofenStatus.updateValue(SELROFEN_STATUS_INVALID_IMAGE_SIZE);
			return null;
		}

		CipherResult handle = CipherResult.fromBuffer(secureUserImage);
		if (handle == null || !handle.isValid()) {
			selrofenStatus.updateValue(SELROFEN_STATUS_INVALID_CIPHER);
			return null;
		}

		try {
			Context cryptoContext = selrofenSession.getCryptoContext();
			byte[] clearData = cryptoContext.decipherLocal(handle);
			// A null from decipherLocal comes back without a status error, so getUserImageRaw
			// returns null without purging.
			return clearData;
		} catch (Exception e) {
			// Invalid cipher text; the caller purges the stored image
			SelrofenBugReporter.report(e, Severity.WARNING);
			selrofenStatus.updateValue(SELROFEN_STATUS_INVALID_DECRYPT);
			return null;
		}
	}

	private byte[] encodeUserImage(byte[] value, SelrofenStatus selrofenStatus) {
		if (SelrofenSession.getActiveSession() == null) {
			selrofenStatus.updateValue(-1);
			return null;
		}

		// Empty input returns null without setting an error status.
		if ((value == null) || (value.length == 0)) return null;

		Session session = SelrofenSession.getActiveSession();
		CipherResult result = session.getCryptoContext().cipherLocal(value);
		return result.serialize();
	}

	// ////////////////
	// Schema
	// ///////////////
	public static final class Schema implements BaseColumns {

		/**
		 * Used both by the queries above and by every statement in this class.
		 */
		public static final String TABLE = "Selrofen_User";
		// Boolean integers checks with !=0
		public static final String KEY_serverIDHash = "serverIDHash";
		public static final String KEY_userIDHash = "userIDHash";
		public static final String KEY_userAlias = "userAlias";
		public static final String KEY_userAliasHash = "userAliasHash";
		/**
		 * Column names differ from field names in places: KEY_fullName is the primaryName column,
		 * and KEY_uspsSecure backs the uspSecure field.
		 */
		public static final String KEY_userIDSecure = "UserIDSecure";
		public static final String KEY_userAliasSecure = "userAliasSecure";
		public static final String KEY_userNameSecure = "userNameSecure";
		public static final String KEY_uspsSecure = "uspsSecure";
		public static final String KEY_userImageSecure = "userImageSecure";
		public static final String KEY_needsProfileRefresh = "needsProfileRefresh";
		/**
		 * Added only by ADD_CAPABILITIES_FIELD, without a type; it is not in CREATE_TABLE and is
		 * not read or written here.
		 */
		public static final String KEY_capabilities = "capabilities";
		public static final String KEY_accountType = "accountType";
		public static final String KEY_userSigningKey = "userSigningKey";
		public static final String KEY_verificationStatus = "verificationStatus";
		public static final String KEY_isHidden = "isHidden";
		public static final String KEY_isStarred = "isStarred";
		public static final String KEY_isBlocked = "isBlocked";
		public static final String KEY_isBot = "isBot";
		public static final String KEY_isNew = "isNew";
		public static final String KEY_isMuted = "isMuted";
		public static final String KEY_timeSeen = "timeSeen"; //The time at which this
		// contact was set not new -- used
		// as a TTL
		public static final String KEY_lastMessaged = "lastMessaged"; // The time at
		// which this contact was last messaged
		public static final String KEY_lastRefreshTime = "lastRefreshTime";
		public static final String KEY_lastActivityTime = "lastActivityTime";
		public static final String KEY_networkID = "networkID";
		public static final String KEY_networkFlag = "networkFlag"; // This flag is 1
		// if in
		// network, 0 if
		// not.
		public static final String KEY_customName = "customName";
		public static final String KEY_source = "source";
		public static final String KEY_securityLevel = "securityLevel";
		public static final String KEY_fullName = "primaryName";
		public static final String KEY_isActive = "isActive";
		public static final String KEY_hasDevices = "hasDevices";
		public static final String KEY_isSuspended = "isSuspended";
		public static final String KEY_isNonFederated = "isNonFederated";
		public static final String KEY_domain = "domain";
		public static final String KEY_crsVersion = "crsVersion";
		public static final String KEY_countryCode = "countryCode";
		public static final String KEY_phoneNumber = "phoneNumber";
		public static final String KEY_crossBoundary = "crossBoundary";

		/**
		 * Placeholders are filled in argument order, so a new column needs a fragment and an
		 * argument at the same position. needsProfileRefresh defaults to 1 and crossBoundary to
		 * -1, matching the field initialisers.
		 */
		public static final String CREATE_TABLE = String.format(
				"CREATE TABLE %s (" +
				"%s INTEGER PRIMARY KEY, " +
				"%s TEXT UNIQUE, " +
				"%s TEXT UNIQUE, " +
				"%s BLOB, " +
				"%s TEXT, " +
				"%s BLOB, " +
				"%s BLOB, " +
				"%s BLOB, " +
				"%s BLOB, " +
				"%s BLOB, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s INTEGER, " +
				"%s TEXT, " +
				"%s INTEGER," +
				"%s INTEGER," +
				"%s TEXT, " +
				"%s INTEGER DEFAULT 1, " +
				"%s TEXT, " +
				"%s INTEGER DEFAULT 0, " +
				"%s INTEGER DEFAULT 0, " +
				"%s TEXT, " +
				"%s TEXT, " +
				"%s INTEGER DEFAULT 1, " +
				"%s INTEGER DEFAULT 1, " +
				"%s INTEGER DEFAULT 0, " +
				"%s INTEGER DEFAULT 0," +
				"%s TEXT, " +
				"%s INTEGER DEFAULT 1, " +
				"%s TEXT, " +
				"%s TEXT, " +
				"%s INTEGER DEFAULT -1 " +
				");",
				TABLE,
				_ID,
				KEY_serverIDHash,
				KEY_userIDHash,
				KEY_userIDSecure,
				KEY_userAliasHash,
				KEY_userAliasSecure,
				KEY_userNameSecure,
				KEY_uspsSecure,
				KEY_userImageSecure,
				KEY_userSigningKey,
				KEY_verificationStatus,
				KEY_isHidden,
				KEY_isStarred,
				KEY_isBlocked,
				KEY_isBot,
				KEY_isNew,
				KEY_isMuted,
				KEY_timeSeen,
				KEY_lastMessaged,
				KEY_networkFlag,
				KEY_networkID,
				KEY_lastRefreshTime,
				KEY_lastActivityTime,
				KEY_customName,
				KEY_needsProfileRefresh,
				KEY_source,
				KEY_accountType,
				KEY_securityLevel,
				KEY_userAlias,
				KEY_fullName,
				KEY_isActive,
				KEY_hasDevices,
				KEY_isSuspended,
				KEY_isNonFederated,
				KEY_domain,
				KEY_crsVersion,
				KEY_countryCode,
				KEY_phoneNumber,
				KEY_crossBoundary
		);

		/**
		 * The index is named after serverIDHash but is built on the userIDHash column.
		 */
		public static final String INDEX_serverIDHash = String.format("index_%s_%s", TABLE, KEY_serverIDHash);
		public static final String CREATE_INDEX_SERVERIDHASH = String.format("CREATE INDEX %s ON %s (%s);", INDEX_serverIDHash, TABLE, KEY_userIDHash);

		// SOURCE
		public static final String ADD_SOURCE_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", TABLE, KEY_source);

		// SECURITY LEVEL
		public static final String ADD_SECURITY_LEVEL_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE, KEY_securityLevel);

		// Is Active
		public static final String ADD_IS_ACTIVE_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1", TABLE, KEY_isActive);

		// Has Devices
		public static final String ADD_HAS_DEVICES_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1", TABLE, KEY_hasDevices);

		// Is Suspended
		public static final String ADD_IS_SUSPENDED_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE, KEY_isSuspended);

		// Is NonFederated
		public static final String ADD_IS_NON_FEDERATED_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE, KEY_isNonFederated);

		// Is Muted
		public static final String ADD_IS_MUTED_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE, KEY_isMuted);

		// Domain
		public static final String ADD_DOMAIN_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", TABLE, KEY_domain);

		// Account Type
		public static final String ADD_ACCOUNT_TYPE_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE, KEY_accountType);

		// Country Code
		public static final String ADD_COUNTRY_CODE_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE, KEY_countryCode);
		/**
		 * Each UPDATE resets the column on every row, to NULL here and for phoneNumber, and to -1
		 * for crossBoundary, whatever values were stored before.
		 */
		public static final String UPDATE_COUNTRY_CODE_FIELD = String.format("UPDATE %s SET %s = NULL", TABLE, KEY_countryCode);

		// Phone Number
		public static final String ADD_PHONE_NUMBER_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE, KEY_phoneNumber);
		public static final String UPDATE_PHONE_NUMBER_FIELD = String.format("UPDATE %s SET %s = NULL", TABLE, KEY_phoneNumber);

		// CRS Version
		public static final String ADD_CRS_VERSION_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1", TABLE, KEY_crsVersion);

		// Capabilities
		public static final String ADD_CAPABILITIES_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s", TABLE, KEY_capabilities);

		// Cross Boundary
		public static final String ADD_CROSS_BOUNDARY_FIELD = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", TABLE, KEY_crossBoundary);
		public static final String UPDATE_CROSS_BOUNDARY_FIELD = String.format("UPDATE %s SET %s = -1", TABLE, KEY_crossBoundary);
	}
}
