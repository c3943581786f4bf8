/*
 * Tests the start screen opened by the launcher, including its initial texts, default preferences
 * and empty place table. They check that Scan requests permissions first and then, if GPS is off,
 * offers the location settings. They also check that the history and preference buttons open their
 * screens, that the map refuses to start without a connection, and that back asks before exiting.
 */
package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;
import belvabex.he.remote868MHz.Persistance.LocationOnMapDBAdapter;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends AppRun {
    @Test
    public void launcherOpensStartScreenWithItsButtonsDatabaseAndPreferences() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof StartScreenActivity);
        // On failure, the assertion message holds the screen's whole text.
        for (String text : new String[]{"Scan", "View History", "Preferences", "Start Map", "Not Running", "0"})
            assertTrue(screenText(activity), shows(activity, text));
        assertEquals("Pet 1", AppPreferencesManager.GetPetName(0));
        assertTrue(new LocationOnMapDBAdapter(app()).GetAllLocationOnMap().isEmpty());
    }

    @Test
    public void scanAsksForPermissionsThenForLocation() throws Exception {
        Activity start = launch();
        start.findViewById(R.id.bttnStartScan).performClick();
        // The first Scan press only requests location and Bluetooth scan and connect permissions.
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)));
        // The permission request is the only activity started; no scan screen follows yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedActivity());

        allowPermissionsAndLocation();
        // With permissions granted but GPS disabled, Scan asks to enable location instead of
        // scanning.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start.findViewById(R.id.bttnStartScan).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog opens the system location settings and nothing else.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenHistoryAndPreferences() throws Exception {
        Activity start = launch();
        allowPermissionsAndLocation();
        start.findViewById(R.id.bttnViewHistory).performClick();
        next(SelectHistoryActivity.class);
        start.findViewById(R.id.bttnStartPrefActivity).performClick();
        next(SetPrefsActivity.class);
    }

    @Test
    public void startMapNeedsAConnectionAndBackAsksToExit() throws Exception {
        Activity start = launch();
        start.findViewById(R.id.bttnStartMapWithLast).performClick();
        // With no device connected the map is not started, only a toast is shown.
        assertEquals("Cannot start Map. A device is not connected currently.", lastToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        start.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!start.isFinishing());
    }
}
