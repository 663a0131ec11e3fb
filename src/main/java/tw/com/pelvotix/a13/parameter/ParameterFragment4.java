/*
 * Shows a receiver settings page with two tabs, bind and PWM mode, switched by toggling which
 * panel is visible and which tab button is highlighted. The bind button opens a warning dialog,
 * and confirming it while a device is connected sends a command with no payload and closes the
 * activity. The two PWM buttons store 0 or 1 in the shared parameter store and, when connected,
 * send a trainer frame built from the Host and Coach parameters. onStart re-reads the stored PWM
 * value so the highlighted PWM button matches it.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.SwitchManager;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class ParameterFragment4 extends Fragment {
	private static final boolean D = true;
	private static final String TAG = "A13ParameterFragment4";

	/**
	 * After a tab click exactly one of these panels is visible; which one shows first is set by
	 * the layout.
	 */
	private LinearLayout view_bind;
	private LinearLayout view_pwm;
	private Button btn_receiver;
	private Button btn_mode;
	private Button btn_bind;
	private Button btn_pwm1;
	private Button btn_pwm2;
	
	/**
	 * Holds btn_receiver's original drawable. Whichever tab button is deselected gets this
	 * drawable back.
	 */
	private Drawable background;
	private static final String checkedColor = "#F044A1ED";
	private static final String uncheckedColor = "#00000000";
	
	//++ OnCreate ++
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D) Log.d(TAG,"++ onCreate ++");
		super.onCreate(savedInstanceState);
	}

	//++ OnCreateView ++
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D) Log.d(TAG,"++ onCreateView ++");
		View v = inflater.inflate(R.layout.parameter_fragment4, container, false);

		btn_receiver = (Button) v.findViewById(R.id.btn_receiver);
		btn_mode = (Button) v.findViewById(R.id.btn_mode);
		btn_bind = (Button) v.findViewById(R.id.btn_bind);
		btn_pwm1 = (Button) v.findViewById(R.id.btn_pwm1);
		btn_pwm2 = (Button) v.findViewById(R.id.btn_pwm2);
		
		view_bind = (LinearLayout) v.findViewById(R.id.view_bind);
		view_pwm = (LinearLayout) v.findViewById(R.id.view_pwm);
		
		// Must be read before the next line recolours the button, otherwise the captured drawable
		// would be the solid colour.
		background = btn_receiver.getBackground();
        // The receiver tab starts out highlighted.
        btn_receiver.setBackgroundColor(Color.parseColor(checkedColor));

		btn_receiver.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_bind.setVisibility(View.VISIBLE);
				view_pwm.setVisibility(View.GONE);
				btn_receiver.setBackgroundColor(Color.parseColor(checkedColor));
				btn_mode.setBackground(background);
			}
		});
		
		btn_mode.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_bind.setVisibility(View.GONE);
				view_pwm.setVisibility(View.VISIBLE);				
				btn_receiver.setBackground(background);
				btn_mode.setBackgroundColor(Color.parseColor(checkedColor));
			}
		});
		
		btn_bind.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK goes to onClickBtnBinding; cancel has a null listener, so it only closes the
				// dialog. The framework FragmentManager is used because this DialogFragment is the
				// android.app class, not the support one.
				DialogFragment df = WarningDialog.newInstance(
						getString(R.string.temp_warning_title_1),
						getString(R.string.warning_bind_message),
						getString(R.string.temp_warning_ok), 
						onClickBtnBinding,
						getString(R.string.temp_warning_cancel), 
						null);
				df.show(getActivity().getFragmentManager(), "Warning_Dialog");
				
			}
		});
		
		btn_pwm1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The highlight changes at once, whether or not a device is connected.
				btn_pwm1.setBackgroundResource(R.drawable.state_box_fill);
				btn_pwm2.setBackgroundResource(R.drawable.state_box);
				
				// The choice is stored even when no device is connected, so onStart shows it the
				// next time. The frame is [0] Host, [1] Coach, [2] channel switch bits, [3] PWM.
				ParamDatas para = A13.getParameter();
				para.set(Param.PWM.Idx, 0.0f);
				byte[] data = SwitchManager.trainerFrame((int) para.get(Param.Host.Idx), (int) para.get(Param.Coach.Idx));

			  	// With no connection nothing is sent; the new value reaches the device only on a
			  	// later press made while connected.
			  	if (A13.getDeviceConnectFlag()) {
		    		A13.getTransmission().SetParameter(8, 2, data);
		    	}
			  	
			}
		});
		
		btn_pwm2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_pwm1.setBackgroundResource(R.drawable.state_box);
				btn_pwm2.setBackgroundResource(R.drawable.state_box_fill);
				
				// The same frame as btn_pwm1, except that PWM is 1.
				ParamDatas para = A13.getParameter();
				para.set(Param.PWM.Idx, 1.0f);
				byte[] data = SwitchManager.trainerFrame((int) para.get(Param.Host.Idx), (int) para.get(Param.Coach.Idx));

			  	if (A13.getDeviceConnectFlag()) {
		    		A13.getTransmission().SetParameter(8, 2, data);
		    	}
			}
		});		
		
		return v;
	}

	//++ OnStart ++
	@Override
	public void onStart() {
		if (D) Log.d(TAG,"++ onStart ++");
		super.onStart();
		
		ParamDatas para = A13.getParameter();
  		int name = Param.PWM.Idx;
  		// The cast truncates the float. 0 highlights pwm1, and any other value, e.g. 1 or 2,
  		// highlights pwm2.
  		int value = (int) para.get(name);
  		
  		if (value == 0) {
  			btn_pwm1.setBackgroundResource(R.drawable.state_box_fill);
			btn_pwm2.setBackgroundResource(R.drawable.state_box);
  		}
  		else {
  			btn_pwm1.setBackgroundResource(R.drawable.state_box);
			btn_pwm2.setBackgroundResource(R.drawable.state_box_fill);
  		}
  		
	}
	
    /**
     * When connected, sends the bind command with an empty payload, then finishes the host
     * activity; the send comes first because finish tears down the screen. When not connected, the
     * click does nothing further.
     */
    private DialogInterface.OnClickListener onClickBtnBinding = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			  if (A13.getDeviceConnectFlag()) {
				  byte[] data = {};
				  A13.getTransmission().SetParameter(1, 1, data);
				  getActivity().finish();
			  }
		}
    };

	@Override
	public void onDestroy() {
		if (D) Log.d(TAG,"++ onDestroy ++");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if (D) Log.d(TAG,"++ onStop ++");
		// No cleanup is needed here because this fragment registers no receivers.
		super.onStop();
	}	
}
