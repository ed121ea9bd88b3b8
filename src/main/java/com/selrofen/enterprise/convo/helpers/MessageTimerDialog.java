/*
 * Shows a single-choice list of message expiration durations and passes the chosen one to a
 * listener once the dialog closes through the done button. The listener supplies the timer type
 * and the current value. The type picks the title and which configured durations and maximum are
 * used, and the current value picks the initially checked row. The durations are trimmed to the
 * maximum when one is set, and a custom row is appended last. The listener must be set before the
 * dialog is built, because onCreateDialog calls it without a null check.
 */
package com.selrofen.enterprise.convo.helpers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.common.primitives.Longs;
import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.util.CoreUtils;
import com.selrofen.enterprise.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MessageTimerDialog extends DialogFragment {

    /**
     * Sentinel for the custom row that is always the last entry; it is also selected when the
     * current value is not in the list.
     */
    public static final long EXPIRATION_CUSTOM = -1;

    private MessageTimerDialogListener messageTimerDialogListener;

    private long selectedValue;
    /**
     * Starts true, so any dismissal other than the done button skips the listener callback.
     */
    private boolean isCancel = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final TimerType timerType = messageTimerDialogListener.getTimerType();

        if(timerType == TimerType.BOR) {
            builder.setTitle(R.string.message_bor_dialog_title);
        } else {
            builder.setTitle(R.string.message_timer_dialog_title);
        }

        ArrayList<Long> values;

        if(timerType == TimerType.BOR) {
            values = filterValues(new ArrayList<>(Longs.asList(SelrofenConfig.INSTANCE.getAvailableBurnOnReadTTL())),
                    SelrofenConfig.INSTANCE.getMaxBurnOnReadTTL());
        } else {
            values = filterValues(new ArrayList<>(Longs.asList(SelrofenConfig.INSTANCE.getAvailableEnvelopeTTL())),
                    SelrofenConfig.INSTANCE.getMaxEnvelopeTTL());
        }

        // add custom to the end
        values.add(EXPIRATION_CUSTOM);

        long currentValue = messageTimerDialogListener.getCurrentValue();

        // A stored custom sentinel is turned into 0. It then matches a zero entry if the list has
        // one, and otherwise falls through to the custom row.
        if (currentValue == EXPIRATION_CUSTOM) {
            currentValue = 0;
        }

        // Preset so that pressing done without tapping a row reports the row that is shown as
        // checked.
        if(!values.contains(currentValue)) {
            selectedValue = EXPIRATION_CUSTOM;
        } else {
            selectedValue = currentValue;
        }

        ArrayList<String> timerTitles = new ArrayList<>();

        for (Long value : values) {
            if(value == EXPIRATION_CUSTOM) {
                timerTitles.add(getString(R.string.message_timer_custom));
            } else {
                timerTitles.add(CoreUtils.formatTTLForLabel(getContext(),value, true));
            }
        }
        // With values [60, 3600, -1], a current value of 3600 checks index 1, and an absent 7200
        // checks index 2, the custom row.
        int index;
        if(values.contains(currentValue)) {
            index = values.indexOf(currentValue);
        } else {
            index = values.size() - 1;
        }

        builder.setSingleChoiceItems(timerTitles.toArray(new String[timerTitles.size()]), index,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes values directly because the titles were built in the same
                    // order.
                    selectedValue = values.get(which);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCancel = true;
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(getResources().getString(R.string.dialog_button_done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCancel = false;
                        // Dismissing the fragment runs onDismiss, which forwards selectedValue
                        // because isCancel is now false.
                        MessageTimerDialog.this.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Sorts in place and drops zero and anything above max; [3600, 0, 60, 86400] with max 3600
     * becomes [60, 3600]. With max at or below 0 the list comes back unsorted, zero included.
     */
    private ArrayList<Long> filterValues(ArrayList<Long> values, long max) {
        // No limit
        if(max <= 0) {
            return values;
        }

        // sort values
        Collections.sort(values);

        for (Iterator<Long> iterator = values.iterator(); iterator.hasNext();) {
            long value = iterator.next();
            if ((value > max) || value == 0) {
                iterator.remove();
            }
        }

        return values;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Only the done button clears this flag, so only that path reaches the listener.
        if (isCancel) {
            return;
        }

        if (messageTimerDialogListener != null) {
            messageTimerDialogListener.messageTimerSelected(selectedValue);
        }
    }

    public void setMessageTimerDialogListener(MessageTimerDialogListener messageTimerDialogListener) {
        this.messageTimerDialogListener = messageTimerDialogListener;
    }

    /**
     * Implemented by the host; getTimerType and getCurrentValue are read while building the list,
     * and messageTimerSelected is called on a confirmed close.
     */
    public interface MessageTimerDialogListener {
        void messageTimerSelected(long value);

        long getCurrentValue();

        TimerType getTimerType();
    }
}
