/*
 * Bundles a link and its index with optional favicon and preview bitmaps.
 */
package com.selrofen.enterprise.chat.rooms

import android.graphics.Bitmap

import com.selrofen.proto.LinkProto

data class SavedLinkLoadedData(
    val linkIndex: Int,
    val link: LinkProto.Link,
    val favIcon: Bitmap?,
    val ogImage: Bitmap?
)
