package com.selrofen.analytics;

public final class R {

    private R() {}

}
