/*
 * Shows a password dialog. Its OK button turns the typed text into one byte per character and
 * hands it to A13.getTransmission().SetParameter(0, 5, ...), or shows a WarningDialog when the
 * field is empty. onCreateDialog builds the view and registers a receiver that dismisses the
 * dialog on the connect_lost broadcast. onDismiss unregisters that receiver and hides the
 * keyboard, so the two calls must stay paired.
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

public class EditCodeDialog extends DialogFragment {
	private static final boolean D = true;
	    private static final String TAG = "A13EditCodeDialog";

	/**
	 * The dialog's own field, set in onCreateDialog. The OK handler reads it.
	 */
	private EditText passwordLockEditText;

	
	/**
	 * Closes this dialog when the connection-lost action arrives; that dismissal runs onDismiss,
	 * which unregisters this same receiver.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if ("tw.com.pelvotix.message.connect_lost".equals(mIntent.getAction())) {
				EditCodeDialog.this.dismiss();
			}
		}
	};

	public static EditCodeDialog newInstance() {
	    EditCodeDialog editCodeDialog = new EditCodeDialog();
	    

	    return editCodeDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		
	    View passwordDialogView = getActivity().getLayoutInflater().inflate(R.layout.password_dialog, null);

		// Each registration made here is undone only by the unregister call in onDismiss.
		getActivity().registerReceiver(mBroadcast,
				new IntentFilter("tw.com.pelvotix.message.connect_lost"));

		 passwordLockEditText = (EditText) passwordDialogView.findViewById(R.id.lock_text);
		 // Cleared on every creation so a rebuilt dialog starts with an empty field.
		 passwordLockEditText.setText("");
		 
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
	    
	    builder.setTitle(R.string.input_code_title);
	    builder.setView(passwordDialogView);
	    
	    builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = passwordLockEditText.getText().toString();
			
				// Any non-empty length is accepted here; an empty field skips the send and goes to
				// the warning.
				if(password.length() > 0)
				{
					byte[] data = new byte[password.length()];
					for(int i=0 ; i<password.length() ; i++)
					{
						int ascii = (int)password.charAt(i); //Convert the character to ASCII code
						
						// The cast keeps only the low 8 bits of each UTF-16 char, so "ab12"
						// becomes {97, 98, 49, 50}, and U+00E9 becomes 0xE9, which is -23 as a
						// signed byte.
						data[i] = (byte)ascii;
					}
					
					A13.getTransmission().SetParameter(0, 5, data);
					
				}
				else
				{
					// Hides the keyboard before the warning appears; the button click still
					// dismisses this dialog after the listener returns.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		           // Create and show the dialog.
					DialogFragment df = WarningDialog.newInstance(
							getResources().getString(R.string.temp_warning_title_1),
							getResources().getString(R.string.version_error_device_password),
							getResources().getString(R.string.temp_warning_yes),
							null,  null, null);
					df.show(getFragmentManager(), "Warning_Dialog");
					
				}
			}
		});
	    
	    // An empty listener still gives a working close button, since AlertDialog buttons dismiss
	    // the dialog after their listener runs.
	    builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
			}
		});
	    
	    // Create the AlertDialog object and return it
	   Dialog passwordDialog = builder.create();
	    // Asks for the soft keyboard to show as soon as the dialog opens.
	    passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    return passwordDialog;
	  }

	   @Override  
	   public void onDismiss(DialogInterface dialog) {  

		   // Runs on every dismissal, including the one the connect_lost receiver triggers, so the
		   // receiver never stays on the activity.
		   getActivity().unregisterReceiver(mBroadcast);
		   InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		   // Hides the keyboard that SOFT_INPUT_STATE_VISIBLE opened, using the window token of
		   // the dismissed dialog's decor view.
		   imm.hideSoftInputFromWindow(((Dialog) dialog).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		   super.onDismiss(dialog);  
	   }  
	
}
