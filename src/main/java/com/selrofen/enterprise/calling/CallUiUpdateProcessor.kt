/*
 * Wraps the activity as a function that hands each CallUIUpdate straight to processCallUIUpdate.
 */
package com.selrofen.enterprise.calling

internal class CallUiUpdateProcessor(private val activity: CallActivity):
        (CallActivity.CallUIUpdate) -> Unit {
    override fun invoke(viewData: CallActivity.CallUIUpdate) {
        activity.processCallUIUpdate(viewData)
    }
}
