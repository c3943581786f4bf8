/*
 * Collects a name for a map location whose coordinates were set beforehand through the static
 * setters, shows those coordinates, and saves the named location through LocationOnMapDBAdapter.
 * The coordinates live in static fields, so setLat and setLong must run before the activity is
 * shown, and the values carry over to later instances until set again. OK checks the name and
 * stores the entry, closing the screen only on success. Cancel closes it directly.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import belvabex.he.remote868MHz.Persistance.LocationOnMapDBAdapter;

public class LocationAddingActivity extends Activity {
    private static final String TAG = LocationAddingActivity.class.getName();
    /**
     * Static so a caller can supply coordinates without passing them to the activity; both start
     * at 0.0 until set.
     */
    private static double m_Lat = 0.0d;
    private static double m_Long = 0.0d;

    /**
     * @param aLat the m_Lat to set
     */
    public static void setLat(double aLat) {
        m_Lat = aLat;
    }

    /**
     * @param aLong the m_Long to set
     */
    public static void setLong(double aLong) {
        m_Long = aLong;
    }

    private View.OnClickListener onButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // One listener serves both buttons and dispatches by view id.
                switch (v.getId()) {

                    case R.id.bttnLocCancel:
                        onBackPressed();
                        break;

                    case R.id.bttnLocOK:
                        EditText edtxtName = (EditText) findViewById(R.id.txtPet1Name);

                        // A name of only whitespace counts as empty, so the toast is shown and the
                        // screen stays open.
                        if (edtxtName.getText().toString().trim().isEmpty()) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Location name cannot be empty !", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            break;
                        }

                        LocationOnMapDBAdapter dbLocAdap = new LocationOnMapDBAdapter(getApplicationContext());
                        // The trimmed name is stored. A return of -1 from CreateLocationOnMap
                        // means the insert failed, and the screen stays open for another try.
                        if (dbLocAdap.CreateLocationOnMap(edtxtName.getText().toString().trim(), m_Lat, m_Long) == -1) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Failed to add Location information !", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), "Added new Location information successfully!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Closes the activity only after a successful save.
                            onBackPressed();
                        }
                        break;
                }
            } catch (Exception ex) {
                // Logs only the exception message, and the screen stays as it was.
                Log.e(TAG, "onClick Listener: " + ex.getMessage());
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_location);

            TextView tvLat = (TextView) findViewById(R.id.txtPet2Name);
            TextView tvLong = (TextView) findViewById(R.id.txtPet3Name);

            // Shows two decimals in the default locale, so 12.3456 appears as 12.35, or 12,35
            // where commas separate decimals. The full-precision value is what gets saved.
            tvLat.setText(String.format("%.2f", m_Lat));
            tvLong.setText(String.format("%.2f", m_Long));

            Button btnCancel = (Button) findViewById(R.id.bttnLocCancel);
            btnCancel.setOnClickListener(onButtonClick);

            Button btnOK = (Button) findViewById(R.id.bttnLocOK);
            btnOK.setOnClickListener(onButtonClick);
        } catch (Exception ex) {
            Log.e(TAG, "OnCreate Error: " + ex.toString());
        }
    }
}
