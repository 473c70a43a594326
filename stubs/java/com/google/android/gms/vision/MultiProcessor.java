// Stand-in for Google Play services (a program on the phone that Robolectric lacks): keeps one
// Tracker per detected item id. A new id gets a tracker from the factory and onNewItem, an id seen
// again gets onUpdate, and an id no longer detected gets onMissing then onDone.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class MultiProcessor<T> implements Detector.Processor<T> {

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {

        private final Factory<T> mFactory;

        public Builder(Factory<T> factory) {
            mFactory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(mFactory);
        }
    }

    private final Factory<T> mFactory;
    private final SparseArray<Tracker<T>> mTrackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        mFactory = factory;
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = mTrackers.get(id);
            if (tracker == null) {
                tracker = mFactory.create(item);
                mTrackers.put(id, tracker);
                tracker.onNewItem(id, item);
            } else {
                tracker.onUpdate(detections, item);
            }
        }
        for (int i = mTrackers.size() - 1; i >= 0; i--) {
            if (items.indexOfKey(mTrackers.keyAt(i)) < 0) {
                Tracker<T> tracker = mTrackers.valueAt(i);
                mTrackers.removeAt(i);
                tracker.onMissing(detections);
                tracker.onDone();
            }
        }
    }

    @Override
    public synchronized void release() {
        for (int i = 0; i < mTrackers.size(); i++) {
            mTrackers.valueAt(i).onDone();
        }
        mTrackers.clear();
    }
}
