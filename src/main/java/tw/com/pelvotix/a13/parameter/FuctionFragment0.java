/*
 * Shows the function settings page and hides its helicopter section when the stored mode code is
 * 0xf0, the multi-rotor code. The mode is read once when the view is built, so a later mode change
 * takes effect only when the view is created again. The other lifecycle methods only log.
 */
package tw.com.pelvotix.a13.parameter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;

public class FuctionFragment0 extends Fragment {
	private final static boolean D = true;
	private final static String TAG = "A13FuctionFragment0";
	private LinearLayout view_helicopter;
	private ParamDatas para = A13.getParameter();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreateView ++");
		
		View v = inflater.inflate(R.layout.fuction_fragment0, container, false);
		view_helicopter = (LinearLayout)v.findViewById(R.id.view_helicopter);
		
		int name = Param.Mode_Type.Idx;
		// Any code other than 0xf0 leaves the section with the visibility set in the layout.
		int value = (int)para.get(name);
		if(value == 0xf0){ //多軸
			view_helicopter.setVisibility(View.GONE);
		}
		
		return v;
	}
	@Override
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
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
