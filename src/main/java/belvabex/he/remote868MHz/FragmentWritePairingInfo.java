/*
 * Lets the user pick a saved pairing file from a spinner, loads its bytes whenever the selection
 * changes, and wraps them with TXPacketGenerator.getBytes_WritePairingInfo. The shared state is
 * bytesFile: the selection listener fills it, and the delete button and onNothingSelected clear
 * it. isCmdDataEntryValid and getErrorString judge it by the same rule of exactly 18 bytes. A
 * delete removes the file from storage and rebuilds the spinner from the names that remain.
 */
package belvabex.he.remote868MHz;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

import belvabex.he.remote868MHz.Model.ICmdFragment;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;
import belvabex.he.remote868MHz.utils.AppUtils;

public class FragmentWritePairingInfo extends Fragment implements ICmdFragment {
    private static final String TAG = FragmentWritePairingInfo.class.getName();
    Spinner spFileSend;
    Button btn_DeleteFile;

    /**
     * Holds the contents of the currently selected file, or null when nothing is loaded.
     */
    byte[] bytesFile = null;

    AdapterView.OnItemSelectedListener ois = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the named file from storage on every selection, so bytesFile reflects the file
            // as it is at selection time.
            String strFileName = spFileSend.getSelectedItem().toString();
            if (strFileName != null) {
                bytesFile = AppUtils.GetFileContents(getView().getContext(), strFileName);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            bytesFile = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_cmd_write_pair_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            spFileSend = (Spinner) getView().findViewById(R.id.sp_FileToSend);
            ArrayList<String> arrFiles = AppUtils.GetSavedFileList(getView().getContext());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getView().getContext(), android.R.layout.simple_spinner_item, arrFiles);
            spFileSend.setAdapter(adapter);
            // Attached after the adapter is set. From then on, each selection the spinner reports
            // reloads bytesFile from the named file.
            spFileSend.setOnItemSelectedListener(ois);

            btn_DeleteFile = (Button) getView().findViewById(R.id.bttn_DeletePairFile);
            btn_DeleteFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty spinner reports position -1, which shows the toast instead of
                    // deleting.
                    if (spFileSend.getSelectedItemPosition() >= 0) {
                        AppUtils.DeleteFile(getActivity(), spFileSend.getSelectedItem().toString());
                        // After a delete, the adapter is rebuilt from storage so the deleted name
                        // cannot be picked again. The deleted bytes are cleared, since
                        // onNothingSelected does not run when the rebuilt list is empty.
                        bytesFile = null;
                        ArrayList<String> arrFiles = AppUtils.GetSavedFileList(getView().getContext());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                getView().getContext(), android.R.layout.simple_spinner_item, arrFiles);
                        spFileSend.setAdapter(adapter);
                    } else {
                        ActivityUtil.MakeToast("No file selected", getActivity());
                    }
                }
            });
        } catch (Exception ex) {
            // Setup errors are only logged, and the command stays invalid until a file is loaded.
            Log.e(TAG, "Could not setup spinner with saved file names: " + ex.toString());
        }
    }

    @Override
    public boolean isCmdDataEntryValid() {
        // A pairing file must hold exactly 18 bytes. A 17- or 19-byte file, or no loaded file, is
        // rejected.
        return (bytesFile != null && bytesFile.length == 18);
    }

    @Override
    public String getErrorString() {
        String sRet = "No error detected";

        // Tests the same conditions as isCmdDataEntryValid in the same order, so the message names
        // the rule that failed.
        if (bytesFile == null) {
            sRet = "File contents are not loaded (found empty). Please try again";
        } else if (bytesFile.length != 18) {
            sRet = "File size is not correct. Aborting.";
        }
        return sRet;
    }

    @Override
    public byte[] getCmdBytes() {
        // Null is returned when packet building throws; the exception is only logged.
        byte[] bytesRet = null;
        try {
            bytesRet = TXPacketGenerator.getBytes_WritePairingInfo(bytesFile);
        } catch (Exception ex) {
            Log.e(TAG, "Could not get command bytes: " + ex.toString());
        }
        return bytesRet;
    }

    @Override
    public int getRepeatCount() {
        // The pairing packet is sent once.
        return 1;
    }
}
