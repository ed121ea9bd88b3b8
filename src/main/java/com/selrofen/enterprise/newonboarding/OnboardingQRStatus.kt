/*
 * Sealed base type for QR statuses, which when expressions can match exhaustively.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingQRStatus
