// Stand-in for the Google Maps Android API class of the same name (Google Play services draws the
// real map; these machines lack it). It keeps what the app gives it so that a run can read it back;
// it draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private boolean visible, infoWindowShown;
    private Object tag;

    /** Made by GoogleMap.addMarker; onMap is the map's marker list, which remove() leaves. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.onMap = onMap;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latLng) { position = latLng; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }

    public void remove() {
        infoWindowShown = false;
        onMap.remove(this);
    }
}
