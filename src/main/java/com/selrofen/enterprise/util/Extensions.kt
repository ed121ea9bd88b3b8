/*
 * Collects top-level extension helpers for the app's UI and messaging code. They cover byte-size
 * formatting, exception-swallowing and timing wrappers, view snapshots, QR decoding from camera
 * preview frames, presence indicators, keyboard and TalkBack focus handling, and turning upload or
 * validation error codes into title and description text. The only shared state is the file-level
 * DecimalFormat and unit table that formatAsSize reads, and no helper needs another to be called
 * first. Most helpers that return text take a Context and resolve resource strings on each call.
 * Several catch Exception and return null or a default instead of propagating it.
 */
package com.selrofen.enterprise.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.commonsware.cwac.camera.CameraView.Preview
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.protobuf.ByteString
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenConvo.RoomType
import com.lanbetro.selrofen.SelrofenUserValidator
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.customviews.PieProgressDrawable
import com.selrofen.proto.MessageProto.MessageBody.Text.ButtonMsg.Button as ProtoButton
import com.selrofen.proto.MessageProto.MessageBody.Text.ButtonMsg.ButtonURL
import com.selrofen.proto.MessageProto.MessageBody.UploadError
import com.selrofen.proto.MessageProto.MessageBody.UploadError.ErrorCode
import com.selrofen.session.SessionManager
import com.selrofen.status.UserPresence

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.log10
import kotlin.math.pow
import kotlin.reflect.KClass

import org.json.JSONArray
import org.json.JSONException

import timber.log.Timber

/**
 * The pattern groups thousands and keeps at most one fractional digit, so 1.5 prints as "1.5" and
 * 1.0 prints as "1".
 */
private val fileSizeFormat = DecimalFormat("#,##0.#")
/**
 * The index into this table is the power of 1024 being divided out, so capping at lastIndex keeps
 * very large values expressed in GB.
 */
private val units = arrayOf("B", "KB", "MB", "GB")

/**
 * Non-positive sizes short-circuit to "0B". Any other value is scaled by the largest power of 1024
 * that fits. For example, 1536 gives a log ratio of about 1.06, truncated to 1, and 1536 / 1024 =
 * 1.5, so the result is "1.5 KB".
 */
fun Long.formatAsSize(): String {
    if (this <= 0) return "0B"
    // Dividing the two base-10 logarithms gives log base 1024, and truncation picks the unit. For
    // example, 1023 gives about 0.999, truncated to 0, so it prints as "1,023 B".
    val digitGroups = (log10(toDouble()) / log10(1024.0)).toInt().coerceAtMost(units.lastIndex)
    val size = this / 1024.0.pow(digitGroups.toDouble())
    return "${fileSizeFormat.format(size)} ${units[digitGroups]}"
}

val MIME_IMAGE = "image/jpg"
val MIME_PDF = "application/pdf"

/**
 * Returns func's result, or defaultValue (null unless given) when func throws any Exception.
 * Errors that are not Exceptions still propagate. Because the function is inline, func may use a
 * non-local return.
 */
inline fun <T> suppress(defaultValue: T? = null, logErrors: Boolean = false, func: () -> T): T? {
    return try {
        func()
    } catch (e: Exception) {
        if (logErrors) Timber.e(e)
        defaultValue
    }
}

/**
 * This Unit variant gives the caller no signal whether func completed or an exception was
 * swallowed.
 */
inline fun suppress(logErrors: Boolean = false, func: () -> Unit) {
    try {
        func()
    } catch (e: Exception) {
        if (logErrors) Timber.e(e)
    }
}

/**
 * Measures wall-clock milliseconds around func. If func throws, the exception propagates and
 * nothing is logged.
 */
inline fun benchmark(func: () -> Unit) {
    val time = System.currentTimeMillis()
    func()
    Timber.d("Function completed in ${System.currentTimeMillis() - time}ms")
}

/**
 * Runs cb only for a non-null input and returns its result, otherwise null. It has the same body
 * as letNotNull.
 */
