/*
 * Lists the three actions offered for a failed message, one list row each.
 */
package com.selrofen.enterprise.messages.info

enum class MessageErrorActionType {
    REPORT_ERROR,
    RESEND_MESSAGE,
    DELETE_MESSAGE
}
