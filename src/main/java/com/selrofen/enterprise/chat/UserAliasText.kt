/*
 * Singleton function that maps a user to its userAlias to use as display text.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.interfaces.SelrofenUserInterface

object UserAliasText : (SelrofenUserInterface) -> CharSequence {
    override fun invoke(user: SelrofenUserInterface): CharSequence {
        return user.userAlias
    }
}
