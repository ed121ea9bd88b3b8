package com.selrofen.enterprise.useractivityindicator

import android.content.Context
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.activity.UserActivityManager
import com.selrofen.enterprise.settings.PreferenceUtil

/**
 * Whether typing/recording indicators are shown for a conversation of [roomType]: the user's
 * privacy setting must allow them, and the server's feature flags must enable them for direct
 * messages (private chats) or for rooms and groups.
 */
fun UserActivityManager.isUserActivityFeatureEnabled(context: Context, roomType: SelrofenConvo.RoomType): Boolean {
    if (!PreferenceUtil.isUserActivityIndicatorsEnabled(context)) {
        return false
    }
    return if (roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
        userActivityFeatureConfig.directMessagesEnabled
    } else {
        userActivityFeatureConfig.roomsEnabled
    }
}
