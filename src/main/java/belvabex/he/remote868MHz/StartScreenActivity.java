/*
 * Home screen that opens the scan, history, preferences and live-map screens and shows the status
 * of the Bluetooth LE service. It loads preferences and opens the database once in onCreate. While
 * the screen is resumed, a main-thread Handler refreshes the device name, connection state and
 * received frame count once a second, and onPause cancels that loop. Scan and history first
 * require permission and location services, and the map requires a connected device.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import belvabex.he.remote868MHz.Model.BLETrafficStats;
import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;
import belvabex.he.remote868MHz.Persistance.DBAdapter;
import belvabex.he.remote868MHz.utils.AppUtils;
import belvabex.he.remote868MHz.utils.PermissionUtils;

public class StartScreenActivity extends Activity{

	//private variables
	private static final String TAG = StartScreenActivity.class.getName();
	Context activitycontext;
	TextView tvServiceStatus,tvDeviceName, tvRxFrameCount;

	/**
	 * Created anew in each onResume; runnableUpdateGUI reposts itself through this field, so
	 * onPause must remove the callbacks from the same handler.
	 */
	Handler mainHandler;

	Runnable runnableUpdateGUI = new Runnable() 
	{  
		@Override 
		public void run()
		{
			tvDeviceName.setText(BluetoothLeService.getCurrentConnectedDeviceName());
			
			if(BluetoothLeService.getConnectionState())
				tvServiceStatus.setText("Running");
			else
				tvServiceStatus.setText("Not Running");		
				
			// The frame count is read from BLETrafficStats on every tick, so the shown number
			// trails it by at most one second.
			tvRxFrameCount.setText(Integer.toString(BLETrafficStats.GetRxFrameCount()));
			//reschedule this update in one second
			mainHandler.postDelayed(runnableUpdateGUI, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_start);

			AppUtils.startWritingLogcat(this);

			// Base context used to build the Intents below.
			activitycontext = this.getBaseContext();

			//onClick for buttons
			Button bttnStartScanActivity, bttnStartHistoryActivity, bttnStartPrefActivity,bttnStartMap;
			bttnStartScanActivity = (Button) findViewById(R.id.bttnStartScan);bttnStartScanActivity.setOnClickListener(onButtonClick);
			bttnStartHistoryActivity = (Button) findViewById(R.id.bttnViewHistory);bttnStartHistoryActivity.setOnClickListener(onButtonClick);
			bttnStartPrefActivity = (Button) findViewById(R.id.bttnStartPrefActivity);bttnStartPrefActivity.setOnClickListener(onButtonClick);
			bttnStartMap = (Button) findViewById(R.id.bttnStartMapWithLast);bttnStartMap.setOnClickListener(onButtonClick);

			tvServiceStatus = (TextView) findViewById(R.id.tv_Start_ServiceStatus);
			tvDeviceName = (TextView) findViewById(R.id.tv_Start_DeviceName);
			tvRxFrameCount = (TextView) findViewById(R.id.tv_Start_RxFramesCnt);

			// Loads stored preferences before any other screen can be opened from here.
			AppPreferencesManager.LoadPreferences(this);

			//setup DB
			DBAdapter dba = new DBAdapter(this.getApplicationContext()); 
			// Opening and closing once sets up the database. Only SQLException is caught, so any
			// other exception from onCreate propagates.
			dba.Open();
			dba.Close();

		}catch(SQLException sq)
		{
			Log.e(TAG, sq.toString());
		}

	}

	@Override
	protected void onResume() { 
		super.onResume(); 

		mainHandler = new Handler(getMainLooper());
		// Starts the refresh loop; the first update comes after one second, so the labels show
		// their layout text until then.
		mainHandler.postDelayed(runnableUpdateGUI, 1000);
	}

	@Override 
	protected void onPause() { 
		super.onPause(); 
		// Stops the loop so the labels are not updated while the screen is hidden.
		if(mainHandler!=null)
			mainHandler.removeCallbacks(runnableUpdateGUI); 
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() {

		public void onClick(View v) {
			try
			{
				switch (v.getId()) 
				{
				// Scan and history each stop at the first failing check: missing permission first,
				// then disabled location services, which prompts for the setting. The next screen
				// starts only when both checks pass.
				case R.id.bttnStartScan:
					if(!(PermissionUtils.checkPermission(StartScreenActivity.this)))
						return;

					if(!(AppUtils.isLocationServiceEnabled(StartScreenActivity.this))) {
						AppUtils.askLocationSettingsRequest(StartScreenActivity.this);
						return;
					}

					Intent in = new Intent(activitycontext, DeviceScanActivity.class); 
					startActivity(in);
					break;

				case R.id.bttnViewHistory: {
					if(!(PermissionUtils.checkPermission(StartScreenActivity.this)))
						return;

					if(!(AppUtils.isLocationServiceEnabled(StartScreenActivity.this))) {
						AppUtils.askLocationSettingsRequest(StartScreenActivity.this);
						return;
					}
					Intent intHist = new Intent(activitycontext, SelectHistoryActivity.class); 
					startActivity(intHist);
					break;
				}					

				// Preferences need no permission or connection check.
				case R.id.bttnStartPrefActivity:
					Intent inPref = new Intent(activitycontext, SetPrefsActivity.class); 
					startActivity(inPref);
					break;

				case R.id.bttnStartMapWithLast:


					// The map opens only while the service reports a connection; otherwise a toast
					// explains why.
					if(BluetoothLeService.getConnectionState()) {
						Intent inMap = new Intent(activitycontext, GoogleMapActivity.class); 
						startActivity(inMap);
					}
					else {
						ActivityUtil.MakeToast("Cannot start Map. A device is not connected currently.", StartScreenActivity.this);
					}
					break;

				default:
					break;
				}
			}catch(Exception e)
			{
				Log.e(TAG, e.toString());
			}
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_start_screen, menu);
		invalidateOptionsMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 

		case R.id.bttn_Disconnect:
			// Disconnect stops the Bluetooth LE service; the item is still passed on to super
			// afterwards.
			Intent intent = new Intent(StartScreenActivity.this, BluetoothLeService.class);  
			stopService(intent);

			break;

		default: break; 
		}
		return super.onOptionsItemSelected(item); 
	}

	@Override
	public void onBackPressed() 
	{
		// Back asks for confirmation instead of leaving at once, and choosing No only closes the
		// dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Exit")
		.setMessage("Are you sure you want to exit?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//move the task to background instead of finishing it
				moveTaskToBack(true);
			}

		})
		.setNegativeButton("No", null)
		.show();
	}
}
