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
 * Dashboard list that shows secure rooms and group conversations together.
 */
public class SecureRoomListFragment extends BaseDashboardListFragment {

    @Override
    public void onStart() {
        super.onStart();
        App.subscribe(this);
        // The floating button is shown on the UI thread. This is skipped if the fragment is
        // detached or the view has no button.
        if (getActivity() != null && floatingActionButton != null) {
            getActivity().runOnUiThread(() -> floatingActionButton.show());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        App.unsubscribe(this);
    }

    @Override
    public void onRoomItemLongClicked(SelrofenConvoInterface convo) {
        showRoomOptionsMenu(convo);
    }

    @Override
    SelrofenConvo.RoomType getRoomType() {
        return SelrofenConvo.RoomType.SECURE_ROOM;
    }

    @Override
    ArrayList<SelrofenConvoInterface> getConvoList() {
        ArrayList<SelrofenConvoInterface> convoList = new ArrayList<>();

        convoList.addAll(convoRepository.getSecureRoomList());
        // Both sources are merged into one list and sorted as a whole, so rooms and group
        // conversations mix under the same comparator.
        convoList.addAll(convoRepository.getGroupConversationsList());

        Collections.sort(convoList, presenter.convoComparator);

        return convoList;
    }

    private void showRoomOptionsMenu(SelrofenConvoInterface convo) {
        final SelrofenCallManager callManager = App.getAppContext().getSessionManager().getActiveSession().getCallManager();

        final boolean isOnCallOfSelectedConvo;

        if (callManager.isOnCall() && callManager.getActiveCallInfo().getVGroupID().equals(convo.getVGroupID())) {
            isOnCallOfSelectedConvo = true;
        } else {
            isOnCallOfSelectedConvo = false;
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_selectable_list_item);

        final String optionLeaveRoom = getString(R.string.room_info_leave_room);
        final String optionDeleteRoom = getString(R.string.room_info_delete_room);

        // Only a master of a secure room may delete it. A group conversation never offers delete.
        final boolean showDeleteRoom = convo.getSelfUser().isMaster() && convo.isSecureRoom();
        // Leave is hidden only when the user is the sole master of a secure room, so a room is
        // never left without a master. In that case delete is offered instead.
        final boolean showLeaveRoom = (!convo.isSecureRoom() || !convo.getSelfUser().isMaster() || convo.getMasters().size() != 1);

        if (showLeaveRoom) {
            arrayAdapter.add(optionLeaveRoom);
        }

        if (showDeleteRoom) {
            arrayAdapter.add(optionDeleteRoom);
        }

        arrayAdapter.add(getString(R.string.dialog_button_cancel));

        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(convo.getName());

        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
            // The choice is matched by its text rather than its position, because the option list
            // changes with the two flags above. Cancel matches neither option, and the dialog
            // closes on its own.
            final String value = arrayAdapter.getItem(which);
            if (value.equalsIgnoreCase(optionLeaveRoom)) {
                final DialogInterface.OnClickListener clickListener = (dialog12, which12) -> {
                    dialog12.dismiss();
                    if (isOnCallOfSelectedConvo) {
                        callManager.disconnectFromActiveCall();
                    }
                    postLeaveRoomEvent(convo.getVGroupID());
                };

                String message = getString(R.string.room_are_you_sure_you_want_to_leave);

                if (isOnCallOfSelectedConvo) {
                    message += " " + getString(R.string.call_message_disconnect);
                }

                showAlert(
                        getString(R.string.dialog_title_warning),
                        message,
                        false,
                        getString(R.string.dialog_button_ok),
                        clickListener,
                        getString(R.string.dialog_button_cancel),
                        (dialog1, which1) -> dialog1.dismiss());
            } else if (value.equalsIgnoreCase(optionDeleteRoom)){
                final DialogInterface.OnClickListener clickListener = (dialog13, which13) -> {
                    dialog13.dismiss();
                    if (isOnCallOfSelectedConvo) {
                        callManager.disconnectFromActiveCall();
                    }
                    postDeleteRoomEvent(convo.getVGroupID());
                };

                String message = getString(R.string.room_are_you_sure_you_want_to_delete);

                if (isOnCallOfSelectedConvo) {
                    message += " " + getString(R.string.call_message_disconnect);
                }

                showAlert(
                        getString(R.string.dialog_title_warning),
                        message,
                        false,
                        getString(R.string.dialog_button_ok),
                        clickListener,
                        getString(R.string.dialog_button_cancel),
                        (dialog1, which1) -> dialog1.dismiss());
            }
        });

        builderSingle.create().show();
    }

    private void postLeaveRoomEvent(String vGroupID) {
        showProgressDialog(getString(R.string.dialog_message_leaving_room));
        // Recorded so the failure handlers can find this operation and close its progress dialog.
        selectedVGroupID = vGroupID;

        final SecureRoomManager.RoomOperation roomOperation = new SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(vGroupID)
                .setOperation(SecureRoomManager.Operation.LEAVE_ROOM)
                .build();

        secureRoomManager.processRoomOperationEvent(roomOperation);
    }

    private void postDeleteRoomEvent(String vGroupID) {
        showProgressDialog(getString(R.string.dialog_message_deleting_room));
        selectedVGroupID = vGroupID;

        final SecureRoomManager.RoomOperation roomOperation = new SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(vGroupID)
                .setOperation(SecureRoomManager.Operation.DELETE_ROOM)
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
            if (!event.success && !TextUtils.isEmpty(selectedVGroupID)) {
                String vGroupID = event.vGroupID;

                if (!TextUtils.isEmpty(vGroupID) && vGroupID.equals(selectedVGroupID)) {
                    selectedVGroupID = null;
                    dismissProgressDialog();
                }
            }
        });
    }

    @Subscribe(sticky = true)
    public void onSecureRoomServiceEvent(final SecureRoomManager.Event event) {
        getActivity().runOnUiThread(() -> {
            // Only a failure for the pending room clears it and closes the dialog. Success is left
            // to other code.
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
