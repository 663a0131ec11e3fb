/*
 * Shows fourteen channel bars in one layout and refreshes them whenever a radio broadcast arrives.
 * onCreateView creates one SeekbarManager per channel, binds it to a Radio channel index and
 * stores it in an array indexed by RadioBar ordinal. onStart registers the receiver and relabels
 * CH5 and CH6 from the Mode_Type parameter. onStop unregisters the receiver. The receiver reaches
 * every manager through updateUI, so the array must be filled before onStart registers the
 * receiver, which the fragment lifecycle gives by running onCreateView first.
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
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class FuctionFragment10 extends Fragment{
	private static final String TAG = "A13FuctionFragment10";
	private static final boolean D = true;
	/**
	 * Read once when the fragment object is constructed; onStart looks up Mode_Type through it on
	 * every start.
	 */
	private ParamDatas para = A13.getParameter();

	
	/**
	 * Sized by the ordinal of the trailing Length constant, so it holds 14 slots, CH1 at index 0
	 * through CH14 at index 13. The slots stay null until onCreateView fills them.
	 */
	private SeekbarManager[] SeekbarManagers = new SeekbarManager[RadioBar.Length.ordinal()];

	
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
		View v = inflater.inflate(R.layout.fuction_fragment10, container, false);
		
		//initalize radiobar
		SeekbarManagers[RadioBar.CH1.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ail));
		// Each block follows the same order: build a manager on one child view found by id, store
		// it in its slot, bind it to a Radio channel index, then label it. rm is reused as a short
		// handle to the slot just filled.
		SeekbarManager rm = SeekbarManagers[RadioBar.CH1.ordinal()];
		rm.initRadioBar(Radio.CH1.Idx);
		rm.title.setText(R.string.aileron_title);
		
		SeekbarManagers[RadioBar.CH2.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ele));
		rm = SeekbarManagers[RadioBar.CH2.ordinal()];
		rm.initRadioBar(Radio.CH2.Idx);
		rm.title.setText(R.string.elevatio_title);
		
		SeekbarManagers[RadioBar.CH3.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.thr));
		rm = SeekbarManagers[RadioBar.CH3.ordinal()];
		rm.initRadioBar(Radio.CH3.Idx);
		rm.title.setText(R.string.throttle_title);
	
		SeekbarManagers[RadioBar.CH4.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.rud));
		rm = SeekbarManagers[RadioBar.CH4.ordinal()];
		rm.initRadioBar(Radio.CH4.Idx);
		rm.title.setText(R.string.rudder_title);
		
		SeekbarManagers[RadioBar.CH5.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ger));
		rm = SeekbarManagers[RadioBar.CH5.ordinal()];
		rm.initRadioBar(Radio.CH5.Idx);
		// Default label only; onStart replaces it when Mode_Type is 0x00, 0x10 or 0x30.
		rm.title.setText(R.string.flight_mode_title);
		
		SeekbarManagers[RadioBar.CH6.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.pit));
		rm = SeekbarManagers[RadioBar.CH6.ordinal()];
		rm.initRadioBar(Radio.CH6.Idx);
		// onStart may replace this plain label with the pitch title, depending on Mode_Type.
		rm.title.setText("CH6");
		
		SeekbarManagers[RadioBar.CH7.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ch7));
		rm = SeekbarManagers[RadioBar.CH7.ordinal()];
		rm.initRadioBar(Radio.CH7.Idx);
		rm.title.setText("CH7");
		
		SeekbarManagers[RadioBar.CH8.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ch8));
		rm = SeekbarManagers[RadioBar.CH8.ordinal()];
		rm.initRadioBar(Radio.CH8.Idx);
		rm.title.setText("CH8");
		
		SeekbarManagers[RadioBar.CH9.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ch9));
		rm = SeekbarManagers[RadioBar.CH9.ordinal()];
		rm.initRadioBar(Radio.CH9.Idx);
		rm.title.setText("CH9");
		
		SeekbarManagers[RadioBar.CH10.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ch10));
		rm = SeekbarManagers[RadioBar.CH10.ordinal()];
		rm.initRadioBar(Radio.CH10.Idx);
		rm.title.setText("CH10");
		
		SeekbarManagers[RadioBar.CH11.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ch11));
		rm = SeekbarManagers[RadioBar.CH11.ordinal()];
		rm.initRadioBar(Radio.CH11.Idx);
		rm.title.setText("CH11");
		
		SeekbarManagers[RadioBar.CH12.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ch12));
		rm = SeekbarManagers[RadioBar.CH12.ordinal()];
		rm.initRadioBar(Radio.CH12.Idx);
		rm.title.setText("CH12");
		
		SeekbarManagers[RadioBar.CH13.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ch13));
		rm = SeekbarManagers[RadioBar.CH13.ordinal()];
		rm.initRadioBar(Radio.CH13.Idx);
		rm.title.setText("CH13");
		
		SeekbarManagers[RadioBar.CH14.ordinal()] = new SeekbarManager(getActivity(),v.findViewById(R.id.ch14));
		rm = SeekbarManagers[RadioBar.CH14.ordinal()];
		rm.initRadioBar(Radio.CH14.Idx);
		rm.title.setText("CH14");	
		// No values are pushed here, so the bars show whatever initRadioBar set until the first
		// radio broadcast arrives.
		return v;
	}


	@Override
	public void onStart() {
		if(D)Log.d(TAG,"++ onStart ++");
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		// This action string must match the one tested in onReceive, or broadcasts would be
		// delivered and then ignored.
		intentFilter.addAction("tw.com.pelvotix.message.radio");
		getActivity().registerReceiver(mBroadcast, intentFilter);	
		
		//change title
		int name = Param.Mode_Type.Idx;
		// The stored parameter is cast to int and matched against fixed codes. For example, 0x10
		// selects the gyroscope and pitch titles and 0xF0 selects the flight mode title and a
		// plain CH6 label. Any other value keeps the labels already on screen.
		int value = (int) para.get(name);
		switch(value){
			case 0x00:
			case 0x10:
			case 0x30:
				SeekbarManagers[RadioBar.CH5.ordinal()].title.setText(R.string.gyroscope_title);
				SeekbarManagers[RadioBar.CH6.ordinal()].title.setText(R.string.pitch_title);
				break;
			case 0xF0:
				SeekbarManagers[RadioBar.CH5.ordinal()].title.setText(R.string.flight_mode_title);
				SeekbarManagers[RadioBar.CH6.ordinal()].title.setText("CH6");
				break;
			default:
				break;
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may update the views
	 * directly.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the radio action triggers a refresh; any other action is ignored.
			if("tw.com.pelvotix.message.radio".equals(intent.getAction())) {
				updateUI();
			}
		}
	};
	
	/**
	 * Refreshes all 14 managers in channel order. Each slot must already be filled by
	 * onCreateView, because a null slot here would throw.
	 */
	private void updateUI(){
		SeekbarManagers[RadioBar.CH1.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH2.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH3.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH4.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH5.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH6.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH7.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH8.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH9.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH10.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH11.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH12.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH13.ordinal()].updateRadioBarValue();
		SeekbarManagers[RadioBar.CH14.ordinal()].updateRadioBarValue(); 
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
		// Pairs with the registration in onStart, so the receiver is registered only while the
		// fragment is started. Unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		getActivity().unregisterReceiver(mBroadcast);
	}

	/**
	 * Ordinals 0 to 13 index the manager array, and the ordinal of Length, 14, is its size. A
	 * channel added before Length grows the array with no other change.
	 */
	private enum RadioBar{
		CH1,
		CH2,
		CH3,
		CH4,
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
		/**
		 * Must remain the last constant, because the array size is taken from its ordinal.
		 */
		Length;
	}
}
