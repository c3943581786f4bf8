// Stand-in for the Google Maps Android API class of the same name (Google Play services draws the
// real map; these machines lack it). It keeps what the app gives it so that a run can read it back;
// it draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled, compassEnabled, mapToolbarEnabled, zoomControlsEnabled, indoorLevelPickerEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPickerEnabled = enabled; }
}
