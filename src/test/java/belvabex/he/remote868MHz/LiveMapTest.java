/*
 * Drives the live map screen under Robolectric with native graphics. Tests feed it simulated user
 * positions and frames from a Receiver868MHz. They then read back the GoogleMap's markers, tracks,
 * info windows and camera, along with the activities and toasts it produces. Each test first fills
 * the receiver, map and gmap fields, either through openLiveMap or by hand, because the helpers
 * read them. Tests call tick after sending frames and before reading markers, and idle after a
 * simulated user position.
 */
package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

import belvabex.he.remote868MHz.Model.BLETrafficStats;
import belvabex.he.remote868MHz.Model.PetLocationHistory;
import belvabex.he.remote868MHz.Persistance.LocationOnMapDBAdapter;
import receiver.Receiver868MHz;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveMapTest extends AppRun {
    /**
     * Fake radio module the map is connected to; tests push pet frames through it.
     */
    Receiver868MHz receiver;
    GoogleMapActivity map;
    GoogleMap gmap;

    /**
     * Must run before markerTitled, tick or spanColor, since those read the map and gmap fields
     * set here.
     */
    void openLiveMap() throws Exception {
        receiver = newReceiver();
        map = connect(launch(), receiver);
        gmap = mapOf(map, R.id.map);
    }

    /**
     * Builds a Location for the best provider found with an empty Criteria. Passing false means
     * disabled providers count too. It then delivers the location through the shadow
     * LocationManager to every registered listener.
     */
    static void userAt(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(lm.getBestProvider(new Criteria(), false));
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(lm).simulateLocation(location);
        // Lets the main looper run the listener callbacks so the user marker is placed before the
        // caller looks for it.
        idle();
    }

    /**
     * Advances the map's main looper by one second, running any posted or delayed work due in that
     * window.
     */
    void tick() {
        shadowOf(map.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Returns the first marker whose title starts with the prefix, skipping untitled markers. The
     * prefix "Pet 1" would also match a later "Pet 10...", so callers pass enough text to be
     * unique.
     */
    Marker markerTitled(String prefix) {
        for (Marker m : gmap.getMarkers())
            if (m.getTitle() != null && m.getTitle().startsWith(prefix))
                return m;
        // Failing with AssertionError makes a missing marker fail the test with its prefix in the
        // message.
        throw new AssertionError("no marker " + prefix);
    }

    /**
     * Asks the map's own info window adapter to build the window for the marker, then reads the
     * spanned snippet in its second child view.
     */
    static int spanColor(Marker marker, GoogleMap gmap) {
        LinearLayout info = (LinearLayout) gmap.getInfoWindowAdapter().getInfoContents(marker);
        Spanned snippet = (Spanned) ((TextView) info.getChildAt(1)).getText();
        ForegroundColorSpan[] spans = snippet.getSpans(0, snippet.length(), ForegroundColorSpan.class);
        // Exactly one coloured span is expected; a second span would make the returned colour
        // ambiguous.
        assertEquals(1, spans.length);
        return spans[0].getForegroundColor();
    }

    @Test
    public void receivedLocationsBecomeMarkersTracksAndInfoWindows() throws Exception {
        // The stored "MapType" preference is written before the map opens, so the map must read it
        // at start.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("MapType", GoogleMap.MAP_TYPE_HYBRID).commit();
        openLiveMap();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, gmap.getMapType());
        userAt(48.0, 11.0);
        Marker user = markerTitled("User Position");
        assertTrue(user.isVisible());
        assertEquals(48.0, user.getPosition().latitude, 0);

        // Two positions for pet 1 give a two-point track; the marker follows the newest, 48.2.
        receiver.sendLocation(1, 48.1f, 11.0f, 7, 1);
        receiver.sendLocation(1, 48.2f, 11.0f, 7, 1);
        // The V2 frame carries the extra fields that add the battery line to pet 2's snippet.
        receiver.sendLocationV2(2, 48.0f, 11.1f, 8, 1, 500f, 4f, 45f, 0, 200);
        tick();
        Marker pet1 = markerTitled("Pet 1, Distance to user: ");
        assertEquals(48.2f, pet1.getPosition().latitude, 1e-5);
        assertTrue(pet1.getTitle(), pet1.getTitle().endsWith(" km"));
        Marker pet2 = markerTitled("Pet 2, ");
        assertTrue(pet2.getSnippet().contains("Battery left: "));
        List<Polyline> lines = gmap.getPolylines();
        assertEquals(2, lines.size());
        // Pet 2 has sent only one position so far, so the line with two points is pet 1's track.
        Polyline line1 = lines.get(0).getPoints().size() == 2 ? lines.get(0) : lines.get(1);
        assertEquals(Color.parseColor("#f44336"), line1.getColor());
        assertEquals(Color.BLUE, spanColor(pet2, gmap));

        // The same frame with the last argument lowered from 200 to 170 turns the snippet's span
        // from blue to red.
        receiver.sendLocationV2(2, 48.0f, 11.1f, 8, 1, 500f, 4f, 45f, 0, 170);
        tick();
        assertEquals(Color.RED, spanColor(pet2, gmap));

        // Leaving the map ends its location updates.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The activity itself is the LocationListener, registered while the map is open.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(map));
        close(map);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(map));
    }

    @Test
    public void mapOpensAfterTheLocationPermissionIsWithdrawn() throws Exception {
        receiver = newReceiver();
        Activity start = launch();
        close(connect(start, receiver));
        // Both location permissions are taken away after a first successful connect, before the
        // map is opened again.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Opening via the start-with-last button must still reach the map and show pets without
        // location access.
        start.findViewById(R.id.bttnStartMapWithLast).performClick();
        map = next(GoogleMapActivity.class);
        gmap = mapOf(map, R.id.map);
        receiver.sendLocation(1, 48.1f, 11.0f, 7, 1);
        tick();
        assertEquals(48.1f, markerTitled("Pet 1").getPosition().latitude, 1e-5);
    }

    @Test
    public void petThatDoesNotMoveBlinksItsBox() throws Exception {
        openLiveMap();
        receiver.sendLocation(3, 48.1f, 11.0f, 7, 1);
        tick();
        Marker pet3 = markerTitled("Pet 3");
        // Pixel (2, 24) lies in the marker box's border area, which is transparent while the pet
        // moves normally.
        assertEquals(Color.TRANSPARENT, pet3.getIcon().bitmap.getPixel(2, 24));
        // A no-movement frame starts the blink. The same Marker object is read again because its
        // icon is replaced in place.
        receiver.sendNoMovement(3, 1);
        tick();
        int first = pet3.getIcon().bitmap.getPixel(2, 24);
        tick();
        int second = pet3.getIcon().bitmap.getPixel(2, 24);
        // Consecutive one-second ticks show different colours, one of them black, so the border
        // alternates each tick.
        assertNotEquals(first, second);
        assertTrue(first == Color.BLACK || second == Color.BLACK);
    }

    @Test
    public void longClickPlacesANamedLocation() throws Exception {
        openLiveMap();
        // A long click asks for confirmation first; the positive button then opens
        // LocationAddingActivity with the clicked point.
        gmap.performLongClick(new LatLng(47.5, 10.5));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        LocationAddingActivity adding = next(LocationAddingActivity.class);
        adding.findViewById(R.id.bttnLocOK).performClick();
        // Saving with no name is refused with a toast, and the activity stays open.
        assertEquals("Location name cannot be empty !", lastToast());
        ((TextView) adding.findViewById(R.id.txtPet1Name)).setText("Home");
        adding.findViewById(R.id.bttnLocOK).performClick();
        // The name is typed into the field with id txtPet1Name.
        assertTrue(adding.isFinishing());
        // The map has to be resumed to reload places and draw the new "Home" marker at the clicked
        // coordinates.
        resume(map);
        Marker home = markerTitled("Home");
        assertEquals(47.5, home.getPosition().latitude, 0);
        assertEquals(10.5, home.getPosition().longitude, 0);
    }

    @Test
    public void locationsMenuShowsDistancesAndRemovesAllPlaces() throws Exception {
        openLiveMap();
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_Locations));
        // With no stored places the menu gives a toast instead of opening the distance table.
        assertTrue(lastToast().startsWith("No valid locations"));
        // Stored straight through the adapter, so only the resume below puts it on the map.
        new LocationOnMapDBAdapter(app()).CreateLocationOnMap("Gate", 48.0, 11.0);
        resume(map);
        // User and pet 1 are each offset 0.01° from the place, in longitude and latitude
        // respectively.
        userAt(48.0, 11.01);
        receiver.sendLocation(1, 48.01f, 11.0f, 7, 1);
        tick();
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_Locations));
        DistanceViewActivity distances = next(DistanceViewActivity.class);
        TableLayout table = (TableLayout) distances.findViewById(R.id.tableLayoutLocDistances);
        assertEquals(1, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals("Gate", ((TextView) row.getChildAt(0)).getText().toString());
        // Pet 1's column: 0.01° of latitude is about 1.11 km.
        assertEquals("1.11km", ((TextView) row.getChildAt(2)).getText().toString());
        // Pet 2 has no position, so its cell shows "-".
        assertEquals("-", ((TextView) row.getChildAt(3)).getText().toString());
        // 0.01° of longitude at 48° is about 1.11 × cos 48° ≈ 0.745 km, shown rounded as 0.75km.
        assertEquals("0.75km", ((TextView) row.getChildAt(11)).getText().toString());

        // Removing all places empties the table's database and closes the distance screen.
        distances.onOptionsItemSelected(new RoboMenuItem(R.id.menu_remove_all_locs));
        assertTrue(new LocationOnMapDBAdapter(app()).GetAllLocationOnMap().isEmpty());
        assertTrue(distances.isFinishing());
    }

    @Test
    public void trafficStatsTestPetAndAutoRotate() throws Exception {
        // Auto-rotate is enabled and an orientation sensor registered before the map opens, so the
        // map can find the sensor when it starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("AutoRotateLiveMap", true).commit();
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(orientation);
        openLiveMap();
        receiver.sendLocation(1, 48.1f, 11.0f, 7, 1);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ShowBLETrafficStats));
        // The expected toast text is built from the same counters the app reads, so it matches
        // whatever traffic earlier tests left.
        assertEquals("Received Bytes: " + BLETrafficStats.GetRxByteCount() + "\nReceived Frames: " + BLETrafficStats.GetRxFrameCount()
                + "\nSent Bytes: " + BLETrafficStats.GetTxByteCount() + "\nSent Frames: " + BLETrafficStats.GetTxFrameCount(), lastToast());
        assertTrue(BLETrafficStats.GetRxFrameCount() > 0);

        // The test-pet entry adds a second position for pet 1, at latitude 24.0, after the one
        // received just above.
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_test_pet));
        tick();
        assertEquals(2, PetLocationHistory.GetStoredLocation(1).length);
        assertEquals(24.0, markerTitled("Pet 1").getPosition().latitude, 0);

        // An azimuth of 123.4° is delivered to every listener of the orientation sensor.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{123.4f, 0, 0}).setTimestamp(1).build(), orientation);
        // The bearing comes out as exactly 123, so the fraction of the azimuth is not carried into
        // the camera.
        assertEquals(123f, gmap.getCameraPosition().bearing, 0);
        assertFalse(gmap.getCameraPosition().bearing == 0);
    }
}
