package tw.com.pelvotix.a13.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothGatt;

import tw.com.pelvotix.a13.struct.CRC8;
import tw.com.pelvotix.a13.struct.Crc32;

/**
 * Stand-in for the A13 transmitter, a device, not part of the app. It sits on Robolectric's
 * Bluetooth shadows: it shows up in LE scans, takes the GATT connection, offers service ff12
 * with ff01 (write) and ff02 (notify), and answers each frame from its own thread, like a radio
 * stack. It keeps the blocks the app reads (the one-packet replies of classes 2 to 14 and the
 * 11/1 failsafe blocks) and a 20-slot model table; each set updates them and is acked [0].
 * Once the access code is accepted it sends information (class 15) and radio (class 16) frames.
 * A bind (1/1) reports binding (2), then bound (3) for two information frames, then running (1).
 * It takes firmware over 0x91 frames (0/3, start notice, header, 16-byte packets, CRC32 check,
 * finish ack), and can start in update mode, where it sends the start notice on connecting.
 * Once the app confirms a finished update, it restarts into the new firmware: it drops the link,
 * is off the air for a second, then shows up in scans again, out of update mode.
 */
public class A13Transmitter {
	public static final String NAME = "A13";
	public static final String ADDRESS = "00:A1:3A:13:00:01";
	public static final String DEFAULT_CODE = "1234";
	static final UUID SERVICE = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
	static final int MODELS = 20;
	static final int RESET_ALL = 0xFA;

	final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
	public volatile long powerOn = System.currentTimeMillis();
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;

	public String code = DEFAULT_CODE;
	public volatile boolean unlocked;
	public volatile int binding = 1, battery = 80, signal = 100, teachLine, flightMode = 0x41;
	/** Live stick and switch positions, in percent, that the radio frames carry. */
	public final byte[] sticks = new byte[14];
	/** The read blocks, by class/packet (and selector, for 3/1, 5/1 and 11/1). */
	public final Map<String, byte[]> blocks = new HashMap<String, byte[]>();
	public final int[] modelType = new int[MODELS];
	public final String[] modelName = new String[MODELS];
	public int currentModel;
	/** In update mode it takes firmware without the access code. */
	public volatile boolean updateMode;
	private volatile boolean restarting;
	/** The last firmware image taken whole with a matching CRC32. */
	public volatile byte[] firmware;
	private byte[] image;
	private long imageCrc;
	private int nextPacket;
	/** Every frame the app wrote, in order. */
	public final java.util.List<byte[]> received = new java.util.concurrent.CopyOnWriteArrayList<byte[]>();