inline fun <T, R> whenNotNull(input: T?, cb: (T) -> R): R? {
    return input?.let(cb)
}

inline fun <T, R> letNotNull(input: T?, cb: (T) -> R): R? {
    return input?.let(cb)
}

/**
 * Runs f for its side effects and returns result, which is true by default. apply hands back the
 * Boolean receiver, so any value f computes is ignored.
 */
inline fun consume(result: Boolean = true, f: () -> Unit) = result.apply {
    f()
}

/**
 * The tag looked up is the class's simple name, so this finds only fragments added with exactly
 * that tag. The safe cast yields null if the tag belongs to a fragment of another type.
 */
inline fun <reified T : Fragment> FragmentManager.findByClass(cls: KClass<T>): T? {
    return findFragmentByTag(cls.simpleName) as? T
}

/**
 * Passing this view as the parent lets the inflated root's layout params be generated against it
 * even when attachToRoot is false. When it is true, LayoutInflater returns the parent rather than
 * the new child.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

/**
 * The lookup uses the text after the last dot in the file name. A missing or unknown extension, or
 * an exception from the lookup, leaves the generic binary type.
 */
val File.mimeType: String
    get() {
        var type = "application/octet-stream"
        try {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.extension) ?: type
        } catch (e: Exception) {
        }

        return type
    }

/**
 * Renders the view into its drawing cache on a white background and returns a bitmap built from
 * it. The view's caching flag and cache background colour are put back before returning.
 */
val View.bitmap: Bitmap?
    get() {
        val snapshot: Bitmap?

        val cache = willNotCacheDrawing()
        // The drawing cache is built only while willNotCacheDrawing is false, so the flag is
        // cleared here and the saved value restored at the end.
        setWillNotCacheDrawing(false)

        // Use a white drawing cache background for the duration of this operation
        val color = drawingCacheBackgroundColor
        drawingCacheBackgroundColor = Color.WHITE
        // When a background colour was already set, any existing cache is dropped so that
        // buildDrawingCache starts afresh with white.
        if (color != 0) {
            destroyDrawingCache()
        }
        buildDrawingCache()
        val cacheBitmap = drawingCache
        // drawingCache can be null, in which case the getter returns null instead of throwing. The
        // snapshot is created before the cache is destroyed.
        snapshot = if (cacheBitmap != null) Bitmap.createBitmap(cacheBitmap) else null
        destroyDrawingCache()
        setWillNotCacheDrawing(cache)
        drawingCacheBackgroundColor = color

        return snapshot
    }

/**
 * Reads the leading width*height luminance bytes of the preview frame. In portrait orientation it
 * rotates them before handing them to ZXing. Any exception from decoding, including a frame with
 * no QR code, yields null.
 */
fun Preview.parseString(qrCodeReader: QRCodeReader = QRCodeReader()): String? {
    val byteData = data
    var finalWidth = width
    var finalHeight = height
    val finalData = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        // The buffer matches the full frame size, but only its first width*height bytes are filled
        // by the rotation.
        val rotatedData = ByteArray(byteData.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Source pixel (x, y) moves to row x, column height-1-y of a frame that is height
                // pixels wide. With width 4 and height 2, pixel (0,0) lands at index 1 and pixel
                // (0,1) at index 0.
                rotatedData[x * height + height - y - 1] = byteData[x + y * width]
            }
        }
        finalWidth = height
        finalHeight = width
        rotatedData
    } else byteData

    return try {
        // The crop window is the whole frame (left 0, top 0, full width and height) with no
        // horizontal mirroring.
        val luminance = PlanarYUVLuminanceSource(
                finalData,
                finalWidth,
                finalHeight,
                0,
                0,
                finalWidth,
                finalHeight,
                false
        )
        qrCodeReader.decode(BinaryBitmap(HybridBinarizer(luminance))).text
    } catch (e: Exception) {
        null
    }
}

