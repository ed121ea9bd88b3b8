/*
 * Message composer field that accepts images committed by the keyboard, guards touches against
 * obscuring overlays, and turns plain names into mention spans. Committed content is type-checked,
 * granted read access when flagged, and handed to an ImageInputCallback after the previous item's
 * permission is released. Mention insertion and replacement both reach MentionsEditText's private
 * insertMentionInternal through reflection, and failures there are only logged. Overlay touches
 * are dropped behind a warning dialog until the user accepts it for the session.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import androidx.core.os.BuildCompat
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.linkedin.android.spyglass.mentions.Mentionable
import com.linkedin.android.spyglass.ui.MentionsEditText
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.chat.mentions.MentionTokenizer
import com.selrofen.enterprise.chat.mentions.UserMention
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.views.TapjackingDialog
import com.selrofen.markdown.SelrofenEditText
import java.lang.reflect.Method
import java.util.Locale
import timber.log.Timber

@Suppress("DEPRECATION")
class MessageInputEditText : SelrofenEditText {
    constructor(context: Context) : super(context) {
        needsWarning = PreferenceUtil.preventOverlays(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        needsWarning = PreferenceUtil.preventOverlays(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        needsWarning = PreferenceUtil.preventOverlays(context)
    }

    /**
     * Receives the content URI of a committed image, its description label or the default label,
     * and the first MIME type listed.
     */
    interface ImageInputCallback {
        fun handleSelectedImage(contentUri: Uri, fileName: String, mimeType: String)
    }

    /**
     * Holds the last accepted content so that its URI read permission can be released when the
     * next item arrives.
     */
    private var currentInputContent: InputContentInfoCompat? = null
    private var needsWarning = true
    private var imageSelectionCallback: ImageInputCallback? = null

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection {
        val ic = super.onCreateInputConnection(editorInfo)
        // These types are advertised to the keyboard, and the wrapper checks the same list again
        // before accepting anything.
        EditorInfoCompat.setContentMimeTypes(editorInfo, SUPPORTED_MIME_TYPES)

        return InputConnectionCompat.createWrapper(ic, editorInfo) { inputContentInfoCompat: InputContentInfoCompat, flags: Int, opts: Bundle? ->
            Timber.d("Given Link URI: %s", inputContentInfoCompat.linkUri)
            Timber.d("Given Content URI: %s", inputContentInfoCompat.contentUri)
            Timber.d("Given description: %s", inputContentInfoCompat.description)

            // We need to make sure to dereference the old URI if one exists
            try {
                // The old permission is released before the new item is checked, so this happens
                // even if the new item is then rejected.
                currentInputContent?.releasePermission()
            } catch (e: Exception) {
                Timber.e(e)
            }

            // verify mime types
            var supported = false
            for (mimeType in SUPPORTED_MIME_TYPES) {
                if (inputContentInfoCompat.description.hasMimeType(mimeType)) {
                    supported = true
                }
            }
            if (!supported) {
                return@createWrapper false
            }

            // request read permission for the content when the read grant flag is set
            if (BuildCompat.isAtLeastNMR1() && flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                try {
                    inputContentInfoCompat.requestPermission()
                } catch (e: Exception) {
                    Timber.e(e)
                    return@createWrapper false // return false if failed
                }
            }

            // pass case back so it can be handled
            imageSelectionCallback?.let {
                currentInputContent = inputContentInfoCompat
                val description = inputContentInfoCompat.description
                it.handleSelectedImage(inputContentInfoCompat.contentUri, description.label?.toString() ?: DEFAULT_FILE_LABEL, description.getMimeType(0))
            }

            return@createWrapper true
        }
    }

    override fun onFilterTouchEventForSecurity(event: MotionEvent): Boolean {
        // Comparing the masked flags with 1 works because FLAG_WINDOW_IS_OBSCURED is the lowest
        // bit; the test means the touch passed through another visible window.
        if (event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED == 1) {
            // Touches pass through when the preference is off or the dialog was accepted. That
            // acceptance is a static flag on BaseActivity, shared by every field.
            if (!needsWarning || BaseActivity.SESSION_DISABLE_TAPJACKING_WARNING) {
                return super.onFilterTouchEventForSecurity(event)
            } else {
                val dialog = TapjackingDialog()
                dialog.positiveClickListener = { _, _ ->
                    BaseActivity.SESSION_DISABLE_TAPJACKING_WARNING = true
                }

                (context as? BaseActivity)?.let {
                    // The dialog is shown only on ACTION_DOWN, so one gesture opens one dialog,
                    // and only when the context is a BaseActivity. The event is dropped either
                    // way.
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) dialog.show(it.supportFragmentManager, "TapjackingDialog")
                }

                // otherwise we drop the event when an overlay exists
                return false
            }
        } else {
            // otherwise default functionality
            return super.onFilterTouchEventForSecurity(event)
        }
    }

    fun setImageInputCallback(callback: ImageInputCallback?) {
        imageSelectionCallback = callback
    }

    override fun getTokenizer(): MentionTokenizer {
        return super.getTokenizer() as MentionTokenizer
    }

    override fun insertMention(mention: Mentionable) {
        val tokenizer = tokenizer ?: return

        val editable: Editable = editableText
        val endPos: Int = selectionStart
        var start = tokenizer.findTokenStart(editable as Spanned, endPos)
        val end = tokenizer.findTokenEnd(editable as Spanned, endPos)
        if (start < 0 || start >= end || end > editable.length) return

        try {
            // move the start back to the explicit token character if one is found
            val tokenChar = tokenizer.config.EXPLICIT_CHARS[0]
            if (editable.isNotEmpty() && start <= end - 1) {
                for (i in end - 1 downTo start) {
                    if (editable[i] == tokenChar) {
                        start = i
                        break
                    } else if (i == start) {
                        break
                    }
                }
            }

            // reflect into utility class for insert sanity check
            val insertMentionMethod = MentionsEditText::class.java.getDeclaredMethod("insertMentionInternal", Mentionable::class.java, Editable::class.java, Int::class.java, Int::class.java)
            insertMentionMethod.isAccessible = true
            insertMentionMethod.invoke(this, mention, editable, start, end)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun replaceMentions(vararg mentions: UserMention) {
        try {
            // reflect into utility class for stripping
            val insertMentionMethod = MentionsEditText::class.java.getDeclaredMethod("insertMentionInternal", Mentionable::class.java, Editable::class.java, Int::class.java, Int::class.java)
            insertMentionMethod.isAccessible = true

            mentions.forEach { mention ->
                val isExplicit = mention.id != UserMention.MENTION_ID_ALL

                // The list is new for each mention, so it only stops the same string from being
                // replaced twice when alias, primaryName and fullName coincide.
                val replaced = ArrayList<String>()
                replaceMentionInternal(insertMentionMethod, mention, mention.alias, isExplicit)
                replaced.add(mention.alias)
                if (!replaced.contains(mention.primaryName)) {
                    replaceMentionInternal(insertMentionMethod, mention, mention.primaryName, isExplicit)
                    replaced.add(mention.primaryName)
                }
                if (mention.fullName != null && mention.fullName.isNotEmpty() && !replaced.contains(mention.fullName)) {
                    replaceMentionInternal(insertMentionMethod, mention, mention.fullName, isExplicit)
                    replaced.add(mention.fullName)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Replaces each occurrence of mentionText, starting from the beginning of the text. The text
     * is read again on each pass because an insertion can change it.
     */
    private fun replaceMentionInternal(method: Method, mention: Mentionable, mentionText: String, isExplicit: Boolean) {
        var offset = 0
        try {
            do {
                offset = text.toString().indexOf(mentionText, offset)
                if (isExplicit) {
                    // adjust offset to include the token character before the mention text
                    offset -= 1
                }
                if (offset > -1) {
                    // Example: for an explicit mention, "bob" matched at 4 gives offset 3 and
                    // replaceOffset 3+3+1 = 7, which is the end of the match. The span is
                    // therefore the name plus the one character before it.
                    val replaceOffset = offset + mentionText.length + (if (isExplicit) 1 else 0)
                    method.invoke(this, mention, text, offset, replaceOffset)
                    offset = replaceOffset
                }
            } while (offset > -1 && text.toString().indexOf(mentionText, offset) != -1)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun getHint(): CharSequence {
        // possible hint view bug fix on certain affected oems
        var shouldWork = Build.MANUFACTURER.toLowerCase(Locale.ROOT)
        // For two manufacturers matched by lowercase substring, the hint is read straight from
        // TextView's private mHint field. If that read fails, the normal getter is used, with an
        // empty hint in place of null.
        if (shouldWork.contains("huawei") || shouldWork.contains("meizu")) {
            try {
                val hintField = TextView::class.java.getDeclaredField("mHint")
                hintField.isAccessible = true
                return hintField.get(this) as CharSequence
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        return super.getHint() ?: ""
    }

    companion object {
        private val SUPPORTED_MIME_TYPES = arrayOf("image/png", "image/jpg", "image/jpeg", "image/gif")
        private const val DEFAULT_FILE_LABEL = "clipboard"
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Any exception from the default menu action, such as cut, copy or paste, is swallowed and
        // the item is reported as not handled.
        return try {
            super.onTextContextMenuItem(id)
        } catch (e: Exception) {
            // catch all crashes
            false;
        }
    }
}
