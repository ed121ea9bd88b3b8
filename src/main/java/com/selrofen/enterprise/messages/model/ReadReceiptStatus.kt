/*
 * Three receipt states; UNKNOWN is declared first, so its ordinal is zero.
 */
package com.selrofen.enterprise.messages.model

enum class ReadReceiptStatus {
    UNKNOWN,
    DELIVERED,
    READ
}
