package com.selrofen.networking.model

/**
 * An enumerator type for the kind of ID the user wants to link
 */
enum class LinkIDType(val value: Int) {
    /**
     * Email address
     */
    EMAIL(1),

    /**
     * Phone number
     */
    PHONE(2)
}
