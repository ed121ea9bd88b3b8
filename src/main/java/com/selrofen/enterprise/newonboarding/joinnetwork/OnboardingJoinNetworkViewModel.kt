/*
 * Runs the join-network onboarding step: it seeds state from launch arguments, asks
 * NetworkManagementService for invites once attached, and handles the service's replies, which
 * arrive later as event-bus events. Join and refuse requests work the same way, and their success
 * replies lead to an optional dashboard event and then a finish flag. A failed reply becomes an
 * error message in state.
 */
package com.selrofen.enterprise.newonboarding.joinnetwork

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.viewModelScope

import com.lanbetro.networking.requests.NetworkManagementService
import com.lanbetro.networking.requests.NetworkManagementService.OpTypes
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToDashboard

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class OnboardingJoinNetworkViewModel @JvmOverloads constructor(
  app: Application,
  bgDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseNewOnboardingViewModel<OnboardingJoinNetworkState>(
  app,
  OnboardingJoinNetworkState(),
  bgDispatcher,
), JoinNetworkListener {

  companion object {
    const val EMAIL_ARG = "EmailArg"
    const val CURR_NETWORK = "CurrNetwork"
    const val CURR_NETWORK_ID = "CurrNetworkID"
    const val SHOW_DASHBOARD = "ShowDashBoardFlow"
  }

  /**
   * A null bundle or missing argument falls back to an empty string or false, so the state fields
   * are never null.
   */
  override fun onInitialize(data: Bundle?) {
    super.onInitialize(data)
    val emailArg = data?.getString(EMAIL_ARG) ?: ""
    val networkName = data?.getString(CURR_NETWORK) ?: ""
    val networkId = data?.getString(CURR_NETWORK_ID) ?: ""
    val showDashBoard = data?.getBoolean(SHOW_DASHBOARD) ?: false
    // Subscribing before any request is sent lets the replies to fetch, join and refuse reach
    // handleNetworkServiceResult.
    App.subscribe(this)

    viewModelScope.launch {
      updateState { OnboardingJoinNetworkState(emailArg, currentNetworkID = networkId, currentNetwork = networkName, showDashboard = showDashBoard) }
    }
  }

  override fun onEverythingAttached() {
    super.onEverythingAttached()
    // This call only starts the fetch; the invite list arrives later through
    // handleNetworkServiceResult.
    refreshAvailableNetworks()
  }

  private suspend fun onErrorState(errorMessage: String) {
    updateState {
      it.copy(
        errorMessage = errorMessage
      )
    }
  }

  private suspend fun updateAvailableNetworkData(availableNetworks: kotlin.collections.List<Network>) {
    updateState {
      it.copy(
        errorMessage = null,
        availableNetworks = availableNetworks
      )
    }
  }

  private suspend fun finish() {
    updateState {
      it.copy(
        errorMessage = null,
        finish = true,
      )
    }
  }

  private suspend fun showDashboard() {
    // The event is emitted only when the launch arguments asked for the dashboard flow; otherwise
    // the step just finishes.
    if (currentState.showDashboard) {
      emitNewEvent(NavigateToDashboard())
    }
  }

  private fun refreshAvailableNetworks() {
    NetworkManagementService.fetchInvites(getApplication<App>())
  }

  override fun joinNetwork(selectedNetworkID: String) {
    NetworkManagementService.joinNetwork(getApplication<App>(), selectedNetworkID)
  }

  override fun refuseNetworks() {
    NetworkManagementService.refuseNetworks(getApplication<App>())
  }

  override fun onCleared() {
    super.onCleared()
    // Pairs with the subscribe in onInitialize so that a cleared view model no longer receives
    // events.
    App.unsubscribe(this)
  }

  @Suppress("unused")
  @Subscribe()
  internal fun handleNetworkServiceResult(result: NetworkManagementService.Event) {
    viewModelScope.launch {
      if (result.success) {
        when (result.opType) {
          OpTypes.GOT_INVITE -> {
            // Invites arrive as an id -> name map; list them sorted by name
            val availableNetworks = result.availableNetworks
            // An empty invite map leaves the previous list and any error message unchanged.
            if (availableNetworks.isNotEmpty()) {
              // For example, {"b" to "Zeta", "a" to "Alpha"} with currentNetworkID "b" yields
              // Alpha marked false, then Zeta marked true.
              val list = availableNetworks.entries.sortedBy { it.value }
                .map {
                  Network(
                    it.key,
                    it.value,
                    result.currentNetworkID == it.key
                  )
                }
              updateAvailableNetworkData(list)
            }

          }
          OpTypes.REFUSE_NETWORK -> {
            // The navigation event is emitted before the state reports finish.
            this@OnboardingJoinNetworkViewModel.showDashboard()
            this@OnboardingJoinNetworkViewModel.finish()
          }
          OpTypes.JOIN_NETWORK -> {
            showDashboard()
            finish()
          }
          else -> {
            Timber.e("Received unsupported OpType: ${result.opType.name}")
          }
        }
      } else {
        // Every failure shows the same generic message, whatever its opType.
        val errorMessage = getApplication<Application>().getString(R.string.event_string_an_unknown_error_occurred)
        onErrorState(errorMessage)
      }
    }
  }
}
