/*
 * Base fragment whose default view model factory builds MeetingsDashboardViewModel from
 * ApplicationModule's provisions. Every other class is passed to the factory the superclass would
 * have used.
 */
package com.selrofen.enterprise.meetings.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.di.modules.ApplicationModule

/**
 * Plain stand-in for the Hilt-generated base class of MeetingsDashboardFragment (no annotation
 * processor runs in this build): its default view model factory builds MeetingsDashboardViewModel
 * through the generated MeetingsDashboardViewModel_Factory with ApplicationModule's provisions.
 */
abstract class Hilt_MeetingsDashboardFragment : BaseFragment() {

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        val fallback = super.getDefaultViewModelProviderFactory()
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Any class that MeetingsDashboardViewModel cannot be assigned to is created by
                // the superclass factory instead.
                if (!modelClass.isAssignableFrom(MeetingsDashboardViewModel::class.java)) {
                    return fallback.create(modelClass)
                }
                // The active session is obtained through the session manager built from the app
                // context. It is shared by the meeting manager and the network client. Each create
                // call obtains all of these anew.
                val appContext = ApplicationModule.providesSelrofenAppContext()
                val session = ApplicationModule.providesActiveSession(
                    ApplicationModule.providesSessionManager(appContext)
                )
                @Suppress("UNCHECKED_CAST")
                return MeetingsDashboardViewModel_Factory.newInstance(
                    ApplicationModule.providesChimeMeetingManager(session),
                    ApplicationModule.providesAppClock(appContext),
                    ApplicationModule.providesBaseUrlProvider(appContext),
                    ApplicationModule.providesChimeNetworkClient(session),
                    ApplicationModule.providesSelrofenBuildUtils()
                ) as T
            }
        }
    }
}
