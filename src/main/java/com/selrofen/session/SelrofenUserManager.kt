/*
 * Serves user lookups, listings and searches by delegating to a user repository and the current
 * session. Single-user lookups pass a one-key list to the repository and take its first result.
 * Listings come in reactive and blocking forms. Sorted reactive calls build the blocking sorted
 * list first and re-emit it, while unsorted reactive calls stream straight from the repository.
 * Each search reuses a listing and filters every entry through filterUser, which can also drop
 * entries matching the session username.
 */
package com.selrofen.session

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.repository.UserRepository
import com.selrofen.repository.SelrofenUserStub
import com.selrofen.util.Optional
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.toFlowable
import timber.log.Timber
import java.util.Locale

class SelrofenUserManager(
    private val session: Session,
    private val repository: UserRepository
) : UserManager {

    init {
        Timber.i("Initializing SelrofenUserManager")
    }

    override fun doesSelfUserExist(): Single<Boolean> {
        Timber.d("Checking if self user ${session.username} exists")
        return repository.doesUserExist(session.username)
    }

    override fun getUserByUsername(username: String): Single<Optional<SelrofenUserInterface>> {
        Timber.d("Fetching user $username by username")
        // The repository emits key and Optional pairs. The default pair makes an empty stream
        // yield an empty Optional instead of an error, and map keeps only the Optional.
        return repository.getByUsername(listOf(username))
                .first(Pair(username, Optional()))
                .map { it.second }
    }

    override fun getUserByServerIDHash(serverIDHash: String): Single<Optional<SelrofenUserInterface>> {
        Timber.d("Fetching user $serverIDHash by serverIDHash")
        // Same first-or-empty pattern as getUserByUsername, keyed by server ID hash.
        return repository.getByServerIDHash(listOf(serverIDHash))
                .first(Pair(serverIDHash, Optional()))
                .map { it.second }
    }

    override fun getUserByUserIDHash(userIDHash: String): Single<Optional<SelrofenUserInterface>> {
        Timber.d("Fetching user $userIDHash by userIDHash")
        // Same first-or-empty pattern, keyed by user ID hash.
        return repository.getByUserIDHash(listOf(userIDHash))
                .first(Pair(userIDHash, Optional()))
                .map { it.second }
    }

    override fun saveUser(user: SelrofenUserInterface): Single<Boolean> {
        Timber.d("Saving user ${user.userAlias}")
        return repository.saveUser(user)
    }

    override fun deleteUser(user: SelrofenUserInterface): Single<Boolean> {
        Timber.d("Deleting user ${user.userAlias}")
        return repository.deleteUser(user)
    }

    override fun getAllUsers(sorted: Boolean, withHiddenUsers: Boolean): Flowable<SelrofenUserInterface> {
        Timber.d("Fetching ${if (sorted) "sorted" else "unsorted"} rx list of all users")
        // Sorting needs every element, so this path blocks on the full list and only then turns it
        // into a Flowable. The caller's thread waits until the repository stream completes.
        return if (sorted) {
            getAllUsersList(sorted, withHiddenUsers).toFlowable()
        } else {
            repository.getAllUsers(withHiddenUsers)
        }
    }

    override fun getAllUsersList(sorted: Boolean, withHiddenUsers: Boolean): List<SelrofenUserInterface> {
        Timber.d("Fetching ${if (sorted) "sorted" else "unsorted"} list of all users")
        return if (sorted) {
            // blockingGet waits for the stream to complete, and an empty stream yields an empty
            // list.
            repository.getAllUsers(withHiddenUsers)
                    .toSortedList(SelrofenUser.selrofenUserInterfaceComparator)
                    .blockingGet()
        } else {
            repository.getAllUsers(withHiddenUsers)
                    .toList()
                    .blockingGet()
        }
    }

    override fun getAllUserStubs(sorted: Boolean, withHiddenUsers: Boolean): Flowable<SelrofenUserStub> {
        Timber.d("Fetching ${if (sorted) "sorted" else "unsorted"} rx list of all user stubs")
        return if (sorted) {
            // Same blocking-then-stream approach as getAllUsers, using the stub comparator.
            getAllUserStubsList(sorted, withHiddenUsers).toFlowable()
        } else {
            repository.getAllUserStubs(withHiddenUsers)
        }
    }

    override fun getAllUserStubsList(sorted: Boolean, withHiddenUsers: Boolean): List<SelrofenUserStub> {
        Timber.d("Fetching ${if (sorted) "sorted" else "unsorted"} list of all user stubs")
        return if (sorted) {
            repository.getAllUserStubs(withHiddenUsers)
                    .toSortedList(SelrofenUser.selrofenUserStubComparator)
                    .blockingGet()
        } else {
            repository.getAllUserStubs(withHiddenUsers)
                    .toList()
                    .blockingGet()
        }
    }

    override fun searchUsers(query: String, sorted: Boolean, withHiddenUsers: Boolean): Flowable<SelrofenUserInterface> {
        Timber.d("Searching for rx ${if (sorted) "sorted" else "unsorted"} users with query: $query")
        // The filter runs after sorting, so matches keep the sorted order.
        return getAllUsers(sorted, withHiddenUsers)
                .filter { user ->
                    filterUser(query, user.userAlias, user.userName, user.customName)
                }
    }

    override fun searchUsersList(query: String, sorted: Boolean, withHiddenUsers: Boolean): List<SelrofenUserInterface> {
        Timber.d("Searching for ${if (sorted) "sorted" else "unsorted"} users with query: $query")
        return getAllUsersList(sorted, withHiddenUsers)
                .filter { user ->
                    filterUser(query, user.userAlias, user.userName, user.customName)
                }
    }

    override fun searchUserStubs(
        query: String,
        sorted: Boolean,
        withHiddenUsers: Boolean
    ): Flowable<SelrofenUserStub> {
        Timber.d("Searching for rx ${if (sorted) "sorted" else "unsorted"} user stubs with query: $query")
        return getAllUserStubs(sorted, withHiddenUsers)
                .filter { userStub ->
                    filterUser(query, userStub.alias, userStub.fullName, userStub.customName)
                }
    }

    override fun searchUserStubsList(query: String, sorted: Boolean, withHiddenUsers: Boolean): List<SelrofenUserStub> {
        Timber.d("Searching for ${if (sorted) "sorted" else "unsorted"} user stubs with query: $query")
        return getAllUserStubsList(sorted, withHiddenUsers)
                .filter { userStub ->
                    filterUser(query, userStub.alias, userStub.fullName, userStub.customName)
                }
    }

    /**
     * Fields are checked in order. The first non-empty field containing the query returns true. A
     * field equal to the session username returns false at once, unless an earlier field already
     * matched. For query "ann", fields ("Anna", "me") with username "me" match on "Anna", while
     * ("bob", "me") return false at "me".
     */
    private fun filterUser(query: String, vararg fields: String?): Boolean {
        // An empty query matches every entry, including the self user, because the self check
        // below is never reached.
        if (query.isEmpty()) return true

        val locale = Locale.getDefault()
        fields.forEach { field ->
            if (field == session.username) {
                // Skip self users
                return false
            }
            // The exact-case contains runs first. Lowercasing both sides in the default locale
            // then catches matches that differ only in case, such as "ANN" in "anna".
            if (!field.isNullOrEmpty()) {
                // Query check against field - ignore case
                if (field.contains(query) || field.lowercase(locale).contains(query.lowercase(locale))) {
                    // If query is found to be contained in user's fields, return true
                    return true
                }
            }
        }

        // Reached when no field matched and none equalled the session username, including when
        // every field is null or empty.
        return false
    }
}
