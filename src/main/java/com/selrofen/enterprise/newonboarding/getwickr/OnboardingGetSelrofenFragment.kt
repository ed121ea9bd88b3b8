/*
 * Shows an onboarding screen with a title and a card button, and sends the button's click to its
 * view model, which does the navigation. The base fragment calls these overrides to get the
 * content view, the toolbar title, the main button style and the view model whose state and events
 * it observes.
 */
package com.selrofen.enterprise.newonboarding.getwickr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel

class OnboardingGetSelrofenFragment :
    BaseNewOnboardingFragment<OnboardingGetSelrofenState>() {

    /**
     * Created lazily on first access and scoped to this fragment, so it survives configuration
     * changes.
     */
    private val getSelrofenViewModel: OnboardingGetSelrofenViewModel by viewModels()

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_onboarding_get_selrofen, container, false).also {
            // Marking the title as a heading lets screen readers jump to it.
            ViewCompat.setAccessibilityHeading(it.findViewById<TextView>(R.id.titleTextView), true)
            it.findViewById<AppCompatButton>(R.id.cardButton).setOnClickListener { getSelrofenViewModel.onCreateNetworkClicked() }
        }
    }

    override fun getToolbarTitle(): String = requireContext().getString(R.string.newonboarding_get_selrofen_title)

    override fun showToolbar() = true

    /**
     * With no main button, the card button is the only action on this screen.
     */
    override fun getMainButtonStyle() = MainButtonStyle.NONE

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingGetSelrofenState> {
        return getSelrofenViewModel
    }

    /**
     * Left empty because the state class holds no data, so there is nothing to render.
     */
    override fun onViewStateChange(newState: OnboardingGetSelrofenState) {
    }

    companion object {

        fun newInstance() = OnboardingGetSelrofenFragment()
    }
}
