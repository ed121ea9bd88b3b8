/*
 * Sealed base type for SSO statuses, giving a closed set.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingSSOStatus
