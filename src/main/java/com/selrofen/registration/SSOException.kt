/*
 * Exception for SSO failures that carries a caller-supplied message.
 */
package com.selrofen.registration

class SSOException (override val message: String) : Exception()
