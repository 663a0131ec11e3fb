/*
 * Shows three seekbar panels for the swashplate aileron, elevator and Swashplatw_Rud parameters,
 * and labels the swashplate type from the stored mode. onCreateView builds one SeekbarManager per
 * panel, binding each to a value parameter and its matching _Rev checkbox parameter. onStart first
 * refreshes all three bars from the parameter store, then reads Mode_Type to set the label and, in
 * 1S mode, turn off the panels' enable switches. onStart dereferences every array slot, so it
 * depends on onCreateView having filled them first.
 */
package tw.com.pelvotix.a13.parameter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class FuctionFragment9 extends Fragment{
	private static final String TAG = "A13FuctionFragment9";
	private static final boolean D = true;
	
	private TextView swashplate_text;
	/**
	 * Length is not a real channel; its ordinal (3) sizes the manager array, and the other
	 * ordinals index into it.
	 */
	private enum Swashplate
	{
		Swashplatw_Ail, Swashplatw_Ele, Swashplatw_Rud, Length
	};
	
	/**
	 * Fetched once when the fragment object is constructed and reused by every onStart call.
	 */
	private ParamDatas para=A13.getParameter();
	
	private SeekbarManager[] seekbarManager = new SeekbarManager[Swashplate.Length.ordinal()];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		 if(D) Log.d(TAG, "++ onCreateView ++");
		 View v = inflater.inflate(R.layout.fuction_fragment9, container, false);
		 
		 swashplate_text = (TextView) v.findViewById(R.id.swashplate_text);
		 
		 // Each panel's manager wraps the included layout, shows the parameter as a percentage and
		 // ties the title checkbox to the reverse parameter.
		 seekbarManager[Swashplate.Swashplatw_Ail.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ail));
		 SeekbarManager sm = seekbarManager[Swashplate.Swashplatw_Ail.ordinal()]; 
		 sm.initParameterBar(Param.Swashplatw_Ail.Idx, "%");
		 sm.initRadioBarTitleCheckBox(Param.Swashplatw_Ail_Rev.Idx);
		 sm.title.setText(R.string.aileron_title);
		 
		 seekbarManager[Swashplate.Swashplatw_Ele.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.ele));
		 sm = seekbarManager[Swashplate.Swashplatw_Ele.ordinal()]; 
		 sm.initParameterBar(Param.Swashplatw_Ele.Idx, "%");
		 sm.initRadioBarTitleCheckBox(Param.Swashplatw_Ele_Rev.Idx);
		 sm.title.setText(R.string.elevatio_title);
		 
		 seekbarManager[Swashplate.Swashplatw_Rud.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.rud));
		 sm = seekbarManager[Swashplate.Swashplatw_Rud.ordinal()]; 
		 sm.initParameterBar(Param.Swashplatw_Rud.Idx, "%");
		 sm.initRadioBarTitleCheckBox(Param.Swashplatw_Rud_Rev.Idx);
		 // This third panel is bound to the Swashplatw_Rud parameters but shows the pitch title
		 // string.
		 sm.title.setText(R.string.pitch_title);
		
		 return v;
	}

	@Override
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
		// Bars are refreshed before the mode check, so they show stored values even when the
		// switches are then disabled.
		updateUI();
		
		int name;
		int value;
		
		name=Param.Mode_Type.Idx;
		value = (int) para.get(name);
		
		// Only 0x00, 0x10 and 0x30 are handled; any other mode leaves the label text and switch
		// states as they were.
		switch (value) {
		case 0x00: case 0x10: {
			// Swashplate 1S
			swashplate_text.setText("1S NORMAL");
			// 1S mode turns off all three enable switches; the 3S case sets only the label and
			// does not change the switches.
			seekbarManager[Swashplate.Swashplatw_Ail.ordinal()].setEnableSwitch(false);
			seekbarManager[Swashplate.Swashplatw_Ele.ordinal()].setEnableSwitch(false);
			seekbarManager[Swashplate.Swashplatw_Rud.ordinal()].setEnableSwitch(false);
			break;
		}	
		case 0x30: {
			// Swashplate 3S
			swashplate_text.setText("3S 120°");
			break;
		}
		}
	}
	private void updateUI()
	{
		seekbarManager[Swashplate.Swashplatw_Ail.ordinal()].updateParameterBarValue();
		seekbarManager[Swashplate.Swashplatw_Ele.ordinal()].updateParameterBarValue();
		seekbarManager[Swashplate.Swashplatw_Rud.ordinal()].updateParameterBarValue();
	}
	@Override
	public void onDestroy() {
		if(D) Log.d(TAG, "++ onDestroy ++");
		super.onDestroy();
	}
	@Override
	public void onStop() {
		if(D) Log.d(TAG, "++ onStop ++");
		super.onStop();
	}
}
