/*
 * Exercises the preferences screen. Tests edit pet names, pick a pet colour through the colour
 * picker dialog, choose live and history map types and auto-rotate, then save. A later visit must
 * show the saved values again, and the stored settings are read back through
 * AppPreferencesManager. A blank pet name must block the whole save.
 */
package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends AppRun {
    /**
     * Opaque green in ARGB form, as the picker and ColorDrawable report it.
     */
    static final int GREEN = 0xff00ff00;

    SetPrefsActivity openPrefs(Activity start) {
        start.findViewById(R.id.bttnStartPrefActivity).performClick();
        return next(SetPrefsActivity.class);
    }

    /**
     * Depth-first search of the view tree for the first ColorPickerView; returns null if the tree
     * has none.
     */
    static ColorPickerView findPicker(View view) {
        if (view instanceof ColorPickerView)
            return (ColorPickerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Reads a colour swatch, which must have a plain ColorDrawable background, or the cast fails.
     */
    static int colorOf(SetPrefsActivity prefs, int viewId) {
        return ((ColorDrawable) prefs.findViewById(viewId).getBackground()).getColor();
    }

    @Test
    public void preferencesAreSavedAndShownAgain() throws Exception {
        Activity start = launch();
        SetPrefsActivity prefs = openPrefs(start);
        ((EditText) prefs.findViewById(R.id.txtPet3Name)).setText("Rex");
        prefs.findViewById(R.id.viewPetTwo).performClick();
        // Lets the colour picker dialog fragment be shown so it can be found by its tag.
        idle();
        DialogFragment picker = (DialogFragment) prefs.getFragmentManager().findFragmentByTag("color-picker-dialog");
        findPicker(picker.getDialog().getWindow().getDecorView()).setColor(GREEN, true);
        ((android.support.v7.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen colour reaches the swatch only after the positive button's work runs on the
        // looper.
        idle();
        assertEquals(GREEN, colorOf(prefs, R.id.viewPetTwo));
        ((RadioButton) prefs.findViewById(R.id.rTerrainMap)).setChecked(true);
        ((RadioButton) prefs.findViewById(R.id.rHisSatelliteMap)).setChecked(true);
        ((CheckBox) prefs.findViewById(R.id.cb_LiveMapRotate)).setChecked(true);
        prefs.findViewById(R.id.bttnSavePrefs).performClick();
        assertEquals("Settings saved successfully. Press BACK to return.", lastToast());

        // A second visit saves without picking a colour; the picked colour and both map types stay.
        openPrefs(start).findViewById(R.id.bttnSavePrefs).performClick();
        SetPrefsActivity again = openPrefs(start);
        assertEquals("Rex", ((EditText) again.findViewById(R.id.txtPet3Name)).getText().toString());
        assertEquals(GREEN, colorOf(again, R.id.viewPetTwo));
        assertTrue(((RadioButton) again.findViewById(R.id.rTerrainMap)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rHisSatelliteMap)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_LiveMapRotate)).isChecked());
        // The stored values are GoogleMap's constants: terrain is 3 and, for history, satellite is
        // 2.
        assertEquals(3, AppPreferencesManager.GetMapPreference());
        assertEquals(2, AppPreferencesManager.GetHistoryMapPreference());
    }

    @Test
    public void blankPetNameBlocksTheSave() throws Exception {
        // A name of only spaces counts as blank.
        SetPrefsActivity prefs = openPrefs(launch());
        ((EditText) prefs.findViewById(R.id.txtPet5Name)).setText("   ");
        ((EditText) prefs.findViewById(R.id.txtPet1Name)).setText("Bello");
        prefs.findViewById(R.id.bttnSavePrefs).performClick();
        assertEquals("Pet Name cannot be empty. Enter a name.", lastToast());
        // Index 0 is pet 1. Its new name "Bello" was not stored either, so a failed save stores no
        // field.
        assertEquals("Pet 1", AppPreferencesManager.GetPetName(0));
    }
}
