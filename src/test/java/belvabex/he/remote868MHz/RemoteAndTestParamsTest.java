/*
 * Checks that the remote control and test-module screens send the expected packets through a
 * connected fake receiver. Each screen is opened from the live map's menu, its spinners are set,
 * and its send button is pressed. Each frame the receiver collects is compared with
 * TXPacketGenerator's output for the same values.
 */
package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import belvabex.he.remote868MHz.Model.TXPacketGenerator;
import receiver.Receiver868MHz;

@RunWith(RobolectricTestRunner.class)
public class RemoteAndTestParamsTest extends AppRun {
    @Test
    public void remoteSwitchSendsShortAndLongPresses() throws Exception {
        Receiver868MHz receiver = newReceiver();
        GoogleMapActivity map = connect(launch(), receiver);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_Remote_Control));
        RemoteShowActivity remote = next(RemoteShowActivity.class);
        ((Spinner) remote.findViewById(R.id.sp_RemotePetNumber)).setSelection(4);
        ((Spinner) remote.findViewById(R.id.sp_RemoteDevAddress)).setSelection(7);
        remote.findViewById(R.id.bttn_RemoteSwitch).performClick();
        // Sending completes asynchronously, so the test waits for the first frame before the
        // second press to keep frames in press order.
        waitFor(() -> receiver.getReceivedFrames().size() == 1);
        ((CheckBox) remote.findViewById(R.id.cb_RemoteRepeat)).setChecked(true);
        // A long press with repeat checked sends the switch packet with both flags set.
        remote.findViewById(R.id.bttn_RemoteSwitch).performLongClick();
        waitFor(() -> receiver.getReceivedFrames().size() == 2);
        List<byte[]> frames = receiver.getReceivedFrames();
        assertArrayEquals(TXPacketGenerator.getBytes_SetSwitchInfo((byte) 5, false, (byte) 7, false), frames.get(0));
        assertArrayEquals(TXPacketGenerator.getBytes_SetSwitchInfo((byte) 5, true, (byte) 7, true), frames.get(1));
        assertEquals(4, frames.get(1)[4]);
    }

    @Test
    public void testModuleParametersSendTheReceiverConfiguration() throws Exception {
        Receiver868MHz receiver = newReceiver();
        GoogleMapActivity map = connect(launch(), receiver);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_TestModuleParams));
        TestModParaActivity params = next(TestModParaActivity.class);
        ((Spinner) params.findViewById(R.id.sp_TestDevAddress)).setSelection(2);
        ((Spinner) params.findViewById(R.id.sp_TestChannel)).setSelection(10);
        ((Spinner) params.findViewById(R.id.sp_TestRfPower)).setSelection(3);
        params.findViewById(R.id.bttn_TestSend).performClick();
        waitFor(() -> receiver.getReceivedFrames().size() == 1);
        assertArrayEquals(new TXPacketGenerator().getBytes_SetRXConfig((byte) 2, (byte) 10, (byte) 3), receiver.getReceivedFrames().get(0));
        // The configuration packet starts with command byte 0x03.
        assertEquals(0x03, receiver.getReceivedFrames().get(0)[0]);
    }
}
