/*
 * Binds a pet-selection spinner, a reporting-interval seek bar with a numeric label, and a
 * no-move-interval spinner, and restores all three from the values AppPreferencesManager saved on
 * the last send. The command host calls isCmdDataEntryValid and then getCmdBytes. getCmdBytes
 * stores the current choices back into preferences and encodes them with
 * TXPacketGenerator.getBytes_SetTimers. The views are only looked up in onViewCreated, so the
 * command methods depend on that having run first.
 */
package belvabex.he.remote868MHz;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import belvabex.he.remote868MHz.Model.ICmdFragment;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;
import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;

public class FragmentTimeIntervals extends Fragment implements ICmdFragment {
    private static final String TAG = FragmentTimeIntervals.class.getName();
    /**
     * Upper bound that isCmdDataEntryValid accepts for the seek bar value. It also stays inside
     * the signed byte range that getCmdBytes casts the value into.
     */
    public static final int MAX_INTERVAL_SECS = 120;

    SeekBar barInterval;
    Spinner spPetNumber;
    TextView tvInterval;
    Spinner spNoMoveInterval;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_cmd_select_intervals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            tvInterval = (TextView) getView().findViewById(R.id.tvPacketPeriod);
            barInterval = (SeekBar) getView().findViewById(R.id.sbPacketPeriod);
            barInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Mirrors the bar into the label on every change, whether the user drags it or
                    // code sets it.
                    tvInterval.setText(Integer.toString(barInterval.getProgress()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The listener is attached before the saved value is applied, so this setProgress can
            // refresh the label.
            int int_Interval = AppPreferencesManager.getValue_LastIntervalSecs();
            barInterval.setProgress(int_Interval);

            spPetNumber = (Spinner) getView().findViewById(R.id.sp_PetNumberInterval);
            int int_PetNumber = AppPreferencesManager.getValue_LastPetNumberCommanded();
            // Pet numbers are stored 1-based, so a saved pet 2 selects spinner position 1.
            spPetNumber.setSelection(int_PetNumber - 1);

            spNoMoveInterval = (Spinner) getView().findViewById(R.id.spinnerMovingIndicationInterval);
            // The saved no-move value is the spinner position itself, from 0 to 3, as written by
            // getCmdBytes.
            int int_MovingInterval = AppPreferencesManager.getValue_LastNoMoveInterval();
            //also set the spinner
            spNoMoveInterval.setSelection(int_MovingInterval);
            // The label is also set directly, because setProgress does not notify the listener
            // when the value equals the current progress, as with a saved 0 on a fresh bar.
            tvInterval.setText(Integer.toString(int_Interval));

        } catch (Exception ex) {
            // Any failure, such as a missing view, is only logged, and the fields after it stay
            // unbound.
            Log.e(TAG, "Error in fragment creation: " + ex.toString());
        }
    }

    @Override
    public boolean isCmdDataEntryValid() {
        // Stays false if any check throws, for example when the views were never bound.
        boolean bIsValid = false;
        try {
            boolean bValid1 = spPetNumber.getSelectedItem() != null && spPetNumber.getSelectedItemPosition() >= 0;
            boolean bValid2 = (barInterval.getProgress() <= MAX_INTERVAL_SECS);

            boolean bValid3 = spNoMoveInterval.getSelectedItem() != null && spNoMoveInterval.getSelectedItemPosition() >= 0;

            bIsValid = (bValid1 && bValid2 && bValid3);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return bIsValid;
    }

    @Override
    public String getErrorString() {
        // Only the interval limit has its own message; every other invalid state falls through to
        // the generic text.
        if (barInterval.getProgress() > MAX_INTERVAL_SECS)
            return "Reporting interval value cannot be larger than " + MAX_INTERVAL_SECS + " secs";
        else
            return "No error detected";
    }

    @Override
    public byte[] getCmdBytes() {
        // Example: position 0 becomes pet 1 after the increment, and a bar at 60 sends 60 seconds.
        byte pet_List_Number = (byte) spPetNumber.getSelectedItemPosition();
        pet_List_Number++; //spinner index is 0 based, pet number is 1 based
        byte byte_newIntervalSec =  (byte) barInterval.getProgress();

        // Persisting here lets the next onViewCreated restore the choices from the latest command.
        AppPreferencesManager.setValue_LastPetNumberCommanded(getActivity(), pet_List_Number);
        AppPreferencesManager.setValue_LastInterval(getActivity(), byte_newIntervalSec);
        // The labels "10", "20", "30" and "None" map to codes 0 to 3, and each code is both saved
        // and sent. Any other label leaves the code at 0 and the saved value unchanged.
        int qModeMoveInterval=0;
        if(spNoMoveInterval.getSelectedItem().equals("10")){
            AppPreferencesManager.setValue_LastNoMoveInterval(getActivity(), 0);
            qModeMoveInterval=0;
        } else if(spNoMoveInterval.getSelectedItem().equals("20")){
            AppPreferencesManager.setValue_LastNoMoveInterval(getActivity(), 1);
            qModeMoveInterval=1;
        }else if(spNoMoveInterval.getSelectedItem().equals("30")){
            AppPreferencesManager.setValue_LastNoMoveInterval(getActivity(),2);
            qModeMoveInterval=2;
        }else if(spNoMoveInterval.getSelectedItem().equals("None")){
            AppPreferencesManager.setValue_LastNoMoveInterval(getActivity(),3);
            qModeMoveInterval=3;
        }
        byte movingThreshold = (byte)qModeMoveInterval;

        return TXPacketGenerator.getBytes_SetTimers(pet_List_Number, byte_newIntervalSec,movingThreshold);
    }

    @Override
    public int getRepeatCount() {
        // Requests three transmissions of the same packet for this command.
        return 3;
    }
}
