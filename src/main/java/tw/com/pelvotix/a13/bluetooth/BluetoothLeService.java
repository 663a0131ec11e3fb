/*
 * Holds one GATT client for a transmitter and turns its events into app broadcasts. A bound caller
 * gets the service through LocalBinder, calls initialize, then connect with an address. The
 * callback reports the connection, starts service discovery and reports that, and passes each
 * notification to handleFrame, which sorts the frame by its first and third bytes into
 * Transmission calls. mBluetoothGatt is the one shared piece of state: connect replaces it, close
 * clears it, and the getter, notification and write methods return early while it is null.
 */
package tw.com.pelvotix.a13.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import tw.com.pelvotix.a13.A13;

/**
 * Keeps the GATT connection to the transmitter. Each frame notified on ff02 goes to the current
 * Transmission; the connection events go out as the broadcasts MainActivity filters.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "A13BluetoothLeService";
	private static final String PREFIX = "com.example.bluetooth.le.";
	public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Returned to every binder, it hands bound callers in the same process this service object
	 * itself.
	 */
	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * One callback object serves every connection made by connect, so a reconnect keeps the same
	 * handlers.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Discovery starts only after the connected broadcast; onServicesDiscovered sends
				// its broadcast only on GATT_SUCCESS, so listeners never hear of a failed
				// discovery.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			handleFrame(characteristic.getValue());
		}
	};

	/**
	 * Hands one notified frame to Transmission: 0x6E frames by class (15 information, 16 radio,
	 * any other a parameter reply), 0x91 frames to the firmware update.
	 */
	private void handleFrame(byte[] b) {
		// A null or short frame is dropped before any broadcast, since bytes 0 to 2 are read
		// below.
		if (b == null || b.length < 4)
			return;
		Transmission trans = A13.getTransmission();
		// 0x6E compares directly because it fits in a signed byte, while 0x91 needs the (byte)
		// cast below: as an int it is 145, which no array byte can equal.
		if (b[0] == 0x6E) {
			// The upper six bits of byte 1: 0x2C (44) gives 44 >> 2 = 11.
			int length = (b[1] & 0xFF) >> 2;
			if (b[2] == 15) {
				trans.Information(b);
				sendBroadcast(new Intent(A13.BROADCAST_MESSAGE_INFORMATION));
			} else if (b[2] == 16) {
				trans.Radio(b);
				sendBroadcast(new Intent(A13.BROADCAST_MESSAGE_RADIO));
			} else {
				trans.ReadParameter(b, length);
			}
		} else if (b[0] == (byte) 0x91) {
			// Set before ReadUpdateFirmware runs, so the flag is already true while that frame is
			// handled.
			A13.setUpdateFirmware(true);
			trans.ReadUpdateFirmware(b);
		} else {
			// Unknown first bytes leave early, so ACTION_DATA_AVAILABLE is sent only for handled
			// frames.
			return;
		}
		sendBroadcast(new Intent(ACTION_DATA_AVAILABLE));
	}

	/**
	 * Must succeed before connect, which returns false while mBluetoothAdapter is null.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null)
			return false;
		mBluetoothAdapter = manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null)
			return false;
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Closing the previous client first means only one stays open; the new one replaces it
		// below.
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		Log.d(TAG, "connect " + address);
		// autoConnect is false, so this is a direct attempt; true means the attempt started, and
		// the outcome arrives through the callback broadcasts.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return true;
	}

	/**
	 * Unlike close, the client is kept, so the disconnected callback can still arrive and connect
	 * can close it later.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Null before connect or after close; otherwise the services found so far.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null)
			return;
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// Enabling locally is not enough for a BLE peripheral to send notifications; the client
		// configuration descriptor must be written too, and nothing is written when the
		// characteristic has none.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
		if (mBluetoothGatt == null)
			return;
		// The value is stored on the characteristic object, then queued for writing from it.
		characteristic.setValue(data);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}
}
