/*
 * Shows an indeterminate progress dialog that the user cannot cancel. With a non-empty message it
 * builds a ProgressDialog showing the text. Otherwise it builds a bare, untitled Dialog whose only
 * content is a spinner tinted with the theme's accent colour. The message travels through the
 * fragment arguments, which stay unset when there is no message.
 */
package com.selrofen.enterprise.base.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.util.ViewUtil;

public class ProgressDialogFragment extends DialogFragment {
    private static final String EXTRA_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // An empty or null message leaves getArguments() null, which is why onCreateDialog checks
        // it before reading.
        if (!TextUtils.isEmpty(message)) {
            Bundle args = new Bundle();
            args.putString(EXTRA_MESSAGE, message);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString(EXTRA_MESSAGE);
        }
        Dialog dialog;
        // The message presence decides the dialog kind: text plus spinner, or spinner alone.
        if (!TextUtils.isEmpty(message)) {
            dialog = createMessageProgressDialog(getActivity(), message);
        } else {
            dialog = createEmptyProgressDialog(getActivity());
        }

        // Cancellation is blocked on the dialog itself and on the fragment, so neither back press
        // nor an outside touch closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    @SuppressWarnings("deprecation")
    private Dialog createMessageProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);

        // The window background is removed so only the progress dialog's own content is drawn.
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
        }

        return dialog;
    }

    private Dialog createEmptyProgressDialog(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        // 16 dp is converted to pixels; for example, at a density of 2.0 one dp is 2 px, giving 32
        // px of padding on each side.
        int padding =
          (int) (16 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
        progressBar.setPadding(padding, padding, padding, padding);
        progressBar.setIndeterminate(true);

        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        // SRC_ATOP tints the spinner's visible pixels with the resolved colorAccent attribute
        // while keeping its shape.
        progressDrawable.setColorFilter(ViewUtil.getAttributeColor(context, R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP);
        progressBar.setIndeterminateDrawable(progressDrawable);

        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or the window setup
        // fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);

        return dialog;
    }
}
