// Stand-in for the Google Maps Android API class of the same name (Google Play services draws the
// real map; these machines lack it). It keeps what the app gives it so that a run can read it back;
// it draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** Hands the map to the callback on the main thread, as the real fragment does once loaded. */
    public void getMapAsync(OnMapReadyCallback callback) {
        map.context = getActivity();
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Stand-in only: the map this fragment shows, so that a run can read it back. */
    public GoogleMap getStandInMap() {
        return map;
    }
}
