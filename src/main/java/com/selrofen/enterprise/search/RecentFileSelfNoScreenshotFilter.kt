/*
 * Predicate that passes only messages sent by the current user that carry no screenshot metadata.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenMessageInterface
import com.selrofen.enterprise.util.hasScreenshotMeta

private object RecentFileSelfNoScreenshotFilter : (SelrofenMessageInterface) -> Boolean {
    override fun invoke(wmi: SelrofenMessageInterface): Boolean {
        return wmi.sender.isSelf && wmi.hasScreenshotMeta.not()
    }
}
