/*
 * Lists the actions offered for a failed message, one row each.
 */
package com.selrofen.enterprise.messages.errors

enum class MessageErrorActionType {
    REPORT_ERROR,
    RESEND_MESSAGE,
    DELETE_MESSAGE
}
