package com.selrofen.enterprise.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat

/**
 * A toolbar whose title is centred across its whole width instead of starting after the
 * navigation icon.
 */
class CenteredTitleToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    private val titleView = TextView(context).apply {
        TextViewCompat.setTextAppearance(this, androidx.appcompat.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title)
        gravity = Gravity.CENTER
        maxLines = 1
    }

    private var centeredTitle: CharSequence? = null

    init {
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // A title set in the layout goes to the centred view too.
        super.getTitle()?.let { setTitle(it) }
    }

    override fun setTitle(title: CharSequence?) {
        // Called by Toolbar's constructor before this class is set up: the title is kept by the
        // toolbar then, and moved to the centred view by init.
        @Suppress("SENSELESS_COMPARISON")
        if (titleView == null) {
            super.setTitle(title)
            return
        }
        centeredTitle = title
        // The toolbar's own title stays empty so it does not show twice.
        super.setTitle(null)
        titleView.text = title
    }

    override fun getTitle(): CharSequence? = centeredTitle

    override fun setTitleTextColor(color: Int) {
        super.setTitleTextColor(color)
        @Suppress("SENSELESS_COMPARISON")
        if (titleView != null) titleView.setTextColor(color)
    }
}
