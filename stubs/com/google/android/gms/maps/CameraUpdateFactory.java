// Stand-in for the Google Maps Android API class of the same name (Google Play services draws the
// real map; these machines lack it). It keeps what the app gives it so that a run can read it back;
// it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(c -> new CameraPosition.Builder(c).zoom(zoom).build());
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(c -> new CameraPosition.Builder(c).target(latLng).build());
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(c -> position);
    }
}
