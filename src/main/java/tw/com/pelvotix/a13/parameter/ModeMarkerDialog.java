/*
 * Dialog where the user picks a host role and a coach role from two three-entry spinners. When a
 * device is connected, onStart preselects each spinner from the stored Host and Coach parameters,
 * mapping 0xAE to index 1, 0xAA to index 2 and leaving 0x00 at 0. The spinner listeners record
 * positions in host and coach. Confirm maps those positions back to byte codes, stores them in
 * ParamDatas and, if connected, sends both bytes in one transmission. Cancel and Back close the
 * dialog without writing anything.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.List;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;

public class ModeMarkerDialog extends DialogFragment{
	private static final String TAG="A13ModeTypeDialog";
	private static final boolean D=true;
	
	private Spinner spinner_host;
	private Spinner spinner_coach;
	/**
	 * Spinner positions 0–2, written by the selection listeners and read only by the confirm
	 * handler.
	 */
	private int host=0;
	private int coach=0;
	
	private List<Integer> mode_service=A13.getModeService();
	private List<Integer> mode_client=A13.getModeClient();
	
	public static ModeMarkerDialog newInstance()
	{
		ModeMarkerDialog modeTypeDialog=new ModeMarkerDialog();
		return modeTypeDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
		 // DialogFragment runs onCreateDialog before this, so getDialog() already returns the
		 // dialog built there. Back closes the dialog; Menu is consumed and does nothing; all
		 // other keys return false and get default handling.
		 getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
		 {
			 @Override
			 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			 {
				 boolean flag=false;
				 if(keyCode==KeyEvent.KEYCODE_BACK)
				 {
					 dismiss();
					 flag=true;
				 }
				 else if(keyCode==KeyEvent.KEYCODE_MENU)
				 {
					 flag=true;
				 }
				 return flag;
			 }
		 });
		 return super.onCreateView(inflater, container, savedInstanceState);
	 }
	 
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState)
	 {
		 // The root is null because the view is handed to the AlertDialog builder rather than
		 // attached to a parent.
		 View v = getActivity().getLayoutInflater().inflate(R.layout.mode_marker_dialog, null);
		 spinner_host=(Spinner)v.findViewById(R.id.mode_host);
		 spinner_coach=(Spinner)v.findViewById(R.id.mode_coach);
		 
		 // The index in this list is the value stored in host: 0 none, 1 and 2 the two roles.
		 String list[]={"None", "主機", "從機"};
		 	
		 final ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),R.layout.spinner_style_type1, list);
		 spinner_host.setAdapter(adp);
		
		 spinner_host.setOnItemSelectedListener(new OnItemSelectedListener(){
			 @Override
			 public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
			 {
				 host=position;
			 }
			 @Override
			 public void onNothingSelected(AdapterView<?> parent)
			 {
				 return;
			 }
		 });

		 String list2[]={"None", "教練", "學生"};		 	
		 final ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(),R.layout.spinner_style_type1, list2);
		 spinner_coach.setAdapter(adp2);

		 spinner_coach.setOnItemSelectedListener(new OnItemSelectedListener(){
			 @Override
			 public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
			 {
				 coach=position;
			 }
			 @Override
			 public void onNothingSelected(AdapterView<?> parent)
			 {
				 return;
			 }
		 });
		 
		 Button btn_cancel=(Button)v.findViewById(R.id.btn_cancel);
		 Button btn_confirm=(Button)v.findViewById(R.id.btn_confirm);
		 
		 btn_cancel.setOnClickListener(new Button.OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				 dismiss();
			 }
		 });
		 
		 btn_confirm.setOnClickListener(new Button.OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				 ParamDatas para=A13.getParameter();
				 byte[] data=new byte[2];
				 int name,value;
				 name=Param.Host.Idx;
				 // Position 1 maps to 0xAE, 2 to 0xAA, anything else to 0x00. For example, host=2
				 // and coach=1 give data {0xAA, 0xAE}.
				 switch(host)
				 {
					 case 1: value=0xAE; break;
					 case 2: value=0xAA; break;
					 default: value=0x00; 
				 }
				 data[0]=(byte)value;
				 // The local parameter store is updated even when no device is connected; only the
				 // send below depends on the connection.
				 para.set(name, value);
				 
				 name=Param.Coach.Idx;
				 switch(coach)
				 {
					 case 1: value=0xAE; break;
					 case 2: value=0xAA; break;
					 default: value=0x00; 
				 }
				 data[1]=(byte)value;
				 para.set(name, value);
				 if(A13.getDeviceConnectFlag())
				 {
					 // The byte count of 2 matches the data array, which holds host in data[0] and
					 // coach in data[1].
					 A13.getTransmission().SetParameter(8, 2, data);
				 }
				 dismiss();
			 }
		 });
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		 builder.setView(v);
		 
		 Dialog dialog = builder.create();
		 // Keeps the soft keyboard hidden when the dialog opens.
		 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		 return dialog;
	 }
	
	@Override
	public void onStart()
	{
		if(D) Log.d(TAG,"++ onStart ++");
		super.onStart();
		
		// Without a connection, the spinners keep their default first entry.
		if(A13.getDeviceConnectFlag())
		{
			ParamDatas para=A13.getParameter();
			int name,value;
			name=Param.Host.Idx;
			value=(int)para.get(name);
			// This reverses the confirm mapping; 0x00 is not rewritten and stays 0, which selects
			// the first entry.
			if(value==0xAE)
			{
				value=1;
			}
			else if(value==0xAA)
			{
				value=2;
			}
			spinner_host.setSelection(value);
			
			name=Param.Coach.Idx;
			value=(int)para.get(name);
			if(value==0xAE)
			{
				value=1;
			}
			else if(value==0xAA)
			{
				value=2;
			}
			spinner_coach.setSelection(value);
		}
		
	}

	@Override
	public void onStop() 
	{
		if(D) Log.d(TAG,"++ onStop ++");
		
		super.onStop();
	}
	
}
