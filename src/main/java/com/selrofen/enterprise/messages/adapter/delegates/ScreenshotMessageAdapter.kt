/*
 * Binds ScreenshotMessageModel items into ScreenshotMessageViewHolder. It sets a control icon and
 * a title, choosing the title by whether the sender hash matches the active session's username
 * hash. The layout can be swapped through contentLayout, and nothing is rebound on partial
 * updates.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.view.ViewGroup
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.ScreenshotMessageModel
import com.selrofen.enterprise.messages.viewholder.ScreenshotMessageViewHolder
import com.selrofen.enterprise.util.ViewUtil

class ScreenshotMessageAdapter(
    val messageAdapter: MessageAdapter,
    val context: Context,
    private val contentLayout: Int = R.layout.layout_message_screenshot
) :  DelegateAdapter<ScreenshotMessageViewHolder, ScreenshotMessageModel>(messageAdapter) {

    override fun onCreateViewHolder(parent: ViewGroup): ScreenshotMessageViewHolder {
        return ScreenshotMessageViewHolder(parent, contentLayout)
    }

    override fun onBindViewHolder(holder: ScreenshotMessageViewHolder, item: ScreenshotMessageModel, payload: List<Any>) {
        if(payload.isEmpty()){
            // The icon is optional in the holder, so layouts without it skip this step. The colour
            // comes from the chat_bubble_control_text_color attribute of this adapter's context.
            holder.screenshotMessageIcon?.setImageDrawable(
                ViewUtil.getDrawable(context, R.drawable.screenshot_control,
                    ViewUtil.getAttributeResID(context, R.attr.chat_bubble_control_text_color))
            )

            // With no active session the right side is null, so any non-null senderIDHash gets the
            // other-sender title, filled with senderName.
            holder.screenshotMessageText.text = if(item.senderIDHash == App.appContext.sessionManager.activeSession?.usernameHash){
                context.getString(R.string.screenshot_title_you) } else{
                context.getString(R.string.screenshot_title_other, item.senderName)
            }
        }
    }
}
