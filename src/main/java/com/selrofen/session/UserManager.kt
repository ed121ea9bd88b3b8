/*
 * Declares lookups and edits of the user directory in three shapes: Flowable streams, Lists, and
 * Singles for single-user reads and writes. Each query has a full-user variant and a
 * SelrofenUserStub variant. Each also takes flags for sorting, which is on by default, and for
 * including hidden users, which is off by default.
 */
package com.selrofen.session

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.repository.SelrofenUserStub
import com.selrofen.util.Optional

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

interface UserManager {

    fun getAllUsers(sorted: Boolean = true, withHiddenUsers: Boolean = false): Flowable<SelrofenUserInterface>
    fun getAllUserStubs(sorted: Boolean = true, withHiddenUsers: Boolean = false): Flowable<SelrofenUserStub>

    /**
     * The List variants return the whole result at once instead of streaming it.
     */
    fun getAllUsersList(sorted: Boolean = true, withHiddenUsers: Boolean = false): List<SelrofenUserInterface>
    fun getAllUserStubsList(sorted: Boolean = true, withHiddenUsers: Boolean = false): List<SelrofenUserStub>

    fun searchUsers(query: String, sorted: Boolean = true, withHiddenUsers: Boolean = false): Flowable<SelrofenUserInterface>
    fun searchUserStubs(query: String, sorted: Boolean = true, withHiddenUsers: Boolean = false): Flowable<SelrofenUserStub>

    fun searchUsersList(query: String, sorted: Boolean = true, withHiddenUsers: Boolean = false): List<SelrofenUserInterface>
    fun searchUserStubsList(query: String, sorted: Boolean = true, withHiddenUsers: Boolean = false): List<SelrofenUserStub>

    fun saveUser(user: SelrofenUserInterface): Single<Boolean>

    fun deleteUser(user: SelrofenUserInterface): Single<Boolean>

    /**
     * A missing user arrives as an empty Optional, since an RxJava Single cannot emit null.
     */
    fun getUserByUsername(username: String): Single<Optional<SelrofenUserInterface>>
    fun getUserByUserIDHash(userIDHash: String): Single<Optional<SelrofenUserInterface>>
    fun getUserByServerIDHash(serverIDHash: String): Single<Optional<SelrofenUserInterface>>

    fun doesSelfUserExist(): Single<Boolean>
}
