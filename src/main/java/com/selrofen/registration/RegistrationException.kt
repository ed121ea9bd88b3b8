/*
 * Exception for registration failures that carries a caller-supplied message.
 */
package com.selrofen.registration

class RegistrationException (override val message: String) : Exception()
