/*
 * Shows a table with one row per stored map location. Each row holds the location's name, its
 * coordinates, its distance to each of nine pet positions and its distance to the user. The data
 * is passed in static fields through SetParameters, which must run before the activity starts,
 * because onCreate builds every row from those fields at once. A menu entry deletes all stored
 * locations through LocationOnMapDBAdapter and leaves the screen.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import belvabex.he.remote868MHz.Model.LocationOnMap;
import belvabex.he.remote868MHz.Persistance.LocationOnMapDBAdapter;

public class DistanceViewActivity extends Activity {

    private static final String TAG = DistanceViewActivity.class.getName();

    /**
     * Static, so the list outlives any one activity instance. If it is null when onCreate runs,
     * AddDetailsRow throws, onCreate's catch logs it, and the table stays empty.
     */
    static List<LocationOnMap> m_ListOfLocations;

    // pet and user locations
    static LatLng m_pet1, m_pet2, m_pet3, m_pet4, m_pet5, m_pet6,
            m_pet7, m_pet8, m_pet9, m_user;

    /**
     * Any pet position may be null and then shows "-". The user position must not be null, because
     * addRowIntoLayout reads its latitude directly; a (0, 0) user position is shown as "-".
     */
    public static void SetParameters(
            List<LocationOnMap> locations,
            LatLng pet1, LatLng pet2, LatLng pet3, LatLng pet4,
            LatLng pet5, LatLng pet6, LatLng pet7, LatLng pet8,
            LatLng pet9, LatLng user) {
        m_ListOfLocations = locations;

        m_pet1 = pet1; m_pet2 = pet2; m_pet3 = pet3; m_pet4 = pet4;
        m_pet5 = pet5; m_pet6 = pet6; m_pet7 = pet7; m_pet8 = pet8;
        m_pet9 = pet9; m_user = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_distance_from_pets);

            AddDetailsRow();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void AddDetailsRow() {

        TableLayout tl = (TableLayout) findViewById(R.id.tableLayoutLocDistances);

        // Rows appear in list order, after any views the layout already puts in the table.
        for (int i = 0; i < m_ListOfLocations.size(); i++){
            LocationOnMap loc = m_ListOfLocations.get(i);

            TableRow detailsRow = addRowIntoLayout(loc);

            tl.addView(detailsRow, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setTextViewProperties(TextView tv) {
        // Every cell gets weight 1, so the cells of a row share its width according to the row's
        // weight sum.
        tv.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(10, 4, 10, 4);

        tv.setBackgroundResource(R.drawable.cell_childstyle);
    }

    private TextView getTextViewForPetData(LocationOnMap loc, LatLng pet) {
        TextView tv = new TextView(this);
        SetDistanceText(loc, pet, tv);

        tv.setGravity(Gravity.CENTER);
        setTextViewProperties(tv);

        return tv;
    }

    /**
     * Writes the distance between a location and a point, in kilometres to two decimals, or "-"
     * when the point is null or the calculation throws. Location.distanceBetween puts the metres
     * in res[0]. For example, 1234.5 m becomes 1.2345 and is shown as "1.23km". String.format uses
     * the default locale, so the decimal separator can be a comma.
     */
    void SetDistanceText(LocationOnMap loc, LatLng pet, TextView tv) {
        float[] res = new float[10];

        if (pet == null) {
            tv.setText("-");
            return;
        }

        try {
            Location.distanceBetween(loc.m_Lat, loc.m_Long, pet.latitude,
                    pet.longitude, res);
        } catch (Exception e) {
            tv.setText("-");
            Log.e(TAG, "Error calculating distance: " + e.toString());
            return;
        }

        if (res.length < 1) {
            tv.setText("-");
        }
        else
            tv.setText(String.format("%.2f", res[0]/1000)+"km");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_distance_locations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        Toast t;

        switch (id) {
            // Deletes every stored location, then leaves through onBackPressed. The static list in
            // memory is not touched, and any exception only gets logged.
            case R.id.menu_remove_all_locs:
                try {
                    new LocationOnMapDBAdapter(getBaseContext()).DeleteAll();
                    t = Toast.makeText(this, "All locatiosn deleted!", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    this.onBackPressed();
                }
                catch (Exception e){
                    Log.e(TAG, e.toString());
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row of cells in this order: name, "lat, long", pet 1 to pet 9 distances, user
     * distance.
     */
    private TableRow addRowIntoLayout(LocationOnMap loc) {
        // Creating a new row and details
        TableRow tr = new TableRow(this);
        tr.setWeightSum(6f);
        TextView name = new TextView(this);
        name.setText(loc.m_Name);

        setTextViewProperties(name);

        tr.addView(name);

        TextView geo = new TextView(this);

        // Each coordinate is rounded to two decimals; for example 48.1372 and 11.5756 are shown as
        // "48.14, 11.58".
        geo.setText(
                String.format("%.2f", loc.m_Lat) + ", " +
                        String.format("%.2f", loc.m_Long));

        setTextViewProperties(geo);

        tr.addView(geo);

        tr.addView(getTextViewForPetData(loc, m_pet1));
        tr.addView(getTextViewForPetData(loc, m_pet2));
        tr.addView(getTextViewForPetData(loc, m_pet3));
        tr.addView(getTextViewForPetData(loc, m_pet4));
        tr.addView(getTextViewForPetData(loc, m_pet5));
        tr.addView(getTextViewForPetData(loc, m_pet6));
        tr.addView(getTextViewForPetData(loc, m_pet7));
        tr.addView(getTextViewForPetData(loc, m_pet8));
        tr.addView(getTextViewForPetData(loc, m_pet9));

        // user location
        TextView tvUserLocation = new TextView(this);
        tvUserLocation.setGravity(Gravity.CENTER);
        setTextViewProperties(tvUserLocation);
        tr.addView(tvUserLocation);
        // (0, 0) is treated as "no user fix" and shows "-" instead of a distance to that point.
        if (m_user.latitude == 0 && m_user.longitude == 0)
            tvUserLocation.setText("-");
        else
            SetDistanceText(loc, m_user, tvUserLocation);

        return tr;
    }
}