	private A13Transmitter(Context context) {
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		factoryReset();
		radio.scheduleAtFixedRate(() -> {
			for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks())
				if (!restarting)
					scan.onLeScan(device, -50, new byte[0]);
		}, 100, 500, TimeUnit.MILLISECONDS);
		radio.scheduleAtFixedRate(this::status, 1000, 1000, TimeUnit.MILLISECONDS);
	}

	/** Powers the transmitter on, in range of the phone. */
	public static A13Transmitter powerOn(Context context) {
		return new A13Transmitter(context);
	}

	public void powerOff() {
		radio.shutdownNow();
		try {
			radio.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Drops the link, as when the transmitter goes out of range. */
	public void dropLink() {
		radio.execute(() -> shadowOf(gatt).notifyDisconnection(ADDRESS));
	}

	/** The factory state: the app's ParamDatas defaults and PF8's model table, in the read layouts. */
	void factoryReset() {
		blocks.put("2/1", new byte[2]);
		blocks.put("3/1/0", filled(0, 14, 100));
		blocks.put("3/1/1", filled(1, 14, 100));
		blocks.put("4/1", curve());
		blocks.put("5/1/0", new byte[] {0, 0, 100, 0, 100});
		blocks.put("5/1/1", new byte[] {1, 0, 100, 0, 100});
		blocks.put("5/1/3", new byte[] {3, 0, 100, 0, 100});
		blocks.put("6/1", new byte[4]);
		blocks.put("6/3", new byte[14]);
		blocks.put("7/1", new byte[] {1});
		blocks.put("7/4", new byte[] {0});
		blocks.put("7/7", new byte[] {100, 0, 0, 0, 0, 0});
		blocks.put("7/9", new byte[] {1});
		blocks.put("8/1", new byte[4]);
		blocks.put("9/1", curve());
		byte[] select = new byte[15];
		for (int i = 0; i < 14; i++)
			select[1 + i] = (byte) i;
		blocks.put("10/1", select);
		blocks.put("12/1", new byte[4]);
		blocks.put("13/1", new byte[] {(byte) 0xDC, 0x05, (byte) 0xDC, 0x05, (byte) 0xDC, 0x05});
		blocks.put("14/1", new byte[] {(byte) 0xE8, 0x03, (byte) 0xE8, 0x03});
		blocks.put("11/1/0", failsafe(0));
		blocks.put("11/1/7", failsafe(7));
		for (int i = 0; i < MODELS; i++)
			resetModel(i);
		currentModel = 0;
	}

	private void resetModel(int slot) {
		modelType[slot] = slot < 2 ? 0x00 : 0xF0;
		modelName[slot] = slot == 0 ? "ALIGN E1" : slot == 1 ? "ALIGN G1" : String.format("ALIGN %02d", slot + 1);
	}

	private static byte[] filled(int first, int count, int value) {
		byte[] b = new byte[count + 1];
		Arrays.fill(b, (byte) value);
		b[0] = (byte) first;
		return b;
	}

	private static byte[] curve() {
		byte[] b = new byte[15];
		for (int i = 0; i < 15; i++)
			b[i] = (byte) (i % 5 * 25);
		return b;
	}

	private static byte[] failsafe(int first) {
		byte[] b = new byte[15];
		b[0] = (byte) first;
		for (int i = 0; i < 7; i++) {
			b[1 + 2 * i] = (byte) 0xFF;
			b[2 + 2 * i] = 0x0F;
		}
		return b;
	}

	// ---- the GATT side

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState != android.bluetooth.BluetoothProfile.STATE_CONNECTED)
					unlocked = false;
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
				if (updateMode) // once the app has turned notifications on
					radio.schedule(A13Transmitter.this::startNotice, 500, TimeUnit.MILLISECONDS);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				final byte[] frame = c.getValue().clone();
				received.add(frame);
				if (!radio.isShutdown())
					radio.execute(() -> take(frame));
				app.onCharacteristicWrite(g, c, status);
			}
		});
		radio.execute(() -> shadowOf(gatt).notifyConnection(ADDRESS));
	}

	/** Sends one frame on ff02. */
	public synchronized void send(byte[] frame) {
		if (gatt == null || !shadowOf(gatt).isConnected())
			return;
		notify.setValue(frame);
		app.onCharacteristicChanged(gatt, notify);
	}

	/** A 0x6E frame: start byte, payload length << 2, class, packet, payload, CRC8. */
	static byte[] frame(int cls, int packet, byte[] payload) {
		byte[] b = new byte[payload.length + 5];
		b[0] = 0x6E;
		b[1] = (byte) (payload.length << 2);
		b[2] = (byte) cls;
		b[3] = (byte) packet;
		System.arraycopy(payload, 0, b, 4, payload.length);
		b[b.length - 1] = CRC8.calcCrc8(Arrays.copyOfRange(b, 1, b.length - 1));
		return b;
	}

	void reply(int cls, int packet, byte[] payload) {
		send(frame(cls, packet, payload));
	}

	private void status() {
		if (!unlocked)
			return;
		long time = System.currentTimeMillis() - powerOn;
		byte[] info = new byte[15];
		for (int i = 0; i < 4; i++)
			info[i] = (byte) (time >> (8 * i));
		info[4] = (byte) binding;
		info[5] = (byte) battery;
		info[6] = (byte) signal;
		info[7] = (byte) teachLine;
		info[8] = (byte) flightMode;
		reply(15, 1, info);
		byte[] channels = new byte[15];
		System.arraycopy(sticks, 0, channels, 1, 14);
		reply(16, 1, channels);
	}

	// ---- what the transmitter does with each frame

	void take(byte[] b) {
		if (b[0] == (byte) 0x91 && b.length == 20) {
			firmware(b);
			return;
		}
		if (b[0] != 0x6E || b.length < 5)
			return;
		int length = (b[1] & 0xFF) >> 2;
		if (b.length != length + 5 || CRC8.calcCrc8(Arrays.copyOfRange(b, 1, b.length - 1)) != b[b.length - 1])
			return;
		int cls = b[2], packet = b[3];
		byte[] data = Arrays.copyOfRange(b, 4, 4 + length);
		if (cls == 0 && packet == 4) {
			unlocked = code.equals(new String(data));
			reply(0, 4, new byte[] {(byte) (unlocked ? 0 : 1)});
			return;
		}
		if (cls == 0 && packet == 5) {
			code = data.length == 0 ? DEFAULT_CODE : new String(data);
			reply(0, 5, new byte[] {0});
			return;
		}
		if (cls == 0 && packet == 3 && (unlocked || updateMode)) {
			reply(0, 3, new byte[] {0});
			startNotice();
			return;
		}
		if (!unlocked)
			return;
		String key = cls + "/" + packet;
		if (data.length == 0 && blocks.containsKey(key))
			read(cls, packet, key);
		else if (packet == 1 && (cls == 3 || cls == 5 || cls == 11))
			read(cls, packet, key + "/" + data[0]);
		else if (cls == 8 && packet == 3)
			model(data[0] & 0xFF);
		else
			set(cls, packet, data);
	}

	private void read(int cls, int packet, String key) {
		byte[] block = blocks.get(key);
		if (cls == 10)
			block[0] = (byte) modelType[currentModel];
		reply(cls, packet, block);
	}

	private void model(int slot) {
		if (slot == 0xFF)
			slot = currentModel;
		byte[] payload = new byte[15];
		payload[0] = (byte) slot;
		payload[1] = (byte) modelType[slot];
		byte[] name = modelName[slot].getBytes();
		System.arraycopy(name, 0, payload, 2, Math.min(13, name.length));
		reply(8, 3, payload);
	}

	private void set(int cls, int packet, byte[] data) {
		String key = cls + "/" + (packet - 1);
		switch (cls * 100 + packet) {
		case 1 * 100 + 1: // bind: binding, then bound (3) for two information frames, then running
			binding = 2;
			radio.schedule(() -> binding = 3, 1500, TimeUnit.MILLISECONDS);
			radio.schedule(() -> binding = 1, 4000, TimeUnit.MILLISECONDS);
			break;
		case 3 * 100 + 2:
		case 5 * 100 + 2:
			blocks.put(cls + "/1/" + data[0], data);
			break;
		case 4 * 100 + 2:
		case 9 * 100 + 2:
		case 10 * 100 + 2:
		case 12 * 100 + 2:
			byte[] block = blocks.get(cls + "/1");
			for (int i = 0; i < data.length; i++)
				if (data[i] != (byte) 0xFF)
					block[i] = data[i];
			if (cls == 10 && data[0] != (byte) 0xFF)
				modelType[currentModel] = data[0] & 0xFF;
			break;
		case 7 * 100 + 3: // calibration
			reply(7, 3, new byte[] {0, data.length > 0 ? data[0] : 0});
			return;
		case 7 * 100 + 6: // reset one model, or 0xFA all
			if ((data[0] & 0xFF) == RESET_ALL)
				factoryReset();
			else
				resetModel(data[0] & 0xFF);
			break;
		case 8 * 100 + 4: // select, retype or rename a model: it becomes the current one
			currentModel = data[0] & 0xFF;
			modelType[currentModel] = data[1] & 0xFF;
			String name = new String(data, 2, data.length - 2).trim();
			if (!name.isEmpty())
				modelName[currentModel] = name;
			break;
		case 8 * 100 + 5: // copy a model to another slot
			modelType[data[1] & 0xFF] = modelType[data[0] & 0xFF];
			modelName[data[1] & 0xFF] = modelName[data[0] & 0xFF];
			break;
		case 11 * 100 + 2: // failsafe: 2 captures a channel's position, 1 releases it
			for (int ch = 0; ch < 14; ch++) {
				int mark = data[1 + ch];
				if (mark == 0)
					continue;
				int value = mark == 2 ? 1500 + 5 * sticks[ch] : 4095;
				byte[] half = blocks.get(ch < 7 ? "11/1/0" : "11/1/7");
				int at = 1 + 2 * (ch % 7);
				half[at] = (byte) value;
				half[at + 1] = (byte) (value >> 8);
			}
			break;
		default:
			if (blocks.containsKey(key))
				blocks.put(key, data);
		}
		reply(cls, packet, new byte[] {0});
	}

	// ---- firmware

	/** A 0x91 frame: the word, 16 payload bytes, CRC8 of bytes 1 to 18. */
	static byte[] firmwareFrame(int word, byte[] payload) {
		byte[] b = new byte[20];
		b[0] = (byte) 0x91;
		b[1] = (byte) word;
		b[2] = (byte) (word >> 8);
		System.arraycopy(payload, 0, b, 3, payload.length);
		b[19] = CRC8.calcCrc8(Arrays.copyOfRange(b, 1, 19));
		return b;
	}

	void startNotice() {
		send(firmwareFrame(4, new byte[0]));
	}

	/** Asks for packet id; num differing from count makes the app go back to id. */
	private void request(int id, int num, int count) {
		send(firmwareFrame(id << 3 | 2, new byte[] {(byte) num, (byte) (num >> 8), (byte) count, (byte) (count >> 8)}));
	}

	private static int le32(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	private void firmware(byte[] b) {
		int word = (b[1] & 0xFF) | (b[2] & 0xFF) << 8;
		int idx = word & 7, cmd = word >> 3;
		if (idx == 1 && cmd == 0) { // header: size, CRC32
			image = new byte[le32(b, 3)];
			imageCrc = le32(b, 7) & 0xFFFFFFFFL;
			nextPacket = 0;
			request(0, 0, 0);
		} else if (idx == 2 && image != null) { // packet cmd
			boolean next = cmd == nextPacket;
			if (next) {
				System.arraycopy(b, 3, image, cmd * 16, Math.min(16, image.length - cmd * 16));
				nextPacket++;
			}
			if (nextPacket * 16 < image.length) {
				request(nextPacket, nextPacket, next ? nextPacket : cmd);
				return;
			}
			int ack = new Crc32().crc32(image) == imageCrc ? 0 : 1;
			firmware = ack == 0 ? image : null;
			image = null;
			send(firmwareFrame(0x0C, new byte[] {(byte) ack, 0, 0, 0}));
		} else if (idx == 1 && cmd == 1 && !restarting) { // the app's confirmations: restart
			restarting = true;
			updateMode = false;
			radio.schedule(() -> shadowOf(gatt).notifyDisconnection(ADDRESS), 500, TimeUnit.MILLISECONDS);
			radio.schedule(() -> restarting = false, 1500, TimeUnit.MILLISECONDS);
		}
	}
}
