/*
 * Drives a value label, a seek bar and plus/minus buttons inside a given view, for either a radio
 * setting or a parameter. initRadioBar reads a radio property, converts its MCU range to UI units
 * and shows a read-only, range-checked value. initParameterBar and initVerticalParameterBar do the
 * same for a parameter and also wire up the buttons. Taps step the shared subtrim field by one and
 * holds repeat with growing speed; each change is stored through para.set and, for the four trim
 * parameters while a device is connected, sent as four bytes through Transmission. One init method
 * must run before the update, move and setEnable methods, since they use the views it looks up.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Parser;
import tw.com.pelvotix.a13.struct.Property;
import tw.com.pelvotix.a13.struct.RadioDatas;

public class SubtrimManager {
	private static final String TAG = "A13SubtrimManager";
	private static final boolean D = true;
	private static final String UNIT_PERCENTAGE = "%";
	/**
	 * Suffix appended to the radio bar's number; it is public, so callers may replace it before
	 * values are shown.
	 */
	public String unit = UNIT_PERCENTAGE;
	
	/*--------------參數長按控制參數--------------*/
	private static final int REPEAT_EDGE_1				= 10;
	private static final int REPEAT_EDGE_2				= 30;
	private static final int REPEAT_EDGE_3				= 50;
	private static final int REPEAT_EDGE_4				= 80;
	
	/**
	 * Step per repeat tick: n starts at level 1, becomes 2 once the tick count reaches
	 * REPEAT_EDGE_3 and 3 at REPEAT_EDGE_4.
	 */
	private static final int REPEAT_N_LEVEL_1			= 1;
	private static final int REPEAT_N_LEVEL_2			= 2;
	private static final int REPEAT_N_LEVEL_3			= 3;
	
	/**
	 * Delays in milliseconds: the first repeat waits REPEAT_TIME_START after the press, later
	 * ticks wait 100, then 60 from tick REPEAT_EDGE_1 and 20 from tick REPEAT_EDGE_2. For example,
	 * the tenth tick lands 500 + 9 × 100 = 1400 ms after touch-down.
	 */
	private static final int REPEAT_TIME_START			= 500;
	private static final int REPEAT_TIME_LEVEL_1		= 100;
	private static final int REPEAT_TIME_LEVEL_2		= 60;
	private static final int REPEAT_TIME_LEVEL_3		= 20;
	
	public TextView value;
	public SeekBar seekBar;
	public VerticalSeekBar verticalSeekBar;
	public Button btnPlus, btnMinus;
	
	/**
	 * Range of the bar in UI units; progress is a UI value minus uiMin, so progress 0 means uiMin.
	 */
	private int uiMin, uiMax;
	private int oldsign;
	
	private RadioDatas radioDatas;
	private int radioName;
	private Property proRadio;
	
	/**
	 * Current parameter value in stored (MCU) units, shared by every button listener; each tap or
	 * repeat tick changes it and then writes it through para.set.
	 */
	private int subtrim;
	private ParamDatas para;
	private int paraName;
	private Property proPara;
	private Transmission trans;	
	private Context mContext;
	private View v;
	/**
	 * Only keeps the context and the view; the widgets are looked up later by whichever init
	 * method is called.
	 */
	public SubtrimManager(Context context,View view){
		this.mContext = context;
		this.v = view;
	}
	
	
	/**
	 * The bar is disabled so it cannot be dragged and only displays the value; setMax gets the
	 * absolute span, so the maximum is never negative.
	 */
	public void initRadioBar(int Name){
		value = (TextView) v.findViewById(R.id.sbr_value);
		seekBar = (SeekBar) v.findViewById(R.id.sbr_seekbar);
		seekBar.setEnabled(false);
		
		radioDatas = A13.getRadio();
		radioName = Name;
		proRadio = radioDatas.getProperty(radioName);
		uiMin = (int) radioDatas.ParserMCUtoUI(radioName, proRadio.minValue);
		uiMax = (int) radioDatas.ParserMCUtoUI(radioName,proRadio.maxValue);
		seekBar.setMax(Math.abs(uiMax-uiMin));
		// Starts from the property's default rather than the stored value; updateRadioBarValue
		// shows the stored one.
		setRadioBarValue(proRadio.getDefaultValue());
	}
	
	/**
	 * Re-reads the stored radio value and redraws it; needs initRadioBar first for radioDatas and
	 * radioName.
	 */
	public void updateRadioBarValue(){
		setRadioBarValue(radioDatas.get(radioName));
	}	
	/**
	 * Duration 0 shifts the bar 90 pixels at once instead of animating; the translation is
	 * absolute, so repeated calls do not add up.
	 */
	public void moveLeft(){
		seekBar.animate().translationX(-90.0f).setDuration(0).start();
	}
	public void moveRight(){
		seekBar.animate().translationX(90.0f).setDuration(0).start();
	}
	/**
	 * Converts the stored value to UI units, then clamps the bar position and marks out-of-range
	 * values. Example: with uiMin -100 and uiMax 100 the bar max is 200; a value of 150 gives
	 * progress 250, so the bar is pinned at 200 and the label turns red while still reading 150%.
	 */
	private void setRadioBarValue(float data) {
		int val = (int) radioDatas.ParserMCUtoUI(radioName,data);
		value.setText(String.valueOf(val)+unit);
		int progress = val - uiMin;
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
	 * A single-space error text shows the TextView's error indicator with blank text; null removes
	 * it.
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
	/**
	 * Bounds are rounded rather than truncated, so a converted 99.6 becomes 100. The initial
	 * progress comes from the converted current value, while the label shows the raw stored
	 * number.
	 */
	public void initParameterBar(int Name){
		value = (TextView) v.findViewById(R.id.sbr_value);
		seekBar = (SeekBar) v.findViewById(R.id.sbr_seekbar);
		seekBar.setEnabled(false);
		btnPlus = (Button) v.findViewById(R.id.sb_plus);
		btnMinus = (Button) v.findViewById(R.id.sb_minus);
		
		para = A13.getParameter();
		trans = A13.getTransmission();
		paraName = Name;
		proPara = para.getProperty(paraName);
		uiMin = (int) Math.round(para.ParserMCUtoUI(paraName,proPara.minValue));
		uiMax = (int) Math.round(para.ParserMCUtoUI(paraName,proPara.maxValue));
		seekBar.setMax(uiMax - uiMin);
		
		int progress;
		// subtrim is seeded from the stored value, so button steps start from what para currently
		// holds.
		subtrim = (int) para.get(paraName);
		int val = (int) para.round(para.ParserMCUtoUI(paraName, subtrim), 1);
		progress = val - uiMin;
		seekBar.setProgress(progress);			
		value.setText(""+subtrim);	
		
		// A tap raises subtrim by one unless it already reached the property maximum, then
		// refreshes the label, moves the bar to subtrim plus 120 and stores the value.
		btnPlus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(subtrim < proPara.maxValue){
					subtrim++;
				}
				value.setText(""+subtrim);
				seekBar.setProgress(subtrim + 120);
				para.set(paraName, subtrim);
				// For the four trim parameters the whole trim group is sent together: the loop
				// reads the four consecutive indices starting at Ail_Trim.Idx, puts the new
				// subtrim at its own index and stored values elsewhere, each cast to a byte,
				// keeping its low eight bits. With no device connected nothing is sent, but the
				// value is still stored.
				if(paraName == Param.Ail_Trim.Idx || paraName == Param.Ele_Trim.Idx || 
					 paraName == Param.Thr_Trim.Idx || paraName == Param.Rud_Trim.Idx ){
				  byte[] fdata = new byte[4];
					int idx = Param.Ail_Trim.Idx;
					for(int i = 0 ; i < fdata.length ; i ++){
						if(idx == paraName)
						   fdata[i] = (byte)subtrim;
						else
						   fdata[i] = (byte)para.get(idx);
					   idx++;
					}
					if(A13.getDeviceConnectFlag()) {
						trans.SetParameter(6,2,fdata);
					}
				}
			}
		});
		
		// Press-and-hold repeat for the plus button; handler, delay, step and tick count live in
		// this listener, so each button accelerates on its own.
		btnPlus.setOnTouchListener(new View.OnTouchListener() {
			private Handler mHandler = null;

			private int delayTime = REPEAT_TIME_LEVEL_1;
			private int n = REPEAT_N_LEVEL_1;
			private int count = 0;

			Runnable mAction = new Runnable() {

				@Override
				public void run() {
					// Each tick first advances count and may switch to a shorter delay or larger
					// step, then raises subtrim by n, clamped to the maximum: with max 120,
					// subtrim 119 and n 3 the result is 120.
					switch (++count) {
					case REPEAT_EDGE_1:
						delayTime = REPEAT_TIME_LEVEL_2;
						break;
					case REPEAT_EDGE_2:
						delayTime = REPEAT_TIME_LEVEL_3;
						break;
					case REPEAT_EDGE_3:
						n = REPEAT_N_LEVEL_2;
						break;
					case REPEAT_EDGE_4:
						n = REPEAT_N_LEVEL_3;
						break;
					}
					if(subtrim < proPara.maxValue){
						subtrim = Math.min(subtrim + n, (int) proPara.maxValue);
					}else{
						subtrim = (int) proPara.maxValue;
					}
					value.setText(""+subtrim);
					seekBar.setProgress(subtrim + 120);
					// Rescheduling itself keeps the repeat going until the touch ends and
					// removeCallbacks drops the pending run.
					mHandler.postDelayed(this, delayTime);
					para.set(paraName, subtrim);
					if(paraName == Param.Ail_Trim.Idx || paraName == Param.Ele_Trim.Idx || 
						 paraName == Param.Thr_Trim.Idx || paraName == Param.Rud_Trim.Idx ){
						byte[] fdata = new byte[4];
						int idx = Param.Ail_Trim.Idx;
						for(int i = 0 ; i < fdata.length ; i ++){
							if(idx == paraName)
							   fdata[i] = (byte)subtrim;
							else
							   fdata[i] = (byte)para.get(idx);
						   idx++;
						}
						if(A13.getDeviceConnectFlag()) {
							trans.SetParameter(6,2,fdata);
						}
					}
				}
			};
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A second down while a repeat is pending is consumed and ignored, so only one
					// runnable chain exists. The Handler is created on the thread delivering touch
					// events, so the runnable runs there too and may update the views.
					if (mHandler != null) return true;
					mHandler = new Handler();
					mHandler.postDelayed(mAction, REPEAT_TIME_START);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					// Stopping clears the handler and resets count, step and delay, so the next
					// hold starts slow again; the final value is stored once more.
					if (mHandler == null) return true;
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					count = 0;
					n = REPEAT_N_LEVEL_1;
					delayTime = REPEAT_TIME_LEVEL_1;
					para.set(paraName, subtrim);
					break;
				}
				}
				// Not consumed, so the button still delivers its click
				return false;
			}

		});
		
		// Mirror of the plus tap: lowers subtrim by one unless it is already at the property
		// minimum, then updates and sends the same way.
		btnMinus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(subtrim > proPara.minValue){
					subtrim--;
				}
				value.setText(""+subtrim);
				seekBar.setProgress(subtrim + 120);

				para.set(paraName, subtrim);
				if(paraName == Param.Ail_Trim.Idx || paraName == Param.Ele_Trim.Idx || 
					 paraName == Param.Thr_Trim.Idx || paraName == Param.Rud_Trim.Idx ){
				 byte[] fdata = new byte[4];
					int idx = Param.Ail_Trim.Idx;
					for(int i = 0 ; i < fdata.length ; i ++){
						if(idx == paraName)
						   fdata[i] = (byte)subtrim;
						else
						   fdata[i] = (byte)para.get(idx);
					   idx++;
					}
					if(A13.getDeviceConnectFlag()) {
						trans.SetParameter(6,2,fdata);
					}
				}
			}
		});
		
		// Same acceleration as the plus hold, stepping down and clamping at the minimum with
		// Math.max.
		btnMinus.setOnTouchListener(new View.OnTouchListener() {
			private Handler mHandler = null;
			private int delayTime = REPEAT_TIME_LEVEL_1;
			private int n = REPEAT_N_LEVEL_1;
			private int count = 0;
			
			Runnable mAction = new Runnable() {
				@Override
				public void run() {
					switch (++count) {
					case REPEAT_EDGE_1:
						delayTime = REPEAT_TIME_LEVEL_2;
						break;
					case REPEAT_EDGE_2:
						delayTime = REPEAT_TIME_LEVEL_3;
						break;
					case REPEAT_EDGE_3:
						n = REPEAT_N_LEVEL_2;
						break;
					case REPEAT_EDGE_4:
						n = REPEAT_N_LEVEL_3;
						break;
					}
					// Example: min -120, subtrim -118 and n 3 give max(-121, -120) = -120.
					if(subtrim > proPara.minValue){
						subtrim = Math.max(subtrim - n, (int) proPara.minValue);
					}else{
						subtrim = (int) proPara.minValue;
					}
					value.setText(""+subtrim);
					seekBar.setProgress(subtrim + 120);
					mHandler.postDelayed(this, delayTime);
					
					para.set(paraName, subtrim);
					if(paraName == Param.Ail_Trim.Idx || paraName == Param.Ele_Trim.Idx || 
						 paraName == Param.Thr_Trim.Idx || paraName == Param.Rud_Trim.Idx ){
						byte[] fdata = new byte[4];
						int idx = Param.Ail_Trim.Idx;
						for(int i = 0 ; i < fdata.length ; i ++){
							if(idx == paraName)
							   fdata[i] = (byte)subtrim;
							else
							   fdata[i] = (byte)para.get(idx);
						   idx++;
						}
						if(A13.getDeviceConnectFlag()) {
							trans.SetParameter(6,2,fdata);
						}
					}
				}
			};
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (mHandler != null) return true;
					mHandler = new Handler();
					mHandler.postDelayed(mAction, REPEAT_TIME_START);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if (mHandler == null) return true;
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					count = 0;
	            delayTime = REPEAT_TIME_LEVEL_1;
	            n  = REPEAT_N_LEVEL_1;
					para.set(paraName, subtrim);
					break;
				}
				}
				return false;
			}
		});
	
	}
	/**
	 * Same flow as initParameterBar but on a VerticalSeekBar looked up under the same id; each
	 * button update also calls btnChange on that bar after setting its progress.
	 */
	public void initVerticalParameterBar(int Name){
		value = (TextView) v.findViewById(R.id.sbr_value);
		verticalSeekBar = (VerticalSeekBar) v.findViewById(R.id.sbr_seekbar);
		verticalSeekBar.setEnabled(false);
		btnPlus = (Button) v.findViewById(R.id.sb_plus);
		btnMinus = (Button) v.findViewById(R.id.sb_minus);
		
		para = A13.getParameter();
		trans = A13.getTransmission();
		paraName = Name;
		proPara = para.getProperty(paraName);
		uiMin = (int) Math.round(para.ParserMCUtoUI(paraName,proPara.minValue));
		uiMax = (int) Math.round(para.ParserMCUtoUI(paraName,proPara.maxValue));
		verticalSeekBar.setMax(uiMax - uiMin);
		
		int progress;
		subtrim = (int) para.get(paraName);
		int val = (int) para.round(para.ParserMCUtoUI(paraName, subtrim), 1);
		progress = val - uiMin;
		verticalSeekBar.setProgress(progress);			
		value.setText(""+subtrim);	
		
		btnPlus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(subtrim < proPara.maxValue){
					subtrim++;
				}
				value.setText(""+subtrim);
				verticalSeekBar.setProgress(subtrim + 120);
				verticalSeekBar.btnChange();
				para.set(paraName, subtrim);
				if(paraName == Param.Ail_Trim.Idx || paraName == Param.Ele_Trim.Idx || 
					 paraName == Param.Thr_Trim.Idx || paraName == Param.Rud_Trim.Idx ){
				  byte[] fdata = new byte[4];
					int idx = Param.Ail_Trim.Idx;
					for(int i = 0 ; i < fdata.length ; i ++){
						if(idx == paraName)
						   fdata[i] = (byte)subtrim;
						else
						   fdata[i] = (byte)para.get(idx);
					   idx++;
					}
					if(A13.getDeviceConnectFlag()) {
						trans.SetParameter(6,2,fdata);
					}
				}
			}
		});
		
		btnPlus.setOnTouchListener(new View.OnTouchListener() {
			private Handler mHandler = null;

			private int delayTime = REPEAT_TIME_LEVEL_1;
			private int n = REPEAT_N_LEVEL_1;
			private int count = 0;

			Runnable mAction = new Runnable() {

				@Override
				public void run() {
					switch (++count) {
					case REPEAT_EDGE_1:
						delayTime = REPEAT_TIME_LEVEL_2;
						break;
					case REPEAT_EDGE_2:
						delayTime = REPEAT_TIME_LEVEL_3;
						break;
					case REPEAT_EDGE_3:
						n = REPEAT_N_LEVEL_2;
						break;
					case REPEAT_EDGE_4:
						n = REPEAT_N_LEVEL_3;
						break;
					}
					if(subtrim < proPara.maxValue){
						subtrim = Math.min(subtrim + n, (int) proPara.maxValue);
					}else{
						subtrim = (int) proPara.maxValue;
					}
					value.setText(""+subtrim);
					verticalSeekBar.setProgress(subtrim + 120);
					verticalSeekBar.btnChange();
					mHandler.postDelayed(this, delayTime);
					para.set(paraName, subtrim);
					if(paraName == Param.Ail_Trim.Idx || paraName == Param.Ele_Trim.Idx || 
						 paraName == Param.Thr_Trim.Idx || paraName == Param.Rud_Trim.Idx ){
						byte[] fdata = new byte[4];
						int idx = Param.Ail_Trim.Idx;
						for(int i = 0 ; i < fdata.length ; i ++){
							if(idx == paraName)
							   fdata[i] = (byte)subtrim;
							else
							   fdata[i] = (byte)para.get(idx);
						   idx++;
						}
						if(A13.getDeviceConnectFlag()) {
							trans.SetParameter(6,2,fdata);
						}
					}
				}
			};
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (mHandler != null) return true;
					mHandler = new Handler();
					mHandler.postDelayed(mAction, REPEAT_TIME_START);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if (mHandler == null) return true;
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					count = 0;
					n = REPEAT_N_LEVEL_1;
					delayTime = REPEAT_TIME_LEVEL_1;
					para.set(paraName, subtrim);
					break;
				}
				}
				return false;
			}

		});
		
		btnMinus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(subtrim > proPara.minValue){
					subtrim--;
				}
				value.setText(""+subtrim);
				verticalSeekBar.setProgress(subtrim + 120);
				verticalSeekBar.btnChange();
				para.set(paraName, subtrim);
				if(paraName == Param.Ail_Trim.Idx || paraName == Param.Ele_Trim.Idx || 
					 paraName == Param.Thr_Trim.Idx || paraName == Param.Rud_Trim.Idx ){
				 byte[] fdata = new byte[4];
					int idx = Param.Ail_Trim.Idx;
					for(int i = 0 ; i < fdata.length ; i ++){
						if(idx == paraName)
						   fdata[i] = (byte)subtrim;
						else
						   fdata[i] = (byte)para.get(idx);
					   idx++;
					}
					if(A13.getDeviceConnectFlag()) {
						trans.SetParameter(6,2,fdata);
					}
				}
			}
		});
		
		btnMinus.setOnTouchListener(new View.OnTouchListener() {
			private Handler mHandler = null;
			private int delayTime = REPEAT_TIME_LEVEL_1;
			private int n = REPEAT_N_LEVEL_1;
			private int count = 0;
			
			Runnable mAction = new Runnable() {
				@Override
				public void run() {
					switch (++count) {
					case REPEAT_EDGE_1:
						delayTime = REPEAT_TIME_LEVEL_2;
						break;
					case REPEAT_EDGE_2:
						delayTime = REPEAT_TIME_LEVEL_3;
						break;
					case REPEAT_EDGE_3:
						n = REPEAT_N_LEVEL_2;
						break;
					case REPEAT_EDGE_4:
						n = REPEAT_N_LEVEL_3;
						break;
					}
					if(subtrim > proPara.minValue){
						subtrim = Math.max(subtrim - n, (int) proPara.minValue);
					}else{
						subtrim = (int) proPara.minValue;
					}
					value.setText(""+subtrim);
					verticalSeekBar.setProgress(subtrim + 120);
					verticalSeekBar.btnChange();
					mHandler.postDelayed(this, delayTime);
					
					para.set(paraName, subtrim);
					if(paraName == Param.Ail_Trim.Idx || paraName == Param.Ele_Trim.Idx || 
						 paraName == Param.Thr_Trim.Idx || paraName == Param.Rud_Trim.Idx ){
						byte[] fdata = new byte[4];
						int idx = Param.Ail_Trim.Idx;
						for(int i = 0 ; i < fdata.length ; i ++){
							if(idx == paraName)
							   fdata[i] = (byte)subtrim;
							else
							   fdata[i] = (byte)para.get(idx);
						   idx++;
						}
						if(A13.getDeviceConnectFlag()) {
							trans.SetParameter(6,2,fdata);
						}
					}
				}
			};
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (mHandler != null) return true;
					mHandler = new Handler();
					mHandler.postDelayed(mAction, REPEAT_TIME_START);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if (mHandler == null) return true;
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					count = 0;
	          delayTime = REPEAT_TIME_LEVEL_1;
	          n  = REPEAT_N_LEVEL_1;
					para.set(paraName, subtrim);
					break;
				}
				}
				return false;
			}
		});
	
	}
	/**
	 * The buttons are only assigned by the two parameter init methods, so one of them must run
	 * first; disabled buttons are dimmed to 30% opacity.
	 */
	public void setEnable(boolean enable) {
		float click = 1.0f;
		float unclick = 0.3f;
    btnPlus.setEnabled(enable);
    btnMinus.setEnabled(enable);
    if (enable) {
        btnPlus.setAlpha(click);
        btnMinus.setAlpha(click);
    } else {
        btnPlus.setAlpha(unclick);
        btnMinus.setAlpha(unclick);
    }
	}
	/**
	 * Packs each value as two bytes: values are cut to whole numbers and then to shorts, so
	 * 70000.9 becomes 70000 and then 4464. Parser.ShortToByteArray turns them into bytes, which
	 * are then passed to Parser.SwapByteArrayOrderType with 2, the byte width of a short.
	 */
	private byte[] IntArrayToByteArray(float[] Data){
		byte[] bs = new byte[Data.length *2 ];
		short[] cdata = new short[Data.length];
		// Truncate each value to a short
		for(int i =0 ; i<cdata.length;i++)
			cdata[i] = (short) ((int)Data[i]); 
		bs = Parser.ShortToByteArray(cdata);
		bs = Parser.SwapByteArrayOrderType(bs, 2);
		return bs;
	}
	/**
	 * Same packing for floats at four bytes each, through Parser.FloatArrayToByteArray and then
	 * SwapByteArrayOrderType with 4.
	 */
	private byte[] floatArrayToByteArray(float[] floatdata){
		byte[] bs = new byte[floatdata.length *4 ];
		bs = Parser.FloatArrayToByteArray(floatdata);
		bs = Parser.SwapByteArrayOrderType(bs, 4);
		return bs;
	}
}
