package com.selrofen.enterprise.chat.rooms

//identifies which link a cell shows and whether its preview has been loaded
internal data class SavedLinkPreviewTag(
    val linkIndex: Int,
    val linkGuid: String?,
    var loaded: Boolean = false
)
