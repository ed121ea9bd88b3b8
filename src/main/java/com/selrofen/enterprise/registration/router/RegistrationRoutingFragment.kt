/*
 * Gives registration screens a router taken from their host, which must implement
 * RegistrationRouter.
 */
package com.selrofen.enterprise.registration.router

import android.content.Context

import com.selrofen.enterprise.base.BaseFragment

abstract class RegistrationRoutingFragment : BaseFragment() {

    /**
     * Assigned in onAttach, so reading it before attach throws.
     */
    lateinit var router: RegistrationRouter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is RegistrationRouter) throw IllegalArgumentException("Parent Context must implement Router")
        router = context
    }

}
