/*
 * Backup outcome: a success flag plus three restore flags that default to false.
 */
package com.selrofen.networking.requests

data class DeviceBackupResult(
    val success: Boolean,
    val restoredContactBackup: Boolean = false,
    val restoredConvoBackup: Boolean = false,
    val restoredMessages: Boolean = false
)
