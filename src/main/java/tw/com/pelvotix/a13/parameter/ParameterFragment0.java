/*
 * A page that only inflates the parameter_fragment0 layout and logs each lifecycle callback under
 * its tag.
 */
package tw.com.pelvotix.a13.parameter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.com.pelvotix.a13.R;

public class ParameterFragment0 extends Fragment {
	private static final String TAG = "A13ParameterFragment0"; 
	private static final boolean D = true;

	@Override
    public void onCreate(Bundle savedInstanceState){
		// Since D is a final true constant, these lifecycle messages are always logged.
		if(D)Log.d(TAG,"++ onCreate ++");
		super.onCreate(savedInstanceState);
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		if(D)Log.d(TAG,"++ onCreateView ++");
		// The container is not attached here because the host adds the returned view itself.
		View v = inflater.inflate(R.layout.parameter_fragment0, container, false);
		
		return v;
	}
	
	public void onStart(){
		if(D)Log.d(TAG,"++ onStart ++");
		super.onStart();
	}
	
	public void onDestroy(){
		if(D)Log.d(TAG,"++ onDestroy ++");
		super.onDestroy();
	}
	
	public void onStop(){
		if(D)Log.d(TAG,"++ onStop ++");
		super.onStop();
	}
}
