package com.selrofen.enterprise.views

import androidx.annotation.AttrRes
import com.selrofen.enterprise.R

/**
 * What a [Banner] shows: a [Large] banner (title, message, up to two buttons) or a [Slim] one
 * (one line, optionally clickable). Colours are theme attributes.
 */
sealed class BannerStyle {

    abstract val title: String

    @get:AttrRes
    open val titleColorRes: Int
        get() = R.attr.primary_1

    @get:AttrRes
    open val backgroundColorRes: Int
        get() = R.attr.primary_8

    abstract class Large : BannerStyle() {
        abstract val message: String

        @get:AttrRes
        open val messageColorRes: Int
            get() = R.attr.primary_2

        open fun hasPrimaryButton(): Boolean = false
        open val primaryButtonText: String
            get() = ""
        open val primaryButtonAction: () -> Unit
            get() = {}

        @get:AttrRes
        open val primaryButtonColorRes: Int
            get() = R.attr.secondary_1

        open fun hasSecondaryButton(): Boolean = false
        open val secondaryButtonText: String
            get() = ""
        open val secondaryButtonAction: () -> Unit
            get() = {}

        @get:AttrRes
        open val secondaryButtonColorRes: Int
            get() = R.attr.primary_2
    }

    abstract class Slim : BannerStyle() {
        open fun centerTitle(): Boolean = false

        open fun isClickable(): Boolean = false

        /**
         * Whether the banner goes away before [clickAction] runs.
         */
        open fun dismissOnClickAction(): Boolean = true

        open val clickText: String
            get() = ""

        @get:AttrRes
        open val clickTextColorRes: Int
            get() = R.attr.secondary_1

        open val clickAction: () -> Unit
            get() = {}
    }
}
