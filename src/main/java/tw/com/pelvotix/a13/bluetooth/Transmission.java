/*
 * Builds the byte frames sent to a connected device over a Bluetooth LE write characteristic and
 * decodes the replies into the shared parameter, radio and flag state held by A13. Ask and set
 * requests go out as short frames with a start byte and a CRC8; mode-select frames carry a CRC32,
 * and firmware-update frames start with 0x91. Each incoming reply is passed to ReadParameter,
 * which picks a handler by class and packet, stores the values and, during a full read, sends the
 * next request. The retry timer resends the last frame until a reply arrives or the link is
 * dropped, and several handlers also send broadcast intents through the stored Context.
 */
package tw.com.pelvotix.a13.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.struct.CRC8;
import tw.com.pelvotix.a13.struct.Crc32;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Parser;
import tw.com.pelvotix.a13.struct.RadioDatas;
import tw.com.pelvotix.a13.struct.RadioDatas2;

public class Transmission {

	private static final String TAG = "A13Transmission";
	private static final boolean D = true;

	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattCharacteristic mWriteGattCharacteristics;
	private BluetoothGattCharacteristic mReadGattCharacteristics;
	private Context mContext;

	private static final byte Command = (byte) 0x80;// 此為請求
	private static final byte Response = (byte) 0x81;// 此為回應
	private static final byte Broadcast = (byte) 0x82;// 此為廣播

	private static final byte Sender = (byte) 0xFF;
	/**
	 * First byte of every frame built by mAskParameter, mSetParameter and mModeSelect;
	 * firmware-update frames start with 0x91 instead.
	 */
	private static final byte Start_Byte = 0x6E;// 起始碼 裝置識別

	/**
	 * Cleared by each ask or set and set by each read reply of classes 2 to 14; only mTask reads
	 * it.
	 */
	private boolean getResponse = false;
	/**
	 * True while a full read chain runs, so that a password or mode-change ack does not start a
	 * second chain on top of it.
	 */
	private boolean ReadStart = false;
	/**
	 * In the mode-table step, false while slots are being walked and true once the final 0xFF
	 * request is sent, so the next class 8/3 reply is stored as the current mode.
	 */
	private boolean Default = false;
	/**
	 * Marks that the first class 11 block of this pass has arrived, so the second reply moves on
	 * instead of asking again.
	 */
	private boolean ReadFalisafe = false;

	/**
	 * Next mode slot to request; it runs from 1 to 19 and goes back to 0 after the last slot.
	 */
	private int mSelect = 0;
	/**
	 * Counts retry ticks since the last reply; the third tick drops the link.
	 */
	private int failCount = 0;
	/**
	 * Counts replies since the last send, so that only the first ack to a class 0/4, 0/5 or 8/4
	 * request is acted on and duplicates are ignored.
	 */
	private int resCount = 0;
	private int restore = 0;
	/**
	 * Holds the last frame built by mAskParameter or mSetParameter; the retry timer resends this
	 * exact array.
	 */
	private byte[] data;

	private Timer timer;

	/**
	 * Delay in milliseconds between the requests sent by mReadRadioModeType.
	 */
	private static final int SleepTime = 300;

	/**
	 * Per-slot mode tables indexed by slot number; mode_service and mode_client get no entries in
	 * the constructor.
	 */
	private List<Integer> mode_position = new ArrayList<Integer>();
	private List<Integer> mode_type = new ArrayList<Integer>();
	private List<Integer> mode_service = new ArrayList<Integer>();
	private List<Integer> mode_client = new ArrayList<Integer>();
	private List<String> mode_name = new ArrayList<String>();

	public Transmission() {

	}

	public Transmission(BluetoothLeService mBluetoothLeService,
			BluetoothGattCharacteristic mWriteGattCharacteristics,
			BluetoothGattCharacteristic mReadGattCharacteristics, Context context) {
		this.mBluetoothLeService = mBluetoothLeService;
		this.mWriteGattCharacteristics = mWriteGattCharacteristics;
		this.mReadGattCharacteristics = mReadGattCharacteristics;
		this.mContext = context;

		// Gives mode_position, mode_type and mode_name 20 placeholder entries each, so the
		// mode-table handler can set any slot from 0 to 19 by index.
		for (int i = 0; i < 20; i++) {
			mode_position.add(0);
			mode_type.add(0);
			mode_name.add("");
		}
	}

	public void AskParameter(int Class, int Packet) {
		mAskParameter(Class, Packet);
	}

	public void SetParameter(int Class, int Packet, byte[] data) {
		mSetParameter(Class, Packet, data);
	}

	public void ReadParameter(byte[] data, int lenth) {
		mReadParameter(data, lenth);
	}

	public void ReadUpdateFirmware(byte[] data) {
		mReadUpdateFirmware(data);
	}

	public void ReadAllParameter() {
		mReadAllParameter();
	}

	public void ReadRadioModeType() {
		mReadRadioModeType();
	}

	public void ModeSelect(int num) {
		mModeSelect(num);
	}

	public void UpdateFirmwareSTA(int Idx, int Cmd, byte[] data) {
		mUpdateFirmwareSTA(Idx, Cmd, data);
	}

	public void Radio(byte[] data) {
		mRadio(data);
	}

	/**
	 * Decodes a status payload that starts at Buffer[4]: a 32-bit little-endian time followed by
	 * five single signed bytes. Buffer must hold at least 19 bytes, because 15 bytes are copied.
	 */
	public void Information(byte[] Buffer) {
		byte[] packetData = new byte[16 - 1];
		for (int i = 0; i < packetData.length; i++) {
			packetData[i] = Buffer[4 + i];
		}

		byte[] data = new byte[4];
		for (int i = 0; i < 4; i++) {
			data[i] = packetData[i];
		}

		// The bytes are little-endian, so 0x10 0x27 0x00 0x00 gives 10000; a top byte of 0x80 or
		// more gives a negative int, and the long keeps that sign.
		long time = byteArrayToInt32(data);

		ParamDatas P = A13.getParameter();
		P.set(Param.Time.Idx, time);
		P.set(Param.Binding.Idx, packetData[4]);
		P.set(Param.Battery.Idx, packetData[5]);
		P.set(Param.Signal.Idx, packetData[6]);
		P.set(Param.Teach_Line.Idx, packetData[7]);
		P.set(Param.Normal.Idx, packetData[8]);
	}

