/*
 * Base list fragment that gives subclasses progress and alert dialog helpers shown through the
 * host activity's support fragment manager. Whether a progress dialog was showing is kept in a
 * static flag shared by every instance. onSaveInstanceState writes this flag into the bundle, and
 * a subclass calls checkIfToShowProgressDialog with the restored bundle to bring back an untitled
 * progress dialog. Alerts built here are kept in alertDialog so dismissAlert can close them. The
 * cancelable showAlert variant instead hands off to the host BaseActivity.
 */
package com.selrofen.enterprise.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.ListFragment;

import com.selrofen.enterprise.base.dialog.AlertDialogFragment;
import com.selrofen.enterprise.base.dialog.ProgressDialogFragment;
import com.selrofen.enterprise.dialog.UserProfileDialogFragment;

/**
 * Base list fragment class providing shared progress and alert dialog helpers.
 * When extending this class the setListAdapter must still be called on the derived class.
 */
public class BaseLegacyListFragment extends ListFragment implements UserProfileDialogFragment.ProfileDialogCallback {

    public static final int REQUEST_CREATE_NEW_LIST_ITEM = 1000;

    public static final String BUNDLE_SHOWING_PROGRESS_DIALOG = "showingProgressDialog";
    public static final String BUNDLE_ROOM_OPTYPE = "RoomOpType";

    protected ProgressDialogFragment progressDialog;
    protected AlertDialogFragment alertDialog;

    /**
     * Static, so its value is shared by every instance and outlives any single fragment.
     */
    public static boolean showingProgressDialog = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    /**
     * Every request code, including REQUEST_CREATE_NEW_LIST_ITEM, falls through to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onProfileDialogDismissed(final boolean bOk, final String userId) {
        // empty method, used for the child classes to override.
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        instanceState.putBoolean(BUNDLE_SHOWING_PROGRESS_DIALOG, showingProgressDialog);
    }

    /**
     * Call with the bundle from creation. A null bundle (first launch) leaves the static flag as
     * it is and shows nothing.
     */
    protected void checkIfToShowProgressDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            showingProgressDialog = savedInstanceState.getBoolean(BUNDLE_SHOWING_PROGRESS_DIALOG);
            //noinspection unused
            int currentRoomOpType = savedInstanceState.getInt(BUNDLE_ROOM_OPTYPE);
            if (showingProgressDialog) {
                showProgress(null);
            }
        }
    }

    /**
     * Closes any earlier progress dialog first, so two are never stacked. Needs the fragment to be
     * attached, because getActivity() is dereferenced.
     */
    protected void showProgress(final String title) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialogFragment.newInstance(title);
        progressDialog.show(getActivity().getSupportFragmentManager(), "ProgressDialogFragment");
    }

    /**
     * An empty or null title rebuilds the dialog with no title. Any other title is set as the
     * message on the existing dialog, which is cast to ProgressDialog. Nothing happens if no
     * progress dialog was created.
     */
    protected void updateProgress(final String title) {
        if (progressDialog != null) {
            if (TextUtils.isEmpty(title)) {
                dismissProgress();
                showProgress(title);
            } else {
                ((ProgressDialog) progressDialog.getDialog()).setMessage(title);
            }
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Null title or body become "" before the fragment is built.
     */
    protected void showAlert(final String title, final String body) {
        alertDialog = AlertDialogFragment.newInstance(
                title == null ? "" : title, body == null ? "" : body);
        alertDialog.show(getActivity().getSupportFragmentManager(), "AlertDialogFragment");
    }


    protected void showAlert(final String title, final String body, String yesButtonText, DialogInterface.OnClickListener yesButtonListener) {
        alertDialog = AlertDialogFragment.newInstance(title == null ? "" : title, body == null ? "" : body)
                .setPositiveButtonText(yesButtonText)
                .setPositiveButtonListener(yesButtonListener);
        alertDialog.show(getActivity().getSupportFragmentManager(), "AlertDialogFragment");
    }

    protected void showAlert(final String title,
                             final String body,
                             String yesButtonText,
                             DialogInterface.OnClickListener yesButtonListener,
                             String noButtonText,
                             DialogInterface.OnClickListener noButtonListener) {
        alertDialog = AlertDialogFragment.newInstance(title == null ? "" : title, body == null ? "" : body)
                .setPositiveButtonText(yesButtonText)
                .setPositiveButtonListener(yesButtonListener)
                .setNegativeButtonText(noButtonText)
                .setNegativeButtonListener(noButtonListener);
        alertDialog.show(getActivity().getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * Does nothing when the fragment is not added. The alert is owned by the activity, so
     * alertDialog is not set and dismissAlert cannot close it.
     */
    protected void showAlert(final String title, final String body, String yesButtonText, DialogInterface.OnClickListener yesButtonListener, final boolean isCancelable) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showAlert(title, body, isCancelable, yesButtonText, yesButtonListener);
        }
    }

    /**
     * Clears the reference even when it was already null, so a repeat call is harmless.
     */
    protected void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }
}
