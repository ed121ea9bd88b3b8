package com.selrofen.enterprise.util

import android.content.Context

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.settings.PreferenceUtil

private const val CRS_TAG = " (CRS)"

/**
 * Return a list of all of the user's aliases.
 * Contains the distinct non-null values of [SelrofenUserInterface.customName],
 * [SelrofenUserInterface.primaryName], [SelrofenUserInterface.userName], and
 * [SelrofenUserInterface.userAlias], in that order.
 */
fun SelrofenUserInterface.aliases(): List<String> =
        listOfNotNull(customName, primaryName, userName, userAlias).distinct()

/**
 * Return a list of all the user's aliases in the format that can be used for mentions, if enabled.
 */
fun SelrofenUserInterface.mentions(): List<String> =
        aliases().map { SelrofenUtil.getNotificationMentionName(it) }

/**
 * Get the name most appropriate for displaying in the UI.
 * Based on [SelrofenUserInterface.primaryName], with a label for guest users.
 */
fun SelrofenUserInterface.getShownName(context: Context): String =
        getShownName(context, false)

/**
 * See if this is a user from an external network (i.e. federation user).
 */
fun SelrofenUserInterface.isCrossBoundary(): Boolean =
        crossBoundary == 1

/**
 * The recursive flag stops the CRS branch from re-entering itself, so the tag is appended only
 * once.
 */
private fun SelrofenUserInterface.getShownName(context: Context, recursive: Boolean = false): String =
        when {
            // With crsVersion 2 or higher and debug info enabled, the tag is added after the guest
            // or plain name, e.g. "Ann" becomes "Ann (CRS)".
            !recursive && crsVersion >= 2 && PreferenceUtil.showCRSDebugInfo(context) ->
                "${getShownName(context, true)}$CRS_TAG"
            isGuestUser ->
                context.getString(R.string.user_guest_label, primaryName)
            else -> primaryName
        }
