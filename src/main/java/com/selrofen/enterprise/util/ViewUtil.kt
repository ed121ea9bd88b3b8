/*
 * Supplies stateless view helpers for themed drawables, toolbars, user and conversation status
 * labels, accessibility setup and badge floating buttons. Colors come from theme attributes:
 * getAttributeResID turns an attribute into a resource id, and getAttributeColor turns that id
 * into a color. Most other helpers use getAttributeColor, and setupToolbarBack uses getDrawable to
 * tint its icon. The user helpers read flags from SelrofenUserInterface in a fixed order of
 * precedence and write text, color, visibility, image or click behavior straight onto the given
 * views. Nothing is cached between calls, so each call reads the current theme and user state
 * again.
 */
package com.selrofen.enterprise.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.children
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.dialog.UserProfileDialogFragment.UserProfileHandler
import com.selrofen.enterprise.settings.ThemeManager
import com.selrofen.enterprise.views.AdvanceFloatingActionButton
import com.selrofen.networking.requests.RefreshUserProfileService

import kotlin.reflect.KClass

object ViewUtil {

        /**
         * Returns the drawable, tinted with SRC_ATOP when a color is given. With isRgbInt true,
         * tintColorRes is used as a raw ARGB color, even when it is -1. Otherwise -1 means no
         * tint, and any other value is looked up as a color resource.
         */
        @JvmStatic
    @JvmOverloads
    fun getDrawable(context: Context, @DrawableRes drawableRes: Int, @ColorRes tintColorRes: Int = -1, isRgbInt: Boolean = false): Drawable {
        // Non-null asserted, so a drawable id that resolves to nothing throws here rather than
        // returning null.
        val drawable = ContextCompat.getDrawable(context, drawableRes)!!
        val colorInt = if (isRgbInt) {
            tintColorRes
        } else if (tintColorRes != -1) {
            ContextCompat.getColor(context, tintColorRes)
        } else {
            null // No color provided, no tint.
        }
        if (colorInt != null) {
            // Mutating first keeps the color filter on this instance, so other drawables loaded
            // from the same resource keep their look.
            drawable.mutate()
            drawable.colorFilter = PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
        }

        return drawable
    }

    /**
     * Resolves the attribute to a resource id first, so the attribute must reference a color
     * resource rather than hold a literal color.
     */
    @JvmStatic
    fun getAttributeColor(context: Context, @AttrRes attrRes: Int): Int = ContextCompat.getColor(context, getAttributeResID(context, attrRes))

    @JvmStatic
    fun getAttributeResID(context: Context, @AttrRes attrRes: Int): Int {
        val typedValue = TypedValue()
        // With resolveRefs true, chained attribute references are followed to the final resource.
        // resourceId stays 0 when the attribute is missing or holds a literal value.
        context.theme.resolveAttribute(attrRes, typedValue, true)
        return typedValue.resourceId
    }

        /**
         * Sets a navigation icon tinted with the header_p2 color and routes navigation clicks to
         * onBackClicked along with the clicked view.
         */
        @JvmStatic
    fun setupToolbarBack(
        toolbar: Toolbar,
        @DrawableRes drawableRes: Int = R.drawable.abc_ic_ab_back_material,
        onBackClicked: (View) -> Unit
    ) {
        val context = toolbar.context
        toolbar.navigationIcon = getDrawable(context, drawableRes, getAttributeResID(context, R.attr.header_p2))
        toolbar.setNavigationOnClickListener { onBackClicked(it) }
    }

        /**
         * Uses the default back arrow. A null activity leaves a visible icon whose click does
         * nothing.
         */
        @JvmStatic
    fun setupToolbarBack(
        toolbar: Toolbar,
        activity: FragmentActivity?
    ) {
        setupToolbarBack(
            toolbar,
            onBackClicked = { activity?.onBackPressed() }
        )
    }

        /**
         * Same as the overload above, but with a caller-chosen icon.
         */
        @JvmStatic
    fun setupToolbarBack(
        toolbar: Toolbar,
        @DrawableRes drawableRes: Int,
        activity: FragmentActivity?
    ) {
        setupToolbarBack(
            toolbar,
            drawableRes,
            { activity?.onBackPressed() }
        )
    }

