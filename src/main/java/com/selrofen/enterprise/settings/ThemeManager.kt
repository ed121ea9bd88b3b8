package com.selrofen.enterprise.settings

import androidx.appcompat.app.AppCompatDelegate

/**
 * Picks the theme screens apply: dark when the app's night mode is set to yes, light otherwise.
 */
object ThemeManager {

    @JvmStatic
    fun getCurrentTheme(): Theme =
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) Theme.DARK else Theme.LIGHT
}
