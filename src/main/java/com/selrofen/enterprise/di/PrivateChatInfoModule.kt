/*
 * Gives the one-to-one chat info screen its presenter. build combines the shared convo repository,
 * session manager and context with the room id and the screen's view, then wraps the presenter in
 * an anonymous context.
 */
package com.selrofen.enterprise.di

import com.selrofen.enterprise.chat.privatechat.PrivateChatInfoPresenter

/**
 * What PrivateChatInfoFragment reads from the graph.
 */
interface PrivateChatInfoContext {
    val infoPresenter: PrivateChatInfoPresenter
}

/**
 * Builds the 1:1 chat info presenter for [vGroupID], reporting to [view].
 */
class PrivateChatInfoModule(
    private val vGroupID: String,
    private val view: PrivateChatInfoPresenter.View
) : ContextModule<PrivateChatInfoContext> {

    override fun build(appContext: SelrofenAppContext): PrivateChatInfoContext {
        // view comes from the module, so the presenter reports to the screen that created the
        // module.
        val presenter = PrivateChatInfoPresenter(
            appContext.convoRepository,
            appContext.sessionManager,
            view,
            appContext.context,
            vGroupID
        )
        return object : PrivateChatInfoContext {
            override val infoPresenter = presenter
        }
    }

    companion object {
        fun create(appContext: SelrofenAppContext, vGroupID: String, view: PrivateChatInfoPresenter.View) =
            PrivateChatInfoModule(vGroupID, view)
    }
}
