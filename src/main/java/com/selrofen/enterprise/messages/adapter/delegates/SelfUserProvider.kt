/*
 * Supplies the current self user by calling SelrofenUser.getSelfUser on each call.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import com.lanbetro.selrofen.SelrofenUser

object SelfUserProvider : () -> SelrofenUser {

    override fun invoke(): SelrofenUser =
        SelrofenUser.getSelfUser()
}
