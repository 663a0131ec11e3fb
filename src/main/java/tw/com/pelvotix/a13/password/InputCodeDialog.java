/*
 * Asks for a password of 1 to 15 characters and sends it, one byte per character, through
 * A13.getTransmission().SetParameter(0, 4, ...); any other entry gets a warning instead. The
 * neutral button sends SetParameter(0, 5, ...) with an empty array. That button, Cancel and a
 * rejected entry each send the com.example.bluetooth.le.ACTION_GATT_DISCONNECTED broadcast, so
 * only a valid OK sends none. As in EditCodeDialog, a receiver registered in onCreateDialog
 * dismisses the dialog on connect_lost, and onDismiss unregisters it.
 */
package tw.com.pelvotix.a13.password;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class InputCodeDialog extends DialogFragment {
	
	private static final boolean D = true;
    private static final String TAG = "A13InputCodeDialog";
	/**
	 * The dialog's own field, set in onCreateDialog. The OK handler reads it.
	 */
	private EditText passwordLockEditText;
	
	/**
	 * Dismisses on the connect_lost action; that dismissal leads to onDismiss, which unregisters
	 * this receiver.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if ("tw.com.pelvotix.message.connect_lost".equals(mIntent.getAction())) {
				InputCodeDialog.this.dismiss();
			}
		}
	};

	public static InputCodeDialog newInstance() {
	    InputCodeDialog inputCodeDialog = new InputCodeDialog();

	    return inputCodeDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		
	    View passwordDialogView = getActivity().getLayoutInflater().inflate(R.layout.password_dialog, null);

		getActivity().registerReceiver(mBroadcast,
				new IntentFilter("tw.com.pelvotix.message.connect_lost"));

		 passwordLockEditText = (EditText) passwordDialogView.findViewById(R.id.lock_text);
		 passwordLockEditText.setText("");

		 
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
	    

	    builder.setTitle(R.string.input_code_title);

	    builder.setView(passwordDialogView);

	    builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = passwordLockEditText.getText().toString();
				
				// Both bounds are inclusive. "123456789012345" (15 chars) is sent, while 16 chars
				// or an empty field go to the warning branch.
				if(password.length() <= 15 && password.length() > 0)
				{
					byte[] data = new byte[password.length()];
					for(int i=0 ; i<password.length() ; i++)
					{
						int ascii = (int)password.charAt(i); //Convert the character to ASCII code
						
						// Each char keeps only its low 8 bits, so "pw1" becomes {112, 119, 49}.
						data[i] = (byte)ascii;
					}
					
					A13.getTransmission().SetParameter(0, 4, data);
					
				}
				else
				{
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		           // Create and show the dialog.
					DialogFragment df = WarningDialog.newInstance(
							getResources().getString(R.string.temp_warning_title_1),
							getResources().getString(R.string.version_error_device_password),
							getResources().getString(R.string.temp_warning_yes),
							null,  null, null);
					df.show(getFragmentManager(), "Warning_Dialog");
					
					// A rejected entry also broadcasts the disconnect action, right after the
					// warning is shown.
					Intent intent = new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
					getActivity().sendBroadcast(intent);
				}

			}
		});
	    
	    builder.setNeutralButton(R.string.dialog_btn_reset, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// A zero-length payload with second argument 5, the same value EditCodeDialog
				// sends together with a typed password.
				byte[] data = new byte[0];
				A13.getTransmission().SetParameter(0, 5, data);

				Intent intent = new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
				getActivity().sendBroadcast(intent);
			}
		});
	    
	    builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel here sends the disconnect broadcast, unlike the Cancel button of
				// EditCodeDialog, whose listener is empty.
				Intent intent = new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
				getActivity().sendBroadcast(intent);
			}
		});
	    
	    // Create the AlertDialog object and return it
	   Dialog passwordDialog = builder.create();
	    // Opens with the soft keyboard showing.
	    passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    return passwordDialog;
	  }

	   @Override  
	   public void onDismiss(DialogInterface dialog) {  
		   // Pairs with the registerReceiver call in onCreateDialog and runs on every dismissal,
		   // including the one the connect_lost receiver triggers.
		   getActivity().unregisterReceiver(mBroadcast);

		   InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		   // Hides the keyboard using the window token of the dismissed dialog's decor view.
		   imm.hideSoftInputFromWindow(((Dialog) dialog).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		   super.onDismiss(dialog);
	   }  
	
}
