package tw.com.pelvotix.a13.bluetooth;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import tw.com.pelvotix.a13.R;

/**
 * Scans for Bluetooth LE devices for SCAN_PERIOD and returns the MAC address of the row the user
 * taps as the EXTRA_DEVICE_ADDRESS extra with RESULT_OK.
 */
public class DeviceListActivity extends ListActivity {

	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBluetoothAdapter;
	private boolean BluetoothFlag = false;
	private boolean mScanning = false;

	// Stops scanning after 10 seconds.
	private static final long SCAN_PERIOD = 10000;
	private Handler mHandler;

	private ArrayAdapter<String> mNewDevicesNameAdapter;
	/**
	 * Kept index-aligned with mNewDevicesNameAdapter: a row's name and its MAC sit at the same
	 * position, so every device is added to both. The "none found" row added on scan timeout has
	 * no MAC entry, so click handling must filter it by text before indexing here.
	 */
	private ArrayAdapter<String> mDevicesMacAdapter;

	private BluetoothAdapter mBtAdapter;
	private ProgressBar progressBar;

	private TextView title;
	
	private ArrayList<BluetoothDevice> mLeDevices;

	/**
	 * Device found callback method.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// The scan callback may run off the UI thread, and ArrayAdapter and mLeDevices are
			// changed only on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A device is reported many times during one scan. Deduplicating here keeps
					// one row per device.
					if (!mLeDevices.contains(device)) {
						mLeDevices.add(device);
						mDevicesMacAdapter.add(device.getAddress());
						// A name is always added, even when the device has none, so the two
						// adapters stay aligned.
						if (device.getName() != null)
							mNewDevicesNameAdapter.add(device.getName());
						else
							mNewDevicesNameAdapter.add("N/A");
						mNewDevicesNameAdapter.notifyDataSetChanged();
					}

				}
			});

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);

		// Initialize array adapters. One for device names and one for
		// device MAC addresses
		getListView().setEmptyView(findViewById(R.id.empty));
		mNewDevicesNameAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);
		mDevicesMacAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);

		// Show the device names in the list
		this.setListAdapter(mNewDevicesNameAdapter);

		title = (TextView) this.findViewById(R.id.title_device_list);
		title.setText(R.string.title_activity_device_list);

		progressBar = (ProgressBar) this
				.findViewById(R.id.progressBar_device_list);
		progressBar.setVisibility(View.GONE);

		// Get the local Bluetooth adapter
		final BluetoothManager bluetoothManager = (BluetoothManager) this
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		mHandler = new Handler();
		// Must exist before doDiscovery(), which clears it.
		mLeDevices = new ArrayList<BluetoothDevice>();

		doDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}

		mLeDevices.clear();
	}

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doDiscovery() {
		title.setText(R.string.scanning);
		progressBar.setVisibility(View.VISIBLE);

		// Turn on sub-title for new devices
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		mLeDevices.clear();
		scanLeDevice(true);
	}

	/**
	 * true starts a scan and schedules its stop SCAN_PERIOD (10 s) later; false stops at once.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The scan may already have been stopped by a list click or onDestroy.
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}

					progressBar.setVisibility(View.GONE);
					title.setText(R.string.select_device);
					// The placeholder goes only into the name list; onListItemClick recognises it
					// by its text.
					if (mNewDevicesNameAdapter.getCount() == 0) {
						String noDevices = getResources().getText(
								R.string.none_found).toString();
						mNewDevicesNameAdapter.add(noDevices);
					}
				}
			}, SCAN_PERIOD);

			// mScanning tells the timeout, onListItemClick and onDestroy whether stopLeScan is
			// still needed.
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * The BroadcastReceiver that listens for discovered devices and changes the
	 * title when discovery is finished
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// The MAC address is the key used to skip devices already listed.
				String deviceAddress = device.getAddress();
				if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
						&& !BluetoothFlag) {
					boolean deviceRepeatFlag = false;
					for (int i = 0; i < mDevicesMacAdapter.getCount(); i++) {
						String temp = mDevicesMacAdapter.getItem(i).toString();
						if (temp.equals(deviceAddress)) {
							deviceRepeatFlag = true;
							break;
						}

					}

					// Skip devices that are already listed
					if (!deviceRepeatFlag) {
						mNewDevicesNameAdapter.add(device.getName());
						mDevicesMacAdapter.add(device.getAddress());
					}
				} // When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				progressBar.setVisibility(View.GONE);
				title.setText(R.string.select_device);
				if (mDevicesMacAdapter.getCount() == 0) {
					// BluetoothFlag makes this placeholder appear once. Once set, the ACTION_FOUND
					// branch admits no more devices. Here the placeholder is added to both
					// adapters, so positions stay aligned.
					if (BluetoothFlag == false) {
						String noDevices = getResources().getText(
								R.string.none_found).toString();
						mNewDevicesNameAdapter.add(noDevices);
						mDevicesMacAdapter.add(noDevices);
						BluetoothFlag = true;
					}
				}
			}
		}
	};

	/**
	 * The on-click listener for all devices in the ListViews
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			// Cancel discovery
			mBtAdapter.cancelDiscovery();
			String info = ((TextView) v).getText().toString();
			if (!info.equals(getResources().getText(R.string.none_found).toString())) {
				// Get the device MAC address
				String address = mDevicesMacAdapter.getItem(position);

				// Create the result Intent and include the MAC address
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

				// Set result and finish this Activity
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};

	private String parseAdvertisementPacket(final byte[] scanRecord) {

		byte[] advertisedData = Arrays.copyOf(scanRecord, scanRecord.length);
		int offset = 0;
		String deviceName = "";
		// Each advertising structure is [length][type][length-1 data bytes]; length counts the
		// type byte. Example: 03 03 0F 18 is length 3, type 0x03, one 16-bit UUID 0x180F. A zero
		// length marks the end of significant data.
		while (offset < advertisedData.length - 2) {
			// Length
			int len = advertisedData[offset++];
			if (len == 0)
				break;

			// Type
			int type = advertisedData[offset++];
			switch (type) {
			case 0x02: // Partial list of 16-bit UUIDs
			case 0x03: // Complete list of 16-bit UUIDs
				while (len > 1) {
					int uuid16 = advertisedData[offset++] & 0xFF;
					uuid16 |= (advertisedData[offset++] << 8);
					len -= 2;
				}
				break;
			case 0x06:// Partial list of 128-bit UUIDs
			case 0x07:// Complete list of 128-bit UUIDs
				// Loop through the advertised 128-bit UUID's.
				while (len >= 16) {
					try {
						// Wrap the advertised bits and order them.
						ByteBuffer buffer = ByteBuffer.wrap(advertisedData,
								offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
						long mostSignificantBit = buffer.getLong();
						long leastSignificantBit = buffer.getLong();

					} catch (IndexOutOfBoundsException e) {
						// Defensive programming.
						Log.e("BlueToothDeviceFilter.parseUUID", e.toString());
						continue;
					} finally {
						// Move the offset to read the next uuid.
						offset += 15;
						len -= 16;
					}
				}
				break;
			case (byte) 0xFF: { // Manufacturer specific data, read as the name
				StringBuffer sb = new StringBuffer();
				for (; len > 1; len--) {
					char c = (char) advertisedData[offset++];
					sb.append(c);
				}
				deviceName = sb.toString();
				break;
			}

			default:
				offset += (len - 1);
				break;
			}
		}
		return deviceName;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Stop scanning first so no more rows are added after a choice is made.
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}

		String info = ((TextView) v).getText().toString();
		// The "none found" row has no MAC at its position and must not be looked up.
		if (!info.equals(getResources().getText(R.string.none_found).toString())) {
			// Get the device MAC address
			String address = mDevicesMacAdapter.getItem(position);

			// Create the result Intent and include the MAC address
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
