/*
 * Lets the user edit the names and marker colours of nine pets, the main and history map types,
 * and live-map auto-rotation, then stores them through AppPreferencesManager. onCreate fills the
 * form from stored values and wires each colour swatch to a colour-picker dialog whose id (0 to 8)
 * names the pet. onColorSelected writes the picked colour into the matching petNColor field and
 * repaints the swatch. Those fields stay null until a colour is picked, so they also record which
 * colours changed in this visit. The save button checks the names and then writes every setting in
 * one pass.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;

public class SetPrefsActivity extends Activity implements ColorPickerDialogListener
{
	private static final String TAG = SetPrefsActivity.class.getName();
	
	//private variables
	EditText txtPet1, txtPet2, txtPet3, txtPet4, txtPet5, txtPet6, txtPet7, txtPet8, txtPet9;
	/**
	 * Colour swatches, one per pet; each background shows the colour currently chosen for that
	 * pet.
	 */
	private View viewPetOne, viewPetTwo, viewPetThree,
			viewPetFour, viewPetFive, viewPetSix, viewPetSeven, viewPetEight, viewPetNine;
	
	//all pet colors
	private String pet1Color, pet2Color, pet3Color, pet4Color, pet5Color, pet6Color, pet7Color, pet8Color, pet9Color;
	
	/**
	 * Dialog ids given to the picker and matched again in onColorSelected; pet N uses id N-1, so
	 * the nine values must stay distinct.
	 */
	private final int DIALOG_ID_PET_1 = 0; private final int DIALOG_ID_PET_2 = 1; private final int DIALOG_ID_PET_3 = 2;
	private final int DIALOG_ID_PET_4 = 3; private final int DIALOG_ID_PET_5 = 4; private final int DIALOG_ID_PET_6 = 5;	
	private final int DIALOG_ID_PET_7 = 6; private final int DIALOG_ID_PET_8 = 7; private final int DIALOG_ID_PET_9 = 8;

	CheckBox cbAutoRotateLiveMap;
	/**Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only logged, so the screen stays open with the later steps
		// skipped. For example, an unknown stored map type throws from GetRadioButtonIDMainMap and
		// leaves both map groups unchecked, and saving would then fail in GetSelectedMap_MainMap.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_app_prefs);

			Button button;		
			button = (Button) findViewById(R.id.bttnSavePrefs);
			button.setOnClickListener(onCommandButtonClick);
			
			cbAutoRotateLiveMap = (CheckBox) findViewById(R.id.cb_LiveMapRotate);
			
			
			//initialize pet name fields
			txtPet1 = (EditText) findViewById(R.id.txtPet1Name);txtPet2 = (EditText) findViewById(R.id.txtPet2Name);
			txtPet3 = (EditText) findViewById(R.id.txtPet3Name); txtPet4 = (EditText) findViewById(R.id.txtPet4Name);
			txtPet5 = (EditText) findViewById(R.id.txtPet5Name); txtPet6 = (EditText) findViewById(R.id.txtPet6Name);
			txtPet7 = (EditText) findViewById(R.id.txtPet7Name); txtPet8 = (EditText) findViewById(R.id.txtPet8Name);
			txtPet9 = (EditText) findViewById(R.id.txtPet9Name);

			//initialize locator views for each device.
			viewPetOne = findViewById(R.id.viewPetOne); viewPetTwo = findViewById(R.id.viewPetTwo);
			viewPetThree = findViewById(R.id.viewPetThree); viewPetFour = findViewById(R.id.viewPetFour);
			viewPetFive = findViewById(R.id.viewPetFive); viewPetSix = findViewById(R.id.viewPetSix);
			viewPetSeven = findViewById(R.id.viewPetSeven); viewPetEight = findViewById(R.id.viewPetEight);
			viewPetNine = findViewById(R.id.viewPetNine);
			
			
			// Each swatch opens the picker seeded with the colour picked in this visit, or with
			// the stored colour if none has been picked yet; the dialog id routes the result back
			// to the same pet.
			viewPetOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_1, GetColorFromPref(AppPreferencesManager.Key_Pet1Color,pet1Color));
				}
			});
			viewPetTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_2, GetColorFromPref(AppPreferencesManager.Key_Pet2Color,pet2Color));
				}
			});
			viewPetThree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_3, GetColorFromPref(AppPreferencesManager.Key_Pet3Color,pet3Color));
				}
			});
			viewPetFour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_4, GetColorFromPref(AppPreferencesManager.Key_Pet4Color,pet4Color));
				}
			});
			viewPetFive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_5, GetColorFromPref(AppPreferencesManager.Key_Pet5Color,pet5Color));
				}
			});
			viewPetSix.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_6, GetColorFromPref(AppPreferencesManager.Key_Pet6Color,pet6Color));
				}
			});
			viewPetSeven.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_7, GetColorFromPref(AppPreferencesManager.Key_Pet7Color,pet7Color));
				}
			});
			viewPetEight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_8, GetColorFromPref(AppPreferencesManager.Key_Pet8Color,pet8Color));
				}
			});
			viewPetNine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorPicker(DIALOG_ID_PET_9, GetColorFromPref(AppPreferencesManager.Key_Pet9Color,pet9Color));
				}
			});
			
			// Paints every swatch from its stored colour string, which Color.parseColor must be
			// able to read.
			setSelectedColorForPet(viewPetOne,AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet1Color));
			setSelectedColorForPet(viewPetTwo, AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet2Color));
			setSelectedColorForPet(viewPetThree, AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet3Color));
			setSelectedColorForPet(viewPetFour, AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet4Color));
			setSelectedColorForPet(viewPetFive, AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet5Color));
			setSelectedColorForPet(viewPetSix, AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet6Color));
			setSelectedColorForPet(viewPetSeven, AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet7Color));
			setSelectedColorForPet(viewPetEight, AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet8Color));
			setSelectedColorForPet(viewPetNine, AppPreferencesManager.GetPetColor(this, AppPreferencesManager.Key_Pet9Color));
			
			// Pet names are addressed by zero-based index, so pet 1 is index 0; the save handler
			// writes back with the same indexes.
			txtPet1.setText(AppPreferencesManager.GetPetName(0));
			txtPet2.setText(AppPreferencesManager.GetPetName(1));
			txtPet3.setText(AppPreferencesManager.GetPetName(2));
			txtPet4.setText(AppPreferencesManager.GetPetName(3));
			txtPet5.setText(AppPreferencesManager.GetPetName(4));
			txtPet6.setText(AppPreferencesManager.GetPetName(5));
			txtPet7.setText(AppPreferencesManager.GetPetName(6));
			txtPet8.setText(AppPreferencesManager.GetPetName(7));
			txtPet9.setText(AppPreferencesManager.GetPetName(8));
			
			cbAutoRotateLiveMap.setChecked(AppPreferencesManager.GetAutoRotateLiveMap());
			
			// Checks the buttons that match the stored main and history map types; the main group
			// is set first, so an unknown main type also skips the history group.
			RadioButton rb = (RadioButton) 	findViewById(GetRadioButtonIDMainMap());		
			rb.setChecked(true);
			
			rb = (RadioButton) 	findViewById(GetRadioButtonIDHistoryMap());		
			rb.setChecked(true);

		}catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Returns the colour the picker should start from: the string picked earlier in this visit
	 * when there is one, otherwise the stored preference under the given key. Both pass through
	 * Color.parseColor, which throws on a string it cannot read.
	 */
	private int GetColorFromPref(String pref, String currentValue) {
		
		if (currentValue == null)	
			return Color.parseColor(AppPreferencesManager.GetPetColor(this, pref));
		else
			return Color.parseColor(currentValue);
	}


	/**
	 * Opens the custom picker with presets turned off; the dialog id comes back in
	 * onColorSelected, which is how the result is tied to one pet.
	 */
	private void showColorPicker(int dialogID, int currentColor) {
		ColorPickerDialog.newBuilder()
		.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
		.setAllowPresets(false)
		.setDialogId(dialogID)
		.setColor(currentColor)
		.show(this);
	}
		
	/**
	 * Maps the stored main map type to the id of its radio button; only the hybrid, normal,
	 * satellite and terrain types are known, and any other value throws.
	 */
	private int GetRadioButtonIDMainMap() throws Exception {
	
		int intMap = AppPreferencesManager.GetMapPreference();
										
		if(intMap == GoogleMap.MAP_TYPE_HYBRID) {
			return R.id.rHybridMap;
		}
		else if(intMap == GoogleMap.MAP_TYPE_NORMAL) {
			return R.id.rNormalMap;
		}
		else if(intMap == GoogleMap.MAP_TYPE_SATELLITE) {
			return R.id.rSatelliteMap;
		}
		else if(intMap == GoogleMap.MAP_TYPE_TERRAIN) {
			return R.id.rTerrainMap;			
		}
		else
			throw new Exception("Saved Main Map Type is unknown!");
	}

	/**
	 * Maps the GetHistoryMapPreference value to the matching button id in the history group. An
	 * unknown value throws.
	 */
	private int GetRadioButtonIDHistoryMap() throws Exception {
	
		int intMap = AppPreferencesManager.GetHistoryMapPreference();
				
		if(intMap == GoogleMap.MAP_TYPE_HYBRID) {
			return R.id.rHisHybridMap;
		}
		else if(intMap == GoogleMap.MAP_TYPE_NORMAL) {
			return R.id.rHisNormalMap;
		}
		else if(intMap == GoogleMap.MAP_TYPE_SATELLITE) {
			return R.id.rHisSatelliteMap;
		}
		else if(intMap == GoogleMap.MAP_TYPE_TERRAIN) {
			return R.id.rHisTerrainMap;			
		}
		else
			throw new Exception("Saved History Map Type is unknown!");
	}

	/**
	 * Reverse of GetRadioButtonIDMainMap: turns the checked button of the main map group into a
	 * GoogleMap map type. getCheckedRadioButtonId returns -1 when nothing is checked, and that
	 * case reaches the throw.
	 */
	private int GetSelectedMap_MainMap() throws Exception {
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.rgMapMain);
		int checkedId = rg.getCheckedRadioButtonId();
		
		if(checkedId == R.id.rHybridMap) {
			return GoogleMap.MAP_TYPE_HYBRID;
		}
		else if(checkedId == R.id.rNormalMap) {
			return GoogleMap.MAP_TYPE_NORMAL;			
		}
		else if(checkedId == R.id.rSatelliteMap) {
			return GoogleMap.MAP_TYPE_SATELLITE;			
		}
		else if(checkedId == R.id.rTerrainMap) {
			return GoogleMap.MAP_TYPE_TERRAIN ;			
		}
		else
			throw new Exception("Main map type is not selected.");
			
	}
	
	/**
	 * Same mapping for the history map group, using its own button ids.
	 */
	private int GetSelectedMap_HistoryMap() throws Exception {
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.rgMapHistory);
		int checkedId = rg.getCheckedRadioButtonId();
		
		if(checkedId == R.id.rHisHybridMap) {
			return GoogleMap.MAP_TYPE_HYBRID;
		}
		else if(checkedId == R.id.rHisNormalMap) {
			return GoogleMap.MAP_TYPE_NORMAL;			
		}
		else if(checkedId == R.id.rHisSatelliteMap) {
			return GoogleMap.MAP_TYPE_SATELLITE;			
		}
		else if(checkedId == R.id.rHisTerrainMap) {
			return GoogleMap.MAP_TYPE_TERRAIN ;			
		}
		else
			throw new Exception("History map type is not selected.");
			
	}
	
	/**
	 * Save handler. Names are trimmed first, so a name made only of spaces counts as empty.
	 */
	private View.OnClickListener onCommandButtonClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{		
			try {
				String sPet1 = txtPet1.getText().toString().trim(); String sPet2 = txtPet2.getText().toString().trim(); String sPet3 = txtPet3.getText().toString().trim();
				String sPet4 = txtPet4.getText().toString().trim(); String sPet5 = txtPet5.getText().toString().trim(); String sPet6 = txtPet6.getText().toString().trim();
				String sPet7 = txtPet7.getText().toString().trim(); String sPet8 = txtPet8.getText().toString().trim(); String sPet9 = txtPet9.getText().toString().trim();
				
				// One empty name blocks the whole save; nothing is written and a toast tells the
				// user why.
				if (sPet1.equals("") || sPet2.equals("") ||sPet3.equals("") || sPet4.equals("")|| sPet5.equals("")|| sPet6.equals("")||
						sPet7.equals("") || sPet8.equals("") || sPet9.equals("")){
					Toast.makeText(SetPrefsActivity.this, "Pet Name cannot be empty. Enter a name.", Toast.LENGTH_SHORT).show();
				}
				else {
					// The main map type is stored before the history group is read. If the history
					// read throws, the main map choice is already saved, but names, colours and
					// rotation are not, and the catch below shows the error toast.
					int intNewMapType = GetSelectedMap_MainMap();
					AppPreferencesManager.SetMapPreference(SetPrefsActivity.this, intNewMapType);
					
					intNewMapType = GetSelectedMap_HistoryMap();
					AppPreferencesManager.SetHistoryMapPreference(SetPrefsActivity.this, intNewMapType);

					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 0, sPet1); //set pet name for pet 1
					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 1, sPet2); //set pet name for pet 2
					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 2, sPet3); //set pet name for pet 3
					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 3, sPet4); //set pet name for pet 4
					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 4, sPet5); //set pet name for pet 5
					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 5, sPet6); //set pet name for pet 6
					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 6, sPet7); //set pet name for pet 7
					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 7, sPet8); //set pet name for pet 8
					AppPreferencesManager.SetPetName(SetPrefsActivity.this, 8, sPet9); //set pet name for pet 9
					
					//save pet colors; a colour not picked in this visit keeps its stored value
					if (pet1Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet1Color, pet1Color);
					if (pet2Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet2Color, pet2Color);
					if (pet3Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet3Color, pet3Color);
					if (pet4Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet4Color, pet4Color);
					if (pet5Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet5Color, pet5Color);
					if (pet6Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet6Color, pet6Color);
					if (pet7Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet7Color, pet7Color);
					if (pet8Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet8Color, pet8Color);
					if (pet9Color != null) AppPreferencesManager.SetPetColor(SetPrefsActivity.this, AppPreferencesManager.Key_Pet9Color, pet9Color);
					
					// Written last, just before the success toast, so reaching that toast means
					// every setting above was stored.
					AppPreferencesManager.SetAutoRotateLiveMap(SetPrefsActivity.this, cbAutoRotateLiveMap.isChecked());
					Toast.makeText(SetPrefsActivity.this, "Settings saved successfully. Press BACK to return.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(SetPrefsActivity.this, "Error saving settings.", Toast.LENGTH_SHORT).show();	
				Log.e(TAG, e.toString());
			}
		}
	};

	@Override
	public void onColorSelected(int dialogId, int color) {
	    // Stores the picked colour as a string in the field for that pet and repaints its swatch.
	    // The colour reaches preferences only when the save button is pressed; ids outside 0 to 8
	    // are ignored.
	    switch (dialogId) {
	        case DIALOG_ID_PET_1: pet1Color = getPickedColor(color); setSelectedColorForPet(viewPetOne, pet1Color); break;		
	        case DIALOG_ID_PET_2: pet2Color = getPickedColor(color); setSelectedColorForPet(viewPetTwo, pet2Color); break;
	        case DIALOG_ID_PET_3: pet3Color = getPickedColor(color); setSelectedColorForPet(viewPetThree, pet3Color); break;
	        case DIALOG_ID_PET_4: pet4Color = getPickedColor(color); setSelectedColorForPet(viewPetFour, pet4Color); break;
	        case DIALOG_ID_PET_5: pet5Color = getPickedColor(color); setSelectedColorForPet(viewPetFive, pet5Color); break;
	        case DIALOG_ID_PET_6: pet6Color = getPickedColor(color); setSelectedColorForPet(viewPetSix, pet6Color); break;
	        case DIALOG_ID_PET_7: pet7Color = getPickedColor(color); setSelectedColorForPet(viewPetSeven, pet7Color); break;
	        case DIALOG_ID_PET_8: pet8Color = getPickedColor(color); setSelectedColorForPet(viewPetEight, pet8Color); break;
	        case DIALOG_ID_PET_9: pet9Color = getPickedColor(color); setSelectedColorForPet(viewPetNine, pet9Color); break;
	    }
	}
	
	/**
	 * Turns an ARGB int into a hex string for Color.parseColor; for example, opaque red 0xFFFF0000
	 * gives "#ffff0000", which is read back as #AARRGGBB.
	 */
	private String getPickedColor(int color) {
		return '#' + Integer.toHexString(color);
	}

	@Override
	public void onDialogDismissed(int dialogId) {
		
	}

	/**
	 * Sets the swatch background; selectedColor must be a string Color.parseColor accepts, or it
	 * throws IllegalArgumentException.
	 */
	private void setSelectedColorForPet(View view, String selectedColor) {
		view.setBackgroundColor(Color.parseColor(selectedColor));
	}
}
