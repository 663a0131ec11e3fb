/*
 * Binds one failsafe row (title, value text, switch and confirm button) to a channel's entry in
 * the second radio store and mirrors its changes to the transmitter. initSwitch must run first: it
 * looks up the views, picks the channel and shows the stored state before it attaches listeners,
 * so the initial display sends nothing. The switch enables the button. Each button click flips
 * reset, stores either the live channel position or the release value, and sends a 15-byte channel
 * frame when a device is connected.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.struct.Property;
import tw.com.pelvotix.a13.struct.Radio;
import tw.com.pelvotix.a13.struct.RadioDatas;
import tw.com.pelvotix.a13.struct.RadioDatas2;

public class FalisafeManager {
	public TextView title;
	public TextView value;
	public Switch btn_sw;
	public Button btn_confirm;
	private static final String TAG = "A13FalisafeManager";
	private static final boolean D = true;
	/**
	 * True while a position is captured; each confirm click flips it, and the switch reads it to
	 * release on turn-off.
	 */
	private boolean reset =false;
	private static final String UNIT_PERCENTAGE = "%";
	
	private Transmission trans;
	private RadioDatas2 radioDatas;
	private int paraName;
	private Property pro;	
	
	private Context mContext;
	private View v;
	public FalisafeManager(Context context, View view) {
		super();
		mContext = context;
		v = view;

	}
	public void initSwitch(int Name){
		title = (TextView)v.findViewById(R.id.title);
		value = (TextView)v.findViewById(R.id.value);
		btn_sw = (Switch)v.findViewById(R.id.btn_sw);
		btn_confirm = (Button)v.findViewById(R.id.btn_confirm);

		radioDatas = A13.getRadio2();
		trans = A13.getTransmission();
		paraName = Name;
		pro = radioDatas.getProperty(paraName);
		updateUI();

		btn_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				btn_confirm.setEnabled(isChecked);
				if(isChecked){
					value.setText("HOLD");
					btn_confirm.setAlpha(1f);
				}
				else{
					// A captured position is released on the transmitter, as the release click does.
					if (reset) btn_confirm.callOnClick();
					reset =false;
					value.setText("OFF");
					btn_confirm.setText(R.string.ppf3_confirm_title);
					btn_confirm.setAlpha(0.3f);
				}
			}
		});
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset = !reset;
				byte[] data = new byte[15];
				if(reset){
					RadioDatas radio = A13.getRadio();
					int val = (int)radio.get(paraName);
					// Stores the live channel position in pulse form, 1500 plus 5 per percent, so
					// 20 gives 1600 and -100 gives 1000.
					radioDatas.set(paraName,1500+val * 5);
					value.setText(val+UNIT_PERCENTAGE);
					btn_confirm.setText(R.string.ppf3_reposition_title);
					// Mark the selected channel with 2, the others with 0
					int name = Radio.CH1.Idx;
					// Bytes 1 to 14 follow the channels from CH1 upward, and byte 0 stays zero.
					// While disconnected, only local state changes.
					for (int i = 1; i < 15; i++) {
						if(name==paraName)data[i]=(byte)(2);
						else data[i]=(byte)(0);
						name += 1;
					}	
					if(A13.getDeviceConnectFlag())A13.getTransmission().SetParameter(11,2,data);
					
				}
				else {
					btn_confirm.setText(R.string.ppf3_confirm_title);
					// Release stores 4095 and marks the channel with 1 in the frame below, where a
					// capture marks it with 2.
					radioDatas.set(paraName,4095);
					value.setText("HOLD");
					
					int name = Radio.CH1.Idx;
					for (int i = 1; i < 15; i++) {
						if(name==paraName)data[i]=(byte)(1);
						else data[i]=(byte)(0);
						name += 1;
					}	
					if(A13.getDeviceConnectFlag())A13.getTransmission().SetParameter(11,2,data);
				}
			}
		});
	}
	public void updateUI(){
		float data = radioDatas.get(paraName);
		int val = (int) radioDatas.ParserMCUtoUI(paraName, data);
		// A converted value of 519 is shown as off. Any other value counts as a captured position,
		// shown as a percentage with the button set to reposition.
		if(val!=519){
			btn_confirm.setEnabled(true);
			btn_sw.setChecked(true);
			btn_confirm.setAlpha(1f);
			btn_confirm.setText(R.string.ppf3_reposition_title);
			reset = true;
			value.setText(val + UNIT_PERCENTAGE);
		}else {
			btn_confirm.setEnabled(false);
			btn_sw.setChecked(false);
			value.setText("OFF");
			btn_confirm.setAlpha(0.3f);
		}
	}
}
