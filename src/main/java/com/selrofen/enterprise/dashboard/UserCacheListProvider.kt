package com.selrofen.enterprise.dashboard

import com.lanbetro.selrofen.SelrofenUser

// The incoming value is ignored; it only triggers a fresh read of the user cache.
private object UserCacheListProvider : (Boolean) -> Iterable<SelrofenUser> {
    /**
     * Returns the current cache list on every emission, whatever the boolean is.
     */
    override fun invoke(value: Boolean): Iterable<SelrofenUser> = SelrofenUser.getUserCacheList()
}
