/*
 * Binds views from the file upload confirmation layout to the activity's fields, and clears them
 * again. A constructor finds each view by id under a source view, checks its type where one is
 * given, and stores it in the target activity. unbind then drops the target and nulls each of
 * those fields. Binding must come first, and unbind may run only once.
 */
package com.selrofen.enterprise.messages.files;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrofen.enterprise.R;

import pl.droidsonroids.gif.GifImageView;

public class FileUploadConfirmationActivity_ViewBinding implements Unbinder {
    private FileUploadConfirmationActivity target;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set when this runs.
     */
    public FileUploadConfirmationActivity_ViewBinding(FileUploadConfirmationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup throws, naming the field, if its id is missing from source or the view has the
     * wrong type, so binding stops at the first view the layout lacks.
     */
    public FileUploadConfirmationActivity_ViewBinding(FileUploadConfirmationActivity target, View source) {
        this.target = target;

        target.imageContainer = Utils.findRequiredView(source, R.id.imageContainer, "field 'imageContainer'");
        target.image = Utils.findRequiredViewAsType(source, R.id.imageToUpload, "field 'image'", GifImageView.class);
        target.fileContainer = Utils.findRequiredView(source, R.id.fileContainer, "field 'fileContainer'");
        target.fileExtensionText = Utils.findRequiredViewAsType(source, R.id.fileDownloadExtensionText, "field 'fileExtensionText'", TextView.class);
        target.fileNameText = Utils.findRequiredViewAsType(source, R.id.fileInfoNameText, "field 'fileNameText'", TextView.class);
        target.fileSizeText = Utils.findRequiredViewAsType(source, R.id.fileInfoSizeText, "field 'fileSizeText'", TextView.class);
        // The two buttons resolve their ids through com.selrofen.pro.R, so those ids must exist in
        // the inflated layout.
        target.cancelButton = Utils.findRequiredViewAsType(source, com.selrofen.pro.R.id.cancelButton, "field 'cancelButton'", Button.class);
        target.confirmButton = Utils.findRequiredViewAsType(source, com.selrofen.pro.R.id.confirmButton, "field 'confirmButton'", Button.class);
    }

    @Override
    public void unbind() {
        FileUploadConfirmationActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageContainer = null;
        target.image = null;
        target.fileContainer = null;
        target.fileExtensionText = null;
        target.fileNameText = null;
        target.fileSizeText = null;
        target.cancelButton = null;
        target.confirmButton = null;
    }
}