    /**
     * Builds a single-color list of the accent color with an alpha taken from the current theme.
     * For example, a selected_tint_alpha of 64 gives the accent at about a quarter opacity.
     */
    @JvmStatic
    fun createBackgroundSelectTint(context: Context): ColorStateList {
        val theme = ThemeManager.getCurrentTheme()
        val attrs = intArrayOf(R.attr.selected_tint_alpha)
        // Reads the attribute from ThemeManager's current theme style, not from the context's
        // theme. When the style does not set it, getInt falls back to 255, which is fully opaque.
        val ta = context.obtainStyledAttributes(theme.themeRes, attrs)
        val selectedAlpha = ta.getInt(0, 255)
        // The TypedArray must be recycled once its value has been read.
        ta.recycle()

        return ColorStateList.valueOf(ColorUtils.setAlphaComponent(getAttributeColor(context, R.attr.colorAccent), selectedAlpha))
    }

    /**
     * Precedence runs as follows: in-network users hide the label, messenger builds show the pro
     * label, and everyone else gets the out-of-network label. With hideOnEmptyNetwork, that last
     * label is hidden when networkID is null or empty.
     */
    @JvmStatic
    fun setupUserNetworkStatusTextView(textView: TextView, user: SelrofenUserInterface, hideOnEmptyNetwork: Boolean = false) {
        val context = textView.context ?: return
        when {
            user.isInNetwork -> textView.isVisible = false
            BuildUtils.isMessengerBuild() -> {
                textView.text = context.getString(R.string.contacts_selrofen_pro)
                textView.setTextColor(getAttributeColor(context, R.attr.primary_1))
                textView.isVisible = true
            }
            else -> {
                textView.text = context.getString(R.string.contacts_out_of_network)
                textView.setTextColor(getAttributeColor(context, R.attr.utility_1))
                textView.isVisible = if (hideOnEmptyNetwork) {
                    !user.networkID.isNullOrEmpty()
                } else {
                    true
                }
            }
        }
    }

    /**
     * Handles hidden users before delegating. A hidden user other than self gets a removed-from
     * label naming the app. A hidden self user or an in-network user hides the label. Everyone
     * else falls through to setupUserNetworkStatusTextView with hideOnEmptyNetwork left false.
     */
    @JvmStatic
    fun setupUserNetworkStatusWithHidden(textView: TextView, user: SelrofenUserInterface) {
        val context = textView.context
        when {
            user.isInNetwork || user.isHidden -> {
                if (user.isHidden && !user.isSelf) {
                    textView.text = context.getString(R.string.contacts_removed_from, context.getString(R.string.selrofen_app_name))
                    textView.setTextColor(getAttributeColor(context, R.attr.utility_1))
                    textView.visibility = View.VISIBLE
                } else {
                    textView.visibility = View.GONE
                }
            }
            else -> setupUserNetworkStatusTextView(textView, user)
        }
    }

    /**
     * The view is clickable only for a non-null user who is not self, with a non-null
     * FragmentManager. In every other case the view is disabled and any earlier listener is
     * removed.
     */
    @JvmStatic
    fun setupProfileClickListener(fm: FragmentManager?, targetView: View, user: SelrofenUserInterface?) {
        if (user != null && !user.isSelf && fm != null) {
            targetView.isEnabled = true
            targetView.setOnClickListener {
                // The handler is looked up at click time, so it reflects the fragments attached
                // then. The first fragment implementing UserProfileHandler wins; with none, a
                // profile dialog is shown instead.
                val handler = fm.fragments.firstOrNull { it is UserProfileHandler }
                if (handler is UserProfileHandler) {
                    handler.openUserProfile(user.serverIdHash)
                } else {
                    UserProfileDialogFragment.showDialog(user.serverIdHash, fm)
                }
            }
        } else {
            targetView.isEnabled = false
            targetView.setOnClickListener(null)
        }
    }

