package com.selrofen.enterprise.chat

import com.selrofen.enterprise.views.BannerStyle
import com.selrofen.enterprise.views.SecurityRiskModeratorBannerStyle
import com.selrofen.enterprise.views.SecurityRiskNonModeratorBannerStyle
import com.selrofen.enterprise.views.UnverifiedUserBannerStyle

/**
 * Matches active security risk banners and unverified user banners
 */
internal val dismissUnverifiedBannerFilter: (BannerStyle) -> Boolean = {
    it is SecurityRiskModeratorBannerStyle && !it.isInactiveBanner ||
            it is SecurityRiskNonModeratorBannerStyle && !it.isInactiveBanner ||
            it is UnverifiedUserBannerStyle
}
