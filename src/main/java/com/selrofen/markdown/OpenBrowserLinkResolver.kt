/*
 * Bridges LinkSpan taps to the system by sending an ACTION_VIEW intent for the link from the
 * tapped view's context, and logs a warning instead of crashing when no installed app accepts it.
 */
package com.selrofen.markdown

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.selrofen.markdown.spans.LinkSpan
import timber.log.Timber

/**
 * Opens a tapped link in whatever app handles it, normally the browser.
 */
class OpenBrowserLinkResolver : LinkSpan.LinkResolver {

    override fun resolve(view: View, link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            view.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w("No application can open link $link")
        }
    }
}
