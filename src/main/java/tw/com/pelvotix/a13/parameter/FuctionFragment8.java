/*
 * Shows three gyro sliders, one per group, bound to ParamDatas through SeekbarManager. onStart
 * reloads them and then adapts to Mode_Type: 0 disables all three and titles them from the
 * agricultural list, 16 and 48 title them from the helicopter list, and any other value keeps the
 * fixed titles set in onCreateView.
 */
package tw.com.pelvotix.a13.parameter;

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
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class FuctionFragment8 extends Fragment {
    private final static boolean D = true;
    private final static String TAG = "A13FuctionFragment8";

    /**
     * Slot keys for seekbarManager; Length (3) only sizes the array.
     */
    private enum Gyro {
    	Gyro_Normal,
    	Gyro_Idle1,
    	Gyro_Idle2,
    	Length
    }
    
    private ParamDatas para = A13.getParameter();
    
    private SeekbarManager seekbarManager[] = 
    		new SeekbarManager[Gyro.Length.ordinal()];
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        if(D) Log.d(TAG, "++ onCreate ++");
        super.onCreate(savedInstanceState);
    } 
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(D) Log.d(TAG, "++ onCreateView ++");
        SeekbarManager sm;
        
        View v = inflater.inflate(R.layout.fuction_fragment8, container, false);
        
        seekbarManager[Gyro.Gyro_Normal.ordinal()] = 
        		new SeekbarManager(getActivity(), v.findViewById(R.id.normal));
        sm = seekbarManager[Gyro.Gyro_Normal.ordinal()];
		sm.initParameterBar(Param.Gyro_Normal.Idx, "%");
		// These fixed titles remain only when onStart's Mode_Type switch matches no case.
		sm.title.setText("Normal");
        
        seekbarManager[Gyro.Gyro_Idle1.ordinal()] = 
        		new SeekbarManager(getActivity(), v.findViewById(R.id.idle1));
        sm = seekbarManager[Gyro.Gyro_Idle1.ordinal()];
		sm.initParameterBar(Param.Gyro_Idle1.Idx, "%");
		sm.title.setText("Idle 1");
        
        seekbarManager[Gyro.Gyro_Idle2.ordinal()] = 
        		new SeekbarManager(getActivity(), v.findViewById(R.id.idle2));
        sm = seekbarManager[Gyro.Gyro_Idle2.ordinal()];
		sm.initParameterBar(Param.Gyro_Idle2.Idx, "%");
		sm.title.setText("Idle 2");

        return v;
    }

    public void onStart() {
        if(D) Log.d(TAG, "++ onStart ++");
        super.onStart();
        
        updateUI();
        
        int name = Param.Mode_Type.Idx;
        int value = (int) para.get(name);
        
        switch(value) {
	        case 0:
	        	seekbarManager[Gyro.Gyro_Normal.ordinal()].setEnable(false);
	        	seekbarManager[Gyro.Gyro_Idle1.ordinal()].setEnable(false);
	        	seekbarManager[Gyro.Gyro_Idle2.ordinal()].setEnable(false);
	        	
		        // Declared in case 0 but in scope for the whole switch block, which is why the 16
		        // and 48 branch can assign it. Either array needs at least three entries.
		        String[] list = getActivity().getResources().getStringArray(R.array.agricultural_helicopter_item_list);

	        	seekbarManager[Gyro.Gyro_Normal.ordinal()].title.setText(list[0]);
	        	seekbarManager[Gyro.Gyro_Idle1.ordinal()].title.setText(list[1]);
	        	seekbarManager[Gyro.Gyro_Idle2.ordinal()].title.setText(list[2]);
	        	
	        	break;
	        // Values 16 and 48 share one branch that only retitles the sliders and leaves them
	        // enabled.
	        case 16:
	        case 48:
	            list = getActivity().getResources().getStringArray(R.array.helicopter_item_list);

	        	seekbarManager[Gyro.Gyro_Normal.ordinal()].title.setText(list[0]);
	        	seekbarManager[Gyro.Gyro_Idle1.ordinal()].title.setText(list[1]);
	        	seekbarManager[Gyro.Gyro_Idle2.ordinal()].title.setText(list[2]);
	        	
	        	break;
        }
    }
    
    /**
     * Needs all three slots filled by onCreateView; a null slot would throw here.
     */
    private void updateUI() {
    	seekbarManager[Gyro.Gyro_Normal.ordinal()].updateParameterBarValue();
    	seekbarManager[Gyro.Gyro_Idle1.ordinal()].updateParameterBarValue();
    	seekbarManager[Gyro.Gyro_Idle2.ordinal()].updateParameterBarValue();
    }
    
    public void onDestroy() {
        if(D) Log.d(TAG, "++ onDestroy ++");
        super.onDestroy();
    }
    
    public void onStop() {
        if(D) Log.d(TAG, "++ onStop ++");
        super.onStop();
    }
}
