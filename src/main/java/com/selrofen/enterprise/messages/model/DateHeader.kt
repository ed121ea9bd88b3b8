/*
 * Date label for a header; only unreadMessageCount can change after creation.
 */
package com.selrofen.enterprise.messages.model

data class DateHeader(
    val date: String = "",
    var unreadMessageCount: Int = 0,
    val forMessageInfo: Boolean = false
)
