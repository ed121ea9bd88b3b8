/*
 * Predicate over users that is true exactly when containsMultipleCharSets reports so for the
 * user's alias.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.util.containsMultipleCharSets

internal object MultipleCharSetAliasFilter : (SelrofenUserInterface) -> Boolean {
    override fun invoke(user: SelrofenUserInterface): Boolean {
        return user.userAlias.containsMultipleCharSets()
    }
}
