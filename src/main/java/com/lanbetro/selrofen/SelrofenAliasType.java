/*
 * Maps each alias kind to a fixed integer code through getValue; partner uses 50 and invalid uses
 * -1.
 */
package com.lanbetro.selrofen;

public enum SelrofenAliasType {
    SELROFEN_INVALID_ALIAS(-1),
    SELROFEN_USERNAME_ALIAS(0),
    SELROFEN_EMAIL_ALIAS(1),
    SELROFEN_PHONE_ALIAS(2),
    SELROFEN_PARTNER_ALIAS(50);

    private int value;

    private SelrofenAliasType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
