/*
 * Builds the title and body strings for message notifications and decides how much each one
 * reveals. showAnonymousNotifications and showNotificationContent turn the settings into a mode.
 * Callers then either use the anonymous generators, or pass a content flag to
 * generateNotificationTitle and generateNotificationContent, which route to a full or a redacted
 * builder. Both builders pick a string template from the message class and from whether the convo
 * is a private chat. They can then strip the leading sender name from the result. A separate
 * helper formats the text shown when a message fails to send.
 */
package com.selrofen.enterprise.util

import android.content.Context
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenSettings
import com.selrofen.enterprise.R
import kotlin.text.substringAfter

/**
 * Anonymous mode is forced whenever unlock messages is off, and the anonymous setting is only
 * consulted when it is on. For example, unlock off with anonymous off still returns true.
 */
fun showAnonymousNotifications(settings: SelrofenSettings): Boolean {
    return if (!settings.isUnlockMessagesEnabled) {
        true
    } else {
        settings.isAnonymousNotificationsEnabled
    }
}

/**
 * Content is shown only when anonymous mode is off and both the per-user content setting and the
 * global previews config are on. Anonymous mode returns early, before either of them is read.
 */
fun showNotificationContent(settings: SelrofenSettings): Boolean {
    val showAnonymousNotifications = showAnonymousNotifications(settings)
    if (showAnonymousNotifications) {
        return false
    }
    val notificationContentSetting = settings.isNotificationContentEnabled
    val notificationPreviewsEnabled = SelrofenConfig.areNotificationPreviewsEnabled()
    return notificationPreviewsEnabled && notificationContentSetting
}

fun generateAnonymousNotificationTitle(context: Context): String {
    return context.getString(R.string.notification_new_message_title)
}

/**
 * A screenshot file message takes precedence over the unread count. Otherwise the count template
 * is used only when the count is above 1, so counts of 0 and 1 both get the single-message text.
 */
fun generateAnonymousNotificationContent(context: Context, message: SelrofenMessageInterface, totalUnreadCount: Int): String {
    // Special case for screenshots
    if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
        val file = message.getFile()
        // hasImageMetadata is checked before imageMetadata is read.
        if (file.hasImageMetadata() && file.imageMetadata.hasScreenshotMeta()) {
            return context.getString(R.string.notification_anonymous_screenshot)
        }
    }

    return if (totalUnreadCount > 1) {
        context.getString(R.string.notification_anonymous_with_count, totalUnreadCount)
    } else {
        context.getString(R.string.notification_anonymous)
    }
}

/**
 * A group convo shows its name only when content is enabled. A private chat always gets the
 * generic title, whatever useContent is.
 */
fun generateNotificationTitle(context: Context, convo: SelrofenConvoInterface, useContent: Boolean): String {
    return if (useContent && !convo.isPrivateChat) {
        convo.name
    } else {
        context.getString(R.string.notification_new_message_title)
    }
}

fun generateNotificationContent(context: Context, convo: SelrofenConvoInterface, message: SelrofenMessageInterface, useContent: Boolean, includeSenderName: Boolean): String {
    return if (useContent) {
        generateFullNotificationContent(context, convo, message, includeSenderName)
    } else {
        generateRedactedNotificationContent(context, convo, message, includeSenderName)
    }
}

/**
 * Redacted builder: the result names the sender and a generic type word, and the room name for
 * non-private convos, but never the message text.
 */