    /**
     * Does nothing without both a context and an image view. Each branch sets scale type, tint and
     * image together, because the previous branch may have left different values on the same view.
     */
    @JvmStatic
    fun setupUserCoverImageView(context: Context?, coverImageView: ImageView?, user: SelrofenUserInterface?) {
        if (context != null && coverImageView != null) {
            when {
                // A hidden user other than self shows the deleted-user image even if a user image
                // exists, because this case is checked first.
                user != null && !user.isSelf && user.isHidden -> {
                    coverImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    coverImageView.imageTintList = null
                    coverImageView.setImageDrawable(getDrawable(context, R.drawable.deleted_user_profile))
                    coverImageView.setBackgroundColor(getAttributeColor(context, R.attr.primary_7))
                }
                // Covers both a null user and a user without an image, and shows a tinted
                // placeholder head.
                user?.userImage == null -> {
                    coverImageView.setImageResource(R.drawable.ic_head_dark_big)
                    coverImageView.imageTintList = ColorStateList.valueOf(getAttributeColor(context, R.attr.primary_6))
                    coverImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    coverImageView.setBackgroundColor(getAttributeColor(context, R.attr.primary_7))
                }
                else -> {
                    coverImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    coverImageView.imageTintList = null
                    // Shows a mutable ARGB_8888 copy, so the view never holds the user's own
                    // bitmap.
                    coverImageView.setImageBitmap(user.userImage.copy(Bitmap.Config.ARGB_8888, true))
                    coverImageView.setBackgroundColor(getAttributeColor(context, R.attr.primary_7))
                }
            }
            // Runs after the image is set, for every non-null user including self and hidden
            // users. So each call both checks the alias and requests a profile refresh.
            if (user != null) {

                if (user.userAlias.isNullOrEmpty()) {
                    SelrofenBugReporter.report(Exception("User with empty alias found in the UI"), Severity.WARNING)
                }

                // Request a profile refresh for users shown in the UI.
                RefreshUserProfileService.refreshUserProfile(context, user)
            }
        }
    }

    /**
     * Writes a toolbar subtitle. Member counts are used only when showMemberCount is true.
     * Otherwise the subtitle is set only for private chats, and in the remaining cases the
     * existing subtitle is left unchanged.
     */
    @JvmStatic
    fun setupConvoNetworkStatus(toolbar: Toolbar, convo: SelrofenConvoInterface, showMemberCount: Boolean = false, sentinelString: String? = null, hideExternalInfo: Boolean = false) {
        val context = toolbar.context

        // A null or empty sentinelString counts as no sentinel.
        val showSentinel = sentinelString?.isNotEmpty() ?: false
        if (showMemberCount) {
            val memberCount = convo.allUsers.size

            var memberCountStr = ""
            val botCount = convo.allUsers.count { it.user.isBot }
            var botCountStr = ""
            var externalCountStr = ""

            // With zero members, memberCountStr stays empty. The zero-bot and zero-external cases
            // below work the same way.
            when {
                memberCount == 1 -> memberCountStr = context.getString(R.string.room_members_count_one)
                memberCount > 1 -> memberCountStr = context.getString(R.string.room_members_count, memberCount)
            }
            when {
                botCount == 1 -> botCountStr = context.getString(R.string.room_bots_count_one)
                botCount > 1 -> botCountStr = context.getString(R.string.room_bots_count, botCount)
            }

            val externalCount = convo.allUsers.count { !it.user.isInNetwork }
            // hideExternalInfo suppresses only the external count, not the bot or member counts.
            if (externalCount > 0 && !hideExternalInfo) {
                externalCountStr = context.getString(R.string.room_external_count, externalCount)
            }

            // Branches are tried in order, from most parts to fewest. For example, 5 members with
            // 2 bots, 1 external user and no sentinel match the external-and-bot branch.
            val subtitle = when {
                (showSentinel && externalCountStr.isNotEmpty() && botCountStr.isNotEmpty()) -> context.getString(
                    R.string.room_subtitle_format_sentinel_external_and_bot,
                    sentinelString,
                    externalCountStr,
                    botCountStr,
                    memberCountStr
                )
                (showSentinel && externalCountStr.isNotEmpty()) -> context.getString(
                    R.string.room_subtitle_format_external_and_bot,
                    sentinelString,
                    externalCountStr,
                    memberCountStr
                )
                (showSentinel && botCountStr.isNotEmpty()) -> context.getString(
                    R.string.room_subtitle_format_external_and_bot,
                    sentinelString,
                    botCountStr,
                    memberCountStr
                )
                (externalCountStr.isNotEmpty() && botCountStr.isNotEmpty()) -> context.getString(
                    R.string.room_subtitle_format_external_and_bot,
                    externalCountStr,
                    botCountStr,
                    memberCountStr
                )
                showSentinel -> context.getString(R.string.room_subtitle_format_bot, sentinelString, memberCountStr)
                externalCountStr.isNotEmpty() -> context.getString(R.string.room_subtitle_format_bot, externalCountStr, memberCountStr)
                botCountStr.isNotEmpty() -> context.getString(R.string.room_subtitle_format_bot, botCountStr, memberCountStr)
                else -> context.getString(R.string.room_subtitle_format, memberCountStr)
            }

            toolbar.subtitle = subtitle
        } else if (convo.isPrivateChat && !convo.oneToOneUser.user.isInNetwork && !hideExternalInfo) {
            val booleanContent = when {
                showSentinel -> context.getString(R.string.room_subtitle_format_bot, sentinelString, context.getString(R.string.contacts_out_of_network))
                else -> context.getString(R.string.room_subtitle_format, context.getString(R.string.contacts_out_of_network))
            }
            toolbar.subtitle = booleanContent
        } else if (convo.isPrivateChat) {
            // A private chat with an in-network user changes the subtitle only when a sentinel is
            // given.
            if (showSentinel) {
                toolbar.subtitle = sentinelString
            }
        }
    }

