/*
 * Shows a live map of up to PetLocation.MAX_PETS_CNT tracked pets, the phone user's position and
 * saved points of interest, all fed by EventBus messages that arrive over BLE. Location messages
 * rebuild a pet's track from PetLocationHistory, set its still/moving flag and release a semaphore
 * permit. A one-second runnable on the main-thread handler drains those permits and redraws
 * markers and polylines, and it also makes the markers of still pets blink. The map itself arrives
 * asynchronously in onMapReady, which creates the user marker, starts the runnable and draws the
 * points of interest. Long-clicking the map asks for confirmation and then opens
 * LocationAddingActivity for that point.
 */
package belvabex.he.remote868MHz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import belvabex.he.remote868MHz.BleEvents.BleEvent_ConnectionStatus;
import belvabex.he.remote868MHz.BleEvents.BleEvent_LocationMessage;
import belvabex.he.remote868MHz.BleEvents.BleEvent_NoMovementMessage;
import belvabex.he.remote868MHz.Model.BLETrafficStats;
import belvabex.he.remote868MHz.Model.LocationOnMap;
import belvabex.he.remote868MHz.Model.PetLocation;
import belvabex.he.remote868MHz.Model.PetLocationHistory;
import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;
import belvabex.he.remote868MHz.Persistance.LocationOnMapDBAdapter;
import belvabex.he.remote868MHz.utils.AppUtils;

