package com.quasaro.spin.libnpl;

public final class R {

    private R() {}

}
