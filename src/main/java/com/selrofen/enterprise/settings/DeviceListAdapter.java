/*
 * Shows the account's devices in a RecyclerView, one row per device, inflated from the item
 * layout. Its list of devices comes from the caller. Each row shows the device type and
 * description and its last login. The row for the current install is highlighted and has no
 * deactivate control. Tapping deactivate on any other row opens a confirmation dialog. Confirming
 * passes that device to the registered listener, which does the actual suspension.
 */
package com.selrofen.enterprise.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbetro.util.CoreUtils;
import com.lanbetro.selrofen.SelrofenDevice;
import com.lanbetro.selrofen.SelrofenSession;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.util.ViewUtil;

import java.util.List;

import timber.log.Timber;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    private final static String TAG = DeviceListAdapter.class.getSimpleName();

    /**
     * Holds the four views of one row; ButterKnife fills the annotated fields in the constructor,
     * and the getters simply return them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.device_description)
        public TextView deviceDescription;

        @BindView(R.id.device_lastLoginTimestamp)
        public TextView lastLoginTimestamp;

        @BindView(R.id.deactivate_button)
        public ImageView deactivateButton;

        @BindView(R.id.parent_layout)
        public View parentLayout;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public TextView getDeviceDescription() {
            return deviceDescription;
        }

        public TextView getLastLoginTimestamp() {
            return lastLoginTimestamp;
        }

        public ImageView getDeactivateButton() {
            return deactivateButton;
        }

        public View getParentLayout() {
            return parentLayout;
        }
    }

    /**
     * Implemented by the host screen; called only after the user confirms the dialog, never
     * directly from the button tap.
     */
    public interface DeviceListAdapterListener {
        void onSuspendDeviceClicked(SelrofenDevice device);
    }

    private Context context;

    /**
     * The adapter keeps the list reference it is given, so a caller that edits that same list and
     * then calls notifyDataSetChanged() changes what is shown.
     */
    private List<SelrofenDevice> devices;
    /**
     * Stays null until setListener() is called; the dialog's confirm button calls through it, so
     * it must be set before any row can be deactivated.
     */
    private DeviceListAdapterListener listener = null;


    public DeviceListAdapter(Context context, List<SelrofenDevice> devices) {
        this.context = context;
        this.devices = devices;
    }
    
    public DeviceListAdapterListener getListener() {
        return listener;
    }

    public void setListener(DeviceListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public DeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SelrofenDevice device = devices.get(position);
        holder.getDeviceDescription().setText(device.getType() + " - " + device.getDescription());

        // With no context the label part is empty, so the text is a space followed by the
        // formatted timestamp; otherwise it is the label, one space, then the timestamp.
        String lastLoginText = String.format("%s %s",(context != null) ? context.getResources().getString(R.string.device_management_last_login_timestamp) : "",
                CoreUtils.formatTimestamp(devices.get(position).getLastLoginTime()));

        Timber.tag(TAG);
        Timber.d("onBindViewHolder(): lastLoginTimestampStr = " + lastLoginText);
        holder.getLastLoginTimestamp().setText(lastLoginText);

        // Holders are recycled between positions, so each branch below sets visibility, click
        // listener and background together; otherwise one row's state would leak into another.
        if (holder.getDeactivateButton() != null) {
            // A device whose app id equals the active session's is this install: its last-login
            // text is replaced, its button hidden and unhooked, and its row tinted.
            if (device.getAppID().equals(SelrofenSession.getActiveSession().getAppID())) {
                holder.lastLoginTimestamp.setText(context.getString(R.string.device_management_this_install));
                holder.deactivateButton.setVisibility(View.GONE);
                holder.getDeactivateButton().setOnClickListener(null);

                holder.getParentLayout().setBackgroundColor( ViewUtil.getAttributeColor(context,R.attr.primary_8));
            } else {
                holder.deactivateButton.setVisibility(View.VISIBLE);
                // The lambda captures this position's device, so a recycled holder gets a fresh
                // listener bound to its new device.
                holder.getDeactivateButton().setOnClickListener(view -> {
                    Timber.i("deactivate button clicked");
                    deactivateButtonClicked(device);
                });
                holder.getParentLayout().setBackgroundColor( ViewUtil.getAttributeColor(context,R.attr.windowBackground));

            }
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Only builds and shows the confirmation; the list is not touched here, and any refresh is
     * left to the listener.
     */
    private void deactivateButtonClicked(SelrofenDevice device) {
        Timber.tag(TAG);
        Timber.d("deactivateButtonClicked() called");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.device_management_are_you_sure);
        // The warning string is treated as a format pattern with the app name as its one argument.
        alertDialog.setMessage(String.format(context.getString(R.string.device_management_suspend_device_warning),context.getString(R.string.app_name)));
        alertDialog.setNeutralButton(context.getResources().getString(R.string.dialog_button_cancel), (dialog, which) -> {
            dialog.dismiss();
        });

        // The positive button carries the reset label and forwards the device to the listener.
        alertDialog.setPositiveButton(context.getResources().getString(R.string.dialog_button_reset), (dialog, which)->{
            getListener().onSuspendDeviceClicked(device);

        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
