/*
 * Serves user records from the "Selrofen_User" table as RxJava streams, with a cache keyed by
 * server ID hash in front of the database. Two side maps turn an alias or a user ID hash into that
 * server key, so all three lookup methods share getUsersByKey: it tries the cache first, then
 * queries the table and caches any row it finds. Save and delete call the user's own persistence
 * and change the cache and maps only when that call returns true. @Synchronized on the public
 * methods holds the lock only while the Single or Flowable is built; the query bodies run later,
 * when subscribed.
 */
package com.selrofen.repository

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.cache.Cache
import com.selrofen.util.Optional
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import timber.log.Timber

class SelrofenUserRepository constructor(
    private val database: SelrofenDBAdapter,
    private val cache: Cache<String, SelrofenUserInterface>
) : UserRepository {
    /**
     * Alias to server ID hash; entries are added and removed only together with the matching cache
     * entry, and cache.size is only the starting capacity.
     */
    private val usernameToServerIDHashMap = HashMap<String, String>(cache.size)
    private val userIDHashToServerIDHashMap = HashMap<String, String>(cache.size)

    @Synchronized
    private fun addUserToCache(user: SelrofenUserInterface) {
        Timber.d("Adding user ${user.userAlias} to cache")
        // The cache entry is stored under serverIdHash and both maps point back to that key, so a
        // later lookup by alias or user ID hash finds the same object.
        cache[user.serverIdHash] = user
        usernameToServerIDHashMap[user.userAlias] = user.serverIdHash
        userIDHashToServerIDHashMap[user.userIDHash] = user.serverIdHash
    }

    @Synchronized
    private fun removeFromCache(user: SelrofenUserInterface) {
        Timber.d("Removing user ${user.userAlias} from cache")
        // Keys come from the object passed in, so if its alias or userIDHash has changed since it
        // was cached, the old map entries stay.
        cache.remove(user.serverIdHash)
        usernameToServerIDHashMap.remove(user.userAlias)
        userIDHashToServerIDHashMap.remove(user.userIDHash)
    }

    @Synchronized
    override fun doesUserExist(username: String): Single<Boolean> = Single.create { emitter ->
        try {
            // Only _id is fetched; moveToFirst is true when at least one row has this alias, and
            // use closes the cursor before the Boolean is emitted.
            database.writableDatabase.query(
                "Selrofen_User",
                arrayOf("_id"),
                "userAlias = ?",
                arrayOf(username),
                null,
                null,
                null
            ).use { cursor -> cursor.moveToFirst() }.let { emitter.onSuccess(it) }
        } catch (e: Exception) {
            Timber.e(e)
            emitter.onError(e)
        }
    }

    @Synchronized
    override fun getByUsername(usernames: List<String>): Flowable<Pair<String, Optional<SelrofenUserInterface>>> =
        getUsersByKey(UserKey.USERNAME, usernames)

    @Synchronized
    override fun getByServerIDHash(serverIDHashes: List<String>): Flowable<Pair<String, Optional<SelrofenUserInterface>>> =
        getUsersByKey(UserKey.SERVER_ID_HASH, serverIDHashes)

    @Synchronized
    override fun getByUserIDHash(userIDHashes: List<String>): Flowable<Pair<String, Optional<SelrofenUserInterface>>> =
        getUsersByKey(UserKey.USER_ID_HASH, userIDHashes)

    private enum class UserKey {
        USERNAME,
        SERVER_ID_HASH,
        USER_ID_HASH
    }

    @Synchronized
    private fun getUsersByKey(
        key: UserKey,
        idValues: List<String>
    ): Flowable<Pair<String, Optional<SelrofenUserInterface>>> {
        // Each input value yields exactly one pair, in input order and including duplicates,
        // unless the stream is cancelled or fails; BUFFER holds pairs a slow subscriber has not
        // taken yet.
        return Flowable.create({ emitter ->
            try {
                idValues.forEach { idValue ->
                    if (emitter.isCancelled) {
                        // Leaving the create lambda ends the loop, so values after the cancel
                        // point are never looked up.
                        emitter.onComplete()
                        return@create
                    }
                    // A server ID hash is already the cache key; the other two kinds go through
                    // their map and give null when no user was cached under them.
                    val serverIDHashFromCache = when (key) {
                        UserKey.USERNAME -> {
                            usernameToServerIDHashMap[idValue]
                        }
                        UserKey.USER_ID_HASH -> {
                            userIDHashToServerIDHashMap[idValue]
                        }
                        else -> {
                            idValue
                        }
                    }
                    // A mapping whose cache entry is missing still falls through to the database;
                    // for example, alias "amy" mapped to "h1" with no "h1" in the cache leads to a
                    // query on userAlias = "amy".
                    serverIDHashFromCache?.takeIf { it.isNotEmpty() }?.let {
                        cache[serverIDHashFromCache]?.let { user ->
                            Timber.d("Found user ${user.userAlias} in cache")
                            emitter.onNext(idValue to Optional(user))
                            // Acts as continue, so a cache hit skips the database query for this
                            // value.
                            return@forEach
                        }
                    }
                    val selectionColumn = when (key) {
                        UserKey.USERNAME -> "userAlias"
                        UserKey.USER_ID_HASH -> "userIDHash"
                        else -> {
                            "serverIDHash"
                        }
                    }
                    // All columns are read but only the first matching row is used; that user is
                    // cached, so the next lookup for the same value is served from the cache.
                    val user = database.writableDatabase.query(
                        "Selrofen_User",
                        null,
                        "$selectionColumn = ?",
                        arrayOf(idValue),
                        null,
                        null,
                        null
                    ).use { cursor ->
                        if (cursor.moveToFirst()) {
                            SelrofenUser(cursor).apply {
                                Timber.d("Found user ${userAlias} in database")
                                addUserToCache(this)
                            }
                        } else null
                    }
                    // A miss is emitted as an empty Optional rather than skipped, so the caller
                    // can tell which requested value had no user.
                    emitter.onNext(idValue to Optional<SelrofenUserInterface>(user))
                }
                emitter.onComplete()
            } catch (e: Exception) {
                Timber.e(e)
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    @Synchronized
    override fun saveUser(user: SelrofenUserInterface) = Single.create<Boolean> { emitter ->
        try {
            // A false result or an exception from save() leaves the cache unchanged; only true
            // adds or refreshes the entry.
            user.save().apply {
                if (this) {
                    addUserToCache(user)
                }
            }.let(emitter::onSuccess)
        } catch (exception: Exception) {
            Timber.e(exception)
            emitter.onError(exception)
        }
    }

    @Synchronized
    override fun deleteUser(user: SelrofenUserInterface) = Single.create<Boolean> { emitter ->
        try {
            // The cache is cleared only after delete() reports success, so a failed delete keeps
            // the user available from the cache.
            user.delete().apply {
                if (this) {
                    removeFromCache(user)
                }
            }.let(emitter::onSuccess)
        } catch (exception: Exception) {
            Timber.e(exception)
            emitter.onError(exception)
        }
    }

    override fun getAllUsers(withHiddenUsers: Boolean): Flowable<SelrofenUserInterface> =
        Flowable.create({ emitter ->
            val selection = if (!withHiddenUsers) "isHidden = ?" else null
            val selectionArgs = if (!withHiddenUsers) arrayOf("0") else null
            try {
                database.writableDatabase.query(
                    "Selrofen_User",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
                ).use { cursor ->
                    if (cursor.moveToFirst()) {
                        // After moveToFirst the position is 0, so with three rows the loop visits
                        // 0..2; users built here are not added to the cache.
                        val last = cursor.count - 1;
                        for (i in cursor.position..last) {
                            cursor.moveToPosition(i)
                            emitter.onNext(SelrofenUser(cursor))
                        }
                    }
                }
                emitter.onComplete()
            } catch (e: Exception) {
                Timber.e(e)
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)

    override fun getAllUserStubs(withHiddenUsers: Boolean): Flowable<SelrofenUserStub> =
        Flowable.create({ emitter ->
            try {
                // Only the four columns a stub needs are read, so the cursor does not carry full
                // user rows.
                val projection = listOf(
                    "serverIDHash",
                    "userAlias",
                    "primaryName",
                    "customName"
                ).toTypedArray()
                val selection = if (!withHiddenUsers) "isHidden = ?" else null
                val selectionArgs = if (!withHiddenUsers) arrayOf("0") else null
                database.writableDatabase.query(
                    "Selrofen_User",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
                ).use { cursor ->
                    if (cursor.moveToFirst()) {
                        val last = cursor.count - 1;
                        for (i in cursor.position..last) {
                            cursor.moveToPosition(i)
                            val serverHash = cursor.getString(
                                cursor.getColumnIndex("serverIDHash")
                            )
                            val userAlias = cursor.getString(
                                cursor.getColumnIndex("userAlias")
                            )
                            val primaryName = cursor.getString(
                                cursor.getColumnIndex("primaryName")
                            )
                            val customName = cursor.getString(
                                cursor.getColumnIndex("customName")
                            )
                            // this here is the repository, handed to each stub so it can look up
                            // the full user later through the same cache.
                            emitter.onNext(
                                SelrofenUserStub(
                                    this,
                                    serverHash,
                                    userAlias,
                                    primaryName,
                                    customName
                                )
                            )
                        }
                    }
                }
                emitter.onComplete()
            } catch (e: Exception) {
                Timber.e(e)
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
}