/**
 * Installs a new PieProgressDrawable on each call. ONLINE maps to level 0, and each 15-minute idle
 * step adds 25. Every other presence, OFFLINE included, gets 100 and an empty content description.
 */
fun ImageView.applyPresence(userPresence: UserPresence) {
    val idleDrawable = PieProgressDrawable(context)
    this.setImageDrawable(idleDrawable)
    idleDrawable.setDrawCounterClockwise(true)
    idleDrawable.setBorderWidth(1f, idleDrawable.context.resources.displayMetrics)
    idleDrawable.setColor(ViewUtil.getAttributeColor(idleDrawable.context, R.attr.utility_2))
    val level = when (userPresence) {
        UserPresence.ONLINE -> 0
        UserPresence.IDLE_15 -> 25
        UserPresence.IDLE_30 -> 50
        UserPresence.IDLE_45 -> 75
        else -> 100
    }
    idleDrawable.setLevel(level)

    contentDescription = when (userPresence) {
        UserPresence.ONLINE -> idleDrawable.context.resources.getString(
            R.string.accessibility_content_description_user_presence_online
        )
        UserPresence.IDLE_15 -> idleDrawable.context.resources.getString(
            R.string.accessibility_content_description_user_idle_15_mins
        )
        UserPresence.IDLE_30 -> idleDrawable.context.resources.getString(
            R.string.accessibility_content_description_user_idle_30_mins
        )
        UserPresence.IDLE_45 -> idleDrawable.context.resources.getString(
            R.string.accessibility_content_description_user_idle_45_mins
        )
        else -> ""
    }

    this.invalidate()
}

/**
 * Only ONLINE and OFFLINE get fixed labels. Every other presence is shown as idle with (idleTime /
 * 60) % 60 as the number, so 1800 shows 30 and 3900 shows 5.
 */
fun TextView.applyPresence(userPresence: UserPresence, idleTime: Long) {
    text = when (userPresence) {
        UserPresence.ONLINE -> {
            context.getString(R.string.presence_status_online)
        }
        UserPresence.OFFLINE -> {
            context.getString(R.string.presence_status_offline)
        }
        else -> {
            context.getString(R.string.presence_status_idle, (idleTime / 60) % 60)
        }
    }
}

/**
 * Replaces any focus listener already on the field. Gaining focus requests the soft keyboard and
 * losing it hides the keyboard, and focusChangeCallback runs after that request.
 */
fun EditText.hideKeyboardOnFocusChange(focusChangeCallback: (hasFocus: Boolean) -> Unit = {}) = setOnFocusChangeListener { view, hasFocus ->
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (!hasFocus) imm.hideSoftInputFromWindow(view.windowToken, 0)
    else imm.showSoftInput(view, 0)

    focusChangeCallback(hasFocus)
}

/**
 * One listener is shared by all the given fields. It checks every field rather than the hasFocus
 * argument, so the keyboard is hidden only when none of them holds focus and is otherwise shown
 * for the one that does.
 */
fun Fragment.hideKeyboardOnFocusChange(vararg childViews: EditText) {
    val focusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        val focusedView = childViews.firstOrNull { it.hasFocus() }
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focusedView == null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            imm.showSoftInput(focusedView, 0)
        }
    }
    childViews.forEach { it.onFocusChangeListener = focusChangeListener }
}

/**
 * Wraps the layout's own accessibility delegate, so only the text reported to accessibility
 * services is replaced. Each call installs a fresh delegate that captures the given string.
 */
fun TextInputLayout.updateTalkbackText(text: String) {
    val delegate = object : TextInputLayout.AccessibilityDelegate(this) {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.text = text
        }
    }
    this.setTextInputAccessibilityDelegate(delegate)
}

/**
 * Sets this view to a temporary state with an [android.view.View.AccessibilityDelegate].
 * The accessibility delegate does nothing except for checking for [AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED].
 *
 * The first time [AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED] is received, the delegate removes itself, waits
 * 250 milliseconds and then calls [View.sendAccessibilityEvent] on [targetView] passing in
 * [AccessibilityEvent.TYPE_VIEW_FOCUSED].
 *
 * This method is helpful when wanting to change which view is selected when accessibility focus first arrives.
 */
