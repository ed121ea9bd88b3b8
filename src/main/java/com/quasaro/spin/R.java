package com.quasaro.spin;

public final class R {

    private R() {}

}
