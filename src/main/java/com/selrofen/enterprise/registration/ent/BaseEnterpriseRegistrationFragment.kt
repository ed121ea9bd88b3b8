/*
 * Base for registration fragments: on attach it keeps the host context as router, through which
 * subclasses move between registration steps.
 */
package com.selrofen.enterprise.registration.ent

import android.content.Context
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.registration.router.EnterpriseRegistrationRouter

abstract class BaseEnterpriseRegistrationFragment : BaseFragment() {

    protected lateinit var router: EnterpriseRegistrationRouter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Other hosts fail here, so router is set before subclasses use it.
        if (context is EnterpriseRegistrationRouter) {
            router = context
        } else {
            throw IllegalStateException("Parent Context must implement EnterpriseRegistrationRouter")
        }
    }
}
