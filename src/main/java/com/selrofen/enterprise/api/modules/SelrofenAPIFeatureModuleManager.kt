/*
 * Registers the feature modules that this manager serves, building each with the same API context
 * and session when initialize runs.
 */
package com.selrofen.enterprise.api.modules

import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.session.Session

class SelrofenAPIFeatureModuleManager : SelrofenAPIModuleManager() {
    /**
     * Every module shares one apiContext and session pair, and the register calls run in the order
     * written here.
     */
    override fun initialize(apiContext: SelrofenAPIContext, session: Session) {
        // add feature modules
        register(GetConvosModule(apiContext, session))
        register(GetMessagesModule(apiContext, session))
        register(SendMessageModule(apiContext, session))
        register(GetContactsModule(apiContext, session))
        register(SubscriptionModule(apiContext, session))
        register(CallModule(apiContext, session))
        register(CreateConvoModule(apiContext, session))
        register(EditConvosModule(apiContext, session))
        register(NotificationModule(apiContext, session))
        register(GetUserSettingsModule(apiContext, session))
        register(UserAvatarModule(apiContext, session))
        register(FileManagerModule(apiContext, session))
    }
}
