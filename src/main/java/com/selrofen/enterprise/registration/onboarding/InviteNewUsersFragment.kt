/*
 * Turns taps on three views into calls on the host's selector. The selector is taken in onAttach
 * only when the host context implements it and is cleared in onDetach, so with a host that does
 * not implement it every tap does nothing.
 */
package com.selrofen.enterprise.registration.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment

/**
 * First invite screen: the user picks contacts, typing e-mails, or skipping. The choice goes to
 * the host through [InviteNewUsersSelector].
 */
class InviteNewUsersFragment : BaseFragment() {

    interface InviteNewUsersSelector {
        fun onInviteByEmailSelected()
        fun onInviteContactsSelected()
        fun onSkipSelected()
    }

    /**
     * Null before attach, after detach, or when the host does not implement the interface; each
     * listener calls it through a safe call.
     */
    private var selector: InviteNewUsersSelector? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_new_users, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.contactsLayout).setOnClickListener { selector?.onInviteContactsSelected() }
        view.findViewById<View>(R.id.emailLayout).setOnClickListener { selector?.onInviteByEmailSelected() }
        view.findViewById<View>(R.id.skipButton).setOnClickListener { selector?.onSkipSelected() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the context is checked; a parent fragment implementing the interface is not used.
        if (context is InviteNewUsersSelector) {
            selector = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        selector = null
    }
}
