/*
 * Declares user storage, where each batch lookup by user ID hash, server ID hash or username
 * streams pairs of the requested key and an Optional user. Each single-key overload is a default
 * method that wraps its key in a one-element list, calls the batch form and returns the Optional
 * from the first pair.
 */
package com.selrofen.repository

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.util.Optional
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

interface UserRepository {

    fun saveUser(user: SelrofenUserInterface): Single<Boolean>

    fun deleteUser(user: SelrofenUserInterface): Single<Boolean>

    fun doesUserExist(username: String): Single<Boolean>

    /**
     * Each pair carries the requested hash with its result, so callers can match results to inputs
     * and see misses as empty Optionals.
     */
    fun getByUserIDHash(userIDHashes: List<String>): Flowable<Pair<String, Optional<SelrofenUserInterface>>>

    /**
     * firstOrError turns an empty stream into a NoSuchElementException error, while a
     * found-nothing pair still succeeds with an empty Optional.
     */
    fun getByUserIDHash(userIDHash: String): Single<Optional<SelrofenUserInterface>> =
        getByUserIDHash(listOf(userIDHash)).map { it.second }.firstOrError()

    fun getByServerIDHash(serverIDHashes: List<String>): Flowable<Pair<String, Optional<SelrofenUserInterface>>>

    fun getByServerIDHash(serverIDHash: String): Single<Optional<SelrofenUserInterface>> =
        getByServerIDHash(listOf(serverIDHash)).map { it.second }.firstOrError()

    fun getByUsername(usernames: List<String>): Flowable<Pair<String, Optional<SelrofenUserInterface>>>

    fun getByUsername(username: String): Single<Optional<SelrofenUserInterface>> =
        getByUsername(listOf(username)).map { it.second }.firstOrError()

    fun getAllUsers(withHiddenUsers: Boolean): Flowable<SelrofenUserInterface>

    fun getAllUserStubs(withHiddenUsers: Boolean): Flowable<SelrofenUserStub>
}
