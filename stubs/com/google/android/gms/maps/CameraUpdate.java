// Stand-in for the Google Maps Android API class of the same name (Google Play services draws the
// real map; these machines lack it). It keeps what the app gives it so that a run can read it back;
// it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
    final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }
}
