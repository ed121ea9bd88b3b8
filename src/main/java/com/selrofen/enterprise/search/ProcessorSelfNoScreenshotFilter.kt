/*
 * Predicate that passes only messages whose sender is the current user and that carry no
 * screenshot metadata.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenMessageInterface
import com.selrofen.enterprise.util.hasScreenshotMeta

private object ProcessorSelfNoScreenshotFilter : (SelrofenMessageInterface) -> Boolean {

    override fun invoke(wmi: SelrofenMessageInterface): Boolean {
        return wmi.sender.isSelf && wmi.hasScreenshotMeta.not()
    }
}
