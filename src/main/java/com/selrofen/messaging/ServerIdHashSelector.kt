/*
 * Exposes a conversation user's server ID hash through a single reusable selector function.
 */
package com.selrofen.messaging

import com.lanbetro.selrofen.SelrofenConvoUser

internal object ServerIdHashSelector : (SelrofenConvoUser) -> CharSequence {
    override fun invoke(convoUser: SelrofenConvoUser): CharSequence {
        return convoUser.serverIDHash
    }
}
