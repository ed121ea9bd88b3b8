/*
 * Maps a user to its alias as a CharSequence, with no formatting applied.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.interfaces.SelrofenUserInterface

internal object SpoofDialogAlias : (SelrofenUserInterface) -> CharSequence {
    override fun invoke(user: SelrofenUserInterface): CharSequence = user.userAlias
}
