/*
 * Command fragment that collects a pet number (spinner), an intensity (seek bar) and a ring, shock
 * or both choice (radio group), then builds the matching packet with
 * TXPacketGenerator.getBytes_Ring_Shock_Both. The values last sent are restored from
 * AppPreferencesManager when the view is created. They are written back every time getCmdBytes
 * builds a packet, so the next visit starts from the last command. The command is asked to repeat
 * five times.
 */
package belvabex.he.remote868MHz;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import belvabex.he.remote868MHz.Model.ICmdFragment;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;
import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;

public class FragmentRingShock extends Fragment implements ICmdFragment {

    private static final String TAG = FragmentRingShock.class.getName();

    /**
     * Upper bound enforced only by isCmdDataEntryValid and getErrorString; this code does not set
     * the seek bar's own maximum.
     */
    public static final int MAX_INTENSITY = 8;

    SeekBar barIntensity;
    TextView tvIntensityValue;

    Spinner spPetNumber;
    RadioGroup rg_RING_SHOCK_BOTH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_cmd_ring_shock,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            tvIntensityValue = (TextView) getView().findViewById(R.id.tvIntensity);

            barIntensity = (SeekBar) getView().findViewById(R.id.sbIntensity);
            barIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Keeps the number label in step with the bar while it is dragged.
                    tvIntensityValue.setText(Integer.toString(barIntensity.getProgress()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            int iLastIntensity = AppPreferencesManager.getValue_LastIntensity();
            barIntensity.setProgress(iLastIntensity);

            // pet number
            spPetNumber = (Spinner) getView().findViewById(R.id.sp_PetNumberRing);
            int iLastPetSelect = AppPreferencesManager.getValue_LastPetNumberCommanded();
            // The pet number is stored 1-based (position + 1 in getCmdBytes), so 1 is subtracted
            // to get the spinner position; a stored 3 selects position 2.
            spPetNumber.setSelection(iLastPetSelect - 1);

            String strLastSubCommand = AppPreferencesManager.getValue_LastSubCommand();
            rg_RING_SHOCK_BOTH = (RadioGroup) getView().findViewById(R.id.rg_ring_shock_both);

            tvIntensityValue.setText(Integer.toString(iLastIntensity));

            // These strings must match the ones getCmdBytes saves; any other stored value leaves
            // no button checked, so validation fails until the user picks one.
            if ("Ring".equals(strLastSubCommand))
                rg_RING_SHOCK_BOTH.check(R.id.rg_ring);
            else if("Shock".equals(strLastSubCommand))
                rg_RING_SHOCK_BOTH.check(R.id.rg_shock);
            else if ("Both".equals(strLastSubCommand))
                rg_RING_SHOCK_BOTH.check(R.id.rg_both);

        } catch (Exception ex) {
            // If anything above throws, the fields after that point stay null. The validity check
            // then throws inside its own try and returns false, so nothing is sent.
            Log.e(TAG, "Error creating view: " + ex.toString());
        }
    }

    @Override
    public boolean isCmdDataEntryValid() {

        // Starts false, so any exception during the checks, such as an unset field, makes the
        // entry invalid.
        boolean bValid = false;
        try {
            boolean bPetSpinSel = spPetNumber.getSelectedItem() != null &&
                    spPetNumber.getSelectedItemPosition() >= 0;

            // Only the upper bound is checked here.
            boolean bIntensitySafe = barIntensity.getProgress() <= MAX_INTENSITY;

            boolean bRingShockBothSel = rg_RING_SHOCK_BOTH.getCheckedRadioButtonId() != -1;

            if (bPetSpinSel && bIntensitySafe && bRingShockBothSel) {
                bValid = true;
            }
        }
        catch (Exception e){
            Log.e(TAG, e.toString());
        }

        return bValid;
    }

    @Override
    public byte[] getCmdBytes() {
        // The spinner position is 0-based and the pet number 1-based; for example, the third entry
        // (position 2) gives pet number 3.
        byte SM_PetNumber = (byte)spPetNumber.getSelectedItemPosition();
        SM_PetNumber = (byte)(SM_PetNumber +1);
        byte SM_Intensity = (byte)barIntensity.getProgress();

        int iCheckedId = rg_RING_SHOCK_BOTH.getCheckedRadioButtonId();
        // sub command codes: 5 = ring, 6 = shock, 4 = both
        byte SM_RING_SHOCK_BOTH = 0;
        if(iCheckedId ==
                R.id.rg_ring) {
            SM_RING_SHOCK_BOTH = 5;
            AppPreferencesManager.setValue_LastSubCommand(getActivity(), "Ring");
        }
        else if(iCheckedId ==
                R.id.rg_shock) {
            SM_RING_SHOCK_BOTH = 6;
            AppPreferencesManager.setValue_LastSubCommand(getActivity(), "Shock");
        }
        else if(iCheckedId ==
                R.id.rg_both) {
            SM_RING_SHOCK_BOTH = 4;
            AppPreferencesManager.setValue_LastSubCommand(getActivity(), "Both");
        }

        // Saved on every packet build, that is on each Send that passes validation, so
        // onViewCreated restores these values next time.
        AppPreferencesManager.setValue_LastIntensity(getActivity(), SM_Intensity);
        AppPreferencesManager.setValue_LastPetNumberCommanded(getActivity(), SM_PetNumber);

        return TXPacketGenerator.getBytes_Ring_Shock_Both(SM_PetNumber,
                SM_Intensity, SM_RING_SHOCK_BOTH);
    }

    @Override
    public int getRepeatCount() {

        return 5;
    }

    @Override
    public String getErrorString() {

        // The checks run in this order, and only the first failing one is reported: pet, then
        // option, then intensity.
        if (spPetNumber.getSelectedItemPosition() < 0)
            return "Please select a pet";

        if (rg_RING_SHOCK_BOTH.getCheckedRadioButtonId() == -1)
            return "Please select an option from RING/SHOCK/BOTH";

        if (barIntensity.getProgress() > MAX_INTENSITY)
            return "Intensity cannot be larger than " + MAX_INTENSITY;

        return "No error detected";
    }
}
