/*
 * Home screen that connects to a Bluetooth LE device and tracks the link. onCreate applies the
 * saved locale, binds BluetoothLeService and registers mGattUpdateReceiver. The scan flow runs
 * from the button to the enable-Bluetooth request, then DeviceListActivity, then onActivityResult,
 * then connectDevice, which asks the service to connect. When GATT services are discovered,
 * displayGattServices finds the write and read characteristics, registers a Transmission with A13
 * and asks for the password. The receiver then drives the connected and disconnected UI and shared
 * A13 flags, while onStop and onDestroy end the link.
 */
package tw.com.pelvotix.a13;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.com.pelvotix.a13.bluetooth.BluetoothLeService;
import tw.com.pelvotix.a13.bluetooth.DeviceListActivity;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.password.EditCodeDialog;
import tw.com.pelvotix.a13.password.InputCodeDialog;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class MainActivity extends Activity {
    /**
     * Tag for every Log call in this class except the missing-Bluetooth message, which logs under
     * "dev".
     */
    private static final String TAG = "A13MainActivity";
    private static final boolean D = true;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * Bluetooth-enable result from the device-pick result.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CONNECT_DEVICE = 2;
    //for io
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Compared with UUID.toString(), which yields lowercase hex, so these strings must stay
     * lowercase for displayGattServices to match them.
     */
    private String IRT_SERVER = "0000ff12-0000-1000-8000-00805f9b34fb";
    private String IRT_WRITE = "0000ff01-0000-1000-8000-00805f9b34fb";
    private String IRT_READ = "0000ff02-0000-1000-8000-00805f9b34fb";
    //for ui
    private Button btn_scan, btn_password;
    private TextView connectionStatusText;
    private ImageView connectionIcon;
    private ProgressBar homeProgressBar;
    //for other
    private boolean mConnectFlag = false;
    private boolean FirstSet = false;
    /**
     * Filled in by displayGattServices; if it is still null after discovery, the link is dropped
     * instead of building a Transmission.
     */
    public BluetoothGattCharacteristic mWriteGattCharacteristics;
    private BluetoothGattCharacteristic mReadGattCharacteristics;
    /**
     * Written only by connectDevice, so on the first bind after onCreate it is still null when
     * onServiceConnected passes it to connect.
     */
    private String address;
    /**
     * Ensures the firmware-update branch of ACTION_DATA_AVAILABLE refreshes the UI once per
     * connection; it is cleared on disconnect.
     */
    private boolean update = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the screen on while this activity is shown; onStop drops the link when the screen
        // turns off.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Get language
        SharedPreferences sharedPreferences = getSharedPreferences("tw.com.pelvotix", Context.MODE_PRIVATE);
        String str_language = sharedPreferences.getString("locale_language", null);
        String str_country  = sharedPreferences.getString("locale_country", null);
        Locale locale  = Locale.getDefault();
        Log.d(TAG, "SharedPreferences locale language: " + str_language + " " + str_country +
                          " Default locale language: " + locale.getLanguage() + " " + locale.getCountry());
        // Check if is same as default locale language
        if (str_language != null) {
            if (!(locale.getLanguage().equals(str_language)) || !(locale.getCountry().equals(str_country))) {
                // Set locale and reflash the activity
                Locale new_locale = new Locale(str_language, str_country);
                Locale.setDefault(new_locale);
                Configuration config = new Configuration();
                config.locale = new_locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                // Refresh
                finish();
                startActivity(getIntent());
                // Save language country and other info
                sharedPreferences.edit().putString("locale_language", new_locale.getLanguage()).commit();
                sharedPreferences.edit().putString("locale_country", new_locale.getCountry()).commit();
            }
        } else {
            // First use app
            // Save language country and other info
            sharedPreferences.edit().putString("locale_language", locale.getLanguage()).commit();
            sharedPreferences.edit().putString("locale_country", locale.getCountry()).commit();
        }
        
        /* initial_ble */
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Only logged; setup continues whether or not the feature is present.
            Log.i("dev" , "No Bluetooth");
        }

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Used by the scan button to check whether Bluetooth is enabled before listing devices.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // Binding is asynchronous, so mBluetoothLeService stays null until onServiceConnected
        // runs.
        bindService(gattServiceIntent , mServiceConnection, BIND_AUTO_CREATE);
        // The receiver registered here is unregistered in onDestroy with unregisterReceiver.
        A13.registerReceiver(this, mGattUpdateReceiver, makeGattUpdateIntentFilter());

        File sdroot = Environment.getExternalStorageDirectory();
        File downloadroot = new File(sdroot,"A13");
        // Creates the A13 folder under external storage when it is absent; the result of mkdirs is
        // not checked.
        if(!downloadroot.exists()){
            downloadroot.mkdirs();
        }

        /* initial ui */
        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_password = (Button) findViewById(R.id.btn_password);
        connectionStatusText = (TextView) findViewById(R.id.connection_status_text);
        connectionIcon = (ImageView) findViewById(R.id.connection_icon);
        homeProgressBar = (ProgressBar) findViewById(R.id.home_progressbar);

        /* button click event */
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Toggles on mConnectFlag: disconnected starts the connect flow, connected drops
            	// the link.
            	if (!mConnectFlag) {
            		/* Check bluetooth */
            		if (!mBluetoothAdapter.isEnabled()) {
            			// Request User Permit
            			Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            			// The answer comes back in onActivityResult, which opens the device list
            			// only on RESULT_OK.
            			startActivityForResult(enableBluetooth , REQUEST_ENABLE_BT);
            		} else {
            			// Intent to Device List
            			Intent serverIntent = new Intent(getBaseContext() , DeviceListActivity.class);
            			startActivityForResult(serverIntent , REQUEST_CONNECT_DEVICE);
            		}
        		} else {
        			// disconnect
                    mBluetoothLeService.disconnect();
                    // Only the flag and label change here; the status text, icon and password
                    // button are reset in the receiver's ACTION_GATT_DISCONNECTED branch.
                    mConnectFlag = false;
                    btn_scan.setText(R.string.btn_scan);
        		}
                
            }
        });
        
        btn_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogFragment df = EditCodeDialog.newInstance();
				// setCancelable(false) stops the back key and outside taps from dismissing the
				// dialog.
				df.setCancelable(false);
				df.show(getFragmentManager(),"Edit_Code_Dialog");
			}
		});

        Button btn_page = (Button) findViewById(R.id.btn_page);
        btn_page.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Firmware-update mode takes priority and opens UpdateFirmwareActivity whatever
            	// mConnectFlag says.
            	if(A13.getUpdateFirmware()){
		            Intent intent = new Intent(getApplicationContext(), UpdateFirmwareActivity.class);
		            startActivity(intent);
		        }else{
                if (mConnectFlag) {
                    Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
                    startActivity(intent);
                } else {
                    // Warns that no device is connected, but its OK listener onParaPage still
                    // opens IndexActivity.
                    DialogFragment df = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title_2) , getResources().getString(R.string.home_warning_content_1),
                            getResources().getString(R.string.temp_warning_ok), onParaPage , null, null);
                    df.show(getFragmentManager(),"Warning_Dialog");
                }
            	}
            }
        });

        ImageView btn_language = (ImageView) findViewById(R.id.btn_language);
        btn_language.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DialogFragment df = LanguageMenuDialog.newInstance();
                df.show(getFragmentManager(),"Language_Menu_Dialog");
            }
        });

    }
    
    /**
     * The receiver acts only on these actions; the tw.com.pelvotix.message.handler action carries
     * toast requests in its msg and toast extras.
     */
    private static IntentFilter makeGattUpdateIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("tw.com.pelvotix.message.handler");
        return intentFilter;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service){
            // The binder is cast to BluetoothLeService.LocalBinder to get the service instance
            // directly.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize fails, the activity finishes; connect(address) is still called on the
            // next line.
            if(!mBluetoothLeService.initialize()){
                finish();
            }
            mBluetoothLeService.connect(address);
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName){
            mBluetoothLeService = null;
        }
    };
    
    /**
     * Each branch updates both the views and the shared A13 flags, so other screens that read A13
     * see the same connection state.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // Only the flag changes here; the screen shows "connected" only after data arrives
                // while the ask flag is set.
                mConnectFlag = true;
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            	// A msg of 1 marks a disconnect caused by a password or version error and shows a
            	// warning; the default of 0 shows nothing.
            	int msg = intent.getIntExtra("msg", 0);
            	A13.getTransmission().closeTask();
                mBluetoothLeService.disconnect();
                mConnectFlag = false;
                update = false;
                btn_scan.setText(R.string.btn_scan);
                if(msg == 1){
	            	DialogFragment df = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title_1) , getResources().getString(R.string.version_error_device_password),
							getResources().getString(R.string.temp_warning_yes), null , null, null);
					df.show(getFragmentManager(),"Warning_Dialog");
                }
				// Clears the shared A13 flags so the next connection starts from a fresh state.
				A13.setDeviceConnectFlag(false);
				A13.setAskFlag(false);
				A13.setUpdateFirmware(false);
				A13.setChangeMode(false);
				A13.setChangeName(false);
				A13.setChangeMode(false);
				A13.setReadModeType(false);
                connectionStatusText.setText(R.string.text_disconnect);
                connectionStatusText.setTextColor(Color.parseColor("#FFFF0000"));
                homeProgressBar.setVisibility(View.GONE);
                connectionIcon.setVisibility(View.VISIBLE);
                connectionIcon.setImageDrawable(getResources().getDrawable(R.drawable.connection_disconnect_icon));
                btn_password.setVisibility(View.GONE);
                
                // Forward the received intent, extras included, as connection lost, to this app only
				intent.setAction("tw.com.pelvotix.message.connect_lost");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
                
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Hands the discovered services to displayGattServices, which builds the
                // Transmission and asks for the password.
                displayGattServices(mBluetoothLeService.getSupportedGattServices());
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            	if (A13.getAskFlag()) { //first set 
           			// Cleared at once, so only the first data packet after the ask flag is set
           			// switches the UI to connected.
           			A13.setAskFlag(false);
                    btn_scan.setText(R.string.btn_disconnect);
					A13.setDeviceConnectFlag(true);
	                connectionStatusText.setText(R.string.text_connect);
	                connectionStatusText.setTextColor(Color.parseColor("#FFA5BC1C"));
	                homeProgressBar.setVisibility(View.GONE);
	                connectionIcon.setVisibility(View.VISIBLE);
	                connectionIcon.setImageDrawable(getResources().getDrawable(R.drawable.connection_connect_icon));
	                btn_password.setVisibility(View.VISIBLE);
            	}
            	// Shows the same connected UI as the block above but leaves the password button
            	// hidden; update keeps it from repeating on later packets.
            	if (A13.getUpdateFirmware() && !update) {
            		update = true;
            		btn_scan.setText(R.string.btn_disconnect);
					A13.setDeviceConnectFlag(true);
	                connectionStatusText.setText(R.string.text_connect);
	                connectionStatusText.setTextColor(Color.parseColor("#FFA5BC1C"));
	                homeProgressBar.setVisibility(View.GONE);
	                connectionIcon.setVisibility(View.VISIBLE);
	                connectionIcon.setImageDrawable(getResources().getDrawable(R.drawable.connection_connect_icon));
            	}
            } else if ("tw.com.pelvotix.message.handler".equals(action)) {
            	final int msg = intent.getIntExtra("msg", 0);
            	// Case 1 shows the toast text from the intent, case 2 is ignored, and any other
            	// value does nothing.
            	switch(msg){
            		case 1:
            			final String toast = intent.getStringExtra("toast");
			    Toast.makeText(getApplicationContext(),toast,Toast.LENGTH_SHORT).show();
            			break;
            		case 2:
            			break;
            	}
            }
        }
    };
    
    private void connectDevice(Intent data) {
    	// Get device mac address
    	A13.setReadModeType(false);
		homeProgressBar.setVisibility(View.VISIBLE);
        connectionIcon.setVisibility(View.GONE);
		// Saved in the field so that a later onServiceConnected reconnects to this same device.
		address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
    	// Attempt to connect to the device
		mBluetoothLeService.connect(address);
    }

    /**
     * Checks only the service whose UUID equals IRT_SERVER, and picks its write and read
     * characteristics by UUID; if a UUID appears more than once, the last match is kept.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        String uuid = null;
        List<HashMap<String,String>> gattServiceData = new ArrayList<HashMap<String, String>>();
        List<List<HashMap<String, String>>> gattCharacteristicData = new ArrayList<List<HashMap<String, String>>>();
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            if(!uuid.equals(IRT_SERVER)) continue;
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();
                if(uuid.equals(IRT_WRITE)) {
                    mWriteGattCharacteristics = gattCharacteristic;
                } else if(uuid.equals(IRT_READ)) {
                	mReadGattCharacteristics = gattCharacteristic;
                }
            }
        }

        
        try {
			if (mWriteGattCharacteristics != null) {
				// Pauses 200 ms on the calling thread before the Transmission is built and
				// notifications are enabled.
				Thread.sleep(200);
				Transmission trans = new Transmission(mBluetoothLeService, mWriteGattCharacteristics, mReadGattCharacteristics, this);
				A13.setTransmission(trans);
				// Enables notifications on the read characteristic only after the Transmission is
				// registered with A13, and then shows the password dialog.
				mBluetoothLeService.setCharacteristicNotification(mReadGattCharacteristics, true);
		    	DialogFragment df = InputCodeDialog.newInstance();
		    	df.setCancelable(false);
				df.show(getFragmentManager(),"Input_Code_Dialog");		
			} else {
				// Without the write characteristic no Transmission can be built, so the link is
				// dropped.
				mBluetoothLeService.disconnect();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
     
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT :
                // Intent to Device List, once Bluetooth is on
                if (resultCode != RESULT_OK) break;
                Intent serverIntent = new Intent(getBaseContext() , DeviceListActivity.class);
                startActivityForResult(serverIntent , REQUEST_CONNECT_DEVICE);
                break;
            case REQUEST_CONNECT_DEVICE :
                // Connect Selected Device
                if (resultCode == RESULT_OK) connectDevice(data);
                break;
        }
    }
		
	/**
	 * OK listener for the not-connected warning, so the user can still reach IndexActivity without
	 * a device.
	 */
	private DialogInterface.OnClickListener onParaPage = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getBaseContext(), IndexActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onStop() {       

        super.onStop();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Drops the link when the app leaves the foreground or the screen is off. Unlike the
        // receiver's forwarded intent, this connect_lost broadcast has no extras and no package
        // limit.
        if(!isAppOnForeground() || !pm.isScreenOn()){
            mBluetoothLeService.disconnect();
            Intent intent = new Intent();
            intent.setAction("tw.com.pelvotix.message.connect_lost");
            sendBroadcast(intent);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects and closes the service only while connected; the receiver is unregistered
		// and the service unbound in every case.
		if(mConnectFlag){
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
		}
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
	}

    /**
     * Returns true only if a running process named after this package has foreground importance; a
     * null process list gives false.
     */
    public boolean isAppOnForeground() {
        boolean foreground = false;
        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName =  getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && 
            		appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                foreground = true;
                break;
            }
        }
        return foreground;
    }

}
