/*
 * Shows an editor for three five-point curves (normal, idle 1 and idle 2) and keeps it in step
 * with the shared parameter store. A spinner picks which group of five seek bars is visible and
 * redraws the matching curve. A dialog copies one curve's five values onto another in the store
 * and, when a device is connected, sends them. onStart reloads every bar from the store and
 * adjusts the copy button and spinner names from the Mode_Type value.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.CurveView2;
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class FuctionFragment5 extends Fragment {
	private static final String TAG = "A13FuctionFragment5";
	private static final boolean D = true;

	/**
	 * Shared parameter store; each bar reads and writes it through a Param index, and the copy
	 * dialog writes it directly.
	 */
	private ParamDatas para = A13.getParameter();
	private ArrayAdapter<String> adp;
	/**
	 * thr_views is indexed by spinner position: 0 normal, 1 idle 1, 2 idle 2.
	 */
	private LinearLayout view_copy, thr_views[] = new LinearLayout[3];
	private Spinner thr_spinner;
	private String list[] = new String[3];
	private Button btn_thr_copy;
	/**
	 * thrSelect is the curve shown, which is also the copy source; copyTarget is the curve picked
	 * in the dialog.
	 */
	private int thrSelect = 0, copyTarget = 0;
	private CurveView2 curveview;
	/**
	 * Length is a sentinel, so the array holds 15 slots, one per enum constant before it.
	 */
	private SeekbarManager seekbarManagers[] = new SeekbarManager[Postion.Length.ordinal()];	

	/**
	 * Ordinals are group*5 + point, so group g's first bar sits at g*5 (0, 5, 10), matching the
	 * spinner position times five.
	 */
	private enum Postion {
		Thr_Postion1, 	// 0
		Thr_Postion2, 	
		Thr_Postion3, 	
		Thr_Postion4, 	
		Thr_Postion5, 	// 4
		Thr_Idle1_1, 	// 5
		Thr_Idle1_2, 	
		Thr_Idle1_3, 	
		Thr_Idle1_4, 
		Thr_Idle1_5, 	// 9
		Thr_Idle2_1,  	// 10
		Thr_Idle2_2, 	
		Thr_Idle2_3, 	
		Thr_Idle2_4, 
		Thr_Idle2_5, 	// 14
		Length
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,	Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreateView ++");
		final View v = inflater.inflate(R.layout.fuction_fragment5, container, false);

		btn_thr_copy = (Button)v.findViewById(R.id.btn_thr_copy);
		curveview = (CurveView2)v.findViewById(R.id.curveview);
		thr_spinner = (Spinner)v.findViewById(R.id.thr_spinner);
		view_copy = (LinearLayout)v.findViewById(R.id.view_copy);
		thr_views[0] = (LinearLayout)v.findViewById(R.id.thr_normal);
		thr_views[1] = (LinearLayout)v.findViewById(R.id.thr_idle1);
		thr_views[2] = (LinearLayout)v.findViewById(R.id.thr_idle2);
		/*
		 * 
		 * Copy按鈕 
		 * 
		 */
		btn_thr_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the target so the dialog starts from position 0, the first entry its
				// spinner shows.
				copyTarget = 0;
				copyDialog(1);
			}
		}); 
		/*
		 * 
		 * 初始化Spinner
		 * 
		 */
		list = getActivity().getResources().getStringArray(R.array.helicopter_item_list);
		// Built on the same list array that onStart later rewrites in place, so the spinner can
		// pick up new names.
		adp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type1, list);
		thr_spinner.setAdapter(adp);
		thr_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only one panel stays visible; the other two become GONE so they take no layout
				// space.
				thrSelect = position;
				for(int i=0; i<thr_views.length; i++)
				{
					if(i == position){
						thr_views[i].setVisibility(Button.VISIBLE);
					}
					else{
						thr_views[i].setVisibility(Button.GONE);
					}
				}
				// Update UI
				switch (position) {
					// Each case redraws through the first bar of the chosen group; this depends on
					// the 15 managers built further down in this method.
					case 0:
						seekbarManagers[Postion.Thr_Postion1.ordinal()].curveview2.refreshThrView();
						break;
					case 1:
						seekbarManagers[Postion.Thr_Idle1_1.ordinal()].curveview2.refreshThrIdle1View();
						break;
					case 2:
						seekbarManagers[Postion.Thr_Idle2_1.ordinal()].curveview2.refreshThrIdle2View();
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/*
		 * 
		 * 初始化各個Seekbar
		 * 
		 */
		// thr_postion1
		seekbarManagers[Postion.Thr_Postion1.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_postion1), curveview);
		// sbm is a short alias reused for each newly created manager; all 15 share one curveview.
		SeekbarManager sbm = seekbarManagers[Postion.Thr_Postion1.ordinal()];
		sbm.initParameterBar(Param.Thr_Postion1.Idx, "%");
		sbm.title.setText(R.string.fps5_postion1_title);
		// thr_postion2
		seekbarManagers[Postion.Thr_Postion2.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_postion2), curveview);
		sbm = seekbarManagers[Postion.Thr_Postion2.ordinal()];
		sbm.initParameterBar(Param.Thr_Postion2.Idx, "%");
		sbm.title.setText(R.string.fps5_postion2_title);
		// thr_postion3
		seekbarManagers[Postion.Thr_Postion3.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_postion3), curveview);
		sbm = seekbarManagers[Postion.Thr_Postion3.ordinal()];
		sbm.initParameterBar(Param.Thr_Postion3.Idx, "%");
		sbm.title.setText(R.string.fps5_postion3_title);
		// thr_postion4
		seekbarManagers[Postion.Thr_Postion4.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_postion4), curveview);
		sbm = seekbarManagers[Postion.Thr_Postion4.ordinal()];
		sbm.initParameterBar(Param.Thr_Postion4.Idx, "%");
		sbm.title.setText(R.string.fps5_postion4_title);
		// thr_postion5
		seekbarManagers[Postion.Thr_Postion5.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_postion5), curveview);
		sbm = seekbarManagers[Postion.Thr_Postion5.ordinal()];
		sbm.initParameterBar(Param.Thr_Postion5.Idx, "%");
		sbm.title.setText(R.string.fps5_postion5_title);

		// thr_idle1_1
		seekbarManagers[Postion.Thr_Idle1_1.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle1_1), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle1_1.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle1_1.Idx, "%");
		// Idle groups reuse the point titles 1 to 5 of the normal curve.
		sbm.title.setText(R.string.fps5_postion1_title);
		// thr_idle1_2
		seekbarManagers[Postion.Thr_Idle1_2.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle1_2), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle1_2.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle1_2.Idx, "%");
		sbm.title.setText(R.string.fps5_postion2_title);
		// thr_idle1_3
		seekbarManagers[Postion.Thr_Idle1_3.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle1_3), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle1_3.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle1_3.Idx, "%");
		sbm.title.setText(R.string.fps5_postion3_title);
		// thr_idle1_4
		seekbarManagers[Postion.Thr_Idle1_4.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle1_4), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle1_4.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle1_4.Idx, "%");
		sbm.title.setText(R.string.fps5_postion4_title);
		// thr_idle1_5
		seekbarManagers[Postion.Thr_Idle1_5.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle1_5), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle1_5.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle1_5.Idx, "%");
		sbm.title.setText(R.string.fps5_postion5_title);

		// thr_idle2_1
		seekbarManagers[Postion.Thr_Idle2_1.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle2_1), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle2_1.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle2_1.Idx, "%");
		sbm.title.setText(R.string.fps5_postion1_title);
		// thr_idle2_2
		seekbarManagers[Postion.Thr_Idle2_2.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle2_2), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle2_2.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle2_2.Idx, "%");
		sbm.title.setText(R.string.fps5_postion2_title);
		// thr_idle2_3
		seekbarManagers[Postion.Thr_Idle2_3.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle2_3), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle2_3.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle2_3.Idx, "%");
		sbm.title.setText(R.string.fps5_postion3_title);
		// thr_idle2_4
		seekbarManagers[Postion.Thr_Idle2_4.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle2_4), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle2_4.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle2_4.Idx, "%");
		sbm.title.setText(R.string.fps5_postion4_title);
		// thr_idle2_5
		seekbarManagers[Postion.Thr_Idle2_5.ordinal()] = new SeekbarManager(getActivity(), v.findViewById(R.id.thr_idle2_5), curveview);
		sbm = seekbarManagers[Postion.Thr_Idle2_5.ordinal()];
		sbm.initParameterBar(Param.Thr_Idle2_5.Idx, "%");
		sbm.title.setText(R.string.fps5_postion5_title);

		return v;
	}

	/**
	 * Builds the copy dialog from a fresh spinner over the same names as the main spinner, and on
	 * OK copies the shown curve onto the chosen one.
	 */
	private void copyDialog(final int type) {
		final Spinner spinner = new Spinner(getActivity());
		final ArrayAdapter adp = new ArrayAdapter(getActivity(), R.layout.spinner_style_type2, list);
		adp.setDropDownViewResource(R.layout.spinner_style_type1);
		spinner.setBackgroundResource(R.drawable.spinner_selector);
		spinner.setAdapter(adp);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Updated on every change, so OK uses the last entry picked.
				copyTarget = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		builder.setTitle(R.string.dialog_copy_title)
		.setView(spinner);
		builder.setPositiveButton(R.string.dialog_btn_ok, 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing the curve already shown does nothing: no store change, no UI refresh
				// and no packet.
				if (copyTarget != thrSelect) {
					// One byte per point across all three curves, laid out in the same group*5 +
					// point order as the enum.
					byte [] data = new byte[15];
					// Example: copying idle 1 (thrSelect 1) to idle 2 (copyTarget 2) reads from
					// Thr_Postion1.Idx + 5 and writes to Thr_Postion1.Idx + 10.
					int name = Param.Thr_Postion1.Idx + thrSelect * 5;
					int idx = Param.Thr_Postion1.Idx + copyTarget * 5;
					for (int i=0; i < data.length; ++i ) {
						// Slots outside the target curve stay 0xff. Only the five target slots,
						// copyTarget*5 to copyTarget*5+4, carry values.
						data[i] = (byte)0xff;
					}
					// 更新UI
					for (int i=0; i < 5 ; ++i) {
						// Only the low eight bits of each value go into the packet; the store
						// keeps the full value.
						data[ copyTarget*5 + i] = (byte) para.get(name);
						// The read from name happens at each step, so source and target ranges
						// never overlap here because copyTarget differs from thrSelect.
						para.set(idx, para.get(name));
						name++;
						idx++;
					}
					// Refreshes all 15 bars, not just the target group, so hidden panels show the
					// copied values when selected later.
					updateUI();
					// Without a connection the copy stays local in the store.
					if (A13.getDeviceConnectFlag()) {
						A13.getTransmission().SetParameter(9, 2, data);
					}
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_btn_cancel, 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	@Override
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
		// Runs after onCreateView, so all 15 managers exist; this reloads them from the store each
		// time the fragment becomes visible.
		updateUI();
		//
		// 根據Mode Type來看是否要顯示Copy按鈕
		//
		int name = Param.Mode_Type.Idx;
		int value = (int) para.get(name);
		// 240 hides the copy controls, 0 swaps in other curve names, and any other value leaves
		// both unchanged.
		if (value == 240) {
			view_copy.setVisibility(Button.GONE);
		} else if (value == 0) {
			// It must hold at least three names.
			String temp[] = getActivity().getResources().getStringArray(R.array.agricultural_helicopter_item_list);
			// thr_view
			list[0] = temp[0];
			list[1] = temp[1];
			list[2] = temp[2];
			// Entries were replaced in place, so notifying the adapter redraws the spinner without
			// rebuilding it.
			adp.notifyDataSetChanged();			
		}
	}

	/**
	 * Every slot must be filled first, or the loop fails on the first empty one.
	 */
	private void updateUI() {
		for (int i=0; i < seekbarManagers.length; i++) {
			seekbarManagers[i].updateParameterBarValue();
		}		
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
