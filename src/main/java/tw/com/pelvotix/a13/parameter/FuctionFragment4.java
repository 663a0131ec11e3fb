/*
 * Shows fourteen live channel bars. Each is a SeekbarManager bound to a Radio channel index for
 * its value and to a Param reverse flag for a checkbox in its title. onCreateView builds and
 * labels the bars. onStart registers a receiver for the tw.com.pelvotix.message.radio broadcast,
 * syncs the checkboxes from the stored parameters and relabels CH5 and CH6 from Mode_Type. After
 * that, each matching broadcast refreshes the bar values through updateUI until onStop unregisters
 * the receiver.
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

public class FuctionFragment4 extends Fragment {
	private static final String TAG = "A13FuctionFragment4";
	private static final boolean D = true;
	/**
	 * The ordinals index SeekbarManagers, and Length is the count sentinel, so it has to stay
	 * last.
	 */
	private enum RadioBar {
		CH1,CH2,CH3,CH4,CH5,CH6,CH7,CH8,CH9,CH10,CH11,CH12,CH13,CH14,Length
	}

	/**
	 * Shared parameter store, read in onStart for Mode_Type.
	 */
	private ParamDatas para 		  = A13.getParameter();
	/**
	 * Fourteen slots, one per RadioBar constant. Every slot must be set before onStart, because
	 * updateCheckBox and the receiver's updateUI dereference all of them.
	 */
	private SeekbarManager SeekbarManagers[] = new SeekbarManager[RadioBar.Length.ordinal()];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(D)Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(D)Log.d(TAG, "++ onCreateView ++");
		View v = inflater.inflate(R.layout.fuction_fragment4, container,false);
		
		SeekbarManager rm;
		// The first six rows use the layout ids ail, ele, thr, rud, ger and pit instead of chN.
		// Each block binds the bar to a Radio channel index, sets a default title, then attaches
		// the title checkbox to that channel's Param reverse index.
		SeekbarManagers[RadioBar.CH1.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ail));
		rm = SeekbarManagers[RadioBar.CH1.ordinal()];
		rm.initRadioBar(Radio.CH1.Idx);
		rm.title.setText(R.string.aileron_title);
		rm.initRadioBarTitleCheckBox(Param.Ch1_Rev.Idx);

		SeekbarManagers[RadioBar.CH2.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ele));
		rm = SeekbarManagers[RadioBar.CH2.ordinal()];
		rm.initRadioBar(Radio.CH2.Idx);
		rm.title.setText(R.string.elevatio_title);
		rm.initRadioBarTitleCheckBox(Param.Ch2_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH3.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr));
		rm = SeekbarManagers[RadioBar.CH3.ordinal()];
		rm.initRadioBar(Radio.CH3.Idx);
		rm.title.setText(R.string.throttle_title);
		rm.initRadioBarTitleCheckBox(Param.Ch3_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH4.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.rud));
		rm = SeekbarManagers[RadioBar.CH4.ordinal()];
		rm.initRadioBar(Radio.CH4.Idx);
		rm.title.setText(R.string.rudder_title);
		rm.initRadioBarTitleCheckBox(Param.Ch4_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH5.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ger));
		rm = SeekbarManagers[RadioBar.CH5.ordinal()];
		rm.initRadioBar(Radio.CH5.Idx);
		// These CH5 and CH6 titles are defaults that onStart may overwrite according to Mode_Type.
		rm.title.setText(R.string.flight_mode_title);
		rm.initRadioBarTitleCheckBox(Param.Ch5_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH6.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.pit));
		rm = SeekbarManagers[RadioBar.CH6.ordinal()];
		rm.initRadioBar(Radio.CH6.Idx);
		rm.title.setText("CH6");
		rm.initRadioBarTitleCheckBox(Param.Ch6_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH7.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ch7));
		rm = SeekbarManagers[RadioBar.CH7.ordinal()];
		rm.initRadioBar(Radio.CH7.Idx);
		rm.title.setText("CH7");
		rm.initRadioBarTitleCheckBox(Param.Ch7_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH8.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ch8));
		rm = SeekbarManagers[RadioBar.CH8.ordinal()];
		rm.initRadioBar(Radio.CH8.Idx);
		rm.title.setText("CH8");
		rm.initRadioBarTitleCheckBox(Param.Ch8_Rev.Idx);

		SeekbarManagers[RadioBar.CH9.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ch9));
		rm = SeekbarManagers[RadioBar.CH9.ordinal()];
		rm.initRadioBar(Radio.CH9.Idx);
		rm.title.setText("CH9");
		rm.initRadioBarTitleCheckBox(Param.Ch9_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH10.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ch10));
		rm = SeekbarManagers[RadioBar.CH10.ordinal()];
		rm.initRadioBar(Radio.CH10.Idx);
		rm.title.setText("CH10");
		rm.initRadioBarTitleCheckBox(Param.Ch10_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH11.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ch11));
		rm = SeekbarManagers[RadioBar.CH11.ordinal()];
		rm.initRadioBar(Radio.CH11.Idx);
		rm.title.setText("CH11");
		rm.initRadioBarTitleCheckBox(Param.Ch11_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH12.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ch12));
		rm = SeekbarManagers[RadioBar.CH12.ordinal()];
		rm.initRadioBar(Radio.CH12.Idx);
		rm.title.setText("CH12");
		rm.initRadioBarTitleCheckBox(Param.Ch12_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH13.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ch13));
		rm = SeekbarManagers[RadioBar.CH13.ordinal()];
		rm.initRadioBar(Radio.CH13.Idx);
		rm.title.setText("CH13");
		rm.initRadioBarTitleCheckBox(Param.Ch13_Rev.Idx);
		
		SeekbarManagers[RadioBar.CH14.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ch14));
		rm = SeekbarManagers[RadioBar.CH14.ordinal()];
		rm .initRadioBar(Radio.CH14.Idx);
		rm.title.setText("CH14");
		rm.initRadioBarTitleCheckBox(Param.Ch14_Rev.Idx);
		
		return v;
	}
	@Override
	public void onStart() {
		if(D)Log.d(TAG, "++ onStart ++");
		super.onStart();
		// Registered here and unregistered in onStop, so broadcasts refresh the bars only while
		// the fragment is started. The pair must stay balanced, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("tw.com.pelvotix.message.radio");
		getActivity().registerReceiver(mBroadcast, intentFilter);
		// Checkboxes are synced once per start, not on each broadcast. onStart does not call
		// updateUI, so bar values are redrawn only when a radio broadcast arrives.
		updateCheckBox();
		int name = Param.Mode_Type.Idx;
		// The stored value is cast to int for the switch, which drops any fractional part.
		int value = (int) para.get(name);
		// relabel CH5/CH6 depending on the model type
		switch (value) {
		// Mode_Type 0, 16 and 48 get the gyroscope and pitch labels, and 240 restores the
		// onCreateView defaults. Any other value keeps the titles already shown, including ones
		// set by an earlier start.
		case 0:
		case 16:
		case 48:
			SeekbarManagers[RadioBar.CH5.ordinal()].title.setText(R.string.gyroscope_title);
			SeekbarManagers[RadioBar.CH6.ordinal()].title.setText(R.string.pitch_title);
			break;
		case 240:
			SeekbarManagers[RadioBar.CH5.ordinal()].title.setText(R.string.flight_mode_title);
			SeekbarManagers[RadioBar.CH6.ordinal()].title.setText("CH6");
			break;
		default:
			break;
		}
	}	
	  /**
	   * Anonymous receiver that holds an implicit reference to this fragment. A receiver
	   * registered without a handler runs onReceive on the main thread, so updateUI can change
	   * views directly.
	   */
	  private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // The action is checked again even though the filter admits only this one, so no
			  // other intent triggers a refresh.
			  if ("tw.com.pelvotix.message.radio".equals(intent.getAction())) {
				  updateUI();
			  }
		  }
	  };	
	/**
	 * Redraws each of the fourteen bars from its Radio channel, one line per bar. A new channel
	 * therefore needs a line here as well as in the enum and onCreateView.
	 */
	private void updateUI() {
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
	/**
	 * Unlike updateUI, this loops over every slot, so new channels are covered without further
	 * edits.
	 */
	private void updateCheckBox() {
		for(int i=0;i<SeekbarManagers.length;i++){
			SeekbarManagers[i].updateRadioBarTitleCheckBox();
		}
	}	
	@Override
	public void onDestroy() {
		if(D)Log.d(TAG, "++ onDestroy ++");
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		if(D)Log.d(TAG, "++ onStop ++");
		super.onStop();
		// Undoes the registration made in onStart, so no broadcast reaches updateUI while the
		// fragment is stopped.
		getActivity().unregisterReceiver(mBroadcast);
	}
}
