/*
 * Fieldless marker class, so instances compare by identity and differ only by type.
 */
package com.selrofen.registration

class SSOTokenExpirationEvent
