/*
 * Fans one link click out to every registered LinkSpan.LinkResolver in insertion order. resolve
 * iterates a snapshot copy, so a resolver may add or remove resolvers during a callback without
 * disturbing the loop.
 */
package com.selrofen.markdown

import android.view.View
import com.selrofen.markdown.spans.LinkSpan

class DelegateLinkResolver: LinkSpan.LinkResolver {

    private val linkResolvers: MutableList<LinkSpan.LinkResolver> = mutableListOf()

    fun addLinkResolver(linkResolver: LinkSpan.LinkResolver) {
        linkResolvers.add(linkResolver)
    }

    fun removeLinkResolver(linkResolver: LinkSpan.LinkResolver) {
        linkResolvers.remove(linkResolver)
    }

    override fun resolve(view: View, link: String) {
        linkResolvers.toList().forEach {
            it.resolve(view, link)
        }
    }

}
