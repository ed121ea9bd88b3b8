/*
 * Predicate that matches a (guid, file state) pair only when its guid equals the link guid and its
 * state is Decrypted.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import com.selrofen.files.FileState

class LinkGuidDecryptedMatcher(private val linkGuid: String) : (Pair<String, FileState>) -> Boolean {

    override fun invoke(pair: Pair<String, FileState>): Boolean =
        pair.first == linkGuid && pair.second == FileState.Decrypted
}
