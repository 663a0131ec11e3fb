package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Parser;
import tw.com.pelvotix.a13.struct.Property;
import tw.com.pelvotix.a13.struct.RadioDatas;

/**
 * Each instance drives one row; the public view fields stay null until the init method for that
 * row kind has found them, and the update and enable methods use them without null checks.
 */
public class SeekbarManager {
	private static final String TAG = "MRSSeekbarManager";
	private static final boolean D = true;
	
	/**
	 * btnPlus and btnMinus are looked up only by initParameterBar, so on a row set up with
	 * initRadioBar they stay null.
	 */
	public Button btnPlus;
	public Button btnMinus;
	public ImageButton btnQuestion;
	/**
	 * seekBar, title and the text fields are filled by whichever init method runs, from sbr_ ids
	 * for a radio row or sb_ ids for a parameter row.
	 */
	public SeekBar seekBar;
    public TextView title;
    public TextView value;
    public TextView minText;
    public TextView maxText;
    public TextView minValue;
    public TextView maxValue;
    /**
     * checkBoxText, checkBoxArea and btn_sw are filled only by initRadioBarTitleCheckBox, which
     * must therefore run before setEnableSwitch.
     */
    public TextView checkBoxText;
    public RelativeLayout titleArea;
    public LinearLayout maxminTextArea;
    public LinearLayout checkBoxArea;
    public Switch btn_sw;
    
    /**
     * Hold-to-repeat timing. The first step comes REPEAT_TIME_START ms after the press, then steps
     * of REPEAT_N_LEVEL_* units follow every REPEAT_TIME_LEVEL_* ms. The REPEAT_EDGE_* tick counts
     * mark where the interval shortens (ticks 10 and 30) and where the step grows (ticks 50 and
     * 80). Example: tick 1 fires at 500 ms and tick 10 at 500 + 9 × 100 = 1400 ms; tick 10 sets
     * the 60 ms interval, so tick 11 fires at 1460 ms.
     */
    private static final int REPEAT_TIME_START = 500;
    private static final int REPEAT_N_LEVEL_1 = 1;
    private static final int REPEAT_N_LEVEL_2 = 2;
    private static final int REPEAT_N_LEVEL_3 = 3;
    private static final int REPEAT_TIME_LEVEL_1 = 100;
    private static final int REPEAT_TIME_LEVEL_2 = 60;
    private static final int REPEAT_TIME_LEVEL_3 = 20;
    private static final int REPEAT_EDGE_1 = 10;
    private static final int REPEAT_EDGE_2 = 30;
    private static final int REPEAT_EDGE_3 = 50;
    private static final int REPEAT_EDGE_4 = 80;
    
  	private static final String UNIT_PERCENTAGE = "%";
   	
  	/**
  	 * Parameter table used by parameter rows and by the title switch; radio rows read radioDatas
  	 * instead.
  	 */
  	private ParamDatas   para;
  	private RadioDatas   radioDatas;
  	/**
  	 * Property of the row's entry; its minValue is added back whenever a thumb position is turned
  	 * into a stored value, and its min/max bound the bar.
  	 */
  	private Property     pro;
    /**
     * Captured once in initParameterBar for the slider and buttons; the switch listener asks A13
     * for the transmission at each send instead.
     */
    private Transmission trans;
    /**
     * paraName indexes para for the slider, radioName indexes radioDatas, and paraName2 indexes
     * para for the title switch; all three are 0 until an init method sets them.
     */
    private int          paraName = 0;
    private int          radioName = 0;
    private int          paraName2 = 0;
    /**
     * Suffix appended to every number the row shows; initParameterBar replaces it with its Unit
     * argument, while a radio row keeps the percent sign.
     */
    public  String       unit = UNIT_PERCENTAGE;
    /**
     * uiMin and uiMax are the property's min and max converted to display units; progress is
     * always display value minus uiMin, so progress 0 stands for uiMin.
     */
    private int          uiMin;
    private int          uiMax;
    private int          oldsign;// last accepted progress, used to reject large jumps while dragging
    
    /**
     * Curve views redrawn while a curve point moves: curveview serves the Postion and Pit_Idle
     * groups, and curveview2 serves the Thr_Postion and Thr_Idle groups. Each stays null unless
     * the matching constructor supplied it.
     */
    public CurveView  curveview;
    public CurveView2 curveview2;
    /**
     * Root view that the init methods search for the row's child views.
     */
    private View      v;
    private Context   mContext;

    /**
     * Constructor for rows that draw no curve; both curve fields stay null, so it must not be used
     * for a curve-point entry.
     */
    public SeekbarManager(Context context, View view) {
    	mContext = context;
    	v = view;
	}
    
	/**
	 * Constructor for throttle-curve rows; only curveview2 is set.
	 */
	public SeekbarManager(Context context, View view, CurveView2 curveview2) {
		mContext = context;
		v = view;
		this.curveview2 = curveview2;
	}	
	
	/**
	 * Constructor for pitch-curve rows; only curveview is set.
	 */
	public SeekbarManager(Context context, View view, CurveView cv) {
		mContext = context;
		v = view;
		curveview = cv;
	}	
        
    /**
     * Sets up a read-only row for radio entry Name. It looks up the sbr_ views, disables the
     * seekbar so it can only display, derives the bar range from the radio property, and shows the
     * property's default until updateRadioBarValue brings in live data.
     */
    public void initRadioBar(int Name) {
        title       = (TextView) v.findViewById(R.id.sbr_title);
        minText     = (TextView) v.findViewById(R.id.sbr_min_text);
        maxText     = (TextView) v.findViewById(R.id.sbr_max_text);
        minValue    = (TextView) v.findViewById(R.id.sbr_min_value);
        maxValue    = (TextView) v.findViewById(R.id.sbr_max_value); 
        value       = (TextView) v.findViewById(R.id.sbr_value);
        seekBar     = (SeekBar)  v.findViewById(R.id.sbr_seekbar);
        seekBar.setEnabled(false);
        
        radioDatas = A13.getRadio();
        radioName = Name; 

        pro = radioDatas.getProperty(radioName);
     
        // The casts truncate toward zero, unlike the rounding in initParameterBar; a converted
        // 99.7 gives 99 here but 100 there.
        uiMin = (int) radioDatas.ParserMCUtoUI(radioName, pro.minValue);
        uiMax = (int) radioDatas.ParserMCUtoUI(radioName, pro.maxValue);
        
        // Math.abs keeps the bar length non-negative even when the converted max comes out below
        // the converted min.
        seekBar.setMax(Math.abs(uiMax - uiMin));
        minValue.setText(String.valueOf(uiMin)    + unit);
        maxValue.setText(String.valueOf(uiMax)    + unit);
        // The default is shown first, not the current radio value, so the row reads the default
        // until the first update call.
        float data = pro.getDefaultValue();
        setRadioBarValue(data);
    }
    
    /**
     * Refreshes the row from the latest radioDatas value for radioName; initRadioBar must have
     * run, because radioDatas, uiMin and the views are set there.
     */
    public void updateRadioBarValue() {
    	float data = radioDatas.get(radioName);
    	setRadioBarValue(data);
    }
    
    /**
     * Converts a raw radio value to display units, writes the text, and places the thumb at val −
     * uiMin. A position past either end is clamped and the text is flagged red. Example: uiMin
     * −100 and uiMax 100 give max 200, and val 120 gives progress 220, so the thumb sits at 200
     * while the text reads 120 in red.
     */
    private void setRadioBarValue(float data) {
        int val = (int) radioDatas.ParserMCUtoUI(radioName, data);
        value.setText(String.valueOf(val) + unit);
        int progress = val - uiMin;
        
        if(progress > seekBar.getMax()) {
        	seekBar.setProgress(seekBar.getMax());
        	setRadioError(true);
        }
        else if(progress < 0) {
        	seekBar.setProgress(0);
        	setRadioError(true);
        }
        else {
        	seekBar.setProgress(progress);
        	setRadioError(false);
        }
    }
    
    /**
     * Marks the value text as out of range or restores it; shared by radio rows and by
     * updateParameterBarValue.
     */
    private void setRadioError(boolean f) {
    	if(f) {
    		// Set an error icon, red exclamation point
            value.setError(" ");
            
            // and highlight the color of textview
            value.setTextColor(Color.RED);
    	}
    	else {
    		// Reset errors.
    		value.setError(null);
    		value.setTextColor(Color.BLACK);
    	}
    }
    
