/*
 * Receives the two row button presses, each with that row's model.
 */
package com.selrofen.enterprise.status

interface UserStatusClickListener {
    fun onConfirmButtonClicked(userStatus: UserStatusModel)
    fun onRejectButtonClicked(userStatus: UserStatusModel)
}
