/*
 * Sets the voice volume and the voice language for the device. Volume is adjusted through a
 * SeekbarManager bound to the Voice_Sound parameter, and onStart refreshes it along with the
 * language highlight from A13.getParameter(). Each language button applies its choice at once. It
 * updates the parameter store and, if a device is connected, sends volume and language together as
 * two bytes. Confirm and cancel both only dismiss the dialog, so neither saves nor reverts
 * anything.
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
import android.widget.Button;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.SeekbarManager;

public class VoiceDialog extends DialogFragment
{
	private static final String TAG = "A13SoundDialog";
	private static final boolean D = true;
	
	private Button btn_voice_ch;
	private Button btn_voice_en;
	/**
	 * Built in onCreateDialog and used again in onStart, which relies on onCreateDialog having run
	 * first.
	 */
	private SeekbarManager seekbarManager;
	
	public static VoiceDialog newInstance()
	{
		VoiceDialog soundDialog = new VoiceDialog();
		return soundDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// handled starts as D (true); Back dismisses, Menu is swallowed with no action,
				// and every other key is passed on.
				boolean handled = D;
				if(keyCode == KeyEvent.KEYCODE_BACK)
					VoiceDialog.this.dismiss();
				else if(keyCode == KeyEvent.KEYCODE_MENU)
					;
				else
					handled = false;
				return handled;
			}
		});
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.voice_dialog, null);
		btn_voice_ch = (Button)v.findViewById(R.id.btn_voice_ch);
		btn_voice_en = (Button)v.findViewById(R.id.btn_voice_en);
		
		btn_voice_ch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btn_voice_ch.setBackgroundResource(R.drawable.state_box_fill);
				btn_voice_en.setBackgroundResource(R.drawable.state_box);
				
				ParamDatas para = A13.getParameter();
				// The language is stored before the bytes are built, so the second byte read back
				// below is the value just chosen.
				para.set(Param.Voice_Language.Idx, 0.f);
				
				// The volume goes in the first byte and the language in the second, each truncated
				// to an int and then to a byte; a stored volume of 80.0 and language 0 give {80,
				// 0}.
				byte[] fdata = new byte[2];
				fdata[0] = (byte)((int)para.get(Param.Voice_Sound.Idx));
				fdata[1] = (byte)((int)para.get(Param.Voice_Language.Idx));
				// When no device is connected the choice is still kept in the parameter store, but
				// nothing is sent.
				if(A13.getDeviceConnectFlag())	A13.getTransmission().SetParameter(7, 8, fdata);
			}
	    });
		
		btn_voice_en.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btn_voice_ch.setBackgroundResource(R.drawable.state_box);
				btn_voice_en.setBackgroundResource(R.drawable.state_box_fill);
				
				ParamDatas para = A13.getParameter();
				para.set(Param.Voice_Language.Idx, 1.f);
				
				byte[] fdata = new byte[2];
				fdata[0] = (byte)((int)para.get(Param.Voice_Sound.Idx));
				fdata[1] = (byte)((int)para.get(Param.Voice_Language.Idx));
				if(A13.getDeviceConnectFlag())	A13.getTransmission().SetParameter(7, 8, fdata);
			}
	    });
		
		seekbarManager = new SeekbarManager(getActivity(), v.findViewById(R.id.seekbar_voice));
		// The bar is bound to the Voice_Sound index with "%" as its unit; what it writes back is
		// handled inside SeekbarManager.
		seekbarManager.initParameterBar(Param.Voice_Sound.Idx, "%");
        seekbarManager.title.setText("調整聲音大小");
        // The title text is set but then hidden, so it takes no space in the layout.
        seekbarManager.title.setVisibility(View.GONE);
        
        Button btn_confirm = (Button)v.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)v.findViewById(R.id.btn_cancel);
		
		// Confirm does nothing beyond dismissing, since the language buttons have already applied
		// their change.
		btn_confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				VoiceDialog.this.dismiss();
			}
	    });
		
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				VoiceDialog.this.dismiss();
			}
	    });

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.dialog);
		builder.setView(v);
		return builder.create();
	}
	
	@Override
	public void onStart()
	{
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
		
		// The bar is refreshed on every show, so a volume changed elsewhere is picked up each time
		// the dialog opens.
		seekbarManager.updateParameterBarValue();
		
		ParamDatas para = A13.getParameter();
		int language = (int)para.get(Param.Voice_Language.Idx);
		// Only 0 and 1 change the highlight; any other stored language leaves both buttons with
		// the backgrounds they already had.
		if(language == 0)
		{
			btn_voice_ch.setBackgroundResource(R.drawable.state_box_fill);
			btn_voice_en.setBackgroundResource(R.drawable.state_box);
		}
		else if(language == 1)
		{
			btn_voice_ch.setBackgroundResource(R.drawable.state_box);
			btn_voice_en.setBackgroundResource(R.drawable.state_box_fill);
		}
	}

	@Override
	public void onStop()
	{
		if(D) Log.d(TAG, "++ onStop ++");
		super.onStop();
	}
}
