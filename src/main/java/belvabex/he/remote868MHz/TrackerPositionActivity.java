/*
 * Lets the user pick one to three of nine stored pets, then shows a compass whose dial turns with
 * the device heading and one arrow per pet pointing from the user toward that pet's latest stored
 * position, with distance and extra readings. onCreate builds the selection list; the Done button,
 * or a selection kept from earlier, goes through onDoneButtonClick, which lays out the rows and
 * starts the compass and location tracking. Three inputs meet in updateCompassInfoForPets: azimuth
 * from the compass callback, the user's position from LocationManager, and pet positions reread
 * from PetLocationHistory whenever a BLE location event arrives. Both the compass callback and
 * onLocationChanged redraw the rows.
 */
package belvabex.he.remote868MHz;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import belvabex.he.remote868MHz.BleEvents.BleEvent_LocationMessage;
import belvabex.he.remote868MHz.Model.PetItem;
import belvabex.he.remote868MHz.Model.PetLocation;
import belvabex.he.remote868MHz.Model.PetLocationHistory;
import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;
import belvabex.he.remote868MHz.utils.compass.Compass;
import belvabex.he.remote868MHz.utils.compass.SOTWFormatter;

public class TrackerPositionActivity extends Activity implements LocationListener{

	private static final String TAG =TrackerPositionActivity.class.getName();
	private PetSelectAdapter mAdapterPetSelect;
	/**
	 * Static, so the selection outlives this activity instance for the life of the process. Index
	 * i here matches row i+1 and locPet(i+1).
	 */
	public static ArrayList<PetItem> mListSelectedPets = new ArrayList<>();
	private ImageView ivDial,ivHands;
	private Compass mCompass;
	private SOTWFormatter mSOTWFormatter;
	/**
	 * Latest compass reading, kept so onLocationChanged can redraw the arrows when only the user's
	 * position changed; it is 0 until the first reading.
	 */
	private  float mCurrentAzimuth;
	private TextView tvSOTWLabel;
	private ImageView ivPet1, ivPet2, ivPet3;
	private TextView tvPet1Name,tvPet2Name,tvPet3Name;
	private TextView tvPet1Distance,tvPet2Distance,tvPet3Distance;
	/**
	 * Latest cached position for each selected slot; null hides that slot's arrow.
	 */
	private PetLocation locPet1,locPet2,locPet3;
	/**
	 * Null until the first fix; updateCompassInfoForPets draws nothing until it is set.
	 */
	private LatLng latLngUser ;
	private RecyclerView rvPets;
	private Button btnDone;
	private LinearLayout llPetDetails1,llPetDetails2,llPetDetails3;
	private View vDividerPetDetails1,vDividerPetDetails2,vDividerPetDetails3;
	private LinearLayout llPetSelect;
	private RelativeLayout rlCompassRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracker_position);
		rvPets = (RecyclerView) findViewById(R.id.rvPets);
		btnDone = (Button) findViewById(R.id.btnDone);
		llPetSelect = (LinearLayout) findViewById(R.id.llPetSelect);
		rlCompassRoot = (RelativeLayout) findViewById(R.id.rlCompassRoot);

		// GUI elements for the COMPASS and PETS
		ivDial = (ImageView) findViewById(R.id.ivDial);
		ivHands = (ImageView) findViewById(R.id.ivHands);
		tvSOTWLabel = (TextView) findViewById(R.id.tvSOTWLabel);
		ivPet1 = (ImageView) findViewById(R.id.ivPet1);
		ivPet2 = (ImageView) findViewById(R.id.ivPet2);
		ivPet3 = (ImageView) findViewById(R.id.ivPet3);
		tvPet1Name = (TextView) findViewById(R.id.tvPet1Name);
		tvPet2Name = (TextView) findViewById(R.id.tvPet2Name);
		tvPet3Name = (TextView) findViewById(R.id.tvPet3Name);
		tvPet1Distance = (TextView) findViewById(R.id.tvPet1Distance);
		tvPet2Distance = (TextView) findViewById(R.id.tvPet2Distance);
		tvPet3Distance = (TextView) findViewById(R.id.tvPet3Distance);

		llPetDetails1 = (LinearLayout) findViewById(R.id.llPetDetails1);
		llPetDetails2 = (LinearLayout) findViewById(R.id.llPetDetails2);
		llPetDetails3 = (LinearLayout) findViewById(R.id.llPetDetails3);

		vDividerPetDetails1 = findViewById(R.id.vDividerPetDetails1);
		vDividerPetDetails2 = findViewById(R.id.vDividerPetDetails2);
		vDividerPetDetails3 = findViewById(R.id.vDividerPetDetails3);

		initializePetAdapter();

		// An empty static list shows the selection screen; otherwise the previous selection is
		// reused. In that case startCompass does nothing yet, because mCompass is created only
		// further down; onResume starts it after onCreate.
		if(mListSelectedPets.isEmpty()){
			llPetSelect.setVisibility(View.VISIBLE);
			rlCompassRoot.setVisibility(View.GONE);
		}else{
			// start compass if the list of pets is present.
			onDoneButtonClick(mListSelectedPets);
		}

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checked items are kept in adapter order, and that order decides which row and
				// arrow each pet gets.
				ArrayList<PetItem> listPets = new ArrayList<>();
				for(PetItem item : mAdapterPetSelect.getPetList()){
					if(item.isChecked()){
						listPets.add(item);
					}
				}
				onDoneButtonClick(listPets);
			}
		});

		// The formatter must exist before any compass reading reaches the listener, which uses it.
		mSOTWFormatter = new SOTWFormatter(this);
		initializeCompass();
		setTitle(R.string.compass_function);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Accepts only one to three pets; otherwise it shows a toast and the selection screen stays.
	 * All rows and dividers are hidden and distances reset to "0m" first, so choosing fewer pets
	 * than before leaves no stale rows.
	 */
	private void onDoneButtonClick(ArrayList<PetItem> listPets) {
		if(listPets.size()==0){
			Toast.makeText(TrackerPositionActivity.this,getString(R.string.error_select_at_least_one_pet),Toast.LENGTH_SHORT).show();
			return;
		}
		if(listPets.size()>3){
			Toast.makeText(TrackerPositionActivity.this,getString(R.string.error_select_max_three_pets),Toast.LENGTH_SHORT).show();
			return;
		}
		llPetSelect.setVisibility(View.GONE);
		rlCompassRoot.setVisibility(View.VISIBLE);
		mListSelectedPets = listPets;
		llPetDetails1.setVisibility(View.GONE);
		llPetDetails2.setVisibility(View.GONE);
		llPetDetails3.setVisibility(View.GONE);
		vDividerPetDetails1.setVisibility(View.GONE);
		vDividerPetDetails2.setVisibility(View.GONE);
		vDividerPetDetails3.setVisibility(View.GONE);
		tvPet1Distance.setText("0m");
		tvPet2Distance.setText("0m");
		tvPet3Distance.setText("0m");

		// Cases fall through so that all rows up to the selected count are shown.
		switch (listPets.size()){
			case 3:
				llPetDetails3.setVisibility(View.VISIBLE);
				vDividerPetDetails3.setVisibility(View.VISIBLE);
				tvPet3Name.setText(listPets.get(2).getName());
				// The colour comes from the pet's number, not its list position; Color.parseColor
				// throws IllegalArgumentException if the stored string cannot be parsed.
				String colorPet3 = AppPreferencesManager.GetPetColorByPetNumber(this,listPets.get(2).getPetNumber());
				int pet3Color = Color.parseColor(colorPet3);
				tvPet3Name.setTextColor(pet3Color);
				ivPet3.setColorFilter(pet3Color);
			case 2:
				llPetDetails2.setVisibility(View.VISIBLE);
				vDividerPetDetails2.setVisibility(View.VISIBLE);
				tvPet2Name.setText(listPets.get(1).getName());
				String colorPet2 = AppPreferencesManager.GetPetColorByPetNumber(this,listPets.get(1).getPetNumber());
				int pet2Color = Color.parseColor(colorPet2);
				tvPet2Name.setTextColor(pet2Color);
				ivPet2.setColorFilter(pet2Color);
			case 1:
				llPetDetails1.setVisibility(View.VISIBLE);
				vDividerPetDetails1.setVisibility(View.VISIBLE);
				tvPet1Name.setText(listPets.get(0).getName());
				String colorPet1 = AppPreferencesManager.GetPetColorByPetNumber(this,listPets.get(0).getPetNumber());
				int pet1Color = Color.parseColor(colorPet1);
				tvPet1Name.setTextColor(pet1Color);
				ivPet1.setColorFilter(pet1Color);
			// Sizes outside 1..3 have already returned, so default is only reached by falling
			// through.
			default:
				startCompass();
				initialize();
				break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs the compass only while the activity is in the foreground; onPause stops it again.
		startCompass();
	}
	@Override
	protected void onPause() {
		super.onPause();
		stopCompass();
	}

	/**
	 * Nine fixed slots: numbers 1..9 pair with name indices 0..8 and the matching colour keys.
	 */
	private void initializePetAdapter() {
		ArrayList<PetItem> list = new ArrayList<>();
		list.add(new PetItem(1,AppPreferencesManager.GetPetName(0),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet1Color)));
		list.add(new PetItem(2,AppPreferencesManager.GetPetName(1),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet2Color)));
		list.add(new PetItem(3,AppPreferencesManager.GetPetName(2),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet3Color)));
		list.add(new PetItem(4,AppPreferencesManager.GetPetName(3),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet4Color)));
		list.add(new PetItem(5,AppPreferencesManager.GetPetName(4),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet5Color)));
		list.add(new PetItem(6,AppPreferencesManager.GetPetName(5),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet6Color)));
		list.add(new PetItem(7,AppPreferencesManager.GetPetName(6),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet7Color)));
		list.add(new PetItem(8,AppPreferencesManager.GetPetName(7),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet8Color)));
		list.add(new PetItem(9,AppPreferencesManager.GetPetName(8),AppPreferencesManager.GetPetColor(this,AppPreferencesManager.Key_Pet9Color)));
		mAdapterPetSelect = new PetSelectAdapter(this,list);
		rvPets.setLayoutManager(new LinearLayoutManager(this));
		rvPets.setAdapter(mAdapterPetSelect);
	}

	private void initializeCompass(){
		mCompass = new Compass(this);

		// The listener is not assumed to run on the UI thread, so each reading is posted there
		// before views are touched.
		Compass.CompassListener cl = new Compass.CompassListener() {
			@Override
			public void onNewAzimuth(final float azimuth) {
				// UI updates only in UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							mCurrentAzimuth = azimuth;
							tvSOTWLabel.setText(mSOTWFormatter.format(azimuth));
							ivHands.setVisibility(View.GONE);
							// The dial turns opposite to the heading so its north mark keeps
							// pointing north; for example, facing east (azimuth 90) rotates it by
							// -90.
							ivDial.setRotation(-azimuth);
							updateCompassInfoForPets(azimuth);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		};

		mCompass.setListener(cl);
	}
	/**
	 * The null check covers calls made before initializeCompass has created the compass.
	 */
	private void startCompass(){
		if(mCompass!=null)
			mCompass.start();
	}
	private void stopCompass(){
		if(mCompass!=null)
			mCompass.stop();
	}

	/**
	 * Order matters: without fine or coarse permission it returns before cached pet positions are
	 * loaded and before EventBus registration, so no pet arrows appear.
	 */
	private void initialize(){
		try{
			// Setup the Location Manager + what String-provider to use (GPS or NETWORK)
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			// Passing false lets getBestProvider consider providers that are currently disabled.
			String provider = locationManager.getBestProvider(criteria, false);

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// Pushing the last known fix through onLocationChanged shows distances at once instead
			// of waiting for the first update.
			Location location = locationManager.getLastKnownLocation(provider);
			if(location!=null)
				onLocationChanged(location);
			// Updates come at most every 20 seconds, with no minimum distance.
			locationManager.requestLocationUpdates(provider, 20 * 1000, 0, this); //minTime in millisecs, 0=minDistance in Meters

			updatePetLatLongFromCache(0);
			updatePetLatLongFromCache(1);
			updatePetLatLongFromCache(2);

			// initialize runs each time Done is accepted, and EventBus rejects registering the
			// same subscriber twice, hence the check.
			if(!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);
		} catch (Exception ex) {
			// Any failure is logged, shown as a toast when it has a message, and the task is moved
			// to the back.
			Log.e(TAG, "Error Creating MapActivity: "+ex.toString());
			ex.printStackTrace();
			if(ex.getMessage()!=null)
				Toast.makeText(this, "Error: "+ex.getMessage(), Toast.LENGTH_SHORT).show();
			moveTaskToBack(false);
		}
	}

	@Override
	protected void onDestroy() {
		// onBackPressed may already have unregistered, so the check avoids a second unregister;
		// location updates are removed here in every case.
		if(EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onBackPressed();
	}

	/**
	 * i is the 0-based position in the selection. Positions beyond the selection are ignored, so
	 * callers can always ask for 0..2. The last element of the stored array is taken as the latest
	 * position. With no history, the previous value is kept.
	 */
	private void updatePetLatLongFromCache(int i) {
		if(i >= mListSelectedPets.size())
			return;
		PetLocation[] storedLocation = PetLocationHistory.GetStoredLocation(mListSelectedPets.get(i).getPetNumber());
		if(storedLocation!=null&&storedLocation.length!=0){
			PetLocation pt = storedLocation[storedLocation.length-1];
			if(i==0)locPet1 = pt;
			else if(i==1)locPet2 = pt;
			else if(i==2)locPet3 = pt;
		}
	}

	/**
	 * The event's content is not read; it only triggers a reread of the cache. The rows are
	 * redrawn on the next compass or user-location update, not here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnLocationReceived(BleEvent_LocationMessage location){
		// Refresh location for the pets from cache.
		updatePetLatLongFromCache(0);
		updatePetLatLongFromCache(1);
		updatePetLatLongFromCache(2);
	}

	// Here we update the user-location
	@Override
	public void onLocationChanged(Location lUser) {
		try{
			// Storing the position first matters because updateCompassInfoForPets returns early
			// while latLngUser is null.
			latLngUser = new LatLng(lUser.getLatitude(), lUser.getLongitude());
			updateCompassInfoForPets(mCurrentAzimuth);
		}catch (Exception e){
			Log.e(TAG,"Error in onLocationChanged: "+e.toString());
		}
	}

	/**
	 * Returns "Name: " and, only for bIsVer2Location, altitude, speed and battery segments. Each
	 * segment begins with '@', which an icon covers. Example: altitude 12.34 gives "@ 12.3m\n"
	 * with the mountain icon drawn over the '@'. String.format uses the default locale, so the
	 * decimal separator can differ.
	 */
	SpannableStringBuilder GetExtendedDetails(String petName, PetLocation loc){

		SpannableStringBuilder sb_ExtraInfo = new SpannableStringBuilder();

		if(loc.bIsVer2Location){
			//Get ALT in Meters
			SpannableString stringBuilder = new SpannableString(String.format("@ %.1f", loc.m_Altitude_Meters)+"m\n");
			Drawable d = getResources().getDrawable( R.drawable.ic_mountains_svgrepo_com);
			// Needed otherwise nothing will be shown
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			// The span covers only index 0, the '@', so the icon takes that character's place.
			stringBuilder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sb_ExtraInfo.append(stringBuilder);

			//Get Speed in KMPH
			stringBuilder = new SpannableString(String.format("@ %.1f", loc.m_Speed_KMPH)+"kmph, ");
			d = getResources().getDrawable( R.drawable.icon_speedometer2);
			// Needed otherwise nothing will be shown
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			stringBuilder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sb_ExtraInfo.append(stringBuilder);

			//Get BATTERY IN %
			stringBuilder = new SpannableString(String.format("@ %.1f", loc.GetBatteryPercentLeft_Table())+"%");
			d = getResources().getDrawable( R.drawable.icon_battery);
			// Needed otherwise nothing will be shown
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			stringBuilder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sb_ExtraInfo.append(stringBuilder);
		}

		SpannableStringBuilder sb_FinalComplete_String = new SpannableStringBuilder();
		sb_FinalComplete_String.append(petName+": ");
		sb_FinalComplete_String.append(sb_ExtraInfo);
		return sb_FinalComplete_String;
	}
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * For each slot with a position it sets the detail text, the distance, and an arrow angle
	 * equal to the bearing to the pet minus the heading. Example: a pet at bearing 45 while facing
	 * 90 gives -45, so the arrow points 45 degrees left of up. Slots without a position hide only
	 * their arrow; the row stays.
	 */
	private void updateCompassInfoForPets(double azimuth) {
		if(latLngUser==null)
			return;

		if(locPet1!=null) {
			tvPet1Name.setText(GetExtendedDetails(mListSelectedPets.get(0).getName(),locPet1));
			tvPet1Distance.setText(getStringValueInMeter(latLngUser, new LatLng(locPet1.m_Lat, locPet1.m_Long)));
			// computeHeading returns degrees clockwise from north in the range -180 to 180, the
			// same sense as View rotation.
			float brng = (float) SphericalUtil.computeHeading(latLngUser, new LatLng(locPet1.m_Lat, locPet1.m_Long));
			ivPet1.setRotation(-(float)azimuth+brng);
			ivPet1.setVisibility(View.VISIBLE);
		} else{
			ivPet1.setVisibility(View.GONE);
		}
		if(locPet2!=null){
			tvPet2Name.setText(GetExtendedDetails(mListSelectedPets.get(1).getName(),locPet2));
			tvPet2Distance.setText(getStringValueInMeter(latLngUser, new LatLng(locPet2.m_Lat, locPet2.m_Long)));
			float brng = (float) SphericalUtil.computeHeading(latLngUser, new LatLng(locPet2.m_Lat, locPet2.m_Long));
			ivPet2.setRotation(-(float)azimuth+brng);
			ivPet2.setVisibility(View.VISIBLE);
		} else{
			ivPet2.setVisibility(View.GONE);
		}
		if(locPet3!=null) {
			tvPet3Name.setText(GetExtendedDetails(mListSelectedPets.get(2).getName(),locPet3));
			tvPet3Distance.setText(getStringValueInMeter(latLngUser, new LatLng(locPet3.m_Lat, locPet3.m_Long)));
			float brng = (float) SphericalUtil.computeHeading(latLngUser, new LatLng(locPet3.m_Lat, locPet3.m_Long));
			ivPet3.setRotation(-(float)azimuth+brng);
			ivPet3.setVisibility(View.VISIBLE);
		} else{
			ivPet3.setVisibility(View.GONE);
		}

	}

	/**
	 * A target of exactly (0,0) is treated as "Not locked" rather than as a real position.
	 */
	private String getStringValueInMeter(LatLng from, LatLng to) {
		if (to.latitude == 0 && to.longitude == 0)
			return "Not locked";

		double dist = SphericalUtil.computeDistanceBetween(from, to);
		// The pattern keeps at most two decimals and never cuts the integer part; for example
		// 1234.567 becomes "1234.57m".
		DecimalFormat f = new DecimalFormat("##.##");
		return f.format(dist).concat("m");
	}
}
