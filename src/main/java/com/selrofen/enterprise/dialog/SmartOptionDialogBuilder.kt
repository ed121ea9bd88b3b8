/*
 * Each add method appends a Row, a deferred view factory, to rows; nothing is inflated until show
 * calls createLayout. createLayout builds each row in order into a vertical list inside a
 * ScrollView. Rows that take a divider wrap themselves in a vertical layout with a 1dp line
 * underneath. The reactions row keeps its container and the reaction list in fields, so
 * refreshReactionsOption can rebuild the entries while the dialog is open. Option and reaction
 * taps call dismiss before reporting the tap.
 */
package com.selrofen.enterprise.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.selrofen.enterprise.R
import com.selrofen.enterprise.emoji.Emoji
import com.selrofen.enterprise.util.ViewUtil

/**
 * A [SmartDialog] made of a list of rows: titles, descriptions, header rows and options. Tapping
 * an option runs its action and closes the dialog. Every add method returns the builder, so calls
 * can be chained.
 */
class SmartOptionDialogBuilder : SmartDialog() {

    /** Builds one row of the dialog with the dialog's context and inflater. */
    private fun interface Row {
        /**
         * Called each time createLayout runs, so every show builds new views from the same rows.
         */
        fun create(context: Context, inflater: LayoutInflater, parent: ViewGroup): View
    }

    /**
     * The order of this list is the order of the rows on screen.
     */
    private val rows = ArrayList<Row>()
    /**
     * Non-null once addReactionsOption has run, which is what hasReactionOption checks.
     */
    private var reactionsListener: ((Emoji, Boolean) -> Unit)? = null
    /**
     * Each Triple holds (emoji, selected, loading).
     */
    private var reactions: List<Triple<Emoji, Boolean, Boolean>> = emptyList()
    /**
     * Set when the reactions row is built, so it stays null until show.
     */
    private var reactionsContainer: LinearLayout? = null

    override fun createLayout(context: Context, popupStyle: Boolean): View {
        val inflater = LayoutInflater.from(context)
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Adds 8dp of padding above the first row and below the last.
        val padding = dp(context, 8)
        list.setPadding(0, padding, 0, padding)
        rows.forEach { list.addView(it.create(context, inflater, list)) }
        // The ScrollView lets a list taller than the window scroll.
        return ScrollView(context).apply { addView(list) }
    }

    /**
     * Narrows the return type so that a chain can go on with builder methods after show.
     */
    override fun show(context: Context, anchorView: View?, showPopupOnPhone: Boolean): SmartOptionDialogBuilder {
        super.show(context, anchorView, showPopupOnPhone)
        return this
    }

