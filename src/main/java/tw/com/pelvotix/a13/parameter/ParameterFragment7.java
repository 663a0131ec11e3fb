/*
 * Provides a sound page with two seekbars bound to the Sound and Voice_Sound parameters and two
 * buttons that choose the voice language. A button click first stores 0 or 1 in Voice_Language. It
 * then packs a six-byte frame: byte 0 holds the voice sound, byte 1 the language, and bytes 2 to 5
 * carry bit flags that are set when the matching parameter is nonzero. The frame is sent through
 * the transmission object only while a device is connected. The receiver is registered in onStart
 * and removed in onStop, and updateUI re-syncs the seekbars and the button highlight.
 */
package tw.com.pelvotix.a13.parameter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class ParameterFragment7 extends Fragment {

    private static final boolean D = true;
	private static final String TAG = "A13ParameterFragment7";				// Debug
	
	private ParamDatas para = A13.getParameter();
	private SeekbarManager[] seekbarManagers;
	private Button btn_voice_ch, btn_voice_en;
	
	/**
	 * Ordinals index seekbarManagers; the Length sentinel has ordinal 2 and gives the array size.
	 */
	private enum Sound {
    	Sound,
		Voice_Sound,
		Length;
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    if(D) Log.d(TAG, "++ onCreate ++");	    
	    super.onCreate(savedInstanceState);
	    // Default parameter
	    seekbarManagers = new SeekbarManager[Sound.Length.ordinal()];
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreateView ++");
    	
		View v = inflater.inflate(R.layout.parameter_fragment7, container, false);
		
		// Sound
		seekbarManagers[Sound.Sound.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.seekbar_sound));
		SeekbarManager sm = seekbarManagers[Sound.Sound.ordinal()];
		sm.initParameterBar(Param.Sound.Idx, "%");
		// The title text is set, but the next line hides it, so it never shows on this page.
		sm.title.setText("調整聲音大小");
		sm.title.setVisibility(View.GONE);
		
		// Voice_Sound
		seekbarManagers[Sound.Voice_Sound.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.seekbar_voice));
		sm = seekbarManagers[Sound.Voice_Sound.ordinal()];
		sm.initParameterBar(Param.Voice_Sound.Idx, "%");
		sm.title.setText("調整聲音大小");
		sm.title.setVisibility(View.GONE);
		
		
		btn_voice_ch = (Button) v.findViewById(R.id.btn_voice_ch);
		btn_voice_en = (Button) v.findViewById(R.id.btn_voice_en);
		
		// The two click listeners differ only in the language value they store and in which button
		// is filled. Any change to the frame layout has to be made in both.
		btn_voice_ch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_voice_ch.setBackgroundResource(R.drawable.state_box_fill);
				btn_voice_en.setBackgroundResource(R.drawable.state_box);

				// Set to parameter
				int name = Param.Voice_Language.Idx;
				// Stored before the frame is built, so fdata[1] reads back the value just chosen,
				// which is 0 here.
				para.set(name, 0);
				
				name = Param.Voice_Sound.Idx;
				// A new byte array starts all zero, so every &= clear branch leaves its bits at
				// zero. Only the |= branches change the frame.
				byte fdata[] = new byte[6];
				// The float goes float to int to byte, so 75.0 gives 75, while 200.0 becomes -56,
				// which keeps the bit pattern 0xC8.
				fdata[0] = (byte) para.get(name /*Param.Voice_Sound.Idx*/);
			
				name = Param.Voice_Language.Idx;
				fdata[1] = (byte) para.get(name /*Param.Voice_Language.Idx*/);


				name = Param.Flight_Mode.Idx;
				int value = (int) para.get(name /*Param.Flight_Mode.Idx*/);
				// Flight_Mode drives three bits of byte 2 together, either all set or all clear.
				if( value == 0x00 ) {
					fdata[2] &= ~(0x01) ;
					fdata[2] &= ~(0x02) ;
					fdata[2] &= ~(0x80) ;
				} else {
					// Example: with only Flight_Mode and Return_Home nonzero, byte 2 ends as
					// 0x01|0x02|0x80|0x04|0x10 = 0x97.
					fdata[2] |= (0x01) ;
					fdata[2] |= (0x02) ;
					fdata[2] |= (0x80) ;
				}
				
				name = Param.Return_Home.Idx;
				value = (int) para.get(name /*Param.Return_Home.Idx*/);
				if( value == 0x00 ) {
					fdata[2] &= ~(0x04) ;
					fdata[2] &= ~(0x10) ;
				} else {
					fdata[2] |= (0x04) ;
					fdata[2] |= (0x10) ;
				}
				
				name = Param.Device.Idx;
				value = (int) para.get(name /*Param.Device.Idx*/);
				// Device is the only flag here that spans two bytes, bit 0x08 of byte 2 and bits
				// 0x04 and 0x20 of byte 4. Between them, the flags below fill all eight bits of
				// bytes 2, 3 and 4.
				if( value == 0x00 ) {
					fdata[2] &= ~(0x08) ;
					fdata[4] &= ~(0x04) ;
					fdata[4] &= ~(0x20) ;
				} else {
					fdata[2] |= (0x08) ;
					fdata[4] |= (0x04) ;
					fdata[4] |= (0x20) ;
				}
				
				name = Param.Cruise.Idx;
				value = (int) para.get(name /*Param.Cruise.Idx*/);
				if( value == 0x00 ) {
					fdata[2] &= ~(0x20) ;
					fdata[2] &= ~(0x40) ;
				} else {
					fdata[2] |= (0x20) ;
					fdata[2] |= (0x40) ;
				}
				
				name = Param.Battery_Low.Idx;
				value = (int) para.get(name /*Param.Battery_Low.Idx*/);
				// Battery_Low sets bit 0x01 of byte 3 and bit 0x40 of byte 4.
				if( value == 0x00 ) {
					fdata[3] &= ~(0x01) ;
					fdata[4] &= ~(0x40) ;
				} else {
					fdata[3] |= (0x01) ;
					fdata[4] |= (0x40) ;
				}
				
				name = Param.Record.Idx;
				value = (int) para.get(name /*Param.Record.Idx*/);
				if( value == 0x00 ) {
					fdata[3] &= ~(0x02) ;
					fdata[3] &= ~(0x10) ;
					fdata[3] &= ~(0x20) ;
					fdata[3] &= ~(0x40) ;
				} else {
					fdata[3] |= (0x02) ;
					fdata[3] |= (0x10) ;
					fdata[3] |= (0x20) ;
					fdata[3] |= (0x40) ;
				}
				
				name =	Param.Thr_Cut.Idx;
				value = (int) para.get(name /*Param.Thr_Cut.Idx*/);
				// Thr_Cut sets bits 0x04 and 0x08 of byte 3 and bit 0x02 of byte 4.
				if( value == 0x00 ) {
					fdata[3] &= ~(0x04) ;
					fdata[3] &= ~(0x08) ;
					fdata[4] &= ~(0x02) ;
				} else {
					fdata[3] |= (0x04) ;
					fdata[3] |= (0x08) ;
					fdata[4] |= (0x02) ;
				}
				
				name =	Param.Spray_Mode.Idx;
				value = (int) para.get(name /*Param.Spray_Mode.Idx*/);
				if( value == 0x00 ) {
					fdata[3] &= ~(0x80) ;
					fdata[4] &= ~(0x01) ;
				} else {
					fdata[3] |= (0x80) ;
					fdata[4] |= (0x01) ;
				}

				
				name = Param.A13_Open.Idx;
				value = (int) para.get(name /*Param.A13_Open.Idx*/);
				if( value == 0x00 ) {
					fdata[4] &= ~(0x08) ;
					fdata[4] &= ~(0x10) ;
				} else {
					fdata[4] |= (0x08) ;
					fdata[4] |= (0x10) ;
				}
				
				name = Param.Signal_Low.Idx;
				value = (int) para.get(name /*Param.Signal_Low.Idx*/);
				if( value == 0x00 ) {
					fdata[4] &= ~(0x80) ;
				} else {
					fdata[4] |= (0x80) ;
				}
				
				name = Param.FailSafe.Idx;
				value = (int) para.get(name /*Param.FailSafe.Idx*/);
				// Byte 5 uses only bit 0x01, from FailSafe, and bit 0x80, from Thr_Low; its bits
				// 0x02 to 0x40 stay zero.
				if( value == 0x00 ) {
					fdata[5] &= ~(0x01) ;
				} else {
					fdata[5] |= (0x01) ;
				}
				
				name = Param.Thr_Low.Idx;
				value = (int) para.get(name /*Param.Thr_Low.Idx*/);
				if( value == 0x00 ) {
					fdata[5] &= ~(0x80) ;
				} else {
					fdata[5] |= (0x80) ;
				}
				
				// When no device is connected, only the local store changes and no frame is sent.
				if(A13.getDeviceConnectFlag()) {
					// Both language buttons send the frame with these same two leading arguments.
					A13.getTransmission().SetParameter(7, 8, fdata);
				}
			}
		});
		
		// Mirrors the listener above, but stores 1 and fills btn_voice_en instead.
		btn_voice_en.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_voice_ch.setBackgroundResource(R.drawable.state_box);
				btn_voice_en.setBackgroundResource(R.drawable.state_box_fill);

				// Set to parameter
				int name = Param.Voice_Language.Idx;
				// The value 1 selects this button; updateUI treats any nonzero value the same way.
				para.set(name, 1);
				
				name = Param.Voice_Sound.Idx;
				byte fdata[] = new byte[6];
				fdata[0] = (byte) para.get(name /*Param.Voice_Sound.Idx*/);
			
				name = Param.Voice_Language.Idx;
				fdata[1] = (byte) para.get(name /*Param.Voice_Language.Idx*/);


				name = Param.Flight_Mode.Idx;
				int value = (int) para.get(name /*Param.Flight_Mode.Idx*/);
				if( value == 0x00 ) {
					fdata[2] &= ~(0x01) ;
					fdata[2] &= ~(0x02) ;
					fdata[2] &= ~(0x80) ;
				} else {
					fdata[2] |= (0x01) ;
					fdata[2] |= (0x02) ;
					fdata[2] |= (0x80) ;
				}
				
				name = Param.Return_Home.Idx;
				value = (int) para.get(name /*Param.Return_Home.Idx*/);
				if( value == 0x00 ) {
					fdata[2] &= ~(0x04) ;
					fdata[2] &= ~(0x10) ;
				} else {
					fdata[2] |= (0x04) ;
					fdata[2] |= (0x10) ;
				}
				
				name = Param.Device.Idx;
				value = (int) para.get(name /*Param.Device.Idx*/);
				if( value == 0x00 ) {
					fdata[2] &= ~(0x08) ;
					fdata[4] &= ~(0x04) ;
					fdata[4] &= ~(0x20) ;
				} else {
					fdata[2] |= (0x08) ;
					fdata[4] |= (0x04) ;
					fdata[4] |= (0x20) ;
				}
				
				name = Param.Cruise.Idx;
				value = (int) para.get(name /*Param.Cruise.Idx*/);
				if( value == 0x00 ) {
					fdata[2] &= ~(0x20) ;
					fdata[2] &= ~(0x40) ;
				} else {
					fdata[2] |= (0x20) ;
					fdata[2] |= (0x40) ;
				}
				
				name = Param.Battery_Low.Idx;
				value = (int) para.get(name /*Param.Battery_Low.Idx*/);
				if( value == 0x00 ) {
					fdata[3] &= ~(0x01) ;
					fdata[4] &= ~(0x40) ;
				} else {
					fdata[3] |= (0x01) ;
					fdata[4] |= (0x40) ;
				}
				
				name = Param.Record.Idx;
				value = (int) para.get(name /*Param.Record.Idx*/);
				if( value == 0x00 ) {
					fdata[3] &= ~(0x02) ;
					fdata[3] &= ~(0x10) ;
					fdata[3] &= ~(0x20) ;
					fdata[3] &= ~(0x40) ;
				} else {
					fdata[3] |= (0x02) ;
					fdata[3] |= (0x10) ;
					fdata[3] |= (0x20) ;
					fdata[3] |= (0x40) ;
				}
				
				name =	Param.Thr_Cut.Idx;
				value = (int) para.get(name /*Param.Thr_Cut.Idx*/);
				if( value == 0x00 ) {
					fdata[3] &= ~(0x04) ;
					fdata[3] &= ~(0x08) ;
					fdata[4] &= ~(0x02) ;
				} else {
					fdata[3] |= (0x04) ;
					fdata[3] |= (0x08) ;
					fdata[4] |= (0x02) ;
				}
				
				name =	Param.Spray_Mode.Idx;
				value = (int) para.get(name /*Param.Spray_Mode.Idx*/);
				if( value == 0x00 ) {
					fdata[3] &= ~(0x80) ;
					fdata[4] &= ~(0x01) ;
				} else {
					fdata[3] |= (0x80) ;
					fdata[4] |= (0x01) ;
				}

				
				name = Param.A13_Open.Idx;
				value = (int) para.get(name /*Param.A13_Open.Idx*/);
				if( value == 0x00 ) {
					fdata[4] &= ~(0x08) ;
					fdata[4] &= ~(0x10) ;
				} else {
					fdata[4] |= (0x08) ;
					fdata[4] |= (0x10) ;
				}
				
				name = Param.Signal_Low.Idx;
				value = (int) para.get(name /*Param.Signal_Low.Idx*/);
				if( value == 0x00 ) {
					fdata[4] &= ~(0x80) ;
				} else {
					fdata[4] |= (0x80) ;
				}
				
				name = Param.FailSafe.Idx;
				value = (int) para.get(name /*Param.FailSafe.Idx*/);
				if( value == 0x00 ) {
					fdata[5] &= ~(0x01) ;
				} else {
					fdata[5] |= (0x01) ;
				}
				
				name = Param.Thr_Low.Idx;
				value = (int) para.get(name /*Param.Thr_Low.Idx*/);
				if( value == 0x00 ) {
					fdata[5] &= ~(0x80) ;
				} else {
					fdata[5] |= (0x80) ;
				}
				
				if(A13.getDeviceConnectFlag()) {
					A13.getTransmission().SetParameter(7, 8, fdata);
				}
			}
		});
		
		
    	return v;
    }
	
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
		
		// Set Receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.com.pelvotix.message.update_ui");
		getActivity().registerReceiver(mBroadcast, intentFilter);
		
		updateUI();
	}
	
	/**
	 * Runs from onStart and from the receiver; it needs onCreateView to have set the seekbars and
	 * buttons first.
	 */
	private void updateUI() {
		// Update seek bar
		seekbarManagers[Sound.Sound.ordinal()].updateParameterBarValue();
		seekbarManagers[Sound.Voice_Sound.ordinal()].updateParameterBarValue();
		
		int name = Param.Voice_Language.Idx;
		// The float is truncated to int before the test, so 0.0 fills btn_voice_ch and any other
		// value fills btn_voice_en, matching what each click handler stores.
		int value = (int) para.get(name);
		
		if( value == 0) {
			btn_voice_ch.setBackgroundResource(R.drawable.state_box_fill);
			btn_voice_en.setBackgroundResource(R.drawable.state_box);
		} else {
			btn_voice_ch.setBackgroundResource(R.drawable.state_box);
			btn_voice_en.setBackgroundResource(R.drawable.state_box_fill);
		}
		
	}
	
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(("tw.com.pelvotix.message.update_ui").equals(intent.getAction())) {
				updateUI();
			}
		}
	};
	
	public void onDestroy() {
		if(D) Log.d(TAG, "++ onDestroy ++");
		super.onDestroy();
	}
	
	public void onStop() {
		if(D) Log.d(TAG, "++ onStop ++");
		super.onStop();
		
		// Unset Receiver
		getActivity().unregisterReceiver(mBroadcast);
	}
}
