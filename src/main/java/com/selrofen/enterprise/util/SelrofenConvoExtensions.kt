/*
 * Extension helpers on a conversation that turn its TTL and burn-on-read values into a hint string
 * and allowed ranges, and that decide visibility, leave and delete rights, license-user presence
 * and the display name. Each helper reads only the receiver's properties and SelrofenConfig, so
 * results follow the current config.
 */
package com.selrofen.enterprise.util

import android.content.Context

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.R

import kotlin.math.max

/**
 * Both values are first capped through CoreUtils.getAdjustedTTL. The burn-on-read hint wins only
 * when the capped burn-on-read is between 1 and the capped TTL. For example, TTL 3600 with
 * burn-on-read 600 shows the burn-on-read hint, while burn-on-read 0 or 7200 falls back to the
 * expiry hint.
 */
fun SelrofenConvoInterface.getExpirationHint(context: Context, maxTTL: Long, maxBurnOnRead: Long): String {
    val adjustedTTL = CoreUtils.getAdjustedTTL(ttl, maxTTL)
    val adjustedBurnOnRead = CoreUtils.getAdjustedTTL(burnOnRead, maxBurnOnRead)

    return if (adjustedBurnOnRead in 1..adjustedTTL) {
        context.getString(R.string.hint_message_text_burn_on_read, CoreUtils.formatTTLForLabel(context, adjustedBurnOnRead, true))
    } else {
        context.getString(R.string.hint_message_text_expires, CoreUtils.formatTTLForLabel(context, adjustedTTL, true))
    }
}

/**
 * The lower bound is 60 or the burn-on-read value, whichever is larger, so burnOnRead 300 gives
 * 300.
 */
val SelrofenConvoInterface.minAllowedExpiration get() = max(60L, burnOnRead)
val SelrofenConvoInterface.maxAllowedExpiration get() = SelrofenConfig.maxEnvelopeTTL
/**
 * A configured maximum of 0 makes the minimum 0 and the maximum fall back to the conversation's
 * own ttl; otherwise the range is 1 to the configured maximum.
 */
val SelrofenConvoInterface.minAllowedBurnOnRead get() = if (SelrofenConfig.maxBurnOnReadTTL != 0L) 1L else 0L
val SelrofenConvoInterface.maxAllowedBurnOnRead get() = if (SelrofenConfig.maxBurnOnReadTTL == 0L) ttl else SelrofenConfig.maxBurnOnReadTTL

fun SelrofenConvoInterface.isVisible() = !isHidden && !isSyncing

/**
 * For conversations that are neither private nor group, a master may leave only while another
 * master remains.
 */
fun SelrofenConvoInterface.canLeaveConvo() = when {
	isPrivateChat -> false
	isGroupConversation -> true
	else -> !selfUser.isMaster || masters.size > 1
}

fun SelrofenConvoInterface.canDeleteConvo() = when {
	isPrivateChat -> true
	isGroupConversation -> false
	else -> selfUser.isMaster
}

/**
 * A null receiver counts as true, as does a private chat; otherwise at least one non-guest user is
 * needed.
 */
fun SelrofenConvoInterface?.hasRoomGroupLicenseUsers() = when {
	this == null -> true
	isPrivateChat -> true
	else -> allUsers.any { !it.user.isGuestUser }
}

/**
 * A null receiver yields an empty string; private chats use the other user's shown name.
 */
fun SelrofenConvoInterface?.getShownNameInfo(context: Context): String = when {
	this == null -> ""
	isPrivateChat -> oneToOneUser.user.getShownName(context)
	else -> name
}
