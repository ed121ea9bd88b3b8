/*
 * An empty SessionAuth subtype that carries no data, unlike PasswordAuth.
 */
package com.selrofen.session

class FingerprintAuth : SessionAuth()
