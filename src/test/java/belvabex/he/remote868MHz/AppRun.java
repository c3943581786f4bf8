package belvabex.he.remote868MHz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import belvabex.he.remote868MHz.Model.PetLocationHistory;
import receiver.Receiver868MHz;

/**
 * Test helper and base: starts the app the way the launcher does, connects it to the receiver
 * stand-in through the scan screen, reads back what a screen shows, and ends what a test started.
 */
public class AppRun {
    public static final String RECEIVER_ADDRESS = "00:11:22:33:AA:BB";
    public static final String RECEIVER_NAME = "Receiver868";

    private static final List<ActivityController<?>> activities = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void clearPetHistory() {
        PetLocationHistory.ClearPetLocationMemCache();
    }

    @After
    public void endWhatTheTestStarted() {
        destroyServices();
        for (ActivityController<?> a : activities)
            if (!a.get().isDestroyed())
                a.pause().stop().destroy();
        activities.clear();
        idle();
    }

    private static void destroyServices() {
        for (ServiceController<?> s : services)
            s.destroy();
        services.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Context context = app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return track(Robolectric.buildActivity(launcher, launch).setup());
    }

    /** Builds and shows the activity of the next intent that the app started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + ", got " + intent,
                intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        T activity = track(Robolectric.buildActivity(expected, intent).setup());
        idle();
        return activity;
    }

    private static <T extends Activity> T track(ActivityController<T> controller) {
        activities.add(controller);
        return controller.get();
    }

    /** Pauses and resumes a tracked activity, as coming back to it does. */
    public static void resume(Activity activity) {
        for (ActivityController<?> a : activities)
            if (a.get() == activity)
                a.pause().resume();
        idle();
    }

    public static void allowPermissionsAndLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * From the start screen: Scan, pick the receiver, and run the service that the scan screen
     * started, as the system would. Returns the live map that the scan screen opened.
     */
    public static GoogleMapActivity connect(Activity start, Receiver868MHz receiver) {
        allowPermissionsAndLocation();
        receiver.advertise();
        start.findViewById(R.id.bttnStartScan).performClick();
        DeviceScanActivity scan = next(DeviceScanActivity.class);
        ListView list = (ListView) scan.findViewById(R.id.lv_ScanDevices);
        int position = -1;
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().contains(receiver.device.getAddress()))
                position = i;
        shadowOf(list).performItemClick(position);
        runStartedService();
        return next(GoogleMapActivity.class);
    }

    public static void runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        ServiceController<BluetoothLeService> controller = Robolectric.buildService(BluetoothLeService.class, intent);
        services.add(controller);
        controller.create().startCommand(0, 1);
        idle();
    }

    /** Destroys the service when the app asked to stop it, as the system would. */
    public static void runStoppedService() {
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertTrue(stopped != null && stopped.getComponent().getClassName().equals(BluetoothLeService.class.getName()));
        destroyServices();
        idle();
    }

    /** Leaves a tracked activity for good: pause, stop and destroy, as Back does. */
    public static void close(Activity activity) {
        for (ActivityController<?> a : activities)
            if (a.get() == activity)
                a.pause().stop().destroy();
        idle();
    }

    public static Receiver868MHz newReceiver() {
        byte[] pairing = new byte[18];
        for (int i = 0; i < pairing.length; i++)
            pairing[i] = (byte) (0xA0 + i);
        return new Receiver868MHz(RECEIVER_ADDRESS, RECEIVER_NAME, pairing);
    }

    public static GoogleMap mapOf(Activity activity, int fragmentId) {
        idle();
        return ((MapFragment) activity.getFragmentManager().findFragmentById(fragmentId)).getStandInMap();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on the EventBus thread included). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    public static String lastToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown views, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Whether one of the shown views has exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return ("\n" + screenText(activity)).contains("\n" + text + "\n");
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
    }

}
