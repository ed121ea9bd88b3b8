/*
 * Callback told when a convo starts or stops showing typing activity.
 */
package com.selrofen.activity

interface ConvoActivityListener {

    fun onConvoActivityChanged(vGroupId: String, isTyping: Boolean)

}
