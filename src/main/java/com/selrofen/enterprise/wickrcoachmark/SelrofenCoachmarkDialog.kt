/*
 * Steps through a list of coachmark items in a full-screen dialog, one at a time, highlighting
 * each target view with a bitmap snapshot of it drawn at the target's screen position, next to a
 * message bubble, an arrow and an optional skip chip. Control runs from onViewCreated to
 * startCoachmarkTutorial, then showCoachmarkItem and updateCoachmark, which lays the views out
 * with one ConstraintSet and plays the show animation. A tap calls moveToNextCoachmark, whose hide
 * animation ends by hiding the group, recycling the snapshot and showing the next item.
 * currentItem and currentAnimation are shared by all of these, and at most one animator set is
 * kept in currentAnimation at a time. An item that cannot be drawn is skipped at once, without
 * animation.
 */
package com.selrofen.enterprise.wickrcoachmark

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment

import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.selrofen.enterprise.R
import com.selrofen.enterprise.coachmarks.ScreenUtils
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.runOnUiThread

import timber.log.Timber

/**
 * Items are shown in list order; with the default empty list the dialog dismisses itself as soon
 * as its view is created.
 */
class SelrofenCoachmarkDialog(
    val items: List<SelrofenCoachmarkItem> = emptyList()
) :
    DialogFragment() {
    /**
     * Told when the skip chip is pressed and again from onDismiss, with whether the tour was
     * skipped.
     */
    var listener: SelrofenCoachmarkListener? = null

    /**
     * Index of the item on screen; -1 until startCoachmarkTutorial clamps it to 0, and it may
     * reach items.size just before the dialog dismisses.
     */
    private var currentItem: Int = -1
    /**
     * The show, bounce or hide set now running; each new set replaces it, and onDismiss strips its
     * listeners before cancelling it.
     */
    private var currentAnimation: AnimatorSet? = null
    /**
     * Set by the skip chip and by onCancel, then passed to onDismissedCoachmark.
     */
    private var skippedPressed = false
    /**
     * Reused for every circular background drawn in createViewBitmap.
     */
    private val bgPaint = Paint()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style lets the overlay cover the whole window, so screen coordinates can
        // be used as layout margins.
        setStyle(STYLE_NORMAL, R.style.SelrofenFullScreenDialog)
        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL_AND_STROKE
        bgPaint.strokeWidth = 1f
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_selrofen_coachmark, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is set before dismiss so that onDismiss reports the tour as skipped.
        requireView().findViewById<Chip>(R.id.skipButton).setOnClickListener {
            skippedPressed = true
            listener?.onSkipPressed()
            dismiss()
        }
        // The close icon and a tap anywhere on the root both advance with the hide animation.
        requireView().findViewById<ImageView>(R.id.messageCloseImageView).setOnClickListener {
            moveToNextCoachmark(true)
        }
        startCoachmarkTutorial()
        view.setOnClickListener {
            moveToNextCoachmark(true)
        }
    }

    private fun startCoachmarkTutorial() {
        // A negative index becomes 0; a positive one is kept, so the tour continues from that
        // item.
        if (currentItem <= 0) {
            currentItem = 0
        }

        // An empty list or an index past the end closes the dialog, because there is nothing to
        // show.
        if (currentItem < items.size && !items.isEmpty()) {
            showCoachmarkItem(items[currentItem])
        } else {
            dismiss()
        }
    }

    private fun showCoachmarkItem(item: SelrofenCoachmarkItem) {
        // targetView.get() may return null; updateCoachmark then skips the item.
        if (item is SelrofenCoachmarkItem.DirectItem) {
            updateCoachmark(item, item.targetView.get())
        } else if (item is SelrofenCoachmarkItem.ActionItem) {
            // The pre-action runs on the UI thread and is given a block that reads the target with
            // get() on the receiver it supplies, so the item is drawn only after the callback
            // invokes that block.
            runOnUiThread {
                item.preActionCallback.invoke {
                    updateCoachmark(item, get())
                }
            }
        }
    }

    /**
     * A null, non-visible or detached target cannot be drawn, so the item is skipped without the
     * hide animation.
     */
    internal fun updateCoachmark(item: SelrofenCoachmarkItem, targetView: View?) {
        if (targetView == null || targetView.visibility != View.VISIBLE || targetView.parent == null) {
            moveToNextCoachmark(false)
            return
        }

        // Queued with post so the work runs later on the UI thread, after layout work already
        // queued for the target; if the fragment has no context by then, nothing happens.
        targetView.post {
            context?.let { context ->
                createViewBitmap(context, targetView, item.targetViewBgColor, item.circle)?.let { cardViewCache ->
                    if (cardViewCache.width <= 0 || cardViewCache.height <= 0) {
                        // An empty snapshot skips the item; a null snapshot takes the elvis branch
                        // below and is skipped the same way.
                        moveToNextCoachmark(false)
                        return@post
                    }

                    // update views
                    requireView().findViewById<ImageView>(R.id.anchorImageView).layoutParams.width =
                        cardViewCache.width
                    // The anchor is sized to the snapshot so moveAnchorView can center it over the
                    // target.
                    requireView().findViewById<ImageView>(R.id.anchorImageView).layoutParams.height =
                        cardViewCache.height
                    // Pivots at the center make the bounce scale grow from the middle of the
                    // snapshot, not from its corner.
                    requireView().findViewById<ImageView>(R.id.anchorImageView).pivotX =
                        cardViewCache.width / 2f
                    requireView().findViewById<ImageView>(R.id.anchorImageView).pivotY =
                        cardViewCache.height / 2f
                    requireView().findViewById<ImageView>(R.id.anchorImageView).setImageBitmap(cardViewCache)

                    requireView().findViewById<TextView>(R.id.messageTitleTextView).text = item.titleText
                    requireView().findViewById<TextView>(R.id.messageDescriptionTextView).text = item.descriptionText
                    requireView().findViewById<TextView>(R.id.messageDescriptionTextView)
                        .setCompoundDrawablesWithIntrinsicBounds(item.descriptionIcon, null, null, null)
                    requireView().findViewById<TextView>(R.id.messageDescriptionTextView).compoundDrawablePadding =
                        ContextUtils.toDp(requireContext(), 4)

                    // arrow and skip button alignment
                    val parent = requireView().findViewById<MaterialCardView>(R.id.messageBubble).parent
                    // Assumes the bubble, arrow, anchor and skip chip all sit directly in the same
                    // ConstraintLayout, since one ConstraintSet positions them all.
                    val parentConstraintLayout = parent as ConstraintLayout
                    // All changes are collected on a clone of the current constraints and applied
                    // once at applyTo below, so the views do not jump through half-updated states.
                    val letGroupConstraints = ConstraintSet()
                    letGroupConstraints.clone(parentConstraintLayout)
                    // The skip chip is placed from the target's position on screen, separately
                    // from the bubble's alignment.
                    moveSkipButton(letGroupConstraints, targetView)
                    requireView().findViewById<Chip>(R.id.skipButton).visibility =
                        if (item.showSkipButton) View.VISIBLE else View.GONE

                    val anchorViewId = requireView().findViewById<ImageView>(R.id.anchorImageView).id
                    // Resets the scale, because an earlier infinite bounce can leave the anchor
                    // anywhere between 1 and 1.07.
                    letGroupConstraints.setScaleX(anchorViewId, 1f)
                    letGroupConstraints.setScaleY(anchorViewId, 1f)
                    letGroupConstraints.setVisibility(anchorViewId, View.VISIBLE)
                    moveAnchorView(letGroupConstraints, targetView)

                    val arrowViewId = requireView().findViewById<ImageView>(R.id.arrowImageView).id
                    // The arrow and bubble start invisible and scaled down so nothing flashes
                    // during the show animation's start delay, before its animators set their own
                    // start values.
                    letGroupConstraints.setAlpha(arrowViewId, 0f)
                    letGroupConstraints.setVisibility(arrowViewId, View.VISIBLE)

                    val messageBubbleId = requireView().findViewById<MaterialCardView>(R.id.messageBubble).id
                    letGroupConstraints.setScaleX(messageBubbleId, 0.5f)
                    letGroupConstraints.setScaleY(messageBubbleId, 0.5f)
                    letGroupConstraints.setAlpha(messageBubbleId, 0f)
                    letGroupConstraints.setVisibility(messageBubbleId, View.VISIBLE)
                    // The bubble and arrow placement is delegated to the item's direction, fed
                    // with edge flags from the target's screen position.
                    moveMessageBubbleView(letGroupConstraints, item.direction, targetView)

                    // Applies the skip, anchor, arrow and bubble constraints together.
                    letGroupConstraints.applyTo(parentConstraintLayout)

                    // animate alignment of group
                    currentAnimation?.cancel()
                    // A running bounce repeats forever, so it is cancelled here before the next
                    // set replaces it.
                    currentAnimation = AnimatorSet().apply {
                        // Every item after the first waits default_animation_duration before
                        // appearing, giving a pause after the previous hide.
                        val showAnim = createShowAnimation(context, currentItem != 0)
                        // The bounce repeats forever, so this set never ends on its own; it ends
                        // only through the next moveToNextCoachmark or onDismiss.
                        if (item.bounceAnim) {
                            playSequentially(showAnim, createBounceAnimation(context))
                        } else {
                            play(showAnim)
                        }
                        start()
                    }
                } ?: moveToNextCoachmark(false)
            }
        }
    }

    // Animations
    private fun moveToNextCoachmark(playHideAnimation: Boolean) {
        // Runs only when the hide animation finishes, so the next item appears after the current
        // one has faded out.
        val listener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                // no op
            }

            // Hides the anchor, arrow and bubble, frees the snapshot, then advances the index,
            // dismissing past the last item.
            override fun onAnimationEnd(animation: Animator) {
                val parent = requireView().findViewById<MaterialCardView>(R.id.messageBubble).parent
                val parentConstraintLayout = parent as ConstraintLayout
                val letHideGroupConstraints = ConstraintSet()
                letHideGroupConstraints.clone(parentConstraintLayout)
                letHideGroupConstraints.setVisibility(
                    requireView().findViewById<ImageView>(R.id.anchorImageView).id,
                    View.GONE
                )
                letHideGroupConstraints.setVisibility(
                    requireView().findViewById<ImageView>(R.id.arrowImageView).id,
                    View.GONE
                )
                letHideGroupConstraints.setVisibility(
                    requireView().findViewById<MaterialCardView>(R.id.messageBubble).id,
                    View.GONE
                )
                letHideGroupConstraints.applyTo(parentConstraintLayout)

                val drawable = requireView().findViewById<ImageView>(R.id.anchorImageView).drawable
                // Only a BitmapDrawable yields a bitmap to recycle; any other drawable is just
                // detached.
                val bitmap = (drawable as? BitmapDrawable)?.bitmap
                // unlink the view's use of bitmap (required below)
                requireView().findViewById<ImageView>(R.id.anchorImageView).setImageDrawable(null)
                // recycle the bitmap, if valid
                if (bitmap != null && bitmap.isRecycled.not()) {
                    bitmap.recycle()
                }
                // Example with three items: leaving index 2 makes it 3, which equals items.size,
                // so the dialog dismisses.
                currentItem++
                if (currentItem >= items.size) {
                    dismiss()
                } else {
                    showCoachmarkItem(items[currentItem])
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                // no op
            }

            override fun onAnimationStart(animation: Animator) {
                // no op
            }
        }
        // True for user taps; false when an item cannot be drawn, so nothing visible needs hiding.
        if (playHideAnimation) {
            // Listeners are removed before end() because end() fires onAnimationEnd, and an
            // earlier hide listener would otherwise advance the index a second time.
            currentAnimation?.removeAllListeners()
            currentAnimation?.end()
            // Without a context no hide animation starts and the index does not advance.
            context?.let { context ->
                currentAnimation = createHideAnimation(context).apply {
                    addListener(listener)
                    start()
                }
            }
        } else {
            // Advances at once; several undrawable direct items in a row are passed through
            // recursively in this same call.
            currentItem += 1
            if (currentItem >= items.size) {
                dismiss()
            } else {
                showCoachmarkItem(items[currentItem])
            }
        }
    }

    /**
     * Returns a snapshot of the target, or null if it has no size or drawing fails. With circleBG
     * the bitmap is a square: a 100x40 target with a 20px extra padding gives a 120x120 bitmap,
     * radius 60, and the view drawn 10px in and 40px down, so it is centered.
     */
    private fun createViewBitmap(context: Context, targetView: View, bgColor: Int, circleBG: Boolean): Bitmap? {
        // measure the view if it has no size yet
        if (targetView.measuredHeight <= 0 && targetView.measuredWidth <= 0) {
            measureTargetView(targetView)
        }
        var width = targetView.measuredWidth
        var height = targetView.measuredHeight

        // create bitmap so long as height and width are valid
        if (width > 0 && height > 0) {
            var leftPadding = 0f
            var topPadding = 0f
            var radius = 0f
            if (circleBG) {
                // add some padding to the circle
                val extraPadding =
                    context.resources.getDimensionPixelSize(R.dimen.selrofen_coachmark_circle_extra_padding)
                width = Math.max(width, height) + extraPadding
                leftPadding = (width - targetView.measuredWidth) / 2f
                topPadding = (width - targetView.measuredHeight) / 2f
                height = width
                radius = width / 2f
            }

            // Any exception while creating or drawing is logged with the item index and turned
            // into null, which updateCoachmark treats as a skip.
            try {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // draw bg color
                if (bgColor != 0) {
                    if (circleBG) {
                        bgPaint.color = bgColor
                        // The radius is reduced by 1 so the 1px stroke of FILL_AND_STROKE stays
                        // inside the square bitmap.
                        canvas.drawCircle(width / 2f, height / 2f, radius - 1f, bgPaint)
                    } else {
                        canvas.drawColor(bgColor)
                    }
                }

                // Moves the origin by the padding so the view is drawn centered in the circle; it
                // is zero in the rectangular case.
                canvas.translate(leftPadding, topPadding)
                targetView.draw(canvas)
                return bitmap
            } catch (e: Exception) {
                Timber.e(e, "Failed to create cache bitmap of view on item #$currentItem")
                return null
            }
        }
        return null
    }

    /**
     * Measures the view within its parent's measured size (AT_MOST), or unbounded when the parent
     * is missing or unmeasured, then lays it out at the origin, resetting its left and top to 0.
     */
    private fun measureTargetView(targetView: View) {
        val predefinedWidth = (targetView.parent as? View)?.measuredWidth ?: 0
        val predefinedHeight = (targetView.parent as? View)?.measuredHeight ?: 0

        val widthMeasureSpec = if (predefinedWidth > 0) {
            View.MeasureSpec.makeMeasureSpec(predefinedWidth, View.MeasureSpec.AT_MOST)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        val heightMeasureSpec = if (predefinedHeight > 0) {
            View.MeasureSpec.makeMeasureSpec(predefinedHeight, View.MeasureSpec.AT_MOST)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        targetView.measure(widthMeasureSpec, heightMeasureSpec)
        targetView.layout(0, 0, targetView.measuredWidth, targetView.measuredHeight)
    }

    /**
     * Returns the screen x and screen y minus the status bar height, so both can be used directly
     * as start and top margins in the dialog layout.
     */
    private fun getTargetViewLocation(targetView: View): Pair<Int, Int> {
        val location = IntArray(2)
        targetView.getLocationOnScreen(location)
        return Pair(location[0], location[1] - ScreenUtils.getStatusBarHeight(requireContext()))
    }

    /**
     * Example: a target at x=50, 100px wide, under a 120px circular anchor gives horizontalDiff 20
     * and a start margin of 40, centering the anchor. A smaller anchor is coerced to a diff of 0,
     * so the anchor is aligned to the target's corner instead.
     */
    private fun moveAnchorView(constraintSet: ConstraintSet, targetView: View) {
        val targetViewLocation = getTargetViewLocation(targetView)

        // offset the anchor so that it is centered over the target view
        measureTargetView(requireView().findViewById(R.id.anchorImageView))
        val horizontalDiff = (requireView().findViewById<ImageView>(R.id.anchorImageView).measuredWidth -
                targetView.measuredWidth).coerceAtLeast(0)
        val verticalDiff = (requireView().findViewById<ImageView>(R.id.anchorImageView).measuredHeight -
                targetView.measuredHeight).coerceAtLeast(0)

        constraintSet.setMargin(
            requireView().findViewById<ImageView>(R.id.anchorImageView).id, ConstraintSet.START,
            targetViewLocation.first - (horizontalDiff / 2f).toInt()
        )
        constraintSet.setMargin(
            requireView().findViewById<ImageView>(R.id.anchorImageView).id, ConstraintSet.TOP,
            targetViewLocation.second - (verticalDiff / 2f).toInt()
        )
    }

    /**
     * Works out which screen edges the target is near and lets the direction's alignment place the
     * bubble and arrow.
     */
    private fun moveMessageBubbleView(
        constraintSet: ConstraintSet,
        direction: SelrofenCoachmarkItem.ArrowDirection,
        targetView: View
    ) {
        context?.let { context ->
            val targetViewLocation = getTargetViewLocation(targetView)
            val screenWidth = ScreenUtils.getScreenWidth(requireContext())
            val screenHeight = ScreenUtils.getScreenHeight(requireContext())
            val sideMargin = context.resources.getDimensionPixelSize(R.dimen.selrofen_coachmark_side_margin)
            val arrowMargin = context.resources.getDimensionPixelSize(R.dimen.selrofen_coachmark_arrow_margin)
            val messageHalfWidth =
                (context.resources.getDimensionPixelSize(R.dimen.selrofen_coachmark_max_width)).toFloat() / 2f + sideMargin

            // horizontal center of the arrow placed at the target's position
            val arrowCenter = targetViewLocation.first + requireView().findViewById<ImageView>(R.id.arrowImageView).measuredWidth / 2f
            // With a 1080px screen and a half-width of 200px, an arrow center at 150 counts as
            // left-aligned and one at 900 as right-aligned. Both flags are false in the middle,
            // and both can be true on narrow screens.
            val leftAligned = arrowCenter <= messageHalfWidth
            // On a 2000px-high screen, a target top at or above y=400 is top-aligned and one at or
            // below y=1600 is bottom-aligned.
            val topAligned = targetViewLocation.second <= (screenHeight.toFloat() * 0.2f).toInt()
            val rightAligned = arrowCenter >= screenWidth - messageHalfWidth
            val bottomAligned = targetViewLocation.second >= (screenHeight.toFloat() * 0.8f).toInt()
            val alignmentInfo = SelrofenCoachmarkItem.AlignmentInfo(
                requireView().findViewById<MaterialCardView>(R.id.messageBubble).id,
                requireView().findViewById<ImageView>(R.id.arrowImageView).id,
                requireView().findViewById<ImageView>(R.id.anchorImageView).id,
                leftAligned,
                topAligned,
                rightAligned,
                bottomAligned,
                sideMargin,
                arrowMargin
            )
            direction.alignment.updateConstraints(constraintSet, alignmentInfo)
        }
    }

    /**
     * Puts the skip chip in a screen corner away from the target, using 25%/75% height bands and
     * the target's far edges. Unless the target is near both start and bottom, the chip goes
     * bottom-start. If it is near start and bottom and also near end, the chip goes top-end when
     * the target is also near the top, and top-start otherwise. Near start and bottom alone puts
     * it bottom-end.
     */
    private fun moveSkipButton(constraintSet: ConstraintSet, targetView: View) {
        context?.let { context ->
            val targetViewLocation = getTargetViewLocation(targetView)
            val screenWidth = ScreenUtils.getScreenWidth(requireContext())
            val screenHeight = ScreenUtils.getScreenHeight(requireContext())
            val sideMargin = context.resources.getDimensionPixelSize(R.dimen.selrofen_coachmark_side_margin)
            val skipButtonMargin = context.resources.getDimensionPixelSize(R.dimen.selrofen_coachmark_skip_margin)
            val messageHalfWidth =
                (context.resources.getDimensionPixelSize(R.dimen.selrofen_coachmark_max_width)).toFloat() / 2f + sideMargin

            val start = targetViewLocation.first <= messageHalfWidth
            val top = targetViewLocation.second <= (screenHeight.toFloat() * 0.25f).toInt()
            val end = targetViewLocation.first + targetView.width >= screenWidth - messageHalfWidth
            val bottom = targetViewLocation.second + targetView.height >= (screenHeight.toFloat() * 0.75f).toInt()

            if (!start || !bottom) {
                // The opposite constraints are cleared first so the chip has just one horizontal
                // and one vertical anchor left from earlier placements.
                constraintSet.clear(requireView().findViewById<Chip>(R.id.skipButton).id, ConstraintSet.END)
                constraintSet.clear(requireView().findViewById<Chip>(R.id.skipButton).id, ConstraintSet.TOP)
                constraintSet.connect(
                    requireView().findViewById<Chip>(R.id.skipButton).id,
                    ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, skipButtonMargin
                )
                constraintSet.connect(
                    requireView().findViewById<Chip>(R.id.skipButton).id,
                    ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, skipButtonMargin
                )
            } else {
                if (end && bottom) {
                    if (start && top) {
                        constraintSet.clear(requireView().findViewById<Chip>(R.id.skipButton).id, ConstraintSet.START)
                        constraintSet.clear(requireView().findViewById<Chip>(R.id.skipButton).id, ConstraintSet.BOTTOM)
                        constraintSet.connect(
                            requireView().findViewById<Chip>(R.id.skipButton).id,
                            ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, skipButtonMargin
                        )
                        constraintSet.connect(
                            requireView().findViewById<Chip>(R.id.skipButton).id,
                            ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, skipButtonMargin
                        )
                    } else {
                        constraintSet.clear(requireView().findViewById<Chip>(R.id.skipButton).id, ConstraintSet.END)
                        constraintSet.clear(requireView().findViewById<Chip>(R.id.skipButton).id, ConstraintSet.BOTTOM)
                        constraintSet.connect(
                            requireView().findViewById<Chip>(R.id.skipButton).id,
                            ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, skipButtonMargin
                        )
                        constraintSet.connect(
                            requireView().findViewById<Chip>(R.id.skipButton).id,
                            ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, skipButtonMargin
                        )
                    }
                } else {
                    constraintSet.clear(requireView().findViewById<Chip>(R.id.skipButton).id, ConstraintSet.START)
                    constraintSet.clear(requireView().findViewById<Chip>(R.id.skipButton).id, ConstraintSet.TOP)
                    constraintSet.connect(
                        requireView().findViewById<Chip>(R.id.skipButton).id,
                        ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, skipButtonMargin
                    )
                    constraintSet.connect(
                        requireView().findViewById<Chip>(R.id.skipButton).id,
                        ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, skipButtonMargin
                    )
                }
            }
        }
    }

    /**
     * Fades the whole group out together; the set's duration is applied to every child, so each
     * runs for long_animation_duration, and only the start delays differ.
     */
    private fun createHideAnimation(context: Context): AnimatorSet {
        val interpolator = AccelerateInterpolator()
        val bubbleScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.8f)
        val bubbleScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.8f)
        // The bubble's alpha falls from 1 to 0.2 at once, then a second animator, delayed by
        // tiny_animation_duration, takes it from 0.2 to 0 while it shrinks to 0.8.
        val slowAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f, 0.0f)
        val msgAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.2f)
        val fullAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
        val messageBubbleFadeOut =
            ObjectAnimator.ofPropertyValuesHolder(
                requireView().findViewById<MaterialCardView>(R.id.messageBubble),
                bubbleScaleX,
                bubbleScaleY,
                slowAlpha
            ).apply {
                this.interpolator = interpolator
                this.startDelay = context.resources.getInteger(R.integer.tiny_animation_duration).toLong()
            }
        val messageTextFadeOut = ObjectAnimator.ofPropertyValuesHolder(
            requireView().findViewById<MaterialCardView>(R.id.messageBubble), msgAlpha
        ).apply {
            this.interpolator = interpolator
            this.duration = context.resources.getInteger(R.integer.tiny_animation_duration).toLong()
        }
        val arrowFadeOut =
            ObjectAnimator.ofPropertyValuesHolder(
                requireView().findViewById<ImageView>(R.id.arrowImageView),
                fullAlpha
            ).apply {
                this.interpolator = interpolator
                this.duration = context.resources.getInteger(R.integer.tiny_animation_duration).toLong()
            }
        val anchorFadeOut =
            ObjectAnimator.ofPropertyValuesHolder(
                requireView().findViewById<ImageView>(R.id.anchorImageView),
                fullAlpha
            ).apply {
                this.interpolator = interpolator
            }

        return AnimatorSet().apply {
            playTogether(messageBubbleFadeOut, messageTextFadeOut, arrowFadeOut, anchorFadeOut)
            duration = context.resources.getInteger(R.integer.long_animation_duration).toLong()
        }
    }

    /**
     * Mirrors the hide animation: the bubble grows from 0.8 and fades in, the arrow fades in from
     * 0.2 after small_animation_duration, and the anchor fades in from 0. The set's xlong duration
     * is applied to every child.
     */
    private fun createShowAnimation(context: Context, delayStart: Boolean): AnimatorSet {
        val interpolator = AccelerateDecelerateInterpolator()
        val bubbleScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1.0f)
        val bubbleScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.0f)
        val slowAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 0.2f)
        val msgAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f, 1.0f)
        val fullAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f)
        val messageTextFadeIn =
            ObjectAnimator.ofPropertyValuesHolder(
                requireView().findViewById<MaterialCardView>(R.id.messageBubble),
                bubbleScaleX,
                bubbleScaleY,
                slowAlpha
            )
                .apply {
                    this.interpolator = interpolator
                    this.duration = context.resources.getInteger(R.integer.small_animation_duration).toLong()
                }
        val messageBubbleFadeIn = ObjectAnimator.ofPropertyValuesHolder(
            requireView().findViewById<MaterialCardView>(R.id.messageBubble), msgAlpha
        ).apply {
            this.interpolator = interpolator
            this.duration = context.resources.getInteger(R.integer.xlong_animation_duration).toLong()
        }
        val arrowFadeIn =
            ObjectAnimator.ofPropertyValuesHolder(
                requireView().findViewById<ImageView>(R.id.arrowImageView),
                msgAlpha
            ).apply {
                this.interpolator = interpolator
                this.startDelay = context.resources.getInteger(R.integer.small_animation_duration).toLong()
            }
        val anchorFadeIn = ObjectAnimator.ofPropertyValuesHolder(
            requireView().findViewById<ImageView>(R.id.anchorImageView), fullAlpha
        ).apply {
            this.interpolator = interpolator
        }

        return AnimatorSet().apply {
            playTogether(messageTextFadeIn, messageBubbleFadeIn, arrowFadeIn, anchorFadeIn)
            duration = context.resources.getInteger(R.integer.xlong_animation_duration).toLong()
            // Items after the first wait default_animation_duration so the previous item's hide
            // has finished.
            if (delayStart) {
                startDelay = context.resources.getInteger(R.integer.default_animation_duration).toLong()
            }
        }
    }

    /**
     * Pulses the anchor between scale 1 and 1.07, reversing forever, each pass lasting the bounce
     * duration; the centered pivot set in updateCoachmark keeps it in place.
     */
    private fun createBounceAnimation(context: Context): AnimatorSet {
        val interpolator = AccelerateDecelerateInterpolator()
        val bubbleScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.07f)
        val bubbleScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.07f)
        val bounceHolder =
            ObjectAnimator.ofPropertyValuesHolder(
                requireView().findViewById<ImageView>(R.id.anchorImageView), bubbleScaleX, bubbleScaleY
            ).apply {
                this.interpolator = interpolator

                // infinite
                this.repeatCount = ObjectAnimator.INFINITE
                this.repeatMode = ObjectAnimator.REVERSE
            }

        return AnimatorSet().apply {
            play(bounceHolder)
            duration = context.resources.getInteger(R.integer.selrofen_coachmark_bounce_duration).toLong()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps an animation from running in the background, and resume continues it from
        // the same point.
        currentAnimation?.pause()
    }

    override fun onResume() {
        super.onResume()
        currentAnimation?.resume()
    }

    /**
     * Listeners are removed before cancel because cancelling fires onAnimationEnd, which would
     * otherwise advance to the next item after the dialog is gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        currentAnimation?.removeAllListeners()
        currentAnimation?.cancel()
        super.onDismiss(dialog)
        listener?.onDismissedCoachmark(skippedPressed)
    }

    override fun onCancel(dialog: DialogInterface) {
        // A cancel from back or an outside touch counts as a skip; it runs before onDismiss, so
        // the flag is set by the time the listener is told.
        skippedPressed = true
        super.onCancel(dialog)
    }
}
