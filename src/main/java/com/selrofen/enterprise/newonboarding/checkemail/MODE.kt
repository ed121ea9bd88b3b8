/*
 * Defines three enum constants naming the modes used in the checkemail package.
 */
package com.selrofen.enterprise.newonboarding.checkemail

enum class MODE {
    FORGOT_PASSWORD_MODE,
    SSO_VERIFY_MODE,
    EMAIL_VERIFY_MODE
}
