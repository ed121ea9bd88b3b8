/*
 * Shows a guest-user information screen during onboarding, whose single primary button logs an
 * analytics event and passes the click to this screen's view model. The overridden hooks supply
 * the layout, toolbar title and button settings. Each new state coming back from the view model
 * only switches the button's loading indicator.
 */
package com.selrofen.enterprise.newonboarding.guestuserinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.pro.R

class OnboardingGuestUserInfoFragment : BaseNewOnboardingFragment<OnboardingGuestUserInfoState>() {

    companion object {
        fun newInstance() = OnboardingGuestUserInfoFragment()
    }

    /**
     * Scoped to this fragment by viewModels(), so it survives configuration changes.
     */
    private val guestUserInfoViewModel: OnboardingGuestUserInfoViewModel by viewModels()

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_guest_user_info, container, false)
        // The title id comes from the enterprise module's R, not the pro R used for the layout.
        ViewCompat.setAccessibilityHeading(view.findViewById<TextView>(com.selrofen.enterprise.R.id.titleTextView), true)
        return view
    }

    override fun getToolbarTitle(): String = requireContext().getString(R.string.newonboarding_guest_user_info_title)

    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText(): String = resources.getString(R.string.newonboarding_guest_user_info_main_button)

    override fun onMainButtonClicked() {
        // The event is logged before the view model handles the click.
        SelrofenAnalytics.logEvent(getString(R.string.countly_I_understand_clicked))
        guestUserInfoViewModel.onIUnderstandClicked()
    }

    override fun onViewStateChange(newState: OnboardingGuestUserInfoState) {
        setMainButtonLoading(newState.loading)
    }

    /**
     * Returns the same instance that receives clicks, so its states reach onViewStateChange.
     */
    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingGuestUserInfoState> = guestUserInfoViewModel

    override fun showToolbar(): Boolean = true

}
