/*
 * Each button passes the dialog itself to the host's listener, which decides what happens next,
 * including dismissing. The listener comes from the context in onAttach and is dropped in
 * onDetach; without it, the buttons do nothing and the dialog stays open.
 */
package com.selrofen.enterprise.registration.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

import com.selrofen.enterprise.R

/**
 * Shown after the invites were sent: "add more" returns to the selection screen, "done" closes
 * the invite flow. The host implements [Listener] and dismisses the dialog itself.
 */
class InviteUsersCompletedDialog : DialogFragment() {

    interface Listener {
        fun onAddMore(inviteUsersCompletedDialog: InviteUsersCompletedDialog)
        fun onFinished(inviteUsersCompletedDialog: InviteUsersCompletedDialog)
    }

    /**
     * Null when the host context does not implement Listener.
     */
    private var listener: Listener? = null

    companion object {
        fun newInstance(): InviteUsersCompletedDialog = InviteUsersCompletedDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_invite_users_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.addMoreButton).setOnClickListener { listener?.onAddMore(this) }
        view.findViewById<View>(R.id.doneButton).setOnClickListener { listener?.onFinished(this) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the context is checked, not a parent fragment.
        if (context is Listener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
