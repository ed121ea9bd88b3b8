package com.selrofen.enterprise.views

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Shows and dismisses banners for one screen: the banner lives in the screen's root view and its
 * content animation runs only while the screen is resumed.
 */
class BannerManager : LifecycleObserver {

    private var banner: Banner? = null

    /**
     * Binds to the screen's view; banners go into it when it is a ViewGroup.
     */
    fun attachView(view: View?) {
        banner = (view as? ViewGroup)?.let { Banner(it) }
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
