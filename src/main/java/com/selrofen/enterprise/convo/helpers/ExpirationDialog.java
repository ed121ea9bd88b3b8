/*
 * Asks the user for a duration as a number plus a unit chosen in a spinner, converts it to seconds
 * and passes it to a Callback once it falls within the callback's limits. The callback must be set
 * through setCallback before the fragment attaches: onAttach dismisses the fragment when it is
 * missing, and validation calls it without a null check. Validation reruns on every text edit and
 * unit change to show or clear an inline error. The positive button runs the same validation and,
 * only when it passes, delivers the seconds and dismisses.
 */
package com.selrofen.enterprise.convo.helpers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lanbetro.util.CoreUtils;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil;

import java.util.concurrent.TimeUnit;

public class ExpirationDialog extends DialogFragment {

  /**
   * The callback supplies the inclusive lower limit, the upper limit and the timer type, and
   * receives the accepted value in seconds.
   */
  public interface Callback {
    void onValueEntered(long timeInSeconds);

    long getMinimumValueSeconds();

    long getMaximumValueSeconds();

    TimerType getTimerType();
  }

  private Spinner unitSpinner;
  private TextInputLayout valueInputLayout;
  private EditText valueInput;
  private Callback callback;

  public static ExpirationDialog newInstance() {
    return new ExpirationDialog();
  }

  @SuppressLint("InflateParams") @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_expiration_input, null);
    unitSpinner = (Spinner) view.findViewById(R.id.unit_spinner);
    valueInputLayout = (TextInputLayout) view.findViewById(com.selrofen.pro.R.id.text_input_layout);
    valueInput = (EditText) view.findViewById(com.selrofen.pro.R.id.text_input);
    Button buttonPositive = (Button) view.findViewById(R.id.buttonPositive);
    Button buttonNegative = (Button) view.findViewById(R.id.buttonNegative);

    // Without a callback the timer type stays null, so the expiration title is used.
    TimerType timerType = callback != null ? callback.getTimerType() : null;
    int title = timerType == TimerType.BOR ? R.string.message_bor_dialog_title : R.string.message_timer_dialog_title;

    if (callback != null) {
      valueInputLayout.setHint(getString(callback.getTimerType() == TimerType.BOR ? R.string.hint_burn_on_read : R.string.hint_expiration));
    }

    // The drop-down rows are overridden so each one carries an accessibility description naming
    // its unit.
    ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.simple_spinner_item,
        getResources().getStringArray(R.array.dialog_list_expiration)) {
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = super.getDropDownView(position, convertView, parent);
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        text.setContentDescription(getString(R.string.accessibility_time_unit, text.getText()));
        return row;
      }
    };
    spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    unitSpinner.setAdapter(spinnerAdapter);
    // The default unit is index 2, hours, for BOR timers and index 3, days, otherwise, following
    // getSpinnerTimeUnit's mapping.
    if (callback != null) {
      if (callback.getTimerType() == TimerType.BOR) {
        unitSpinner.setSelection(2, false);
      } else {
        unitSpinner.setSelection(3, false);
      }
      TimeUnit unit = getSpinnerTimeUnit(unitSpinner.getSelectedItemPosition());
      unitSpinner.setContentDescription(getString(R.string.accessibility_time_unit, unit.name()));
    }
    unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        validateInput(/*submit*/false);
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {
        validateInput(/*submit*/false);
      }
    });
    valueInput.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
        validateInput(/*submit*/false);
      }
    });
    // The digits-only filter keeps parseLong from seeing signs or letters; a digit string too long
    // for it is treated as out of range in validateInput.
    valueInput.setFilters(new InputFilter[] { SelrofenEnterpriseUtil.getDigitsOnlyInputFilter() });
    // Submission goes through validation instead of closing directly, so invalid input keeps the
    // dialog open with its error.
    buttonPositive.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        validateInput(/*submit*/true);
      }
    });
    buttonNegative.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismiss();
      }
    });
    // No builder buttons are added; the layout's own positive and negative buttons handle submit
    // and cancel.
    return new AlertDialog.Builder(getContext())
        .setTitle(title)
        .setView(view)
        .show();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Dismissing here keeps validateInput from running against a null callback.
    if (callback == null) {
      dismiss();
    }
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  private void validateInput(boolean submit) {
    // The previous error is cleared first, so valid input or an emptied field removes a stale
    // message.
    valueInputLayout.setError(null);

    // The spinner's description is refreshed on each change to name the currently selected unit.
    TimeUnit unit = getSpinnerTimeUnit(unitSpinner.getSelectedItemPosition());
    unitSpinner.setContentDescription(getString(R.string.accessibility_time_unit, unit.name()));

    // An empty field, or a number too long for a long, becomes -1, which validation always rejects;
    // no error is shown for the empty field.
    long selectedNumber;
    try {
      selectedNumber = TextUtils.isEmpty(valueInput.getText()) ? -1 : Long.parseLong(valueInput.getText().toString());
    } catch (NumberFormatException e) {
      selectedNumber = -1;
    }
    // Conversion follows TimeUnit, for example 3 HOURS gives 10800 seconds; the -1 sentinel stays
    // negative in every unit, and very large products saturate at Long.MAX_VALUE.
    long seconds = unit.toSeconds(selectedNumber);
    if (validateInput(seconds, callback.getMinimumValueSeconds(), callback.getMaximumValueSeconds(), callback.getTimerType() == TimerType.BOR)) {
      if (submit) {
        callback.onValueEntered(seconds);
        dismiss();
      }
    } else {
      // The error names the timer kind and shows the minimum and maximum formatted as readable
      // durations.
      if (!TextUtils.isEmpty(valueInput.getText())) {
        valueInputLayout.setError(getString(R.string.error_message_timer_limitation, getString(callback.getTimerType() == TimerType.BOR ?
                R.string.error_message_timer_bor :
                R.string.error_message_timer_ttl),
            CoreUtils.formatTTLForLabel(getContext(), callback.getMinimumValueSeconds(), true),
            CoreUtils.formatTTLForLabel(getContext(), callback.getMaximumValueSeconds(), true)));
      }
    }
  }

  /**
   * Unknown indexes fall back to SECONDS, including the -1 a spinner reports when nothing is
   * selected.
   */
  private TimeUnit getSpinnerTimeUnit(int index) {
    switch (index) {
      case 0:
        return TimeUnit.SECONDS;
      case 1:
        return TimeUnit.MINUTES;
      case 2:
        return TimeUnit.HOURS;
      case 3:
        return TimeUnit.DAYS;
      default:
        return TimeUnit.SECONDS;
    }
  }

  /**
   * Any negative value fails. The lower bound is inclusive in both cases, but the upper bound is
   * exclusive only for BOR. With a maximum of 86400, for example, 86400 is accepted for an
   * expiration timer and rejected for BOR.
   */
  private boolean validateInput(long seconds, long minValueSeconds, long maxValueSeconds, boolean isMessageBor) {
    if (seconds <= -1) {
      return false;
    }
    return isMessageBor ? seconds < maxValueSeconds && seconds >= minValueSeconds : seconds <= maxValueSeconds && seconds >= minValueSeconds;
  }
}
