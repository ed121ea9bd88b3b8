/*
 * Lays out an icon, a message and an action button for the custom snackbar, and also acts as its
 * content animation callback. Setters are called before the bar is shown: a resource id of 0 hides
 * the icon or removes the action icon, and setActionButton makes the button visible. At show time
 * hideActionButtonIfNeeded hides a button whose text is still blank. Entering and leaving are
 * plain alpha fades whose length comes from animationDuration.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.ContentViewCallback
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.ViewUtil

/**
 * Content view for SelrofenSnackBar: icon, message and optional action button, faded in and out.
 */
class SelrofenSnackBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ContentViewCallback {
    
    companion object {
        /**
         * Fade length in milliseconds, used until setAnimationDuration changes it.
         */
        private const val DEFAULT_ANIMATION = 500L
    }
    
    private lateinit var iconImageView: ImageView
    private lateinit var messageTextView: TextView
    private lateinit var actionButton: Button
    private var animationDuration = DEFAULT_ANIMATION
    
    init {
        // Child views are looked up once after inflating and kept in the lateinit fields that
        // every setter uses.
        inflate(R.layout.view_selrofen_snackbar, true)
        iconImageView = findViewById(com.selrofen.pro.R.id.iconImageView)
        messageTextView = findViewById(com.selrofen.pro.R.id.messageTextView)
        actionButton = findViewById(com.selrofen.pro.R.id.actionButton)
    }
    
    fun setAnimationDuration(duration: Long) {
        animationDuration = duration
    }
    
    fun setIconRes(@DrawableRes iconRes: Int = 0) {
        // 0 means no icon, so the view is set to GONE rather than left empty.
        if (iconRes == 0) {
            iconImageView.visibility = GONE
        } else {
            iconImageView.setImageResource(iconRes)
            iconImageView.visibility = VISIBLE
        }
    }
    
    fun setMessage(message: CharSequence) {
        messageTextView.text = message
    }
    
    fun setActionButton(text: String, callback: OnClickListener) {
        actionButton.text = text
        actionButton.setOnClickListener(callback)
        // Shown here; hideActionButtonIfNeeded can still hide it at show time if the text is
        // blank.
        actionButton.visibility = VISIBLE
    }
    
    fun setActionButtonIconRes(@DrawableRes iconRes: Int = 0, @ColorInt tintColor: Int = 0) {
        // With no icon, the padding is also reset so no gap is left before the text.
        if (iconRes == 0) {
            actionButton.setCompoundDrawables(null, null, null, null)
            actionButton.compoundDrawablePadding = 0
        } else {
            // if tintColor was not provided, use primary alt button text color for icon
            val iconTint = if (tintColor != 0) tintColor
            else ViewUtil.getAttributeColor(context, R.attr.selrofen_primary_alt_button_text_color)
            
            // getDimension returns a float that toInt truncates, so 8.7 becomes 8, while the icon
            // size uses getDimensionPixelSize.
            val iconSpacing = context.resources.getDimension(R.dimen.selrofen_snackbar_action_icon_padding).toInt()
            val iconDrawable = ViewUtil.getDrawable(context, iconRes, iconTint, true)
            val dimen = context.resources.getDimensionPixelSize(R.dimen.selrofen_snackbar_action_icon_size)
            // setCompoundDrawablesRelative keeps the bounds already on the drawable, so they are
            // set first to give a square icon of the dimension size.
            iconDrawable?.setBounds(0, 0, dimen, dimen)
            
            actionButton.setCompoundDrawablesRelative(iconDrawable, null, null, null)
            actionButton.compoundDrawablePadding = iconSpacing
        }
    }
    
    fun hideActionButtonIfNeeded() {
        val actionText = actionButton.text
        
        // hide button and clear button callback if text is null or blank
        if (actionText.isNullOrBlank()) {
            actionButton.setOnClickListener(null)
            actionButton.visibility = GONE
        }
    }
    
    override fun animateContentIn(delay: Int, duration: Int) {
        val alphaAnimation = AlphaAnimation(0F, 1F)
        alphaAnimation.interpolator = DecelerateInterpolator()
        // The delay and duration passed by the bar are not used; the fade starts at once and runs
        // for animationDuration.
        alphaAnimation.duration = animationDuration
        startAnimation(alphaAnimation)
    }
    
    override fun animateContentOut(delay: Int, duration: Int) {
        val alphaAnimation = AlphaAnimation(1F, 0F)
        // Speeds up toward fully transparent, mirroring the slowing fade in.
        alphaAnimation.interpolator = AccelerateInterpolator()
        alphaAnimation.duration = animationDuration
        startAnimation(alphaAnimation)
    }
    
}
