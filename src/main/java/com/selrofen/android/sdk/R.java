package com.selrofen.android.sdk;

public final class R {

    private R() {}

    public static final class string {
        public static final int app_name = 2131886379;

        private string() {}
    }
}
