package com.lanbetro.selrofen

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.di.SelrofenCoreContext
import timber.log.Timber

/**
 * Keeps the users whose server information a refresh changed: each is saved to the database, so
 * the screens that read them again find the new keys.
 */
class UserUpdateHelper {
    fun queueUsersForUpdate(users: List<SelrofenUserInterface>) {
        for (user in users) {
            if (!user.save()) {
                Timber.e("Unable to save updated user")
            }
        }
    }
}

private val userUpdateHelper by lazy { UserUpdateHelper() }

/** The process's one helper, reached through the core's object graph. */
fun SelrofenCoreContext.getUserUpdateHelper(): UserUpdateHelper = userUpdateHelper
