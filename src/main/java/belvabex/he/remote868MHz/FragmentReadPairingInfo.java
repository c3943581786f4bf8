/*
 * Command fragment with no inputs: it always reports valid entry and supplies the read-pairing
 * packet from TXPacketGenerator, to be sent once.
 */
package belvabex.he.remote868MHz;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import belvabex.he.remote868MHz.Model.ICmdFragment;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;

public class FragmentReadPairingInfo extends Fragment implements ICmdFragment {

    private static final String TAG = FragmentReadPairingInfo.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_cmd_read_pair_info,
                container, false);
    }

    /**
     * Nothing to bind, because getCmdBytes needs no values from the layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public byte[] getCmdBytes() {

        return TXPacketGenerator.getBytes_ReadPairingInfo();
    }

    @Override
    public boolean isCmdDataEntryValid() {

        return true;
    }

    @Override
    public int getRepeatCount() {

        // A single send, unlike the 3 and 5 repeats of the other command fragments.
        return 1;
    }

    @Override
    public String getErrorString() {

        return "No error detected";
    }
}
