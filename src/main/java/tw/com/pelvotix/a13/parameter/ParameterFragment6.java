/*
 * Shows a parameter page with channel selectors CH5 to CH14 and a wheel seekbar, all bound to
 * entries of the shared parameter store from A13.getParameter(). onCreate sizes the selector
 * array, onCreateView inflates the layout and binds each widget to its parameter index, and
 * onStart registers a receiver for the update_ui broadcast and then refreshes the widgets once.
 * updateUI re-reads every widget from the store and hides or shows the CH6 selector by mode type.
 * onStop unregisters the receiver, so onStart and onStop must stay paired.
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

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.ChannelManager;
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class ParameterFragment6 extends Fragment {

    private static final boolean D = true;		
	private static final String TAG = "A13ParameterFragment6";				// Debug
	
	/**
	 * Taken when the fragment object is constructed; it is the same store the other parameter
	 * pages and the click handlers read and write.
	 */
	private ParamDatas para = A13.getParameter();
	private ChannelManager[] channelManagers;
	private SeekbarManager wheel_seekbar;
	private View view_ch6;
	private View view_ch14;
	/**
	 * Filled by updateUI with 14 values read from consecutive parameter indices starting at
	 * Ch1_Select.
	 */
	private float[] temp = new float[14];
	
	/**
	 * Ordinals index channelManagers; Length is a sentinel whose ordinal, 10, sizes the array, so
	 * any new channel must be added before it.
	 */
	private enum RadioBar {
    	CH5,
		CH6,
		CH7,
		CH8,
		CH9,
		CH10,
		CH11,
		CH12,
		CH13,
		CH14,
		Length;
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    if(D) Log.d(TAG, "++ onCreate ++");		  
	    super.onCreate(savedInstanceState);	    
	    
	    // Default parameter
	    channelManagers = new ChannelManager[RadioBar.Length.ordinal()];
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreateView ++");
    	
		View v = inflater.inflate(R.layout.parameter_fragment6, container, false);
		
		// Channel
		view_ch6 = v.findViewById(R.id.select_ch6);
		
		view_ch14 = v.findViewById(R.id.view_ch14);
		
		// CH5
		channelManagers[RadioBar.CH5.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch5));
		// Each channel block builds a manager on its own included view and then calls
		// initChannelSpinner with the parameter index, which ties that spinner to that store
		// entry.
		ChannelManager cm = channelManagers[RadioBar.CH5.ordinal()];
		cm.initChannelSpinner(Param.Ch5_Select.Idx);
		cm.title.setText("CH5");

		// CH6
		channelManagers[RadioBar.CH6.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch6));
		cm = channelManagers[RadioBar.CH6.ordinal()];
		cm.initChannelSpinner(Param.Ch6_Select.Idx);
		cm.title.setText("CH6");

		// CH7
		channelManagers[RadioBar.CH7.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch7));
		cm = channelManagers[RadioBar.CH7.ordinal()];
		cm.initChannelSpinner(Param.Ch7_Select.Idx);
		cm.title.setText("CH7");
 		
		// CH8
		channelManagers[RadioBar.CH8.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch8));
		cm = channelManagers[RadioBar.CH8.ordinal()];
		cm.initChannelSpinner(Param.Ch8_Select.Idx);
		cm.title.setText("CH8");
 		
		// CH9
		channelManagers[RadioBar.CH9.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch9));
		cm = channelManagers[RadioBar.CH9.ordinal()];
		cm.initChannelSpinner(Param.Ch9_Select.Idx);
		cm.title.setText("CH9");
 
		// CH10
		channelManagers[RadioBar.CH10.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch10));
		cm = channelManagers[RadioBar.CH10.ordinal()];
		cm.initChannelSpinner(Param.Ch10_Select.Idx);
		cm.title.setText("CH10");


		// CH11
		channelManagers[RadioBar.CH11.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch11));
		cm = channelManagers[RadioBar.CH11.ordinal()];
		cm.initChannelSpinner(Param.Ch11_Select.Idx);
		cm.title.setText("CH11");
 
		// CH12
		channelManagers[RadioBar.CH12.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch12));
		cm = channelManagers[RadioBar.CH12.ordinal()];
		cm.initChannelSpinner(Param.Ch12_Select.Idx);
		cm.title.setText("CH12");
		
		// CH13
		channelManagers[RadioBar.CH13.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch13));
		cm = channelManagers[RadioBar.CH13.ordinal()];
		cm.initChannelSpinner(Param.Ch13_Select.Idx);
		cm.title.setText("CH13");
 
		// CH14
		channelManagers[RadioBar.CH14.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch14));
		cm = channelManagers[RadioBar.CH14.ordinal()];
		cm.initChannelSpinner(Param.Ch14_Select.Idx);
		cm.title.setText("CH14");
 		
		
		// Parameter value
		wheel_seekbar = new SeekbarManager(getActivity(), v.findViewById(R.id.wheel));
		// The string passed with the index is the unit label shown with the value.
		wheel_seekbar.initParameterBar(Param.Wheel.Idx, "us");
		wheel_seekbar.title.setText(R.string.ppf6_roll_speed_title);
		
		
    	return v;
    }
	
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
		
		// Set Receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.com.pelvotix.message.update_ui");
		// Registering in onStart and unregistering in onStop gives exactly one registration per
		// started period; unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		getActivity().registerReceiver(mBroadcast, intentFilter);
		
		// Broadcasts sent while the page was stopped were not received, so the widgets are
		// refreshed from the store right away.
		updateUI();
	}
	
	/**
	 * Needs onCreateView to have run, because it dereferences every manager and view field.
	 */
	private void updateUI() {
		for(int i=0; i<channelManagers.length; i++)
			channelManagers[i].updateChannelSpinner();
		
		wheel_seekbar.updateParameterBarValue();
		
		// Update parameter channel
		int name = Param.Ch1_Select.Idx;
		// Assumes the Ch1_Select indices run consecutively. If Ch1_Select.Idx is k, temp[0] holds
		// entry k and temp[13] holds entry k+13.
		for(int i=0; i<temp.length; i++) {
			temp[i] = para.get(name);
			name++;
		}
			
		// Channel 6(no scale), 14(end point)
		name = Param.Mode_Type.Idx;
		// The stored float is truncated to int, so 16.0 becomes 16 (0x10) and selects the hide
		// branch below.
		int value = (int) para.get(name);
		
		// Modes 0x00, 0x10 and 0x30 hide the CH6 selector. Other values show it again.
		switch(value) {
		case 0x00: // simple mode
			view_ch6.setVisibility(View.GONE); // no roll action
			break;
		case 0x10: // simple mode, no roll action
			view_ch6.setVisibility(View.GONE); // no roll action
			break;
		case 0x30: // simple mode, no roll action
			view_ch6.setVisibility(View.GONE); // no roll action
			break;
		default:
			view_ch6.setVisibility(View.VISIBLE);
			break;
		}
		 
	}
	
	/**
	 * With no handler given at registration, onReceive runs on the main thread, so updateUI
	 * changes the views on the UI thread.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again even though the filter already limits the receiver to this
			// one action.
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