fun View.setAsInitialTalkbackTarget(targetView: View) {
    // This hook receives events that descendants of the host ask to send, so it reacts when
    // accessibility focus lands on a child. The original event is still passed on through super.
    this.accessibilityDelegate = object : View.AccessibilityDelegate() {
        // Together with clearing the delegate at the next step, this flag keeps the redirect to a
        // single run even if this instance is called again.
        var hasRun = false
        override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {
            if (!hasRun && event.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                hasRun = true
                this@setAsInitialTalkbackTarget.accessibilityDelegate = null
                postDelayed({
                    targetView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }, 250)
            }
            return super.onRequestSendAccessibilityEvent(host, child, event)
        }
    }
}

/**
 * Records the id of every SpoofableCharsets entry whose range holds some character, and reports
 * true once two distinct ids are seen. A character inside overlapping ranges adds every matching
 * id. An empty string returns false.
 */
fun String.containsMultipleCharSets(): Boolean {
    val insert = mutableSetOf<String>()
    for (char in toCharArray()) {
        for (charSetData in SpoofableCharsets.values()) {
            val range = charSetData.range
            if (char >= range.first && char <= range.last) {
                insert.add(charSetData.id)
            }
        }
    }

    return insert.size > 1
}

/**
 * Only USER_VALIDATION_ERROR is excluded, and every other code counts as reportable.
 */
fun UploadError.isReportable(): Boolean {
    return this.errorCode != UploadError.ErrorCode.USER_VALIDATION_ERROR
}

/**
 * A DM button falls back to a localized default label when its text is null or blank. Other button
 * kinds return their text unchanged, even if empty, and a button with no content set returns null.
 */
fun ProtoButton.asText(context: Context): String? = when (contentCase) {
    ProtoButton.ContentCase.MSGBUTTON -> msgButton.text
    ProtoButton.ContentCase.URLBUTTON -> urlButton.text
    ProtoButton.ContentCase.LOCATIONBUTTON -> locationButton.text
    ProtoButton.ContentCase.DMBUTTON -> dmButton.text?.takeIf { !it.isBlank() }
            ?: context.getString(R.string.bot_button_label_replydm)
    else -> null
}

/**
 * Needs a non-blank label and a URL equal to the share scheme, ignoring case. Any path or query
 * after it fails the match.
 */
fun ButtonURL.isSelrofenGuestShare(): Boolean {
    return text.isNotBlank() &&
            hasUrl() &&
            url.equals("selrofen://share", ignoreCase = true)
}

fun ButtonURL.isValidButton(): Boolean {
    return text.isNotBlank() &&
            hasUrl() &&
            url.isNotBlank() &&
            (isSelrofenGuestShare() || (url.startsWith("https://") && Patterns.WEB_URL.matcher(this.url).matches()))
}

/**
 * Returns a (title, description) pair. The inbox flag matters only for DECRYPTION_ERROR and
 * isGuestUserMode only for USER_VALIDATION_ERROR. Codes not listed get the generic send-failed
 * pair.
 */
