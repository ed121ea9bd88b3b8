package com.selrofen.enterprise.dashboard;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.messaging.SecureRoomManager;
import com.lanbetro.messaging.upload.UploadMessageService;
import com.lanbetro.selrofen.SelrofenContactMan;
import com.lanbetro.selrofen.SelrofenConvo;
import com.selrofen.calling.SelrofenCallManager;
import com.selrofen.enterprise.App;
import com.selrofen.enterprise.R;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;

/**
 * Dashboard list that shows only private chats.
 */
public class ConversationListFragment extends BaseDashboardListFragment {

    @Override
    public void onStart() {
        super.onStart();
        // The event bus registration is paired with onStop, so handlers run only while the
        // fragment is started.
        App.subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.unsubscribe(this);
    }

    @Override
    public void onRoomItemLongClicked(SelrofenConvoInterface convo) {
        displayOptionsAlert(convo);
    }

    @Override
    SelrofenConvo.RoomType getRoomType() {
        return SelrofenConvo.RoomType.PRIVATE_CHAT;
    }

    @Override
    ArrayList<SelrofenConvoInterface> getConvoList() {
        ArrayList<SelrofenConvoInterface> privateChatList = new ArrayList<>(convoRepository.getPrivateChatList());
        // The list is sorted with the presenter's current comparator so it starts in the same
        // order that updateItem keeps.
        Collections.sort(privateChatList, presenter.convoComparator);
        return privateChatList;
    }

    public void displayOptionsAlert(final SelrofenConvoInterface convo) {
        // This assumes an active session exists. With no session it throws.
        final SelrofenCallManager callManager = App.getAppContext().getSessionManager().getActiveSession().getCallManager();

        final boolean isOnCallOfSelectedConvo;

        // The call check is made once, when the menu opens. The confirm action later uses that
        // captured result even if the call has ended by then.
        if (callManager.isOnCall() && callManager.getActiveCallInfo().getVGroupID().equals(convo.getVGroupID())) {
            isOnCallOfSelectedConvo = true;
        } else {
            isOnCallOfSelectedConvo = false;
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_selectable_list_item);

        if (convo.isPrivateChat()) {
            arrayAdapter.add(getString(R.string.chat_info_delete_private_chat));
        }
        arrayAdapter.add(getString(R.string.dialog_button_cancel));

        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
            // Index 0 is the delete option only for private chats. For other convos, index 0 is
            // Cancel, yet it still opens the leave confirmation.
            if (which == 0) {
                String message;
                DialogInterface.OnClickListener clickListener;

                if (convo.isPrivateChat()) {
                    clickListener = (dialog1, which1) -> {
                        dialog1.dismiss();
                        if (isOnCallOfSelectedConvo) {
                            callManager.disconnectFromActiveCall();
                        }
                        deleteConvo(convo);
                    };

                    message = getString(R.string.room_are_you_sure_you_want_to_delete_private_chat);

                    if (isOnCallOfSelectedConvo) {
                        message += " " + getString(R.string.call_message_disconnect);
                    }
                } else {
                    clickListener = (dialog1, which1) -> {
                        dialog1.dismiss();
                        if (isOnCallOfSelectedConvo) {
                            callManager.disconnectFromActiveCall();
                        }
                        leaveConvo(convo);
                    };

                    message = getString(R.string.conversation_are_you_sure_you_want_to_leave);

                    if (isOnCallOfSelectedConvo) {
                        message += " " + getString(R.string.call_message_disconnect);
                    }
                }

                showAlert(
                        getString(R.string.dialog_title_warning),
                        message,
                        false,
                        getString(R.string.dialog_button_ok),
                        clickListener,
                        getString(R.string.dialog_button_cancel),
                        (dialog1, which1) -> dialog1.dismiss());
            } else {
                dialog.dismiss();
            }
        });
        builderSingle.create().show();
    }

    public void deleteConvo(SelrofenConvoInterface convo) {
        showProgressDialog(getString(R.string.dialog_message_deleting));
        // selectedVGroupID marks the pending operation, so only a failure event for this same
        // convo closes the progress dialog.
        selectedVGroupID = convo.getVGroupID();
        UploadMessageService.sendDeletePrivateChatMessage(getActivity(), convo.getVGroupID());
    }

    public void leaveConvo(SelrofenConvoInterface convo) {
        showProgressDialog(getString(R.string.dialog_message_leaving_conversation));
        selectedVGroupID = convo.getVGroupID();

        final SecureRoomManager.RoomOperation roomOperation = new SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(convo.getVGroupID())
                .setOperation(SecureRoomManager.Operation.LEAVE_ROOM)
                .build();

        secureRoomManager.processRoomOperationEvent(roomOperation);
    }

    @Subscribe
    public void handleConfigChanged(SelrofenConfig.Event event) {
        if (event.success) {
            getActivity().runOnUiThread(() -> {
                adapter.notifyDataSetChanged();
            });
        }
    }

    @Subscribe
    public void handleContactBackupEvent(SelrofenContactMan.ContactBackupEvent event) {
        getActivity().runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
        });
    }

    @Subscribe
    public void onUploadMessageServiceEvent(final UploadMessageService.Event event) {
        getActivity().runOnUiThread(() -> {
            // Only failures are handled here. Success events do nothing in this class, and
            // failures for other convos are ignored.
            if (!event.success && !TextUtils.isEmpty(selectedVGroupID)) {
                String vGroupID = event.vGroupID;

                if (!TextUtils.isEmpty(vGroupID) && vGroupID.equals(selectedVGroupID)) {
                    selectedVGroupID = null;
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * A sticky subscription means the last room event is delivered again on register. A stale
     * failure for the same vGroupID can still close the dialog.
     */
    @Subscribe(sticky = true)
    public void onSecureRoomServiceEvent(final SecureRoomManager.Event event) {
        getActivity().runOnUiThread(() -> {
            if (!event.success && !TextUtils.isEmpty(selectedVGroupID)) {
                String vGroupID = event.roomOperation.vGroupID;

                if (!TextUtils.isEmpty(vGroupID) && vGroupID.equals(selectedVGroupID)) {
                    selectedVGroupID = null;
                    dismissProgressDialog();
                }
            }
        });
    }
}
