/*
 * Supplies the ConvoRepository held by the app context, looked up on each invocation.
 */
package com.selrofen.enterprise.dashboard

import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.App

private object ConvoRepositoryProvider : () -> ConvoRepository {
    override fun invoke() = App.getAppContext().convoRepository
}
