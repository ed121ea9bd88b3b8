/*
 * Predicate over a (guid, file state) pair that matches when the pair's string equals this
 * attachment's guid, whatever the state.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.files.FileState

class AttachmentGuidMatcher(private val attachmentMetaData: AttachmentMetaData) :
    (Pair<String, FileState>) -> Boolean {

    override fun invoke(pair: Pair<String, FileState>): Boolean =
        pair.first == attachmentMetaData.guid
}
