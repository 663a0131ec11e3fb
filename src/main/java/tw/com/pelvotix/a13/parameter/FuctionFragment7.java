/*
 * Shows two throttle sliders bound to ParamDatas and a label for the throttle cut state read from
 * radio channel CH10. onStart registers a receiver for the radio broadcast and reloads both
 * sliders, and onStop unregisters the receiver, so the label updates only while the fragment is
 * started. When Mode_Type is 0, both sliders are disabled.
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
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Radio;
import tw.com.pelvotix.a13.struct.RadioDatas;
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class FuctionFragment7 extends Fragment{
    private final static boolean D = true;
    private final static String TAG = "A13FuctionFragment7";

    /**
     * Slot keys for seekbarManager; Length (2) only sizes the array.
     */
    private enum Throttle {
    	Thr_Hold,
    	Thr_Shutdown,
    	Length
    }
    
    private ParamDatas para = A13.getParameter();
    private RadioDatas radio = A13.getRadio();
	private TextView text_thr_cut;
	
    private SeekbarManager seekbarManager[] = 
    		new SeekbarManager[Throttle.Length.ordinal()];
    
    // Receives radio updates and shows the throttle cut state from CH10
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context, Intent intent) {
          	String action = intent.getAction();
          	
          	// Other actions are ignored. text_thr_cut is already set, because onCreateView runs
          	// before onStart registers this receiver.
          	if("tw.com.pelvotix.message.radio".equals(action)) {
       			int name = Radio.CH10.Idx;
    			int ch10 = (int) radio.get(name);

         		// Three bands: a ch10 value of 100 or more shows fps7_flaneout_text, a value of
         		// -100 or less shows fps7_on_text, and anything in between (such as 50 or 0) shows
         		// fps7_off_text.
         		if(ch10 >= 100) text_thr_cut.setText(R.string.fps7_flaneout_text);
           		else if(ch10 <= -100) text_thr_cut.setText(R.string.fps7_on_text);
         		else text_thr_cut.setText(R.string.fps7_off_text);
           	}
		}
    };
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        if(D) Log.d(TAG, "++ onCreate ++");
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        if(D) Log.d(TAG, "++ onCreateView ++");
        SeekbarManager sm;
        
		View v = inflater.inflate(R.layout.fuction_fragment7, viewgroup, false);

		text_thr_cut = (TextView) v.findViewById(R.id.text_thr_cut);
		
		// Uses the two-argument constructor, so these sliders have no curve view attached.
		seekbarManager[Throttle.Thr_Shutdown.ordinal()] = 
        		new SeekbarManager(getActivity(), v.findViewById(R.id.thr_showdown));
		sm = seekbarManager[Throttle.Thr_Shutdown.ordinal()];
		sm.initParameterBar(Param.Thr_Shutdown.Idx, "%");
        sm.title.setText(R.string.fps7_throttle_cut_title);
        
		seekbarManager[Throttle.Thr_Hold.ordinal()] = 
        		new SeekbarManager(getActivity(), v.findViewById(R.id.thr_hold));
		sm = seekbarManager[Throttle.Thr_Hold.ordinal()];
		sm.initParameterBar(Param.Thr_Hold.Idx, "%");
        sm.title.setText(R.string.fps7_throttle_hold_title);
		
		return v;
	}
    
    public void onStart() {
        if(D) Log.d(TAG, "++ onStart ++");
        super.onStart();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tw.com.pelvotix.message.radio");
        // Paired with unregisterReceiver in onStop, so each start and stop cycle registers the
        // receiver once.
        getActivity().registerReceiver(mBroadcast, intentFilter);
        
        updateUI();
        
        int name = Param.Mode_Type.Idx;
        int value = (int) para.get(name);

        // Only Mode_Type 0 changes anything here, by disabling both sliders; other values leave
        // them as initParameterBar set them.
        switch(value) {
    		case 0: 
    			seekbarManager[Throttle.Thr_Shutdown.ordinal()].setEnable(false);
    			seekbarManager[Throttle.Thr_Hold.ordinal()].setEnable(false);
    			break;
        }
    }
    
    private void updateUI() {
    	seekbarManager[Throttle.Thr_Shutdown.ordinal()].updateParameterBarValue();
    	seekbarManager[Throttle.Thr_Hold.ordinal()].updateParameterBarValue();
    }
    
    public void onDestroy() {
        if(D) Log.d(TAG, "++ onDestroy ++");
        super.onDestroy();
    }
    
    public void onStop() {
        if(D) Log.d(TAG, "++ onStop ++");
        super.onStop();
        getActivity().unregisterReceiver(mBroadcast);
    }
}