private fun generateRedactedNotificationContent(context: Context, convo: SelrofenConvoInterface,
                                                message: SelrofenMessageInterface, includeSenderName: Boolean): String {
    val primaryName = message.sender.getPrimaryName()
    val notificationContent = when (message.msgClass) {
        SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> {
            val typeString = context.getString(R.string.notification_content_type_message)
            if (convo.isPrivateChat) {
                context.getString(R.string.notification_message_masked_chat, primaryName, typeString)
            } else {
                context.getString(R.string.notification_message_masked_room, primaryName, typeString, convo.name)
            }
        }
        // Key validation always uses the chat template, even in a room, so no room name appears in
        // it.
        SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION -> {
            val typeString = context.getString(R.string.notification_content_type_message)
            context.getString(R.string.notification_message_masked_chat, primaryName, typeString)
        }
        SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
            val file = message.getFile()
            val imageMetadata = file.imageMetadata
            // imageMetadata may be null here; the safe call with == true treats null as not a
            // screenshot.
            if (imageMetadata?.hasScreenshotMeta() == true) {
                if (convo.isPrivateChat) {
                    context.getString(R.string.notification_message_masked_chat_screenshot, primaryName)
                } else {
                    context.getString(R.string.notification_message_masked_room_screenshot, primaryName, convo.name)
                }
            } else {
                val typeString = context.getString(R.string.notification_content_type_file)
                if (convo.isPrivateChat) {
                    context.getString(R.string.notification_message_masked_chat, primaryName, typeString)
                } else {
                    context.getString(R.string.notification_message_masked_room, primaryName, typeString, convo.name)
                }
            }
        }
        else -> {
            // The private chat check comes first, so mention templates are used only outside
            // private chats. An all-mention wins over a user mention.
            when {
                convo.isPrivateChat -> {
                    val typeString = context.getString(R.string.notification_content_type_message)
                    context.getString(R.string.notification_message_masked_chat, primaryName, typeString)
                }
                message.hasAllMention() -> context.getString(R.string.notification_message_masked_mention_all, primaryName, convo.name)
                message.hasUserMention() -> context.getString(R.string.notification_message_masked_mention, primaryName, convo.name)
                else -> {
                    val typeString = context.getString(R.string.notification_content_type_message)
                    context.getString(R.string.notification_message_masked_room, primaryName, typeString, convo.name)
                }
            }
        }
    }
    // Drops everything up to and including the first occurrence of the sender name and a space; if
    // that text is absent, substringAfter returns the whole string. For example, a result of "Sam
    // sent a message" with the name "Sam" becomes "sent a message".
    return if (!includeSenderName) {
        notificationContent.substringAfter("$primaryName ")
    } else {
        notificationContent
    }
}

/**
 * Secure rooms get the room failure template and all other convos get the general one; both
 * templates take the convo name.
 */
fun generateFailMessageNotificationContent(context: Context, convo: SelrofenConvoInterface): String {
    return if (convo.isSecureRoom) {
        context.getString(R.string.notification_message_send_failure_room, convo.name)
    } else {
        context.getString(R.string.notification_message_send_failure, convo.name)
    }
}

/**
 * Full builder: only the default branch puts message.cachedText into the body. Location, key
 * validation and file messages still use descriptive templates.
 */
private fun generateFullNotificationContent(context: Context, convo: SelrofenConvoInterface,
                                            message: SelrofenMessageInterface, includeSenderName: Boolean): String {
    val primaryName = message.sender.getPrimaryName()
    val notificationContent = when (message.msgClass) {
        SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> {
            if (convo.isPrivateChat) {
                context.getString(R.string.notification_message_masked_chat_location, primaryName)
            } else {
                context.getString(R.string.notification_message_masked_room_location, primaryName, convo.name)
            }
        }
        SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION -> {
            // Key validation is shown as the verification string, inserted through the same
            // content format template as plain text.
            val verificationType = context.getString(R.string.verification_video_id)
            context.getString(R.string.notification_message_content_format, primaryName, verificationType)
        }
        SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
            val file = message.getFile()
            val imageMetadata = file.imageMetadata
            if (imageMetadata?.hasScreenshotMeta() == true) {
                if (convo.isPrivateChat) {
                    context.getString(R.string.notification_message_masked_chat_screenshot, primaryName)
                } else {
                    context.getString(R.string.notification_message_masked_room_screenshot, primaryName, convo.name)
                }
            } else {
                if (convo.isPrivateChat) {
                    val typeString = context.getString(R.string.notification_content_type_file)
                    context.getString(R.string.notification_message_masked_chat, primaryName, typeString)
                } else {
                    val typeString = context.getString(R.string.notification_content_type_file)
                    context.getString(R.string.notification_message_masked_room, primaryName, typeString, convo.name)
                }
            }
        }
        else -> context.getString(R.string.notification_message_content_format, primaryName, message.cachedText)
    }

    // If neither separator follows the name, the fallback also returns the full string, so the
    // content is left unchanged. For example, "Sam: hi" becomes "hi".
    return if (!includeSenderName) {
        // Full-content templates are expected to put ": " after the sender name. Masked templates
        // used here put a space instead, so that separator is tried when ": " is not found.
        notificationContent.substringAfter("$primaryName: ", notificationContent.substringAfter("$primaryName "))
    } else {
        notificationContent
    }
}
