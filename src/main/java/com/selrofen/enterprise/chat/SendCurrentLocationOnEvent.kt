package com.selrofen.enterprise.chat

import com.selrofen.enterprise.location.LocationEvent

// Dismisses the progress dialog when the location request completes or fails
internal fun ConversationFragment.sendCurrentLocationOnEvent(): (LocationEvent?, Throwable?) -> Unit = { _, _ ->
    dismissProgressDialog()
}
