/*
 * Lets the user pick a pet and a start and end day, then draws that pet's logged positions from
 * the pet log database as time-ordered markers joined by a line in the pet's colour. The map
 * arrives later in onMapReady, and until then the show button only checks the dates. Dates are
 * typed as text and parsed strictly in the device's time zone, and the whole end day is included.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import belvabex.he.remote868MHz.Model.PetLocation;
import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;
import belvabex.he.remote868MHz.Persistance.PetLogDBAdapter;

/**
 * Shows the logged positions of one pet over a period of days on a map of the history map type.
 */
public class SelectHistoryActivity extends Activity implements OnMapReadyCallback {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    Spinner spPet;
    EditText etStart, etEnd;
    private GoogleMap m_GoogleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_history);

        List<String> petNames = new ArrayList<>();
        // Spinner position i shows name index i; ShowHistory turns a position into pet number
        // position + 1.
        for (int i = 0; i < PetLocation.MAX_PETS_CNT; i++)
            petNames.add(AppPreferencesManager.GetPetName(i));
        spPet = (Spinner) findViewById(R.id.sp_HistoryPet);
        spPet.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, petNames));

        // Both fields start at today's local date, so pressing show at once covers today.
        String today = new SimpleDateFormat(DATE_FORMAT).format(new Date());
        etStart = (EditText) findViewById(R.id.et_HistoryStart);
        etEnd = (EditText) findViewById(R.id.et_HistoryEnd);
        etStart.setText(today);
        etEnd.setText(today);

        Button bttnShow = (Button) findViewById(R.id.bttn_ShowHistory);
        bttnShow.setOnClickListener(v -> ShowHistory());

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map_history)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_GoogleMap = googleMap;
        m_GoogleMap.setMapType(AppPreferencesManager.GetHistoryMapPreference());
    }

    private void ShowHistory() {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        // Strict parsing rejects impossible days, such as a 30th of February, instead of rolling
        // them into the next month.
        df.setLenient(false);
        long startMS, endMS;
        try {
            startMS = df.parse(etStart.getText().toString().trim()).getTime();
            // The end day is included up to its last millisecond.
            endMS = df.parse(etEnd.getText().toString().trim()).getTime() + TimeUnit.DAYS.toMillis(1) - 1;
        } catch (ParseException e) {
            ActivityUtil.MakeToast("Enter the dates as " + DATE_FORMAT, this);
            return;
        }
        // Equal start and end dates pass and cover one whole day: endMS is startMS + 86 399 999.
        if (endMS < startMS) {
            ActivityUtil.MakeToast("The end date is before the start date", this);
            return;
        }
        // The dates are checked before this, so a typing error is still reported while the map is
        // loading.
        if (m_GoogleMap == null)
            return;

        int petNumber = spPet.getSelectedItemPosition() + 1;
        List<PetLocation> logs = new PetLogDBAdapter(this).GetAllPetLogsByNumberPeriod(petNumber, startMS, endMS);
        // Cleared before the empty check, so an earlier track disappears even when the new query
        // finds nothing.
        m_GoogleMap.clear();
        if (logs.isEmpty()) {
            ActivityUtil.MakeToast("No positions were logged for this pet in this period", this);
            return;
        }
        // Sorted in place by time, so the line follows the path in order and the camera ends on
        // the latest position.
        logs.sort(Comparator.comparingLong(pl -> pl.m_TimeStampMS));

        SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<LatLng> points = new ArrayList<>();
        for (PetLocation pl : logs) {
            LatLng point = new LatLng(pl.m_Lat, pl.m_Long);
            points.add(point);
            m_GoogleMap.addMarker(new MarkerOptions().position(point)
                    .title(tf.format(new Date(pl.m_TimeStampMS)))
                    .snippet(String.format("%.5f, %.5f", pl.m_Lat, pl.m_Long)));
        }
        m_GoogleMap.addPolyline(new PolylineOptions().addAll(points).width(10)
                .color(Color.parseColor(AppPreferencesManager.GetPetColorByPetNumber(this, petNumber))));
        // Centres on the newest position without changing zoom; points cannot be empty here
        // because of the check above.
        m_GoogleMap.moveCamera(CameraUpdateFactory.newLatLng(points.get(points.size() - 1)));
    }
}
