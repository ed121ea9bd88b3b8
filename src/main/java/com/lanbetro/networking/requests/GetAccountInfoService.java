package com.lanbetro.networking.requests;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbetro.SelrofenCore;
import com.lanbetro.selrofen.SelrofenDevice;
import com.lanbetro.selrofen.SelrofenDeviceManager;
import com.lanbetro.selrofen.SelrofenSession;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.model.GetSelfDevicesRequest;
import com.selrofen.networking.model.GetSelfDevicesResponse;
import com.selrofen.util.ExtensionsKt;

import java.util.List;

import timber.log.Timber;

/**
 * {@link IntentService} that fetches self device info from the SelrofenIO server and updates the app
 * database.
 */
public class GetAccountInfoService extends IntentService {

    private NetworkClient networkClient;

    public GetAccountInfoService() {
        super("GetAccountInfoService");

        // The client is fetched once per service instance, so SelrofenCore.coreContext must already
        // be set up before the system creates this service.
        networkClient = SelrofenCore.coreContext.getNetworkClient();
    }

    /**
     * Get the latest account info from the SelrofenIO server and update the local database.
     *
     * @param context the {@link Context} used to communicate with the server
     */
    public static void fetchAccountInfo(@NonNull final Context context) {
        Timber.i("Scheduling get account info service");

        Intent intent = new Intent(context, GetAccountInfoService.class);
        context.startService(intent);
    }

    /**
     * Every exit posts an Event, so a listener waiting on the result always hears back: failure
     * for a missing intent or any thrown error, success with the device list otherwise.
     */
    @Override protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            Timber.e("Missing intent");
            SelrofenCore.postEvent(new Event(false));
            return;
        }

        Timber.i("Refreshing account info");

        try {
            SelrofenDeviceManager deviceManager = SelrofenSession.getActiveSession().getDeviceManager();

            GetSelfDevicesRequest request = new GetSelfDevicesRequest();
            // blockingGet runs the request on this worker thread; IntentService handles one intent
            // at a time, so queued refreshes run one after another.
            GetSelfDevicesResponse response = networkClient.getSelrofenRestAPI()
                .getSelfAcctInfo(request).blockingGet();

            // The device list is synced before the event is posted, so the event carries the list
            // as it stands after the sync.
            deviceManager.syncActiveDevices(response.getDevices());

            SelrofenCore.postEvent(new Event(true, deviceManager.getActiveDevices()));
        } catch (Exception e) {
            ExtensionsKt.logNetworkError(e);
            SelrofenCore.postEvent(new Event(false));
        }
    }

    /**
     * Data holder for EventBus
     */
    public static final class Event {
        /**
         * Failure events leave devices null; listeners must check success first.
         */
        public boolean success;

        public List<SelrofenDevice> devices;

        public Event(boolean success) {
            this.success = success;
        }

        public Event(boolean success, List<SelrofenDevice> devices) {
            this.success = success;
            this.devices = devices;
        }
    }
}
