/*
 * Exception thrown by SSOAuthData when a required SSO field is missing.
 */
package com.selrofen.registration.oidc

class SSOAuthDataException(message: String) : Exception(message)
