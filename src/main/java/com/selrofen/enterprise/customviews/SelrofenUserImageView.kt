/*
 * A FrameLayout avatar that shows a user's picture, or their initials or "?" when there is no
 * picture, with an optional border and a small corner badge. Each public bind method turns one
 * kind of source into a call to the private bindUser: a conversation member, a navigation user, a
 * general user with an optional profile tap, a search result or plain text. bindUser then sets the
 * background fill, stroke, badge, image or text, and the accessibility description. The child
 * views are looked up once at construction, so every bind relies on init having run. Binds that
 * take a user object also report a warning when the alias is empty, and most of them ask
 * RefreshUserProfileService to refresh that profile.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.imageview.ShapeableImageView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.util.CoreUtils
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.search.SearchResult

class SelrofenUserImageView : FrameLayout {

    /**
     * Picks the background fill and stroke colour in bindUser; NONE maps to colour 0, which means
     * no stroke.
     */
    enum class BorderType {
        NONE,
        DELETED_USER,
        REGULAR_USER,
        NAV_USER
    }

    /**
     * Picks the badge drawable in bindUser; NONE hides the badge view entirely.
     */
    enum class IconType {
        NONE,
        DELETED,
        GLOBAL
    }

    private lateinit var inflatedView: View
    private lateinit var backgroundImageView: ShapeableImageView
    private lateinit var nameTextView: TextView
    private lateinit var iconImageView: ShapeableImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors chain here, so init runs once for every construction path.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Attaching to this view makes the layout's children part of the avatar; the three
        // lateinit fields must be set before any bind call touches them.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.layout_selrofen_user_imageview, this, true)
        backgroundImageView = inflatedView.findViewById(R.id.userAvatarImageView)
        nameTextView = inflatedView.findViewById(R.id.userTextView)
        iconImageView = inflatedView.findViewById(R.id.iconImageView)
    }

    /**
     * When hasOONUsers is true, every branch gets the globe badge, even a null user and a hidden
     * user who would otherwise get the deleted badge. A hidden user who is not self is shown with
     * the deleted placeholder and no name.
     */
    fun bindConvoUserProfile(user: SelrofenUserInterface?, hasOONUsers: Boolean) {
        if (user != null) {
            if (!user.isSelf && user.isHidden) {
                bindUser(
                    name = null,
                    image = ContextCompat.getDrawable(context, R.drawable.deleted_user_profile),
                    borderType = BorderType.DELETED_USER,
                    iconType = if (hasOONUsers) IconType.GLOBAL else IconType.DELETED
                )
            } else {
                bindUser(
                    name = user.getPrimaryName(),
                    image = user.userImage?.let { BitmapDrawable(context.resources, it) },
                    borderType = BorderType.REGULAR_USER,
                    iconType = if (hasOONUsers) IconType.GLOBAL else IconType.NONE
                )
            }
        } else {
            bindUser(
                name = null,
                image = null,
                borderType = BorderType.NONE,
                iconType = if (hasOONUsers) IconType.GLOBAL else IconType.NONE
            )
        }
        // The warning and the refresh run only for a non-null user and only after the view is
        // bound, so a refresh never delays the first draw.
        user?.let {
            if (it.userAlias.isNullOrEmpty()) {
                val crashException = Exception("User with empty alias found in the UI")
                SelrofenBugReporter.report(crashException, Severity.WARNING)
            }
            RefreshUserProfileService.refreshUserProfile(context, it)
        }
    }

    /**
     * Unlike the other user binds, this one does not check isHidden and shows no badge; NAV_USER
     * selects the navigation-drawer fill and border colours.
     */
    fun bindNavUserProfile(user: SelrofenUserInterface?) {
        if (user == null) {
            bindUnknownUser()
            return
        }
        val drawable = user.userImage?.let { BitmapDrawable(context.resources, it) }
        bindUser(user.primaryName, drawable, BorderType.NAV_USER)
        if (user.userAlias.isNullOrEmpty()) {
            val crashException = Exception("User with empty alias found in the UI")
            SelrofenBugReporter.report(crashException, Severity.WARNING)
        }
        RefreshUserProfileService.refreshUserProfile(context, user)
    }

    fun bindUserProfile(
        user: SelrofenUserInterface?,
        fm: FragmentManager? = null,
        hideExternalIcon: Boolean = false,
        disableRefresh: Boolean = false,
        isSelf: Boolean = false
    ) {
        // isSelf lets a caller bind any user as the self user.
        val self = isSelf || user?.isSelf == true
        if (user == null) {
            bindUnknownUser()
        } else if (!self && user.isHidden) {
            bindUser(
                name = null,
                image = ContextCompat.getDrawable(context, R.drawable.deleted_user_profile),
                borderType = BorderType.DELETED_USER,
                iconType = IconType.DELETED
            )
        } else {
            // For example, a user who is not self, not in network, with hideExternalIcon false
            // gets GLOBAL. Any one of those three conditions being true yields NONE.
            val iconType = if (user.isInNetwork || self || hideExternalIcon) IconType.NONE else IconType.GLOBAL
            val drawable = user.userImage?.let { BitmapDrawable(context.resources, it) }
            bindUser(
                name = user.getPrimaryName(),
                image = drawable,
                borderType = BorderType.REGULAR_USER,
                iconType = iconType
            )
        }
        // The listener is cleared in every other case, so a view rebound from a clickable user
        // does not keep opening the previous profile.
        if (user != null && !self && fm != null) {
            setOnClickListener {
                // The handler is looked up when the view is tapped, not when it is bound, so it
                // uses whatever fragments fm holds at that moment. If an existing handler is
                // found, the request goes to it; otherwise a new dialog is shown.
                val userProfileHandler = fm.fragments.filterIsInstance<UserProfileDialogFragment.UserProfileHandler>().firstOrNull()
                if (userProfileHandler != null) {
                    userProfileHandler.openUserProfile(user.serverIdHash)
                } else {
                    UserProfileDialogFragment.showDialog(user.serverIdHash, fm)
                }
            }
        } else {
            setOnClickListener(null)
        }
        user?.let {
            if (it.userAlias.isNullOrEmpty()) {
                val crashException = Exception("User with empty alias found in the UI")
                SelrofenBugReporter.report(crashException, Severity.WARNING)
            }
            if (!disableRefresh) RefreshUserProfileService.refreshUserProfile(context, it)
        }
    }

    /**
     * forceInitial skips image decoding and shows initials built from username, falling back to
     * alias.
     */
    fun bindUserResult(result: SearchResult?, forceInitial: Boolean = false) {
        if (result == null) {
            bindUnknownUser()
        } else {
            val name = result.username ?: result.alias
            if (forceInitial) {
                bindUser(name = name)
                return
            }

            // An image that is present but could not be decoded falls back to the unknown user
            val bitmap = decodeUserImage(result.image)
            // The right side of the condition is true when image is null or empty. For example, an
            // empty array gives no bitmap but still binds the name, so initials appear. Only a
            // non-empty array with no decoded drawable reaches the unknown-user branch and shows
            // "?". These binds pass no borderType, so search results never get a stroke.
            if (bitmap != null || result.image?.isEmpty() != false) {
                bindUser(name = name, image = bitmap)
            } else {
                bindUnknownUser()
            }
        }
    }

    private fun bindUnknownUser() {
        bindUser(name = null, image = null)
    }

    /**
     * Only the nav drawer gets its own fill colour; every other border type, including NONE, gets
     * the gray fill.
     */
    private fun bindUser(name: String?, image: Drawable? = null, borderType: BorderType = BorderType.NONE, iconType: IconType = IconType.NONE) {
        if (borderType == BorderType.NAV_USER) {
            backgroundImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_drawer_profile_fill_color))
        } else {
            backgroundImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.profile_gray))
        }
        val borderColor = when (borderType) {
            BorderType.REGULAR_USER -> ViewUtil.getAttributeColor(context, R.attr.primary_5)
            BorderType.DELETED_USER -> ViewUtil.getAttributeColor(context, R.attr.primary_6)
            BorderType.NAV_USER -> ContextCompat.getColor(context, R.color.nav_drawer_profile_border_color)
            else -> 0
        }
        // A stroke is drawn only when there is a colour and the avatar shows no photo, or when the
        // user is deleted. For example, REGULAR_USER with a photo gets no stroke, but without a
        // photo gets a 2dp ring. DELETED_USER always gets one, because its placeholder image
        // counts as a photo. A resolved colour of 0 also means no stroke.
        if (borderColor != 0 && (image == null || borderType == BorderType.DELETED_USER)) {
            backgroundImageView.strokeColor = ColorStateList.valueOf(borderColor)
            // The 2dp width is scaled by screen density; at a density of 3 it becomes 6px.
            backgroundImageView.strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics
            )
        } else {
            backgroundImageView.strokeWidth = 0f
        }
        val icon = when (iconType) {
            IconType.GLOBAL -> ContextCompat.getDrawable(context, R.drawable.globe_avatar)
            IconType.DELETED -> ContextCompat.getDrawable(context, R.drawable.ic_deleted_user)
            else -> null
        }
        if (icon != null) {
            iconImageView.setImageDrawable(icon)
            iconImageView.visibility = View.VISIBLE
        } else {
            iconImageView.setImageDrawable(null)
            iconImageView.visibility = View.GONE
        }
        // A drawable always wins over text: the name view is hidden and the initials are not
        // computed.
        if (image != null) {
            backgroundImageView.setImageDrawable(image)
            nameTextView.visibility = View.GONE
        } else {
            // Both branches clear any image left from an earlier bind before showing the text.
            if (name.isNullOrEmpty()) {
                backgroundImageView.setImageDrawable(null)
                nameTextView.text = "?"
                nameTextView.visibility = View.VISIBLE
            } else {
                backgroundImageView.setImageDrawable(null)
                nameTextView.text = CoreUtils.getInitials(name)
                nameTextView.visibility = View.VISIBLE
            }
        }
        // The description is updated for every bind, with the raw name as the format argument,
        // even when a photo is shown.
        backgroundImageView.contentDescription = context.getString(R.string.accessibility_content_description_profile_image_user, name)
    }

    /**
     * Sets only the fill, stroke, image and text. The badge, click listener and content
     * description from an earlier bind are left as they were.
     */
    fun bindText(text: CharSequence) {
        backgroundImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.profile_gray))
        backgroundImageView.strokeWidth = 0f
        backgroundImageView.setImageDrawable(null)
        nameTextView.text = text
        nameTextView.visibility = View.VISIBLE
    }

    /**
     * Returns null for a null or empty array and for any exception thrown while decoding; nothing
     * is rethrown to the caller.
     */
    private fun decodeUserImage(image: ByteArray?): BitmapDrawable? {
        return try {
            if (image == null || image.isEmpty()) {
                null
            } else {
                val userImageBM = BitmapFactory.decodeByteArray(image, 0, image.size)
                BitmapDrawable(context.resources, userImageBM)
            }
        } catch (e: Exception) {
            null
        }
    }
}
