// Replacement for Play Services Vision (not served by any registry here): a detector stand-in.
// There is no vision engine here, so a detector never reports anything.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> mItems;

        public Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }

    private Processor<T> mProcessor = null;

    /**
     * The processor is stored but never handed detections here, while the real detector feeds it
     * frame results.
     */
    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    public void release() {
        Processor<T> processor = mProcessor;
        mProcessor = null;
        if (processor != null) {
            processor.release();
        }
    }

    /** False: no vision engine is present. */
    public boolean isOperational() {
        return false;
    }
}
