package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import belvabex.he.remote868MHz.BleEvents.BleEvent_LocationMessage;
import belvabex.he.remote868MHz.Model.BLETrafficStats;
import belvabex.he.remote868MHz.Model.PetLocation;
import belvabex.he.remote868MHz.Model.PetLocationHistory;
import belvabex.he.remote868MHz.Persistance.PetLogDBAdapter;
import receiver.Receiver868MHz;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest extends AppRun {
    final List<PetLocation> posted = new ArrayList<>();

    @Subscribe
    public void onLocation(BleEvent_LocationMessage event) {
        posted.add(event.GetLocation());
    }

    @Test
    public void startScreenShowsTheConnectedReceiverAndFramesUntilDisconnect() throws Exception {
        Activity start = launch();
        Receiver868MHz receiver = newReceiver();
        connect(start, receiver);
        int framesBefore = BLETrafficStats.GetRxFrameCount();
        receiver.sendLocation(1, 48.1f, 11.5f, 7, 1);
        receiver.sendNoMovement(1, 1);
        shadowOf(start.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(screenText(start), shows(start, RECEIVER_NAME) && shows(start, "Running"));
        assertTrue(shows(start, Integer.toString(framesBefore + 2)));

        start.onOptionsItemSelected(new RoboMenuItem(R.id.bttn_Disconnect));
        runStoppedService();
        shadowOf(start.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(shows(start, "Not Running") && !shows(start, RECEIVER_NAME));
        assertFalse(BluetoothLeService.getConnectionState());
    }

    @Test
    public void receivedLocationReachesHistoryPetLogAndSubscribers() throws Exception {
        Receiver868MHz receiver = newReceiver();
        connect(launch(), receiver);
        EventBus.getDefault().register(this);
        try {
            receiver.setNotifyChunkSize(5);
            receiver.sendLocationV2(2, 48.25f, 11.75f, 9, 1, 520.5f, 3.5f, 90f, 1, 200);
            idle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        PetLocation[] history = PetLocationHistory.GetStoredLocation(2);
        assertEquals(1, history.length);
        PetLocation loc = history[0];
        assertEquals(48.25f, loc.m_Lat, 0);
        assertEquals(11.75f, loc.m_Long, 0);
        assertEquals(520.5f, loc.m_Altitude_Meters, 0);
        assertEquals(200, loc.m_ADCRawValue);
        assertEquals(1, loc.m_TiltStatus);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) == loc);
        List<PetLocation> logged = new PetLogDBAdapter(app()).GetAllPetLogsByNumber(2);
        assertEquals(1, logged.size());
        assertEquals(48.25f, logged.get(0).m_Lat, 0);
    }

    @Test
    public void badFramesAreDroppedAndNotCounted() throws Exception {
        Receiver868MHz receiver = newReceiver();
        connect(launch(), receiver);
        int frames = BLETrafficStats.GetRxFrameCount();
        byte[] good = Receiver868MHz.frame(0x01, 3, new byte[10]);
        byte[] badChecksum = good.clone();
        badChecksum[badChecksum.length - 1]++;
        receiver.notifyFrame(badChecksum);
        receiver.notifyFrame(Receiver868MHz.frame(0x01, 3, new byte[9])); // wrong length
        receiver.notifyFrame(Receiver868MHz.frame(0x55, 3, new byte[10])); // unknown id
        receiver.sendLocation(12, 1f, 1f, 5, 1); // no such pet
        idle();
        assertEquals(frames + 1, BLETrafficStats.GetRxFrameCount());
        assertEquals(0, PetLocationHistory.GetStoredLocation(3).length);
        assertEquals(0, new PetLogDBAdapter(app()).GetAllPetLogs().size());
    }
}
