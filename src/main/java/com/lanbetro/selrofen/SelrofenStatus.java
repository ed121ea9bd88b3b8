package com.lanbetro.selrofen;

/**
 * Result of a native crypto or session call, often passed in as an output argument that the call
 * updates. Negative values are errors; zero and positive values are success. Callers start it at
 * 1, a non-error value, so a call that reports nothing counts as success.
 */
public class SelrofenStatus {

    private int value;

    public SelrofenStatus(int value) {
        this.value = value;
    }

    public boolean isError() {
        return value < 0;
    }

    public int getValue() {
        return value;
    }

    public void updateValue(final int value) {
        this.value = value;
    }
}
