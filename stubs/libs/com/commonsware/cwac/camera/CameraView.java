// Stand-in for the CWAC camera library's CameraView (not served by any registry here). A camera
// is a device: this plain stand-in has no camera behind it, shows nothing and never delivers a
// preview frame, so a registered PreviewCallback is simply never called.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    private PreviewCallback previewCallback;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the frame listener; null removes it. */
    public void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    /** Receives each preview frame. */
    public interface PreviewCallback {
        void onPreview(Preview preview);
    }

    /** One preview frame: raw luminance-first bytes in sensor order, with the screen orientation. */
    public static class Preview {
        private byte[] data;
        private int width;
        private int height;
        private int orientation;

        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** A android.content.res.Configuration ORIENTATION_* value. */
        public int getOrientation() {
            return orientation;
        }
    }
}