fun ErrorCode.asUserErrorFields(context: Context, inbox: Boolean, isGuestUserMode: Boolean): Pair<String, String> = when (this) {
    ErrorCode.DECRYPTION_ERROR -> {
        if (inbox) context.getString(R.string.message_info_title_cant_read_message) to
                context.getString(R.string.message_info_description_ask_sender_to_resend)
        else context.getString(R.string.message_info_title_message_failed) to
                context.getString(R.string.message_info_description_decryption_outbox_error)
    }
    ErrorCode.USER_VALIDATION_ERROR -> {
        if (isGuestUserMode) {
            context.getString(R.string.message_info_title_message_failed_to_send) to
                    context.getString(R.string.message_info_description_guest_user_error)
        } else {
            context.getString(R.string.message_info_title_message_failed_to_send) to
                    context.getString(R.string.message_info_description_license_user_error_multiple)
        }
    }
    ErrorCode.USER_SUSPENDED -> {
        context.getString(R.string.message_info_title_users_suspended) to
                context.getString(R.string.message_info_description_users_suspended)
    }
    ErrorCode.USER_NO_ACTIVE_DEVICES -> {
        context.getString(R.string.message_info_title_device_error) to
                context.getString(R.string.message_info_description_account_no_active_device)
    }
    ErrorCode.USER_NOT_ACTIVE -> {
        context.getString(R.string.message_info_title_account_removed) to
                context.getString(R.string.message_info_description_users_removed)
    }
    ErrorCode.NETWORK_FEDERATION_FAILED -> {
        context.getString(R.string.message_info_title_timeout_error) to
                context.getString(R.string.message_info_description_account_timeout)
    }
    ErrorCode.GUEST_FEDERATION_DISABLED -> context.getString(R.string.message_info_title_message_failed_to_send) to context.getString(R.string.apicode_72)
    ErrorCode.GUEST_BLOCKED -> context.getString(R.string.message_info_title_message_failed_to_send) to context.getString(R.string.apicode_73)
    ErrorCode.GUEST_SENDER_ASSOCIATION_FAILED -> context.getString(R.string.message_info_title_message_failed_to_send) to context.getString(R.string.apicode_74)
    ErrorCode.GUEST_RECEIVER_ASSOCIATED_FAILED -> context.getString(R.string.message_info_title_message_failed_to_send) to context.getString(R.string.apicode_75)
    else -> {
        context.getString(R.string.message_info_title_send_failed) to
                context.getString(R.string.message_info_description_try_again_or_report)
    }
}

// Branches are keyed on the error code's enum ordinal
fun ErrorCode.asSentErrorFields(context: Context, inbox: Boolean): Pair<String, String> = when (ordinal) {
    // Some codes here map differently than in asUserErrorFields. NETWORK_FEDERATION_FAILED gives
    // the system-error description, USER_VALIDATION_ERROR names failed members, and
    // USER_NO_ACTIVE_DEVICES and USER_NOT_ACTIVE fall into the generic branch.
    ErrorCode.MESSAGE_RATE_LIMITED.ordinal -> {
        context.getString(R.string.message_info_title_rate_limited) to
                context.getString(R.string.message_info_description_too_many_messages)
    }
    ErrorCode.DEVICE_SUSPENDED.ordinal -> {
        context.getString(R.string.message_info_title_app_suspended) to
                context.getString(R.string.message_info_description_account_not_active)
    }
    ErrorCode.NETWORK_FEDERATION_FAILED.ordinal -> {
        context.getString(R.string.message_info_title_send_failed) to
                context.getString(R.string.message_info_description_system_error)
    }
    ErrorCode.USER_SUSPENDED.ordinal -> context.getString(R.string.message_info_title_account_suspended) to context.getString(R.string.message_info_description_account_not_active)
    ErrorCode.DECRYPTION_ERROR.ordinal -> {
        if (inbox) context.getString(R.string.message_info_title_cant_read_message) to
                context.getString(R.string.message_info_description_ask_sender_to_resend)
        else context.getString(R.string.message_info_title_message_failed) to
                context.getString(R.string.message_info_description_decryption_outbox_error)
    }
    ErrorCode.GUEST_FEDERATION_DISABLED.ordinal -> context.getString(R.string.message_info_title_message_failed_to_send) to context.getString(R.string.apicode_72)
    ErrorCode.GUEST_BLOCKED.ordinal -> context.getString(R.string.message_info_title_message_failed_to_send) to context.getString(R.string.apicode_73)
    ErrorCode.GUEST_SENDER_ASSOCIATION_FAILED.ordinal -> context.getString(R.string.message_info_title_message_failed_to_send) to context.getString(R.string.apicode_74)
    ErrorCode.GUEST_RECEIVER_ASSOCIATED_FAILED.ordinal -> context.getString(R.string.message_info_title_message_failed_to_send) to context.getString(R.string.apicode_75)
    ErrorCode.USER_VALIDATION_ERROR.ordinal -> context.getString(R.string.message_info_title_send_failed_to_members) to
            context.getString(R.string.message_info_description_try_again_or_report)
    else -> {
        context.getString(R.string.message_info_title_send_failed) to
                context.getString(R.string.message_info_description_try_again_or_report)
    }
}

