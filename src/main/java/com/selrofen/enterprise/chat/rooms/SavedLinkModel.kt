/*
 * Wraps a link so that two models are equal exactly when their links are equal.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.proto.LinkProto

class SavedLinkModel(val link: LinkProto.Link) {
    override fun equals(other: Any?): Boolean {
            if (other == null)
                return false
            if (other !is SavedLinkModel)
                return false
            if (this.link != other.link)
                return false
            return true
    }

    /**
     * Hashes only the link, matching equals so equal models share a hash.
     */
    override fun hashCode(): Int {
        return link.hashCode()
    }
}
