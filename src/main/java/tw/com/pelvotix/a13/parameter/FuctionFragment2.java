/*
 * Edits the endpoint limits of fourteen channels, one EndpointManager each. Each manager is bound
 * to a Radio channel index and to that channel's minimum and maximum Param indices, and is stored
 * in an array by RadioBar ordinal. onStart registers a receiver for a hide action and an update
 * action, loads current values into every manager, and relabels CH5 and CH6 from Mode_Type. The
 * hide action hides every manager except the one for the channel named in the intent's radioName
 * extra. The update action reloads all values. onStop unregisters the receiver, so broadcasts
 * reach the managers only between start and stop.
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
import tw.com.pelvotix.a13.struct.Radio;
import tw.com.pelvotix.a13.ui.EndpointManager;

public class FuctionFragment2 extends Fragment {
	private static final String TAG = "A13FuctionFragment2";
	private static final boolean D = true;
	/**
	 * Read once when the fragment object is constructed; onStart uses it to look up Mode_Type.
	 */
	private ParamDatas para = A13.getParameter();
	
	/**
	 * Holds 14 slots, the ordinal of Length, with Ch1 at index 0 through Ch14 at index 13. The
	 * hide handler relies on this index order to map a channel number to a slot.
	 */
	private EndpointManager[] endpointManagers = new EndpointManager[RadioBar.Length.ordinal()];


	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(D)Log.d(TAG,"++ onCreate ++");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(D)Log.d(TAG,"++ onCreateView ++");
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fuction_fragment2, container, false);
		
		//initalize endpointmanager
		endpointManagers[RadioBar.Ch1.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch1));
		// Each block builds a manager on one child view by id, stores it in its slot, then binds
		// it with three indices: the Radio channel and that channel's Min and Max endpoint
		// parameters. A mismatched pair here would make one row edit another channel's limits. epm
		// is a short handle to the slot just filled.
		EndpointManager epm = endpointManagers[RadioBar.Ch1.ordinal()];
		epm.initEndpoint(Radio.CH1.Idx, Param.Ch1_Endpoint_Min.Idx, Param.Ch1_Endpoint_Max.Idx);
		epm.title.setText(R.string.aileron_title);
		
		endpointManagers[RadioBar.Ch2.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch2));
		epm = endpointManagers[RadioBar.Ch2.ordinal()];
		epm.initEndpoint(Radio.CH2.Idx, Param.Ch2_Endpoint_Min.Idx, Param.Ch2_Endpoint_Max.Idx);
		epm.title.setText(R.string.elevatio_title);
		
		endpointManagers[RadioBar.Ch3.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch3));
		epm = endpointManagers[RadioBar.Ch3.ordinal()];
		epm.initEndpoint(Radio.CH3.Idx, Param.Ch3_Endpoint_Min.Idx, Param.Ch3_Endpoint_Max.Idx);
		epm.title.setText(R.string.throttle_title);
	
		endpointManagers[RadioBar.Ch4.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch4));
		epm = endpointManagers[RadioBar.Ch4.ordinal()];
		epm.initEndpoint(Radio.CH4.Idx, Param.Ch4_Endpoint_Min.Idx, Param.Ch4_Endpoint_Max.Idx);
		epm.title.setText(R.string.rudder_title);
		
		endpointManagers[RadioBar.Ch5.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch5));
		epm = endpointManagers[RadioBar.Ch5.ordinal()];
		epm.initEndpoint(Radio.CH5.Idx, Param.Ch5_Endpoint_Min.Idx, Param.Ch5_Endpoint_Max.Idx);
		// Default label only; onStart sets it to the flight mode title instead when Mode_Type is
		// 0xF0.
		epm.title.setText(R.string.gyroscope_title);
		
		endpointManagers[RadioBar.Ch6.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch6));
		epm = endpointManagers[RadioBar.Ch6.ordinal()];
		epm.initEndpoint(Radio.CH6.Idx, Param.Ch6_Endpoint_Min.Idx, Param.Ch6_Endpoint_Max.Idx);
		// onStart replaces this with a plain CH6 label when Mode_Type is 0xF0.
		epm.title.setText(R.string.pitch_title);
		
		endpointManagers[RadioBar.Ch7.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch7));
		epm = endpointManagers[RadioBar.Ch7.ordinal()];
		epm.initEndpoint(Radio.CH7.Idx, Param.Ch7_Endpoint_Min.Idx, Param.Ch7_Endpoint_Max.Idx);
		epm.title.setText("CH7");
		
		endpointManagers[RadioBar.Ch8.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch8));
		epm = endpointManagers[RadioBar.Ch8.ordinal()];
		epm.initEndpoint(Radio.CH8.Idx, Param.Ch8_Endpoint_Min.Idx, Param.Ch8_Endpoint_Max.Idx);
		epm.title.setText("CH8");
		
		endpointManagers[RadioBar.Ch9.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch9));
		epm = endpointManagers[RadioBar.Ch9.ordinal()];
		epm.initEndpoint(Radio.CH9.Idx, Param.Ch9_Endpoint_Min.Idx, Param.Ch9_Endpoint_Max.Idx);
		epm.title.setText("CH9");
		
		endpointManagers[RadioBar.Ch10.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch10));
		epm = endpointManagers[RadioBar.Ch10.ordinal()];
		epm.initEndpoint(Radio.CH10.Idx, Param.Ch10_Endpoint_Min.Idx, Param.Ch10_Endpoint_Max.Idx);
		epm.title.setText("CH10");
		
		endpointManagers[RadioBar.Ch11.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch11));
		epm = endpointManagers[RadioBar.Ch11.ordinal()];
		epm.initEndpoint(Radio.CH11.Idx, Param.Ch11_Endpoint_Min.Idx, Param.Ch11_Endpoint_Max.Idx);
		epm.title.setText("CH11");
		
		endpointManagers[RadioBar.Ch12.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch12));
		epm = endpointManagers[RadioBar.Ch12.ordinal()];
		epm.initEndpoint(Radio.CH12.Idx, Param.Ch12_Endpoint_Min.Idx, Param.Ch12_Endpoint_Max.Idx);
		epm.title.setText("CH12");

		endpointManagers[RadioBar.Ch13.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch13));
		epm = endpointManagers[RadioBar.Ch13.ordinal()];
		epm.initEndpoint(Radio.CH13.Idx, Param.Ch13_Endpoint_Min.Idx, Param.Ch13_Endpoint_Max.Idx);
		epm.title.setText("CH13");
		
		endpointManagers[RadioBar.Ch14.ordinal()] = new EndpointManager(getActivity(),v.findViewById(R.id.ch14));
		epm = endpointManagers[RadioBar.Ch14.ordinal()];
		epm.initEndpoint(Radio.CH14.Idx, Param.Ch14_Endpoint_Min.Idx, Param.Ch14_Endpoint_Max.Idx);
		epm.title.setText("CH14");

		// Values are not loaded here; onStart calls updateUI each time the fragment starts.
		return v;
	}


	@Override
	public void onStart() {
		if(D)Log.d(TAG,"++ onStart ++");
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		// Both action strings must match the literals tested in onReceive.
		intentFilter.addAction("tw.com.pelvotix.message.hide_ui");
		intentFilter.addAction("tw.com.pelvotix.message.update_ui");
		// Registered before updateUI and the title change. All slots are already filled by
		// onCreateView at this point.
		getActivity().registerReceiver(mBroadcast, intentFilter);	
		
		//update endpint value
		updateUI();
		
		//change title
		int name = Param.Mode_Type.Idx;
		// Cast to int and matched against fixed codes. For example, 0x30 gives the gyroscope and
		// pitch titles and 0xF0 gives the flight mode title and a plain CH6 label. Any other value
		// keeps the labels already set.
		int value = (int) para.get(name);
		switch(value){
			case 0x00:
			case 0x10:
			case 0x30:
				endpointManagers[RadioBar.Ch5.ordinal()].title.setText(R.string.gyroscope_title);
				endpointManagers[RadioBar.Ch6.ordinal()].title.setText(R.string.pitch_title);
				break;
			case 0xF0:
				endpointManagers[RadioBar.Ch5.ordinal()].title.setText(R.string.flight_mode_title);
				endpointManagers[RadioBar.Ch6.ordinal()].title.setText("CH6");
				break;
			default:
				break;
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can change views
	 * directly.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("tw.com.pelvotix.message.hide_ui".equals(intent.getAction()))  {
				// If the radioName extra is missing, 0 is used.
				int radioName = intent.getIntExtra("radioName", 0);
				// This equals radioName minus CH14.Idx plus 13. A radioName equal to CH14.Idx
				// gives 14 - 1 = 13, the Ch14 slot, and each step lower in radioName moves one
				// slot lower. A result outside 0 to 13 matches no slot, so every manager is
				// hidden.
				int select = endpointManagers.length-(Radio.CH14.Idx + 1 - radioName);
				for(int i=0; i<endpointManagers.length; i++){
					// The selected manager is left as it is rather than explicitly shown; every
					// other slot gets HiddenView.
					if(i !=	 select)
						endpointManagers[i].HiddenView();
				}
			}else if("tw.com.pelvotix.message.update_ui".equals(intent.getAction())) {
				// Reloads all 14 rows, the same refresh that onStart performs.
				updateUI();
			}
		}
	};
	
	/**
	 * Public, unlike the hide logic, and called both from onStart and on the update action. It
	 * updates all 14 managers in channel order, so every slot must already be filled by
	 * onCreateView or a null slot throws.
	 */
	public void updateUI(){
		endpointManagers[RadioBar.Ch1.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch2.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch3.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch4.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch5.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch6.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch7.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch8.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch9.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch10.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch11.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch12.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch13.ordinal()].updateEndpointValue();
		endpointManagers[RadioBar.Ch14.ordinal()].updateEndpointValue();
	}
	
	@Override
	public void onDestroy(){
		if(D)Log.d(TAG,"++ onDestroy ++");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if(D)Log.d(TAG,"++ onStop ++");
		super.onStop();
		// Pairs with the registration in onStart. A second unregister without a new registration
		// would throw IllegalArgumentException.
		getActivity().unregisterReceiver(mBroadcast);
	}

	/**
	 * The ordinals of Ch1 to Ch14 are the array slots, and the ordinal of Length is the array
	 * size, so Length must stay last. The slot arithmetic in the hide handler also assumes Ch14 is
	 * slot 13.
	 */
	private enum RadioBar{
		Ch1,
		Ch2,
		Ch3,
		Ch4,
		Ch5,
		Ch6,
		Ch7,
		Ch8,
		Ch9,
		Ch10,
		Ch11,
		Ch12,
		Ch13,
		Ch14,
		Length;
	}
}
