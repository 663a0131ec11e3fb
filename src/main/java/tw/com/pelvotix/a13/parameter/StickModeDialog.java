/*
 * Lets the user pick one of four stick modes, shows which movement each stick direction controls
 * in that mode, and saves the choice on confirm. onCreateDialog builds the view and wires the
 * handlers. onStart then loads the stored mode from A13.getParameter(), sets the labels and
 * highlights the matching button. A mode button only changes the shared fields select and data and
 * the labels. Confirm writes data[0] into the parameter store and, if a device is connected, sends
 * it through Transmission.SetParameter. Because onStart reloads the stored value each time the
 * dialog is shown, an unconfirmed pick is dropped.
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
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;

public class StickModeDialog extends DialogFragment
{
	private static final String TAG = "A13StickModeDialog";
	private static final boolean D = true;
	
	/**
	 * select is the index of the highlighted mode button, and data holds the same index as the
	 * single byte that confirm stores and sends; every handler sets the two together.
	 */
	private Button[] buttons = new Button[4];
	private int select = 0;
	private byte[] data = new byte[1];
	/**
	 * The Transmission is read once, when the fragment is constructed, and reused on each confirm.
	 */
	private Transmission trans = A13.getTransmission();
	/**
	 * Both label arrays are indexed top, left, right, bottom, matching the order in which
	 * onCreateDialog looks up the stick_*_top/left/right/bottom views.
	 */
	private TextView[] leftTxt = new TextView[4];
	private TextView[] rightTxt = new TextView[4];
	
	public static StickModeDialog newInstance()
	{
		StickModeDialog stickModeDialog = new StickModeDialog();
		return stickModeDialog;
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
				// handled starts as D, which is true, so Back and Menu are consumed; only other
				// keys fall through as unhandled.
				boolean handled = D;
				if(keyCode == KeyEvent.KEYCODE_BACK)
					StickModeDialog.this.dismiss();
				else if(keyCode == KeyEvent.KEYCODE_MENU)
					;
				else
					handled = false;
				return handled;
			}
		});
		
		// The visible content comes from the AlertDialog built in onCreateDialog, which runs
		// before this method, so getDialog() above already has a dialog to attach the key listener
		// to.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The layout is inflated with no parent because the AlertDialog built below becomes its
		// host through setView.
		View v = getActivity().getLayoutInflater().inflate(R.layout.stickmode_dialog, null);
		
		buttons[0] = (Button)v.findViewById(R.id.stick_mode1);
		buttons[1] = (Button)v.findViewById(R.id.stick_mode2);
		buttons[2] = (Button)v.findViewById(R.id.stick_mode3);
		buttons[3] = (Button)v.findViewById(R.id.stick_mode4);
		
		leftTxt[0] = (TextView)v.findViewById(R.id.stick_left_top);
		leftTxt[1] = (TextView)v.findViewById(R.id.stick_left_left);
		leftTxt[2] = (TextView)v.findViewById(R.id.stick_left_right);
		leftTxt[3] = (TextView)v.findViewById(R.id.stick_left_bottom);
		
		rightTxt[0] = (TextView)v.findViewById(R.id.stick_right_top);
		rightTxt[1] = (TextView)v.findViewById(R.id.stick_right_left);
		rightTxt[2] = (TextView)v.findViewById(R.id.stick_right_right);
		rightTxt[3] = (TextView)v.findViewById(R.id.stick_right_bottom);
		
		// Each of the four mode handlers repeats the same three steps with its own index: set
		// select and data, highlight that button and clear the rest, then write the label set for
		// that mode.
		buttons[0].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				select = 0;	data[0] = 0;
				
				for(int i=0; i<buttons.length; i++)
				{
					if(i == select)
						buttons[i].setBackgroundResource(R.drawable.state_box_fill);
					else
						buttons[i].setBackgroundResource(R.drawable.state_box);
				}
				
				// These label texts must stay identical to the mode 0 branch in onStart, or
				// reopening the dialog shows different labels than a fresh click.
				leftTxt[0].setText("前進");
				leftTxt[1].setText("左轉");
				leftTxt[2].setText("右轉");
				leftTxt[3].setText("後退");
				rightTxt[0].setText("上升");
				rightTxt[1].setText("向左");
				rightTxt[2].setText("向右");
				rightTxt[3].setText("下降");
			}
	    });
		
		buttons[1].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				select = 1;	data[0] = 1;
				
				for(int i=0; i<buttons.length; i++)
				{
					if(i == select)
						buttons[i].setBackgroundResource(R.drawable.state_box_fill);
					else
						buttons[i].setBackgroundResource(R.drawable.state_box);
				}
				
				leftTxt[0].setText("上升");
				leftTxt[1].setText("左轉");
				leftTxt[2].setText("右轉");
				leftTxt[3].setText("下降");
				rightTxt[0].setText("前進");
				rightTxt[1].setText("向左");
				rightTxt[2].setText("向右");
				rightTxt[3].setText("後退");
			}
	    });
		
		buttons[2].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				select = 2;	data[0] = 2;
				
				for(int i=0; i<buttons.length; i++)
				{
					if(i == select)
						buttons[i].setBackgroundResource(R.drawable.state_box_fill);
					else
						buttons[i].setBackgroundResource(R.drawable.state_box);
				}
				
				leftTxt[0].setText("前進");
				leftTxt[1].setText("向左");
				leftTxt[2].setText("向右");
				leftTxt[3].setText("後退");
				rightTxt[0].setText("上升");
				rightTxt[1].setText("左轉");
				rightTxt[2].setText("右轉");
				rightTxt[3].setText("下降");
			}
	    });
		
		buttons[3].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				select = 3;	data[0] = 3;
				
				for(int i=0; i<buttons.length; i++)
				{
					if(i == select)
						buttons[i].setBackgroundResource(R.drawable.state_box_fill);
					else
						buttons[i].setBackgroundResource(R.drawable.state_box);
				}
				
				leftTxt[0].setText("上升");
				leftTxt[1].setText("向左");
				leftTxt[2].setText("向右");
				leftTxt[3].setText("下降");
				rightTxt[0].setText("前進");
				rightTxt[1].setText("左轉");
				rightTxt[2].setText("右轉");
				rightTxt[3].setText("後退");
			}
	    });
		
		Button btn_confirm = (Button)v.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button)v.findViewById(R.id.btn_cancel);
		
		btn_confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Confirm stores the mode locally even when no device is connected, so the choice
				// still shows in onStart the next time the dialog opens.
				ParamDatas para = A13.getParameter();
				para.set(Param.Stick_Mode.Idx, data[0]);
				// The byte array is sent as is, so the device receives the mode index 0 to 3 as
				// one byte.
				if(A13.getDeviceConnectFlag())	trans.SetParameter(7, 2, data);
				StickModeDialog.this.dismiss();
			}
	    });
		
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel only dismisses; select, data and the labels may have changed, but onStart
				// overwrites them from the stored parameter on the next show.
				StickModeDialog.this.dismiss();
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
		
		ParamDatas para = A13.getParameter();
		// The stored value is cast to int and then to byte, so a stored 2.0 becomes byte 2.
		data[0] = (byte)((int)para.get(Param.Stick_Mode.Idx));
		
		// Only the values 0 to 3 match a branch; any other value leaves select at its previous
		// value (0 on first show) and leaves the labels as they are.
		if(data[0] == 0)
		{
			select = 0;	
			leftTxt[0].setText("前進");
			leftTxt[1].setText("左轉");
			leftTxt[2].setText("右轉");
			leftTxt[3].setText("後退");
			rightTxt[0].setText("上升");
			rightTxt[1].setText("向左");
			rightTxt[2].setText("向右");
			rightTxt[3].setText("下降");
		}
		else if(data[0] == 1)
		{
			select = 1;	
			leftTxt[0].setText("上升");
			leftTxt[1].setText("左轉");
			leftTxt[2].setText("右轉");
			leftTxt[3].setText("下降");
			rightTxt[0].setText("前進");
			rightTxt[1].setText("向左");
			rightTxt[2].setText("向右");
			rightTxt[3].setText("後退");
		}
		else if(data[0] == 2)
		{
			select = 2;	
			leftTxt[0].setText("前進");
			leftTxt[1].setText("向左");
			leftTxt[2].setText("向右");
			leftTxt[3].setText("後退");
			rightTxt[0].setText("上升");
			rightTxt[1].setText("左轉");
			rightTxt[2].setText("右轉");
			rightTxt[3].setText("下降");
		}
		else if(data[0] == 3)
		{
			select = 3;	
			leftTxt[0].setText("上升");
			leftTxt[1].setText("向左");
			leftTxt[2].setText("向右");
			leftTxt[3].setText("下降");
			rightTxt[0].setText("前進");
			rightTxt[1].setText("左轉");
			rightTxt[2].setText("右轉");
			rightTxt[3].setText("後退");
		}
		
		// data[0] is reset from select, so an out-of-range stored value, for example 7 on first
		// show, becomes 0 here and a later confirm would store 0.
		data[0] = (byte)select;
		
		// The highlight runs after the branches so that it marks whichever index select ended up
		// with, including the fallback case.
		for(int i=0; i<buttons.length; i++)
		{
			if(i == select)
				buttons[i].setBackgroundResource(R.drawable.state_box_fill);
			else
				buttons[i].setBackgroundResource(R.drawable.state_box);
		}
	}

	@Override
	public void onStop()
	{
		if(D) Log.d(TAG, "++ onStop ++");
		super.onStop();
	}
}
