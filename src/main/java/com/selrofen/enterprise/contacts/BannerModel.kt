package com.selrofen.enterprise.contacts

import androidx.annotation.ColorInt

/**
 * A section banner in the contact lists (e.g. the directory, network or phone-book section, or the
 * "enable contact finder" prompt). Only clickable banners show their icon and react to taps.
 */
data class BannerModel(
    val bannerName: String,
    @ColorInt val textColor: Int,
    val isClickable: Boolean
)
