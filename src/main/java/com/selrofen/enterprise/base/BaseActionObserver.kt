/*
 * Observers default to no action flow and ignore every action unless overridden.
 */
package com.selrofen.enterprise.base

import kotlinx.coroutines.flow.Flow

interface BaseActionObserver {
    val actionFlow: Flow<Action>?
        get() = null

    fun onAction(action: Action) {}
}
