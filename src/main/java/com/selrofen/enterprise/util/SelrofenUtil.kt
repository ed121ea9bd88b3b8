package com.selrofen.enterprise.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.net.Uri

import androidx.lifecycle.Lifecycle

import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.base.BaseView

import kotlin.jvm.JvmStatic

import timber.log.Timber

object SelrofenUtil {

    private const val INVITE_CODE_LENGTH_WITH_REGION_CODE = 15

    /**
     * Provides the bestfit size for an image.
     * @param originalWidth The image's actual width
     * @param originalHeight The image's actual height
     * @param maxSize Desired dimension size (the larger dimension is set to this size, the other is scaled accordingly)
     */
    @JvmStatic
    fun getScaledImageDimension(
            originalWidth: Long,
            originalHeight: Long,
            maxSize: Long
    ): Point {
        // If originalHeight is 0 the result is Infinity or NaN, and the 0 fallbacks below end up
        // choosing the original dimensions.
        val aspectRatio: Float = originalWidth.toFloat() / originalHeight.toFloat()
        // The longer side becomes maxSize. For example, 4000x3000 with maxSize 1000 gives a ratio
        // of 1.333 and a result of 1000x750. Square images take the else branch.
        val (desiredWidth, desiredHeight) = (if (aspectRatio > 1.0f) {
            // Scale width to max size
            Pair(maxSize, (maxSize / aspectRatio).toLong())
        } else {
            // Scale height to max size
            Pair((maxSize * aspectRatio).toLong(), maxSize)
        })

        // If either dimension is 0, just set the desired that dimension to
        // the actual dimension.
        return Point(
                (if (desiredWidth != 0L) desiredWidth else originalWidth).toInt(),
                (if (desiredHeight != 0L) desiredHeight else originalHeight).toInt())
    }

    /**
     * Gets a name for a notification to allow for highlighted mentions.
     */
    @JvmStatic
    fun getNotificationMentionName(name: String): String {
        // All whitespace runs are removed so the mention is one token, e.g. "Ann Lee" becomes
        // "@AnnLee".
        val whitespaceRegex = "\\s+".toRegex()
        val encodedName = name.replace(whitespaceRegex, "")
        return "@$encodedName"
    }

    /**
     * Create an Intent that can be used to open an email client in order to report abusive content.
     *
     * @param context the context used to resolve resource strings.
     * @param reason the reason for the report. Must be contextual, e.g. "cyberbullying allegations"
     * @param user the user being reported
     * @param message the specific message being reported, if there is one
     *
     * @return an [Intent]
     */
    fun createReportContentIntent(
            context: Context,
            reason: String,
            user: SelrofenUserInterface,
            @Suppress("UNUSED_PARAMETER")
            message: SelrofenMessageInterface? = null
    ): Intent {
        // A blank reason would produce an email with no stated cause, so it is rejected up front.
        if(reason.isBlank()) {
            throw IllegalArgumentException("Must provide a reason")
        }
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // With ACTION_SENDTO, the mailto scheme limits the chooser to email clients. The
            // recipient is passed through EXTRA_EMAIL instead.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.selrofen_abuse_email)))

            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.report_user_email_subject, user.userAlias))
            putExtra(Intent.EXTRA_TEXT, context.getString(R.string.report_user_email_content, user.userAlias, reason))

            // The flag is needed because the context may not be an Activity. It is set on both the
            // inner intent and the chooser.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        return Intent.createChooser(intent, context.getString(R.string.button_report_user)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * The dialog is shown only when the activity is at least STARTED. Otherwise only an error is
     * logged.
     */
    fun showBetaUpdateAvailableDialog(activity: BaseActivity, url: String?) =
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            (activity as BaseView).showAlertDialog(
                    activity.getString(R.string.nav_drawer_menu_in_app_update_dialog_title),
                    activity.getString(R.string.dialog_in_app_update_message_beta, activity.getString(R.string.app_name)),
                    false,
                    activity.getString(R.string.dialog_button_update),
                    DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                // A null or blank url makes the update button just dismiss the
                                // dialog.
                                if (!url.isNullOrBlank()) {
                                    val i = Intent(Intent.ACTION_VIEW).apply {
                                        data = Uri.parse(url)
                                    }

                                    // resolveActivity is checked first, because starting an intent
                                    // that no app can handle would throw.
                                    if (i.resolveActivity(activity.packageManager) != null) {
                                        val chooserIntent = Intent.createChooser(i, activity
                                                .getString(R.string.nav_drawer_menu_in_app_update_dialog_title))
                                        activity.startActivity(chooserIntent)
                                    } else {
                                        activity.showError(activity.getString(R.string.no_application_available))
                                    }
                                }
                            }
                        }
                        dialog.dismiss()
                    },
                    activity.getString(R.string.dialog_button_cancel),
                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
            )
        } else {
            Timber.e("Could not show update dialog because lifecycle is not resumed")
        }

    /**
     * Parse the region code from an invite code (i.e. username).
     *
     * @return the region code as a [String]
     * @return null if the region code does not exist on the given invite code
     */
    fun parseRegionCodeFromInviteCode(inviteCode: String): String? {
        // Only 15-character codes carry a region prefix, which is their first three characters.
        // For example, a 15-character code starting "abc" yields "abc".
        return if(inviteCode.length == INVITE_CODE_LENGTH_WITH_REGION_CODE) {
            inviteCode.substring(0..2).also {
                Timber.d("Parsed region code from invite code: $it")
            }
        } else {
            // No region code found for this account
            null
        }
    }

    /**
     * Parse the region code from the company ID.
     *
     * @throws [IllegalArgumentException] if the region code prefix is the wrong length.
     *
     * @return the region code as a [String]
     * @return null if the region code does not exist on the given company ID
     */
    @Throws(IllegalArgumentException::class)
    fun parseRegionCodeFromCompanyID(companyID: String): String? {
        // The region is everything before the first "-". For example, "abc-123" yields "abc",
        // while "abcd-1" throws because the prefix must be exactly 3 characters.
        return if(companyID.contains("-")) {
            companyID.split("-")[0].also { prefix ->
                if(prefix.length != 3) {
                    throw IllegalArgumentException(
                            "Company code prefix must be 3 characters. Found: $prefix")
                }

                Timber.d("Parsed region code from company ID: $prefix")
            }
        } else {
            // No region code found for this company
            null
        }
    }
}
