/*
 * Drives two independent widgets in a monitor row. initRadioBarTitleCheckBox binds a switch to a
 * reverse flag in the parameter store; each toggle stores the flag and, when a device is
 * connected, sends all reverse flags as a two-byte bitmask. initRadioBar binds a disabled seek bar
 * and value text to a live channel in the radio store, scaled to the channel's range.
 * updateRadioBarValue refreshes that bar and must follow initRadioBar, which sets the fields it
 * uses.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Property;
import tw.com.pelvotix.a13.struct.RadioDatas;

public class RadioMonitorManager {
	private static final String TAG = "A13RadioMonitorManager";
	private static final boolean D = true;

	private static final int REPEAT_TIME_START = 500;
	private static final int REPEAT_TIME_LEVEL_1 = 100;
	private static final int REPEAT_TIME_LEVEL_2 = 60;
	private static final int REPEAT_TIME_LEVEL_3 = 20;
	private static final int REPEAT_N_LEVEL_1 = 1;
	private static final int REPEAT_N_LEVEL_2 = 2;
	private static final int REPEAT_N_LEVEL_3 = 3;
	private static final int REPEAT_EDGE_1 = 10;
	private static final int REPEAT_EDGE_2 = 30;
	private static final int REPEAT_EDGE_3 = 50;
	private static final int REPEAT_EDGE_4 = 80;

	public TextView title;
	public TextView value;
	public SeekBar seekBar;
	public Button btn_reverse;
	public Switch btn_sw;
	private boolean checkBoxFlag = false;

	private static final String UNIT_PERCENTAGE = "%";
	public String unit = UNIT_PERCENTAGE;

	private RadioDatas radioDatas;
	private ParamDatas para;
	
	private int radioName;
	private int paraName;
	private Property pro;
	private int uiMin;
	private int uiMax;
	private Context mContext;
	private View v;

	public RadioMonitorManager(Context cxt, View vew) {
		super();
		mContext = cxt;
		v = vew;

	}

	/**
	 * The switch state is set before the listener is attached, so opening the row sends nothing.
	 */
	public void initRadioBarTitleCheckBox(int Name) {

		paraName = Name;
		para = A13.getParameter();

		btn_sw = (Switch) v.findViewById(R.id.btn_sw);
		btn_sw.setVisibility(View.VISIBLE);
		updateRadioBarTitleCheckBox();
		
		btn_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					float data = para.ParserUItoMCU(paraName, 1f);
					para.set(paraName, data);
				} else {
					float data = para.ParserUItoMCU(paraName, 0f);
					para.set(paraName, data);
				}
				// Pack the reverse flags of 14 channels into two bitmask bytes
				int name = Param.Ch1_Rev.Idx;
				byte[] data = new byte[2];
				// The first loop puts Ch1_Rev and the next seven flags in bits 0 to 7 of the first
				// byte; the second continues with six more flags in bits 0 to 5 of the second
				// byte. If only the third flag is set, the bytes are 4 and 0.
				for (int i = 0; i < 8; i++) {
					if(i!=0)name += 1;
					float value = para.get(name);
					if (value==0) {
						data[0] &= ~(1<<i);
					}
					else {
						data[0] |= (1<<i);
					}
				}
				for (int i = 0; i < 6; i++) {
					name += 1;
					float value = para.get(name);
					if (value==0) {
						data[1] &= ~(1<<i);
					}
					else {
						data[1] |= (1<<i);
					}
				}
				if(A13.getDeviceConnectFlag())A13.getTransmission().SetParameter(2,2,data);
			}
		});
	}

	/**
	 * Any nonzero converted flag shows as checked. Once the listener is attached, a change of
	 * checked state here also fires it and resends the flags.
	 */
	public void updateRadioBarTitleCheckBox() {
		float data = para.get(paraName);
		if(para.ParserMCUtoUI(paraName, data)==0d)
			btn_sw.setChecked(false);
		else btn_sw.setChecked(true);
	}
	
	public void initRadioBar(int Name) {

		title = (TextView) v.findViewById(R.id.sbr_title);
		value = (TextView) v.findViewById(R.id.sbr_value);
		seekBar = (SeekBar) v.findViewById(R.id.sbr_seekbar);
		// Display only: the bar follows channel values and takes no input.
		seekBar.setEnabled(false);

		radioDatas = A13.getRadio();
		radioName = Name;
		pro = radioDatas.getProperty(radioName);
		uiMin = (int) radioDatas.ParserMCUtoUI(radioName, pro.minValue);
		uiMax = (int) radioDatas.ParserMCUtoUI(radioName, pro.maxValue);
		// The bar runs from 0 to the span of the UI range, and progress is the value minus uiMin.
		seekBar.setMax(Math.abs(uiMax - uiMin));
		this.setRadioBarValue(pro.getDefaultValue());
	}

	public void updateRadioBarValue() {
		this.setRadioBarValue(radioDatas.get(radioName));
	}

	private void setRadioBarValue(float data) {
		int val = (int) radioDatas.ParserMCUtoUI(radioName, data);
		value.setText(String.valueOf(val) + unit);
		// With a UI range of -100 to 100 (max 200), a value of 30 gives progress 130. A value of
		// 120 gives 220, which is clamped to 200 and flagged.
		final int progress = val - uiMin;
		if (progress > seekBar.getMax()) {
			seekBar.setProgress(seekBar.getMax());
			setRadioError(true);
		} else if (progress < 0) {
			seekBar.setProgress(0);
			setRadioError(true);
		} else {
			seekBar.setProgress(progress);
			setRadioError(false);
		}
	}

	/**
	 * Marks out-of-range values: a blank error message shows the error indicator and the text
	 * turns red; a value back in range clears both.
	 */
	private void setRadioError(boolean enable) {
		if (enable) {
			value.setError(" ");
			value.setTextColor(Color.RED);
		} else {

			value.setError(null);
			value.setTextColor(Color.BLACK);
		}
	}

}
