package belvabex.he.remote868MHz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import belvabex.he.remote868MHz.Model.TXPacketGenerator;

/**
 * A remote's switch: a click sends a short press and a long click a long press, for the chosen pet
 * and device address.
 */
public class RemoteShowActivity extends Activity {
    Spinner spPetNumber, spDevAddress;
    CheckBox cbRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_show);
        spPetNumber = (Spinner) findViewById(R.id.sp_RemotePetNumber);
        spDevAddress = (Spinner) findViewById(R.id.sp_RemoteDevAddress);
        cbRepeat = (CheckBox) findViewById(R.id.cb_RemoteRepeat);

        Button bttnSwitch = (Button) findViewById(R.id.bttn_RemoteSwitch);
        bttnSwitch.setOnClickListener(v -> sendSwitchPress(false));
        bttnSwitch.setOnLongClickListener(v -> {
            sendSwitchPress(true);
            return true;
        });
    }

    private void sendSwitchPress(boolean longPress) {
        // Spinner position 0 is pet 1; the address spinner lists 0 to 9.
        byte petNumber = (byte) (spPetNumber.getSelectedItemPosition() + 1);
        byte devAddress = (byte) spDevAddress.getSelectedItemPosition();
        DeviceCommandActivity.sendCommand(this,
                TXPacketGenerator.getBytes_SetSwitchInfo(petNumber, cbRepeat.isChecked(), devAddress, longPress), 1);
    }
}
