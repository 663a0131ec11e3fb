/*
 * Lets the user pick, rename, copy and reset one of the device's stored models, and set its mode
 * type and picture, keeping A13's shared parameter set and name and type lists in step with the
 * device. The list view and title show the names held in list. The type spinner and the model,
 * rename, copy and reset dialogs each update local state and, only while A13 reports a device
 * connection, send a byte payload through A13.getTransmission().SetParameter. Several paths end by
 * broadcasting update_ui. The receiver registered between onStart and onStop answers it by calling
 * updateUI, which re-reads the current model and type from the parameter set. The picture is a
 * built-in drawable chosen by type, or an image loaded from a stored content URI once the user
 * picks one.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.filesystem.FileManager;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Property;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class ParameterFragment1 extends Fragment {

	private static final boolean D = true;
	private static final String TAG = "A13ParameterFragment1";
	
	/**
	 * The parameter set and the name and type lists are fetched from A13 when the fragment is
	 * constructed. mode_name is fetched again in updateUI while connected, and list changes are
	 * written back with A13.setModeName and setModeType.
	 */
	private ParamDatas para = A13.getParameter();
	private List<String> mode_name = A13.getModeName();
	private List<Integer>mode_type = A13.getModeType();
	/**
	 * Index of the model currently shown; it selects entries in list, mode_name and mode_type and
	 * goes into byte 0 of each payload.
	 */
	private int tempModel = 0;
	/**
	 * Spinner position of the current mode type, 0 to 3; it also picks the built-in picture:
	 * positions 0 and 1 each have their own drawable, and every other position shares a third.
	 */
	private int tempType = 0;
	/**
	 * Payload for the name and type send: byte 0 is the model index, byte 1 the raw mode type
	 * value, and bytes 2 to 14 the name, one byte per char. The receiver's changeMode branch
	 * resends whatever was last stored here.
	 */
	private byte[] data = new byte[15];
	/**
	 * When true, the picture comes from the user-picked URI, and type changes no longer replace
	 * it.
	 */
	private boolean isCustom = A13.getCustomImage();
	/**
	 * list holds the displayed model names and list2 the spinner's type labels.
	 */
	private String[] list, list2;
	/**
	 * Row tapped in the model list, held until the confirm dialog's OK copies it into tempModel.
	 */
	private int select;
	
	private ListView model_listview;
	private TextView mode_type_title, btn_copy, btn_edit_name, btn_save, btn_read, btn_reset, model_title;
	private Spinner spinner_type;
	private ModelAdapter mAdp;
	private ImageView image;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreate ++");
        super.onCreate(savedInstanceState);
    }

	@Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreateView ++");
    	
		View v = inflater.inflate(R.layout.parameter_fragment1, container, false);
		
		mode_type_title = (TextView)v.findViewById(R.id.ppf1_mode_type_title);
		model_title = (TextView)v.findViewById(R.id.ppf1_model_title);
		image = (ImageView)v.findViewById(R.id.ppf1_image);

		// The size of list is fixed here; getCount returns its length, and updateUI later
		// overwrites entries in place without resizing. With no connection it is a single "N/A"
		// entry.
		if(!A13.getDeviceConnectFlag()){
			list = new String[1];
			list[0] = "N/A";
		}else{
			list = new String[mode_name.size()];
			for(int i=0; i<list.length; i++){
				list[i] = mode_name.get(i);
			}
		}
		
		// Request code 30 ties this pick to the check in onActivityResult.
		image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
	            intent.setType("image/*");    
	            intent.setAction(Intent.ACTION_PICK);  
	            startActivityForResult(intent, 30);  
			}
		});
		
		// Mode Type Spinner
		spinner_type = (Spinner)v.findViewById(R.id.mode_type);
		list2 = getActivity().getResources().getStringArray(R.array.model_type_item_list);
        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type1, list2);
		spinner_type.setAdapter(adp2);
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				tempType = position;
				int paramIndex = Param.Mode_Type.Idx;
				int value = 0;
				
				// Maps the spinner position to the raw value the parameter set stores: 0 to 240, 1
				// to 0, 2 to 16, 3 to 48. updateUI and the model dialog use the reverse mapping.
				switch(position){
					case 0:
						value = 240;
						break;
					case 1:
						value =0;
						break;
					case 2:
						value =16;
						break;
					case 3:
						value =48;
						break;
					default:
						break;
				}
				
				mode_type_title.setText(list2[position]);
				// A fresh array clears bytes left from an earlier, longer name before the new one
				// is written.
				data = new byte[15];
				data[1] = (byte)value;
				para.set(paramIndex, value);
				// The size check skips mode_type when the list is empty; otherwise the current
				// model's entry gets the new value and is written back to A13.
				if(mode_type.size()>0){
					mode_type.set(tempModel, value);
					A13.setModeType(mode_type);
				}
				
				if(A13.getDeviceConnectFlag()){
					// Copies the current name after the index and type bytes; the cast to byte
					// keeps only the low 8 bits of each char.
					for(int i=0; i<list[tempModel].length(); i++){
						char c = list[tempModel].charAt(i);
						int ascii = (int)c;
						data[i+2] = (byte)ascii;
					}
					data[0] = (byte)tempModel;
					// Raised before the send, so the ack never finds it still down and re-reads.
					A13.setChangeName(true);
					A13.getTransmission().SetParameter(8, 4, data);
				}
				
				if(!isCustom){
					if(tempType==0){
						image.setImageResource(R.drawable.pic_m470);
					}else if(tempType==1){
						image.setImageResource(R.drawable.pic_demeter_e1);
					}else{
						image.setImageResource(R.drawable.pic_700x);
					}	
				}
        		
        		// update_ui is also caught by this fragment's own receiver, so updateUI runs and
        		// re-reads Now_Mode and Mode_Type from the parameter set.
        		Intent mIntent = new Intent("tw.com.pelvotix.message.update_ui");
        		getActivity().sendBroadcast(mIntent);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		model_listview = (ListView)v.findViewById(R.id.model_listview);
		mAdp = new ModelAdapter();
		model_listview.setAdapter(mAdp);
		// Tapping a row only records it and asks for confirmation; the switch itself happens in
		// onClickBtnModel.
		model_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				select = position;
	        	DialogFragment df = WarningDialog.newInstance(ParameterFragment1.this.getString(R.string.temp_warning_title_1), ParameterFragment1.this.getString(R.string.warning_change_model),
    					ParameterFragment1.this.getString(R.string.temp_warning_ok), onClickBtnModel, ParameterFragment1.this.getString(R.string.temp_warning_cancel), null);
    			df.show(getActivity().getFragmentManager(), "Warning_Dialog");
			}
		});
		
		btn_copy = (TextView)v.findViewById(R.id.btn_copy);
		btn_edit_name = (TextView)v.findViewById(R.id.btn_edit_name);
		btn_save = (TextView)v.findViewById(R.id.btn_save);
		btn_read = (TextView)v.findViewById(R.id.btn_read);
		btn_reset = (TextView)v.findViewById(R.id.btn_reset);
		
		btn_copy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				copyModelDialog();
			}
		});
		
		btn_edit_name.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				inputTitleDialog();
			}
		});
		
		// Save and Read hand the parameter file to the hosting activity; the cast fails unless
		// that activity is a ParameterPageActivity.
		btn_save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((ParameterPageActivity)getActivity()).openFile(FileManager.FILE_PARA, FileManager.FILE_WRITE);	
			}
		});
		
		btn_read.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((ParameterPageActivity)getActivity()).openFile(FileManager.FILE_PARA, FileManager.FILE_READ);	
			}
		});
		
		// Reset asks first; the work is done in onClickBtnReset.
		btn_reset.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DialogFragment df = WarningDialog.newInstance(ParameterFragment1.this.getString(R.string.temp_warning_title_1), ParameterFragment1.this.getString(R.string.dialog_message_eliminate_model),
    					ParameterFragment1.this.getString(R.string.temp_warning_ok), onClickBtnReset, ParameterFragment1.this.getString(R.string.temp_warning_cancel), null);
    			df.show(getActivity().getFragmentManager(), "Warning_Dialog");
			}
		});

		return v;
	}

	/**
	 * Rename dialog: pre-fills the current name with the cursor at its end. OK validates the name,
	 * then updates the list, the title and, if connected, the shared names and the device.
	 */
	private void inputTitleDialog(){
		final EditText inputName = new EditText(getActivity());
		inputName.setText(list[tempModel]);
		inputName.setTextColor(Color.WHITE);
		inputName.setGravity(Gravity.CENTER);
		inputName.setSelection(list[tempModel].length());
		inputName.setFocusable(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		builder.setTitle(R.string.dialog_title_rename).setView(inputName);
		builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = inputName.getText().toString();
				// Names over 13 chars are refused, which keeps the name within bytes 2 to 14; a
				// 13-char name fills data[2] to data[14]. An empty name also fails, since the
				// pattern needs at least one character.
				if(name.length() > 13 || !name.matches("^[a-zA-Z0-9 `~!@#$%^&*()+=_|\\-{}':;',\\[\\].<>/?~！@#￥%……&*（）\\\\——+|{}【】‘；：”“’。，、？\"]+$")){// too long or has disallowed characters
					DialogFragment df = WarningDialog.newInstance(ParameterFragment1.this.getString(R.string.temp_warning_title_1), ParameterFragment1.this.getString(R.string.dialog_warning_name),
	    					ParameterFragment1.this.getString(R.string.temp_warning_ok), null, null, null);
	    			df.show(getActivity().getFragmentManager(), "Warning_Dialog");
					// Returning leaves nothing applied; the warning dialog is the only feedback.
					return;
				}
				// list and title change even when disconnected; mode_name and the device are
				// touched only inside the connection check below.
				list[tempModel] = name;
				model_title.setText(name);
				mAdp.notifyDataSetChanged();
				
				data = new byte[15];
				
				for(int i=0; i<name.length(); i++){
					char c = name.charAt(i);
					int ascii = (int)c;
					data[i+2] = (byte)ascii;
				}
				
				data[0] = (byte)tempModel;
				
				int paramIndex = Param.Mode_Type.Idx;
				// Byte 1 carries the type already stored in the parameter set, so a rename sends
				// the type unchanged.
				int value = (int)para.get(paramIndex);
				data[1] = (byte)value;
				
				if(A13.getDeviceConnectFlag()){
					mode_name.set(tempModel, name);
					A13.setModeName(mode_name);		
					// The change-name flag is raised before the send, in the same order as in the
					// spinner listener.
					A13.setChangeName(true);
					A13.getTransmission().SetParameter(8, 4, data);
					Intent mIntent = new Intent("tw.com.pelvotix.message.update_ui");
			        getActivity().sendBroadcast(mIntent);
				}
			}
		});
		
		builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}
	
	/**
	 * Runs when the user confirms a model change. It makes the tapped row current, points the
	 * spinner and picture at the row's stored type, and records it as Now_Mode. While connected,
	 * it also tells the device to switch.
	 */
	private DialogInterface.OnClickListener onClickBtnModel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			tempModel = select;
			
			model_title.setText(list[tempModel]);
			
			if(mode_type.size()>0){
				int value = mode_type.get(tempModel);
	        	// Reverse of the spinner mapping; a value outside the four cases leaves the
	        	// spinner where it is.
	        	switch(value){
	        	case 240:
	    			spinner_type.setSelection(0);
	    			break;
	    		case 0:
	    			spinner_type.setSelection(1);
	    			break;
	    		case 16:
	    			spinner_type.setSelection(2);
	    			break;
	    		case 48:
	    			spinner_type.setSelection(3);	
	        	}	
			}
			
			String name = list[tempModel];
			// A stored name that fails the rename dialog's length and character check ends the
			// switch here, before Now_Mode is set or anything is sent.
			if(name.length() > 13 || !name.matches("^[a-zA-Z0-9 `~!@#$%^&*()+=_|\\-{}':;',\\[\\].<>/?~！@#￥%……&*（）\\\\——+|{}【】‘；：”“’。，、？\"]+$")){// too long or has disallowed characters
				return;
			}
			
			list[tempModel] = name;
			model_title.setText(name);
			mAdp.notifyDataSetChanged();
			
			// Rebuilds the field payload with the new model's index, type and name, ready for the
			// receiver's changeMode send.
			data = new byte[15];
			
			for(int i=0; i<name.length(); i++){
				char c = name.charAt(i);
				int ascii = (int)c;
				data[i+2] = (byte)ascii;
			}
			
			data[0] = (byte)tempModel;
			
			int paramIndex = Param.Mode_Type.Idx;
			int value = (int)para.get(paramIndex);
			data[1] = (byte)value;
			paramIndex = Param.Now_Mode.Idx;
			para.set(paramIndex, tempModel);
			
			if(mode_type.size()>0){
				// Maps the model's stored type back to a spinner position. If the type matches
				// none of the cases, value keeps the raw Mode_Type read above.
				switch(mode_type.get(tempModel)){
					case 240:
						value = 0;
						break;
					case 0:
						value = 1;
						break;
					case 16:
						value = 2;
						break;
					case 48:
						value = 3;
						break;
				}
				
				tempType = value;
				if(!isCustom){
					if(tempType==0){
						image.setImageResource(R.drawable.pic_m470);
					}else if(tempType==1){
						image.setImageResource(R.drawable.pic_demeter_e1);
					}else{
						image.setImageResource(R.drawable.pic_700x);	
					}
				}
			}

			// The flags are set before the one-byte send, which carries only the model index with
			// arguments 8 and 3.
			if(A13.getDeviceConnectFlag()){
				A13.setNowMode(tempModel);			
				mode_name.set(tempModel, name);
				A13.setReadModeType(true);
				A13.setChangeMode(true);
				A13.setSaveFlag(true);
				// This local array shadows the field, so the field payload built above stays as it
				// is.
				byte[] data = new byte[1];
				data[0] = (byte)tempModel;
				A13.getTransmission().SetParameter(8, 3, data);
			}
	    }
	};
	
	/**
	 * Copy dialog: a spinner of the current names picks the target. While connected, OK sends with
	 * arguments 8 and 5: byte 0 is the current model, byte 1 the chosen position, then the current
	 * name from mode_name. Nothing changes locally.
	 */
	private void copyModelDialog(){
		final Spinner spinner = new Spinner(getActivity());
		ArrayAdapter adp = new ArrayAdapter<String>(getActivity(),R.layout.spinner_style_type2, list);
		adp.setDropDownViewResource(R.layout.spinner_style_type1);
		spinner.setBackgroundResource(R.drawable.spinner_selector);
		spinner.setAdapter(adp);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		builder.setTitle(R.string.dialog_title_copy_model).setView(spinner);
		builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				if(A13.getDeviceConnectFlag()){
					byte[] data = new byte[15];
					
					data[0] = (byte)tempModel;
					data[1] = (byte)spinner.getSelectedItemPosition();
					
					String modeName = mode_name.get(tempModel);
					for(int i=0; i<modeName.length(); i++){
						char c = modeName.charAt(i);
						int ascii = (int)c;
						data[i+2] = (byte)ascii;
					}
					A13.getTransmission().SetParameter(8, 5, data);
				}
			}
		});
		
		builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}
	
	/**
	 * Registers the receiver for changeMode and update_ui; onStop unregisters it, so the two calls
	 * must stay paired in these callbacks. The custom-image flag is re-read from A13 before
	 * updateUI uses it.
	 */
	@Override
    public void onStart() {
        if(D) Log.d(TAG, "++ onStart ++");
        super.onStart();
        
        IntentFilter intentFilters = new IntentFilter();
		intentFilters.addAction("changeMode");
		intentFilters.addAction("tw.com.pelvotix.message.update_ui");
		getActivity().registerReceiver(mBroadcast, intentFilters);
        
		isCustom = A13.getCustomImage();
		
		updateUI();
    }

	/**
	 * Rebuilds the screen from the parameter set: Now_Mode becomes tempModel, and Mode_Type picks
	 * the spinner position and picture. Names are copied again from A13 only when connected.
	 */
	private void updateUI() {
		int paramIndex;
		
		paramIndex = Param.Now_Mode.Idx;
		int value = (int)para.get(paramIndex);
		tempModel = value;
		paramIndex = Param.Mode_Type.Idx;
		value = (int)para.get(paramIndex);
		
		// map the stored mode type to its spinner position
		switch(value){
			case 240:
				value = 0;
				break;
			case 0:
				value = 1;
				break;
			case 16:
				value = 2;
				break;
			case 48:
				value = 3;
				break;
		}
		
		// A raw type matching none of the four cases is passed to setSelection unchanged.
		spinner_type.setSelection(value);
		tempType = value;
		
		if(!isCustom){
			if(tempType==0){
				image.setImageResource(R.drawable.pic_m470);
			}else if(tempType==1){
				image.setImageResource(R.drawable.pic_demeter_e1);
			}else{
				image.setImageResource(R.drawable.pic_700x);	
			}	
		}else{
			// The custom picture is reopened from the saved URI on every update. A failure is only
			// logged, and the previous image stays.
			String uriString = A13.getUriString();
			try{
				Uri uri = Uri.parse(uriString);
				ContentResolver cr = getActivity().getContentResolver();
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				image.setImageBitmap(bitmap);
			}catch(FileNotFoundException e){
				Log.e("Exception", e.getMessage(),e);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		if(A13.getDeviceConnectFlag()){
			mode_name = A13.getModeName();	
			
			// Copies names in place over the entries of list, whose size was fixed in
			// onCreateView.
			for(int i=0; i<list.length; i++){
				list[i] = mode_name.get(i);
			}
			
			model_title.setText(list[tempModel]);
			mAdp.notifyDataSetChanged();
		}
	}

	@Override
    public void onDestroy() {
        if(D) Log.d(TAG, "++ onDestroy ++");
        super.onDestroy();

    }
    
	/**
	 * Unregistering here balances the registration in onStart.
	 */
	@Override
    public void onStop() {
        if(D) Log.d(TAG, "++ onStop ++");
        super.onStop();
        getActivity().unregisterReceiver(mBroadcast);
    }
	
	/**
	 * Active only between onStart and onStop.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
        public void onReceive(Context mContext, Intent mIntent) {
        	if ("changeMode".equals(mIntent.getAction())) {	
        		Log.i("brad", "set mode");
        		mIntent.getIntExtra("select", 0);
        		mIntent.getIntExtra("mode", 0);
        		// changeMode stores tempModel as Now_Mode, refreshes byte 1 of the field payload
        		// with the stored type, and resends it with arguments 8 and 4. Byte 0 and bytes 2
        		// onward keep whatever the last builder wrote. The update_ui broadcast that
        		// follows comes back to this receiver and runs updateUI.
        		int paramIndex = Param.Now_Mode.Idx;
				para.set(paramIndex, tempModel);
				
				paramIndex = Param.Mode_Type.Idx;
				int value = (int)para.get(paramIndex);
				
				data[1] = (byte)value;
        				
        		A13.getTransmission().SetParameter(8, 4, data);
        		Intent mIntent2 = new Intent("tw.com.pelvotix.message.update_ui");
        		mContext.sendBroadcast(mIntent2);
            }else if("tw.com.pelvotix.message.update_ui".equals(mIntent.getAction())){
            	updateUI();
            }
        }
    };
    
    /**
     * Reset writes property defaults into the parameter set. Then, while connected, it sends the
     * model index with arguments 7 and 6 and restores the model's default name and type.
     */
    private DialogInterface.OnClickListener onClickBtnReset = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
	        ParamDatas para = A13.getParameter();
	        
	        int paraName = 0;

	        for(int i=0 ; i<para.getData().length ; i++){
	        	if(i!=Param.Now_Mode.Idx){
	        		paraName = i;
	        	}  

	        	Property pro = para.getProperty(paraName);
	        
	        	para.set(paraName,pro.getDefaultValue());
	        }
	        
	        byte[] data = new byte[1];
	        String str;

	        if(A13.getDeviceConnectFlag()){
	        	int paramIndex = Param.Now_Mode.Idx;
	        	data[0] = (byte)(tempModel);
	        	A13.getTransmission().SetParameter(7, 6, data);
	        	paramIndex = Param.Mode_Type.Idx;
	        	
	        	// Models 0 and 1 get raw type 0, which is spinner position 1. Other models get
	        	// position 0, and their mode_type entry is not changed here.
	        	if(tempModel==0){
	        		para.set(paramIndex, 0.0F);
	        		mode_type.set(tempModel, 0);
	        		tempType = 1;
	        		str = "ALIGN E1";
	        	}else if(tempModel==1){
	        		para.set(paramIndex, 0.0F);
	        		mode_type.set(tempModel, 0);
	        		tempType = 1;
	    			str = "ALIGN G1";
	    		}else{
	    			tempType = 0;
	    			// The number is one-based and zero-padded to two digits: tempModel 2 gives
	    			// "ALIGN 03", and tempModel 9 gives "ALIGN 10".
	    			if(tempModel<9){
	    				str = "ALIGN 0"+(tempModel+1);
	    			}else{
	    				str = "ALIGN "+(tempModel+1);
	    			}
	    		}
	        	
	        	list[tempModel] = str;
	        	mode_name.set(tempModel, str);
	        	mAdp.notifyDataSetChanged();
	        	A13.setModeType(mode_type);
		        A13.setModeName(mode_name);
	        	model_title.setText(list[tempModel]);
	        	spinner_type.setSelection(tempType);
	        	
	        	Intent mIntent = new Intent("tw.com.pelvotix.message.update_ui");
        		getActivity().sendBroadcast(mIntent);
	        }
		}
    };
    
	private static class ViewHolder{//ListView ViewHolder
    	TextView modelCount;
    	TextView modelName;
    }
	
	/**
	 * The adapter reads straight from list, so callers change list and then call
	 * notifyDataSetChanged.
	 */
	private class ModelAdapter extends BaseAdapter{//ListView Adapter
		private LayoutInflater mInflator;

		public ModelAdapter() {
			mInflator = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return list.length;
		}
		@Override
		public Object getItem(int position) {
			return list[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// General ListView optimization code.
        	ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the view's tag instead of looking the views
            // up again.
            if (v == null) {
                v = mInflator.inflate(R.layout.model_item, null);
                viewHolder = new ViewHolder();
                viewHolder.modelCount = (TextView) v.findViewById(R.id.model_count);
                viewHolder.modelName = (TextView) v.findViewById(R.id.model_name);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            String str;
            // The row label is one-based and zero-padded: position 0 shows "M01:", and position 9
            // shows "M10:".
            if(position<9) str = "M0"+(position+1)+":";
            else str = "M"+(position+1)+":";
            
            viewHolder.modelCount.setText(str);
            viewHolder.modelName.setText(list[position]);
			
			return v;
		}
		
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick started with code 30 is handled; a cancelled pick keeps the
        // current picture and flag.
        if(requestCode==30 && resultCode==Activity.RESULT_OK){
        	isCustom = true;
    		A13.setCustomImage(true);
    		
        	Uri uri = data.getData();
        	Log.e("brad", uri.toString());
        	// The flag and URI are saved before loading, so they stay set even if opening the
        	// stream fails. The custom_image broadcast goes out only after the bitmap has been
        	// decoded and shown.
        	A13.setUriString(uri.toString());
        	ContentResolver cr = getActivity().getContentResolver();
            try{
            	InputStream in = cr.openInputStream(uri);
            	Bitmap bitmap = BitmapFactory.decodeStream(in);
            	in.close();
            	image.setImageBitmap(bitmap);
            	Intent data1 = new Intent("tw.com.pelvotix.message.custom_image");
            	data1.putExtra("uriString", uri.toString());
				getActivity().sendBroadcast(data1);
            }catch(IOException e){
            	Log.e("Exception", e.getMessage(),e);
            }
        }
    }
}
