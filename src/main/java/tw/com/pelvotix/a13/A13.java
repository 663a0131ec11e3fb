/*
 * Keeps app-wide state in static fields, so every screen reads and writes the same values: version
 * numbers, mode lists, timer settings, UI and device flags, and the shared ParamDatas, RadioDatas,
 * RadioDatas2 and Transmission objects. It also has three helpers: one registers receivers for the
 * app's broadcast actions, one sends toast requests through BROADCAST_MESSAGE_HANDLER, and one
 * reads the firmware update address from the "tw.com.pelvotix" preferences. Most members are plain
 * static accessors with no locking. Only the CurrentPage pair is synchronized.
 */
package tw.com.pelvotix.a13;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.RadioDatas;
import tw.com.pelvotix.a13.struct.RadioDatas2;

public class A13 extends Application{
	//Common resource
	private static final String TAG = "A13";
	/**
	 * A compile-time constant: when false, the compiler can drop the Log.i call in setCurrentPage.
	 */
	public static final boolean LogState = true;
	//Application version
	public static final byte MAIN_VERSION = 1;
	/**
	 * The app's own version, fixed at build time. The mutable MainVersion and SubVersion fields
	 * below are separate and start at 0.
	 */
	public static final byte SUB_VERSION = 0;
	//Program Devices ID
	public static final byte DEVICE_ID = (byte)0xAA;

	//preferences user first use agreement.
	public static final String AGREEMENT_KEY = "agreement";
	/**
	 * Values stored under AGREEMENT_KEY in the "tw.com.pelvotix" preferences. LicenseActivity
	 * writes AGREE once the user accepts.
	 */
	public static final String AGREE = "agree";
	public static final String DISAGREE = "disagree";
	/**
	 * Package-private key that getUpdateUrl reads. It must be written to the same
	 * "tw.com.pelvotix" preference file to override the default address.
	 */
	static final String KEY_URL = "url";

	//broadcast message actions
	public static final String BROADCAST_MESSAGE_UPDATE_UI = "tw.com.pelvotix.message.update_ui";
	public static final String BROADCAST_MESSAGE_HIDE_UI = "tw.com.pelvotix.message.hide_ui";
	public static final String BROADCAST_MESSAGE_UPDATE_FIRMWARE = "tw.com.pelvotix.message.update_firmware";
	public static final String BROADCAST_MESSAGE_CONNECT_LOST = "tw.com.pelvotix.message.connect_lost";
	/**
	 * Action that toast() sends, with the extras "msg" and "toast". Any receiver for it must read
	 * those same keys.
	 */
	public static final String BROADCAST_MESSAGE_HANDLER = "tw.com.pelvotix.message.handler";
	public static final String BROADCAST_MESSAGE_INFORMATION = "tw.com.pelvotix.message.information";
	public static final String BROADCAST_MESSAGE_RADIO = "tw.com.pelvotix.message.radio";
	public static final String BROADCAST_MESSAGE_CUSTOM_IMAGE = "tw.com.pelvotix.message.custom_image";
	
	//activity current page
	private static int CurrentPage = 0;
	
	//svn revision version information
	private static int SvnVersion = 0;
	/**
	 * Version fields filled in through the static setters. Until then the getters return 0.
	 */
	private static int RevVersion = 0;
	private static int SubVersion = 0;
	private static int MainVersion = 0;

	//mode information
	private static List<Integer> mode_position = new ArrayList<Integer>();
	/**
	 * Each mode list starts empty and is replaced whole by its setter. No size checks link one
	 * list to another.
	 */
	private static List<Integer> mode_type = new ArrayList<Integer>();
	private static List<Integer> mode_service = new ArrayList<Integer>();
	private static List<Integer> mode_client = new ArrayList<Integer>();
	private static List<String> mode_name = new ArrayList<String>();
	/**
	 * Selected mode position. It starts at 0 even while the lists are empty.
	 */
	private static int nowMode = 0;

