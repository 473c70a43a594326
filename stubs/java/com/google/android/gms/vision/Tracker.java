// Stand-in for Google Play services (a program on the phone that Robolectric lacks): follows one
// detected item over the frames (see MultiProcessor). All callbacks do nothing by default.
package com.google.android.gms.vision;

public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
