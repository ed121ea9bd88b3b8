/*
 * Sealed root of the onboarding info variants, such as EmailInfo and EmptyInfo.
 */
package com.selrofen.enterprise.newonboarding

sealed class Info