	//Timer mode information
	private static int TimerMin = 3;
	/**
	 * Timer defaults to 3 minutes 0 seconds (TimerMin above) until the setters change it.
	 */
	private static int TimerSec = 0;
	private static int TimerMode = 0;
	private static int NowTimer = 0;
	
	// paramDatas information
	public static ParamDatas paramDatas = new ParamDatas();
	
	//Radio data channel.
	public static RadioDatas radioDatas = new RadioDatas();
	
	//Radio data2 channel.
	public static RadioDatas2 radioDatas2 = new RadioDatas2();
	/**
	 * The flags here and below all start false and change only through their setters.
	 */
	private static boolean isPitch = false;

	//Bluetooth transmission
	public static Transmission transmission = new Transmission();
	
	//Check connect device flag
	private static boolean DeviceConnectFlag = false;
	private static boolean AskFlag = false;
	private static boolean StopDraw = false;
	private static boolean StopDrawExp = false;

	private static boolean ReadModeType = false;
	private static boolean ChangeMode = false;
	private static boolean SaveFlag = false;

	private static boolean updateFirmware = false;
	private static boolean ChangeName = false;

	private static boolean Restore = false;
	
	private static boolean isCustom = false;
	/**
	 * Both strings stay null until set, so callers must handle a null from getUriString and
	 * getNowModelName.
	 */
	private static String uriString = null;
	private static String nowModelName = null;
	
	/**
	 * Registers a receiver of the app's own broadcasts. From Android 13 it is registered not
	 * exported, so only broadcasts from inside this app reach it.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// The three-argument overload with RECEIVER_NOT_EXPORTED needs API 33. Older versions take
		// the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Shows a short toast through MainActivity's message handler, so it also shows once the
	 * sending screen is gone.
	 */
	public static void toast(Context context, String text) {
		Intent intent = new Intent(BROADCAST_MESSAGE_HANDLER);
		// The code 0x01 is sent as an int extra, so a receiver must read it with an int getter.
		intent.putExtra("msg", 0x01);
		intent.putExtra("toast", text);
		// The broadcast is delivered asynchronously. This returns before any toast appears.
		context.sendBroadcast(intent);
	}

	/**
	 * Base address of the firmware update server: the KEY_URL preference, else the default server.
	 */
	public static String getUpdateUrl(Context context) {
		// getString returns the default address whenever KEY_URL has never been saved.
		return context.getSharedPreferences("tw.com.pelvotix", Context.MODE_PRIVATE)
				.getString(KEY_URL, "http://updates.example/updateFirmware/A13/");
	}

	public static void setSvnVersion(int Rev) {
		SvnVersion = Rev;
	}
	public static void setRevVersion(int Rev) {
		RevVersion = Rev;
	}
	public static void setSubVersion(int Ver) {
		SubVersion = Ver;
	}
	public static void setMainVersion(int Ver) {
		MainVersion = Ver;
	}
	/**
	 * Unlike the other accessors, this getter and getRevVersion are instance methods. Callers need
	 * the A13 instance, even though the fields are static.
	 */
	public int getSvnVersion() {
		return SvnVersion;
	}
	public int getRevVersion() {
		return RevVersion;
	}
	public static int getSubVersion() {
		return SubVersion;
	}
	public static int getMainVersion() {
		return MainVersion;
	}
	public static ParamDatas getParameter() {
		return paramDatas;
	}
	
	public static RadioDatas getRadio() {
		return radioDatas;
	}
	public static RadioDatas2 getRadio2() {
		return radioDatas2;
	}
	/**
	 * Replaces the shared instance. Code that already holds the old reference from getTransmission
	 * keeps using the old object.
	 */
	public static void setTransmission(Transmission trans) {
		transmission = trans;
	}
	public static Transmission getTransmission() {
		return transmission;
	}
	
	/**
	 * Synchronized on the A13 class, so a read through getCurrentPage sees the latest write from
	 * any thread.
	 */
	public static synchronized void setCurrentPage(int item){
		if(LogState)Log.i(TAG, "setCurrentPage:"+item);
		CurrentPage = item;
	}
	public static synchronized int getCurrentPage(){
		return CurrentPage;
	}
	
