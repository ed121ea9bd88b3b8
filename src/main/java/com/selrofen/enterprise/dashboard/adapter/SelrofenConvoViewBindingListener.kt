package com.selrofen.enterprise.dashboard.adapter

/**
 * Told when a conversation row is bound to or released from a view, so the host can subscribe to
 * the convo's user activity (typing) only while its row is on screen.
 */
interface SelrofenConvoViewBindingListener {
    fun onConvoViewBound(groupId: String)
    fun onConvoViewUnbound(groupId: String)
}