    /**
     * Turns on the title switch for parameter Name. It shows the switch area, syncs the switch to
     * the stored flag, then attaches the listener that stores each new flag and sends the reverse
     * frame. The sync runs before the listener exists, so the initial state neither writes para
     * nor sends anything.
     */
    public void initRadioBarTitleCheckBox(int Name) {
    	paraName2 = Name;
        para = A13.getParameter();
    	
    	checkBoxArea   = (LinearLayout) v.findViewById(R.id.sbr_title_check_box_area);
    	checkBoxText   = (TextView) v.findViewById(R.id.sbr_title_check_box_text);
    	btn_sw         = (Switch)   v.findViewById(R.id.btn_sw);
    	
    	checkBoxArea.setVisibility(View.VISIBLE);
    	
    	updateRadioBarTitleCheckBox();
    	
        // 設定選擇要監聽的項目及要進行的動作
        btn_sw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
            // Stores 1 for reversed or 0 for normal, converted through ParserUItoMCU, and relabels
            // the switch before building a frame that depends on which entry this switch controls;
            // entries that match no branch below are only stored.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                float data;
            	if (isChecked){
                	data = para.ParserUItoMCU(paraName2, 1.0f);
                	para.set(paraName2, data);
                	checkBoxText.setText(R.string.fps4_reverse_title);
            	}
            	else{
            		data = para.ParserUItoMCU(paraName2, 0.0f);
                	para.set(paraName2, data);
                	checkBoxText.setText(R.string.fps4_normal_title);
            	}
            	
        		// packet is the second SetParameter argument here; the channel branch and all
        		// three swash branches pass it as 2.
        		int idx = 0,  packet = 2;

        		// Channel reverse flags travel as one mask, so toggling any of the 14 channel
        		// entries rebuilds both bytes from para rather than just the changed bit.
        		if(paraName2 == Param.Ch1_Rev.Idx   || paraName2 == Param.Ch2_Rev.Idx  ||
        		   paraName2 == Param.Ch3_Rev.Idx   || paraName2 == Param.Ch4_Rev.Idx  ||
        		   paraName2 == Param.Ch5_Rev.Idx   || paraName2 == Param.Ch6_Rev.Idx  ||
        		   paraName2 == Param.Ch7_Rev.Idx   || paraName2 == Param.Ch8_Rev.Idx  ||
        		   paraName2 == Param.Ch9_Rev.Idx   || paraName2 == Param.Ch10_Rev.Idx ||
        		   paraName2 == Param.Ch11_Rev.Idx  || paraName2 == Param.Ch12_Rev.Idx ||
        		   paraName2 == Param.Ch13_Rev.Idx  || paraName2 == Param.Ch14_Rev.Idx) {
        			
        			int idx2 = 0;
            		// A new array starts at zero, so only the set branches change anything; the
            		// clears leave bits that are already 0.
            		byte[] setdata = new byte[2];
            		// The loop walks one index per channel upward from Ch1_Rev, so Ch1_Rev to
            		// Ch14_Rev must stay adjacent and in order in Param.
            		idx = Param.Ch1_Rev.Idx;
            		// Channels 1–8 fill bits 0–7 of byte 0. The first pass skips the increment, so
            		// bit 0 reads Ch1_Rev itself; example: only Ch1 and Ch3 reversed gives byte 0
            		// = 0x05.
            		for(int i = 0; i < 8 ; i++) {
            			if(i != 0) {
            				idx++;
            			}
            			float buf = para.get(idx);
            			if(buf == 0) {
            				setdata[idx2] &= ~(1<< i);
            			}
            			else {
            				setdata[idx2] |= (1<< i);
            			}
            		}
            		// Byte 1 carries channels 9–14 in bits 0–5, and its bits 6 and 7 stay zero.
            		idx2++;
            		
            		// Here idx is bumped before each read, because after the first loop it still
            		// points at Ch8_Rev.
            		for(int i = 0; i < 6 ; i++) {
            			idx++;
            			float buf = para.get(idx);
            			if(buf == 0) {
            				setdata[idx2] &= ~(1<< i);
            			}
            			else {
            				setdata[idx2] |= (1<< i);
            			}           			
            		}
            		
            		// With no device connected the flag is only stored.
            		if(A13.getDeviceConnectFlag()) {
                		A13.getTransmission().SetParameter(2,
                    			packet, setdata);
            		}
        		}
        		else if(paraName2 == Param.Swashplatw_Ail_Rev.Idx) {
        			byte[] setdata = new byte[4];
            		idx = Param.Swashplatw_Ail.Idx;
            		
            		
            		// Slots 0, 2 and 3 carry 0xff; slot 1 is the only one holding a value.
            		setdata[0] = (byte)0xff;
            		setdata[2] = (byte)0xff;
            		setdata[3] = (byte)0xff;
            		// The stored aileron value itself is never changed by the switch; the reversal
            		// is applied only to the byte sent. Example: stored 30 and checked gives −30,
            		// sent as 0xE2.
            		int value = (int) para.get(idx);
            		if(isChecked) {
            			value = -value;
            		}
            		setdata[1] = (byte) value; 
            		if(A13.getDeviceConnectFlag()) {
            			A13.getTransmission().SetParameter(12, packet, setdata);
            		}
        		}
        		else if(paraName2 == Param.Swashplatw_Ele_Rev.Idx) {
        			byte[] setdata = new byte[4];
            		idx = Param.Swashplatw_Ele.Idx;

            		setdata[0] = (byte)0xff;
            		setdata[1] = (byte)0xff;
            		setdata[3] = (byte)0xff;

            		int value = (int) para.get(idx);
            		if(isChecked) {
            			value = -value; 
            		}
            		setdata[2] = (byte) value;
            		if(A13.getDeviceConnectFlag()) {
            			A13.getTransmission().SetParameter(12, packet, setdata);
            		}
        		}
        		else if(paraName2 == Param.Swashplatw_Rud_Rev.Idx) {
        			byte[] setdata = new byte[4];
            		idx = Param.Swashplatw_Rud.Idx;

            		setdata[0] = (byte)0xff;
            		setdata[1] = (byte)0xff;
            		setdata[2] = (byte)0xff;
            		int value = (int) para.get(idx);
            		if(isChecked) {
            			value = -value;
            		}
            		setdata[3] = (byte) value; 
            		if(A13.getDeviceConnectFlag()) {
            			A13.getTransmission().SetParameter(12, packet, setdata);
            		}
        		}        		
            }
        });
    }
    
    /**
     * Syncs the switch and its label from the stored flag: a converted value of exactly 0 means
     * normal, and anything else, such as 1, means reversed. Once the listener is attached, a
     * change of checked state made here also fires it and resends the frame.
     */
    public void updateRadioBarTitleCheckBox() {
    	float data = para.get(paraName2);
        if(para.ParserMCUtoUI(paraName2, data) == 0) {
        	btn_sw.setChecked(false);
            checkBoxText.setText(R.string.fps4_normal_title);
		}
		else {
        	btn_sw.setChecked(true);
        	checkBoxText.setText(R.string.fps4_reverse_title);
		}
    }
    
    /**
     * Sets up an editable row for parameter Name with the given unit suffix. It looks up the sb_
     * views, derives the bar range, shows the stored value, then wires dragging and tap-and-hold
     * on plus and minus. It must run before updateParameterBarValue or setEnable.
     */
    public void initParameterBar(int Name, String Unit) {
        title       = (TextView) v.findViewById(R.id.sb_title);
        titleArea   = (RelativeLayout) v.findViewById(R.id.sb_title_area);
        maxminTextArea  = (LinearLayout) v.findViewById(R.id.sb_max_min_text_area);
        minText     = (TextView) v.findViewById(R.id.sb_min_text);
        maxText     = (TextView) v.findViewById(R.id.sb_max_text);
        minValue    = (TextView) v.findViewById(R.id.sb_min_value);
        maxValue    = (TextView) v.findViewById(R.id.sb_max_value); 
        value       = (TextView) v.findViewById(R.id.sb_value);
        seekBar     = (SeekBar)  v.findViewById(R.id.sb_seekbar);
        btnPlus     = (Button)   v.findViewById(R.id.sb_plus);
        btnMinus    = (Button)   v.findViewById(R.id.sb_minus);
        
        para = A13.getParameter();
        trans = A13.getTransmission();
        paraName = Name; 
        pro = para.getProperty(paraName);

        // Rounded to the nearest whole unit, so a converted 99.6 gives 100, where initRadioBar
        // would give 99.
        uiMin = Math.round(para.ParserMCUtoUI(paraName,pro.minValue));
        uiMax = Math.round(para.ParserMCUtoUI(paraName,pro.maxValue)); 
        unit = Unit;

        // Progress runs from 0 to uiMax − uiMin, and a stored value sits at its converted value
        // minus uiMin.
        seekBar.setMax(uiMax - uiMin);
        minValue.setText(String.valueOf(uiMin)    + unit);
        maxValue.setText(String.valueOf(uiMax)    + unit);
        
        // Throttle hold and shutdown are shown shifted down by 20 in the labels, the value text
        // and the drag readout; e.g. a range of 0..120 is labelled −20..100.
        if(paraName == Param.Thr_Shutdown.Idx || paraName == Param.Thr_Hold.Idx) {
        	minValue.setText(String.valueOf(uiMin - 20)    + unit);
            maxValue.setText(String.valueOf(uiMax - 20)    + unit);
        }
        // Runs before any listener is attached, so the initial setProgress neither stores nor
        // sends.
        updateParameterBarValue();
        
        // 監聽並處理SeekBar的拖動
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){ 
        	
            /** 
             * 滑動結束後被呼叫 
             */ 
            public void onStopTrackingTouch(SeekBar seekBar) { 
            	// When a drag ends, the final position is stored as ParserUItoMCU(progress) plus
            	// the property minimum, then the frame for the entry's group is sent. Example: if
            	// the conversion kept 35 as 35 and minValue were −100, progress 35 would store
            	// −65. Entries that match no branch are stored but not sent.
            	float data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
                para.set(paraName, data);
                // Pitch curve point: a 15-byte frame where slot i stands for index Postion1.Idx +
                // i. Only the edited point carries its value, and every other slot is 0xff;
                // example: an entry two indices above Postion1 puts its value in slot 2.
                if(paraName == Param.Postion1.Idx   || paraName == Param.Postion2.Idx   || 
                   paraName == Param.Postion3.Idx   || paraName == Param.Postion4.Idx   || 
                   paraName == Param.Postion5.Idx) {
                	// idx is overwritten straight away; packet, the second SetParameter argument,
                	// is 2 for every curve frame.
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			// The float is narrowed to a byte, so only the low 8 bits of its whole
                			// part are sent; 200 goes out as 0xC8 and −20 as 0xEC.
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	// The value is already stored above; a missing connection only skips the send.
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(4, packet, setdata);
                    }
                }
                else if(paraName == Param.Pit_Idle1_1.Idx     || paraName == Param.Pit_Idle1_2.Idx    || 
                		paraName == Param.Pit_Idle1_3.Idx     || paraName == Param.Pit_Idle1_4.Idx    || 
                		paraName == Param.Pit_Idle1_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(4, packet, setdata);
                    }	
                }
                else if(paraName == Param.Pit_Idle2_1.Idx     || paraName == Param.Pit_Idle2_2.Idx    || 
                		paraName == Param.Pit_Idle2_3.Idx     || paraName == Param.Pit_Idle2_4.Idx    || 
                		paraName == Param.Pit_Idle2_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(4, packet, setdata);
                    }
                }
                else if(paraName == Param.Thr_Postion1.Idx     || paraName == Param.Thr_Postion2.Idx     || 
                		paraName == Param.Thr_Postion3.Idx     || paraName == Param.Thr_Postion4.Idx     || 
                		paraName == Param.Thr_Postion5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }
                else if(paraName == Param.Thr_Idle1_1.Idx     || paraName == Param.Thr_Idle1_2.Idx     || 
                		paraName == Param.Thr_Idle1_3.Idx     || paraName == Param.Thr_Idle1_4.Idx     || 
                		paraName == Param.Thr_Idle1_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }
                else if(paraName == Param.Thr_Idle2_1.Idx     || paraName == Param.Thr_Idle2_2.Idx     || 
                		paraName == Param.Thr_Idle2_3.Idx     || paraName == Param.Thr_Idle2_4.Idx     || 
                		paraName == Param.Thr_Idle2_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }
                else if(paraName == Param.Sound.Idx) {
                	byte[] setdata = new byte[1];
                	setdata[0] = (byte) para.get(paraName);  
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 5, setdata);         	
                	}
                }
                else if(paraName == Param.Voice_Sound.Idx) {
                	byte[] setdata = new byte[6];
                	
                	// Bytes 0 and 1 hold the Voice_Sound and Voice_Language values as raw bytes;
                	// bytes 2–5 are flag bits, and each flag sets one or more of them.
                	setdata[0] = (byte) para.get(paraName);
                	int name = Param.Voice_Language.Idx;
                	setdata[1] = (byte) para.get(name);
                	
                	name = Param.Flight_Mode.Idx;
                	// A nonzero Flight_Mode sets bits 0, 1 and 7 of byte 2, so with only this flag
                	// on, byte 2 is 0x83; the clears act on a zeroed array and change nothing.
                	int value = (int) para.get(name);
                	if(value == 0) {
                		setdata[2] &= ~(1 << 0);
                		setdata[2] &= ~(1 << 1);
                		setdata[2] &= ~(1 << 7);
                	}
                	else {
                		setdata[2] |= (1 << 0);
                		setdata[2] |= (1 << 1);
                		setdata[2] |= (1 << 7);
                	}
                	// Return_Home: bits 2 and 4 of byte 2.
                	name = Param.Return_Home.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 2);
                		setdata[2] &= ~(1 << 4);
                	}
                	else {
                		setdata[2] |= (1 << 2);
                		setdata[2] |= (1 << 4);
                	}
                	// Device spans two bytes: bit 3 of byte 2 plus bits 2 and 5 of byte 4.
                	name = Param.Device.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 2);
                		setdata[4] &= ~(1 << 5);
                	}
                	else {
                		setdata[2] |= (1 << 3);
                		setdata[4] |= (1 << 2);
                		setdata[4] |= (1 << 5);
                	}
                	// Cruise takes bits 5 and 6 of byte 2, which leaves every bit of byte 2 owned
                	// by some flag.
                	name = Param.Cruise.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 5);
                		setdata[2] &= ~(1 << 6);
                	}
                	else {
                		setdata[2] |= (1 << 5);
                		setdata[2] |= (1 << 6);
                	}
                	// Battery_Low: bit 0 of byte 3 and bit 6 of byte 4.
                	name = Param.Battery_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 0);
                		setdata[4] &= ~(1 << 6);
                	}
                	else {
                		setdata[3] |= (1 << 0);
                		setdata[4] |= (1 << 6);
                	}
                	// Record takes four bits of byte 3: 1, 4, 5 and 6.
                	name = Param.Record.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 1);
                		setdata[3] &= ~(1 << 4);
                		setdata[3] &= ~(1 << 5);
                		setdata[3] &= ~(1 << 6);
                	}
                	else {
                		setdata[3] |= (1 << 1);
                		setdata[3] |= (1 << 4);
                		setdata[3] |= (1 << 5);
                		setdata[3] |= (1 << 6);
                	}
                	// Thr_Cut: bits 2 and 3 of byte 3 plus bit 1 of byte 4.
                	name = Param.Thr_Cut.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 2);
                		setdata[3] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 1);
                	}
                	else {
                		setdata[3] |= (1 << 2);
                		setdata[3] |= (1 << 3);
                		setdata[4] |= (1 << 1);
                	}
                	// Spray_Mode: bit 7 of byte 3 and bit 0 of byte 4; byte 3 is now fully
                	// assigned.
                	name = Param.Spray_Mode.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 7);
                		setdata[4] &= ~(1 << 0);
                	}
                	else {
                		setdata[3] |= (1 << 7);
                		setdata[4] |= (1 << 0);
                	}
                	// A13_Open: bits 3 and 4 of byte 4.
                	name = Param.A13_Open.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[4] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 4);
                	}
                	else {
                		setdata[4] |= (1 << 3);
                		setdata[4] |= (1 << 4);
                	}
                	// Signal_Low takes bit 7 of byte 4, its last free bit, so with every flag on,
                	// bytes 2, 3 and 4 are all 0xFF.
                	name = Param.Signal_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[4] &= ~(1 << 7);
                	}
                	else {
                		setdata[4] |= (1 << 7);
                	}
                	// FailSafe: bit 0 of byte 5.
                	name = Param.FailSafe.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[5] &= ~(1 << 0);
                	}
                	else {
                		setdata[5] |= (1 << 0); 
                	}
                	// Thr_Low takes bit 7 of byte 5. Bits 1–6 of byte 5 are never set, so with
                	// both flags on, byte 5 is 0x81; the frame goes out as SetParameter(7, 8, …).
                	name = Param.Thr_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[5] &= ~(1 << 7);
                	}
                	else {
                		setdata[5] |= (1 << 7); 
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 8, setdata);         	
                	}
                }	
                else if(paraName == Param.Ch1_Endpoint_Min.Idx   || paraName == Param.Ch2_Endpoint_Min.Idx  ||
                		paraName == Param.Ch3_Endpoint_Min.Idx   || paraName == Param.Ch4_Endpoint_Min.Idx  ||
                		paraName == Param.Ch5_Endpoint_Min.Idx   || paraName == Param.Ch6_Endpoint_Min.Idx  ||
                		paraName == Param.Ch7_Endpoint_Min.Idx   || paraName == Param.Ch8_Endpoint_Min.Idx  ||
                		paraName == Param.Ch9_Endpoint_Min.Idx   || paraName == Param.Ch10_Endpoint_Min.Idx ||
                		paraName == Param.Ch11_Endpoint_Min.Idx  || paraName == Param.Ch12_Endpoint_Min.Idx ||
                		paraName == Param.Ch13_Endpoint_Min.Idx  || paraName == Param.Ch14_Endpoint_Min.Idx) {
                	
                	Intent intent = new Intent();
                    intent.setAction("tw.com.pelvotix.message.update_ui");

                    mContext.sendBroadcast(intent);
                    
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Ch1_Endpoint_Min.Idx;
                	// Byte 0 = 0 tags the frame as the minimum set; the maximum branch puts 1 in
                	// the same spot with the same layout.
                	setdata[0] = (byte)(0);
                	
                	// Bytes 1–14 hold channels 1–14, read by walking up from Ch1_Endpoint_Min, so
                	// those indices must be consecutive; the edited channel uses data, and the
                	// others come from para.
                	for(int i = 1; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(idx); 
                		}
                		idx++;
                	}

                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(3, packet, setdata);
                	}
                }
                else if(paraName == Param.Ch1_Endpoint_Max.Idx   || paraName == Param.Ch2_Endpoint_Max.Idx  ||
                		paraName == Param.Ch3_Endpoint_Max.Idx   || paraName == Param.Ch4_Endpoint_Max.Idx  ||
                		paraName == Param.Ch5_Endpoint_Max.Idx   || paraName == Param.Ch6_Endpoint_Max.Idx  ||
                		paraName == Param.Ch7_Endpoint_Max.Idx   || paraName == Param.Ch8_Endpoint_Max.Idx  ||
                		paraName == Param.Ch9_Endpoint_Max.Idx   || paraName == Param.Ch10_Endpoint_Max.Idx ||
                		paraName == Param.Ch11_Endpoint_Max.Idx  || paraName == Param.Ch12_Endpoint_Max.Idx ||
                		paraName == Param.Ch13_Endpoint_Max.Idx  || paraName == Param.Ch14_Endpoint_Max.Idx) {
                	
                	Intent intent = new Intent();
                    intent.setAction("tw.com.pelvotix.message.update_ui");

                    mContext.sendBroadcast(intent);
                    
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Ch1_Endpoint_Max.Idx;
                	setdata[0] = (byte)(1);
                	
                	for(int i = 1; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(idx); 
                		}
                		idx++;
                	}

                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(3, packet, setdata);
                	}
                }
                else if(paraName == Param.CH1_Trim.Idx   || paraName == Param.CH2_Trim.Idx  ||
                		paraName == Param.CH3_Trim.Idx   || paraName == Param.CH4_Trim.Idx  ||
                		paraName == Param.CH5_Trim.Idx   || paraName == Param.CH6_Trim.Idx  ||
                		paraName == Param.CH7_Trim.Idx   || paraName == Param.CH8_Trim.Idx  ||
                		paraName == Param.CH9_Trim.Idx   || paraName == Param.CH10_Trim.Idx ||
                		paraName == Param.CH11_Trim.Idx  || paraName == Param.CH12_Trim.Idx ||
                		paraName == Param.CH13_Trim.Idx  || paraName == Param.CH14_Trim.Idx) {
                	
                	byte[] setdata = new byte[14];
                	int name = Param.CH1_Trim.Idx;
                	for(int i = 0 ; i < 14 ; i ++) {
                		if(name == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(name);
                		}
                		name++;
                	}                	
                	       	
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(6, 
                    			4, setdata);
                	}
                }	
                else if(paraName == Param.Thr_Hold.Idx || paraName == Param.Thr_Shutdown.Idx) {
                	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                    para.set(paraName, data);
                    
                    // Both values travel together as two little-endian 16-bit words: hold in bytes
                    // 0–1 and shutdown in bytes 2–3. Example: hold 300 gives bytes 0x2C and 0x01.
                    byte[] setdata = new byte[4];
                    int name = Param.Thr_Hold.Idx;
                    int value = (int) para.get(name);
                    byte[] cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i] = cdata[i];
                    }
                    
                    name = Param.Thr_Shutdown.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+2] = cdata[i];
                    }
                    if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(14, 
                    			2, setdata);
                	}
                }
                else if(paraName == Param.Gyro_Normal.Idx || paraName == Param.Gyro_Idle1.Idx || 
                		paraName == Param.Gyro_Idle2.Idx) {
                	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                    para.set(paraName, data);
                    
                    byte[] setdata = new byte[6];
                    int name = Param.Gyro_Normal.Idx;
                    int value = (int) para.get(name);
                    byte[] cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i] = cdata[i];
                    }
                    
                    name = Param.Gyro_Idle1.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+2] = cdata[i];
                    }
                    
                    name = Param.Gyro_Idle2.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+4] = cdata[i];
                    }
                    if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(13, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Swashplatw_Ail.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[2] = (byte)0xff;
            		setdata[3] = (byte)0xff;
                	int idx = Param.Swashplatw_Ail_Rev.Idx;

                	// Only a stored flag of exactly 1 counts as reversed; any other value sends
                	// the plain number.
                	if((int) para.get(idx) == 1) {
                		setdata[1] = (byte)(-1.0f * data);
                	}
                	else {
                		setdata[1] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Swashplatw_Ele.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[1] = (byte)0xff;
            		setdata[3] = (byte)0xff;
                	int idx = Param.Swashplatw_Ele_Rev.Idx;

                	if((int) para.get(idx) == 1) {
                		setdata[2] = (byte)(-1.0f * data); 
                	}
                	else {
                		setdata[2] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Swashplatw_Rud.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[1] = (byte)0xff;
            		setdata[2] = (byte)0xff;
                	int idx = Param.Swashplatw_Rud_Rev.Idx;

                	if((int) para.get(idx) == 1) {
                		setdata[3] = (byte)(-1.0f * data); 
                	}
                	else {
                		setdata[3] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Wheel.Idx) {
                	byte[] setdata = new byte[1];
                	setdata[0] = (byte) data;
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 10, setdata);         	
                	}
                }
            }

            /** 
             * 開始拖動的時候被呼叫 
             */ 
            public void onStartTrackingTouch(SeekBar seekBar) { 
            	// Records where the drag began, so that onProgressChanged can measure jumps from
            	// that point.
            	oldsign = seekBar.getProgress();
            } 
            
            /** 
             * 拖動中的時候被呼叫 
             */ 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
            	// The candidate value is worked out for every change, whether from the user or
            	// from setProgress, but general entries store it only for accepted user moves.
            	float data = para.ParserUItoMCU(paraName, progress) + pro.minValue;
            	if(fromUser) {
                	// A move of more than max/9 + 1 steps from the last accepted position is
                	// refused by snapping back. Integer division applies, so for max 100 the limit
                	// is 12: from 40 a jump to 53 is refused while 52 is taken. The snap-back
                	// re-enters this method with fromUser false and redraws the old value.
                	if(progress > oldsign + (seekBar.getMax()/9+1) || progress < oldsign - (seekBar.getMax()/9+1)) {
                		seekBar.setProgress(oldsign);
                		return;
                	}
                	else {
                		// Each accepted move becomes the new reference point, so a steady drag can
                		// still cross the whole bar in small steps.
                		oldsign = progress;
                		para.set(paraName, data);
                	}
            	}
                // For most entries the text shows the computed stored value truncated to an int;
                // the throttle and gyro branches below overwrite it with text based on the
                // progress.
                value.setText(String.valueOf((int) data) + unit);
                if(paraName == Param.Postion1.Idx   || paraName == Param.Postion2.Idx   || 
                   paraName == Param.Postion3.Idx   || paraName == Param.Postion4.Idx   || 
                   paraName == Param.Postion5.Idx) {
                	
                	// The pitch groups here need curveview, which only the CurveView constructor
                	// supplies.
                	curveview.refreshPitView();
                }
                else if(paraName == Param.Pit_Idle1_1.Idx     || paraName == Param.Pit_Idle1_2.Idx  || 
                		paraName == Param.Pit_Idle1_3.Idx     || paraName == Param.Pit_Idle1_4.Idx  || 
                		paraName == Param.Pit_Idle1_5.Idx) {
                	
                	curveview.refreshPitIdle1View();
                }
                else if(paraName == Param.Pit_Idle2_1.Idx     || paraName == Param.Pit_Idle2_2.Idx    || 
                		paraName == Param.Pit_Idle2_3.Idx     || paraName == Param.Pit_Idle2_4.Idx    || 
                		paraName == Param.Pit_Idle2_5.Idx) {
                	
                	curveview.refreshPitIdle2View();
                }
                else if(paraName == Param.Thr_Postion1.Idx     || paraName == Param.Thr_Postion2.Idx     || 
                		paraName == Param.Thr_Postion3.Idx     || paraName == Param.Thr_Postion4.Idx     || 
                		paraName == Param.Thr_Postion5.Idx) {

                	// The throttle groups need curveview2, which only the CurveView2 constructor
                	// supplies.
                	curveview2.refreshThrView();
                }
                else if(paraName == Param.Thr_Idle1_1.Idx     || paraName == Param.Thr_Idle1_2.Idx     || 
                		paraName == Param.Thr_Idle1_3.Idx     || paraName == Param.Thr_Idle1_4.Idx     || 
                		paraName == Param.Thr_Idle1_5.Idx) {

                	curveview2.refreshThrIdle1View();
                }
                else if(paraName == Param.Thr_Idle2_1.Idx     || paraName == Param.Thr_Idle2_2.Idx     || 
                		paraName == Param.Thr_Idle2_3.Idx     || paraName == Param.Thr_Idle2_4.Idx     || 
                		paraName == Param.Thr_Idle2_5.Idx) {

                	curveview2.refreshThrIdle2View();
                }               
              	else if(paraName == Param.Thr_Hold.Idx || paraName == Param.Thr_Shutdown.Idx) {
              		// Unlike the general path, this stores on every change, including ones from
              		// setProgress, without the minValue offset, and shows progress − 20; e.g.
              		// progress 20 reads 0.
              		data = para.ParserUItoMCU(paraName, progress);
                    para.set(paraName, data);
              	    value.setText(String.valueOf(progress - 20) + unit);
                }
            	else if(paraName == Param.Gyro_Normal.Idx) {
            		// Gyro entries likewise store on every change without the offset, and show the
            		// raw progress.
            		data   = para.ParserUItoMCU(paraName, progress);
            		para.set(paraName, data);
            		value.setText(String.valueOf(progress) + unit);
            	}
              	else if(paraName == Param.Gyro_Idle1.Idx) {
              		data   = para.ParserUItoMCU(paraName, progress);
              		para.set(paraName, data);
                    value.setText(String.valueOf(progress) + unit);
              	}
              	else if(paraName == Param.Gyro_Idle2.Idx) {
          			data   = para.ParserUItoMCU(paraName, progress);
          			para.set(paraName, data);
          			value.setText(String.valueOf(progress) + unit);
          		}
            }
        }); 
        
        // One step up: stores the value for progress + 1, capped at max, then sends the same group
        // frame as a finished drag. It also fires on release after a hold, so a hold ends with one
        // more step and a single send.
        btnPlus.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view) {
        		// The value is computed from the capped target before setProgress, so what is
        		// stored matches where the thumb lands; at max it recomputes max and resends it.
        		float data = para.ParserUItoMCU(paraName, Math.min(seekBar.getProgress() + 1, seekBar.getMax())) + pro.minValue;
            	para.set(paraName, data);
        		// setProgress clamps to 0..max, so at the top end the value stays put but the
        		// frame below is still sent again. The call also runs onProgressChanged with
        		// fromUser false, which refreshes the text and curves from the value just stored.
        		seekBar.setProgress(seekBar.getProgress() + 1);
            	
            	// From here the branches mirror the drag-end path, using data for the stepped
            	// value; the throttle and gyro branches re-read the already clamped progress
            	// instead.
            	if(paraName == Param.Postion1.Idx   || paraName == Param.Postion2.Idx   || 
                   paraName == Param.Postion3.Idx   || paraName == Param.Postion4.Idx   || 
                   paraName == Param.Postion5.Idx) {
                	// Pitch point step: the value goes in slot paraName − Postion1.Idx and the
                	// other 14 slots are 0xff.
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(4, packet, setdata);
                    }
                }
                else if(paraName == Param.Pit_Idle1_1.Idx     || paraName == Param.Pit_Idle1_2.Idx    || 
                		paraName == Param.Pit_Idle1_3.Idx     || paraName == Param.Pit_Idle1_4.Idx    || 
                		paraName == Param.Pit_Idle1_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(4, packet, setdata);
                    }	
                }
                else if(paraName == Param.Pit_Idle2_1.Idx     || paraName == Param.Pit_Idle2_2.Idx    || 
                		paraName == Param.Pit_Idle2_3.Idx     || paraName == Param.Pit_Idle2_4.Idx    || 
                		paraName == Param.Pit_Idle2_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(4, packet, setdata);
                    }
                }
            	
                else if(paraName == Param.Thr_Postion1.Idx     || paraName == Param.Thr_Postion2.Idx     || 
                		paraName == Param.Thr_Postion3.Idx     || paraName == Param.Thr_Postion4.Idx     || 
                		paraName == Param.Thr_Postion5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }
                else if(paraName == Param.Thr_Idle1_1.Idx     || paraName == Param.Thr_Idle1_2.Idx     || 
                		paraName == Param.Thr_Idle1_3.Idx     || paraName == Param.Thr_Idle1_4.Idx     || 
                		paraName == Param.Thr_Idle1_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }
                else if(paraName == Param.Thr_Idle2_1.Idx     || paraName == Param.Thr_Idle2_2.Idx     || 
                		paraName == Param.Thr_Idle2_3.Idx     || paraName == Param.Thr_Idle2_4.Idx     || 
                		paraName == Param.Thr_Idle2_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }              
                else if(paraName == Param.Sound.Idx) {
                	byte[] setdata = new byte[1];
                	setdata[0] = (byte) para.get(paraName);  
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 5, setdata);         	
                	}
                }
                else if(paraName == Param.Voice_Sound.Idx) {
                	byte[] setdata = new byte[6];
                	
                	setdata[0] = (byte) para.get(paraName);
                	int name = Param.Voice_Language.Idx;
                	setdata[1] = (byte) para.get(name);
                	
                	name = Param.Flight_Mode.Idx;
                	int value = (int) para.get(name);
                	if(value == 0) {
                		setdata[2] &= ~(1 << 0);
                		setdata[2] &= ~(1 << 1);
                		setdata[2] &= ~(1 << 7);
                	}
                	else {
                		setdata[2] |= (1 << 0);
                		setdata[2] |= (1 << 1);
                		setdata[2] |= (1 << 7);
                	}
                	name = Param.Return_Home.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 2);
                		setdata[2] &= ~(1 << 4);
                	}
                	else {
                		setdata[2] |= (1 << 2);
                		setdata[2] |= (1 << 4);
                	}
                	name = Param.Device.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 2);
                		setdata[4] &= ~(1 << 5);
                	}
                	else {
                		setdata[2] |= (1 << 3);
                		setdata[4] |= (1 << 2);
                		setdata[4] |= (1 << 5);
                	}
                	name = Param.Cruise.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 5);
                		setdata[2] &= ~(1 << 6);
                	}
                	else {
                		setdata[2] |= (1 << 5);
                		setdata[2] |= (1 << 6);
                	}
                	name = Param.Battery_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 0);
                		setdata[4] &= ~(1 << 6);
                	}
                	else {
                		setdata[3] |= (1 << 0);
                		setdata[4] |= (1 << 6);
                	}
                	name = Param.Record.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 1);
                		setdata[3] &= ~(1 << 4);
                		setdata[3] &= ~(1 << 5);
                		setdata[3] &= ~(1 << 6);
                	}
                	else {
                		setdata[3] |= (1 << 1);
                		setdata[3] |= (1 << 4);
                		setdata[3] |= (1 << 5);
                		setdata[3] |= (1 << 6);
                	}
                	name = Param.Thr_Cut.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 2);
                		setdata[3] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 1);
                	}
                	else {
                		setdata[3] |= (1 << 2);
                		setdata[3] |= (1 << 3);
                		setdata[4] |= (1 << 1);
                	}
                	name = Param.Spray_Mode.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 7);
                		setdata[4] &= ~(1 << 0);
                	}
                	else {
                		setdata[3] |= (1 << 7);
                		setdata[4] |= (1 << 0);
                	}
                	name = Param.A13_Open.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[4] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 4);
                	}
                	else {
                		setdata[4] |= (1 << 3);
                		setdata[4] |= (1 << 4);
                	}
                	name = Param.Signal_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[4] &= ~(1 << 7);
                	}
                	else {
                		setdata[4] |= (1 << 7);
                	}
                	name = Param.FailSafe.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[5] &= ~(1 << 0);
                	}
                	else {
                		setdata[5] |= (1 << 0); 
                	}
                	name = Param.Thr_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[5] &= ~(1 << 7);
                	}
                	else {
                		setdata[5] |= (1 << 7); 
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 8, setdata);         	
                	}
                }
            	else if(paraName == Param.Ch1_Endpoint_Min.Idx   || paraName == Param.Ch2_Endpoint_Min.Idx  ||
                		paraName == Param.Ch3_Endpoint_Min.Idx   || paraName == Param.Ch4_Endpoint_Min.Idx  ||
                		paraName == Param.Ch5_Endpoint_Min.Idx   || paraName == Param.Ch6_Endpoint_Min.Idx  ||
                		paraName == Param.Ch7_Endpoint_Min.Idx   || paraName == Param.Ch8_Endpoint_Min.Idx  ||
                		paraName == Param.Ch9_Endpoint_Min.Idx   || paraName == Param.Ch10_Endpoint_Min.Idx ||
                		paraName == Param.Ch11_Endpoint_Min.Idx  || paraName == Param.Ch12_Endpoint_Min.Idx ||
                		paraName == Param.Ch13_Endpoint_Min.Idx  || paraName == Param.Ch14_Endpoint_Min.Idx) {
                	
                	Intent intent = new Intent();
                    intent.setAction("tw.com.pelvotix.message.update_ui");

                    mContext.sendBroadcast(intent);
                    
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Ch1_Endpoint_Min.Idx;
                	setdata[0] = (byte)(0);
                	
                	for(int i = 1; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(idx); 
                		}
                		idx++;
                	}

                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(3, packet, setdata);
                	}
                }
            	else if(paraName == Param.Ch1_Endpoint_Max.Idx   || paraName == Param.Ch2_Endpoint_Max.Idx  ||
                		paraName == Param.Ch3_Endpoint_Max.Idx   || paraName == Param.Ch4_Endpoint_Max.Idx  ||
                		paraName == Param.Ch5_Endpoint_Max.Idx   || paraName == Param.Ch6_Endpoint_Max.Idx  ||
                		paraName == Param.Ch7_Endpoint_Max.Idx   || paraName == Param.Ch8_Endpoint_Max.Idx  ||
                		paraName == Param.Ch9_Endpoint_Max.Idx   || paraName == Param.Ch10_Endpoint_Max.Idx ||
                		paraName == Param.Ch11_Endpoint_Max.Idx  || paraName == Param.Ch12_Endpoint_Max.Idx ||
                		paraName == Param.Ch13_Endpoint_Max.Idx  || paraName == Param.Ch14_Endpoint_Max.Idx) {
                	
                	Intent intent = new Intent();
                    intent.setAction("tw.com.pelvotix.message.update_ui");

                    mContext.sendBroadcast(intent);
                    
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Ch1_Endpoint_Max.Idx;
                	setdata[0] = (byte)(1);
                	
                	for(int i = 1; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(idx); 
                		}
                		idx++;
                	}

                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(3, packet, setdata);
                	}
                }
                else if(paraName == Param.CH1_Trim.Idx   || paraName == Param.CH2_Trim.Idx  ||
                		paraName == Param.CH3_Trim.Idx   || paraName == Param.CH4_Trim.Idx  ||
                		paraName == Param.CH5_Trim.Idx   || paraName == Param.CH6_Trim.Idx  ||
                		paraName == Param.CH7_Trim.Idx   || paraName == Param.CH8_Trim.Idx  ||
                		paraName == Param.CH9_Trim.Idx   || paraName == Param.CH10_Trim.Idx ||
                		paraName == Param.CH11_Trim.Idx  || paraName == Param.CH12_Trim.Idx ||
                		paraName == Param.CH13_Trim.Idx  || paraName == Param.CH14_Trim.Idx) {
                	
                	byte[] setdata = new byte[14];
                	int name = Param.CH1_Trim.Idx;
                	for(int i = 0 ; i < 14 ; i ++) {
                		if(name == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(name);
                		}
                		name++;
                	}                	
                	       	
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(6, 
                    			4, setdata);
                	}
                }	
                else if(paraName == Param.Thr_Hold.Idx || paraName == Param.Thr_Shutdown.Idx) {
                	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                    para.set(paraName, data);
                    
                    byte[] setdata = new byte[4];
                    int name = Param.Thr_Hold.Idx;
                    int value = (int) para.get(name);
                    byte[] cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i] = cdata[i];
                    }
                    
                    name = Param.Thr_Shutdown.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+2] = cdata[i];
                    }
                    if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(14, 
                    			2, setdata);
                	}
                }
                else if(paraName == Param.Gyro_Normal.Idx || paraName == Param.Gyro_Idle1.Idx || 
                		paraName == Param.Gyro_Idle2.Idx) {
                	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                    para.set(paraName, data);
                    
                    byte[] setdata = new byte[6];
                    int name = Param.Gyro_Normal.Idx;
                    int value = (int) para.get(name);
                    byte[] cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i] = cdata[i];
                    }
                    
                    name = Param.Gyro_Idle1.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+2] = cdata[i];
                    }
                    
                    name = Param.Gyro_Idle2.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+4] = cdata[i];
                    }
                    if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(13, 
                    			2, setdata);
                	}
                }           	
               	else if(paraName == Param.Swashplatw_Ail.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[2] = (byte)0xff;
            		setdata[3] = (byte)0xff;
                	int idx = Param.Swashplatw_Ail_Rev.Idx;

                	if((int) para.get(idx) == 1) {
                		setdata[1] = (byte)(-1.0f * data);
                	}
                	else {
                		setdata[1] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Swashplatw_Ele.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[1] = (byte)0xff;
            		setdata[3] = (byte)0xff;
                	int idx = Param.Swashplatw_Ele_Rev.Idx;

                	if((int) para.get(idx) == 1) {
                		setdata[2] = (byte)(-1.0f * data); 
                	}
                	else {
                		setdata[2] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Swashplatw_Rud.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[1] = (byte)0xff;
            		setdata[2] = (byte)0xff;
                	int idx = Param.Swashplatw_Rud_Rev.Idx;

                	if((int) para.get(idx) == 1) {
                		setdata[3] = (byte)(-1.0f * data); 
                	}
                	else {
                		setdata[3] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Wheel.Idx) {
                	byte[] setdata = new byte[1];
                	setdata[0] = (byte) data;
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 10, setdata);         	
                	}
                }
            }
        });
        
        // Auto-repeat while the button is held; the click itself still fires on release
        btnPlus.setOnTouchListener(new View.OnTouchListener() {  
        	// Per-button repeat state: mHandler doubles as the is-repeating flag, count numbers
        	// the ticks since the press, and n and delayTime hold the current step and interval;
        	// release resets all four.
        	private Handler mHandler = null;
        	private int delayTime = REPEAT_TIME_LEVEL_1;
        	private int n = REPEAT_N_LEVEL_1;
        	private int count = 0;
            
			@Override
            public boolean onTouch(View v, MotionEvent e) {
                boolean handled = false;  
                // Returning false for a normal down or up leaves the event to the button, so its
                // pressed state and the click on release still happen.
                switch (e.getAction()) { 
                case MotionEvent.ACTION_DOWN:  
                    // The first step waits REPEAT_TIME_START, so a short tap yields only the
                    // single step from the click.
                    if(mHandler == null) 
                    {  
                        mHandler = new Handler();  
                        mHandler.postDelayed(mAction, REPEAT_TIME_START);
                    }
                    else {
                    	// A down that arrives while a repeat is already pending is consumed, and
                    	// the running repeat carries on.
                    	handled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:  
                    // Release removes the pending tick before nulling the handler, then stores the
                    // value for the final thumb position; the click that follows adds the last
                    // step and sends the frame.
                    if(mHandler != null)  
                    {
                    	mHandler.removeCallbacks(mAction);
                    	mHandler = null; 
                    	count = 0;
                    	n = REPEAT_N_LEVEL_1;
                    	delayTime = REPEAT_TIME_LEVEL_1;
                    	// Same store formula as drag end; for throttle and gyro entries it is
                    	// replaced just below by the offset-free value.
                    	float data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
                        para.set(paraName, data);
                        
                        if(paraName == Param.Thr_Hold.Idx || paraName == Param.Thr_Shutdown.Idx) {
                        	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                            para.set(paraName, data);
                		}
                        else if(paraName == Param.Gyro_Normal.Idx || paraName == Param.Gyro_Idle1.Idx || 
                        		paraName == Param.Gyro_Idle2.Idx) {
                        	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                            para.set(paraName, data);
                      	}                       
                    }  
                    else {
                    	// An up with no repeat pending is consumed, so it produces no click.
                    	handled = true;
                    }
                    break;
                }
                return handled; 
            } 
			
			// One repeat tick: raises the tick count, changes pace at the edge counts, moves the
			// thumb, schedules the next tick and stores the new value. Example: tick 30 sets 20
			// ms, and tick 50 raises the step to 2, so from tick 50 on each tick moves 2 units 20
			// ms apart.
			Runnable mAction = new Runnable()  
            {  
                @Override  
                public void run() 
                {
                	count += 1;
                	// Each edge matches exactly once, because count only grows; the pace it sets
                	// lasts until release resets it.
                	switch(count)
                	{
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
                	// setProgress clamps at max, so a long hold at the top keeps ticking without
                	// moving. It also fires onProgressChanged with fromUser false, which refreshes
                	// the text and curves but stores nothing for general entries, so the store
                	// below is needed.
                	seekBar.setProgress(seekBar.getProgress() + n);
                	// Release removes this pending post before nulling mHandler, and both run on
                	// the handler's thread, so no tick follows a release.
                	mHandler.postDelayed(this, delayTime);
                	// Ticks only store; the device hears the final value from the click on
                	// release.
                	float data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
                	
                	para.set(paraName, data);
                    if(paraName == Param.Thr_Hold.Idx || paraName == Param.Thr_Shutdown.Idx) {
                    	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                        para.set(paraName, data);
            		}
                    else if(paraName == Param.Gyro_Normal.Idx || paraName == Param.Gyro_Idle1.Idx || 
                    		paraName == Param.Gyro_Idle2.Idx) {
                    	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                        para.set(paraName, data);
                  	}
                }  
            };
        });
        
        // One step down: the mirror of the plus click, with the target floored at 0 and the same
        // group frames sent.
        btnMinus.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view) {
                // At progress 0 this recomputes 0 and resends the minimum.
                float data = para.ParserUItoMCU(paraName, Math.max(seekBar.getProgress() - 1, 0)) + pro.minValue;
            	para.set(paraName, data);
                seekBar.setProgress(seekBar.getProgress() - 1);

            	// Pitch point step down: slot paraName − Postion1.Idx, the others 0xff.
            	if(paraName == Param.Postion1.Idx   || paraName == Param.Postion2.Idx   || 
                   paraName == Param.Postion3.Idx   || paraName == Param.Postion4.Idx   || 
                   paraName == Param.Postion5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(4, packet, setdata);
                    }
                }
                else if(paraName == Param.Pit_Idle1_1.Idx     || paraName == Param.Pit_Idle1_2.Idx    || 
                		paraName == Param.Pit_Idle1_3.Idx     || paraName == Param.Pit_Idle1_4.Idx    || 
                		paraName == Param.Pit_Idle1_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(4, packet, setdata);
                    }	
                }
                else if(paraName == Param.Pit_Idle2_1.Idx     || paraName == Param.Pit_Idle2_2.Idx    || 
                		paraName == Param.Pit_Idle2_3.Idx     || paraName == Param.Pit_Idle2_4.Idx    || 
                		paraName == Param.Pit_Idle2_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(4, packet, setdata);
                    }
                }
            	
                else if(paraName == Param.Thr_Postion1.Idx     || paraName == Param.Thr_Postion2.Idx     || 
                		paraName == Param.Thr_Postion3.Idx     || paraName == Param.Thr_Postion4.Idx     || 
                		paraName == Param.Thr_Postion5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }
                else if(paraName == Param.Thr_Idle1_1.Idx     || paraName == Param.Thr_Idle1_2.Idx     || 
                		paraName == Param.Thr_Idle1_3.Idx     || paraName == Param.Thr_Idle1_4.Idx     || 
                		paraName == Param.Thr_Idle1_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }
                else if(paraName == Param.Thr_Idle2_1.Idx     || paraName == Param.Thr_Idle2_2.Idx     || 
                		paraName == Param.Thr_Idle2_3.Idx     || paraName == Param.Thr_Idle2_4.Idx     || 
                		paraName == Param.Thr_Idle2_5.Idx) {
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Thr_Postion1.Idx;
                	for(int i = 0; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) 0xff; 
                		}
                		idx++;
                	}
                	
                	if(A13.getDeviceConnectFlag()) {
                        trans.SetParameter(9, packet, setdata);
                    }
                }
            	else if(paraName == Param.Sound.Idx) {
                	byte[] setdata = new byte[1];
                	setdata[0] = (byte) para.get(paraName);
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 5, setdata);         	
                	}
                }
                else if(paraName == Param.Voice_Sound.Idx) {
                	byte[] setdata = new byte[6];
                	
                	setdata[0] = (byte) para.get(paraName);
                	int name = Param.Voice_Language.Idx;
                	setdata[1] = (byte) para.get(name);
                	
                	name = Param.Flight_Mode.Idx;
                	int value = (int) para.get(name);
                	if(value == 0) {
                		setdata[2] &= ~(1 << 0);
                		setdata[2] &= ~(1 << 1);
                		setdata[2] &= ~(1 << 7);
                	}
                	else {
                		setdata[2] |= (1 << 0);
                		setdata[2] |= (1 << 1);
                		setdata[2] |= (1 << 7);
                	}
                	name = Param.Return_Home.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 2);
                		setdata[2] &= ~(1 << 4);
                	}
                	else {
                		setdata[2] |= (1 << 2);
                		setdata[2] |= (1 << 4);
                	}
                	name = Param.Device.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 2);
                		setdata[4] &= ~(1 << 5);
                	}
                	else {
                		setdata[2] |= (1 << 3);
                		setdata[4] |= (1 << 2);
                		setdata[4] |= (1 << 5);
                	}
                	name = Param.Cruise.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[2] &= ~(1 << 5);
                		setdata[2] &= ~(1 << 6);
                	}
                	else {
                		setdata[2] |= (1 << 5);
                		setdata[2] |= (1 << 6);
                	}
                	name = Param.Battery_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 0);
                		setdata[4] &= ~(1 << 6);
                	}
                	else {
                		setdata[3] |= (1 << 0);
                		setdata[4] |= (1 << 6);
                	}
                	name = Param.Record.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 1);
                		setdata[3] &= ~(1 << 4);
                		setdata[3] &= ~(1 << 5);
                		setdata[3] &= ~(1 << 6);
                	}
                	else {
                		setdata[3] |= (1 << 1);
                		setdata[3] |= (1 << 4);
                		setdata[3] |= (1 << 5);
                		setdata[3] |= (1 << 6);
                	}
                	name = Param.Thr_Cut.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 2);
                		setdata[3] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 1);
                	}
                	else {
                		setdata[3] |= (1 << 2);
                		setdata[3] |= (1 << 3);
                		setdata[4] |= (1 << 1);
                	}
                	name = Param.Spray_Mode.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[3] &= ~(1 << 7);
                		setdata[4] &= ~(1 << 0);
                	}
                	else {
                		setdata[3] |= (1 << 7);
                		setdata[4] |= (1 << 0);
                	}
                	name = Param.A13_Open.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[4] &= ~(1 << 3);
                		setdata[4] &= ~(1 << 4);
                	}
                	else {
                		setdata[4] |= (1 << 3);
                		setdata[4] |= (1 << 4);
                	}
                	name = Param.Signal_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[4] &= ~(1 << 7);
                	}
                	else {
                		setdata[4] |= (1 << 7);
                	}
                	name = Param.FailSafe.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[5] &= ~(1 << 0);
                	}
                	else {
                		setdata[5] |= (1 << 0); 
                	}
                	name = Param.Thr_Low.Idx;
                	if((int)para.get(name) == 0) {
                		setdata[5] &= ~(1 << 7);
                	}
                	else {
                		setdata[5] |= (1 << 7); 
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 8, setdata);         	
                	}
                }	
            	else if(paraName == Param.Ch1_Endpoint_Min.Idx   || paraName == Param.Ch2_Endpoint_Min.Idx  ||
                		paraName == Param.Ch3_Endpoint_Min.Idx   || paraName == Param.Ch4_Endpoint_Min.Idx  ||
                		paraName == Param.Ch5_Endpoint_Min.Idx   || paraName == Param.Ch6_Endpoint_Min.Idx  ||
                		paraName == Param.Ch7_Endpoint_Min.Idx   || paraName == Param.Ch8_Endpoint_Min.Idx  ||
                		paraName == Param.Ch9_Endpoint_Min.Idx   || paraName == Param.Ch10_Endpoint_Min.Idx ||
                		paraName == Param.Ch11_Endpoint_Min.Idx  || paraName == Param.Ch12_Endpoint_Min.Idx ||
                		paraName == Param.Ch13_Endpoint_Min.Idx  || paraName == Param.Ch14_Endpoint_Min.Idx) {
                	
                	Intent intent = new Intent();
                    intent.setAction("tw.com.pelvotix.message.update_ui");

                    mContext.sendBroadcast(intent);
                    
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Ch1_Endpoint_Min.Idx;
                	setdata[0] = (byte)(0);
                	
                	for(int i = 1; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(idx); 
                		}
                		idx++;
                	}

                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(3, packet, setdata);
                	}
                }
            	else if(paraName == Param.Ch1_Endpoint_Max.Idx   || paraName == Param.Ch2_Endpoint_Max.Idx  ||
                		paraName == Param.Ch3_Endpoint_Max.Idx   || paraName == Param.Ch4_Endpoint_Max.Idx  ||
                		paraName == Param.Ch5_Endpoint_Max.Idx   || paraName == Param.Ch6_Endpoint_Max.Idx  ||
                		paraName == Param.Ch7_Endpoint_Max.Idx   || paraName == Param.Ch8_Endpoint_Max.Idx  ||
                		paraName == Param.Ch9_Endpoint_Max.Idx   || paraName == Param.Ch10_Endpoint_Max.Idx ||
                		paraName == Param.Ch11_Endpoint_Max.Idx  || paraName == Param.Ch12_Endpoint_Max.Idx ||
                		paraName == Param.Ch13_Endpoint_Max.Idx  || paraName == Param.Ch14_Endpoint_Max.Idx) {
                	
                	Intent intent = new Intent();
                    intent.setAction("tw.com.pelvotix.message.update_ui");

                    mContext.sendBroadcast(intent);
                    
                	int idx = 0,  packet = 2;
                	byte[] setdata = new byte[15];
                	idx = Param.Ch1_Endpoint_Max.Idx;
                	setdata[0] = (byte)(1);
                	
                	for(int i = 1; i < setdata.length; i++) {
                		if(idx == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(idx); 
                		}
                		idx++;
                	}

                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(3, packet, setdata);
                	}
                }
                else if(paraName == Param.CH1_Trim.Idx   || paraName == Param.CH2_Trim.Idx  ||
                		paraName == Param.CH3_Trim.Idx   || paraName == Param.CH4_Trim.Idx  ||
                		paraName == Param.CH5_Trim.Idx   || paraName == Param.CH6_Trim.Idx  ||
                		paraName == Param.CH7_Trim.Idx   || paraName == Param.CH8_Trim.Idx  ||
                		paraName == Param.CH9_Trim.Idx   || paraName == Param.CH10_Trim.Idx ||
                		paraName == Param.CH11_Trim.Idx  || paraName == Param.CH12_Trim.Idx ||
                		paraName == Param.CH13_Trim.Idx  || paraName == Param.CH14_Trim.Idx) {
                	
                	byte[] setdata = new byte[14];
                	int name = Param.CH1_Trim.Idx;
                	for(int i = 0 ; i < 14 ; i ++) {
                		if(name == paraName) {
                			setdata[i] = (byte) data;
                		}
                		else {
                			setdata[i] = (byte) para.get(name);
                		}
                		name++;
                	}                	
                	       	
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(6, 
                    			4, setdata);
                	}
                }
                else if(paraName == Param.Thr_Hold.Idx || paraName == Param.Thr_Shutdown.Idx) {
                	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                    para.set(paraName, data);
                    
                    byte[] setdata = new byte[4];
                    int name = Param.Thr_Hold.Idx;
                    int value = (int) para.get(name);
                    byte[] cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i] = cdata[i];
                    }
                    
                    name = Param.Thr_Shutdown.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+2] = cdata[i];
                    }
                    if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(14, 
                    			2, setdata);
                	}
                }
                else if(paraName == Param.Gyro_Normal.Idx || paraName == Param.Gyro_Idle1.Idx || 
                		paraName == Param.Gyro_Idle2.Idx) {
                	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                    para.set(paraName, data);
                    
                    byte[] setdata = new byte[6];
                    int name = Param.Gyro_Normal.Idx;
                    int value = (int) para.get(name);
                    byte[] cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i] = cdata[i];
                    }
                    
                    name = Param.Gyro_Idle1.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+2] = cdata[i];
                    }
                    
                    name = Param.Gyro_Idle2.Idx;
                    value = (int) para.get(name);
                    cdata = int16ToByteArray(value);
                    
                    for(int i = 0 ; i < 2 ; i ++) {
                    	setdata[i+4] = cdata[i];
                    }
                    if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(13, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Swashplatw_Ail.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[2] = (byte)0xff;
            		setdata[3] = (byte)0xff;
                	int idx = Param.Swashplatw_Ail_Rev.Idx;

                	if((int) para.get(idx) == 1) {
                		setdata[1] = (byte)(-1.0f * data);
                	}
                	else {
                		setdata[1] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Swashplatw_Ele.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[1] = (byte)0xff;
            		setdata[3] = (byte)0xff;
                	int idx = Param.Swashplatw_Ele_Rev.Idx;

                	if((int) para.get(idx) == 1) {
                		setdata[2] = (byte)(-1.0f * data); 
                	}
                	else {
                		setdata[2] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Swashplatw_Rud.Idx) {
                	byte[] setdata = new byte[4];

            		setdata[0] = (byte)0xff;
            		setdata[1] = (byte)0xff;
            		setdata[2] = (byte)0xff;
                	int idx = Param.Swashplatw_Rud_Rev.Idx;

                	if((int) para.get(idx) == 1) {
                		setdata[3] = (byte)(-1.0f * data); 
                	}
                	else {
                		setdata[3] = (byte) data;
                	}
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(12, 
                    			2, setdata);
                	}
                }
               	else if(paraName == Param.Wheel.Idx) {
                	byte[] setdata = new byte[1];
                	setdata[0] = (byte) data;
                	if(A13.getDeviceConnectFlag()) {
                		trans.SetParameter(7, 10, setdata);         	
                	}
                }
        	}
        });
        
        // The same hold-to-repeat state machine as on plus, stepping downward.
        btnMinus.setOnTouchListener(new View.OnTouchListener() {  
        	private Handler mHandler = null;
        	private int delayTime = REPEAT_TIME_LEVEL_1;
        	private int n = REPEAT_N_LEVEL_1;
        	private int count = 0;
            
			@Override 
            public boolean onTouch(View v, MotionEvent e) {
                boolean handled = false;  
                switch (e.getAction()) { 
                // A down starts the repeat after the initial delay; a second down while one is
                // pending is consumed.
                case MotionEvent.ACTION_DOWN:  
                    if(mHandler == null) 
                    {  
                        mHandler = new Handler();  
                        mHandler.postDelayed(mAction, REPEAT_TIME_START);
                    }
                    else {
                    	handled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:  
                    // Release resets the pace and stores the final position; the click that
                    // follows steps once more downward and sends.
                    if(mHandler != null)  
                    {
                    	mHandler.removeCallbacks(mAction);
                    	mHandler = null;  
                    	count = 0;
                    	delayTime = REPEAT_TIME_LEVEL_1;
                    	n = REPEAT_N_LEVEL_1;
                    	float data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
                        para.set(paraName, data); 
                        
                        if(paraName == Param.Thr_Hold.Idx || paraName == Param.Thr_Shutdown.Idx) {
                        	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                            para.set(paraName, data);
                        }
                        else if(paraName == Param.Gyro_Normal.Idx || paraName == Param.Gyro_Idle1.Idx || 
                        		paraName == Param.Gyro_Idle2.Idx) {
                        	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                            para.set(paraName, data);
                      	}
                    }  
                    else {
                    	handled = true;
                    }
                    break;  
                }
                return handled; 
            } 
			
			// Tick: the same acceleration schedule as plus, moving the thumb down by n each time.
			Runnable mAction = new Runnable()  
            {  
                @Override  
                public void run() 
                {
                	count += 1;
                	switch(count)
                	{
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
                	// A negative target is clamped to 0 by setProgress, so a hold at the bottom
                	// keeps ticking in place.
                	seekBar.setProgress(seekBar.getProgress() - n);
                	mHandler.postDelayed(this, delayTime);
                	// Stores with the minValue offset; the throttle and gyro branches below
                	// replace it with the offset-free value.
                	float data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
                	para.set(paraName, data); 
                	if(paraName == Param.Thr_Hold.Idx || paraName == Param.Thr_Shutdown.Idx) {
                		data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                        para.set(paraName, data);
            		}
                    else if(paraName == Param.Gyro_Normal.Idx || paraName == Param.Gyro_Idle1.Idx || 
                    		paraName == Param.Gyro_Idle2.Idx) {
                    	data = para.ParserUItoMCU(paraName, seekBar.getProgress());
                        para.set(paraName, data);
                  	}
                }  
            };
				     
        });
	}
    /**
     * Moves the row to the value stored in para: the value is converted to display units, passed
     * through para.round with 1 and truncated to an int, then the thumb is placed at val − uiMin
     * with the same clamp and red flag as the radio row. Example: uiMin −20 and val 15 put the
     * thumb at 35.
     */
    public void updateParameterBarValue() {
        float data = para.get(paraName);
        int val = (int) para.round(para.ParserMCUtoUI(paraName, data), 1);
        int progress = val - uiMin;
        // Throttle hold and shutdown text is shifted by −20 to match their labels.
        if(paraName == Param.Thr_Shutdown.Idx || paraName == Param.Thr_Hold.Idx) {
    	    value.setText(String.valueOf(val - 20) + unit);
        }
        else value.setText(String.valueOf(val) + unit);
        
        // Once initParameterBar has attached its listener, a setProgress that changes the position
        // also runs onProgressChanged with fromUser false. That rewrites the text from the
        // progress, and for throttle and gyro entries it stores the value again.
        if(progress > seekBar.getMax()) {
        	seekBar.setProgress(seekBar.getMax());
        	setRadioError(true);
        }
        else if(progress < 0) {
        	seekBar.setProgress(0);
        	setRadioError(true);
        }
        else {
        	seekBar.setProgress(progress);
        	setRadioError(false);
        }
    }
    
    /**
     * Enables or greys out a row that has both the title switch and the plus/minus controls, so
     * initRadioBarTitleCheckBox and initParameterBar must both have run; disabled parts are drawn
     * at 30% opacity.
     */
    public void setEnableSwitch(boolean f) {
    	float clickalpha = 1.0f;
    	float unclickalpha = 0.3f;
    	btn_sw.setEnabled(f);
        btnMinus.setEnabled(f);
        btnPlus.setEnabled(f);
        seekBar.setEnabled(f);
        if(f){
        	btn_sw.setAlpha(clickalpha);
            checkBoxText.setAlpha(clickalpha);
            title.setAlpha(clickalpha);
            value.setAlpha(clickalpha);
            minValue.setAlpha(clickalpha);
            maxValue.setAlpha(clickalpha);
            btnMinus.setAlpha(clickalpha);
            btnPlus.setAlpha(clickalpha);
            seekBar.setAlpha(clickalpha);
    	}
    	else{
    		btn_sw.setAlpha(unclickalpha);
            checkBoxText.setAlpha(unclickalpha);
            title.setAlpha(unclickalpha);
            value.setAlpha(unclickalpha);
            minValue.setAlpha(unclickalpha);
            maxValue.setAlpha(unclickalpha);
            btnMinus.setAlpha(unclickalpha);
            btnPlus.setAlpha(unclickalpha);
            seekBar.setAlpha(unclickalpha);
    	}
    }
    
    /**
     * Enables or greys out a parameter row without a switch; initParameterBar must have run,
     * because the buttons are found only there.
     */
    public void setEnable(boolean f) {
    	float clickalpha = 1.0f;
    	float unclickalpha = 0.3f;
    	
        btnMinus.setEnabled(f);
        btnPlus.setEnabled(f);
        seekBar.setEnabled(f);
        if(f){
            title.setAlpha(clickalpha);
            value.setAlpha(clickalpha);
            minValue.setAlpha(clickalpha);
            maxValue.setAlpha(clickalpha);
            btnMinus.setAlpha(clickalpha);
            btnPlus.setAlpha(clickalpha);
            seekBar.setAlpha(clickalpha);
    	}
    	else{
            title.setAlpha(unclickalpha);
            value.setAlpha(unclickalpha);
            minValue.setAlpha(unclickalpha);
            maxValue.setAlpha(unclickalpha);
            btnMinus.setAlpha(unclickalpha);
            btnPlus.setAlpha(unclickalpha);
            seekBar.setAlpha(unclickalpha);
    	}
    }
    
	/**
	 * Truncates each float to a 16-bit short (3.9 becomes 3, and 70000.0 wraps to 4464),
	 * serializes them with Parser.ShortToByteArray, and reorders each 2-byte group with
	 * SwapByteArrayOrderType; the array allocated first is replaced by the Parser result.
	 */
	private byte[] IntArrayToByteArray(float[] Data) {
		byte[] bs = new byte[Data.length*2];
        short[] cdata = new short[Data.length];
		
        for(int i = 0; i < cdata.length;i++){		
			cdata[i] = (short)Data[i];
		}
		
		bs = Parser.ShortToByteArray(cdata);
		bs = Parser.SwapByteArrayOrderType(bs, 2);
		return bs;
	}
	
	/**
	 * Serializes the floats with Parser.FloatArrayToByteArray and reorders each 4-byte group with
	 * SwapByteArrayOrderType; the preallocated array is replaced by the Parser result.
	 */
	private byte[] floatArrayToByteArray(float[] floatdata) {		
		byte[] bs = new byte[floatdata.length*4];
		bs = Parser.FloatArrayToByteArray(floatdata);
		bs = Parser.SwapByteArrayOrderType(bs, 4);
		return bs;
	}	
	
    /**
     * Little-endian 16-bit encoding of the low two bytes of value: 300 gives {0x2C, 0x01} and −2
     * gives {0xFE, 0xFF}; higher bits are dropped, so 65836 also gives {0x2C, 0x01}.
     */
    private byte[] int16ToByteArray(int value) {
    	byte[] bytes = {(byte) (value&0xff), (byte) ((value>>8)&0xff)};
		return bytes;
    }
}