    /**
     * The child count is captured when the iterator is created, so children added later are not
     * visited. hasNext also stops at the first null child.
     */
    fun ViewGroup.children(): Iterator<View> {
        return object : Iterator<View> {
            private var index = 0
            private val count = childCount

            override fun hasNext(): Boolean = index < count && getChildAt(index) != null

            override fun next(): View = getChildAt(index++)
        }
    }

    /**
     * JvmName avoids a JVM signature clash, since the extension above also compiles to
     * children(ViewGroup).
     */
    @JvmName("childrenOf")
    fun children(viewGroup: ViewGroup): Iterator<View> = viewGroup.children()

    /**
     * Scans children in index order and returns the first match. Returns null when nothing matches
     * or the group is empty.
     */
    fun ViewGroup.firstChildOrNull(func: (View) -> Boolean): View? {
        val count = childCount
        for (index in 0 until count) {
            val child = getChildAt(index)
            if (func(child)) {
                return child
            }
        }
        return null
    }

    /**
     * Replaces the view's accessibility delegate, so any delegate set earlier is lost. The
     * reported class name makes accessibility services treat the view as that widget type.
     */
    fun <T : View> View.addAccessibilityClass(
        clazz: KClass<T>,
        compat: SwitchCompat? = null,
        roleDescription: String? = null
    ) {
        ViewCompat.setAccessibilityDelegate(
            this,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.className = clazz.java.name

                    // The click label reflects the switch's checked state at the moment node info
                    // is built: "turn off" when checked, "turn on" otherwise.
                    compat?.let {
                        info.roleDescription = context.getString(R.string.accessibility_role_description_switch)
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                            AccessibilityNodeInfo.ACTION_CLICK,
                            if (compat.isChecked) context.getString(R.string.accessibility_action_turn_off) else context.getString(R.string.accessibility_action_turn_on)
                        ))
                    }

