/*
 * Sends one receiver configuration command built from three spinners whose selected positions are
 * the values themselves; e.g. the fourth channel entry sends channel 3. The bytes come from
 * TXPacketGenerator.getBytes_SetRXConfig and are passed to DeviceCommandActivity.sendCommand with
 * a final argument of 1.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Spinner;

import belvabex.he.remote868MHz.Model.TXPacketGenerator;

/**
 * Sends a receiver configuration: device address, channel (0 to 10) and RF power (0 to 3).
 */
public class TestModParaActivity extends Activity {
    Spinner spDevAddress, spChannel, spRfPower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mod_para);
        spDevAddress = (Spinner) findViewById(R.id.sp_TestDevAddress);
        spChannel = (Spinner) findViewById(R.id.sp_TestChannel);
        spRfPower = (Spinner) findViewById(R.id.sp_TestRfPower);

        Button bttnSend = (Button) findViewById(R.id.bttn_TestSend);
        bttnSend.setOnClickListener(v -> DeviceCommandActivity.sendCommand(this,
                new TXPacketGenerator().getBytes_SetRXConfig((byte) spDevAddress.getSelectedItemPosition(),
                        (byte) spChannel.getSelectedItemPosition(), (byte) spRfPower.getSelectedItemPosition()), 1));
    }
}
