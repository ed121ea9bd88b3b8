/*
 * Collects the settings for a new room (name, description, a message TTL timer, a burn-on-read
 * (BOR) timer and a moderation flag) and hands them to a listener. The Add Members button is
 * enabled only while the trimmed name has text; clicking it checks both lengths and then calls
 * onReturnRoomProperties. Each timer row opens a MessageTimerDialog: preset picks are checked
 * against the other timer, while a custom pick opens an ExpirationDialog whose bounds come from
 * the other timer and from SelrofenConfig. Both paths store the value through updateBorTTLText,
 * which also refreshes the label. The listener is resolved in onAttach and cleared in onDetach.
 */
package com.selrofen.enterprise.convo.create;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.util.CoreUtils;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.base.BaseFragment;
import com.selrofen.enterprise.contacts.ContactsFragment;
import com.selrofen.enterprise.convo.helpers.ExpirationDialog;
import com.selrofen.enterprise.convo.helpers.MessageTimerDialog;
import com.selrofen.enterprise.convo.helpers.TimerType;
import com.selrofen.enterprise.util.ViewUtil;

public class CreateRoomFragment extends BaseFragment {
    /**
     * Bound fields are filled by ButterKnife.bind in onCreateView and are left non-private so the
     * binding class can assign them; they are only usable after that call.
     */
    @BindView(R.id.roomName)
    EditText roomName;
    @BindView(R.id.descriptionEditText)
    EditText roomDescription;
    @BindView(R.id.add_members)
    Button addMember;
    @BindView(R.id.messageTtlButton)
    RelativeLayout ttlButton;
    @BindView(R.id.messageBorButton)
    RelativeLayout borButton;

    @BindView(R.id.expiration_text)
    TextView ttlText;
    @BindView(R.id.burn_on_read_text)
    TextView borText;

    @BindView(R.id.enable_moderation_switch)
    SwitchCompat enableModerationSwitch;

    @BindView(R.id.enable_moderation_layout)
    RelativeLayout enableModerationLayout;

    /**
     * Current TTL choice, starting from the config default and passed unchanged to the listener; a
     * value of zero or below is labelled as not available.
     */
    private long selectedTTL = SelrofenConfig.INSTANCE.getDefaultEnvelopeTTL();
    /**
     * Current BOR choice, starting from the config default; when it is zero the TTL ordering check
     * is skipped.
     */
    private long selectedBOR = SelrofenConfig.INSTANCE.getDefaultBurnOnReadTTL();
    /**
     * Set in onAttach and nulled in onDetach; the Add Members click handler calls it without a
     * null check.
     */
    private OnCreateRoomFragmentListener mListener;
    /**
     * Compared with the trimmed name length, while the description limit below is compared with
     * the untrimmed text.
     */
    private int ROOM_NAME_LENGTH_MAX = 54;
    private int ROOM_DESCRIPTION_LENGTH_MAX = 140;


    @BindView(com.selrofen.pro.R.id.toolbar)
    Toolbar toolbar;

    /**
     * Implemented by the parent fragment or the host activity, whichever onAttach finds; it
     * receives the values only after the length checks pass.
     */
    public interface OnCreateRoomFragmentListener {
        void onReturnRoomProperties(String roomName, String roomDescription, long selectedTTL, long selectedBOR, boolean moderatorRole);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // Either layout must contain every bound id, because the binding fails when a required
        // view is missing.
        if (isTablet())
            view = inflater.inflate(R.layout.fragment_create_room_split_ui, container, false);
        else
            view = inflater.inflate(R.layout.fragment_create_room, container, false);

        // Must run before any bound field is touched, since every view field is null until then.
        ButterKnife.bind(this, view);
        toolbar.setTitle(R.string.room_create_new);
        ViewUtil.setupToolbarBack(toolbar, getActivity());

        // Starts disabled because the name field starts empty; the watcher below keeps it in step
        // with the text.
        addMember.setEnabled(false);

        roomName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s, and whitespace-only text counts as empty,
                // so typing "  " leaves the button disabled.
                if (!TextUtils.isEmpty(roomName.getText().toString().trim())) {
                    addMember.setEnabled(true);
                } else {
                    addMember.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addMember.setOnClickListener(v -> {
            // The name is trimmed both for the check and for the value handed on; the description
            // is not, so trailing spaces count toward its limit.
            String roomNameEntered = roomName.getText().toString().trim();
            String roomDescriptionEntered = roomDescription.getText().toString();
            // Only the first failing check is reported; a 55-character name sets an error on the
            // name field and the listener is not called.
            if (roomNameEntered.length() > ROOM_NAME_LENGTH_MAX) {
                showRoomNameTooLong();
            } else if (roomDescriptionEntered.length() > ROOM_DESCRIPTION_LENGTH_MAX) {
                showRoomDescriptionTooLong();
            } else {
                mListener.onReturnRoomProperties(roomNameEntered, roomDescriptionEntered, selectedTTL, selectedBOR, enableModerationSwitch.isChecked());
            }
        });

        // Labels are filled from the default values before the rows become clickable.
        updateMessageTTLText();
        ttlButton.setOnClickListener(v -> showMessageTTLDialog());


        updateMessageBORText();
        borButton.setOnClickListener(v -> showMessageBORDialog());

        //hide and turn off the moderation option if rooms can not be created
        if (!SelrofenConfig.INSTANCE.canCreateRoom()) {
            enableModerationLayout.setVisibility(View.GONE);
            enableModerationSwitch.setChecked(false);
        }

        return view;
    }

