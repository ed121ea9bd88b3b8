/*
 * Names the parts of a dashboard row a partial rebind can target; the adapter sends them inside
 * payload lists.
 */
package com.selrofen.enterprise.dashboard.adapter

enum class DashboardAdapterDiffAction {
    SELECTED,
    TITLE,
    USERS,
    SENDER,
    MESSAGE,
    UPDATE_DATE,
    UNREAD_MESSAGE_COUNT,
    UNREAD_MENTION_COUNT,
    UNACKNOWLEDGED_ERROR_MESSAGE_COUNT,
    TYPING_INDICATOR,
    RETRYABLE_MESSAGES_COUNT,
    GOV_USER_CLASSIFICATION
}