    /**
     * JvmOverloads gives Java callers versions that leave out the trailing defaults.
     */
    @JvmOverloads
    fun addTitle(
        @StringRes titleResId: Int,
        @AttrRes colorAttr: Int = R.attr.primary_2,
        size: Int = 14,
        allCaps: Boolean = true,
        typeface: Typeface? = null
    ): SmartOptionDialogBuilder {
        // The defaults are the primary_2 colour, 14sp text and all caps.
        rows.add(Row { context, inflater, parent ->
            inflater.inflate(R.layout.item_smart_option_title, parent, false).apply {
                findViewById<TextView>(R.id.titleText).apply {
                    setText(titleResId)
                    setTextColor(ViewUtil.getAttributeColor(context, colorAttr))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
                    isAllCaps = allCaps
                    // A null typeface keeps the one from the layout.
                    typeface?.let { this.typeface = it }
                    setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8))
                }
            }
        })
        return this
    }

    /**
     * A paragraph of text, formatted from descriptionResId with args; a divider follows it when
     * showDivider is set.
     */
    @JvmOverloads
    fun addDescription(
        @StringRes descriptionResId: Int,
        args: Array<Any> = emptyArray(),
        showDivider: Boolean = true
    ): SmartOptionDialogBuilder {
        rows.add(Row { context, inflater, parent ->
            val view = inflater.inflate(R.layout.item_smart_option_description, parent, false).apply {
                findViewById<TextView>(R.id.descriptionText).apply {
                    // args fill the string's format placeholders in order.
                    text = context.getString(descriptionResId, *args)
                    setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_2))
                    setPadding(dp(context, 16), dp(context, 4), dp(context, 16), dp(context, 8))
                }
            }
            // showDivider defaults to true here, unlike the option rows, where it defaults to
            // false.
            withDivider(context, view, showDivider)
        })
        return this
    }

    /**
     * The resource title is resolved with the row's context when the row is built, not when it is
     * added.
     */
    fun addSimpleOption(
        @DrawableRes iconResId: Int,
        @StringRes titleResId: Int,
        selected: Boolean = false,
        showDivider: Boolean = false,
        action: () -> Unit
    ): SmartOptionDialogBuilder = addOption(iconResId, { it.getString(titleResId) }, selected, showDivider, null, null, action)

    /**
     * Passes null colour attributes, so the title is primary_1 and the icon is primary_2.
     */
    fun addSimpleOption(
        @DrawableRes iconResId: Int,
        title: String,
        selected: Boolean = false,
        showDivider: Boolean = false,
        action: () -> Unit
    ): SmartOptionDialogBuilder = addOption(iconResId, { title }, selected, showDivider, null, null, action)

    /** An option for a destructive action: icon and title take the theme's warning colour. */
    fun addSimpleCriticalOption(
        @DrawableRes iconResId: Int,
        @StringRes titleResId: Int,
        selected: Boolean = false,
        showDivider: Boolean = false,
        action: () -> Unit
    ): SmartOptionDialogBuilder =
        addOption(iconResId, { it.getString(titleResId) }, selected, showDivider, R.attr.utility_1, R.attr.utility_1, action)

    /**
     * Same as the overload above, with a ready-made string as the title.
     */
    fun addSimpleCriticalOption(
        @DrawableRes iconResId: Int,
        title: String,
        selected: Boolean = false,
        showDivider: Boolean = false,
        action: () -> Unit
    ): SmartOptionDialogBuilder =
        addOption(iconResId, { title }, selected, showDivider, R.attr.utility_1, R.attr.utility_1, action)

    /** An option whose icon is tinted with iconColorAttributeId, to stand out from the others. */
    fun addSimpleEmphasizedOption(
        @DrawableRes iconResId: Int,
        @StringRes titleResId: Int,
        @AttrRes iconColorAttributeId: Int,
        selected: Boolean = false,
        showDivider: Boolean = false,
        action: () -> Unit
    ): SmartOptionDialogBuilder =
        addOption(iconResId, { it.getString(titleResId) }, selected, showDivider, iconColorAttributeId, null, action)

    /**
     * Same as the overload above, with a ready-made string as the title; the title keeps
     * primary_1.
     */
    fun addSimpleEmphasizedOption(
        @DrawableRes iconResId: Int,
        title: String,
        @AttrRes iconColorAttributeId: Int,
        selected: Boolean = false,
        showDivider: Boolean = false,
        action: () -> Unit
    ): SmartOptionDialogBuilder =
        addOption(iconResId, { title }, selected, showDivider, iconColorAttributeId, null, action)

    /** An option that leads on to another screen; it shows a forward arrow. */
    fun addSubMenuOption(title: String, action: () -> Unit): SmartOptionDialogBuilder {
        // Has no divider option and no selected state, unlike the other option rows.
        rows.add(Row { context, inflater, parent ->
            inflater.inflate(R.layout.item_smart_option_submenu, parent, false).apply {
                findViewById<TextView>(R.id.titleTextView).apply {
                    text = title
                    setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_1))
                }
                findViewById<ImageView>(R.id.iconImageView).apply {
                    setImageResource(R.drawable.ic_chevron_down)
                    // Turning the down chevron by -90 degrees makes it point right.
                    rotation = -90f
                    imageTintList = ColorStateList.valueOf(ViewUtil.getAttributeColor(context, R.attr.primary_6))
                }
                setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12))
                // Closes the dialog first, then runs the action.
                setOnClickListener {
                    dismiss()
                    action()
                }
            }
        })
        return this
    }

    /**
     * A header naming the conversation, with an optional icon and note; 0 ids leave them out.
     */
    fun addConvoInfoOption(
        title: String?,
        @DrawableRes iconResId: Int,
        @StringRes textResId: Int
    ): SmartOptionDialogBuilder {
        // A null title leaves the title text empty; this header always has a divider.
        rows.add(Row { context, inflater, parent ->
            val view = inflater.inflate(R.layout.item_smart_option_room_creation, parent, false).apply {
                findViewById<TextView>(R.id.roomCreationTitle).apply {
                    text = title
                    setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_1))
                    // Keeps the current typeface and makes it bold.
                    setTypeface(typeface, Typeface.BOLD)
                }
                findViewById<ImageView>(R.id.roomCreationIcon).apply {
                    // An id of 0 hides the view instead of loading a resource.
                    if (iconResId != 0) setImageResource(iconResId)
                    visibility = if (iconResId != 0) View.VISIBLE else View.GONE
                }
                findViewById<TextView>(R.id.roomCreationMessage).apply {
                    if (textResId != 0) setText(textResId)
                    setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_2))
                    visibility = if (textResId != 0) View.VISIBLE else View.GONE
                }
                setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8))
            }
            withDivider(context, view, true)
        })
        return this
    }

    /** A header naming a user: primary name and alias. */
    fun addUserInfoOption(name: String?, alias: String?): SmartOptionDialogBuilder {
        rows.add(Row { context, inflater, parent ->
            val view = inflater.inflate(R.layout.item_smart_option_user_info, parent, false).apply {
                findViewById<TextView>(R.id.userPrimaryNameTextView).apply {
                    text = name
                    setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_1))
                }
                findViewById<TextView>(R.id.userAliasTextView).apply {
                    text = alias
                    setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_2))
                    // The alias line is hidden when the alias is null, empty or equal to the name,
                    // e.g. name "x" with alias "x" shows one line.
                    visibility = if (alias.isNullOrEmpty() || alias == name) View.GONE else View.VISIBLE
                }
                setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8))
            }
            withDivider(context, view, true)
        })
        return this
    }

    /**
     * A row of quick reactions, each given as (emoji, selected by the user, loading), followed by
     * an "add" entry whose emoji id is "add". A tap reports the emoji and whether it was selected.
     */
    fun addReactionsOption(
        reactions: List<Triple<Emoji, Boolean, Boolean>>,
        listener: (Emoji, Boolean) -> Unit
    ): SmartOptionDialogBuilder {
        // Stored on the builder rather than in the row, so that refreshReactionsOption can swap
        // the list and fillReactions always reads the latest one.
        this.reactions = reactions
        reactionsListener = listener
        // Builds its own container and ignores the inflater and parent it is given.
        rows.add(Row { context, _, _ ->
            val container = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(dp(context, 8), 0, dp(context, 8), dp(context, 8))
            }
            // Kept so later refreshes redraw this same container.
            reactionsContainer = container
            fillReactions(context, container)
            val scroll = HorizontalScrollView(context).apply { addView(container) }
            withDivider(context, scroll, true)
        })
        return this
    }

    /**
     * True once addReactionsOption has been called, even before show.
     */
    fun hasReactionOption(): Boolean = reactionsListener != null

    /** Shows new reaction states in an open dialog. */
    fun refreshReactionsOption(reactions: List<Triple<Emoji, Boolean, Boolean>>) {
        this.reactions = reactions
        // Before show the container is null, so only the stored list changes and the next build
        // uses it.
        reactionsContainer?.let { fillReactions(it.context, it) }
    }

    private fun fillReactions(context: Context, container: LinearLayout) {
        // Clears the old entries so that a refresh replaces them instead of adding more.
        container.removeAllViews()
        val inflater = LayoutInflater.from(context)
        // Each entry, including the add entry, is 48dp wide.
        val size = dp(context, 48)
        reactions.forEach { (emoji, selected, loading) ->
            val item = inflater.inflate(R.layout.item_reaction_option, container, false)
            item.findViewById<TextView>(R.id.reactionTextView).apply {
                text = emoji.emoji
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                // Screen readers get the talkback text, or the short code when there is none.
                contentDescription = emoji.talkback ?: emoji.shortCode
                // INVISIBLE keeps the emoji's space, so the entry keeps its size while loading.
                visibility = if (loading) View.INVISIBLE else View.VISIBLE
            }
            item.findViewById<View>(R.id.reactionProgressBar).visibility =
                if (loading) View.VISIBLE else View.GONE
            item.isSelected = selected
            if (selected) {
                item.setBackgroundColor(ViewUtil.getAttributeColor(context, R.attr.primary_6))
            }
            // Entries that are loading cannot be tapped.
            item.isEnabled = !loading
            item.setOnClickListener {
                dismiss()
                // Reports the selected flag the entry was drawn with, not a toggled value.
                reactionsListener?.invoke(emoji, selected)
            }
            container.addView(item, LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        val add = inflater.inflate(R.layout.item_reaction_option_add, container, false)
        add.findViewById<ImageView>(R.id.addReactionView).apply {
            setImageResource(R.drawable.ic_emoji_category_smiley)
            imageTintList = ColorStateList.valueOf(ViewUtil.getAttributeColor(context, R.attr.primary_2))
        }
        add.setOnClickListener {
            dismiss()
            // A listener tells this entry apart by its id, ADD_REACTION_ID; it is always reported
            // as not selected.
            reactionsListener?.invoke(Emoji(ADD_REACTION_ID, "", emptyList()), false)
        }
        container.addView(add, LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shared by every simple, critical and emphasized option. A null colour attribute falls back
     * to primary_1 for the title and primary_2 for the icon.
     */
    private fun addOption(
        @DrawableRes iconResId: Int,
        title: (Context) -> String,
        selected: Boolean,
        showDivider: Boolean,
        @AttrRes iconColorAttr: Int?,
        @AttrRes titleColorAttr: Int?,
        action: () -> Unit
    ): SmartOptionDialogBuilder {
        rows.add(Row { context, inflater, parent ->
            val view = inflater.inflate(R.layout.item_smart_option_simple, parent, false).apply {
                findViewById<TextView>(R.id.titleTextView).apply {
                    text = title(context)
                    setTextColor(ViewUtil.getAttributeColor(context, titleColorAttr ?: R.attr.primary_1))
                }
                findViewById<ImageView>(R.id.iconImageView).apply {
                    // An icon id of 0 skips the image and tint and hides the view.
                    if (iconResId != 0) {
                        setImageResource(iconResId)
                        imageTintList = ColorStateList.valueOf(
                            ViewUtil.getAttributeColor(context, iconColorAttr ?: R.attr.primary_2)
                        )
                    }
                    visibility = if (iconResId != 0) View.VISIBLE else View.GONE
                }
                findViewById<ImageView>(R.id.checkmarkView).apply {
                    setImageResource(R.drawable.ic_check_mark)
                    imageTintList = ColorStateList.valueOf(ViewUtil.getAttributeColor(context, R.attr.colorAccent))
                    // The check mark shows only for the selected option.
                    visibility = if (selected) View.VISIBLE else View.GONE
                }
                isSelected = selected
                setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12))
                setOnClickListener {
                    dismiss()
                    action()
                }
            }
            withDivider(context, view, showDivider)
        })
        return this
    }

    /**
     * Returns the view unchanged when showDivider is false. Otherwise it returns a vertical layout
     * holding the view with a 1dp primary_6 line below it.
     */
    private fun withDivider(context: Context, view: View, showDivider: Boolean): View {
        if (!showDivider) return view
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(view)
            addView(View(context).apply {
                setBackgroundColor(ViewUtil.getAttributeColor(context, R.attr.primary_6))
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 1)))
        }
    }

    /**
     * The result is cut toward zero, e.g. 8dp at density 1.5 gives 12px, while 1dp at density 0.75
     * gives 0px.
     */
    private fun dp(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density).toInt()

    companion object {
        /** Id of the entry after the quick reactions that opens the full emoji picker. */
        const val ADD_REACTION_ID = "add"
    }
}
