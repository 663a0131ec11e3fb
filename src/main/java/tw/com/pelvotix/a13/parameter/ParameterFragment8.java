/*
 * Shows a page with one restore button that asks for confirmation through WarningDialog.
 * Confirming resets every entry of the shared parameter store to its property default and sets
 * Mode_Type to 0. When a device is connected, it also sends a one-byte command, rebuilds 20 mode
 * names and types, and broadcasts update_ui so the parameter pages that are started refresh. This
 * page registers no receiver of its own.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Property;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class ParameterFragment8 extends Fragment {

    private static final boolean D = true;
	private static final String TAG = "A13ParameterFragmen8";				// Debug
	
	public void onCreate(Bundle savedInstanceState) {
	    if(D) Log.d(TAG, "++ onCreate ++");
	    super.onCreate(savedInstanceState);
	
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreateView ++");
    	
		View v = inflater.inflate(R.layout.parameter_fragment8, container, false);
		
		Button btn_restore = (Button) v.findViewById(R.id.btn_restore);
		btn_restore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the OK button gets onClickBtnReset; no listener is passed for cancel.
				DialogFragment df = WarningDialog.newInstance(getString(R.string.temp_warning_title_1),
						getString(R.string.warning_message_reset), 
						getString(R.string.temp_warning_ok), onClickBtnReset, 
						getString(R.string.temp_warning_cancel), null);
				// WarningDialog returns an android.app.DialogFragment, so the activity's framework
				// FragmentManager is used here and not the support one.
				df.show(getActivity().getFragmentManager(), "Warning_Dialog");
			}
		});
    	return v;
    }
	
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
	}
	
	private DialogInterface.OnClickListener onClickBtnReset = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ParamDatas para = A13.getParameter();
			// Reset parameters
			for(int i=0; i < para.getData().length; i++) {
				// Visits every index of getData(), so a property must exist for each stored entry.
				Property pro = para.getProperty(i);
				para.set(i, (float) pro.getDefaultValue());
			}
			
			int paraName = Param.Mode_Type.Idx;
			// Forces Mode_Type to 0 after the defaults are applied, overriding its default. In
			// ParameterFragment6 a mode of 0 hides the CH6 selector.
			para.set(paraName, 0x00);
			
			byte data[] = new byte[1];
			// When disconnected, only the local store is reset. No broadcast is sent, so open
			// pages show old values until their next onStart.
			if( A13.getDeviceConnectFlag() ) {
				data[0] = (byte)0xFA;	
				A13.getTransmission().SetParameter(7, 6, data);
				
				// Initial Mode name
				List<String> list = new ArrayList<String>();
				List<Integer> type = new ArrayList<Integer>();
				
				// Builds parallel lists where index i gives a name and a type. i=0 gives "ALIGN
				// E1" and i=1 gives "ALIGN G1", both type 0. i=2 to 8 are zero-padded ("ALIGN 03"
				// to "ALIGN 09") and i=9 to 19 give "ALIGN 10" to "ALIGN 20", all with type 240.
				for(int i=0; i<20; i++) {
					String str;
					if(i==0) {
						str = "ALIGN E1";
						type.add(0x00);
					}
					
					else if(i==1) {
						str = "ALIGN G1";
						type.add(0x00);
					}
					
					else if(i < 9) {
						str = "ALIGN 0" + (i+1);
						type.add(240);
					}
						
					else {
						str = "ALIGN " + (i+1);
						type.add(240);
					}
					
					list.add(str);
					
				}
				A13.setModeName(list);
				A13.setModeType(type);
				
				
				// Started pages such as ParameterFragment6 and ParameterFragment7 receive this
				// action and re-run updateUI.
				Intent mIntent = new Intent("tw.com.pelvotix.message.update_ui");
				getActivity().sendBroadcast(mIntent);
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
	}
}
