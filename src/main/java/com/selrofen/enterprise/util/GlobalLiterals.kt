/*
 * Holds a shared preference key and the GIF MIME type.
 */
package com.selrofen.enterprise.util

object GlobalLiterals {
    const val PREF_FCM_NEW_MESSAGE_RECEIVED = "prefFCMNewMessageReceived"
    const val MIMETYPE_GIF = "image/gif"
}
