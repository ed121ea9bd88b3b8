/*
 * Builds an AlertDialog from a title and message kept in the fragment arguments, plus optional
 * button listeners and labels held in instance fields. The chained setters fill those fields, and
 * onCreateDialog reads them once when it builds the dialog, so the setters must run before the
 * dialog is created. A positive button is always present. The negative and neutral buttons appear
 * only when their listeners are set.
 */
package com.selrofen.enterprise.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selrofen.enterprise.R;

public class AlertDialogFragment extends DialogFragment {

  private static final String EXTRA_TITLE = "title";
  private static final String EXTRA_MESSAGE = "message";

  private DialogInterface.OnClickListener neutralButtonListener;
  private DialogInterface.OnClickListener positiveButtonListener;
  private DialogInterface.OnClickListener negativeButtonListener;
  private CharSequence positiveButtonText;
  private CharSequence negativeButtonText;
  private CharSequence neutralButtonText;

  /**
   * The flag is inverted before it reaches setCancelable, so passing true stops back-press and
   * outside-tap dismissal.
   */
  public static AlertDialogFragment newInstance(String title, String message, boolean isNonCancelable) {
    AlertDialogFragment fragment = new AlertDialogFragment();
    Bundle args = new Bundle();
    args.putString(EXTRA_TITLE, title);
    args.putString(EXTRA_MESSAGE, message);
    fragment.setArguments(args);
    fragment.setCancelable(!isNonCancelable);
    return fragment;
  }

  /**
   * The two-argument form always yields a cancelable dialog.
   */
  public static AlertDialogFragment newInstance(String title, String message) {
    return newInstance(title, message, false);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = getArguments().getString(EXTRA_TITLE);
    String message = getArguments().getString(EXTRA_MESSAGE);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // One of three positive buttons is chosen: the custom label with its listener, the OK label
    // with the listener, or the OK label with a listener that only dismisses. A label set without
    // a listener is ignored.
    if (positiveButtonListener != null && !TextUtils.isEmpty(positiveButtonText)) {
      builder.setPositiveButton(positiveButtonText, positiveButtonListener);
    } else if (positiveButtonListener != null) {
      builder.setPositiveButton(getString(R.string.dialog_button_ok), positiveButtonListener);
    } else {
      builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
    }
    // The negative button is added only when a listener exists; without a non-empty label it falls
    // back to the cancel string resource.
    if (negativeButtonListener != null && !TextUtils.isEmpty(negativeButtonText)) {
      builder.setNegativeButton(negativeButtonText, negativeButtonListener);
    } else if (negativeButtonListener != null) {
      builder.setNegativeButton(R.string.dialog_button_cancel, negativeButtonListener);
    }
    // The neutral button has no default label, so it needs both a listener and a non-empty label
    // to appear.
    if (neutralButtonListener != null && !TextUtils.isEmpty(neutralButtonText)) {
      builder.setNeutralButton(neutralButtonText, neutralButtonListener);
    }

    // A null or empty title or message is left off the dialog rather than shown blank.
    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
    }

    if (!TextUtils.isEmpty(message)) {
      builder.setMessage(message);
    }
    return builder.create();
  }

  /**
   * Each setter returns this so calls can be chained after newInstance; changes made after the
   * dialog is built have no effect on it.
   */
  public AlertDialogFragment setPositiveButtonListener(
      DialogInterface.OnClickListener positiveButtonListener) {
    this.positiveButtonListener = positiveButtonListener;
    return this;
  }

  public AlertDialogFragment setNegativeButtonListener(
      DialogInterface.OnClickListener negativeButtonListener) {
    this.negativeButtonListener = negativeButtonListener;
    return this;
  }

  public AlertDialogFragment setNeutralButtonListener(DialogInterface.OnClickListener neutralButtonListener) {
    this.neutralButtonListener = neutralButtonListener;
    return this;
  }

  public AlertDialogFragment setPositiveButtonText(CharSequence positiveButtonText) {
    this.positiveButtonText = positiveButtonText;
    return this;
  }

  public AlertDialogFragment setNegativeButtonText(CharSequence negativeButtonText) {
    this.negativeButtonText = negativeButtonText;
    return this;
  }

  public AlertDialogFragment setNeutralButtonText(CharSequence neutralButtonText) {
    this.neutralButtonText = neutralButtonText;
    return this;
  }
}
