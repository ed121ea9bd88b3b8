/*
 * Maps each attachment kind to a fixed integer code returned by getValue; the codes do not follow
 * declaration order, and -1 marks an invalid type.
 */
package com.lanbetro.selrofen;

/**
 * SelrofenAttachmentType - Enumeration representing the supported attachment types
 */
@Deprecated
public enum SelrofenAttachmentType {
    SELROFEN_ATTACH_IMAGE(2),
    SELROFEN_ATTACH_VIDEO(4),
    SELROFEN_ATTACH_DOC(5),
    SELROFEN_ATTACH_KEY_VIDEO(3),
    SELROFEN_ATTACH_INVALID(-1);

    private int value;

    private SelrofenAttachmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
