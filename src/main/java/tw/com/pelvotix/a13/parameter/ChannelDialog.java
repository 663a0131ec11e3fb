/*
 * Edits the fourteen channel assignments and the model mode in a dialog, then sends the channel
 * values to the connected device. The mode spinner and the fourteen ChannelManager rows all read
 * and write the shared ParamDatas store from A13.getParameter(). onStart copies the channel values
 * into snapshot and selects the spinner entry for the stored mode. Cancel writes that copy back,
 * while Confirm packs the current values into a 15-byte message. Changing the mode stores its code
 * and asks every row to refresh its spinner.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.ChannelManager;

public class ChannelDialog extends DialogFragment {
	private final static boolean D = true;
	private final static String TAG = "A13ChannelDialog";
	private int type = 0;
	/**
	 * Shared parameter store. Each edit in this dialog goes straight into it, so Cancel has to
	 * undo channel changes from snapshot.
	 */
	private ParamDatas para = A13.getParameter();
	/**
	 * Channel values as read in onStart, one per channel from Ch1_Select.Idx upward. Its length of
	 * 14 matches the row count and the channel bytes after the header in Confirm.
	 */
	private float[] snapshot = new float[14];
	private Spinner spinner_type;
	/**
	 * One row per channel, sized by the ordinal of the Length sentinel, which is 14. updateUI
	 * walks every slot, so each must be filled in onCreateDialog before a mode change arrives.
	 */
	ChannelManager[] channelManagers = new ChannelManager[RadioBar.Length.ordinal()];
	private enum RadioBar{
		CH1, CH2, CH3, CH4, CH5, CH6, CH7, CH8, CH9,
		CH10, CH11, CH12, CH13, CH14,
		Length 
	}
		
	public static ChannelDialog newInstance() {
		ChannelDialog soundDialog = new ChannelDialog();
		return soundDialog;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// getDialog() is non-null here because a DialogFragment builds its dialog through
		// onCreateDialog before calling this method. Back closes the dialog, Menu is swallowed so
		// it does nothing, and any other key returns false and gets normal handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = true;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dismiss();
				}
				else if(keyCode == KeyEvent.KEYCODE_MENU){
					// consume the menu key without action
				}
				else{
					handled = false;
				}
				
				return handled;
			}});
		
		// The content comes from the dialog built in onCreateDialog, not from a view returned
		// here.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated with no parent, since the AlertDialog builder attaches it as the dialog view.
		View v = getActivity().getLayoutInflater().inflate(R.layout.channel_dialog, null);
		
		spinner_type = (Spinner) v.findViewById(R.id.mode_type);
		String[] list = {"多軸", "FixedPitch", "VariablePitch", "120°"};
		
		ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type1, list);
		spinner_type.setAdapter(adp);
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Converts a spinner position to the stored mode code, the codes onStart reads
				// back: position 0 stores 0xf0, 1 stores 0, 2 stores 0x10 and 3 stores 0x30. The
				// list has four entries, so only positions 0 to 3 occur.
				int name = Param.Mode_Type.Idx;
				int value = 0;
				
				switch(position){
				case 0:
					value = 0xf0; break;
				case 1:
					value = 0; break;
				case 2:
					value = 0x10; break;
				case 3:
					value = 0x30; break;
				case 4:
					value = 3; break;
				case 5:
					value = 4; break;
				}
				// Writes the code into the shared store at once, before Confirm is pressed. Every
				// row then refreshes so its spinner reflects the new mode.
				para.set(name, value);
				updateUI();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Each row binds one spinner to its channel's parameter index and gets a label. Row 5
		// starts as Ger, and onStart may retitle rows 5 and 6.
		channelManagers[RadioBar.CH1.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch1));
		ChannelManager cm = channelManagers[RadioBar.CH1.ordinal()];
		cm.initChannelSpinner(Param.Ch1_Select.Idx);
		cm.title.setText("Ch1");
		
		channelManagers[RadioBar.CH2.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch2));
		cm = channelManagers[RadioBar.CH2.ordinal()];
		cm.initChannelSpinner(Param.Ch2_Select.Idx);
		cm.title.setText("Ch2");
		
		channelManagers[RadioBar.CH3.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch3));
		cm = channelManagers[RadioBar.CH3.ordinal()];
		cm.initChannelSpinner(Param.Ch3_Select.Idx);
		cm.title.setText("Ch3");
		
		channelManagers[RadioBar.CH4.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch4));
		cm = channelManagers[RadioBar.CH4.ordinal()];
		cm.initChannelSpinner(Param.Ch4_Select.Idx);
		cm.title.setText("Ch4");
		
		channelManagers[RadioBar.CH5.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch5));
		cm = channelManagers[RadioBar.CH5.ordinal()];
		cm.initChannelSpinner(Param.Ch5_Select.Idx);
		cm.title.setText("Ger");
		
		channelManagers[RadioBar.CH6.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch6));
		cm = channelManagers[RadioBar.CH6.ordinal()];
		cm.initChannelSpinner(Param.Ch6_Select.Idx);
		cm.title.setText("CH6");
		
		channelManagers[RadioBar.CH7.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch7));
		cm = channelManagers[RadioBar.CH7.ordinal()];
		cm.initChannelSpinner(Param.Ch7_Select.Idx);
		cm.title.setText("CH7");
		
		channelManagers[RadioBar.CH8.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch8));
		cm = channelManagers[RadioBar.CH8.ordinal()];
		cm.initChannelSpinner(Param.Ch8_Select.Idx);
		cm.title.setText("CH8");
		
		channelManagers[RadioBar.CH9.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch9));
		cm = channelManagers[RadioBar.CH9.ordinal()];
		cm.initChannelSpinner(Param.Ch9_Select.Idx);
		cm.title.setText("CH9");
		
		channelManagers[RadioBar.CH10.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch10));
		cm = channelManagers[RadioBar.CH10.ordinal()];
		cm.initChannelSpinner(Param.Ch10_Select.Idx);
		cm.title.setText("CH10");
		
		channelManagers[RadioBar.CH11.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch11));
		cm = channelManagers[RadioBar.CH11.ordinal()];
		cm.initChannelSpinner(Param.Ch11_Select.Idx);
		cm.title.setText("CH11");
		
		channelManagers[RadioBar.CH12.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch12));
		cm = channelManagers[RadioBar.CH12.ordinal()];
		cm.initChannelSpinner(Param.Ch12_Select.Idx);
		cm.title.setText("CH12");
		
		channelManagers[RadioBar.CH13.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch13));
		cm = channelManagers[RadioBar.CH13.ordinal()];
		cm.initChannelSpinner(Param.Ch13_Select.Idx);
		cm.title.setText("CH13");
		
		channelManagers[RadioBar.CH14.ordinal()] = new ChannelManager(getActivity(), v.findViewById(R.id.select_ch14));
		cm = channelManagers[RadioBar.CH14.ordinal()];
		cm.initChannelSpinner(Param.Ch14_Select.Idx);
		cm.title.setText("CH14");
		
		Button btn_cancel = (Button)v.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Restores the values saved in onStart by walking indices upward from
				// Ch1_Select.Idx, which relies on the fourteen channel parameters being numbered
				// consecutively in Ch1 to Ch14 order. Only these fourteen indices are restored.
				int name = Param.Ch1_Select.Idx;
				for(int i=0; i<snapshot.length; i++){
					para.set(name, snapshot[i]);
					name++;
				}
				dismiss();
			} //end of onClick()
		});
		
		Button btn_confirm = (Button)v.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Message layout: byte 0 is -1 (0xFF), and bytes 1 to 14 are the channel values in
				// order. Each float is truncated to int and then to its low 8 bits, so 3.7 becomes
				// 3 and 300 becomes 44.
				byte[] data = new byte[15];
				data[0] = -1;
				int name = Param.Ch1_Select.Idx;
				for(int i=1; i<data.length; i++){
					int value = (int)para.get(name);
					data[i] = (byte)value;
					name++;
				}
				
				// Without a connection nothing is sent, but the dialog still closes and the edited
				// values remain in the store.
				if (A13.getDeviceConnectFlag()) {
					A13.getTransmission().SetParameter(10, 2, data);
				}
				
				dismiss();
			} //end of onClick
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		builder.setView(v);
		
		return builder.create();
	}
	@Override
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
		
		// Taking the copy here means Cancel returns to the values as of the latest onStart, not as
		// of dialog creation.
		int name = Param.Ch1_Select.Idx;
		for(int i=0; i<snapshot.length; i++){
			snapshot[i] = para.get(name);
			name++;
		}
		
		name = Param.Mode_Type.Idx;
		// Inverts the mapping in onItemSelected, so a stored 0x10 selects position 2. The three
		// codes other than 0xf0 also retitle rows 5 and 6 as Gyr and Pit. With 0xf0 those titles
		// keep whatever they last showed.
		int value = (int)para.get(name);
		switch(value){
		case 0:
			value = 1;
			channelManagers[RadioBar.CH5.ordinal()].title.setText("Gyr");
			channelManagers[RadioBar.CH6.ordinal()].title.setText("Pit");
			break;
		case 0x10:
			value = 2;
			channelManagers[RadioBar.CH5.ordinal()].title.setText("Gyr");
			channelManagers[RadioBar.CH6.ordinal()].title.setText("Pit");
			break;
		case 0x30:
			value = 3;
			channelManagers[RadioBar.CH5.ordinal()].title.setText("Gyr");
			channelManagers[RadioBar.CH6.ordinal()].title.setText("Pit");
			break;
		case 0xf0:
			value = 0;
			break;
		}
		spinner_type.setSelection(value);
	}
	
	private void updateUI(){
		// Asks each of the fourteen rows to reload its spinner. It is called after the mode code
		// changes.
		for(int i=0; i<channelManagers.length; i++)
			channelManagers[i].updateChannelSpinner();
	}
	
	@Override
	public void onStop() {
		if(D) Log.d(TAG, "++ onStop ++");
		super.onStop();
	}
}
