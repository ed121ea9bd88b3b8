package com.selrofen.bugreporter;

public final class R {

    private R() {}

}
