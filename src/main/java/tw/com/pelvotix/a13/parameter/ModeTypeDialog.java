/*
 * A dialog for choosing one of the device's modes, renaming it and setting its type, then sending
 * the result to the device. The mode spinner drives the index count and fills the name box, and
 * the type spinner maps its position to a stored type code kept in para. Confirm checks the name,
 * then packs the index, type and name bytes into data and sets A13 flags before asking the device
 * for a parameter. The actual write happens in mBroadcast, which is registered only between
 * onStart and onStop and sends data when a changeMode broadcast arrives.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.List;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class ModeTypeDialog extends DialogFragment {
	private static final String TAG = "A13ModeTypeDialog";
	private static final boolean D = true;
	/**
	 * True while the name box is shown in place of the mode spinner, and flipped by btn_edit.
	 */
	private boolean EditFlag = false;
	private EditText edit_name;
	private ImageButton btn_edit;
	private Spinner select;
	private Spinner spinner_type;
	private ArrayAdapter<String> adp;
	/**
	 * count is the index of the mode selected in select, and it is used as the mode index in every
	 * packet; temp holds the Now_Mode value read in onStart.
	 */
	private int count = 0,temp=0;
	private String[] list;
	/**
	 * Byte 0 carries the mode index in its low bits and the type in bits 4-7, and bytes 1-14 carry
	 * the name, which is why names over 14 characters are rejected.
	 */
	private byte[] data = new byte[15];
	/**
	 * These are taken from A13 when the fragment is constructed, so they reflect A13 state at that
	 * moment.
	 */
	private ParamDatas para = A13.getParameter();
	private List<Integer> mode_position = A13.getModePosition();
	private List<String> mode_name = A13.getModeName();
	private List<Integer> mode_type = A13.getModeType();
	
	public static ModeTypeDialog newInstance() { 
		ModeTypeDialog modeTypeDialog = new ModeTypeDialog(); 
		return modeTypeDialog; 
	}


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
		// Back closes the dialog, and Menu is consumed without doing anything; every other key
		// returns false, so normal handling goes on.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

	        public boolean onKey(DialogInterface dialog, int keyCode,
	                KeyEvent event) {
	        	boolean result = false;
	            if(keyCode == KeyEvent.KEYCODE_BACK) {
	            	dismiss();
	            	result = true;
	            }
	            else if(keyCode == KeyEvent.KEYCODE_MENU)
	            	result = true;
	            return result;
	        }
	    });
		// The visible content comes from onCreateDialog; this override only attaches the key
		// listener.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		View v = getActivity().getLayoutInflater().inflate(R.layout.mode_type_dialog,null);
		
		select = (Spinner)v.findViewById(R.id.mode_position);
		edit_name = (EditText)v.findViewById(R.id.edit_name);
		btn_edit = (ImageButton)v.findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditFlag = !EditFlag;
				if(EditFlag){
					edit_name.setVisibility(View.VISIBLE);
					select.setVisibility(View.GONE);
				}
				else{
					edit_name.setVisibility(View.GONE);
					select.setVisibility(View.VISIBLE);
					// Writing into list changes the array behind adp, so notifyDataSetChanged
					// makes the spinner show the new name. mode_name is only updated on confirm.
					list[count] = edit_name.getText().toString();
					adp.notifyDataSetChanged();
				}
			}
			
			
		});
		// With no device there is a single placeholder entry, while a connected device requires
		// mode_name to hold at least ten names.
		if(!A13.getDeviceConnectFlag()){
			list = new String[1];
			list[0] = "N/A";
		}	
		else{
			list = new String[10];

			for(int i=0;i<10;i++){
				list[i] = mode_name.get(i);
			}
		}
    	adp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type1, list);
		select.setAdapter(adp);
		select.setOnItemSelectedListener(
				new android.widget.AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// spinner_type is assigned further down in this method, and this callback
						// runs after that assignment.
						count=position;
						edit_name.setText(select.getSelectedItem().toString());
						if(mode_type.size()>0){
							int type = mode_type.get(position);
							// The stored codes 0-4 map to spinner positions 1-5, and 15 maps to
							// position 0. For example, type 2 selects position 3. Any other code
							// leaves the type spinner where it was, but it is still written to
							// para.
							switch(type){
								case 0:
									spinner_type.setSelection(1);
									break;
								case 1:
									spinner_type.setSelection(2);
									break;
								case 2:
									spinner_type.setSelection(3);
									break;
								case 3:
									spinner_type.setSelection(4);
									break;
								case 4:
									spinner_type.setSelection(5);
									break;
								case 15:
									spinner_type.setSelection(0);
									break;
							}
							int i = Param.Mode_Type.Idx;
							para.set(i, type);	
						}	
					}
			
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
	    	
    	});
		spinner_type = (Spinner)v.findViewById(R.id.mode_type);
		String[] list2 = {"多軸","直升機(FixedPitch)","直升機(VariablePitch)","直升機(90°)","直升機(120°)","直升機(140°)"};
    	ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type1, list2);
		spinner_type.setAdapter(adp2);

		spinner_type.setOnItemSelectedListener(
				new android.widget.AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						int value = 0;
						int i = Param.Mode_Type.Idx;
						// This is the inverse of the mapping in the mode listener: position 0
						// stores 15 and positions 1-5 store 0-4. For example, picking position 3
						// stores 2 in both para and mode_type[count].
						switch(position){
							case 0:
								value = 15;
								break;
							case 1:
								value = 0;
								break;
							case 2:
								value = 1;
								break;
							case 3:
								value = 2;
								break;
							case 4:
								value = 3;
								break;
							case 5:
								value = 4;
								break;
						}
						para.set(i, value);
						mode_type.set(count, value);
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
			
		});
		
		Button btn_cancel = (Button)v.findViewById(R.id.btn_cancel);
		Button btn_confirm = (Button)v.findViewById(R.id.btn_confirm);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = edit_name.getText().toString();
				// The name is rejected if it is empty, because the pattern needs at least one
				// character. It is also rejected if it is longer than 14 characters or has a
				// character outside the listed ASCII and full-width punctuation set. Before the
				// warning is shown, the keyboard is hidden.
				if((name.length()>14)||
						!name.matches("^[a-zA-Z0-9 `~!@#$%^&*()+=_|\\-{}':;',\\[\\].<>/?~！@#￥%……&*（）\\\\——+|{}【】‘；：”“’。，、？\"]+$")){
					android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)getActivity().getSystemService(	Context.INPUT_METHOD_SERVICE);   
			    	imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 
			    	android.view.inputmethod.InputMethodManager.HIDE_IMPLICIT_ONLY);    	
			    /*************************************************
				 * Create Text Dialog
				 *************************************************/
					DialogFragment df = WarningDialog.newInstance
						(getString(R.string.temp_warning_title_1),
						 "名稱輸入錯誤，請重新輸入",
						 getString(R.string.temp_warning_ok),
						 null,
						 null,
						 null);
					df.show(getFragmentManager(),"Warning_Dialog");
				}
				else{
					for(int i=0;i<name.length();i++){
						char c = name.charAt(i);
						int ascii = (int)c;
						// The byte cast keeps only the low 8 bits of each char, and name byte i
						// goes to data[i+1] after the index byte.
						data[i+1] = (byte)ascii;
					}
					data[0] = (byte)count;
					int i = Param.Mode_Type.Idx;
					int value = (int)para.get(i);
					byte[] cdata = new byte[8];
					// Only cdata[0..3] are read below, and each is nonzero exactly when bit m of
					// the type is set.
					for(int m =0;m<8;m++){
						cdata[m] = (byte)((1<<m)&value);
					}
					// The type's bits 0-3 are copied into data[0] bits 4-7. For example, count 3
					// with type 2 gives 0x03 with bit 5 set, which is 0x23, and type 15 gives
					// 0xF3.
					for(int n=4;n<8;n++){
						if(cdata[n-4]==0){
							int mask = 1<<n;
							data[0] &= ~mask;
						}
						else{
							int mask = 1<<n;
							data[0] |= mask;
						}
					}
					// Nothing is sent to the device here. The flags and AskParameter request come
					// first, and data goes out from mBroadcast on a changeMode broadcast.
					if(A13.getDeviceConnectFlag()){
						A13.setNowMode(count);
						mode_name.set(count, name);
						A13.setReadModeType(true);
						A13.setChangeMode(true);
						A13.setSaveFlag(true);
						A13.getTransmission().AskParameter(0, 1);
					}
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.dialog);

		builder.setView(v);
		Dialog dialog = builder.create();
		// The keyboard stays hidden until the user taps the name box.
		dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		return dialog;
	}//end onCreateDialog

	public void onStart(){
		if(D) Log.d(TAG,"++ onStart ++");
		super.onStart();
		// Registered here and unregistered in onStop, so changeMode broadcasts are handled only
		// while the dialog is started.
		getActivity().registerReceiver(mBroadcast,new IntentFilter("changeMode"));
		int i = Param.Now_Mode.Idx;
		if(A13.getDeviceConnectFlag()){
			i = Param.Now_Mode.Idx;
			temp = (int)para.get(i);
			
			// The current device mode becomes the selection, and this fires the mode listener,
			// which sets count and the name box.
			select.setSelection(temp);
			i = Param.Mode_Type.Idx;
			int type = (int)para.get(i);
			// unknown types are passed through as the selection index
			int value = type;
			switch(type){
				case 0:
					value = 1;
					break;
				case 1:
					value = 2;
					break;
				case 2:
					value = 3;
					break;
				case 3:
					value = 4;
					break;
				case 4:
					value = 5;
					break;
				case 15:
					value = 0;
					break;
			}
			spinner_type.setSelection(value);
		}
	}
	
	public void onStop(){
		if(D) Log.d(TAG,"++ onStop ++");
		super.onStop();
		getActivity().unregisterReceiver(mBroadcast);
	}

	private BroadcastReceiver mBroadcast = new BroadcastReceiver(){

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			String action = mIntent.getAction();
			
			if("changeMode".equals(action)){
				boolean save = mIntent.getBooleanExtra("save", false);
				// The type bits are packed again from para, because the type spinner may have
				// changed Mode_Type since confirm packed data[0].
				if(!save){
					Log.i("brad","set mode");
					int select = mIntent.getIntExtra("select", 0);
					int mode = mIntent.getIntExtra("mode", 0);
					int i = Param.Now_Mode.Idx;
					para.set(i, count);
					i = Param.Mode_Type.Idx;
					int type =(int) para.get(i);
					byte[] cdata = new byte[8];
					for(int n =0;n<8;n++){
						cdata[n] = (byte)((1<<n)&type);
					}
					for(int j=4;j<8;j++)
					{
						if(cdata[j-4]==0){
							int mask = 1<<j;
							data[0] &= ~mask;
						}
						else{
							int mask = 1<<j;
							data[0] |= mask;
						}
					}
					// After the full packet is sent, other screens are told to refresh and the
					// dialog closes.
					A13.getTransmission().SetParameter(8,4, data);
					Intent intent1 = new Intent("tw.com.pelvotix.message.update_ui");
					mContext.sendBroadcast(intent1);
					dismiss();
				}
				else{
					// With save set, only the one-byte mode index is sent, using a local array
					// that shadows the data field.
					byte[] data = {(byte)count};
					A13.getTransmission().SetParameter(8,3, data);
				}
			}	
		}
	};
	
	DialogInterface.OnClickListener onClickChange  = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog , int which){
			if(A13.getDeviceConnectFlag()){
				A13.setChangeMode(true);
				A13.setSaveFlag(true);
				A13.getTransmission().AskParameter(0, 1);
			}
        }
	};
	
	/**
	 * Unlike the changeMode path, this sends data exactly as confirm last packed it, without
	 * re-packing the type bits.
	 */
	DialogInterface.OnClickListener onClickCopy = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog , int which){
			if(A13.getDeviceConnectFlag()){
				int i = Param.Now_Mode.Idx;
				para.set(i, count);
				
				A13.getTransmission().SetParameter(8,4, data);
				dismiss();
			}
		}
	};
}
