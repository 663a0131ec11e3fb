/*
 * Edits a pitch curve of five percent points for each of three groups, held in fifteen slider
 * managers that all share one CurveView. A spinner picks the group, and its listener shows that
 * group's layout, hides the other two and asks the curve view to redraw for that group. Each
 * slider reads and writes the ParamDatas from A13 through the index given to initParameterBar, and
 * onStart reloads every slider from it. The copy button opens a dialog that copies the five values
 * of the shown group into another group, refreshes the sliders and sends the values when a device
 * is connected.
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
import tw.com.pelvotix.a13.ui.CurveView;
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class FuctionFragment6 extends Fragment {
    private final static boolean D = true;
    private final static String TAG = "A13FuctionFragment6";

    /**
     * Slot keys for seekbarManagers: ordinals 0 to 4 are the first group, 5 to 9 the second and 10
     * to 14 the third, and Length (15) only sizes the array. The copy code's group * 5 offsets
     * rely on this grouping matching spinner positions 0, 1 and 2.
     */
    private enum Postion {
    	Postion1,
    	Postion2,
    	Postion3,
    	Postion4,
    	Postion5,
    	Pit_Idle1_1,
    	Pit_Idle1_2,
    	Pit_Idle1_3,
    	Pit_Idle1_4,
    	Pit_Idle1_5,
    	Pit_Idle2_1,
    	Pit_Idle2_2,
    	Pit_Idle2_3,
    	Pit_Idle2_4,
    	Pit_Idle2_5,
    	Length;    	
    }
    
    private ParamDatas para = A13.getParameter();
    private CurveView curveview;
    
    private Button btn_pit_copy;
    private Spinner pit_spinner;
    /**
     * Indexed by spinner position (0 normal, 1 idle1, 2 idle2); the selection listener keeps
     * exactly one of them visible.
     */
    private LinearLayout pit_views[] = new LinearLayout[3];
    private ArrayAdapter<String> adp;
    /**
     * Labels shared by pit_spinner and every copy dialog. onCreateView replaces this three-slot
     * array with the resource array, and onStart may overwrite its first three entries in place.
     */
    private String list[] = new String[3];
    /**
     * Group currently shown (0 to 2); it is the source group when copying.
     */
    private int pitSelect = 0;
    /**
     * Destination group for a copy, updated by the dialog spinner's listener.
     */
    private int copyTarget = 0;
    
    private SeekbarManager seekbarManagers[] = 
    		new SeekbarManager[Postion.Length.ordinal()];
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        if(D) Log.d(TAG, "++ onCreate ++");
        super.onCreate(savedInstanceState);
    } 
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(D) Log.d(TAG, "++ onCreateView ++");
		SeekbarManager sbm;
		
        View v = inflater.inflate(R.layout.fuction_fragment6, container, false);
        
        btn_pit_copy = (Button) v.findViewById(R.id.btn_pit_copy);
        curveview = (CurveView) v.findViewById(R.id.curveview);
        pit_spinner = (Spinner) v.findViewById(R.id.pit_spinner);
        
        pit_views[0] = (LinearLayout) v.findViewById(R.id.pit_normal);
        pit_views[1] = (LinearLayout) v.findViewById(R.id.pit_idle1);
        pit_views[2] = (LinearLayout) v.findViewById(R.id.pit_idle2);
        
        btn_pit_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the dialog at group 0; the dialog spinner's listener overwrites it when
				// the user picks another item.
				copyTarget = 0;
				copyDialog(copyTarget);
			}
		});

        list = getActivity().getResources().getStringArray(R.array.helicopter_item_list);
		adp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type1, list);
		pit_spinner.setAdapter(adp);
		// Dereferences seekbarManagers, so it relies on them being filled further down in this
		// method before the first selection event arrives.
		pit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				pitSelect = position;
				
				for(int i = 0; i < pit_views.length; i++) {
					if(i == position) pit_views[i].setVisibility(View.VISIBLE);
					else pit_views[i].setVisibility(View.GONE);
				}
				
				// Redraws the shared curve for the chosen group through the first manager of that
				// group. For example, position 1 goes through slot Pit_Idle1_1 (ordinal 5).
				switch(position) {
				case 0:
					seekbarManagers[Postion.Postion1.ordinal()].curveview.refreshPitView();
					break;
				case 1:
					seekbarManagers[Postion.Pit_Idle1_1.ordinal()].curveview.refreshPitIdle1View();
					break;
				case 2:
					seekbarManagers[Postion.Pit_Idle2_1.ordinal()].curveview.refreshPitIdle2View();
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// All three groups reuse the same five title strings, so the sliders are told apart only
		// by which pit_views layout is visible.
		seekbarManagers[Postion.Postion1.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.postion1), curveview);
    	sbm = seekbarManagers[Postion.Postion1.ordinal()];
    	sbm.initParameterBar(Param.Postion1.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion1_title);
    	
    	seekbarManagers[Postion.Postion2.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.postion2), curveview);
    	sbm = seekbarManagers[Postion.Postion2.ordinal()];
    	sbm.initParameterBar(Param.Postion2.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion2_title);
    	
    	seekbarManagers[Postion.Postion3.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.postion3), curveview);
    	sbm = seekbarManagers[Postion.Postion3.ordinal()];
    	sbm.initParameterBar(Param.Postion3.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion3_title);
    	
    	seekbarManagers[Postion.Postion4.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.postion4), curveview);
    	sbm = seekbarManagers[Postion.Postion4.ordinal()];
    	sbm.initParameterBar(Param.Postion4.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion4_title);
    	
    	seekbarManagers[Postion.Postion5.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.postion5), curveview);
    	sbm = seekbarManagers[Postion.Postion5.ordinal()];
    	sbm.initParameterBar(Param.Postion5.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion5_title);
    	
    	seekbarManagers[Postion.Pit_Idle1_1.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle1_1), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle1_1.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle1_1.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion1_title);
    	
    	seekbarManagers[Postion.Pit_Idle1_2.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle1_2), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle1_2.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle1_2.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion2_title);
    	
    	seekbarManagers[Postion.Pit_Idle1_3.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle1_3), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle1_3.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle1_3.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion3_title);
    	
    	seekbarManagers[Postion.Pit_Idle1_4.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle1_4), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle1_4.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle1_4.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion4_title);
    	
    	seekbarManagers[Postion.Pit_Idle1_5.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle1_5), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle1_5.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle1_5.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion5_title);
    	
    	seekbarManagers[Postion.Pit_Idle2_1.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle2_1), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle2_1.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle2_1.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion1_title);
    	
    	seekbarManagers[Postion.Pit_Idle2_2.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle2_2), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle2_2.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle2_2.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion2_title);
    	
    	seekbarManagers[Postion.Pit_Idle2_3.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle2_3), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle2_3.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle2_3.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion3_title);
    	
    	seekbarManagers[Postion.Pit_Idle2_4.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle2_4), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle2_4.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle2_4.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion4_title);
    	
    	seekbarManagers[Postion.Pit_Idle2_5.ordinal()] = 
    			new SeekbarManager(getActivity(), v.findViewById(R.id.pit_idle2_5), curveview);
    	sbm = seekbarManagers[Postion.Pit_Idle2_5.ordinal()];
    	sbm.initParameterBar(Param.Pit_Idle2_5.Idx, "%");
    	sbm.title.setText(R.string.fps5_postion5_title);
        
        return v;
    }

    /**
     * Copies the five values of the visible group (pitSelect) into the group picked in the dialog
     * (copyTarget).
     */
    private void copyDialog(int type) {
		Spinner spinner = new Spinner(getActivity());
		// A new spinner is built for each dialog over the same list, so its positions match
		// pitSelect and the group offsets.
		ArrayAdapter adp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type2, list);
		adp.setDropDownViewResource(R.layout.spinner_style_type1);
		spinner.setBackgroundResource(R.drawable.spinner_selector);
		spinner.setAdapter(adp);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				copyTarget = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
    	});
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		builder.setTitle(R.string.dialog_copy_title).setView(spinner);
    	builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
				// Copying a group onto itself does nothing: no parameter changes and nothing is
				// sent.
				if(copyTarget != pitSelect) {
	    			byte[] data = new byte[15];
	    			// Assumes the 15 Param indices are contiguous from Postion1 in group order.
	    			// For example, pitSelect 1 reads Postion1.Idx + 5 to + 9, and copyTarget 2 writes
	    			// Postion1.Idx + 10 to + 14.
	    			int name = Param.Postion1.Idx + (pitSelect * 5);
	    			int idx = Param.Postion1.Idx + (copyTarget * 5);
	    			
	    			// Every slot outside the destination group keeps this -1.
	    			for (int i = 0; i < data.length; i++)
	    				data[i] = -1;
	    			
	    			for (int i = 0; i < 5; i++) {
	    				// Fills only the destination slots copyTarget * 5 to copyTarget * 5 + 4. The byte cast
	    				// keeps the low 8 bits, so values outside -128..127 wrap.
	    				data[i + copyTarget * 5] = (byte) (int) para.get(name);
	    				// name++ runs after this read, so the byte copy above and this call read
	    				// the same source index before it advances. For example, pitSelect 0 and
	    				// copyTarget 2 set Postion1.Idx + 10 from Postion1.Idx, then Postion1.Idx
	    				// + 11 from Postion1.Idx + 1.
	    				para.set(idx, para.get(name++));
	    				idx++;
	    			}
	    			// Reloads all fifteen sliders from ParamDatas, so the destination group shows
	    			// the copied values even while its layout is hidden.
	    			updateUI();
	    			
	    			// The local parameters are changed even when no device is connected; only the
	    			// send is skipped.
	    			if(A13.getDeviceConnectFlag())
	    				A13.getTransmission().SetParameter(4, 2, data);
				}
			}
    	});
    	builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
    	});
    	builder.setCancelable(true);
    	builder.show();
    }
    
    public void onStart() {
        if(D) Log.d(TAG, "++ onStart ++");
        super.onStart();
        
        // Reloads every slider from ParamDatas each time the fragment starts, so it picks up
        // values changed elsewhere.
        updateUI();
        
        int name = Param.Mode_Type.Idx;
        int value = (int) para.get(name);
        
        // Mode_Type 0 relabels the three groups in place. The adapter wraps this same array
        // object, so notifyDataSetChanged shows the new names in pit_spinner and in later copy
        // dialogs. Both string arrays need at least three entries.
        if(value == 0) {
        	String[] temp = getActivity().getResources().getStringArray(R.array.agricultural_helicopter_item_list);
        	list[0] = temp[0];
        	list[1] = temp[1];
        	list[2] = temp[2];
        	adp.notifyDataSetChanged();
        }
    }
    
    /**
     * Needs all fifteen slots filled by onCreateView; a null slot would throw here.
     */
    private void updateUI() {
    	for(int i = 0; i < seekbarManagers.length; i++) 
    		seekbarManagers[i].updateParameterBarValue();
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
