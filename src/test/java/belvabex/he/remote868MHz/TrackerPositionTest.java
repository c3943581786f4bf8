package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.text.DecimalFormat;

import receiver.Receiver868MHz;

@RunWith(RobolectricTestRunner.class)
public class TrackerPositionTest extends AppRun {
    Receiver868MHz receiver;

    /**
     * Pet 1 comes as the longer message with altitude 500, speed 4 and battery ADC 200, and pet 2
     * as the plain one. Pet 1 lies 0.01° north of the user position set later, and pet 2 lies
     * 0.01° east of it.
     */
    TrackerPositionActivity openTracker() throws Exception {
        receiver = newReceiver();
        GoogleMapActivity map = connect(launch(), receiver);
        receiver.sendLocationV2(1, 48.01f, 11.0f, 8, 1, 500f, 4f, 0f, 0, 200);
        receiver.sendLocation(2, 48.0f, 11.01f, 7, 1);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tracker_position));
        return next(TrackerPositionActivity.class);
    }

    /**
     * Clicks the given rows in order and then Done, so no rows presses Done with nothing picked.
     * Each index must be a laid-out child, or getChildAt gives null.
     */
    static void check(TrackerPositionActivity tracker, int... rows) {
        RecyclerView rv = (RecyclerView) tracker.findViewById(R.id.rvPets);
        for (int row : rows)
            rv.getChildAt(row).performClick();
        tracker.findViewById(R.id.btnDone).performClick();
    }

    @Test
    public void choosingNoPetOrFourPetsShowsItsError() throws Exception {
        TrackerPositionActivity tracker = openTracker();
        check(tracker);
        assertEquals("Select at least one pet.", lastToast());
        // The rows are clicked after the empty try, so four rows end up picked.
        check(tracker, 0, 1, 2, 3);
        assertEquals("Select at most three pets.", lastToast());
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.llPetSelect).getVisibility());
    }

    @Test
    public void compassTurnsAndShowsEachPetsDistanceArrowAndDetails() throws Exception {
        // The sensors are added before the screen opens, so they exist when it looks for them.
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        TrackerPositionActivity tracker = openTracker();
        // Two pets picked show the second details block but not the third.
        check(tracker, 0, 1);
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.rlCompassRoot).getVisibility());
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.llPetDetails2).getVisibility());
        assertEquals(View.GONE, tracker.findViewById(R.id.llPetDetails3).getVisibility());
        LiveMapTest.userAt(48.0, 11.0);

        // Lying flat with magnetic north to the left: the phone faces east.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                .setValues(new float[]{0, 0, 9.81f}).setTimestamp(1).build(), acc);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
                .setValues(new float[]{-22, 0, -40}).setTimestamp(2).build(), mag);
        idle();
        // A heading of 90° turns the dial by -90 so that its north keeps pointing at magnetic
        // north.
        assertEquals("90° E", ((TextView) tracker.findViewById(R.id.tvSOTWLabel)).getText().toString());
        assertEquals(-90f, tracker.findViewById(R.id.ivDial).getRotation(), 0.5f);

        // Pet 1 is rebuilt from the same float literals that were sent, so the expected distance
        // (about 1112 m for 0.01° of latitude) matches to two decimals.
        LatLng user = new LatLng(48.0, 11.0), pet1 = new LatLng(48.01f, 11.0f);
        assertEquals(new DecimalFormat("##.##").format(SphericalUtil.computeDistanceBetween(user, pet1)) + "m",
                ((TextView) tracker.findViewById(R.id.tvPet1Distance)).getText().toString());
        // Each arrow turns by the pet's bearing minus the heading. Pet 1 is due north: 0 − 90 =
        // −90. Pet 2 is about due east: 90 − 90 = 0.
        assertEquals(-90f, tracker.findViewById(R.id.ivPet1).getRotation(), 0.5f);
        assertEquals(0f, tracker.findViewById(R.id.ivPet2).getRotation(), 0.5f);
        String details1 = ((TextView) tracker.findViewById(R.id.tvPet1Name)).getText().toString();
        // Altitude and speed come from pet 1's longer message, and the trailing percentage is not
        // checked.
        assertTrue(details1, details1.startsWith("Pet 1: @ 500.0m\n@ 4.0kmph, @ ") && details1.endsWith("%"));
        // Pet 2 came without altitude, speed or battery, so only its name is shown.
        assertEquals("Pet 2: ", ((TextView) tracker.findViewById(R.id.tvPet2Name)).getText().toString());

        // Leaving the compass ends its location updates.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(tracker));
        close(tracker);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(tracker));
    }
}