public class GoogleMapActivity extends Activity implements LocationListener,MyDialogResultListener,OnMapReadyCallback,SensorEventListener {
    private static final String TAG = GoogleMapActivity.class.getName();
    MyDialogResultListener myDRS;
	/**
	 * Slot i holds pet number i+1; a slot stays null until that pet's first location is drawn, and
	 * then the marker is reused.
	 */
	Marker[] m_MarkerPets = new Marker[PetLocation.MAX_PETS_CNT]; //Marker per pet
	/**
	 * One point list per pet, all added in onCreate, so get(i) is valid for every index below
	 * MAX_PETS_CNT. Each list is replaced wholesale by UpdatePetLocations, and its last entry is
	 * the pet's current position.
	 */
	List<List<LatLng>> m_LatLngPets = Collections.synchronizedList(new ArrayList<List<LatLng>>());
	/**
	 * The newest received PetLocation per pet, which formatDetails turns into the marker snippet.
	 */
	PetLocation[] m_LastKnownLocation = new PetLocation[PetLocation.MAX_PETS_CNT]; //Save last location for info window
	private GoogleMap m_GoogleMap;
	/**
	 * A 0,0 position means no user fix yet; GetDistanceString then shows "-" instead of a
	 * distance.
	 */
	LatLng m_UserLoc = new LatLng(0, 0);
	private Marker m_UserLocMarker;
	private SensorManager mSensorManager;
	Polyline m_PolyLinePets[] = new Polyline[PetLocation.MAX_PETS_CNT];
	private Handler handler = new Handler();
	boolean	m_ConnStateDevice = false;
	List <LocationOnMap> m_list_LocationsMap = new ArrayList<>();
    List <Marker> m_list_MarkerLocOnMap = new ArrayList<Marker>();
	LatLng latlng_newlocation; // Position of the long-clicked map point
	/**
	 * Starts with no permits. Each location message adds one, and the runnable redraws only when
	 * it finds at least one, draining them all so several messages between ticks cause a single
	 * redraw.
	 */
	Semaphore semDrawMarkers = new Semaphore(0);
	/**
	 * True when the last tilt or movement status for that pet was 1; drives the blinking box on
	 * its marker.
	 */
	volatile boolean[] bIsNotMovingArray = new boolean[PetLocation.MAX_PETS_CNT];
	/**
	 * Blink phase per pet, flipped every tick while the pet is still and forced to false while it
	 * moves.
	 */
	volatile boolean[] bMarkerBoxShow = new boolean[PetLocation.MAX_PETS_CNT];
	/**
	 * Index of the pet marker whose info window was last built, so the runnable can refresh that
	 * window; -1 until a pet marker is tapped.
	 */
	int m_IndexInfoWinMarker = -1;
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnConnStateChanged(BleEvent_ConnectionStatus event){
            // Also refreshes the title so it shows the currently connected device name after a
            // reconnect.
            m_ConnStateDevice = event.GetConnectionState();
            setTitle("Live Map: " + BluetoothLeService.getCurrentConnectedDeviceName());
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLocationReceived(BleEvent_LocationMessage event){
        try{
			// Pet numbers are 1-based, so pet 3 uses array slot 2; a number outside the arrays
			// throws and is only logged by the catch below.
			PetLocation[] plarray = PetLocationHistory.GetStoredLocation(event.GetLocation().m_Petnumber);
			// The whole stored history replaces the pet's track, not just the new point.
			UpdatePetLocations(event.GetLocation().m_Petnumber, plarray);
			bIsNotMovingArray[event.GetLocation().m_Petnumber-1] = event.GetLocation().m_TiltStatus == 1;
			m_LastKnownLocation[event.GetLocation().m_Petnumber - 1] = event.GetLocation();
			// Only signals that a redraw is due; the drawing itself happens in the runnable on its
			// next tick.
			semDrawMarkers.release();
        }
        catch (Exception ex){
			Log.e(TAG,"Error in LOC msg RX " + ex.toString());
        }
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnNoMovementMsgReceived(BleEvent_NoMovementMessage event){
		try{
			// A status of 1 is stored as "not moving", which makes the runnable blink that pet's
			// marker.
			byte movingstate = event.GetMovementStatus();
			//update the local array
			bIsNotMovingArray[event.GetPetNumber()-1] = movingstate == 1;
		}
		catch (Exception ex){
			Log.e(TAG,"Error in movement msg RX " + ex.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Log.i(TAG,"onCreate");
			// Every marker starts in the "box shown" phase; the runnable overrides this on its
			// first tick.
			Arrays.fill(bMarkerBoxShow,true);
			Arrays.fill(bIsNotMovingArray,false);
			setContentView(R.layout.activity_device_locs);
			// The sensor service is only looked up here; the listener is registered in onResume.
			if (AppPreferencesManager.GetAutoRotateLiveMap()) {
				mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			}
			for (int tmp = 0; tmp < PetLocation.MAX_PETS_CNT; tmp++) {//Initialize lat lng arraylist
				m_LatLngPets.add(new ArrayList<LatLng>());
			}
			setTitle("Live Map: " + BluetoothLeService.getCurrentConnectedDeviceName());
			// initialize the Google Maps
			// Get a handle to the Map Fragment
			MapFragment fragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));

			// Without the fragment the map never loads, so onMapReady, the user marker and the
			// refresh runnable are never started.
			if (fragment == null) {
				Toast.makeText(this, "Map Initialization Error!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The map is delivered later to onMapReady; until then m_GoogleMap is null.
			fragment.getMapAsync(this);

		}
		catch(Exception e)
		{
			Log.e(TAG,"Error Creating Live Map Activity: " + e.toString());
			e.printStackTrace();
			if (e.getMessage() != null)
				Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			// On a setup failure the task is sent to the background instead of leaving a
			// half-built screen in front.
			moveTaskToBack(false);
		}

	}

	@Override
	protected void onResume(){
		super.onResume();
		// The preference is read again on every resume, so toggling it elsewhere takes effect when
		// the user returns.
		if (AppPreferencesManager.GetAutoRotateLiveMap()) {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			if (mSensorManager != null) {
				// Register the orientation sensor at UI rate
				mSensorManager.registerListener(this,
						mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
						SensorManager.SENSOR_DELAY_UI);
			}
		} else {
			//Unregister sensors
			if (mSensorManager != null) {
				// Registration uses this same listener object, so this removes any orientation
				// listener left over from an earlier resume.
				mSensorManager.unregisterListener(this);
			}

		}
		// The points of interest are reloaded on each resume so ones added in
		// LocationAddingActivity appear; drawing is skipped until the map exists, which is why
		// onMapReady repeats both calls.
		PopulateLocationsOnMap();
		DrawLocationsOnMap();
		// The check avoids registering twice; EventBus rejects a second registration of the same
		// subscriber.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		// The sensor listener is only removed when the preference is on; with it off, onResume
		// already removed it.
		if (AppPreferencesManager.GetAutoRotateLiveMap()) {
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
			}
		}
		// While paused, no BLE events reach this screen. The track is rebuilt from
		// PetLocationHistory on the next location message.
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		m_GoogleMap = googleMap;
		Log.i(TAG,"onMapReady Start");
		//Add Marker for user
		MarkerOptions mo = new MarkerOptions();
		mo.draggable(false);
		mo.title("User Position");
		mo.position(new LatLng(0,0));
		mo.visible(false);
		// The user marker stays hidden at 0,0 until onLocationChanged gets a fix; it must exist
		// before setGoogleMapProperties, which may call onLocationChanged right away.
		m_UserLocMarker = m_GoogleMap.addMarker(mo);
		setGoogleMapProperties(m_GoogleMap);
	    m_GoogleMap.setInfoWindowAdapter(infowinad);
		// The first refresh runs half a second after the map is ready, and the runnable then
		// reposts itself every second.
		handler.postDelayed(runnable, 500);
		// Listener for the location marker dialog
		myDRS = this;
		PopulateLocationsOnMap();
        DrawLocationsOnMap();
	}
	/**
	 * Builds the multi-line info-window snippet for a pet: time, latitude and longitude to 5
	 * decimals and satellites, plus altitude, speed, course and battery for version-2 locations.
	 */
	private String formatDetails(PetLocation pl) {
		// Uses the device's default locale and time zone when rendering the timestamp.
		SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String spdunit = getString(R.string.user_kmh);

		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.position_time))
				.append(": ")
				.append(tf.format(new Date(pl.m_TimeStampMS)))
				.append('\n')
				.append(getString(R.string.position_latitude))
				.append(": ")
				.append(String.format("%.5f", pl.m_Lat))
				.append('\n')
				.append(getString(R.string.position_longitude))
				.append(": ")
				.append(String.format("%.5f", pl.m_Long))
				.append('\n')
				.append(getString(R.string.position_sat))
				.append(": ")
				.append(pl.m_SatsVisible)
				.append('\n');

		if (pl.bIsVer2Location) {
			sb.append(getString(R.string.position_altitude))
					.append(": ")
					.append(String.format("%.1f", pl.m_Altitude_Meters))
					.append('\n')
					.append(getString(R.string.position_speed))
					.append(": ")
					.append(String.format("%.1f", pl.m_Speed_KMPH))
					.append(' ')
					.append(spdunit)
					.append('\n')
					.append(getString(R.string.position_course))
					.append(": ")
					.append(String.format("%.1f", pl.m_Course))
					.append('\n')
					.append(getString(R.string.str_battery_voltage))
					.append(": ")
					.append(String.format("%.1f", pl.GetBatteryVoltage()))
					.append(" V")
					.append('\n')
					.append(getString(R.string.position_battery_left))
					.append(": ")
					.append(String.format("%.1f", pl.GetBatteryPercentLeft_Table()))
					.append("%")
					.append('\n');
		}

		return sb.toString();
	}
	private void setGoogleMapProperties(GoogleMap googleMap){
		if (googleMap != null) {
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			// Zooms to level 10 over 2 seconds; moveCamera below can then re-centre on the user.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(10.0f), 2000, null);
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
			googleMap.setOnMapLongClickListener(onGMLCListener);// Google Map listener of the longclick event
			// Move to the user location in case it is available
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

			// Define a criteria for the location provider
			Criteria criteria = new Criteria();

			// Get best provider based on stored criteria, ignoring the enabled state
			String bestProvider = locationManager.getBestProvider(criteria, false);
			googleMap.setMapType(AppPreferencesManager.GetMapPreference());

			// Try to get the last location based on the provider name
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				// Without either location permission, the my-location layer stays off and no updates
				// are requested. m_UserLoc then stays 0,0 and distances show "-".
				return;
			}
			// This point is reached only with fine or coarse permission granted.
			googleMap.setMyLocationEnabled(true);
			Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);

