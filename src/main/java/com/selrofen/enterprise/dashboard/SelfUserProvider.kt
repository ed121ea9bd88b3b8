/*
 * Callable that returns the self user from SelrofenUser on each call.
 */
package com.selrofen.enterprise.dashboard

import com.lanbetro.selrofen.SelrofenUser

private object SelfUserProvider : () -> SelrofenUser {
    override fun invoke(): SelrofenUser = SelrofenUser.getSelfUser()

}
