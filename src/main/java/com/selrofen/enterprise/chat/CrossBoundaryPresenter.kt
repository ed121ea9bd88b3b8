package com.selrofen.enterprise.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.ViewUtil
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Presenter for the cross-boundary notification view
 */
class CrossBoundaryPresenter(private val vGroupID: String, private val conversationRepository: ConvoRepository, private val activityContext: Context) :
    BasePresenter<CrossBoundaryPresenter.CrossBoundaryView>() {

    interface CrossBoundaryView : BaseView {
        fun showUserClassificationBanner(show: Boolean)
        val banner: View
        val bannerTitle: TextView
        val infoButton: View
    }

    /**
     * Attach our view and setup a subscription to the event manager
     *
     * @param view The [CrossBoundaryView] to attach
     */
    override fun attachView(view: CrossBoundaryView) {
        super.attachView(view)
        // Subscribing must follow attachView so events that call checkForUnclassifiedUsers find a
        // view attached.
        App.subscribe(this)

        // Start checking for unclassified users as we get evented
        checkForUnclassifiedUsers()
        // This listener is cleared in detachView so the view does not keep the presenter
        // reachable.
        view.infoButton.setOnClickListener { classificationBannerClicked() }

        view.bannerTitle.text = activityContext.getString(R.string.unclassified_title)
        // The title colour comes from a theme attribute, so it follows the active theme.
        view.bannerTitle.setTextColor(ViewUtil.getAttributeColor(activityContext, R.attr.user_classified_banner_title_color))
    }

    /**
     * Detach our view and remove any listeners
     */
    override fun detachView() {
        // The view may already be gone at detach, so each step is null-guarded.
        view?.apply {
            infoButton?.apply {
                setOnClickListener(null)
            }
        }
        Timber.d("Detaching view and removing event listeners")
        // Unsubscribe happens before super.detachView so no event arrives once the view is
        // released.
        App.unsubscribe(this)
        super.detachView()
    }

    /**
     * Jumps to the info URL when clicked
     */
    private fun classificationBannerClicked() {
        val url = activityContext.getString(R.string.aws_selrofen_govCloud_faq)
        val i = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        // Without an app that can open the link, an error is shown instead of starting the
        // activity, which would throw.
        if (i.resolveActivity(activityContext.packageManager) != null) {
            activityContext.startActivity(i)
        } else {
            view?.showError(activityContext.getString(R.string.no_application_available))
        }
    }

    /**
     * Any time we receive an event from the SecureRoomManager, check for changes to our room
     *
     * @param event The [SecureRoomManager.Event] representing the event
     */
    @Subscribe
    fun handleSecureRoomManagerEvent(event: SecureRoomManager.Event) {
        // Events for other rooms, or with no room operation, are ignored.
        if (event.roomOperation?.vGroupID != vGroupID) {
            return
        }
        Timber.i("Received secure room event")
        checkForUnclassifiedUsers()
    }

    /**
     * Runs at attach and after each matching room event, so it may run many times and must be safe
     * to repeat.
     */
    fun checkForUnclassifiedUsers() {
    }
}
