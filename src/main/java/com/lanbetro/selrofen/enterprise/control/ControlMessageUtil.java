/*
 * ControlMessageUtil gathers static helpers for protobuf control messages. Three of them sort a
 * Control action by whether it is authoritative, whether it is displayed, and whether it is a
 * hidden file-management update. Another parses raw message bodies and returns null on failure.
 * The last builds the CallMessage variant that matches a call message type.
 */
package com.lanbetro.selrofen.enterprise.control;

import com.google.protobuf.ByteString;
import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.selrofen.CallMsgType;
import com.lanbetro.selrofen.CallStatus;
import com.lanbetro.selrofen.SelrofenMsgClass;
import com.selrofen.proto.MessageProto;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class ControlMessageUtil {

    /**
     * A file-vault update whose first action is one of these is shown; any other first action
     * hides it.
     */
    private static final Set<MessageProto.MessageBody.Control.FileMgtAction.ActionType> VISIBLE_FILE_MANAGEMENT_ACTIONS = new HashSet<>(Arrays.asList(
            MessageProto.MessageBody.Control.FileMgtAction.ActionType.UPLOAD,
            MessageProto.MessageBody.Control.FileMgtAction.ActionType.SAVE
    ));

    /**
     * Recovery requests, recovery responses and leave actions return false. Every other action
     * case returns true, including one that is not set.
     */
    public static boolean isAuthoritative(MessageProto.MessageBody.Control control) {
        switch (control.getActionCase()) {
            case RECOVERYREQUEST:
            case RECOVERYRESPONSE:
            case LEAVE:
                return false;
            default:
                return true;
        }
    }

    /**
     * The switch has no default, so any case not listed falls through to true.
     */
    public static boolean shouldBeDisplayed(MessageProto.MessageBody.Control control) {
        switch (control.getActionCase()) {
            case RECOVERYREQUEST:
            case RECOVERYRESPONSE:
            case DELETEMSGREQUEST:
            case MESSAGEATTRIBUTESMSG:
                return false;
        }

        return true;
    }

    /**
     * @return true if this message is a File Management control message whose first action is not a visible one.
     */
    public static boolean isHiddenFileManagementControlMessage(SelrofenMessageInterface wmi) {
        // With file management switched off, no message is treated as hidden.
        if (!SelrofenConfig.INSTANCE.isFileManagementEnabled()) {
            return false;
        }

        if (wmi.getMsgClass() != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            return false;
        }

        MessageProto.MessageBody.Control control;
        try {
            // The full payload is parsed as a MessageBody. Any parse failure means the message is
            // not hidden.
            control = MessageProto.MessageBody.parseFrom(wmi.getMessagePayload()).getControl();
        } catch (Exception e) {
            return false;
        }

        if (control.getActionCase() != MessageProto.MessageBody.Control.ActionCase.UPDATE) {
            return false;
        }

        MessageProto.MessageBody.Control.State update = control.getUpdate();
        // The loop returns at the first FILEVAULT entry, so only that entry decides the result,
        // and updates without one return false.
        for (MessageProto.MessageBody.Control.Settings.Identifier changeRequest : update.getChangesList()) {
            if (changeRequest == MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT) {

                // Missing vault info, or an empty action list, counts as hidden. Otherwise only
                // the first action is checked, so [SAVE, anything] is visible.
                if (update.hasFileVaultInfo()) {
                    List<MessageProto.MessageBody.Control.FileMgtAction> actions = update.getFileVaultInfo().getActionList();
                    if (actions.isEmpty()) {
                        return true;
                    }

                    MessageProto.MessageBody.Control.FileMgtAction.ActionType firstAction = actions.get(0).getAction();
                    return !VISIBLE_FILE_MANAGEMENT_ACTIONS.contains(firstAction);
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the bytes do not parse, so callers must check the result before use.
     */
    public static MessageProto.MessageBody parseMessageBody(byte[] body) {
        MessageProto.MessageBody messageBody;
        try {
            messageBody = MessageProto.MessageBody.parseFrom(body);
        } catch (Exception e) {
            Timber.e(e);
            messageBody = null;
        }
        return messageBody;
    }

    /**
     * Builds exactly one of the start, summary or silent-ring variants, chosen by callMsgType,
     * which must be one of those three types. callStatus is optional and is mapped onto the proto
     * enum through its numeric value.
     */
    public static MessageProto.MessageBody.CallMessage createCallMessage(String eventId,
                                                                         byte[] meetingKey,
                                                                         String hostIp,
                                                                         String hostIPv6,
                                                                         long callDuration,
                                                                         CallStatus callStatus,
                                                                         CallMsgType callMsgType) {

        MessageProto.MessageBody.CallMessage.Builder result = null;
        MessageProto.MessageBody.CallMessage.CallStatus mCallStatus = null;
        if (callStatus != null) {
            mCallStatus = MessageProto.MessageBody.CallMessage.CallStatus.valueOf(callStatus.getValue());
        }
        switch (callMsgType) {
            case CALL_START:

                MessageProto.MessageBody.CallMessage.CallStart.Builder callStart =
                        MessageProto.MessageBody.CallMessage.CallStart.newBuilder()
                                .setCallDuration(callDuration);

                if (mCallStatus != null) {
                    callStart.setStatus(mCallStatus);
                }
                if (eventId != null) {
                    callStart.setEventID(eventId);
                }
                if (meetingKey != null) {
                    // ByteString.copyFrom copies the array, so later changes to meetingKey do not
                    // reach the built message.
                    callStart.setMeetingKey(ByteString.copyFrom(meetingKey));
                }
                if (hostIp != null) {
                    callStart.setHostIP(hostIp);
                }
                if (hostIPv6 != null) {
                    callStart.setHostipvSix(hostIPv6);
                }

                result = MessageProto.MessageBody.CallMessage.newBuilder().setStartInfo(callStart.build());

                break;
            case CALL_SUMMARY:

                // Summary and silent-ring messages store eventId as the message id. eventId must
                // be non-null for them, because protobuf setters reject null.
                MessageProto.MessageBody.CallMessage.CallSummary.Builder callSummary =
                        MessageProto.MessageBody.CallMessage.CallSummary.newBuilder()
                                .setMsgID(eventId)
                                .setCallDuration(callDuration);
                if (mCallStatus != null) {
                    callSummary.setStatus(mCallStatus);
                }

                result = MessageProto.MessageBody.CallMessage.newBuilder().setSummary(callSummary.build());

                break;
            case SILENT_RING:

                MessageProto.MessageBody.CallMessage.SilentRing silentRing =
                        MessageProto.MessageBody.CallMessage.SilentRing.newBuilder()
                                .setMsgID(eventId)
                                .build();

                result = MessageProto.MessageBody.CallMessage.newBuilder().setSyncCall(silentRing);

                break;
        }

        // For the three handled types, result was set in the switch above before it is built here.
        return result.build();
    }


}