/**
 * Sets the default animation for fragment transactions
 * @param slideOverAnim Change back animator to fullscreen slide over
 */
fun FragmentTransaction.setDefaultAnimation(slideOverAnim: Boolean): FragmentTransaction {
    // The arguments are enter, exit, pop-enter and pop-exit. With slideOverAnim, the outgoing
    // screen stays still while the new one slides over it and later slides back out.
    setCustomAnimations(
        if (slideOverAnim) R.anim.slide_in_over_from_the_right else R.anim.slide_in_from_right,
        if (slideOverAnim) R.anim.no_animation else R.anim.slide_out_from_left,
        if (slideOverAnim) R.anim.no_animation else R.anim.slide_in_from_left,
        if (slideOverAnim) R.anim.slide_out_over_to_the_right else R.anim.slide_out_from_right
    )

    return this
}

/**
 * Returns a snapshot list, so tabs added or removed later are not reflected. The non-null
 * assertion relies on every index below tabCount having a tab.
 */
fun TabLayout.tabs(): List<TabLayout.Tab> {
    val tabList: MutableList<TabLayout.Tab> = mutableListOf()
    for (i in 0 until this.tabCount) {
        tabList.add(this.getTabAt(i)!!)
    }

    return tabList
}

/**
 * Undecodable or empty bytes make BitmapFactory return null without throwing. The catch covers
 * exceptions raised while copying or decoding, and it logs them before returning null.
 */
fun ByteString.toBitmap(): Bitmap? {
    var bitmapSrc: Bitmap?
    try {
        val profileImageBytes = this.toByteArray()
        bitmapSrc = BitmapFactory.decodeByteArray(profileImageBytes, 0, profileImageBytes.size)
    } catch (exc: Exception) {
        bitmapSrc = null
        Timber.e(exc)
        Timber.e("Failed to decode an image")
    }

    return bitmapSrc
}

/**
 * The cast to T is unchecked and erased at runtime. A wrong T surfaces as a ClassCastException
 * where an element is later used, not inside this loop.
 */
@Throws(JSONException::class)
fun <T> JSONArray.toList(): List<T> {
    val list = arrayListOf<T>()
    for (i in 0 until length()) {
        @Suppress("UNCHECKED_CAST")
        list.add(get(i) as T)
    }
    return list
}

/**
 * Reports false when there is no active session or the session has no user.
 */
fun SessionManager.isGuestMode(): Boolean {
    val user = activeSession?.user
    return user?.isGuestUser() ?: false
}

/**
 * Zero is treated as unset and shown as the not-available string. Other values are converted to
 * milliseconds with timeUnit and formatted with the default locale.
 */
fun Long.getFormattedDate(context: Context, pattern: String, timeUnit: TimeUnit) =
    if (this != 0L) {
        SimpleDateFormat(pattern, Locale.getDefault()).format(timeUnit.toMillis(this))
    } else {
        context.getString(R.string.not_available)
    }

/**
 * Compares calendar year and day-of-year with the current date. Unless numbersOnly is set, today,
 * the day before and the day after become words. For example, with today on day 101, a value on
 * day 100 of the same year gives the Yesterday string. Everything else uses strDateFormat with
 * Locale.US.
 */
