package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import belvabex.he.remote868MHz.Model.ParserMessage;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;
import belvabex.he.remote868MHz.utils.AppUtils;
import receiver.Receiver868MHz;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest extends AppRun {
    Receiver868MHz receiver;

    /** Live map menu, Commands, and the command chosen by its position in the spinner. */
    DeviceCommandActivity openCommand(int position) throws Exception {
        receiver = newReceiver();
        GoogleMapActivity map = connect(launch(), receiver);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_Commands));
        DeviceCommandActivity cmd = next(DeviceCommandActivity.class);
        ((Spinner) cmd.findViewById(R.id.sp_CommandType)).setSelection(position);
        idle();
        return cmd;
    }

    /** Send, then the frames that reach the receiver: each the expected bytes, in 20-byte chunks. */
    void sendAndExpect(DeviceCommandActivity cmd, byte[] expected, int repeat) throws Exception {
        cmd.findViewById(R.id.bttn_DevCmd_Send).performClick();
        waitFor(() -> receiver.getReceivedFrames().size() >= repeat);
        Thread.sleep(300);
        List<byte[]> frames = receiver.getReceivedFrames();
        assertEquals(repeat, frames.size());
        for (byte[] frame : frames)
            assertArrayEquals(expected, frame);
        int framedLength = expected.length + ParserMessage.START_SEQ_LEN + ParserMessage.END_SEQ_LEN;
        int chunksPerFrame = (framedLength + 19) / 20;
        assertEquals(repeat * chunksPerFrame, receiver.getWrittenChunks().size());
        for (byte[] chunk : receiver.getWrittenChunks())
            assertTrue(chunk.length <= 20);
    }

    @Test
    public void timingIntervalsReachTheReceiverThreeTimes() throws Exception {
        DeviceCommandActivity cmd = openCommand(0);
        ((Spinner) cmd.findViewById(R.id.sp_PetNumberInterval)).setSelection(3);
        ((SeekBar) cmd.findViewById(R.id.sbPacketPeriod)).setProgress(30);
        ((Spinner) cmd.findViewById(R.id.spinnerMovingIndicationInterval)).setSelection(1);
        sendAndExpect(cmd, TXPacketGenerator.getBytes_SetTimers((byte) 4, (byte) 30, (byte) 1), 3);
    }

    @Test
    public void noMoveAlarmReachesTheReceiverThreeTimes() throws Exception {
        DeviceCommandActivity cmd = openCommand(1);
        ((CheckBox) cmd.findViewById(R.id.cbAlarmNoMove)).setChecked(true);
        sendAndExpect(cmd, TXPacketGenerator.getBytes_SetNoMoveAlarmRemote((byte) -1, (byte) 1), 3);
    }

    @Test
    public void ringShockBothReachesTheReceiverFiveTimes() throws Exception {
        DeviceCommandActivity cmd = openCommand(3);
        ((Spinner) cmd.findViewById(R.id.sp_PetNumberRing)).setSelection(1);
        ((SeekBar) cmd.findViewById(R.id.sbIntensity)).setProgress(6);
        ((RadioGroup) cmd.findViewById(R.id.rg_ring_shock_both)).check(R.id.rg_shock);
        sendAndExpect(cmd, TXPacketGenerator.getBytes_Ring_Shock_Both((byte) 2, (byte) 6, (byte) 6), 5);
    }

    Dialog readPairingAndGetDialog(DeviceCommandActivity cmd, int frames) throws Exception {
        cmd.findViewById(R.id.bttn_DevCmd_Send).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogFileSaveName
                && ShadowDialog.getLatestDialog().isShowing() && receiver.getReceivedFrames().size() == frames);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void readPairingAnswerIsSavedUnderTheTypedName() throws Exception {
        DeviceCommandActivity cmd = openCommand(2);
        Dialog dialog = readPairingAndGetDialog(cmd, 1);
        assertArrayEquals(TXPacketGenerator.getBytes_ReadPairingInfo(), receiver.getReceivedFrames().get(0));
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("Enter a file name: ", lastToast());
        assertTrue(AppUtils.GetSavedFileList(app()).isEmpty());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_fileSaveName)).setText("collarA");
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("Saved successfully", lastToast());
        assertFalse(dialog.isShowing());
        assertArrayEquals(receiver.getPairingBytes(), AppUtils.GetFileContents(app(), "collarA"));
    }

    @Test
    public void writePairingFromASavedFileAndDeleteAFile() throws Exception {
        byte[] saved = new byte[18];
        for (int i = 0; i < saved.length; i++)
            saved[i] = (byte) (i + 1);
        AppUtils.SaveFileString(app(), "collarB", saved);
        AppUtils.SaveFileString(app(), "collarC", saved);
        DeviceCommandActivity cmd = openCommand(4);
        Spinner files = (Spinner) cmd.findViewById(R.id.sp_FileToSend);
        files.setSelection(0);
        idle();
        sendAndExpect(cmd, TXPacketGenerator.getBytes_WritePairingInfo(saved), 1);
        assertArrayEquals(saved, receiver.getPairingBytes());
        assertEquals("Writing pairing information was successful", lastToast());

        files.setSelection(1);
        cmd.findViewById(R.id.bttn_DeletePairFile).performClick();
        assertEquals(List.of("collarB"), AppUtils.GetSavedFileList(app()));
        assertEquals(1, files.getCount());
        assertNull(AppUtils.GetFileContents(app(), "collarC"));

        cmd.findViewById(R.id.bttn_DeletePairFile).performClick();
        idle();
        assertEquals(0, files.getCount());
        cmd.findViewById(R.id.bttn_DevCmd_Send).performClick();
        assertEquals("File contents are not loaded (found empty). Please try again", lastToast());
        Thread.sleep(300);
        assertEquals(1, receiver.getReceivedFrames().size());
    }
}
