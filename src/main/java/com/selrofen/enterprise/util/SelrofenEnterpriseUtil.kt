package com.selrofen.enterprise.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenUserValidator
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.App
import com.selrofen.enterprise.BuildConfig
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardListActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import timber.log.Timber

/**
 * Helpers shared by the app's screens: input filters, text formatting, links, account dialogs,
 * logout and SSO redirect addresses.
 */
object SelrofenEnterpriseUtil {

    @JvmField
    val EMAIL_REGEX_PATTERN: Pattern = Patterns.EMAIL_ADDRESS

    private const val SSO_REDIRECT_PATH = "oauth2redirect"

    /**
     * Refuses any whitespace.
     */
    @JvmField
    val noSpacesInputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = (start until end).map { source[it] }.filterNot { it.isWhitespace() }
        if (kept.size == end - start) null else kept.joinToString("")
    }

    /**
     * Characters a file vault folder name may not hold.
     */
    @JvmField
    val fileDirectoryFolderNameInputFilter = charsFilter("/\\:*?\"<>|")

    /**
     * Characters a file vault file name may not hold.
     */
    @JvmField
    val fileDirectoryFileNameInputFilter = charsFilter("/\\:*?\"<>|")

    @JvmStatic
    fun getNoSpacesInputFilter(): InputFilter = noSpacesInputFilter

    @JvmStatic
    fun getDigitsOnlyInputFilter(): InputFilter = keepFilter { it.isDigit() }

    @JvmStatic
    fun getAlphaNumericOnlyInputFilter(): InputFilter = keepFilter { it.isLetterOrDigit() }

    private fun charsFilter(refused: String): InputFilter = keepFilter { it !in refused }

    private fun keepFilter(keep: (Char) -> Boolean) = InputFilter { source, start, end, _, _, _ ->
        val kept = (start until end).map { source[it] }.filter(keep)
        if (kept.size == end - start) null else kept.joinToString("")
    }

    @JvmStatic
    fun isValidEmail(email: CharSequence?): Boolean =
        !email.isNullOrBlank() && EMAIL_REGEX_PATTERN.matcher(email).matches()

    /**
     * Runs [onDone] when the keyboard's Done (or Enter) action is pressed in [editText]; its result
     * says whether the action was consumed.
     */
    @JvmStatic
    fun attachEditTextDoneListener(editText: EditText, onDone: () -> Boolean) {
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) onDone() else false
        }
    }

    /**
     * Formats [timestamp] (in [unit]) with the date pattern [pattern] in the default locale.
     */
    @JvmStatic
    fun formatTimestamp(timestamp: Long, unit: TimeUnit, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(unit.toMillis(timestamp)))

    /**
     * Time left before a message expires, as a short label, coloured [criticalColor] within the
     * last minute, [warningColor] within the last hour, plain otherwise.
     */
    @JvmStatic
    fun formatTTL(secondsRemaining: Long, warningColor: Int, criticalColor: Int, longForm: Boolean): CharSequence {
        val seconds = maxOf(0L, secondsRemaining)
        val label = CoreUtils.formatTTLForLabel(App.appContext.context, seconds, longForm)
        val color = when {
            seconds < TimeUnit.MINUTES.toSeconds(1) -> criticalColor
            seconds < TimeUnit.HOURS.toSeconds(1) -> warningColor
            else -> return label
        }
        return SpannableStringBuilder(label).apply {
            setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Makes the first [target] in [source] a link. The address is [url], else [linkText], else the
     * string [urlRedirectResId]; [onClick] runs before it opens.
     */
    @JvmStatic
    fun appendSpanUrl(
        context: Context,
        source: Spannable,
        target: String,
        urlRedirectResId: Int = 0,
        url: String? = null,
        linkText: String? = null,
        underline: Boolean = true,
        onClick: (() -> Unit)? = null
    ) {
        val start = source.indexOf(target)
        if (start < 0 || target.isEmpty()) {
            Timber.w("Link text not found")
            return
        }
        val address = url ?: linkText ?: if (urlRedirectResId != 0) context.getString(urlRedirectResId) else return
        source.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick?.invoke()
                val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(address))
                if (intent.resolveActivity(widget.context.packageManager) != null) {
                    widget.context.startActivity(intent)
                } else {
                    Toast.makeText(widget.context, R.string.no_application_available, Toast.LENGTH_SHORT).show()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = underline
            }
        }, start, start + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Puts the drawable [iconResId], tinted with the theme colour [colorAttrId], after the last
     * link in [text] (or at the end when there is none), keeping the text's spans.
     */
    @JvmStatic
    fun replaceTextWithIconSpan(context: Context, text: CharSequence, iconResId: Int, colorAttrId: Int): CharSequence {
        val builder = SpannableStringBuilder(text)
        val drawable = ContextCompat.getDrawable(context, iconResId)?.mutate() ?: return builder
        val size = drawable.intrinsicHeight.coerceAtLeast(1)
        drawable.setBounds(0, 0, size, size)
        drawable.setTint(ViewUtil.getAttributeColor(context, colorAttrId))
        val links = builder.getSpans(0, builder.length, ClickableSpan::class.java)
        val at = links.maxOfOrNull { builder.getSpanEnd(it) } ?: builder.length
        builder.insert(at, "  ")
        builder.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), at + 1, at + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * The terms line shown under the sign-in fields, with its link to the privacy policy.
     */
    @JvmStatic
    fun formatAWSTermsOfUse(context: Context): CharSequence {
        val text = context.getString(R.string.privacy_policy_text)
        return SpannableStringBuilder(text).apply {
            appendSpanUrl(context, this, text, R.string.aws_selrofen_privacy_policy_url)
        }
    }

    @JvmStatic
    fun getVersionAndCode(context: Context?): String = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"

    /**
     * Fetches the current keys of [users] from the server; the result lists each user with its
     * code and succeeds only when every user came back without error.
     */
    @JvmStatic
    fun fetchUserKeys(users: List<SelrofenUserInterface>): SelrofenUserValidator.UserValidatorResult {
        val result = SelrofenUserValidator.UserValidatorResult()
        if (users.isEmpty()) {
            return result.setSuccess(true)
        }
        val refreshed = SelrofenUserValidator.refreshUsers(users)
        var success = refreshed.isNotEmpty()
        for (user in users) {
            val validated = refreshed[user.serverIdHash]
            val code = validated?.apiCode ?: SelrofenAPICode(SelrofenAPICode.UNKNOWN_ERROR)
            if (code.value != SelrofenAPICode.NO_ERROR) {
                success = false
            }
            result.addResult(validated?.user ?: user, code)
        }
        return result.setSuccess(success)
    }

    /**
     * Logs the active session out and starts the app anew at the launch screen.
     */
    @JvmStatic
    fun logout(context: Context?) {
        Timber.i("Logging out")
        val sessionManager = App.appContext.sessionManager
        try {
            if (sessionManager.isLoggedIn) {
                sessionManager.logout()
            }
        } catch (e: Exception) {
            Timber.e(e, "Logout failed")
        }
        (context?.applicationContext as? App ?: App.appContext.context as? App)?.restartApp()
    }

    /**
     * Closes the current screen stack and shows the conversation list.
     */
    @JvmStatic
    fun returnToDashboard(activity: Activity?) {
        activity ?: return
        val intent = Intent(activity, DashboardListActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Tells the user the 1:1 chat is gone and returns to the conversation list.
     */
    @JvmStatic
    fun privateChatDeletedMessageAndGoToDashboard(context: Context) {
        Toast.makeText(context, R.string.control_message_room_was_deleted, Toast.LENGTH_LONG).show()
        val intent = Intent(context, DashboardListActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun showAccountLockedDialog(activity: Activity) {
        showDialog(activity, activity.getString(R.string.error_account_locked))
    }

    @JvmStatic
    fun showLockoutAttemptsLeftDialog(activity: Activity, attemptsLeft: Int) {
        showDialog(activity, activity.resources.getQuantityString(R.plurals.login_attempts_left_lockout, attemptsLeft, attemptsLeft))
    }

    @JvmStatic
    fun showSuspendAttemptsLeftDialog(activity: Activity, attemptsLeft: Int) {
        val message = if (attemptsLeft <= 1) {
            activity.getString(R.string.error_last_attempt_offline_suspend)
        } else {
            activity.resources.getQuantityString(R.plurals.login_attempts_left_suspend, attemptsLeft, attemptsLeft)
        }
        showDialog(activity, message)
    }

    private fun showDialog(activity: Activity, message: String) {
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_title_warning)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_button_ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * The address the identity provider returns to when the app itself shows the login page.
     */
    @JvmStatic
    fun generateSSOInternalAppRedirectURI(): String = "${BuildConfig.APPLICATION_ID}://$SSO_REDIRECT_PATH"

    /**
     * The address the identity provider returns to from an outside browser.
     */
    @JvmStatic
    fun generateSSOAppRedirectURI(): String = "${BuildConfig.APPLICATION_ID}.sso://$SSO_REDIRECT_PATH"

    /**
     * Addresses the login web view hands back to the app rather than loading.
     */
    @JvmStatic
    fun getSSOExternalAppRedirectUris(): List<String> =
        listOf(generateSSOInternalAppRedirectURI(), generateSSOAppRedirectURI())

    @JvmStatic
    fun getConversationEmptyTitle(context: Context, guestMode: Boolean): String =
        context.getString(if (guestMode) R.string.dashboard_guest_alert_title else R.string.no_conversations_chats)

    @JvmStatic
    fun getConversationEmptyMessage(context: Context, guestMode: Boolean): String =
        if (guestMode) {
            context.getString(R.string.dashboard_guest_alert_message, App.appContext.sessionManager.activeSession?.username.orEmpty())
        } else {
            context.getString(R.string.no_conversations_direct_messages)
        }

    /**
     * Opens the share sheet with an invitation naming the guest's [appEmail]; false when no app
     * can take it.
     */
    @JvmStatic
    fun shareGuestInvite(context: Context, appEmail: String?): Boolean {
        val text = context.getString(R.string.dashboard_guest_alert_message, appEmail.orEmpty())
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(intent, null)
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (intent.resolveActivity(context.packageManager) == null) {
            return false
        }
        context.startActivity(chooser)
        return true
    }
}

/**
 * The terms line of the agree-and-continue screen.
 */
fun formatTermsOfUseText(context: Context): CharSequence = SelrofenEnterpriseUtil.formatAWSTermsOfUse(context)
