package com.selrofen.enterprise.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View.GONE
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.inflate
import kotlin.Pair
import timber.log.Timber

/**
 * A class that handles showing a Banner on the UI is a smooth manner
 *
 * @param container ViewGroup of view that will act as the parent for the Banner
 */
class Banner(private val container: ViewGroup) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Reference to the inflated Banner view  for the current bannerStyle
     */
    private var bannerLayout: ConstraintLayout? = null

    /**
     * Style that is currently bound to the Banner view
     * If this Banner is not visible or in the process of appearing/disappearing
     * this value will be null
     */
    var bannerStyle: BannerStyle? = null
        private set

    /**
     * Pair object of the last Show or Dismiss BannerEvent call that was sent to the Banner
     *
     * first -> BannerStlye (Null when indicating a banner dismiss event)
     * second -> Call back that was passed to either show(), or dismiss()
     */
    private var nextStyleEvent: Pair<BannerStyle?, (() -> Unit)?>? = null

    /**
     * Animator responsible the visibility animations for the Banner
     */
    private var appearanceAnimator = ValueAnimator()

    /**
     * Animator responsible for animating the content of any Banner that implements the
     * BannerAnimator interface
     */
    private var contentAnimator = ValueAnimator()

    /**
     * Call back that is to be called if the bannerStyle supports drawing an appearance animator
     * and this callback is set AFTER that bannerStyle's appearance animation is ended.
     *
     * This may be null if callback has been called or was not provided
     */
    private var appearanceEndCallback: (() -> Unit)? = null

    /**
     * Returns if the banner is currently visible to the user, or in the process of becoming
     * visible if appearance animator hasn't finished
     */
    val isVisible: Boolean
        get() = bannerLayout?.parent != null

    /**
     * Returns if the Banner has a pending event
     */
    fun hasPendingStyle(): Boolean = nextStyleEvent != null

    companion object {
        const val SHOW_ANIMATION_DURATION = 200L
        const val HIDE_ANIMATION_DURATION = 180L
    }

    /**
     * Inflates and does initial setup of BannerLayout for current style
     */
    private fun inflateBannerLayout(newStyle: BannerStyle) {
            // A new layout is inflated only when the layout kind changes or none exists yet;
            // binding Slim over Slim reuses the same view. When the kind does change, the old
            // layout reference is replaced, so callers must remove it from the container first, as
            // show() does through clearBanner().
            if (newStyle is BannerStyle.Large &&
                    (this.bannerLayout == null || this.bannerStyle !is BannerStyle.Large)) {

                this.bannerLayout = container.inflate(
                        R.layout.layout_banner
                ) as ConstraintLayout
            } else if (newStyle is BannerStyle.Slim &&
                    (this.bannerLayout == null || this.bannerStyle !is BannerStyle.Slim)) {

                this.bannerLayout = container.inflate(
                        R.layout.layout_slim_banner
                ) as ConstraintLayout
            }
    }

    /**
     * Shows the banner on the UI and bind the provided style to the view
     *
     */
    fun show(style: BannerStyle, callback: (() -> Unit)? = null) {
        Timber.d("Show was called: ${style::class.java.simpleName}")

        // While an appearance animation runs, only the latest show or dismiss is kept; an earlier
        // queued event and its callback are overwritten and never invoked.
        if (appearanceAnimator.isRunning) {
            Timber.d("Saving show event for when appearance animation ends")
            nextStyleEvent = Pair(style, callback)
            return
        }

        //Ensure that after this point we will hide or transition the banner later on
        nextStyleEvent = null
        appearanceEndCallback = null

        // A visible Slim banner is hidden first and the new style is queued, so it is shown from
        // invokeAppearanceDoneCallback after the hide ends. A Large banner is removed at once with
        // no animation.
        if (bannerStyle != null && isVisible) {
            if (bannerStyle is BannerStyle.Slim) {
                Timber.d("Saving show event for when we when we finish hiding the banner")
                nextStyleEvent = Pair(style, callback)
                startHideAnimation()
                return
            } else {
                clearBanner()
            }
        }

        //Bind style even though we are going to animate it later in order to give
        //the animator a reference to the inflated bannerLayout
        onBindStyle(style)
        appearanceEndCallback = callback
        if(style is BannerStyle.Slim){
            startShowAnimation()
        } else {
            callback?.invoke()
        }
    }

    /**
     * Unbinds the current style from the showing Banner
     * and hides the banner if currently showing
     */
    fun dismiss(callback: (() -> Unit)? = null) {

        Timber.d("Dismiss was called")
        if (appearanceAnimator.isRunning) {
            Timber.d("Saving dismiss event for when appearance animation ends")
            nextStyleEvent = Pair(null, callback)
            return
        }

        //Ensure that after this point we will hide or transition the banner later on
        nextStyleEvent = null
        appearanceEndCallback = null

        // Only a visible Slim banner gets a hide animation; every other case clears at once and
        // invokes the callback synchronously, even when nothing was showing.
        if (bannerStyle == null || bannerStyle !is BannerStyle.Slim || !isVisible) {
            clearBanner()
            callback?.invoke()
            return
        }

        appearanceEndCallback = callback
        startHideAnimation()
    }

    /**
     * Binds provided banner style to the view and inflates the view if needed
     */
    private fun onBindStyle(style: BannerStyle) {
        stopContentAnimation()

        Timber.i("Setting banner style to ${style::class.simpleName}")
        inflateBannerLayout(style)
        bannerStyle = style

        refreshBannerUI(style)

        //Add bannerLayout if it hasn't been added already
        Timber.i("Banner is visible: ${isVisible}")
        // isVisible checks the current bannerLayout's parent, so a freshly inflated layout is
        // added here while a reused one is not added twice.
        if (!isVisible) {
            Timber.i("Adding banner to layout")
            val layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            container.addView(bannerLayout, layoutParams)
        }

        // The content animator is restarted for every bind of an animating style, so frames start
        // again from 0 even if the same style is shown again.
        if(style is BannerAnimator){
            restartContentAnimation(style)
        }
    }

    /**
     * Updates the layout with view styling/text/data attributes from the provided bannerStyle
     *
     * @param fullRefresh If false, do not update the colors and actions of buttons and text
     *                    only update content
    **/
    private fun refreshBannerUI(style: BannerStyle, fullRefresh: Boolean = true) {
        // fullRefresh is false when called from content animation frames, which keeps button
        // listeners and the background from being reset on every frame.
        val bannerLayout = this.bannerLayout ?: return
        val constraints = ConstraintSet()
        constraints.clone(bannerLayout)

        //Style Title
        bannerLayout.run { styleTitle(context, this, style, constraintSet = constraints) }

        //Style MessageText
        if (style is BannerStyle.Large) {
            bannerLayout.run { styleMessage(context, this, style, constraintSet = constraints) }
        }

        //Style Buttons
        if (fullRefresh) {
            bannerLayout.run { styleButtons(context, this, style, constraintSet = constraints) }
            val bgColor = ViewUtil.getAttributeColor(bannerLayout.context, style.backgroundColorRes)
            bannerLayout.setBackgroundColor(bgColor)
        }

        //Apply constraints to layout
        constraints.applyTo(bannerLayout)

        //Define visibility of elements whose visibility is style dependent
        if (style is BannerStyle.Large) {
            // A blank or null message hides the text view so it takes no space in the layout.
            bannerLayout.findViewById<TextView>(R.id.messageText)?.visibility = if (!style.message.isNullOrBlank()) {
                VISIBLE
            } else {
                GONE
            }

            bannerLayout.findViewById<Button>(R.id.primaryButton)?.visibility = if (style.hasPrimaryButton()) {
                VISIBLE
            } else {
                GONE
            }

            bannerLayout.findViewById<Button>(R.id.secondaryButton)?.visibility = if (style.hasSecondaryButton()) {
                VISIBLE
            } else {
                GONE
            }
        } else if(style is BannerStyle.Slim){
            bannerLayout.findViewById<TextView>(R.id.clickText)?.visibility = if(style.isClickable()){
                VISIBLE
            } else {
                GONE
            }
        }
    }

    /**
     * Styles the title text view with the provided bannerStyle properties
     * @param layout ConstraintLayout whose variable childviews will be reference for styling
     * @param constraintSet ConstraintSet of the Banner for applying constraint modification
     */
    private fun styleTitle(context: Context, layout: ConstraintLayout, style: BannerStyle, constraintSet: ConstraintSet) {
        //Style Title
        layout.findViewById<TextView>(R.id.titleText)!!.apply {
            text = style.title
            setTextColor(ViewUtil.getAttributeColor(context, style.titleColorRes))

            if (style is BannerStyle.Slim) {
                val horizontalBias = if (style.centerTitle()) 0.5f else 0f
                // A bias of 0.5 centers the title between its constraints and 0 aligns it to the
                // start.
                constraintSet.setHorizontalBias(com.selrofen.pro.R.id.titleText, horizontalBias)
            }
        }
    }

    /**
     * Styles the message text view with the provided bannerStyle properties
     * @param layout ConstraintLayout whose variable childviews will be reference for styling
     * @param constraintSet ConstraintSet of the Banner for applying constraint modification
     */
    private fun styleMessage(context: Context, layout: ConstraintLayout, style: BannerStyle.Large, constraintSet: ConstraintSet) {
        //Style MessageText
        layout.findViewById<TextView>(R.id.messageText)!!.apply {
            text = style.message
            setTextColor(ViewUtil.getAttributeColor(context, style.messageColorRes))
        }
    }

    /**
     * Styles the buttons on the banner  with the provided bannerStyle properties
     * @param layout ConstraintLayout whose variable childviews will be reference for styling
     * @param constraintSet ConstraintSet of the Banner for applying constraint modification
     */
    private fun styleButtons(context: Context, layout: ConstraintLayout, style: BannerStyle, constraintSet: ConstraintSet) {
        if (style is BannerStyle.Large) {

            layout.findViewById<Button>(R.id.primaryButton)!!.apply {
                text = style.primaryButtonText
                setTextColor(ViewUtil.getAttributeColor(context, style.primaryButtonColorRes))
                if (style.hasPrimaryButton()) {
                    setOnClickListener {
                        // Button clicks dismiss the banner first and run the action only after the
                        // hide finishes; for a Large banner that happens synchronously inside
                        // dismiss().
                        dismiss{ style.primaryButtonAction.invoke() }
                    }
                } else {
                    setOnClickListener(null)
                }
            }

            layout.findViewById<Button>(R.id.secondaryButton)!!.apply {
                text = style.secondaryButtonText
                setTextColor(ViewUtil.getAttributeColor(context, style.secondaryButtonColorRes))
                if (style.hasSecondaryButton()) {
                    setOnClickListener {
                        dismiss { style.secondaryButtonAction.invoke() }
                    }
                } else {
                    setOnClickListener(null)
                }
            }

        } else if (style is BannerStyle.Slim){

            //Style Text
            layout.findViewById<TextView>(R.id.clickText)!!.apply {
                text = style.clickText
                setTextColor(ViewUtil.getAttributeColor(context, style.clickTextColorRes))

                // The click listener is set on the whole banner layout, not on clickText, so the
                // entire Slim banner is the tap target.
                if(!style.isClickable()){
                    layout.setOnClickListener(null)
                } else if(style.dismissOnClickAction()) {
                    layout.setOnClickListener{
                        dismiss { style.clickAction.invoke() }
                    }
                } else {
                    layout.setOnClickListener{ style.clickAction.invoke() }
                }
            }
        }
    }

    fun startContentAnimation(){
        if(bannerStyle is BannerAnimator && !contentAnimator.isRunning) {
            // The listener is added only when the animator is not running, which avoids
            // registering this Banner twice for the same run.
            contentAnimator.addUpdateListener(this)
            contentAnimator.start()
        }
    }

    /**
     * Stops animating the banner content
     */
    fun stopContentAnimation(){
        // Listeners are removed only when the animator was running; if it had already stopped, its
        // listener stays attached and startContentAnimation would add a second one.
        if(contentAnimator.isRunning){
            contentAnimator.cancel()
            contentAnimator.removeAllUpdateListeners()
        }
    }

    /**
     * Configures the content animator for the given style and starts it from the first frame
     */
    private fun restartContentAnimation(style: BannerAnimator){
        stopContentAnimation()

        // Values run 0 to totalFrames inclusive, e.g. totalFrames = 10 over 1000 ms yields indices
        // 0..10 repeating every second.
        contentAnimator.setIntValues(0, style.totalFrames)
        contentAnimator.duration = style.totalDuration
        contentAnimator.repeatMode = ValueAnimator.RESTART
        contentAnimator.repeatCount = ValueAnimator.INFINITE
        startContentAnimation()
    }

    /**
     * Stops the Animator that is responsible for the appearance animation (Show/Hide)
     * of the banner layout view
     */
    private fun stopAppearanceAnimation() {
        Timber.d("Stopping appearance animation")
        with(appearanceAnimator) {
            if (isRunning) {
                cancel()
            }
            // All listeners are removed even when the animator is idle, so a queued show and hide
            // never share end handlers.
            removeAllUpdateListeners()
            removeAllListeners()
        }
    }

    /**
     * Starts the Animator that will handle the ShowProgress animation
     */
    private fun startShowAnimation() {
        stopAppearanceAnimation()
        Timber.d("Starting Banner Showing animation")

        val layout = this.bannerLayout ?: return
        //Calc desired layout height
        layout.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        val finalHeight = layout.measuredHeight

        with(appearanceAnimator) {
            setIntValues(0, finalHeight)
            duration = SHOW_ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()

            addUpdateListener {
                // Height is driven through layoutParams each frame; requestLayout is needed for
                // the change to take effect.
                layout.layoutParams?.height = (it.animatedValue as Int)
                layout.requestLayout()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Timber.d("Appearance animation started: SHOW")
                }

                override fun onAnimationEnd(animation: Animator) {
                    Timber.d("Appearance animation ended: SHOW")
                    // After the animation the height goes back to WRAP_CONTENT, because the
                    // animated pixel value would otherwise stay fixed and not follow content
                    // changes.
                    layout.layoutParams?.height = LayoutParams.WRAP_CONTENT
                    layout.requestLayout()
                    invokeAppearanceDoneCallback()
                }

                override fun onAnimationCancel(animation: Animator) {
                    Timber.d("Appearance animation cancel: SHOW")
                    layout.layoutParams?.height = LayoutParams.WRAP_CONTENT
                    layout.requestLayout()
                    invokeAppearanceDoneCallback()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Starts the Animator that will handle the HideProgress animation
     */
    private fun startHideAnimation() {
        stopAppearanceAnimation()
        Timber.d("Starting Banner Hiding animation")

        val layout = this.bannerLayout ?: return

        with(appearanceAnimator) {
            // The hide starts from the current laid-out height, so a banner that was never laid
            // out (height 0) hides instantly.
            setIntValues(layout.height, 0)
            duration = HIDE_ANIMATION_DURATION
            interpolator = AccelerateInterpolator()

            addUpdateListener {
                layout.layoutParams?.height = (it.animatedValue as Int)
                layout.requestLayout()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Timber.d("Appearance animation Started: HIDE")
                }

                override fun onAnimationEnd(animation: Animator) {
                    Timber.d("Appearance animation Ended: HIDE")
                    layout.layoutParams?.height = LayoutParams.MATCH_PARENT
                    // Cancel behaves like end, so a cancelled hide still removes the banner and
                    // runs the pending callback and queued event.
                    clearBanner()
                    invokeAppearanceDoneCallback()
                }

                override fun onAnimationCancel(animation: Animator) {
                    Timber.d("Appearance animation Cancel: HIDE")
                    layout.layoutParams?.height = LayoutParams.MATCH_PARENT
                    clearBanner()
                    invokeAppearanceDoneCallback()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Removes bannerLayout from the view hierarchy and sets bannerStyle to null
     */
    internal fun clearBanner() {
        Timber.i("Removing banner from layout")
        stopContentAnimation()
        // Calling stopAppearanceAnimation here, from within a hide listener, cancels nothing
        // because the animator has already stopped, but it still removes the listeners.
        stopAppearanceAnimation()
        bannerStyle = null
        container.removeView(this.bannerLayout)
    }

    /**
     * Invokes the providing callback and handles executing the next pending style event
     */
    internal fun invokeAppearanceDoneCallback() {
        // The callback is run before the queued event so that its effects precede the next show or
        // dismiss.
        appearanceEndCallback?.let {
            Timber.d("Invoking AppearanceEndCallback!!")
            it.invoke()
            Timber.d("Clearing AppearanceEndCallback!!")
            appearanceEndCallback = null
        }

        //Invoke of any queued style event, run show() or dismiss() to execute the appearance
        // animation and keep button click callbacks synchronized
        nextStyleEvent?.let { nextStyle ->
            Timber.d("Executing next style event: ${nextStyle.first?.javaClass?.simpleName ?: "DISMISS"}")
            // The queued event is cleared before re-entering show() or dismiss(), because those
            // methods may queue a new event of their own.
            nextStyleEvent = null

            val style = nextStyle.first
            val callback = nextStyle.second

            if(style != null){
                show(style, callback)
            } else {
                dismiss(callback)
            }
        }
    }

    /**
     * Updates the current frame of an animated style and refreshes the banner content
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue is an Int because setIntValues was used in restartContentAnimation.
        val frameIndex = (animation.animatedValue as Int)
        val style = this.bannerStyle
        if(style != null) {

            if (style is BannerAnimator) {
                // The frame index is written into the style before the refresh so that the text
                // drawn reflects the current frame.
                style.currentFrameIndex = frameIndex
            }

            refreshBannerUI(style, false)
        }
    }
}
