/*
 * Builds a screen of fourteen seek bars, one for each CH1–CH14 trim parameter. Each bar is a
 * SeekbarManager bound to a row view in the fuction_fragment3 layout. onCreateView creates the
 * managers, binds each one to its Param trim index and gives it a default title. onStart then
 * loads the current values from the shared ParamDatas into every bar and relabels the CH5 and CH6
 * rows according to the Mode_Type parameter. The managers array is the only state these steps
 * share, so onCreateView must fill every slot before onStart runs, and the fragment lifecycle
 * order ensures this.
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

public class FuctionFragment3 extends Fragment {
	private static final String TAG = "A13FuctionFragment3";
	private static final boolean D = true;
	/**
	 * Shared parameter store, fetched once when the fragment object is constructed; onStart reads
	 * Mode_Type from it.
	 */
	private ParamDatas para = A13.getParameter();
	/**
	 * One slot per Trim constant, sized by the ordinal of the Length sentinel (14), so a Trim
	 * ordinal indexes it directly. onCreateView fills every slot, and updateUI assumes none is
	 * null.
	 */
	private SeekbarManager seekbarManagers[] = new SeekbarManager[Trim.Length
			.ordinal()];

	/**
	 * The ordinals map rows to array slots, and Length is only a count sentinel, so it must stay
	 * last or the array size and the indices drift apart. A new channel needs a constant before
	 * Length plus a matching block in onCreateView.
	 */
	private enum Trim {
		CH1_Trim, CH2_Trim, CH3_Trim, CH4_Trim, CH5_Trim, CH6_Trim, CH7_Trim, CH8_Trim, CH9_Trim, CH10_Trim, CH11_Trim, CH12_Trim, CH13_Trim, CH14_Trim, Length
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D)
			Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D)
			Log.d(TAG, "++ onCreateView ++");
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater
				.inflate(R.layout.fuction_fragment3, container, false);
		SeekbarManager sm;

		// Each block wraps the row view found by its id, binds it to the matching Param trim index
		// (with an empty string as the second argument) and sets a title. CH1–CH5 use string
		// resources, while CH6–CH14 use plain literals.
		seekbarManagers[Trim.CH1_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch1));
		sm = seekbarManagers[Trim.CH1_Trim.ordinal()];
		sm.initParameterBar(Param.CH1_Trim.Idx, "");
		sm.title.setText(R.string.aileron_title);

		seekbarManagers[Trim.CH2_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch2));
		sm = seekbarManagers[Trim.CH2_Trim.ordinal()];
		sm.initParameterBar(Param.CH2_Trim.Idx, "");
		sm.title.setText(R.string.elevatio_title);

		seekbarManagers[Trim.CH3_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch3));
		sm = seekbarManagers[Trim.CH3_Trim.ordinal()];
		sm.initParameterBar(Param.CH3_Trim.Idx, "");
		sm.title.setText(R.string.throttle_title);

		seekbarManagers[Trim.CH4_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch4));
		sm = seekbarManagers[Trim.CH4_Trim.ordinal()];
		sm.initParameterBar(Param.CH4_Trim.Idx, "");
		sm.title.setText(R.string.rudder_title);

		seekbarManagers[Trim.CH5_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch5));
		sm = seekbarManagers[Trim.CH5_Trim.ordinal()];
		sm.initParameterBar(Param.CH5_Trim.Idx, "");
		// This CH5 title and the CH6 title below are only defaults, because onStart may replace
		// them based on Mode_Type.
		sm.title.setText(R.string.flight_mode_title);

		seekbarManagers[Trim.CH6_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch6));
		sm = seekbarManagers[Trim.CH6_Trim.ordinal()];
		sm.initParameterBar(Param.CH6_Trim.Idx, "");
		sm.title.setText("CH6");

		seekbarManagers[Trim.CH7_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch7));
		sm = seekbarManagers[Trim.CH7_Trim.ordinal()];
		sm.initParameterBar(Param.CH7_Trim.Idx, "");
		sm.title.setText("CH7");

		seekbarManagers[Trim.CH8_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch8));
		sm = seekbarManagers[Trim.CH8_Trim.ordinal()];
		sm.initParameterBar(Param.CH8_Trim.Idx, "");
		sm.title.setText("CH8");

		seekbarManagers[Trim.CH9_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch9));
		sm = seekbarManagers[Trim.CH9_Trim.ordinal()];
		sm.initParameterBar(Param.CH9_Trim.Idx, "");
		sm.title.setText("CH9");

		seekbarManagers[Trim.CH10_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch10));
		sm = seekbarManagers[Trim.CH10_Trim.ordinal()];
		sm.initParameterBar(Param.CH10_Trim.Idx, "");
		sm.title.setText("CH10");

		seekbarManagers[Trim.CH11_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch11));
		sm = seekbarManagers[Trim.CH11_Trim.ordinal()];
		sm.initParameterBar(Param.CH11_Trim.Idx, "");
		sm.title.setText("CH11");

		seekbarManagers[Trim.CH12_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch12));
		sm = seekbarManagers[Trim.CH12_Trim.ordinal()];
		sm.initParameterBar(Param.CH12_Trim.Idx, "");
		sm.title.setText("CH12");

		seekbarManagers[Trim.CH13_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch13));
		sm = seekbarManagers[Trim.CH13_Trim.ordinal()];
		sm.initParameterBar(Param.CH13_Trim.Idx, "");
		sm.title.setText("CH13");

		seekbarManagers[Trim.CH14_Trim.ordinal()] = new SeekbarManager(
				getActivity(), v.findViewById(R.id.ch14));
		sm = seekbarManagers[Trim.CH14_Trim.ordinal()];
		sm.initParameterBar(Param.CH14_Trim.Idx, "");
		sm.title.setText("CH14");
		return v;
	}

	@Override
	public void onStart() {
		if (D)
			Log.d(TAG, "++ onStart ++");
		super.onStart();
		// Values are refreshed on every start, before relabeling, so parameters changed while the
		// fragment was stopped appear again.
		updateUI();
		int name = Param.Mode_Type.Idx;
		// The stored value is cast to int for the switch, which drops any fractional part.
		int value = (int) para.get(name);
		// relabel CH5/CH6 depending on the model type
		switch (value) {
		// Mode_Type 0, 16 and 48 share the gyroscope and pitch labels, and 240 restores the
		// defaults from onCreateView. Any other value leaves the titles the rows already have,
		// including labels set by an earlier start.
		case 0:
		case 16:
		case 48:
			seekbarManagers[Trim.CH5_Trim.ordinal()].title
					.setText(R.string.gyroscope_title);
			seekbarManagers[Trim.CH6_Trim.ordinal()].title
					.setText(R.string.pitch_title);
			break;
		case 240:
			seekbarManagers[Trim.CH5_Trim.ordinal()].title
					.setText(R.string.flight_mode_title);
			seekbarManagers[Trim.CH6_Trim.ordinal()].title.setText("CH6");
			break;
		default:
			break;
		}
	}

	/**
	 * Pushes each bar's stored parameter value into its view. It walks the whole array, so a slot
	 * left null by onCreateView would throw a NullPointerException here.
	 */
	private void updateUI() {
		for (int i = 0; i < seekbarManagers.length; i++) {
			seekbarManagers[i].updateParameterBarValue();
		}
	}

	@Override
	public void onDestroy() {
		if (D)
			Log.d(TAG, "++ onDestroy ++");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if (D)
			Log.d(TAG, "++ onStop ++");
		super.onStop();
	}
}
