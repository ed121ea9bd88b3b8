package com.selrofen.enterprise.util

/**
 * Why the app's local account data is being wiped; logged by [com.selrofen.enterprise.App.resetApp].
 */
enum class AppResetReason {
    USER_RESET,
    FORGOT_PASSWORD,
    SERVER_RESET,
    USER_TERMINATED_ACCOUNT,
    USER_LEFT_NETWORK,
    MESSAGE_SYNC_CANCELED
}