    private void updateMessageTTLText() {
        String value = CoreUtils.formatTTLForLabel(getContext(), selectedTTL, true);
        // Any non-positive TTL replaces the formatted text with the not-available string.
        if (selectedTTL <= 0) {
            value = getString(R.string.not_available);
        }
        ttlText.setText(value);
    }

    private void updateMessageBORText() {
        // Unlike the TTL label, the BOR label is always formatted, including for zero.
        String value = CoreUtils.formatTTLForLabel(getContext(), selectedBOR, true);
        borText.setText(value);
    }

    private void showRoomNameTooLong() {
        roomName.setError(getString(R.string.room_name_must_be_less_than_54_characters));
    }

    private void showRoomDescriptionTooLong() {
        roomDescription.setError(getString(R.string.room_description_must_be_less_than_140_characters));
    }

    private void showMessageTTLDialog() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // A dialog already shown under this tag means a second tap is ignored, so dialogs don't
        // stack.
        Fragment frag = manager.findFragmentByTag(getString(R.string.message_timer_menu_title));
        if (frag != null) {
            return;
        }

        MessageTimerDialog timerDialog = new MessageTimerDialog();
        timerDialog.setMessageTimerDialogListener(new MessageTimerDialog.MessageTimerDialogListener() {
            @Override
            public long getCurrentValue() {
                return selectedTTL;
            }

            @Override
            public void messageTimerSelected(long selectedValue) {
                // Picking the value already selected changes nothing.
                if (selectedValue == selectedTTL) {
                    return;
                }
                // The custom sentinel opens a free-entry dialog instead of storing the sentinel
                // itself.
                if (selectedValue == MessageTimerDialog.EXPIRATION_CUSTOM) {
                    ExpirationDialog expDialog = ExpirationDialog.newInstance();
                    expDialog.setCallback(new ExpirationDialog.Callback() {
                        @Override
                        public void onValueEntered(long newValueSeconds) {
                            // Custom values are stored directly, without the preset ordering check
                            // below; the limits are instead supplied to the dialog through the
                            // bounds methods.
                            updateBorTTLText(newValueSeconds, false);
                        }

                        @Override
                        public long getMinimumValueSeconds() {
                            // minimum ttl is at least the bor and never below 60 seconds
                            return Math.max(60L, selectedBOR);
                        }

                        @Override
                        public long getMaximumValueSeconds() {
                            // The upper bound comes only from config and does not depend on the
                            // BOR.
                            return SelrofenConfig.INSTANCE.getMaxEnvelopeTTL();
                        }

                        @Override
                        public TimerType getTimerType() {
                            return TimerType.TTL;
                        }
                    });
                    expDialog.show(getFragmentManager(), ExpirationDialog.class.getSimpleName());
                } else {
                    // make sure "ttl" is larger than "bor" since no point having ttl smaller. bor should be smaller than ttl
                    // the bor is ZERO, or
                    // the new TTL is LARGER than bor
                    String alertDialogTitle = null;
                    String alertDialogContent = null;
                    boolean errorDuringCheck = false;

                    // With BOR 300, a TTL of 300 is rejected and 600 accepted; with BOR 0 any TTL
                    // passes.
                    if (selectedBOR > 0 && selectedValue <= selectedBOR) {
                        alertDialogTitle = String.format(getString(R.string.error_message_timer_title), getString(R.string.error_message_timer_ttl));
                        alertDialogContent = String.format(getString(R.string.error_message_timer_content),
                                getString(R.string.error_message_timer_ttl), getString(R.string.error_message_timer_larger), getString(R.string.error_message_timer_bor));
                        errorDuringCheck = true;
                    }

                    if (!errorDuringCheck) {
                        // update the value and text
                        updateBorTTLText(selectedValue, false);
                    } else {
                        // Always true when errorDuringCheck is set, since both strings are
                        // assigned together.
                        if (alertDialogTitle != null && alertDialogContent != null) {
                            showAlert(alertDialogTitle, alertDialogContent);
                        }
                    }

                }
            }

            @Override
            public TimerType getTimerType() {
                return TimerType.TTL;
            }
        });
        // The tag is the same string looked up at the top, which makes the duplicate guard work.
        timerDialog.show(manager, getString(R.string.message_timer_menu_title));
    }

    private void showMessageBORDialog() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment frag = manager.findFragmentByTag(getString(R.string.message_bor_menu_title));
        if (frag != null) {
            return;
        }

