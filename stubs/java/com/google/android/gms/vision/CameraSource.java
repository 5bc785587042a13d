// Replacement for Play Services Vision (not served by any registry here): a camera source
// stand-in. There is no vision engine here, so starting it shows no preview and detects nothing.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    private final Detector<?> mDetector;

    private CameraSource(Detector<?> detector) {
        mDetector = detector;
    }

    /** Fails when the detector cannot work (always the case here). */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (mDetector == null || !mDetector.isOperational()) {
            throw new IOException("No vision engine available");
        }
        return this;
    }

    /** Nothing runs, so there is nothing to stop. */
    public void stop() {
    }

    public static class Builder {
        private final Detector<?> mDetector;

        public Builder(Context context, Detector<?> detector) {
            mDetector = detector;
        }

        /**
         * The flag is ignored here, while the real builder applies autofocus to the camera.
         */
        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        /**
         * This is ignored as well, so no preview size is requested.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(mDetector);
        }
    }
}
