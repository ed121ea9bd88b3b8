package com.selrofen.enterprise.api.connections

import com.selrofen.android.api.SelrofenAPIObjects

/**
 * Represents a connection that is either approved, or pending approval
 */
sealed class SelrofenAPIConnection(val appInfo: SelrofenAPIObjects.AppInfo)
