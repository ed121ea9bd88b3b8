package com.selrofen.enterprise.settings;

import androidx.annotation.StyleRes;

import com.selrofen.enterprise.R;

/**
 * The app's themes, each with its style and whether it is a light one.
 */
public enum Theme {
    LIGHT(R.style.AppTheme_Light, true),
    DARK(R.style.AppTheme_Dark, false);

    @StyleRes
    private final int themeRes;
    private final boolean light;

    Theme(@StyleRes int themeRes, boolean light) {
        this.themeRes = themeRes;
        this.light = light;
    }

    @StyleRes
    public int getThemeRes() {
        return themeRes;
    }

    public boolean isLight() {
        return light;
    }

    /**
     * The theme whose style is the given one; any other style (the base AppTheme among them) counts
     * as light.
     */
    public static Theme fromThemeRes(@StyleRes int themeRes) {
        for (Theme theme : values()) {
            if (theme.themeRes == themeRes) {
                return theme;
            }
        }
        return themeRes == R.style.AppTheme_Registration_Dark || themeRes == R.style.AppTheme_NewOnboarding_Dark
            ? DARK : LIGHT;
    }
}