	public static void setDeviceConnectFlag(boolean flag) {
		DeviceConnectFlag = flag;
	}

	public static boolean getDeviceConnectFlag() {
		return DeviceConnectFlag;
	}
	public static void setAskFlag(boolean flag) {
		AskFlag = flag;
	}
	public static boolean getAskFlag() {
		return AskFlag;
	}
	public static void setStopDraw(boolean flag) {
		StopDraw = flag;
	}
	public static boolean getStopDraw() {
		return StopDraw;
	}
	public static void setStopDrawExp(boolean flag) {
		StopDrawExp = flag;
	}
	public static boolean getStopDrawExp() {
		return StopDrawExp;
	}

	public static void setReadModeType(boolean flag) {
		ReadModeType = flag;
	}
	public static boolean getReadModeType() {
		return ReadModeType;
	}
	/**
	 * Stores the caller's list itself, not a copy. Later changes the caller makes to that list
	 * show through getModePosition, and the other list setters behave the same way.
	 */
	public static void setModePosition(List<Integer> position) {
		mode_position = position;
	}
	public static List<Integer> getModePosition() {
		return mode_position;
	}
	public static void setModeType(List<Integer> type) {
		mode_type = type;
	}
	public static List<Integer> getModeType() {
		return mode_type;
	}
	public static void setModeService(List<Integer> service) {
		mode_service = service;
	}
	public static List<Integer> getModeService() {
		return mode_service;
	}
	public static void setModeClient(List<Integer> client) {
		mode_client = client;
	}
	public static List<Integer> getModeClient() {
		return mode_client;
	}
	public static void setModeName(List<String> name) {
		mode_name = name;
	}
	public static List<String> getModeName() {
		return mode_name;
	}
	/**
	 * Stores the position as given, with no check against the size of the mode lists.
	 */
	public static void setNowMode(int position) {
		nowMode = position;
	}
	public static int getNowMode() {
		return nowMode;
	}
	public static void setIsPitch(boolean flag) {
		isPitch = flag;
	}
	public static boolean getIsPitch() {
		return isPitch;
	}
	public static void setChangeMode(boolean flag) {
		ChangeMode = flag;
	}
	public static boolean getChangeMode() {
		return ChangeMode;
	}
	public static void setSaveFlag(boolean flag) {
		SaveFlag = flag;
	}
	public static boolean getSaveFlag() {
		return SaveFlag;
	}
	public static void setUpdateFirmware(boolean flag) {
		updateFirmware = flag;
	}
	public static boolean getUpdateFirmware() {
		return updateFirmware;
	}
	public static void setChangeName(boolean flag) {
		ChangeName = flag;
	}
	public static boolean getChangeName() {
		return ChangeName;
	}
	public static void setRestore(boolean flag) {
		Restore = flag;
	}
	public static boolean getRestore() {
		return Restore;
	}
	public static void setCustomImage(boolean flag) {
		isCustom = flag;
	}
	public static boolean getCustomImage() {
		return isCustom;
	}
	public static void setTimerMode(int position) {
		TimerMode = position;
	}
	public static int getTimerMode() {
		return TimerMode;
	}
	/**
	 * Minutes and seconds are stored as given, with no range check. A value like 75 seconds is
	 * kept as is.
	 */
	public static void setTimerMin(int min) {
		TimerMin = min;
	}
	public static int getTimerMin() {
		return TimerMin;
	}
	public static void setTimerSec(int sec) {
		TimerSec = sec;
	}
	public static int getTimerSec() {
		return TimerSec;
	}
	public static void setNowTimer(int timer) {
		NowTimer = timer;
	}
	public static int getNowTimer() {
		return NowTimer;
	}
	/**
	 * Stores whatever string is passed, including null.
	 */
	public static void setUriString(String url) {
		uriString = url;
	}
	public static String getUriString() {
		return uriString;
	}
	public static void setNowModelName(String name) {
		nowModelName = name;
	}
	public static String getNowModelName() {
		return nowModelName;
	}
}
