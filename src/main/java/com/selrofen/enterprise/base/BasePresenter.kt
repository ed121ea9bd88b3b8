/*
 * Holds the attached view between attachView and detachView, together with a CompositeDisposable
 * for subscriptions tied to that attachment.
 */
package com.selrofen.enterprise.base

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R

import io.reactivex.rxjava3.disposables.CompositeDisposable

abstract class BasePresenter<View : BaseView> {

    val isTablet: Boolean by lazy {
        App.getAppContext().context.resources.getBoolean(R.bool.isTablet)
    }

    var view: View? = null
    var activeUIBag = CompositeDisposable()
        private set

    open fun attachView(view: View) {
        this.view = view
        // A new bag is needed on each attach, because a CompositeDisposable disposed by detachView
        // disposes anything added to it afterwards.
        activeUIBag = CompositeDisposable()
    }

    open fun detachView() {
        view = null
        activeUIBag.dispose()
    }

    fun isAttached() = view != null

}
