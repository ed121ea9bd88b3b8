/*
 * Lists the devices of the active session for management. On each start it shows the devices
 * already held by the session. It then shows a progress dialog and asks the server for fresh
 * account info. The event-bus handlers for that reply, and for a finished suspension, both dismiss
 * the dialog and rebuild the list from the session. Rows are sorted with this install first, then
 * by most recent login. The fragment keeps one list shared with the adapter and mutates it in
 * place, and it acts as the adapter's listener to start suspensions.
 */
package com.selrofen.enterprise.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbetro.networking.requests.GetAccountInfoService;
import com.lanbetro.networking.requests.SuspendDeviceService;
import com.lanbetro.selrofen.SelrofenDevice;
import com.lanbetro.selrofen.SelrofenSession;
import com.selrofen.analytics.SelrofenAnalytics;
import com.selrofen.enterprise.App;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.base.BaseListFragment;
import com.selrofen.enterprise.base.helpers.DividerItemDecoration;
import com.selrofen.enterprise.util.ViewUtil;
import com.selrofen.session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class DeviceManagementFragment extends BaseListFragment implements DeviceListAdapter.DeviceListAdapterListener
{
    @BindView(R.id.deviceList)
    RecyclerView deviceList;

    @BindView(R.id.addDeviceButton)
    Button addDeviceButton;
    private DeviceListAdapter adapter;
    /**
     * Same object the adapter reads, so it is cleared and refilled rather than reassigned.
     */
    private ArrayList<SelrofenDevice> devices = new ArrayList<>();

    // This install first, then the most recently logged-in devices
    private Comparator<SelrofenDevice> deviceComparator = new Comparator<SelrofenDevice>() {
        // Read once when the fragment instance is built, not on every sort.
        private String selfAppID = (SelrofenSession.getActiveSession() != null) ? SelrofenSession.getActiveSession().getAppID() : "";
        @Override
        public int compare(SelrofenDevice o1, SelrofenDevice o2) {
            // Null entries sort after all real devices.
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            }

            if (o1.getAppID().equals(selfAppID)) {
                return -1;
            } else if (o2.getAppID().equals(selfAppID)) {
                return 1;
            }

            // Example: this install A, B with login time 200, C with 100 sorts to A, B, C; equal
            // times compare as 0 and Collections.sort keeps their input order.
            if (o1.getLastLoginTime() > o2.getLastLoginTime()) {
                return -1;
            } else if (o2.getLastLoginTime() > o1.getLastLoginTime()) {
                return 1;
            }

            return 0;
        }
    };

    /////////////////////////////////////////////////////////////
    // Fragment lifecycle
    /////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_management, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new DeviceListAdapter(getContext(), devices);
        adapter.setListener(this);

        listDivider = new DividerItemDecoration(ViewUtil.getDrawable(getContext(), R.drawable.list_divider));
        setRecyclerView(deviceList);
        setAdapter(adapter);

        // The add-device button appears only when the app session is single sign-on.
        Session session = App.getAppContext().getSessionManager().getActiveSession();
        boolean isSSOEnabled = session != null && session.isSSO();
        addDeviceButton.setVisibility(isSSOEnabled ? View.VISIBLE : View.GONE);
        addDeviceButton.setOnClickListener( (View v) -> {
            SelrofenAnalytics.logEvent(this.getString(R.string.countly_manually_add_device_clicked));
            startActivity(new Intent(getContext(), OnboardNewDeviceActivity.class));
        });
    }

    /**
     * Subscribing before the fetch lets the reply event reach this fragment; the cached list is
     * shown at once underneath the progress dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        App.subscribe(this);
        reloadDevicesFromSession();
        showProgressDialog(getString(R.string.device_management_fetching_devices));
        GetAccountInfoService.fetchAccountInfo(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with subscribe in onStart, so events arriving while stopped are not handled here.
        App.unsubscribe(this);
    }

    /////////////////////////////////////////////////////////////
    // Device suspension + RecyclerView handling
    /////////////////////////////////////////////////////////////

    @Override
    public void onSuspendDeviceClicked(SelrofenDevice device) {
        // The progress dialog stays up until onSuspendDeviceEvent dismisses it.
        showProgressDialog(getString(R.string.device_management_suspending_device));
        SuspendDeviceService.suspendDevice(getActivity(), device);
    }

    private void reloadDevicesFromSession() {
        // Cleared before the session check, so a missing session leaves an empty list; that path
        // also notifies the adapter.
        devices.clear();

        Session session = SelrofenSession.getActiveSession();
        if (session == null) {
            Timber.e("Session is null");
            adapter.notifyDataSetChanged();
            return;
        }

        // Only active devices are listed, so a device that the session no longer reports as active
        // drops out on reload.
        java.util.List<SelrofenDevice> deviceList = session.getDeviceManager().getActiveDevices();

        devices.addAll(deviceList);
        Collections.sort(devices, deviceComparator);
        adapter.notifyDataSetChanged();
    }

    /////////////////////////////////////////////////////////////
    // Background request handling
    /////////////////////////////////////////////////////////////

    @Subscribe
    public void onGetAccountInfoEvent(GetAccountInfoService.Event event) {
        // The event payload is ignored; the UI work is posted to the main thread, where the list
        // is rebuilt from the session.
        getActivity().runOnUiThread( () -> {
            dismissProgressDialog();
            reloadDevicesFromSession();
        });
    }

    @Subscribe
    public void onSuspendDeviceEvent(SuspendDeviceService.Event event) {
        getActivity().runOnUiThread(() ->{
            dismissProgressDialog();
            reloadDevicesFromSession();
        });
    }
}
