/*
 * Command fragment with a single checkbox, whose state goes into the packet from
 * TXPacketGenerator.getBytes_SetNoMoveAlarmRemote. Its entry is always valid, and the command is
 * asked to repeat three times.
 */
package belvabex.he.remote868MHz;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import belvabex.he.remote868MHz.Model.ICmdFragment;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;

public class FragmentOnOffMoveRemoteAlarm extends Fragment implements ICmdFragment {

    private static final String TAG = FragmentOnOffMoveRemoteAlarm.class.getName();

    CheckBox cbOnOffAlarmValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_cmd_move_alarm_lcdremote,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The checkbox field is set only once the view exists, so getCmdBytes must not be called
        // before then.
        cbOnOffAlarmValue = (CheckBox) getView().findViewById(R.id.cbAlarmNoMove);
    }

    @Override
    public byte[] getCmdBytes() {

        // The checkbox maps to 1 when checked and 0 when not; the first argument is passed as a
        // fixed (byte) -1.
        return TXPacketGenerator.getBytes_SetNoMoveAlarmRemote((byte) -1,
                (byte)(cbOnOffAlarmValue.isChecked() ? 1 : 0));

    }

    @Override
    public boolean isCmdDataEntryValid() {

        return true;
    }

    @Override
    public int getRepeatCount() {

        // DeviceCommandActivity passes this count unchanged into the BleEvent_TxCmdRequest.
        return 3;
    }

    @Override
    public String getErrorString() {

        return "No error detected";
    }
}
