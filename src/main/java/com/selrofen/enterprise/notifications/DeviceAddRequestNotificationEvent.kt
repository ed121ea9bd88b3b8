package com.selrofen.enterprise.notifications

/**
 * A new device asks to be added: showPrompt opens the prompt (false closes it), supportsContentBackup
 * tells whether it takes a message backup, newDeviceKey is its public key when it sent one.
 */
data class DeviceAddRequestNotificationEvent(
    val showPrompt: Boolean,
    val supportsContentBackup: Boolean,
    val newDeviceKey: String?
) : NotificationEvent()
