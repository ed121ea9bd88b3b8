/*
 * Matches a browser for AppAuth only when its descriptor is set to use a Custom Tab.
 */
package com.selrofen.registration

import net.openid.appauth.browser.BrowserDescriptor
import net.openid.appauth.browser.BrowserMatcher

class CustomTabBrowserMatcher : BrowserMatcher {
    override fun matches(descriptor: BrowserDescriptor): Boolean {
        return descriptor.useCustomTab
    }
}