                    // Applied last, so an explicit roleDescription overrides the switch role set
                    // above.
                    roleDescription?.let {
                        info.roleDescription = it
                    }
                }
            }
        )
    }

    /**
     * Marks only the first TextView child as a heading, normally the title view. The call does
     * nothing when the toolbar has no TextView child.
     */
    fun Toolbar.addTitleAccessibilityHeading() {
        children.firstOrNull {
            it is TextView
        }?.let {
            ViewCompat.setAccessibilityHeading(it, true)
        }
    }

    // Plain-call forms of the two extensions above, for callers that write ViewUtil.x(view, ...).
    @JvmName("addAccessibilityClassTo")
    fun <T : View> addAccessibilityClass(view: View, clazz: KClass<T>, compat: SwitchCompat? = null, roleDescription: String? = null) =
        view.addAccessibilityClass(clazz, compat, roleDescription)

    /**
     * JvmName avoids a clash with the extension, which also compiles to a static method taking a
     * Toolbar.
     */
    @JvmName("addTitleAccessibilityHeadingTo")
    fun addTitleAccessibilityHeading(toolbar: Toolbar) = toolbar.addTitleAccessibilityHeading()

    /**
     * Replaces only the label of each action. A null argument leaves that action untouched.
     */
    fun View.replaceAccessibilityAction(actionClick: String? = null, actionLongClick: String? = null) {
        mapOf(
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK to actionClick,
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK to actionLongClick
        ).forEach { (key, actionLabelRes) ->
            if (actionLabelRes != null) {
                ViewCompat.replaceAccessibilityAction(this, key, actionLabelRes, null)
            }
        }
    }

    /**
     * An enabled manager with touch exploration on is taken to mean a screen reader is running.
     */
    fun Context.isTalkbackActive(): Boolean {
        val accessibilityManager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        return accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled
    }

    fun sendAccessibilityEvent(context: Context, message: String) {
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        val accessibilityEvent = AccessibilityEvent.obtain().apply {
            eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            text.add(message)
        }

        // Uses the same enabled and touch-exploration check as isTalkbackActive, so the
        // announcement is dropped when no screen reader is active.
        if (accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled) {
            accessibilityManager.sendAccessibilityEvent(accessibilityEvent)
        }
    }

    /**
     * Returns quietly on a null button. The primary color tints the icon and badge background, and
     * the secondary color tints the button and badge text, so the badge shows the button's colors
     * reversed.
     */
    @JvmStatic
    fun setupScrollDownFloatingButtonView(floatingActionButton: AdvanceFloatingActionButton?, count: Int = 0) {
        floatingActionButton ?: return
        val context = floatingActionButton.context ?: return

        val primaryColor = getAttributeColor(context, R.attr.chat_unread_floating_button_primary_color)
        val secondaryColor = getAttributeColor(context, R.attr.chat_unread_floating_button_secondary_color)
        val badgeTextSize = context.resources.getDimensionPixelSize(R.dimen.badge_text_size)

        floatingActionButton.setImageResource(R.drawable.ic_down_scroll)
        floatingActionButton.imageTintList = ColorStateList.valueOf(primaryColor)
        floatingActionButton.backgroundTintList = ColorStateList.valueOf(secondaryColor)

        floatingActionButton.setBadgeNumber(count)
        floatingActionButton.setBadgeTextColor(secondaryColor)
        floatingActionButton.setBadgeBackgroundColor(primaryColor)
        floatingActionButton.setBadgeTextSize(badgeTextSize)
    }

    /**
     * Same layout as the scroll-down button, with the unacknowledged color pair and the error
     * icon.
     */
    @JvmStatic
    fun setupUnacknowledgedFloatingButtonView(floatingActionButton: AdvanceFloatingActionButton?, count: Int = 0) {
        floatingActionButton ?: return
        val context = floatingActionButton.context ?: return

        val primaryColor = getAttributeColor(context, R.attr.chat_unacknowledged_floating_button_primary_color)
        val secondaryColor = getAttributeColor(context, R.attr.chat_unacknowledged_floating_button_secondary_color)
        val badgeTextSize = context.resources.getDimensionPixelSize(R.dimen.badge_text_size)

        floatingActionButton.setImageResource(R.drawable.ic_error_fab_icon)
        floatingActionButton.imageTintList = ColorStateList.valueOf(primaryColor)
        floatingActionButton.backgroundTintList = ColorStateList.valueOf(secondaryColor)

        floatingActionButton.setBadgeNumber(count)
        floatingActionButton.setBadgeTextColor(secondaryColor)
        floatingActionButton.setBadgeBackgroundColor(primaryColor)
        floatingActionButton.setBadgeTextSize(badgeTextSize)
    }

    /**
     * Same layout as the scroll-down button, with the mention color pair and the mention icon.
     */
    @JvmStatic
    fun setupUnreadMentionFloatingButtonView(floatingActionButton: AdvanceFloatingActionButton?, count: Int = 0) {
        floatingActionButton ?: return
        val context = floatingActionButton.context ?: return

        val primaryColor = getAttributeColor(context, R.attr.chat_mention_floating_button_primary_color)
        val secondaryColor = getAttributeColor(context, R.attr.chat_mention_floating_button_secondary_color)
        val badgeTextSize = context.resources.getDimensionPixelSize(R.dimen.badge_text_size)

        floatingActionButton.setImageResource(R.drawable.ic_mention)
        floatingActionButton.imageTintList = ColorStateList.valueOf(primaryColor)
        floatingActionButton.backgroundTintList = ColorStateList.valueOf(secondaryColor)

        floatingActionButton.setBadgeNumber(count)
        floatingActionButton.setBadgeTextColor(secondaryColor)
        floatingActionButton.setBadgeBackgroundColor(primaryColor)
        floatingActionButton.setBadgeTextSize(badgeTextSize)
    }
}
