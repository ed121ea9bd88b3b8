// Stand-in for the CWAC camera library's CameraView (not served by any registry here). It shows
// nothing; while a PreviewCallback is set it opens the device's camera (android.hardware.Camera)
// and hands each preview frame the camera delivers to the callback, with the camera's preview size
// and the screen orientation. Under Robolectric the camera delivers a frame when the test gives it
// one (ShadowCamera.invokePreviewCallback on getCamera()).
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    private volatile PreviewCallback previewCallback;
    private Camera camera;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the frame listener; null removes it and releases the camera. */
    public synchronized void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
        if (callback == null) {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            return;
        }
        if (camera == null) {
            camera = Camera.open();
            camera.setPreviewCallback((data, cam) -> {
                PreviewCallback listener = previewCallback;
                if (listener == null) return;
                Camera.Size size = cam.getParameters().getPreviewSize();
                listener.onPreview(new Preview(data, size.width, size.height, getResources().getConfiguration().orientation));
            });
            camera.startPreview();
        }
    }

    /** The device camera behind this view while a preview callback is set, else null. */
    public synchronized Camera getCamera() {
        return camera;
    }

    /** Receives each preview frame. */
    public interface PreviewCallback {
        void onPreview(Preview preview);
    }

    /** One preview frame: raw luminance-first bytes in sensor order, with the screen orientation. */
    public static class Preview {
        private final byte[] data;
        private final int width;
        private final int height;
        private final int orientation;

        Preview(byte[] data, int width, int height, int orientation) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
        }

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
