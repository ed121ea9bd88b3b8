/*
 * Fetches keys for the user fixed at construction by passing it to
 * SelrofenEnterpriseUtil.fetchUserKeys as a one-element list, and returns that validator result.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenUserValidator
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil

internal class DmUserKeyFetcher(
    private val dmUser: SelrofenUserInterface
) : (SelrofenUserInterface) -> SelrofenUserValidator.UserValidatorResult {
    override fun invoke(user: SelrofenUserInterface): SelrofenUserValidator.UserValidatorResult {
        return SelrofenEnterpriseUtil.fetchUserKeys(listOf(dmUser))
    }
}