	/**
	 * Starts a full read pass. Each read reply stores its values and asks for the next block, in
	 * this order: class 2; class 3 min then max endpoints; class 4; class 5 channels 0, 1 and 3;
	 * class 6 packets 1 and 3; class 7/1; 7/4; 8/1; 9; 10; 7/7; 7/9; 12; 13; 14; class 11 twice;
	 * then the mode table in class 8 packet 3. ReadStart stays true until that chain ends, the
	 * timer gives up or closeTask runs.
	 */
	private void mReadAllParameter() {
		ReadFalisafe = false;
		ReadStart = true;
		Default = false;
		getResponse = false;
		failCount = 0;
		mAskParameter(0x02, 0x01);
		// The timer starts after the first request, so any resend repeats the frame for class 2
		// packet 1.
		newTimer();
	}

	/**
	 * Requests mode slots 0 to 9 and then 0xFF through class 8 packet 3, waiting SleepTime before
	 * each request, so the calling thread blocks for about 3.3 s. Replies go to the class 8/3
	 * branch of mReadParameter, which reacts according to the flags in place at that time.
	 */
	private void mReadRadioModeType() {
		byte[] senddata = new byte[1];
		try {
			Thread.sleep(SleepTime);
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x01;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x02;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x03;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x04;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x05;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x06;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x07;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x08;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			senddata[0] = 0x09;
			mSetParameter(0x08, 0x03, senddata);
			Thread.sleep(SleepTime);
			// The flag is set before the 0xFF request, so the class 11 handler ends a later full
			// read instead of walking the mode table again.
			A13.setReadModeType(true);
			senddata[0] = (byte) 0xFF;
			mSetParameter(0x08, 0x03, senddata);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a 5-byte read request: start byte, a zero length byte, class, packet, and a CRC8. Any
	 * earlier reply state is reset, because getResponse and resCount are cleared before the frame
	 * is sent.
	 */
	private void mAskParameter(int Class, int Packet) {
		getResponse = false;
		resCount = 0;

		data = new byte[5];

		byte[] Data = new byte[3];

		data[0] = Start_Byte;
		data[1] = 0;
		data[2] = (byte) Class;
		data[3] = (byte) Packet;

		for (int i = 0; i < Data.length; i++) {
			Data[i] = data[i + 1];
		}

		// The CRC covers bytes 1 to 3 only, leaving out the start byte and the CRC slot itself.
		data[data.length - 1] = CRC8.calcCrc8(Data);
		/* 寫出 */
		mBluetoothLeService.writeCharacteristic(mWriteGattCharacteristics, data);
	}

	/**
	 * Builds a write frame of Data.length + 5 bytes: start byte, a length byte, class, packet, the
	 * payload, and a CRC8 over bytes 1 to Data.length + 3.
	 */
	private void mSetParameter(int Class, int Packet, byte[] Data) {
		getResponse = false;
		resCount = 0;

		data = new byte[Data.length + 5];

		byte[] Length = new byte[8];
		byte[] writeData = new byte[Data.length + 3];

		// Only bits 0 to 5 of the length are copied into the frame, so payloads of up to 63 bytes
		// are encoded exactly.
		byte bits = (byte) Data.length;

		data[0] = Start_Byte;
		data[2] = (byte) Class; // 操作的功能
		data[3] = (byte) Packet; // 是哪個封包

		for (int i = 0; i < 8; i++) {
			Length[i] = (byte) ((1 << i) & bits);
		}

		// 資料長度寫入 data[1] 的第 2~7 位元
		for (int i = 2; i < 8; i++) {
			// The length is shifted into bits 2 to 7 and bits 0 and 1 stay 0; for a 1-byte payload
			// data[1] becomes 0x04, and for 3 bytes it becomes 0x0C.
			if (Length[i - 2] == 0)
				data[1] &= ~(1 << i);
			else
				data[1] |= 1 << i;
		}

		for (int i = 0; i < Data.length; i++) {
			data[i + 4] = Data[i]; // 參數資料
		}

		for (int i = 0; i < writeData.length; i++) {
			writeData[i] = data[i + 1];
		}

		// Because writeData starts at data[1], the start byte is left out of the checksum.
		data[data.length - 1] = CRC8.calcCrc8(writeData);

		if (D)
			Log.i("s2", "write " + Arrays.toString(data));

		/* 寫出 */
		mBluetoothLeService.writeCharacteristic(mWriteGattCharacteristics, data);
	}

	/**
	 * Buffer carries the class in byte 2, the packet in byte 3 and lenth payload bytes from byte
	 * 4, so it must hold at least 4 + lenth bytes. In a full read, the read replies of classes 2
	 * to 14 each send the next request and re-arm the timer; set acks only log.
	 */
	private void mReadParameter(byte[] Buffer, int lenth) {

		ParamDatas P = A13.getParameter();

		int Class = Buffer[2];
		int Packet = Buffer[3];

		byte[] data = new byte[lenth];

		for (int i = 0; i < data.length; i++) {
			data[i] = Buffer[4 + i];
		}

		// System replies never touch the retry timer.
		if (Class == 0) {// System
			if (Packet == 1) {// 儲存模式
				if (D)
					Log.i("brad", "save ack " + data[0]);
				if (A13.getSaveFlag()) {
					A13.setSaveFlag(false);
					Intent intent = new Intent("changeMode");
					intent.putExtra("save", true);
					mContext.sendBroadcast(intent);
				}
			} else if (Packet == 2) {// 傳回版本資訊

				byte[] cdata = new byte[2];

				for (int i = 0; i < cdata.length; i++) {
					cdata[i] = data[i];
				}

				// Four unsigned little-endian 16-bit fields are read from payload bytes 0–1, 2–3,
				// 4–5 and 6–7; for example, 0x02 0x00 gives 2.
				int MainVersion = byteArrayToInt16(cdata);

				for (int i = 0; i < cdata.length; i++) {
					cdata[i] = data[i + 2];
				}

				int SubVersion = byteArrayToInt16(cdata);

				for (int i = 0; i < cdata.length; i++) {
					cdata[i] = data[i + 4];
				}

				int RevVersion = byteArrayToInt16(cdata);

				for (int i = 0; i < cdata.length; i++) {
					cdata[i] = data[i + 6];
				}

				int SvnVersion = byteArrayToInt16(cdata);

				A13.setMainVersion(MainVersion);
				A13.setSubVersion(SubVersion);
				A13.setRevVersion(RevVersion);
				A13.setSvnVersion(SvnVersion);

				if (D)
					Log.i("brad", "version " + MainVersion + "." + SubVersion
							+ "." + RevVersion + "." + SvnVersion);

			} else if (Packet == 3) {// 儲存韌體更新狀態
				int ack = data[0];

				if (D)
					Log.i("brad", "update ack " + ack);
			} else if (Packet == 4) {// 送出密碼進入設定值
				int ack = data[0];

				resCount++;

				// An ack of 0 starts a full read unless one is already running; an ack of 1 sends
				// an intent using the disconnect action name, with msg set to 1.
				if (ack == 0x00 && resCount == 1) {
					if (!ReadStart)
						mReadAllParameter();
				} else if (ack == 0x01 && resCount == 1) {
					Intent intent = new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
					intent.putExtra("msg", 0x01);
					mContext.sendBroadcast(intent);
				}

				if (D)
					Log.i("brad", "send password ack " + ack);
			} else if (Packet == 5) {// 更改密碼
				int ack = data[0];

				resCount++;

				if (ack == 0x00 && resCount == 1) {
					A13.toast(mContext, "修改密碼成功");
				} else if (ack == 0x01 && resCount == 1) {
					A13.toast(mContext, "修改密碼失敗");
				}

				if (D)
					Log.i("brad", "set password ack " + data[0]);
			}
		} else if (Class == 1) {// BINDING

			if (Packet == 1) { // 接收機綁定
				if (D)
					Log.i("brad", "binding ack " + data[0]);
			}
		} else if (Class == 2) {// Receiver

			// Every reply of classes 2 to 14, including a set ack, stops the retry timer; only the
			// read branches that send a next request start it again.
			if (timer != null) {
				timer.cancel();
			}

			// Splits bits 0 to 7 of data[0] and bits 0 to 5 of data[1] into 14 consecutive
			// parameters from Ch1_Rev. A clear bit stores 0 and a set bit in positions 0 to 6
			// stores 1.
			if (Packet == 1) {// 讀取接收機設定
				getResponse = true;
				failCount = 0;
				byte[] Temp = new byte[8 + 6];
				int j = Param.Ch1_Rev.Idx;
				for (int i = 0; i < 8; i++) {
					Temp[i] = (byte) (data[0] & (1 << i));
					if (Temp[i] > 0)
						Temp[i] = 1;
					P.set(j, Temp[i]);
					j++;
				}

				for (int i = 0; i < 6; i++) {
					Temp[8 + i] = (byte) (data[1] & (1 << i));
					if (Temp[8 + i] > 0)
						Temp[8 + i] = 1;
					P.set(j, Temp[8 + i]);
					j++;
				}

				if (D)
					Log.i("brad", "read revicer");

				// The next request asks for the class 3 minimum endpoints with selector 0.
				byte[] da = new byte[1];
				da[0] = 0x00;
				mSetParameter(3, 1, da);

				newTimer();

			} else if (Packet == 2) {// 設定接收機狀態
				if (D)
					Log.i("brad", "set revicer ack " + data[0]);
			}
		} else if (Class == 3) {// CH

			if (timer != null) {
				timer.cancel();
			}

			if (Packet == 1) {// 讀取通道端點
				getResponse = true;
				failCount = 0;
				// data[0] selects the table: 1 writes from Ch1_Endpoint_Max, and any other value
				// writes from Ch1_Endpoint_Min. The remaining bytes are stored as signed values.
				int j = Param.Ch1_Endpoint_Min.Idx;

				if (data[0] == 1)
					j = Param.Ch1_Endpoint_Max.Idx;
				for (int i = 1; i < data.length; i++) {

					int input = data[i];

					P.set(j, input);

					j++;
				}

				// A selector of 0 asks for the max table next; any other selector moves on to
				// class 4.
				if (data[0] == 0) {
					byte[] da = new byte[1];
					da[0] = 0x01;
					mSetParameter(3, 1, da);
				} else {
					mAskParameter(4, 1);
				}

				newTimer();

				if (D)
					Log.i("brad", "read endpoint " + data[0]);

			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set endpoint ack " + data[0]);
			}

		} else if (Class == 4) {
			if (timer != null) {
				timer.cancel();
			}

			if (Packet == 1) {
				getResponse = true;
				failCount = 0;
				int j = Param.Postion1.Idx;
				for (int i = 0; i < data.length; i++) {

					int input = data[i];

					// Stored unsigned, so a byte 0xC8, read as -56, becomes 200.
					if (input < 0)
						input += 256;

					P.set(j, input);
					j++;
				}

				if (D)
					Log.i("brad", "read pitch postion");

				// The new array is all zero, so this asks for class 5 channel 0.
				byte[] da = new byte[1];
				mSetParameter(5, 1, da);

				newTimer();
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set pitch curve ack " + data[0]);
			}
		} else if (Class == 5) {
			if (timer != null) {
				timer.cancel();
			}

			if (Packet == 1) {
				getResponse = true;
				failCount = 0;
				// Payload order is channel, up expo, up rate, down expo and down rate, each a
				// signed byte.
				int Channel = data[0];
				int EXP_Loc = data[1];
				int Rate_Loc = data[2];
				int NEXP_Loc = data[3];
				int NRate_Loc = data[4];

				// The chain goes channel 0, then 1, then 3, then class 6; a channel 2 reply stores
				// only its rate and expo and sends no new request.
				if (Channel == 0) {
					P.set(Param.Ail_Rate_Up.Idx, Rate_Loc);
					P.set(Param.Ail_Exp_Up.Idx, EXP_Loc);
					P.set(Param.Ail_Rate_Down.Idx, NRate_Loc);
					P.set(Param.Ail_Exp_Down.Idx, NEXP_Loc);

					byte[] da = new byte[1];
					da[0] = 0x01;
					mSetParameter(5, 1, da);
				} else if (Channel == 1) {
					P.set(Param.Ele_Rate_Up.Idx, Rate_Loc);
					P.set(Param.Ele_Exp_Up.Idx, EXP_Loc);
					P.set(Param.Ele_Rate_Down.Idx, NRate_Loc);
					P.set(Param.Ele_Exp_Down.Idx, NEXP_Loc);

					byte[] da = new byte[1];
					da[0] = 0x03;
					mSetParameter(5, 1, da);
				} else if (Channel == 2) {
					P.set(Param.Thr_Rate.Idx, Rate_Loc);
					P.set(Param.Thr_Exp.Idx, EXP_Loc);
				} else if (Channel == 3) {
					P.set(Param.Rud_Rate_Up.Idx, Rate_Loc);
					P.set(Param.Rud_Exp_Up.Idx, EXP_Loc);
					P.set(Param.Rud_Rate_Down.Idx, NRate_Loc);
					P.set(Param.Rud_Exp_Down.Idx, NEXP_Loc);

					mAskParameter(6, 1);
				}

				newTimer();

				if (D)
					Log.i("brad", "read exp " + Channel);
				if (D)
					Log.i("brad", "up Rate " + Rate_Loc + " ,Exp " + EXP_Loc);
				if (D)
					Log.i("brad", "down Rate " + NRate_Loc + " ,Exp " + NEXP_Loc);
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set exp ack " + data[0]);
			}
		} else if (Class == 6) {
			if (timer != null) {
				timer.cancel();
			}

			if (Packet == 1) {
				getResponse = true;
				failCount = 0;
				// Subtrim bytes are stored signed from Ail_Trim, one parameter per payload byte.
				int j = Param.Ail_Trim.Idx;
				for (int i = 0; i < data.length; i++) {

					int input = data[i];

					P.set(j, input);

					j++;
				}

				if (D)
					Log.i("brad", "read subtrim");

				mAskParameter(6, 3);

				newTimer();
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set subtrim ack " + data[0]);
			} else if (Packet == 3) {
				getResponse = true;
				failCount = 0;
				int j = Param.CH1_Trim.Idx;
				for (int i = 0; i < data.length; i++) {
					int input = data[i];

					P.set(j, input);

					j++;
				}

				// This digital-trim reply also stores signed bytes, and then the chain moves to
				// class 7 packet 1.
				mAskParameter(7, 1);

				newTimer();

				if (D)
					Log.i("brad", "read 數位微調");
			} else if (Packet == 4) {
				if (D)
					Log.i("brad", "set 數位微調 ack " + data[0]);
			}
		} else if (Class == 7) {
			if (timer != null) {
				timer.cancel();
			}

			if (Packet == 1) {
				getResponse = true;
				failCount = 0;
				int j = Param.Stick_Mode.Idx;
				for (int i = 0; i < data.length; i++) {
					int input = data[i];
					P.set(j, input);
					j++;
				}

				if (D)
					Log.i("brad", "read stick mode");

				mAskParameter(7, 4);

				newTimer();
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set stick mode ack " + data[0]);
			} else if (Packet == 3) {
				if (D)
					Log.i("brad", "calibration ack " + data[0] + " ,status "
							+ data[1]);
			} else if (Packet == 4) {

				getResponse = true;
				failCount = 0;

				// Only the first payload byte is used, and it is stored as the sound setting.
				int j = Param.Sound.Idx;
				int input = data[0];
				P.set(j, input);

				if (D)
					Log.i("brad", "read sound");

				mAskParameter(8, 1);

				newTimer();
			} else if (Packet == 5) {
				if (D)
					Log.i("brad", "set sound ack " + data[0]);
			} else if (Packet == 6) {
				if (D)
					Log.i("brad", "restore ack " + data[0] + " ,model "
							+ data[1]);
			} else if (Packet == 7) {

				getResponse = true;
				failCount = 0;

				int j = Param.Voice_Sound.Idx;
				P.set(j, data[0]);

				P.set(Param.Voice_Language.Idx, data[1]);

				// Each of data[2] to data[5] is split into 8 bits. A feature flag below becomes
				// 1.0 only when every bit listed for it is set; for example, Return_Home needs
				// bits 2 and 4 of data[2], so 0x14 gives 1.0.
				byte[] Voice1 = new byte[8];
				byte[] Voice2 = new byte[8];
				byte[] Voice3 = new byte[8];
				byte[] Voice4 = new byte[8];
				for (int i = 0; i < Voice1.length; i++) {
					Voice1[i] = (byte) (data[2] & (1 << i));

					if (Voice1[i] > 0)
						Voice1[i] = 1;
				}

				for (int i = 0; i < Voice2.length; i++) {
					Voice2[i] = (byte) (data[3] & (1 << i));

					if (Voice2[i] > 0)
						Voice2[i] = 1;
				}

				for (int i = 0; i < Voice3.length; i++) {
					Voice3[i] = (byte) (data[4] & (1 << i));

					if (Voice3[i] > 0)
						Voice3[i] = 1;
				}

				for (int i = 0; i < Voice4.length; i++) {
					Voice4[i] = (byte) (data[5] & (1 << i));

					if (Voice4[i] > 0)
						Voice4[i] = 1;
				}

				j = Param.Flight_Mode.Idx;
				// The tests use != 0, so a set bit 7, kept as -128, still counts as set.
				if (Voice1[0] != 0 && Voice1[1] != 0 && Voice1[7] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.Return_Home.Idx;
				if (Voice1[2] != 0 && Voice1[4] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.Device.Idx;
				if (Voice1[3] != 0 && Voice3[2] != 0 && Voice3[5] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.Cruise.Idx;
				if (Voice1[5] != 0 && Voice1[6] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.Battery_Low.Idx;
				if (Voice2[0] != 0 && Voice3[6] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.Record.Idx;
				if (Voice2[1] != 0 && Voice2[4] != 0 && Voice2[5] != 0
						&& Voice2[6] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.Thr_Cut.Idx;
				if (Voice2[2] != 0 && Voice2[3] != 0 && Voice3[1] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.Spray_Mode.Idx;
				if (Voice2[7] != 0 && Voice3[0] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.A13_Open.Idx;
				if (Voice3[3] != 0 && Voice3[4] != 0)
					P.set(j, 1.0F);
				else
					P.set(j, 0.0F);

				j = Param.Signal_Low.Idx;
				if (Voice3[7] == 0)
					P.set(j, 0.0F);
				else
					P.set(j, 1.0F);

				j = Param.FailSafe.Idx;
				if (Voice4[0] == 0)
					P.set(j, 0.0F);
				else
					P.set(j, 1.0F);

				j = Param.Thr_Low.Idx;
				if (Voice4[7] == 0)
					P.set(j, 0.0F);
				else
					P.set(j, 1.0F);

				if (D)
					Log.i("brad", "read voice");

				mAskParameter(7, 9);

				newTimer();
			} else if (Packet == 8) {
				if (D)
					Log.i("brad", "set voice ack " + data[0]);
			} else if (Packet == 9) {

				getResponse = true;
				failCount = 0;

				// The wheel step size is the first payload byte, stored signed.
				P.set(Param.Wheel.Idx, data[0]);

				if (D)
					Log.i("brad", "read 滾輪步進大小 " + data[0]);

				mAskParameter(12, 1);

				newTimer();
			} else if (Packet == 10) {
				if (D)
					Log.i("brad", "set 滾輪 ack " + data[0]);
			}
		} else if (Class == 8) {
			if (timer != null) {
				timer.cancel();
			}
			if (Packet == 1) {

				getResponse = true;
				failCount = 0;

				// Host and coach are stored unsigned, PWM is stored signed from data[3], and bits
				// 0 to 3 of data[2] fill four switch parameters from Ch1_Sw.
				int j = Param.Host.Idx;
				int input = data[0];
				if (input < 0)
					input += 256;
				P.set(j, input);

				j = Param.Coach.Idx;
				input = data[1];
				if (input < 0)
					input += 256;
				P.set(j, input);

				P.set(Param.PWM.Idx, data[3]);

				byte[] Temp = new byte[4];

				j = Param.Ch1_Sw.Idx;
				for (int i = 0; i < Temp.length; i++) {
					Temp[i] = (byte) (data[2] & (1 << i));
					if (Temp[i] > 0)
						Temp[i] = 1;
					P.set(j, Temp[i]);
					j++;
				}

				if (D)
					Log.i("brad", "read 遙控模式");

				mAskParameter(9, 1);

				newTimer();
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set 遙控模式 ack " + data[0]);
			} else if (Packet == 3) {

				getResponse = true;
				failCount = 0;

				// Payload layout is the slot in data[0], the unsigned mode type in data[1], and up
				// to 13 name bytes from data[2].
				int Select = data[0];
				int Model = data[1];
				int count = 0;

				if (Model < 0)
					Model += 256;

				// The name length is the number of non-zero bytes among the 13, taken from the
				// front, so "AB" followed by zero padding gives 2 bytes.
				for (int i = 0; i < 13; i++) {
					if (data[2 + i] != 0)
						count++;
				}

				byte[] name_data = new byte[count];

				for (int i = 0; i < name_data.length; i++) {
					name_data[i] = data[2 + i];
				}

				// The name is decoded with the platform default charset.
				String name = new String(name_data);

				// A pending mode change only reports the slot and mode and ends the read.
				// Otherwise a slot is recorded while the table is being walked, and after the 0xFF
				// request the reply is stored as the current mode.
				if (A13.getChangeMode()) {
					A13.setChangeMode(false);
					A13.setChangeName(false);
					ReadStart = false;
					Intent intent = new Intent("changeMode");
					intent.putExtra("select", Select);
					intent.putExtra("mode", Model);
					mContext.sendBroadcast(intent);

				} else if (!Default) {
					// Select indexes the 20 entries the constructor placed in each list, so it
					// must lie between 0 and 19.
					mode_position.set(Select, Select);
					mode_name.set(Select, name);
					mode_type.set(Select, Model);

					A13.setModeName(mode_name);
					A13.setModeType(mode_type);

					mSelect = Select + 1;

					byte[] da = new byte[1];

					// The walk moves from slot to slot until slot 19 is recorded; then mSelect is
					// 20 and 0xFF is asked with Default set, so the next reply takes the final
					// branch.
					if (mSelect < 20) {
						da[0] = (byte) mSelect;
						mSetParameter(8, 3, da);
					} else {
						mSelect = 0;
						Default = true;
						da[0] = (byte) 0xFF;
						mSetParameter(8, 3, da);
					}

					newTimer();
				} else {
					// This is the end of the full read chain: the ask flag is raised and ReadStart
					// is cleared.
					A13.setAskFlag(true);
					ReadStart = false;
					P.set(Param.Now_Mode.Idx, Select);
					P.set(Param.Mode_Type.Idx, Model);
				}

				if (D)
					Log.i("brad", "mode " + Model + " ,select " + Select
							+ " ,name " + name);

			} else if (Packet == 4) {
				int ack = data[0];

				resCount++;

				// Only the first success ack is acted on. A pending rename is simply cleared;
				// otherwise, after a 1 s pause on this thread, a new full read starts unless one
				// is already running.
				if (ack == 0x00 && resCount == 1) {
					if (A13.getChangeName()) {
						A13.setChangeName(false);
					} else {

						if (!ReadStart) {
							try {
								Thread.sleep(1000);
								mReadAllParameter();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (D)
					Log.i("brad", "change mode ack " + data[0]);
			} else if (Packet == 5) {
				if (D)
					Log.i("brad", "copy mode ack " + data[0]);
			}
		} else if (Class == 9) {
			if (timer != null) {
				timer.cancel();
			}
			if (Packet == 1) {
				getResponse = true;
				failCount = 0;

				// Throttle curve points are stored unsigned from Thr_Postion1.
				int j = Param.Thr_Postion1.Idx;
				for (int i = 0; i < data.length; i++) {
					int input = data[i];
					if (input < 0)
						input += 256;
					P.set(j, input);
					j++;
				}

				if (D)
					Log.i("brad", "read thr postion");

				mAskParameter(10, 1);

				newTimer();
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set thr curve ack " + data[0]);
			}
		} else if (Class == 10) {
			if (timer != null) {
				timer.cancel();
			}
			if (Packet == 1) {
				getResponse = true;
				failCount = 0;

				// These channel positions are stored unsigned from the Mode_Type index onward.
				int j = Param.Mode_Type.Idx;
				for (int i = 0; i < data.length; i++) {
					int input = data[i];
					if (input < 0)
						input += 256;
					P.set(j, input);
					j++;
				}

				if (D)
					Log.i("brad", "通道位置 " + Arrays.toString(data));

				mAskParameter(7, 7);

				newTimer();
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "change switch ack " + data[0]);
			}
		} else if (Class == 11) {
			if (timer != null) {
				timer.cancel();
			}
			if (Packet == 1) {
				getResponse = true;
				failCount = 0;

				// Payload is a start index in data[0] followed by seven unsigned little-endian
				// 16-bit values; the values go to R at positions Idx to Idx + 6.
				RadioDatas2 R = A13.getRadio2();

				int Idx = data[0];

				int[] value = new int[7];

				for (int i = 0; i < 7; i++) {
					byte[] buffer = { data[1 + 2 * i], data[2 + 2 * i] };
					value[i] = byteArrayToInt16(buffer);
				}

				for (int i = 0; i < 7; i++) {
					R.set(Idx + i, value[i]);
				}

				// The first reply of a pass requests selector 0x07 for a second block. The second
				// reply either starts the mode-table walk at slot 0 or, when mReadRadioModeType
				// has set its flag, ends the read and asks the UI to update.
				if (!ReadFalisafe) {
					ReadFalisafe = true;
					byte[] da = new byte[1];
					da[0] = 0x07;
					mSetParameter(11, 1, da);
					newTimer();
				} else {
					if (!A13.getReadModeType()) {
						byte[] da = new byte[1];
						da[0] = 0x00;
						mSetParameter(8, 3, da);
						newTimer();
					} else {
						A13.setReadModeType(false);
						A13.setAskFlag(true);
						ReadFalisafe = false;
						ReadStart = false;
						mSelect = 0;
						Default = true;
						Intent intent = new Intent(
								"tw.com.pelvotix.message.update_ui");
						mContext.sendBroadcast(intent);
					}
				}

				if (D)
					Log.i("brad", "read failsafe");
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set failsafe ack " + data[0]);
			}
		} else if (Class == 12) {
			if (timer != null) {
				timer.cancel();
			}
			if (Packet == 1) {
				getResponse = true;
				failCount = 0;

				int j = Param.Swashplatw_Ail.Idx;
				// Each signed byte in data[1..3] is split into a magnitude and a reverse flag; for
				// example, -30 stores 30 and 1.0. data[0] is not used.
				for (int i = 0; i < 3; i++) {
					int input = data[1 + i];
					if (input < 0)
						input *= -1;
					P.set(j, input);
					j++;
				}

				j = Param.Swashplatw_Ail_Rev.Idx;
				for (int i = 0; i < 3; i++) {
					if (data[1 + i] < 0) {
						P.set(j, 1.0F);
					} else {
						P.set(j, 0.0F);
					}
					j++;
				}

				if (D)
					Log.i("brad", "read swashplate");

				mAskParameter(13, 1);

				newTimer();
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set swashplate ack " + data[0]);
			}
		} else if (Class == 13) {
			if (timer != null) {
				timer.cancel();
			}
			if (Packet == 1) {
				getResponse = true;
				failCount = 0;
				byte[] gyro = new byte[2];

				// Three unsigned little-endian 16-bit gains come from data[0..5]; for example,
				// 0x2C 0x01 gives 300.
				int j = Param.Gyro_Normal.Idx;
				for (int i = 0; i < 2; i++) {
					gyro[i] = data[i];
				}
				int input = byteArrayToInt16(gyro);
				P.set(j, input);

				j = Param.Gyro_Idle1.Idx;
				for (int i = 0; i < 2; i++) {
					gyro[i] = data[2 + i];
				}
				input = byteArrayToInt16(gyro);
				P.set(j, input);

				j = Param.Gyro_Idle2.Idx;
				for (int i = 0; i < 2; i++) {
					gyro[i] = data[4 + i];
				}
				input = byteArrayToInt16(gyro);
				P.set(j, input);

				if (D)
					Log.i("brad", "read gyro");

				mAskParameter(14, 1);

				newTimer();
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set gyro gain ack " + data[0]);
			}
		} else if (Class == 14) {
			if (timer != null) {
				timer.cancel();
			}
			if (Packet == 1) {
				getResponse = true;
				failCount = 0;
				byte[] value = new byte[2];

				// Two 16-bit little-endian values come from data[0..3], Hold first as every
				// writer sends them.
				int j = Param.Thr_Hold.Idx;
				for (int i = 0; i < 2; i++) {
					value[i] = data[i];
				}
				int input = byteArrayToInt16(value);
				P.set(j, input);

				j = Param.Thr_Shutdown.Idx;
				for (int i = 0; i < 2; i++) {
					value[i] = data[2 + i];
				}
				input = byteArrayToInt16(value);
				P.set(j, input);

				byte[] da = new byte[1];
				da[0] = 0x00;
				mSetParameter(11, 1, da);
				newTimer();

				if (D)
					Log.i("brad", "read thr cut & shutdown");
			} else if (Packet == 2) {
				if (D)
					Log.i("brad", "set thr cut & shutdown ack " + data[0]);
			}
		}

	}

	/**
	 * Bits 0 and 1 of Buffer[1] choose the reply kind: both clear is a main command and only bit 1
	 * set is a sub command. Values 1 and 3 match neither branch and are ignored.
	 */
	private void mReadUpdateFirmware(byte[] Buffer) {
		byte[] data = new byte[8];
		int j = 0;
		for (int i = 0; i < 2; i++) {
			data[i] = (byte) (Buffer[1] & (1 << i));
			j += data[i];
		}

		if (j == 0) { // there are main command
			byte[] getData = new byte[2];
			for (int i = 0; i < 2; i++) {
				getData[i] = Buffer[1 + i];
			}
			// The 16-bit value is a multiple of 4 here, so Buffer[1] = 0x0C and Buffer[2] = 0 give
			// 12 - 4 = 8, so Idx / 8 is 1 and a finish intent is sent. A value of 4 gives Idx 0
			// and a start intent.
			int Idx = byteArrayToInt16(getData) - 0x04;

			if (Idx / 8 == 1) {

				data = new byte[4];

				for (int i = 0; i < data.length; i++) {
					data[i] = Buffer[3 + i];
				}

				// The ack is the 32-bit little-endian value in Buffer[3..6].
				int ack = byteArrayToInt32(data);

				Intent intent = new Intent("tw.com.pelvotix.message.update_firmware");
				intent.putExtra("ack", ack);
				intent.putExtra("finish", true);
				mContext.sendBroadcast(intent);

			} else if (Idx / 8 == 0) {
				Intent intent = new Intent("tw.com.pelvotix.message.update_ui");
				intent.putExtra("start", true);
				mContext.sendBroadcast(intent);
			}
		} else if (j == 2) {// there are sub command & main command

			// num and count are little-endian 16-bit values from Buffer[3..4] and Buffer[5..6].
			byte[] packetData = new byte[2];
			data = new byte[2];
			for (int i = 0; i < 2; i++) {
				packetData[i] = Buffer[3 + i];
			}

			for (int i = 0; i < 2; i++) {
				data[i] = Buffer[5 + i];
			}

			int num = byteArrayToInt16(packetData);
			int dataSize = byteArrayToInt16(data);

			data = new byte[8];
			int j2 = 0;
			for (int i = 3; i < 8; i++) {
				data[i - 3] = (byte) (Buffer[1] & (1 << i));
			}

			// Summing each masked bit of bits 3 to 7 divided by 8 and adding Buffer[2] * 32 gives
			// the unsigned 16-bit value of Buffer[1..2] shifted right by 3. For 0x2A and 0x01,
			// that is 1 + 4 + 32 = 37, the same as 298 >> 3.
			for (int i = 0; i < 5; i++) {
				int input = data[i];
				if (input < 0)
					input = 256 + input;
				j2 += input / 8;
			}

			int input = Buffer[2];
			if (input < 0)
				input = 256 + input;
			j2 += input * 32;
			Intent intent = new Intent("tw.com.pelvotix.message.update_firmware");
			intent.putExtra("num", num);
			intent.putExtra("count", dataSize);
			intent.putExtra("id", j2);
			mContext.sendBroadcast(intent);

			if (D)
				Log.i("brad", "packet id " + j2 + " ,end num " + num + " ,count "
						+ dataSize);
		}
	}

	/**
	 * Builds a 12-byte frame: start byte, Command, a two-byte encoding of 1 from the Parser
	 * helpers, Sender, class 8, packet 1, the mode number, and a 4-byte CRC32 in bytes 8 to 11.
	 */
	private void mModeSelect(int num) {
		byte[] TxBuff = new byte[12];
		float[] value = new float[1];
		value[0] = 1;

		byte[] data = IntArrayToByteArray(value);

		TxBuff[0] = Start_Byte;
		TxBuff[1] = Command;
		TxBuff[2] = data[0];
		TxBuff[3] = data[1];
		TxBuff[4] = Sender;
		TxBuff[5] = 0x08;
		TxBuff[6] = 0x01;
		TxBuff[7] = (byte) num;

		// The CRC32 covers bytes 1 to 7, from Command through the mode number.
		data = new byte[TxBuff.length - 1 - 4];
		for (int i = 0; i < data.length; i++) {
			data[i] = TxBuff[i + 1];
		}

		Crc32 crc32 = new Crc32();

		long output = crc32.crc32(data);
		String hexString = Long.toHexString(output);
		// Left-padding to eight hex digits keeps each substring on one byte; for example, 0x1A2B3C
		// becomes "001a2b3c".
		if (hexString.length() < 8) {
			int num2 = 8 - hexString.length();
			for (int i = 0; i < num2; i++) {
				hexString = "0" + hexString;
			}
		}

		// The bytes are split most significant first, so "001a2b3c" gives 0x00 0x1A 0x2B 0x3C
		// before the Parser reorder.
		byte[] crc = new byte[4];
		crc[0] = (byte) Integer.parseInt(hexString.substring(0, 2), 16);
		crc[1] = (byte) Integer.parseInt(hexString.substring(2, 4), 16);
		crc[2] = (byte) Integer.parseInt(hexString.substring(4, 6), 16);
		crc[3] = (byte) Integer.parseInt(hexString.substring(6, 8), 16);

		data = Parser.SwapByteArrayOrderType(crc, 4);

		for (int i = 0; i < data.length; i++) {
			TxBuff[TxBuff.length - 4 + i] = data[i];
		}

		Log.i("s1", "Write Ask Mode Select " + byteArrayToHexStr(TxBuff));
		/* 寫出 */
		mBluetoothLeService.writeCharacteristic(mWriteGattCharacteristics,
				TxBuff);
	}

	/**
	 * Builds a 20-byte frame: 0x91, the little-endian 16-bit value Cmd * 8 + Idx, the payload from
	 * byte 3, and a CRC8 over bytes 1 to 18 in the last byte.
	 */
	private void mUpdateFirmwareSTA(int Idx, int Cmd, byte[] Data) {
		// For example, Cmd 1 and Idx 2 give 10, which is sent as 0x0A 0x00.
		int j = Cmd * 8 + Idx;
		byte[] data = new byte[20];
		byte[] writeData = new byte[18];
		data[0] = (byte) 0x91;

		byte[] tmp2 = int16ToByteArray(j);

		for (int i = 0; i < 2; i++) {
			data[1 + i] = tmp2[i];
		}

		// The payload should hold at most 16 bytes: a 17th byte lands in the CRC slot and is
		// overwritten, and more than 17 overflow the array. Unused bytes stay 0.
		for (int i = 0; i < Data.length; i++) {
			data[i + 3] = Data[i];
		}

		for (int i = 0; i < writeData.length; i++) {
			writeData[i] = data[i + 1];
		}

		data[data.length - 1] = CRC8.calcCrc8(writeData);

		if (D)
			Log.i("s2", "write update " + byteArrayToHexStr(data));

		/* 寫出 */
		mBluetoothLeService.writeCharacteristic(mWriteGattCharacteristics, data);
	}

	/**
	 * Copies 14 signed bytes from Buffer[5..18] as floats and replaces the radio data with them,
	 * so Buffer must hold at least 19 bytes.
	 */
	private void mRadio(byte[] Buffer) {
		RadioDatas radio = A13.getRadio();
		float[] tmp = new float[14];

		for (int i = 0; i < tmp.length; i++)
			tmp[i] = Buffer[5 + i];

		radio.clearData();
		radio.setData(tmp);
	}

	/**
	 * Truncates each float to a short and returns the Parser byte encoding of those shorts,
	 * reordered in 2-byte units.
	 */
	private byte[] IntArrayToByteArray(float[] Data) {
		byte[] output = new byte[Data.length * 2];
		short[] tmp = new short[Data.length];
		for (int i = 0; i < tmp.length; i++)
			tmp[i] = (short) Data[i];

		return Parser.SwapByteArrayOrderType(Parser.ShortToByteArray(tmp), 2);
	}

	/**
	 * The reverse path: Data is reordered in 2-byte units, read back as shorts and widened to
	 * floats, one float per two input bytes.
	 */
	private float[] mIntArrayToByteArray(byte[] Data) {
		byte[] input = new byte[Data.length];
		short[] output = new short[Data.length / 2];
		float[] temp = new float[Data.length / 2];
		for (int i = 0; i < input.length; i++) {
			input[i] = Data[i];
		}
		output = Parser.ByteArrayToShortArray(Parser.SwapByteArrayOrderType(
				input, 2));

		for (int i = 0; i < temp.length; i++)
			temp[i] = output[i];
		return temp;
	}

	/**
	 * Little-endian: byte 0 is the lowest 8 bits.
	 */
	private byte[] int32ToByteArray(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) (i);
		result[1] = (byte) (i >>> 8);
		result[2] = (byte) (i >>> 16);
		result[3] = (byte) (i >>> 24);
		return result;
	}

	/**
	 * Unsigned little-endian read; the result ranges from 0 to 65535.
	 */
	private static int byteArrayToInt16(byte[] b) {
		return (b[0] & 0xFF) + ((b[1] & 0xFF) << 8);
	}

	/**
	 * Little-endian; when b[3] is 0x80 or more, the int overflows to a negative value.
	 */
	private static int byteArrayToInt32(byte[] b) {
		return (b[0] & 0xFF) + ((b[1] & 0xFF) << 8) + ((b[2] & 0xFF) << 16)
				+ ((b[3] & 0xFF) << 24);
	}

	/**
	 * Keeps only the low 16 bits, low byte first.
	 */
	private byte[] int16ToByteArray(int i) {
		byte[] targets = new byte[2];

		targets[0] = (byte) (i & 0xFF);
		targets[1] = (byte) (i >> 8 & 0xFF);

		return targets;
	}

	/**
	 * Big-endian and unsigned: 0xFF 0xFF 0xFF 0xFF gives 4294967295.
	 */
	private static final long unsignedIntToLong(byte[] b) {
		long l = 0;
		l = b[0] & 0xFF;
		l <<= 8;
		l |= b[1] & 0xFF;
		l <<= 8;
		l |= b[2] & 0xFF;
		l <<= 8;
		l |= b[3] & 0xFF;
		return l;
	}

	/**
	 * Returns two uppercase hex digits per byte, null for null input and an empty string for an
	 * empty array.
	 */
	public static String byteArrayToHexStr(byte[] byteArray) {
		if (byteArray == null) {
			return null;
		}
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[byteArray.length * 2];
		for (int j = 0; j < byteArray.length; j++) {
			int v = byteArray[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Stops retries and resets every read-chain flag and slot counter, so the next
	 * ReadAllParameter starts from scratch. It also empties the mode lists the constructor filled
	 * and clears the shared change and read-mode-type flags.
	 */
	public void closeTask() {
		if (timer != null) {
			timer.cancel();
		}

		ReadFalisafe = false;
		ReadStart = false;
		Default = false;
		failCount = 0;
		mSelect = 0;

		mode_position.clear();
		mode_name.clear();
		mode_type.clear();

		A13.setChangeMode(false);
		A13.setChangeName(false);
		A13.setChangeMode(false);
		A13.setReadModeType(false);
	}

	private TimerTask mTask = new TimerTask() {
		@Override
		public void run() {
			if (!A13.getUpdateFirmware()) {
				if (!getResponse && ReadStart) {
					failCount++;
					if (failCount == 3) {
						ReadStart = false;
						failCount = 0;
						mBluetoothLeService.disconnect();
					} else {
						mBluetoothLeService.writeCharacteristic(
								mWriteGattCharacteristics, data);
					}
				}
			}
		}
	};

	/**
	 * Only one retry timer runs, because the old one is cancelled first. Ticks come at 1.5 s, 3.0
	 * s and 4.5 s. The first two resend data, which holds whatever frame mAskParameter or
	 * mSetParameter built last, and the third drops the link and ends the ticks. A read reply
	 * cancels the timer and zeroes failCount before this is called again, so the link is dropped
	 * only after about 4.5 s without a reply. While a firmware update runs, ticks neither count
	 * nor resend.
	 */
	private void newTimer() {
		if (timer != null)
			timer.cancel();

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!A13.getUpdateFirmware()) {
					failCount++;
					if (failCount == 3) {
						ReadStart = false;
						failCount = 0;
						mBluetoothLeService.disconnect();
						// This cancels only this task; the Timer object stays in the timer field
						// until newTimer or closeTask cancels it.
						cancel();
					} else {
						mBluetoothLeService.writeCharacteristic(
								mWriteGattCharacteristics, data);
					}
				}
			}
		}, 1500, 1500);
	}
}
