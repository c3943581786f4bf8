/*
 * Tests the history screen. Positions are written into the pet log after the app has started, then
 * a pet and a date period are chosen, and the resulting GoogleMap markers, track, camera and error
 * toasts are checked. Dates are entered as yyyy-MM-dd, and the period runs from the start of the
 * first day to the end of the last.
 */
package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import belvabex.he.remote868MHz.Model.PetLocation;
import belvabex.he.remote868MHz.Persistance.PetLogDBAdapter;

@RunWith(RobolectricTestRunner.class)
public class SelectHistoryTest extends AppRun {
    /**
     * Logs a position with 6 satellites and fix value 1, so it passes the satellite filter.
     */
    static PetLocation logged(int pet, String time, float lat) throws Exception {
        return logged(pet, time, lat, (byte) 6, (byte) 1);
    }

    static PetLocation logged(int pet, String time, float lat, byte sats, byte fix) throws Exception {
        // The text is parsed in the default time zone, matching how the screen turns its own date
        // fields into times.
        long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        return new PetLocation(pet, lat, 11f, ms, sats, fix);
    }

    /** The app's start sets up the database; the positions are logged; then View History. */
    SelectHistoryActivity openHistory(PetLocation... logs) throws Exception {
        Activity start = launch();
        new PetLogDBAdapter(app()).CreateLogEntryInBatch(Arrays.asList(logs));
        allowPermissionsAndLocation();
        start.findViewById(R.id.bttnViewHistory).performClick();
        return next(SelectHistoryActivity.class);
    }

    /**
     * Spinner positions count pets from 0, so position 0 is pet 1.
     */
    static void show(SelectHistoryActivity history, int petPosition, String from, String to) {
        ((Spinner) history.findViewById(R.id.sp_HistoryPet)).setSelection(petPosition);
        ((EditText) history.findViewById(R.id.et_HistoryStart)).setText(from);
        ((EditText) history.findViewById(R.id.et_HistoryEnd)).setText(to);
        history.findViewById(R.id.bttn_ShowHistory).performClick();
    }

    @Test
    public void showsOnlyThatPetsPositionsInThePeriodInOrder() throws Exception {
        // The history map type has its own preference, separate from the live map's.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("HistoryMapType", GoogleMap.MAP_TYPE_TERRAIN).commit();
        SelectHistoryActivity history = openHistory(
                logged(1, "2026-03-02 23:59:59", 48.3f), logged(1, "2026-03-01 00:00:00", 48.1f),
                logged(1, "2026-03-03 00:00:00", 48.9f), logged(1, "2026-02-28 23:59:59", 48.8f),
                logged(2, "2026-03-01 12:00:00", 47.0f), logged(1, "2026-03-01 12:00:00", 48.2f),
                logged(1, "2026-03-01 13:00:00", 48.4f, (byte) 0, (byte) 1),
                logged(1, "2026-03-01 14:00:00", 48.25f, (byte) 7, (byte) 0));
        GoogleMap map = mapOf(history, R.id.map_history);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        show(history, 0, "2026-03-01", "2026-03-02");

        // In the period the pet has the midnight start position, noon, 14:00 and the last second
        // of the end day. The midnight after the end day, the last second before the start day,
        // pet 2's row and the zero-satellite row are left out.
        List<Marker> markers = map.getMarkers();
        // Kept by satellites, not fix quality: 7 satellites with fix 0 shown, 0 satellites hidden.
        assertEquals(4, markers.size());
        assertEquals("2026-03-01 00:00:00", markers.get(0).getTitle());
        assertEquals("2026-03-01 14:00:00", markers.get(2).getTitle());
        assertEquals("2026-03-02 23:59:59", markers.get(3).getTitle());
        // Track points follow time order, not logging order.
        List<LatLng> track = map.getPolylines().get(0).getPoints();
        assertEquals(48.1f, track.get(0).latitude, 1e-5);
        assertEquals(48.2f, track.get(1).latitude, 1e-5);
        assertEquals(48.25f, track.get(2).latitude, 1e-5);
        assertEquals(48.3f, track.get(3).latitude, 1e-5);
        assertEquals(Color.parseColor("#f44336"), map.getPolylines().get(0).getColor());
        // The camera centres on the newest position in the period.
        assertEquals(48.3f, map.getCameraPosition().target.latitude, 1e-5);
    }

    @Test
    public void badPeriodsAndAnEmptyPeriodShowTheirToasts() throws Exception {
        SelectHistoryActivity history = openHistory(logged(2, "2026-03-01 12:00:00", 47.0f));
        GoogleMap map = mapOf(history, R.id.map_history);
        show(history, 1, "2026-03-02", "2026-03-01");
        assertEquals("The end date is before the start date", lastToast());
        // Month 13 is rejected as a format error, so dates are parsed strictly.
        show(history, 1, "2026-03-01", "2026-13-01");
        assertEquals("Enter the dates as yyyy-MM-dd", lastToast());
        // A valid period with no rows gives its own toast and leaves the map without markers.
        show(history, 1, "2026-04-01", "2026-04-30");
        assertEquals("No positions were logged for this pet in this period", lastToast());
        assertTrue(map.getMarkers().isEmpty());
    }
}
