/*
 * Declares the download side of messaging: a manager that downloads switchboard download messages
 * and recovery inbox messages, exposes and clears its download details, and accepts listeners that
 * are handed an Event. The Event pairs a success flag with the message it concerns.
 */
package com.lanbetro.messaging;

import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.selrofen.SelrofenInbox;
import com.selrofen.messaging.MessageDownloadDetails;
import com.selrofen.proto.SwitchboardProto;

public interface MessageDownloadManager {
    void downloadMessage(SwitchboardProto.SwitchboardMessage.DownloadMessage downloadMessage);
    void downloadRecoveryMessage(SelrofenInbox message);
    MessageDownloadDetails getMessageDownloadDetails();
    void registerMessageEventListener(MessageEventListener listener);
    void unregisterMessageEventListener(MessageEventListener listener);
    void clearMessageDownloadDetails();

    /**
     * Both fields are public and mutable, and the false default on success is always overwritten
     * because the only constructor assigns it.
     */
    final class Event {
        public boolean success = false;
        public SelrofenMessageInterface message;

        public Event(boolean mSuccessful, SelrofenMessageInterface messageInbox) {
            this.success = mSuccessful;
            this.message = messageInbox;
        }
    }

    interface MessageEventListener {
        void onMessageEvent(Event event);
    }
}
