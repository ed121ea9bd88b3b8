package com.selrofen.enterprise.chat

// Default no-op done callback for hiding the chat blocker
internal val processHideChatBlockerDoneCallback: () -> Unit = {}
