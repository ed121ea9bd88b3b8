/*
 * Location event that lists permissions still needed before monitoring can work.
 */
package com.selrofen.enterprise.location

data class LocationPermissionNeeded(val missingPermissions: List<String>) : LocationEvent()
