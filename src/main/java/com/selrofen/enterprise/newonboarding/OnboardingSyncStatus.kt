/*
 * Sealed base type for sync statuses, giving a closed set.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingSyncStatus
