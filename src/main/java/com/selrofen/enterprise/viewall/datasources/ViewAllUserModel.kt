/*
 * Holds the user fields that one view-all list row shows, including the conversation moderator
 * flag.
 */
package com.selrofen.enterprise.viewall.datasources

import android.graphics.Bitmap

open class ViewAllUserModel(
    val serverIdHash: String?,
    val primaryName: String?,
    val alias: String?,
    val isSelf: Boolean,
    val isHidden: Boolean,
    val isConvoModerator: Boolean,
    val isBot: Boolean,
    val userImage : Bitmap?
)
