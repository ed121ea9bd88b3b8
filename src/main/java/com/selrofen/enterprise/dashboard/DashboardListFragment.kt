/*
 * Shows one or more dashboard conversation lists in a RecyclerView and acts as the view for a
 * DashboardListPresenter, passing user actions to it and rendering what it pushes back. The list
 * types and the FAB flag travel through fragment arguments written by newInstance and read in
 * onCreate. onCreate builds the presenter and adapter, and onViewCreated then wires the list, the
 * FAB and a data observer that keeps the list pinned to the top. The presenter has a view only
 * between onStart and onStop, which also start and stop the adapter. Clicks go first to an
 * optional external convoClickListener and fall back to the presenter, while rows being bound or
 * unbound subscribe or unsubscribe their conversation on the IO dispatcher.
 */
package com.selrofen.enterprise.dashboard

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.calling.CallActivity
import com.selrofen.enterprise.coachmarks.CoachmarksHelper
import com.selrofen.enterprise.dashboard.DashboardListPresenter.ListType
import com.selrofen.enterprise.dashboard.DashboardListPresenter.SortMode
import com.selrofen.enterprise.dashboard.adapter.DashboardAdapter
import com.selrofen.enterprise.dashboard.adapter.DashboardHeaderModel
import com.selrofen.enterprise.dashboard.adapter.DashboardHeaderModelClickListener
import com.selrofen.enterprise.dashboard.adapter.DashboardHeaderModelDiffUtil
import com.selrofen.enterprise.dashboard.adapter.SelrofenConvoModel
import com.selrofen.enterprise.dashboard.adapter.SelrofenConvoModelClickListener
import com.selrofen.enterprise.dashboard.adapter.SelrofenConvoModelDiffUtil
import com.selrofen.enterprise.dashboard.adapter.SelrofenConvoViewBindingListener
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.getCallEventId
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.customviews.AdvancedRecyclerView
import kotlinx.android.synthetic.main.fragment_dashboard.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class DashboardListFragment : BaseFragment(), DashboardListPresenter.View, AdvancedRecyclerView.EmptyCallback,
                              SelrofenConvoModelClickListener, DashboardHeaderModelClickListener, UserProfileClickHelper,
                              SelrofenConvoViewBindingListener {
   companion object {
      private const val EXTRA_LIST_TYPES = "listTypes"
      private const val EXTRA_ENABLE_FAB = "enableFAB"
      /**
       * Stores each list type as its enum name in a string ArrayList, since the Bundle holds
       * strings and not enums. For example, [ROOMS] is stored as ["ROOMS"], and onCreate maps it
       * back with valueOf, which throws if a stored name matches no constant.
       */
      fun newInstance(listTypes: Array<ListType>, enableFAB: Boolean = true): DashboardListFragment {
         val fragment = DashboardListFragment()
         val bundle = Bundle()
         bundle.putStringArrayList(EXTRA_LIST_TYPES, listTypes.map { it.name }.toMutableList().toCollection(ArrayList()))
         bundle.putBoolean(EXTRA_ENABLE_FAB, enableFAB)
         fragment.arguments = bundle
         return fragment
      }
   }

   /**
    * Set in onCreate from the arguments. When it holds exactly one entry, onViewCreated picks the
    * FAB coachmark and description from it, and updateUnreadIndicator always reports for its first
    * entry.
    */
   private lateinit var listTypes: List<ListType>
   private var smartOptionDialog: SmartOptionDialogBuilder? = null
   private var coachmarksHelper: CoachmarksHelper? = null
   /**
    * Taken from the host in onAttach only when the host is a DashboardListActivity, and cleared in
    * onDetach; it is exposed as dashboardPresenter, so that value is null outside those calls or
    * under another host.
    */
   private var parentPresenter: DashboardPresenter? = null
   lateinit var presenter: DashboardListPresenter
   private lateinit var adapter: DashboardAdapter

   lateinit var adapterLayoutManager: LinearLayoutManager
   /**
    * When set, it receives convo clicks, long clicks and call-button clicks, and the presenter or
    * the built-in call launch is skipped.
    */
   var convoClickListener: SelrofenConvoModelClickListener? = null
   private var enableFAB: Boolean = true

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // Keeps this instance, with its presenter and adapter, across configuration changes, so
      // onCreate does not run again while the view is rebuilt.
      retainInstance = true
      // With no arguments at all the FAB stays enabled.
      enableFAB = arguments?.getBoolean(EXTRA_ENABLE_FAB) ?: true
      // Throws if the arguments or the list-type key are absent, so the fragment has to be created
      // through newInstance.
      listTypes = arguments?.getStringArrayList(EXTRA_LIST_TYPES)?.map { ListType.valueOf(it)}
         ?: throw IllegalArgumentException("Missing listTypes")
      presenter = DashboardListPresenter(requireContext(), listTypes, App.appContext.convoRepository,
                                         App.appContext.messageRepository, App.appContext.sessionManager)
      // This fragment is passed for all three listener parameters, and each item class gets its
      // own diff helper so the adapter can compare headers and convo rows separately.
      adapter = DashboardAdapter(requireContext(), this, this, this)
         .apply {
            typeDiffer[DashboardHeaderModel::class.java] = DashboardHeaderModelDiffUtil()
            typeDiffer[SelrofenConvoModel::class.java] = SelrofenConvoModelDiffUtil()
         }
   }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
      return inflater.inflate(R.layout.fragment_dashboard, container, false)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      // Created anew on every onViewCreated because the view is rebuilt while this retained
      // fragment and its adapter live on.
      adapterLayoutManager = SmoothScrollLinearLayoutManager(requireContext(), false)
      // Stays hidden until the empty callback or the presenter calls onViewEmpty.
      emptyLayout.visibility = View.GONE
      roomList.apply {
         // Only when isTablet is false does the list report emptiness through onViewEmpty and
         // onViewPopulated.
         if (!isTablet) {
            setEmptyCallback(this@DashboardListFragment)
         }
         this.adapter = this@DashboardListFragment.adapter
         layoutManager = adapterLayoutManager
         setHasFixedSize(true)
      }

      adapter.registerAdapterDataObserver(createAdapterDataObserver())

      fab.setVisible(enableFAB)
      fab.setOnClickListener {
         presenter.onFABClicked()
      }


      // Only a list with a single type gets a coachmark and a specific FAB description; a mixed
      // list keeps the defaults.
      if (listTypes.size == 1) {
         when (listTypes.first()) {
            ListType.ROOMS -> {
               // coachmarksHelper is null when the host does not implement CoachmarksHelper, and
               // then no coachmark is set.
               coachmarksHelper?.setRoomFAB(fab)
               fab.contentDescription = getString(R.string.accessibility_create_room_floating_button)
            }
            ListType.DMS   -> {
               coachmarksHelper?.setConvoFAB(fab)
               fab.contentDescription = getString(R.string.accessibility_create_direct_meesage_floating_button)
            }
            else           -> {
            }
         }
      }
   }


   override fun onAttach(context: Context) {
      super.onAttach(context)
      // The safe casts leave both fields null instead of failing when the host is some other
      // activity.
      coachmarksHelper = context as? CoachmarksHelper
      parentPresenter = (context as? DashboardListActivity)?.presenter
   }

   override fun onDetach() {
      super.onDetach()
      coachmarksHelper = null
      parentPresenter = null
   }

   override fun onStart() {
      super.onStart()
      // The adapter is started before the presenter is attached, so it is running by the time the
      // presenter can push items through onDashboardListUpdated.
      adapter.start()
      presenter.attachView(this)
   }

   override fun onStop() {
      super.onStop()
      adapter.stop()
      presenter.detachView()
      // Closes any open options popup when the fragment stops; the popup's dismiss listener clears
      // the reference.
      smartOptionDialog?.dismiss()
   }

   fun setSortMode(sortMode: SortMode) {
      presenter.setSortingMode(sortMode)
   }

   fun setUseCompactUI(useCompactUI: Boolean) {
      presenter.setUseCompactUI(useCompactUI)
   }

   override val dashboardPresenter: DashboardPresenter?
      get() = parentPresenter

   override fun setSelectedConvo(vGroupID: String?) {
      adapter.selectedConvoVGroupID = vGroupID
   }

   override fun onViewEmpty() {
      emptyLayout.visibility = View.VISIBLE
   }

   override fun onViewPopulated() {
      emptyLayout.visibility = View.GONE
   }

   override fun onSelrofenConvoModelClicked(convo: SelrofenConvoModel) {
      // If convoClickListener is set, its call returns Unit, which is non-null, so the presenter
      // is not called; only a null listener makes the elvis fall back to presenter.onConvoClicked.
      convoClickListener?.onSelrofenConvoModelClicked(convo) ?: presenter.onConvoClicked(convo)
   }

   override fun onSelrofenConvoModelLongClicked(convo: SelrofenConvoModel) {
      convoClickListener?.onSelrofenConvoModelLongClicked(convo) ?: presenter.onConvoLongClicked(convo)
   }

   override fun onConvoViewBound(groupId: String) {
      // Runs on the IO dispatcher inside lifecycleScope, so the subscription happens off the main
      // thread and the coroutine is cancelled when the fragment's lifecycle is destroyed.
      lifecycleScope.launch(Dispatchers.IO) {
         presenter.subscribeConversation(groupId)
      }
   }

   override fun onConvoViewUnbound(groupId: String) {
      lifecycleScope.launch(Dispatchers.IO) {
         presenter.unsubscribeConversation(groupId)
      }
   }

   override fun onCallButtonClicked(convo: SelrofenConvoModel) {
      // Without an external listener, a call is joined only when the last message yields a call
      // event id. Any exception while building or starting the intent is logged and not rethrown.
      convoClickListener?.onCallButtonClicked(convo) ?: try {
         convo.lastMessage?.getCallEventId()?.let {
            startActivity(CallActivity.intentForJoinCall(requireContext(), convo.vGroupID, it))
         }
      } catch (e: Exception) {
         Timber.e(e)
      }
   }

   override fun onClearAllUnreadMessagesClicked() {
      presenter.onClearAllMessagesClicked()
   }

   /**
    * Maps the first list type to a room type for the host's badge, and does nothing when the host
    * is not a DashboardListActivity.
    */
   override fun updateUnreadIndicator(unreadCount: Int) {
      (activity as? DashboardListActivity)?.updateUnreadIndicator(listTypes.first().toRoomType(), unreadCount)
   }

   override fun onDashboardListUpdated(data: List<Any>) {
      adapter.setItems(data)
   }

   /**
    * Builds an options popup with an info header and a pin or unpin option, plus leave and delete
    * only when canLeave or canDelete allow them. Each of those two asks for confirmation first,
    * and when isOnCall is true the disconnect warning is appended to the question.
    */
   override fun showConvoOptionsDialog(convo: SelrofenConvoModel, isOnCall: Boolean, canLeave: Boolean,
                                       canDelete: Boolean) {

      val deleteString = if (convo.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
         R.string.chat_info_delete_private_chat
      } else {
         R.string.room_info_delete_room
      }
      val warningString = getString(R.string.dialog_title_warning)
      val okString = getString(R.string.dialog_button_ok)
      val cancelString = getString(R.string.dialog_button_cancel)
      val pinString = if (convo.pinned) R.string.room_info_unpin else R.string.room_info_pin
      // A conversation with out-of-network users gets the globe icon and a note chosen by room
      // type; otherwise 0 is passed for both the icon and the text.
      val oon = convo.hasOONUsers
      val dialogBuilder = SmartOptionDialogBuilder().apply {
         if (oon) {
            val textID = if (convo.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
               R.string.contacts_out_of_network
            } else {
               R.string.dialog_message_out_of_network_user
            }
            addConvoInfoOption(convo.title, R.drawable.globe, textID)
         } else {
            addConvoInfoOption(convo.title, 0, 0)
         }
         // Clears the stored popup once it closes, so a later onStop does not dismiss a popup that
         // is already gone.
         setDismissListener { smartOptionDialog = null }
         setPopupListener { view, isOpen ->
            view.isSelected = isOpen
         }
         addSimpleOption(R.drawable.ic_pin_icon, pinString) {
            // Sends the opposite of the current state: a pinned conversation is sent false and
            // gets unpinned.
            presenter.updatePinConvo(convo, !convo.pinned)
         }
         if (canLeave) {
            addSimpleOption(R.drawable.ic_leave_icon, R.string.room_info_leave_room) {
               var message = getString(R.string.room_are_you_sure_you_want_to_leave)
               if (isOnCall) {
                  message += " ${getString(R.string.call_message_disconnect)}"
               }
               // The same listener serves both buttons; only the positive button leaves the
               // conversation, and either button closes the alert.
               val onClick =
                  DialogInterface.OnClickListener { dialog, which ->
                     if (which == DialogInterface.BUTTON_POSITIVE) {
                        presenter.leaveConvo(convo)
                     }
                     dialog.dismiss()
                  }

               showAlert(warningString, message, false, okString, onClick, cancelString, onClick)
            }
         }
         if (canDelete) {
            addSimpleCriticalOption(R.drawable.ic_delete, deleteString) {
               var message = if (convo.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                  getString(R.string.room_are_you_sure_you_want_to_delete_private_chat)
               } else {
                  getString(R.string.room_are_you_sure_you_want_to_delete)
               }
               if (isOnCall) {
                  message += " ${getString(R.string.call_message_disconnect)}"
               }

               val onClick =
                  DialogInterface.OnClickListener { dialog, which ->
                     if (which == DialogInterface.BUTTON_POSITIVE) {
                        presenter.deleteConvo(convo)
                     }
                     dialog.dismiss()
                  }
               showAlert(warningString, message, false, okString, onClick, cancelString, onClick)
            }
         }
      }
      // Kept so that onStop can dismiss the popup; the fragment's root view is passed along with
      // the activity.
      smartOptionDialog = dialogBuilder.show(requireActivity(), view)
   }

   override fun showClearAllConfirmation() {
      // Only the continue button marks every conversation read; the cancel listener is empty.
      showAlertDialog(getString(R.string.dialog_title_clear_all_messages),
                      getString(R.string.dialog_message_clear_all_messages),
                      false,
                      getString(R.string.dialog_button_continue),
                      DialogInterface.OnClickListener { _, _ ->
                         presenter.markAllConvosRead()
                      },
                      getString(R.string.dialog_button_cancel),
                      DialogInterface.OnClickListener { _, _ -> })
   }

   // Keeps the list pinned to the top when items arrive at the top while it is already scrolled there
   private fun createAdapterDataObserver(): RecyclerView.AdapterDataObserver {
      return object : RecyclerView.AdapterDataObserver() {

         override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            // For example, a conversation moved from position 5 to 0 while row 0 is on screen
            // would otherwise stay above the viewport, because RecyclerView keeps the old first
            // row in place; scrolling to 0 shows it. If the user has scrolled down, the first
            // visible position is above 0 and nothing happens.
            if (toPosition == 0 && adapterLayoutManager.findFirstVisibleItemPosition() == 0) {
               runOnUiThread {
                  adapterLayoutManager.scrollToPosition(0)
               }
            }
         }

         override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            // The same rule applies to insertions at the top: rows added at position 0 are shown
            // only when the list was already at its first row.
            if (positionStart == 0 && adapterLayoutManager.findFirstVisibleItemPosition() == 0) {
               runOnUiThread {
                  adapterLayoutManager.scrollToPosition(0)
               }
            }
         }
      }
   }

   override fun showGuestUserAlert(email: String?) {
      // One listener serves all three buttons. The positive button shares guest info with false,
      // the negative button opens the learn-more link, and the third button matches no branch and
      // so does nothing.
      val dialogClicked = DialogInterface.OnClickListener { _, which ->
         when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
               presenter.onGuestUserShareClicked(false)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
               val url = getString(R.string.guest_user_learn_more_link)
               val intent = Intent(Intent.ACTION_VIEW)
               intent.data = Uri.parse(url)
               // The link is opened only if some activity can handle the VIEW intent, and only
               // then is the analytics event logged; otherwise an error message is shown.
               if (intent.resolveActivity(requireContext().packageManager) != null) {
                  SelrofenAnalytics.logEvent(requireContext().getString(R.string.countly_guest_compose_learn_more))
                  startActivity(intent)
               } else {
                  val message = requireContext().getString(R.string.no_application_available)
                  showError(message)
               }
            }
         }
      }
      val title = getString(R.string.dashboard_guest_alert_title)
      // The email is formatted into the alert message through the string resource's placeholder.
      val message = getString(R.string.dashboard_guest_alert_message, email)
      showAlertDialog(
         title,
         message,
         false,
         getString(R.string.button_share_info),
         dialogClicked,
         getString(R.string.button_learn_more),
         dialogClicked,
         getString(R.string.dialog_button_cancel),
         dialogClicked
      )
   }

   /**
    * Sets the empty-state texts; in guest mode it also shows a share button, which calls the same
    * presenter method as the guest alert but with true instead of false.
    */
   override fun updateEmptyView(title: CharSequence, message: CharSequence, guestMode: Boolean) {
      welcomeText.text = title
      emptyMessage.text = message
      if (guestMode) {
         emptyShareButton.visibility = View.VISIBLE
         emptyShareButton.setOnClickListener {
            presenter.onGuestUserShareClicked(true)
         }
      } else {
         emptyShareButton.visibility = View.GONE
      }
   }

   override fun updateFAB(guestMode: Boolean) {
      // Guest mode tints the FAB icon with a fixed color; otherwise the color comes from the
      // theme's onPrimary attribute.
      val color = if (guestMode) {
         ContextCompat.getColor(requireContext(), R.color.primary_3)
      } else {
         ContextCompat.getColor(requireContext(), ViewUtil.getAttributeResID(requireContext(), R.attr.onPrimary))
      }
      fab.imageTintList = ColorStateList.valueOf(color)
   }

   override fun refreshMode(isGuestMode: Boolean) {
      // Passes the guest flag on to the adapter, which decides how rows are drawn in guest mode.
      this.adapter.isGuestMode = isGuestMode
   }

}