			// If a location was obtained, then move the camera to that location.
			if (lastKnownLocation != null) {
				// Reuses the location callback so the user marker and m_UserLoc are set before the
				// first update arrives.
				this.onLocationChanged(lastKnownLocation);
				m_GoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())));
			}
			// Register the GPS listener to update every 20 seconds
			locationManager.requestLocationUpdates(bestProvider, 20000, 0, this);
		}
	}


	private GoogleMap.InfoWindowAdapter infowinad = new GoogleMap.InfoWindowAdapter() {
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame, so only the contents below are
			// custom.
			return null;
		}

		public View getInfoContents(Marker marker) {

			//First lets find out if it is a pet marker
			//If yes, add the last location data
			try{

				// Pet markers are found by exact position equality; for any other marker
				// m_IndexInfoWinMarker keeps its previous value.
				for(int i=0;i<m_MarkerPets.length;i++){
					if(m_MarkerPets[i] == null)
						continue;
					if(marker.getPosition().latitude == m_MarkerPets[i].getPosition().latitude &&
							marker.getPosition().longitude == m_MarkerPets[i].getPosition().longitude){
						m_IndexInfoWinMarker = i;
						break;
					}
				}
			}
			catch(Exception ex){
				Log.e(TAG, "getInfoContents" + ex.toString());
				ex.printStackTrace();
			}
			// If any step below throws, the views are never added and this empty layout is
			// returned.
			LinearLayout info = new LinearLayout(getBaseContext());
			info.setOrientation(LinearLayout.VERTICAL);
			try{
				TextView title = new TextView(getBaseContext());
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setTypeface(null, Typeface.BOLD);
				title.setText(marker.getTitle());

				TextView snippet = new TextView(getBaseContext());
				snippet.setTextColor(Color.GRAY);
				snippet.setSingleLine(false);

				// A null snippet, as on a marker that never got one, makes this throw, so the
				// outer catch yields the empty layout.
				Spannable spannable = new SpannableString(marker.getSnippet());
				Scanner sc = new Scanner(marker.getSnippet());
				try
				{
					// Search for text and set red color if batteryleft < 25, blue otherwise
					while(sc.hasNextLine()){
						 /* get the line, put in String */
						String line = sc.nextLine();
						if(line.contains(getString(R.string.position_battery_left))){
							// The start index is taken from the whole snippet, while the end adds
							// the line length, so the colour span covers exactly the battery line.
							int startindex = marker.getSnippet().indexOf(getString(R.string.position_battery_left));
							int endindex = line.length();
							//find out the batt left number
							String num = line.substring(line.indexOf(":") + 1, line.indexOf("%")).trim();
							// Ensure the string to float conversion uses '.' as decimal separator
							DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
							otherSymbols.setDecimalSeparator('.');
							// With '.' forced as the decimal separator, "23.5" parses the same
							// whatever the device locale.
							DecimalFormat df = new DecimalFormat("0.#");
							df.setDecimalFormatSymbols(otherSymbols);
							float pnum = df.parse(num).floatValue();
							if(pnum >= 25){
								spannable.setSpan(new ForegroundColorSpan(Color.BLUE), startindex, startindex+endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							else{
								spannable.setSpan(new ForegroundColorSpan(Color.RED), startindex, startindex+endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}
				catch (ParseException ex){
					// Only parse errors are caught here; the snippet is still shown, without the
					// battery colour.
					Log.e(TAG, "Error scanning for battery left text: " + ex.toString());
				}
				sc.close();
				snippet.setText(spannable);
				info.addView(title);
				info.addView(snippet);
			}
			catch (Exception ex){
				Log.e(TAG, "Error in getInfoContents: " + ex.toString());
			}
			return info;
		}

	};

	// Google Map listener for the onLongClick event
	public GoogleMap.OnMapLongClickListener onGMLCListener = new GoogleMap.OnMapLongClickListener() {
		@Override
		public void onMapLongClick(LatLng point) {
			try{
				// Show the dialog
				ShowLocMarkerDialog(point, myDRS);
				latlng_newlocation = point;
			}
			catch(Exception ex){
				Log.e(TAG, "Failed creating LocAdding Activity: "+ex.toString());
			}
		}
	};

	@Override
	public void onLocationChanged(Location location) {
		// Creating a LatLng object for the current location
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		m_UserLoc = latLng;
		// Hiding before moving and showing again refreshes the marker at its new position; the
		// purple default icon (hue 270) sets it apart from pet and point-of-interest markers.
		m_UserLocMarker.setVisible(false);
		m_UserLocMarker.setPosition(latLng);
		m_UserLocMarker.setVisible(true);
		m_UserLocMarker.setTitle("User Position");
		m_UserLocMarker.setSnippet(latitude + ", " + longitude);
		m_UserLocMarker.setIcon(BitmapDescriptorFactory.defaultMarker(270));
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Yes and No are forwarded to the given listener; this screen passes itself through myDRS.
	 */
	protected void ShowLocMarkerDialog(LatLng point, final MyDialogResultListener drs)
	{
		// Dialog for adding a marker of interest
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Place Location Marker")
				.setMessage("Are you sure you want to place a new Location marker here?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						drs.onPositiveResult();
					}

				}).setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						drs.onNegativeResult();
					}
				}).create().show();
	}

	@Override
	protected void onStop() {
		try{
			super.onStop();
		}
		catch(Exception ex){
			Log.e(TAG,"Error in onStop : " + ex.toString());
		}
	}

	@Override
	protected void onDestroy() {
		try{
			if (handler != null) {
				// Remove the update process if exist
			    handler.removeCallbacks(runnable);
			}
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
			super.onDestroy();
		}
		catch(Exception ex){
			Log.e(TAG,"Error in onDestroy: " + ex.toString());
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mainmap_screen, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        int id = item.getItemId();
        if(id == android.R.id.home) {
                //User has pressed HOME button
                onBackPressed();
                return true;
        }
        else if(id == R.id.menu_Locations){ //Show Locations list Activity
	        	// The distance screen needs at least one saved point of interest.
	        	if(m_list_LocationsMap.size() == 0){
	        		Toast.makeText(getBaseContext(), "No valid locations (points of interest defined). Try again after"
	        				+ " adding some loation on map.", Toast.LENGTH_SHORT).show();
	        		return true;	        	}
	        	// Holds the newest point of each pet, or null for pets with no points yet.
	        	LatLng[] marr = new LatLng[PetLocation.MAX_PETS_CNT];
	        	try{
	        	for(int i=0;i<PetLocation.MAX_PETS_CNT;i++){
		        	if(m_LatLngPets.get(i) != null && m_LatLngPets.get(i).size() > 0){
		        		if(m_LatLngPets.get(i).get(m_LatLngPets.get(i).size() - 1)!=null){
		        			marr[i] = m_LatLngPets.get(i).get(m_LatLngPets.get(i).size() - 1);
		        		}
	        		}
	    		}

		    		// Passes slots 0 to 8 individually, so MAX_PETS_CNT must be at least 9; a
		    		// shorter array throws and ends in the toast below.
		    		DistanceViewActivity.SetParameters(m_list_LocationsMap, marr[0], marr[1], marr[2], marr[3], marr[4], marr[5], marr[6], marr[7], marr[8], m_UserLoc);
		    		Intent intent_locs = new Intent(getBaseContext(), DistanceViewActivity.class);
		    		startActivity(intent_locs);
	        	}
	        	catch(Exception ex){
	        		Toast.makeText(getBaseContext(), "There was a problem generating data to display.", 
	        					Toast.LENGTH_SHORT).show();
	        		Log.e(TAG, ex.toString());	
	        	}	        		
        }
        else if(id == R.id.menu_Remote_Control){ //Show Remote controls display activity
        	Intent intent_rr = new Intent(getBaseContext(), RemoteShowActivity.class);
			startActivity(intent_rr);
        }
		//Command panel activity to select commands to send over BLE
		else if(id == R.id.menu_Commands){ //Show the device command window
			Intent intent_dc = new Intent(getBaseContext(), DeviceCommandActivity.class);
			startActivity(intent_dc);
		}
		//Access to the collar's test parameters
		else if(id == R.id.menu_TestModuleParams){ //Show the test module parameters window
			Intent intent_tmp = new Intent(getBaseContext(), TestModParaActivity.class);
			startActivity(intent_tmp);
		}
		else if(id == R.id.menu_ShowBLETrafficStats){ //Show the BLE RX/TX Bytes of traffic
			String content = "Received Bytes: " + BLETrafficStats.GetRxByteCount() + "\n";
			content+="Received Frames: " + BLETrafficStats.GetRxFrameCount() + "\n";
			content+="Sent Bytes: " + BLETrafficStats.GetTxByteCount() + "\n";
			content+="Sent Frames: " + BLETrafficStats.GetTxFrameCount();
			Toast.makeText(getBaseContext(), content, Toast.LENGTH_LONG).show();
			// Returns true right away, while the other items fall through to the superclass
			// result.
			return true;
		}
		else if(id == R.id.menu_tracker_position){
			navigateToTrackerPositionScreen();
		}
		else if(id == R.id.menu_add_test_pet){
			//Add a test collar here
			PetLocation testPl = new PetLocation(1, 24, 68, System.currentTimeMillis(), (byte)8, (byte)1, 100, 2.2f, 100, (byte)1, 140);
			PetLocationHistory.AddNewLocation(1, testPl);
			// Posting the event runs it through OnLocationReceived like a real BLE message, but
			// only while this screen is registered.
			EventBus.getDefault().post(new BleEvent_LocationMessage(testPl));
		}
		return super.onOptionsItemSelected(item);
	}

	private void navigateToTrackerPositionScreen(){
		// Starts the tracker screen with an empty pet selection each time.
		TrackerPositionActivity.mListSelectedPets = new ArrayList<>();
		Intent intent_tpa = new Intent(this, TrackerPositionActivity.class);
		startActivity(intent_tpa);
	}
	
	
	/**
	 * Periodic task that redraws the pet markers and track lines from the stored locations. Reposted approx every 1s.
	 */
	private Runnable runnable = new Runnable() {
		   @Override 
		   public void run() {
			   try{
				   // Each tick toggles the blink phase of still pets, so their marker box switches
				   // on and off once per second.
				   for(int i=0;i<PetLocation.MAX_PETS_CNT;i++){
					   if(bIsNotMovingArray[i])
						   bMarkerBoxShow[i] = !bMarkerBoxShow[i];
					   else{
						   bMarkerBoxShow[i] = false;
					   }
				   }
				   // Any permit means at least one location message arrived since the last tick.
				   if(semDrawMarkers.availablePermits() > 0) {
					   //We need to empty the semaphore now so it waits again for next signal from msg rx
					   semDrawMarkers.acquire(semDrawMarkers.availablePermits());
					   EraseDrawPetMarkers();
					   EraseDrawLinesBWPoints();
				   }
				   else {
					   Log.v(TAG,"Nothing to draw or save in DB" );
					   // The repost is done here because this branch returns before the repost at
					   // the end of run.
					   handler.postDelayed(this, 1000);
					   //Erase and draw the markers even if nothing is drawn so the blinking occurs to
					   //indicate the end user that pet is still not moving
					   for(int i=0;i<bIsNotMovingArray.length;i++){
						   // Still pets are redrawn even without new data so their blink phase
						   // becomes visible.
						   if(bIsNotMovingArray[i]){
							   EraseDrawPetMarkers();
							   break;
						   }
					   }
					   return;
				   }


			   	}
			   	catch (Exception ex) {
				   String error = "GoogleMapActivity: Error in GUI Update thread: "
							+ ex.toString();
					Log.e(TAG,error);
					
			   	}
			   // Also reached after an exception, so a failed tick does not stop the periodic
			   // refresh.
			   handler.postDelayed(this, 1000);//Update every seconds
		   } 
		   
		   // For each pet with points, puts the marker on the newest point, creating it on first
		   // use or otherwise moving it and updating its icon, title and snippet. Errors are
		   // logged per pet so one pet cannot block the others.
		   private void EraseDrawPetMarkers() 
		   { 
			   if(m_MarkerPets == null || m_LatLngPets == null)
				   return;
			   for(int i=0;i<m_MarkerPets.length;i++){
				   List<LatLng> lstlocpoints = m_LatLngPets.get(i);//This contains points history (latlong for every pet)
				   if(lstlocpoints == null)
					   continue;
				   try
				    { 
					   if(lstlocpoints.size() > 0 && m_MarkerPets != null)
					   {	   
						   double currlat = lstlocpoints.get(lstlocpoints.size()-1).latitude;
						   double currlong = lstlocpoints.get(lstlocpoints.size()-1).longitude;
						   if(m_MarkerPets[i] != null){
							   m_MarkerPets[i].setPosition(lstlocpoints.get(lstlocpoints.size() - 1));
							   // The icon is rebuilt each time because its look depends on the
							   // current blink phase.
							   BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(AppUtils.createPetMarkerIcon(getBaseContext(), i, bMarkerBoxShow[i]));
							   m_MarkerPets[i].setIcon(bmd);
							   m_MarkerPets[i].setTitle(AppPreferencesManager.GetPetName(i) + ", " + GetDistanceString(currlat, currlong));
						   }
						   else //Draw only the first time the location is found
						   {
							   m_MarkerPets[i] = m_GoogleMap.addMarker(GetPetMarkerOptions(i, currlat, currlong, bMarkerBoxShow[i]));
						   }

						   //set snippet with the last known location details
						   String details = formatDetails(m_LastKnownLocation[i]);
						   m_MarkerPets[i].setSnippet(details);
						   m_MarkerPets[i].setTag(i);
						   // An open info window does not pick up snippet changes by itself, so it
						   // is closed and reopened.
						   if(i == m_IndexInfoWinMarker && m_MarkerPets[i].isInfoWindowShown()){
							   //this must be hidden and shown to see the new changes
							   m_MarkerPets[i].hideInfoWindow();
							   m_MarkerPets[i].showInfoWindow();
						   }
					   }
					   
				    } 
				    catch(Exception ex) 
				    { 
				    	Log.e(TAG,"Error drawing pet marker : " + i + "," + ex.toString());
				    	continue;
				    } 
		   
			   		}//end for
		   	   }//end method 
		   
		};
		
		/**
		 * Replaces the whole track of a 1-based pet number with the given history, for example pet
		 * 2 with three stored locations leaves three LatLng points in list slot 1. Out-of-range
		 * numbers and null or empty arrays leave the track unchanged.
		 */
		void UpdatePetLocations(int petNumber, PetLocation[] array)
		{
			if(petNumber < PetLocation.MIN_PET_ID || petNumber > PetLocation.MAX_PET_ID) {
				Log.e(TAG,"UpdatePetLocations: Illegal range of pet number");
				return;
			}
			if(array == null){
				Log.e(TAG, "UpdatePetLocations: petlocarrray is null");
				return;
			}
			if(array.length == 0){
				Log.e(TAG, "UpdatePetLocations: petlocarrray length is 0");
				return;
			}
			// The cast holds because onCreate fills the list only with ArrayList instances.
			ArrayList<LatLng> lstLatLng = (ArrayList<LatLng>) m_LatLngPets.get(petNumber - 1);
			lstLatLng.clear();
			for(int i=0;i<array.length;i++)
			{
				lstLatLng.add(new LatLng(array[i].m_Lat, array[i].m_Long));
			}			
		}
		/**
		 * Redraws each pet's track as one new polyline through all its points, removing the
		 * previous polyline first so lines do not pile up.
		 */
		private void EraseDrawLinesBWPoints() 
		{ 
			String[] COLOR_KEYS = AppUtils.GetColorKeys();
		   	for(int i =0;i<PetLocation.MAX_PETS_CNT;i++) 
		   	{
		   		List<LatLng> lstlocpoints = m_LatLngPets.get(i);
				if(lstlocpoints != null && lstlocpoints.size() > 0)
				{
					if(m_PolyLinePets[i] != null) 
					{
						m_PolyLinePets[i].remove();
					} 
					// COLOR_KEYS is indexed by pet slot, so it needs at least MAX_PETS_CNT
					// entries.
					int thisColor = Color.parseColor(AppPreferencesManager.GetPetColor(this, COLOR_KEYS[i]));
					m_PolyLinePets[i] = m_GoogleMap.addPolyline(new PolylineOptions() 
				.geodesic(true) 
				.width(10) 
				.color(thisColor) 
				.addAll(m_LatLngPets.get(i)));
				}		   
			}
		}
		
		/**
		 * Builds a new pet marker at the given point, with the pet name and distance as title and
		 * an icon in the given blink phase.
		 */
		public MarkerOptions GetPetMarkerOptions(int petIndex, double locLat, double locLong, boolean bMarkerBox)
		{			
			String dstPos = GetDistanceString(locLat, locLong);

			MarkerOptions mo = new MarkerOptions();
			mo.draggable(false);
			mo.title(AppPreferencesManager.GetPetName(petIndex) + ", " + dstPos);
			mo.snippet(String.format("%.4f", locLat) + "," + String.format("%.4f", locLong));
			mo.position(new LatLng(locLat, locLong));

			Bitmap petIconMarker = AppUtils.createPetMarkerIcon(getBaseContext(), petIndex, bMarkerBox);
			mo.icon(BitmapDescriptorFactory.fromBitmap(petIconMarker));
			return mo;
		}
		public MarkerOptions GetMarkerOptionsForLocationOnMap(String name, double locLat, double locLong)
		{
			MarkerOptions mo = new MarkerOptions();
			mo.draggable(false);
			mo.title(name);
			mo.snippet(String.format("%.4f", locLat) + "," + String.format("%.4f", locLong));
			mo.position(new LatLng(locLat, locLong));	
			// Hue 30 gives points of interest an orange default marker, set apart from pets and
			// the user.
			mo.icon(BitmapDescriptorFactory.defaultMarker(30));
			return mo;
		}
		/**
		 * Gives the distance from the given point to the user in km with two decimals, or "-"
		 * while no user fix is known.
		 */
		public String GetDistanceString(double locLat, double locLong)
		{	
			float[] disBws = new float[10];
			String sds = getString(R.string.str_distance_to_user) + ": -";

			if(m_UserLoc.latitude != 0 || m_UserLoc.longitude != 0){
				try{
					// Puts the distance in metres into element 0, so 12345.6 m becomes "12.35 km".
					Location.distanceBetween(locLat, locLong, m_UserLoc.latitude, m_UserLoc.longitude, disBws);
					if(disBws.length < 1)
						sds = getString(R.string.str_distance_to_user) + ": -";
					else
						sds = getString(R.string.str_distance_to_user) + ": " + String.format("%.2f", (disBws[0]/1000)) + " km";
				}
				catch (Exception ex){
					sds = getString(R.string.str_distance_to_user) + ": -";
				}
			}


			return sds;
		}
		
		//Compass
		@Override
		protected void onStart() {
			super.onStart();
			Log.d(TAG, "start compass");
		}
		float degreesLast;
		@Override
		public void onSensorChanged(SensorEvent event) {
	          // Get the nearest whole degree to reduce shaking
	          float degrees = Math.round(event.values[0]);
	          if(degreesLast != degrees){
	              updateCameraForRotation(degrees);
	          }
	          // Starts at 0, so a first reading of 0 degrees does not move the camera.
	          degreesLast = degrees;
		}        
		
		 /**
	     * A function to help rotate the map to the direction
	     * of where the user is looking. 
	     *  
	     * @param rotate - the degrees to set the bearing of the camera on the map
	     */
	      private void updateCameraForRotation(float rotate){
	          if(m_GoogleMap == null){
	              return;
	          }
	          // Copies the current camera and changes only the bearing, keeping target, zoom and
	          // tilt.
	          CameraPosition currentPlace = new CameraPosition.Builder(m_GoogleMap.getCameraPosition()).bearing(rotate).build();
				m_GoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
	      }        
	      
	      @Override
	      public void onAccuracyChanged(Sensor sensor, int accuracy) {
	        

		  }

	@Override
	public void onPositiveResult() { // Open LocationAddingActivity for the long-clicked point
			// The point goes through static setters, so it must be set before the activity starts
			// and reads it.
			LocationAddingActivity.setLat(latlng_newlocation.latitude);
			LocationAddingActivity.setLong(latlng_newlocation.longitude);
			Intent intent_LocAdd = new Intent(getBaseContext(), LocationAddingActivity.class);
			startActivity(intent_LocAdd);
	}

	@Override
	public void onNegativeResult() {

	}

	private void PopulateLocationsOnMap(){
        m_list_LocationsMap.clear();
        // Replaces the list with all points of interest from the database on each call.
        LocationOnMapDBAdapter locOMAdap = new LocationOnMapDBAdapter(getBaseContext());
        m_list_LocationsMap = locOMAdap.GetAllLocationOnMap();
    }
    /**
     * Removes every point-of-interest marker it drew before and adds one per loaded location, so
     * repeated resumes do not stack duplicates.
     */
    private void DrawLocationsOnMap(){
        //We need to remove previous markers and draw new ones
	    if(m_GoogleMap == null)
	        return;
        for(int i =0;i<m_list_MarkerLocOnMap.size();i++){
            m_list_MarkerLocOnMap.get(i).remove();
        }
        m_list_MarkerLocOnMap.clear();
        //Add again all the markers once again
        for(int i=0; i<m_list_LocationsMap.size();i++){
            Marker newlocationmarker = m_GoogleMap.addMarker(GetMarkerOptionsForLocationOnMap(m_list_LocationsMap.get(i).m_Name, m_list_LocationsMap.get(i).m_Lat, m_list_LocationsMap.get(i).m_Long));
            m_list_MarkerLocOnMap.add(newlocationmarker);
        }
    }
    }
