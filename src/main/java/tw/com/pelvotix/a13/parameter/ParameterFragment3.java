/*
 * Builds a failsafe screen with one FalisafeManager row for each of fourteen channels. Each row
 * wraps a sub-view of the inflated layout, takes a radio channel index and gets a title. While the
 * fragment is started, a broadcast receiver listens for an update_ui action and relabels the
 * channel 5 and 6 rows from the Mode_Type value in the shared parameter store. The receiver is
 * registered in onStart and unregistered in onStop, so relabelling happens only between those
 * calls, and updateUI depends on onCreateView having filled the row array first.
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
import tw.com.pelvotix.a13.ui.FalisafeManager;

public class ParameterFragment3 extends Fragment {
	private static final boolean D = true;
	private static final String TAG = "A13ParameterFragment3";
	
	/**
	 * Taken from A13 once, when the fragment object is constructed; updateUI reads Mode_Type
	 * through this reference on every refresh.
	 */
	private ParamDatas para = A13.getParameter();

	/**
	 * Ordinals Ch1..Ch14 are 0..13 and index failsafeManagers; Length has ordinal 14 and sizes the
	 * array, so a channel added before Length grows the array with it.
	 */
	private enum RadioBar {
		Ch1, Ch2, Ch3, Ch4,
		Ch5, Ch6, Ch7, Ch8,
		Ch9, Ch10, Ch11, Ch12,
		Ch13, Ch14,
		Length
	}
    /**
     * Entries stay null until onCreateView runs; updateUI dereferences the Ch5 and Ch6 entries, so
     * it must not run before the view exists.
     */
    private FalisafeManager[] failsafeManagers = new FalisafeManager[RadioBar.Length.ordinal()];

	//++ OnCreate ++
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D) Log.d(TAG,"++ onCreate ++");
		super.onCreate(savedInstanceState);
	}

	//++ OnCreateView ++
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D) Log.d(TAG,"++ onCreateView ++");
		View v = inflater.inflate(R.layout.parameter_fragment3, container, false);
        
        // Each row follows the same steps: wrap the sub-view with the activity, initSwitch with
        // the matching Radio index, then set the title. Ch1 to Ch6 use string resources, Ch7
        // onward use plain text.
        failsafeManagers[RadioBar.Ch1.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch1));
        FalisafeManager fm = failsafeManagers[RadioBar.Ch1.ordinal()]; fm.initSwitch(Radio.CH1.Idx); fm.title.setText(R.string.aileron_title);

        failsafeManagers[RadioBar.Ch2.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch2));
        fm = failsafeManagers[RadioBar.Ch2.ordinal()]; fm.initSwitch(Radio.CH2.Idx); fm.title.setText(R.string.elevatio_title);

        failsafeManagers[RadioBar.Ch3.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch3));
        fm = failsafeManagers[RadioBar.Ch3.ordinal()]; fm.initSwitch(Radio.CH3.Idx); fm.title.setText(R.string.throttle_title);

        failsafeManagers[RadioBar.Ch4.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch4));
        fm = failsafeManagers[RadioBar.Ch4.ordinal()]; fm.initSwitch(Radio.CH4.Idx); fm.title.setText(R.string.rudder_title);

        failsafeManagers[RadioBar.Ch5.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch5));
        // These Ch5 and Ch6 titles are defaults that updateUI may overwrite depending on the mode.
        fm = failsafeManagers[RadioBar.Ch5.ordinal()]; fm.initSwitch(Radio.CH5.Idx); fm.title.setText(R.string.gyroscope_title);

        failsafeManagers[RadioBar.Ch6.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch6));
        fm = failsafeManagers[RadioBar.Ch6.ordinal()]; fm.initSwitch(Radio.CH6.Idx); fm.title.setText(R.string.pitch_title);

        failsafeManagers[RadioBar.Ch7.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch7));
        fm = failsafeManagers[RadioBar.Ch7.ordinal()]; fm.initSwitch(Radio.CH7.Idx); fm.title.setText("CH7");

        failsafeManagers[RadioBar.Ch8.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch8));
        fm = failsafeManagers[RadioBar.Ch8.ordinal()]; fm.initSwitch(Radio.CH8.Idx); fm.title.setText("CH8");

        failsafeManagers[RadioBar.Ch9.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch9));
        fm = failsafeManagers[RadioBar.Ch9.ordinal()]; fm.initSwitch(Radio.CH9.Idx); fm.title.setText("CH9");

        failsafeManagers[RadioBar.Ch10.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch10));
        fm = failsafeManagers[RadioBar.Ch10.ordinal()]; fm.initSwitch(Radio.CH10.Idx); fm.title.setText("CH10");

        failsafeManagers[RadioBar.Ch11.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch11));
        fm = failsafeManagers[RadioBar.Ch11.ordinal()]; fm.initSwitch(Radio.CH11.Idx); fm.title.setText("CH11");

        failsafeManagers[RadioBar.Ch12.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch12));
        fm = failsafeManagers[RadioBar.Ch12.ordinal()]; fm.initSwitch(Radio.CH12.Idx); fm.title.setText("CH12");

        failsafeManagers[RadioBar.Ch13.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch13));
        fm = failsafeManagers[RadioBar.Ch13.ordinal()]; fm.initSwitch(Radio.CH13.Idx); fm.title.setText("CH13");

        failsafeManagers[RadioBar.Ch14.ordinal()] = new FalisafeManager(getActivity(), v.findViewById(R.id.fs_ch14));
        fm = failsafeManagers[RadioBar.Ch14.ordinal()]; fm.initSwitch(Radio.CH14.Idx); fm.title.setText("CH14");
        
		return v;
	}

    /**
     * The action is checked again in onReceive, so an intent with any other action leaves the
     * labels alone.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("tw.com.pelvotix.message.update_ui".equals(intent.getAction()))
                updateUI();
        }
    };

    //++ OnStart ++
	@Override
	public void onStart() {
		if (D) Log.d(TAG,"++ onStart ++");
		super.onStart();
		
        // Registered here and unregistered in onStop, so each start has exactly one matching stop
        // and the calls stay balanced across restarts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tw.com.pelvotix.message.update_ui");
        getActivity().registerReceiver(mBroadcast, intentFilter);
        
        // Refreshes at once so the labels match the current mode without waiting for the first
        // broadcast.
        updateUI();
	}


    private void updateUI() {
		// The stored value is a float, and the cast truncates it, e.g. 16.0 becomes 16.
		int name = Param.Mode_Type.Idx;
		int value = (int) para.get(name);
		// 0, 16 and 48 restore the default gyroscope and pitch titles, and 240 shows the
		// flight-mode title and CH6. Any other value, e.g. 32, leaves whatever titles were last
		// set.
		switch (value) {
		case 0:
		case 16:
		case 48:        
	        failsafeManagers[RadioBar.Ch5.ordinal()].title.setText(R.string.gyroscope_title);
	        failsafeManagers[RadioBar.Ch6.ordinal()].title.setText(R.string.pitch_title);
			break;
		case 240:
	        failsafeManagers[RadioBar.Ch5.ordinal()].title.setText(R.string.flight_mode_title);
	        failsafeManagers[RadioBar.Ch6.ordinal()].title.setText("CH6");
			break;
		}
    }
	
	@Override
	public void onDestroy() {
		if (D) Log.d(TAG,"++ onDestroy ++");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if (D) Log.d(TAG,"++ onStop ++");
		super.onStop();
		
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the registration in onStart keeps this call matched.
        getActivity().unregisterReceiver(mBroadcast);
	}	
}
