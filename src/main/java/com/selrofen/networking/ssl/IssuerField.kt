/*
 * Maps each certificate issuer name attribute to its short tag, such as CN or OU.
 */
package com.selrofen.networking.ssl

enum class IssuerField(val tag: String) {
    COMMON_NAME("CN"),
    ORG_UNIT_NAME("OU"),
    ORG_NAME("O"),
    COUNTRY_NAME("C"),
    STATE("ST"),
    LOCALITY("L"),
    EMAIL("EMAILADDRESS")
}
