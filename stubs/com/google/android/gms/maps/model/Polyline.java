// Stand-in for the Google Maps Android API class of the same name (Google Play services draws the
// real map; these machines lack it). It keeps what the app gives it so that a run can read it back;
// it draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> onMap;
    private final List<LatLng> points;
    private final int color;

    /** Made by GoogleMap.addPolyline; onMap is the map's polyline list, which remove() leaves. */
    public Polyline(PolylineOptions options, List<Polyline> onMap) {
        this.onMap = onMap;
        points = new ArrayList<>(options.points);
        color = options.color;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getColor() { return color; }

    public void remove() {
        onMap.remove(this);
    }
}
