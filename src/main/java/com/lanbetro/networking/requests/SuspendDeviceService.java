/*
 * Asks the server to suspend one device and, once the server confirms, removes it from the active
 * session's device manager. suspendDevice enqueues the device as a parcelable extra under JOB_ID
 * 1020. onHandleWork posts an Event through SelrofenCore: failure for a missing intent or device,
 * a non-zero API code or an exception, and success with the device otherwise.
 */
package com.lanbetro.networking.requests;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.lanbetro.SelrofenCore;
import com.lanbetro.selrofen.SelrofenDevice;
import com.lanbetro.selrofen.SelrofenSession;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.model.SuspendDeviceRequest;
import com.selrofen.networking.model.SuspendDeviceResponse;
import com.selrofen.util.ExtensionsKt;

public class SuspendDeviceService extends JobIntentService {

    private static final int JOB_ID = 1020;
    private static final String EXTRA_DEVICE = "device";

    public SuspendDeviceService() {
    }

    public static void suspendDevice(Context context, SelrofenDevice device) {
        // SelrofenDevice travels as a parcelable extra and is read back with getParcelableExtra.
        Intent intent = new Intent(context, SuspendDeviceService.class);
        intent.putExtra(EXTRA_DEVICE, device);
        JobIntentService.enqueueWork(context, SuspendDeviceService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            SelrofenCore.postEvent(new Event(false));
            return;
        }

        SelrofenDevice device = intent.getParcelableExtra(EXTRA_DEVICE);
        if (device == null) {
            SelrofenCore.postEvent(new Event(false));
            return;
        }

        // The network client comes from the active session, and this call sits before the try
        // block.
        NetworkClient networkClient = SelrofenSession.getActiveSession().getNetworkClient();
        try {
            // The server request identifies the device only by its app ID.
            SuspendDeviceRequest request = new SuspendDeviceRequest(device.getAppID());
            SuspendDeviceResponse response = networkClient.getSelrofenRestAPI().suspendDevice(request)
                    .blockingGet();
            // Code 0 means success. The device is removed locally before the success Event is
            // posted, so listeners see the updated device list.
            if (response.getApiCode() == 0) {

                SelrofenSession.getActiveSession().getDeviceManager().removeDevice(device);
                SelrofenCore.postEvent(new Event(true, device));
                return;
            }
        } catch (Exception e) {
            ExtensionsKt.logNetworkError(e);
        }
        SelrofenCore.postEvent(new Event(false));
    }

    /**
     * A failure Event leaves device null, while a success Event carries the suspended device.
     */
    public static final class Event {
        public boolean success;
        public SelrofenDevice device;

        public Event(boolean success) {
            this.success = success;
        }

        public Event(boolean success, @NonNull SelrofenDevice device) {
            this.success = success;
            this.device = device;
        }
    }
}
