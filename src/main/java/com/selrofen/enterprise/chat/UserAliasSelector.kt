/*
 * Selector that returns a user's userAlias unchanged as a CharSequence label.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.interfaces.SelrofenUserInterface

internal object UserAliasSelector : (SelrofenUserInterface) -> CharSequence {
    override fun invoke(user: SelrofenUserInterface): CharSequence {
        return user.userAlias
    }
}
