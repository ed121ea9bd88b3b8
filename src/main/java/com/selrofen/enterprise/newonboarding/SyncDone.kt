/*
 * Sync status with defaults, so SyncDone() means passwordChange false and errorMessage null.
 */
package com.selrofen.enterprise.newonboarding

class SyncDone(val passwordChange: Boolean = false, val errorMessage: String? = null) : OnboardingSyncStatus()
