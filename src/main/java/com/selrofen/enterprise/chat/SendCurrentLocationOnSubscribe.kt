package com.selrofen.enterprise.chat

import io.reactivex.rxjava3.disposables.Disposable

// Shows the progress dialog once the location request is subscribed
internal fun ConversationFragment.sendCurrentLocationOnSubscribe(): (Disposable) -> Unit = {
    showProgressDialog()
}
