package com.selrofen.enterprise.views

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.selrofen.enterprise.R

/**
 * Shows and dismisses banners for one screen: the banner lives in the screen's banner container and
 * its content animation runs only while the screen is resumed.
 */
class BannerManager : LifecycleObserver {

    private var banner: Banner? = null

    /**
     * Binds to the screen's view; banners go into its bannerContainer, which holds the banner alone
     * (Banner fills its container once shown), or into the view itself, a ViewGroup given as that container.
     */
    fun attachView(view: View?) {
        banner = (view?.findViewById<ViewGroup>(R.id.bannerContainer) ?: view as? ViewGroup)?.let { Banner(it) }
    }

    val currentStyle: BannerStyle?
        get() = banner?.bannerStyle

    fun show(style: BannerStyle, callback: (() -> Unit)? = null) {
        banner?.show(style, callback)
    }

    fun dismiss(callback: (() -> Unit)? = null) {
        banner?.dismiss(callback)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        banner?.startContentAnimation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        banner?.stopContentAnimation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        banner?.dismiss()
        banner = null
    }
}