        MessageTimerDialog timerDialog = new MessageTimerDialog();
        timerDialog.setMessageTimerDialogListener(new MessageTimerDialog.MessageTimerDialogListener() {
            @Override
            public long getCurrentValue() {
                return selectedBOR;
            }

            @Override
            public void messageTimerSelected(long selectedValue) {
                // Same guard as for TTL: reselecting the current BOR is a no-op.
                if (selectedValue == selectedBOR) {
                    return;
                }
                if (selectedValue == MessageTimerDialog.EXPIRATION_CUSTOM) {
                    ExpirationDialog expDialog = ExpirationDialog.newInstance();
                    expDialog.setCallback(new ExpirationDialog.Callback() {
                        @Override
                        public void onValueEntered(long newValueSeconds) {
                            // As with TTL, a custom BOR skips the preset check and relies on the
                            // bounds given below.
                            updateBorTTLText(newValueSeconds, true);
                        }

                        // The lower bound is 0 only when the config default BOR is 0, letting the
                        // user turn burn-on-read off; otherwise it is 1.
                        @Override
                        public long getMinimumValueSeconds() {
                            //if we are not allowing bor, set min value to 0
                            if (SelrofenConfig.INSTANCE.getDefaultBurnOnReadTTL() == 0) {
                                return 0;
                            }
                            return 1;
                        }

                        @Override
                        public long getMaximumValueSeconds() {
                            //max value is the ttl
                            long maxVal = selectedTTL;
                            //if max bor is set, max value is set to the min between ttl and max bor
                            if (SelrofenConfig.INSTANCE.getMaxBurnOnReadTTL() != 0) {
                                // A zero max BOR means no extra cap; with TTL 86400 and max BOR
                                // 3600 the bound is 3600, and with TTL 600 it is 600.
                                maxVal = Math.min(maxVal, SelrofenConfig.INSTANCE.getMaxBurnOnReadTTL());
                            }
                            return maxVal;
                        }

                        @Override
                        public TimerType getTimerType() {
                            return TimerType.BOR;
                        }
                    });
                    expDialog.show(getFragmentManager(), ExpirationDialog.class.getSimpleName());
                } else {
                    // make sure "bor" is smaller than "ttl" since no point having bor larger than ttl

                    String alertDialogTitle = null;
                    String alertDialogContent = null;
                    boolean errorDuringCheck = false;

                    // With TTL 3600, a BOR of 3600 is rejected and 1800 accepted; a BOR of 0
                    // always passes, as does any BOR when TTL is 0 or below.
                    if (selectedTTL > 0 && selectedValue != 0 && selectedValue >= selectedTTL) {
                        alertDialogTitle = String.format(getString(R.string.error_message_timer_title), getString(R.string.error_message_timer_bor));
                        alertDialogContent = String.format(getString(R.string.error_message_timer_content), getString(R.string.error_message_timer_bor),
                                getString(R.string.error_message_timer_smaller), getString(R.string.error_message_timer_ttl));
                        errorDuringCheck = true;
                    }

                    if (!errorDuringCheck) {
                        // update the value and text
                        updateBorTTLText(selectedValue, true);
                    } else {
                        if (alertDialogTitle != null && alertDialogContent != null) {
                            showAlert(alertDialogTitle, alertDialogContent);
                        }
                    }
                }
            }

            @Override
            public TimerType getTimerType() {
                return TimerType.BOR;
            }
        });
        timerDialog.show(manager, getString(R.string.message_bor_menu_title));
    }

    /**
     * update the text value for ttl/bor and the field selectedTTL/selectedBOR
     */
    private void updateBorTTLText(long newValue, boolean isBor) {
        // The only place either timer field changes, so the stored value and its label stay in
        // step.
        if (isBor) {
            selectedBOR = newValue;
            updateMessageBORText();
        } else {
            selectedTTL = newValue;
            updateMessageTTLText();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked first, and a parent fragment that implements the interface
        // takes precedence over it.
        if (context instanceof OnCreateRoomFragmentListener)
            mListener = (OnCreateRoomFragmentListener) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OnCreateRoomFragmentListener) {
                mListener = (OnCreateRoomFragmentListener) getParentFragment();
            }
        }
        // Attaching where neither the host nor the parent implements the interface fails here
        // rather than later at the click.
        if (mListener == null) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference after detach keeps the fragment from calling a host it no longer
        // belongs to.
        mListener = null;
    }

    /**
     * @return A new instance of fragment CreateRoomFragment.
     */
    public static CreateRoomFragment newInstance() {

        // The multi-select mode is stored under the "contactSelectMode" key in the fragment's
        // arguments.
        Bundle args = new Bundle();
        args.putSerializable("contactSelectMode", ContactsFragment.SelectMode.Multi);
        CreateRoomFragment createRoomOptionsFragment = new CreateRoomFragment();
        createRoomOptionsFragment.setArguments(args);

        return createRoomOptionsFragment;
    }
}
