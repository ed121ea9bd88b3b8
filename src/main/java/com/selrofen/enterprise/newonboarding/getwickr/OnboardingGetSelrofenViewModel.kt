/*
 * Turns the card-button click into a navigation event that carries a URL read from string
 * resources, sent through the base class's event stream.
 */
package com.selrofen.enterprise.newonboarding.getwickr

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToSite
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnboardingGetSelrofenViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingGetSelrofenState>(app, OnboardingGetSelrofenState(), bgDispatcher) {
    fun onCreateNetworkClicked() {
        viewModelScope.launch {
            val selrofenContactSalesUrl = getApplication<Application>().getString(R.string.selrofen_contact_sales_url)
            emitNewEvent(NavigateToSite(selrofenContactSalesUrl))
        }
    }
}
