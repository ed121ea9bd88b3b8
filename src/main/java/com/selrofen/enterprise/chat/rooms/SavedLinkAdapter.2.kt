package com.selrofen.enterprise.chat.rooms

import com.selrofen.proto.LinkProto

/**
 * Wraps each link in order, so output index matches input index; an empty list gives an empty
 * list.
 */
fun List<LinkProto.Link>.toSavedLinkModels(): MutableList<SavedLinkModel> {
    val ret = mutableListOf<SavedLinkModel>()
    for (n in this)
        ret.add(SavedLinkModel(n))
    return ret
}