fun Long.getFormattedDate(context: Context, strDateFormat: String, numbersOnly: Boolean, timeUnit: TimeUnit = TimeUnit.SECONDS): String = run {
    val date = Date(timeUnit.toMillis(this))

    val cal = Calendar.getInstance()
    cal.time = date

    val today = Calendar.getInstance()

    val todayYear = today.get(Calendar.YEAR)
    val todayDay = today.get(Calendar.DAY_OF_YEAR)

    val isToday = cal.get(Calendar.YEAR) == todayYear && cal.get(Calendar.DAY_OF_YEAR) == todayDay
    val isYesterday = cal.get(Calendar.YEAR) == todayYear && cal.get(Calendar.DAY_OF_YEAR) == todayDay - 1
    val isTomorrow = cal.get(Calendar.YEAR) == todayYear && cal.get(Calendar.DAY_OF_YEAR) == todayDay + 1
    if (isToday && !numbersOnly) context.getString(R.string.today)
    else if (isYesterday && !numbersOnly) context.getString(R.string.Yesterday)
    else if (isTomorrow && !numbersOnly) context.getString(R.string.tomorrow)
    else SimpleDateFormat(strDateFormat, Locale.US).format(date)
}

/**
 * The clip label is the app name, and the copied content is plain text.
 */
fun Context.copyTextToClipboard(text: String) {
    getSystemService(ClipboardManager::class.java)
        .setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text))
}

/**
 * Chooses one message by precedence: a not-migrated user first, then the license code, then
 * disabled federation, then a generic error. The title depends first on isAdd and then on
 * roomType.
 */
fun SelrofenUserValidator.UserValidatorResult.showErrorAlert(
    context: Context,
    view: BaseView,
    roomType: RoomType,
    isAdd: Boolean = false,
    modal: Boolean = false,
    clickListener: DialogInterface.OnClickListener? = null
) {
    val hasNonMigrated = errorCodes.values.any { it.value == SelrofenAPICode.LEGACY_USER_NOT_MIGRATED }
    // Matches the raw code 67 directly, not a named SelrofenAPICode constant.
    val hasLicenseLimit = errorCodes.values.any { it.value == 67 }
    val hasFederationDisabled = errorCodes.values.any { it.value == SelrofenAPICode.GUEST_USER_FEDERATION_DISABLED }

    val title = if (isAdd) {
        context.getString(R.string.dialog_title_error)
    } else {
        when (roomType) {
            RoomType.SECURE_ROOM -> context.getString(R.string.convo_create_error_title_room)
            RoomType.GROUP_CONVERSATION -> context.getString(R.string.convo_create_error_title_group)
            else -> context.getString(R.string.convo_create_error_title_dm)
        }
    }

    val message = when {
        hasNonMigrated -> {
            if (roomType == RoomType.PRIVATE_CHAT) {
                context.getString(R.string.api_search_legacy_user_not_migrated, users.values.firstOrNull { !it.isSelf })
            } else {
                // Lists the aliases of every user whose error is the not-migrated code, joined
                // with commas. Each such key must exist in users, or the non-null assertion
                // throws.
                val users = errorCodes.filterValues { it.value == SelrofenAPICode.LEGACY_USER_NOT_MIGRATED }.map { users[it.key]!! }.joinToString(",") { it.userAlias }
                if (isAdd) {
                    context.getString(R.string.error_there_was_a_problem_adding_a_member_not_migrated, users)
                } else {
                    context.getString(R.string.room_create_error_not_migrated, users)
                }
            }
        }
        hasLicenseLimit -> {
            if (roomType == RoomType.PRIVATE_CHAT) context.getString(R.string.message_info_description_license_user_error_single)
            else context.getString(R.string.message_info_description_license_user_error_multiple)
        }
        hasFederationDisabled -> context.getString(R.string.apicode_72)
        else -> {
            when {
                // In the generic case, a private chat gets the key-fetching message whatever the
                // value of isAdd.
                roomType == RoomType.PRIVATE_CHAT -> context.getString(R.string.error_verification_fetching_key)
                isAdd -> context.getString(R.string.error_there_was_a_problem_adding_a_member)
                else -> context.getString(R.string.room_create_error)
            }
        }
    }

    // The listener is attached only to the positive button, and modal is passed through unchanged.
    view.showAlertDialog(title, message, modal, positiveClickListener = clickListener)
}
