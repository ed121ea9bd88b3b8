package com.selrofen.enterprise.meetings.details

import android.content.Context
import com.selrofen.enterprise.base.BaseDialogFragment
import com.selrofen.enterprise.di.modules.ApplicationModule

/**
 * Plain stand-in for the Hilt-generated base class of MeetingDetailsFragment (no annotation
 * processor runs in this build): fills the fragment's @Inject fields from ApplicationModule when
 * the fragment attaches, as the generated injector would.
 */
abstract class Hilt_MeetingDetailsFragment : BaseDialogFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
    }

    private fun inject() {
        val fragment = this as MeetingDetailsFragment
        fragment.viewModelFactory = object : MeetingDetailsViewModel.Factory {
            override fun create(meetingPin: String): MeetingDetailsViewModel {
                val appContext = ApplicationModule.providesSelrofenAppContext()
                val session = ApplicationModule.providesActiveSession(
                    ApplicationModule.providesSessionManager(appContext)
                )
                return MeetingDetailsViewModel(
                    meetingPin,
                    ApplicationModule.providesChimeMeetingManager(session),
                    ApplicationModule.providesChimeNetworkClient(session),
                    ApplicationModule.providesBaseUrlProvider(appContext),
                    ApplicationModule.providesAppClock(appContext)
                )
            }
        }
    }
}
