/*
 * Hosts one command fragment at a time, picked by the command-type spinner, and turns a Send click
 * into a transmit request on the EventBus. The fragment is always registered under the tag
 * "CMDFRAG", so the click handler can find whichever one is current and use it through
 * ICmdFragment: first validate, then read the bytes and repeat count. The activity is subscribed
 * to EventBus only between onResume and onPause. While subscribed, it handles connection changes,
 * incoming pairing data (offered for saving to a file) and the acknowledgement of a written
 * pairing.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import belvabex.he.remote868MHz.BleEvents.BleEvent_Ack_SavePairing;
import belvabex.he.remote868MHz.BleEvents.BleEvent_ConnectionStatus;
import belvabex.he.remote868MHz.BleEvents.BleEvent_PairingInfo;
import belvabex.he.remote868MHz.BleEvents.BleEvent_TxCmdRequest;
import belvabex.he.remote868MHz.Model.ICmdFragment;

public class DeviceCommandActivity extends Activity {
    public static final String TAG = DeviceCommandActivity.class.getName();

    Spinner spCommandType;
    String[] m_strArr_CommandType;

    Button bttnSend;
    Button bttnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_command_parent);

            spCommandType = (Spinner) findViewById(R.id.sp_CommandType);
            // When the spinner selection changes, the listener swaps the fragment through
            // LoadFragmentState, so the placeholder always matches the selected command.
            spCommandType.setOnItemSelectedListener(onSpinnerCmdSelected);

            bttnSend = (Button) findViewById(R.id.bttn_DevCmd_Send);
            bttnBack = (Button) findViewById(R.id.bttn_DevCmd_Back);

            bttnSend.setOnClickListener(onBtnClick);
            bttnBack.setOnClickListener(onBtnClick);

            // load the fragment based on the selected command type
            LoadFragmentState();
            // The title is set from the device connected at creation time, and OnConnStateChanged
            // refreshes it whenever the connection status changes.
            setTitle("Send Commands: " + BluetoothLeService.getCurrentConnectedDeviceName());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume runs on every return to the foreground, and EventBus throws if an object is
            // registered twice, hence the check.
            if (!EventBus.getDefault().isRegistered(DeviceCommandActivity.this)) {
                EventBus.getDefault().register(DeviceCommandActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means none of the @Subscribe handlers below run while the activity is
        // paused.
        if (EventBus.getDefault().isRegistered(DeviceCommandActivity.this)) {
            EventBus.getDefault().unregister(DeviceCommandActivity.this);
        }
    }

    /**
     * MAIN delivery runs the handler on the UI thread, so it can change the title, the button and
     * show toasts whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnConnStateChanged(BleEvent_ConnectionStatus connectionStatus){
        boolean bState = connectionStatus.GetConnectionState();
        setTitle("Send Commands: " + BluetoothLeService.getCurrentConnectedDeviceName());
        // Only Send follows the connection state; Back stays usable while disconnected.
        bttnSend.setEnabled(bState);

        if (!bState)
            ActivityUtil.MakeToast("Connection to Remote lost", DeviceCommandActivity.this);
        else
            ActivityUtil.MakeToast("Connection to Remote restored", DeviceCommandActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnRxPairingInfo(BleEvent_PairingInfo pairingInfo){
        Log.i(TAG, "OnRxPairingInfo");

        // The received pairing bytes go to a dialog that asks for a file name and writes them out,
        // so nothing is saved unless the user confirms.
        DialogFileSaveName alertDialog = new DialogFileSaveName(this, pairingInfo.GetPairingBytes());

        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnAckWritePairingInfo(BleEvent_Ack_SavePairing pairing){
        Log.d(TAG, "Write pairing information message ACK received!");

        ActivityUtil.MakeToast("Writing pairing information was successful", DeviceCommandActivity.this);
    }

    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Error in onBackPressed: " + e.toString());
        }
    }

    private AdapterView.OnItemSelectedListener onSpinnerCmdSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                LoadFragmentState();
            } catch (Exception e) {
                Log.e(TAG, "Error loading fragment, " + e.toString());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // do nothing
        }
    };

    /**
     * Compares the selected spinner text, ignoring case, with entries 0 to 4 of str_arr_cmd_names,
     * and puts the matching fragment into the placeholder. The array's order therefore decides
     * which fragment each entry opens. If no entry matches, the current fragment stays. The
     * selection is read outside the try, so a null selection throws to the caller, whose own catch
     * logs it.
     */
    private void LoadFragmentState() {
        String data = spCommandType.getSelectedItem().toString();

        try {
            m_strArr_CommandType = getResources().getStringArray(R.array.str_arr_cmd_names);

            if (data.equalsIgnoreCase(m_strArr_CommandType[0])) { // Send Timing Intervals
                // replace removes whatever fragment was in the placeholder, and reusing the tag
                // "CMDFRAG" keeps exactly one findable command fragment.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frag_CmdPlaceHolder, new FragmentTimeIntervals(), "CMDFRAG").commit();
            } else if (data.equalsIgnoreCase(m_strArr_CommandType[1])) { // On/Off/Move/LCDRemote Alarm
                getFragmentManager().beginTransaction()
                        .replace(R.id.frag_CmdPlaceHolder, new FragmentOnOffMoveRemoteAlarm(), "CMDFRAG").commit();
            }
            else if (data.equalsIgnoreCase(m_strArr_CommandType[2])) { // Read Pairing Information
                getFragmentManager().beginTransaction()
                        .replace(R.id.frag_CmdPlaceHolder, new FragmentReadPairingInfo(), "CMDFRAG").commit();
            }
            else if (data.equalsIgnoreCase(m_strArr_CommandType[3])) { // Ring/Shock/Both
                getFragmentManager().beginTransaction()
                        .replace(R.id.frag_CmdPlaceHolder, new FragmentRingShock(), "CMDFRAG").commit();
            }
            else if (data.equalsIgnoreCase(m_strArr_CommandType[4])) { // Write Pairing Information
                getFragmentManager().beginTransaction()
                        .replace(R.id.frag_CmdPlaceHolder, new FragmentWritePairingInfo(), "CMDFRAG").commit();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error loading command fragment: " + ex.toString());
        }
    }

    private View.OnClickListener onBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.bttn_DevCmd_Back:
                    onBackPressed();
                    break;

                case R.id.bttn_DevCmd_Send:
                    try {
                        // The cast requires the fragment under "CMDFRAG" to implement
                        // ICmdFragment; a missing fragment or a different type throws into the
                        // catch below and shows the generic error toast.
                        ICmdFragment fragment = (ICmdFragment) getFragmentManager().findFragmentByTag("CMDFRAG");

                        // Validation runs before any bytes are built, so an invalid entry shows
                        // the fragment's own message and nothing is posted.
                        if (!fragment.isCmdDataEntryValid()) {
                            ActivityUtil.MakeToast(fragment.getErrorString(), getBaseContext());
                            return;
                        }

                        // getCmdBytes can have side effects; FragmentRingShock, for example,
                        // stores the chosen values as preferences here.
                        byte[] cmdBytes = fragment.getCmdBytes();
                        int iRepCnt = fragment.getRepeatCount();

                        sendCommand(getBaseContext(), cmdBytes, iRepCnt);

                    } catch (Exception e) {
                        ActivityUtil.MakeToast("There was a problem sending command to device.", getBaseContext());
                        Log.e(TAG, e.toString());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shared by callers in this package. A null byte array shows an error toast and posts nothing;
     * otherwise the bytes and repeat count are handed to whichever subscriber handles
     * BleEvent_TxCmdRequest. The toast only confirms the request, not the radio transmission.
     */
    static void sendCommand(Context context, byte[] cmdBytes, int repCount) {
        if (cmdBytes == null) {
            ActivityUtil.MakeToast("There was a problem preparing the command.", context);
            return;
        }

        EventBus.getDefault().post(new BleEvent_TxCmdRequest(cmdBytes, repCount));
        ActivityUtil.MakeToast("Command transmission requested", context);
    }
}
