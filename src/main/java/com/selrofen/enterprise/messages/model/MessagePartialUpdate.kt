package com.selrofen.enterprise.messages.model

/**
 * This is the enum to define updates for a message ViewModel.
 * */
enum class MessagePartialUpdate {
    /**
     * Each constant names one part of a message view that can be refreshed on its own, without
     * rebinding the whole item.
     */
    DATE,
    SENDER,
    SEND_STATE,
    READ_STATE,
    TIMESTAMP,
    EXPIRATION,
    FILE_STATE,
    PREVIEW_FILE_STATE,
    CALL_STATE,
    SELECTED_STATE,
    AUDIO_STATE,
    SEARCH_TERM,
    STAR_STATE,
    LOCATION,
    REPLY,
    LINKS,
    REACTIONS,
    CONTENT,
    MESSAGE_BUTTON,
    TRANSLATION_STATE,
    READ_RECEIPT_STATE
}
