/*
 * Binds one slot of the shared ParamDatas store to a seekbar row with plus and minus buttons,
 * converting between the stored value and the whole-number scale shown on screen. initParameterBar
 * must run first: it finds the row's views, reads the slot's limits from its Property, sizes the
 * bar and then installs every listener, all of which share paraName, pro, uiMin and oldsign.
 * Dragging, tapping or holding a button moves the bar, writes the converted value back to the
 * store and redraws the matching ExpView curve. A finished drag or a click also sets the slot two
 * above and, for the aileron, elevator and rudder rate and exp slots, sends a five-byte frame
 * through Transmission when a device is connected. updateParameterBarValue works the other way,
 * pulling the stored value onto the bar and marking it red when it is out of range.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Property;

public class ExpManager {
	private static final String TAG = "A13ExpManager";
	private static final boolean D = true;
	private static final String UNIT_PERCENTAGE = "%";
	/**
	 * Auto-repeat tuning for held buttons: step sizes, delays in milliseconds, and the repeat
	 * counts at which the step or delay changes.
	 */
	private static final int REPEAT_N_LEVEL_1 = 1;
	private static final int REPEAT_N_LEVEL_2 = 2;
	private static final int REPEAT_N_LEVEL_3 = 3;
	private static final int REPEAT_TIME_START = 500;
	private static final int REPEAT_TIME_LEVEL_1 = 100;
	private static final int REPEAT_TIME_LEVEL_2 = 60;
	private static final int REPEAT_TIME_LEVEL_3 = 20;
	private static final int REPEAT_EDGE_1 = 10;
	private static final int REPEAT_EDGE_2 = 30;
	private static final int REPEAT_EDGE_3 = 50;
	private static final int REPEAT_EDGE_4 = 80;
	
	public Button btnMinus;
	public Button btnPlus;
	public TextView maxValue;
	public TextView minValue;
	public TextView title;
	public RelativeLayout titleArea;
	public TextView value;
	public SeekBar seekBar;
	/**
	 * Appended to every number shown in this row; initParameterBar replaces this default.
	 */
	public String unit = UNIT_PERCENTAGE;
	
	/**
	 * UI-scale limits, rounded from the Property limits; bar progress p stands for the UI value
	 * uiMin + p.
	 */
	private int uiMax;
	private int uiMin;
	/**
	 * Bar progress last accepted during a drag, used as the centre of the jump filter.
	 */
	private int oldsign;
	
	/**
	 * Index of the slot in ParamDatas that this row edits.
	 */
	private int paraName;
	
	private ParamDatas para;
    private Transmission trans;
    /**
     * Limits of the slot in stored units; minValue is also added after every UI-to-stored
     * conversion.
     */
    private Property pro;
	
	private Context mContext;
	private View rootView;
	
	public ExpView expview;	
	
	/**
	 * Keeps the context and the row's root view; the ExpView is the one redrawn when the bar
	 * moves.
	 */
	public ExpManager(Context context, View view, ExpView expView) {
		mContext = context;
		rootView = view;
		expview = expView;
	}
	
	/**
	 * Same as the other constructor, but without a curve view argument.
	 */
	public ExpManager(Context context, View view) {
		mContext = context;
		rootView = view;
	}
	
	/**
	 * setError with a single space shows the error marker without a readable message; null removes
	 * it, and the text colour follows the same flag.
	 */
	private void setRadioError(boolean enable) {
		if (enable) {
    		value.setError(" ");
    		value.setTextColor(Color.RED);
    	}
		else {
    		value.setError(null);
    		value.setTextColor(Color.BLACK);
    	}
	}
	
	/**
	 * Must be called once before any other use, because every listener and updateParameterBarValue
	 * read the fields set here; Name is a ParamDatas index and rootView must contain the sb_*
	 * views.
	 */
	public void initParameterBar(final int Name, String Unit) {//本函式主要是描述SeekBar繪製的動作……
		title = (TextView) rootView.findViewById(R.id.sb_title);
		titleArea = (RelativeLayout) rootView.findViewById(R.id.sb_title_area);
		value = (TextView) rootView.findViewById(R.id.sb_value);
		minValue = (TextView) rootView.findViewById(R.id.sb_min_value);
		maxValue = (TextView) rootView.findViewById(R.id.sb_max_value);
		seekBar = (SeekBar) rootView.findViewById(R.id.sb_seekbar);
		btnPlus = (Button) rootView.findViewById(R.id.sb_plus);
		btnMinus = (Button) rootView.findViewById(R.id.sb_minus);
		
		para = A13.getParameter();
        trans = A13.getTransmission();
        paraName = Name;
		pro = para.getProperty(paraName);
		// Limits are converted to the UI scale and rounded to whole numbers, so the bar moves in
		// steps of one UI unit.
		uiMin = Math.round(para.ParserMCUtoUI(paraName, pro.minValue));
		uiMax = Math.round(para.ParserMCUtoUI(paraName, pro.maxValue));
		unit = Unit;
		
		// Progress runs from 0 to uiMax - uiMin; for example, limits of -100 and 100 give a bar of
		// 0..200.
		seekBar.setMax(uiMax - uiMin);
		minValue.setText(String.valueOf(uiMin) + unit);
		maxValue.setText(String.valueOf(uiMax) + unit);
		
		// Runs before the listeners are attached, so placing the initial progress neither writes
		// to the store nor sends anything.
		updateParameterBarValue();
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    	
	        // Runs for drags and also for every programmatic setProgress; the second case arrives
	        // with fromUser false and skips the jump filter.
	        public void onProgressChanged(SeekBar sb, int process, boolean fromUser)
	        {
	        	float data = 0;
	        	
	            // Converts progress back to stored units, adding minValue after the conversion;
	            // this value is also used for the label when the change is rejected.
	            data = para.ParserUItoMCU(paraName, process) + pro.minValue;
	                        
	            if(fromUser){
	            	//reject jumps larger than about a ninth of the range
	            	if ((process > oldsign + ((sb.getMax()/9) + 1)) || (process < oldsign - ((sb.getMax()/9) + 1))){
	            			// This setProgress re-enters the listener with fromUser false, which
	            			// refreshes the label for the restored position.
	            			sb.setProgress(oldsign);
							return;
	            			}
	            	else{
	            		oldsign = process;
	            		// During a drag only this slot is written; the paired slot and the device
	            		// are updated in onStopTrackingTouch.
	            		para.set(paraName, data);
	            		}
	                     }

	            //SetText
	            value.setText(String.valueOf((int) data) + unit);
	            
	            // Only rate and exp slots for the three axes have a curve; any other index updates
	            // just the label.
	            if (paraName == Param.Ail_Rate_Up.Idx || paraName == Param.Ail_Exp_Up.Idx) {
	            	expview.refreshAilView();

	            } else if (paraName == Param.Ele_Rate_Up.Idx || paraName == Param.Ele_Exp_Up.Idx) {
	            	expview.refreshEleView();

	            } else if (paraName == Param.Rud_Rate_Up.Idx || paraName == Param.Rud_Exp_Up.Idx) {
	            	expview.refreshRudView();

	            }

	        }
		
	        public void onStartTrackingTouch(SeekBar sb)
	        {
	        	// Sets the baseline for the jump filter to the position held when the touch
	        	// begins.
	        	oldsign = sb.getProgress();
	        }
		
	        // Runs once when the drag ends, so the frame goes out once per drag rather than on
	        // every step.
	        public void onStopTrackingTouch(SeekBar sb)
	        {
	        	float data = 0;
	        	
	        	data = para.ParserUItoMCU(paraName, sb.getProgress())+ pro.minValue;
                para.set(paraName, data);
                // The frame below fills the Down slot too, and each Down follows its Up by two.
                para.set(paraName + 2, data);
               
                if (paraName == Param.Ail_Rate_Up.Idx || paraName == Param.Ail_Exp_Up.Idx) {
                	
                	// Frame layout: axis code (0, 1 or 3), then exp and rate for the Up side, then
                	// exp and rate for the Down side; the moved value fills both of its own
                	// positions and the other two are read from the store.
                	byte[] fdata = new byte[5];
					fdata[0] = 0;
					
					if(paraName == Param.Ail_Exp_Up.Idx) {
						// Casting the float to byte keeps the low eight bits of its integer part,
						// so 200.0 is sent as the bit pattern of 200.
						fdata[1] = (byte)(data);
						fdata[2] = (byte)(para.get(Param.Ail_Rate_Up.Idx));
						fdata[3] = (byte)(data);
						fdata[4] = (byte)(para.get(Param.Ail_Rate_Down.Idx));
					}
					else {
						fdata[1] = (byte)(para.get(Param.Ail_Exp_Up.Idx));
	                	fdata[2] = (byte)(data);
	                	fdata[3] = (byte)(para.get(Param.Ail_Exp_Down.Idx));
	                	fdata[4] = (byte)(data);
					}
					
                    // Without a connection the value stays in the store only; nothing is queued
                    // for later.
                    if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);//回傳給MCU
                	
                } else if (paraName == Param.Ele_Rate_Up.Idx || paraName == Param.Ele_Exp_Up.Idx) {
                    
                    byte[] fdata = new byte[5];
					fdata[0] = 1;
					
					if(paraName == Param.Ele_Exp_Up.Idx) {
						fdata[1] = (byte)(data);
						fdata[2] = (byte)(para.get(Param.Ele_Rate_Up.Idx));
						fdata[3] = (byte)(data);
						fdata[4] = (byte)(para.get(Param.Ele_Rate_Down.Idx));
					}
					else {
						fdata[1] = (byte)(para.get(Param.Ele_Exp_Up.Idx));
	                	fdata[2] = (byte)(data);
	                	fdata[3] = (byte)(para.get(Param.Ele_Exp_Down.Idx));
	                	fdata[4] = (byte)(data);
					}
					
                    if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);
				
                } else if (paraName == Param.Rud_Rate_Up.Idx || paraName == Param.Rud_Exp_Up.Idx) {
                       
                    byte[] fdata = new byte[5];
					fdata[0] = 3;
					
					if(paraName == Param.Rud_Exp_Up.Idx) {
						fdata[1] = (byte)(data);
						fdata[2] = (byte)(para.get(Param.Rud_Rate_Up.Idx));
						fdata[3] = (byte)(data);
						fdata[4] = (byte)(para.get(Param.Rud_Rate_Down.Idx));
					}
					else {
						fdata[1] = (byte)(para.get(Param.Rud_Exp_Up.Idx));
	                	fdata[2] = (byte)(data);
	                	fdata[3] = (byte)(para.get(Param.Rud_Exp_Down.Idx));
	                	fdata[4] = (byte)(data);
					}
					
                	if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);
                }

	        }
		});//seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()

		btnPlus.setOnClickListener(new View.OnClickListener() {
			

			// Steps up by one UI unit, writes both slots and sends the same frame that a finished
			// drag sends.
			public void onClick(View v) {
				float data = 0;

				// Clamped at the bar max, so clicking at the top end writes and resends the
				// current value instead of one beyond the range.
				data = para.ParserUItoMCU(paraName, Math.min(seekBar.getProgress() + 1, seekBar.getMax())) + pro.minValue;
                para.set(paraName, data);
                para.set(paraName + 2, data);
                // Stored first, so the curve this refreshes shows the new value.
				seekBar.setProgress(seekBar.getProgress() + 1);	
                
              //paraName是各參數的名字 給予不同的參數型態
                if (paraName == Param.Ail_Rate_Up.Idx || paraName == Param.Ail_Exp_Up.Idx) {
                	
                	// Same frame layout as in onStopTrackingTouch, built from the value after the
                	// step.
                	byte[] fdata = new byte[5];
					fdata[0] = 0;
					
					if(paraName == Param.Ail_Exp_Up.Idx) {
						fdata[1] = (byte)(data);
						fdata[2] = (byte)(para.get(Param.Ail_Rate_Up.Idx));
						fdata[3] = (byte)(data);
						fdata[4] = (byte)(para.get(Param.Ail_Rate_Down.Idx));
					}
					else {
						fdata[1] = (byte)(para.get(Param.Ail_Exp_Up.Idx));
	                	fdata[2] = (byte)(data);
	                	fdata[3] = (byte)(para.get(Param.Ail_Exp_Down.Idx));
	                	fdata[4] = (byte)(data);
					}
					
                    if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);//回傳給MCU
                	
                } else if (paraName == Param.Ele_Rate_Up.Idx || paraName == Param.Ele_Exp_Up.Idx) {
                    
                    byte[] fdata = new byte[5];
					fdata[0] = 1;
					
					if(paraName == Param.Ele_Exp_Up.Idx) {
						fdata[1] = (byte)(data);
						fdata[2] = (byte)(para.get(Param.Ele_Rate_Up.Idx));
						fdata[3] = (byte)(data);
						fdata[4] = (byte)(para.get(Param.Ele_Rate_Down.Idx));
					}
					else {
						fdata[1] = (byte)(para.get(Param.Ele_Exp_Up.Idx));
	                	fdata[2] = (byte)(data);
	                	fdata[3] = (byte)(para.get(Param.Ele_Exp_Down.Idx));
	                	fdata[4] = (byte)(data);
					}
					
                    if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);
				
                } else if (paraName == Param.Rud_Rate_Up.Idx || paraName == Param.Rud_Exp_Up.Idx) {
                       
                    byte[] fdata = new byte[5];
					fdata[0] = 3;
					
					if(paraName == Param.Rud_Exp_Up.Idx) {
						fdata[1] = (byte)(data);
						fdata[2] = (byte)(para.get(Param.Rud_Rate_Up.Idx));
						fdata[3] = (byte)(data);
						fdata[4] = (byte)(para.get(Param.Rud_Rate_Down.Idx));
					}
					else {
						fdata[1] = (byte)(para.get(Param.Rud_Exp_Up.Idx));
	                	fdata[2] = (byte)(data);
	                	fdata[3] = (byte)(para.get(Param.Rud_Exp_Down.Idx));
	                	fdata[4] = (byte)(data);
					}
					
                	if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);
                }
				
			}
		});
		
	        // Adds press-and-hold repeat to the plus button, alongside its click listener.
	        btnPlus.setOnTouchListener(new View.OnTouchListener() {
	            
	        
	            // Non-null only while a repeat is scheduled, so it also records whether the button
	            // is being held.
	            private Handler mHandler = null;
	            
	        
	            public boolean onTouch(View v, MotionEvent event) {
	           switch(event.getAction()) {
	                    
	                //按下     
	                case MotionEvent.ACTION_DOWN:
	                    
	                    
	                    // A second ACTION_DOWN while a repeat is running is consumed, so no second
	                    // repeat chain is started.
	                    if(mHandler == null) {
	                        
	                        mHandler = new Handler();
	                        
	                        mHandler.postDelayed(mAction, REPEAT_TIME_START);
	                    }
	                    else return true;
	                    // Falls through to return false, so the button's own touch handling, which
	                    // delivers the click, still runs.
	                    break;
	                    
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                    
	                    // Stops the repeat and resets the ramp, so the next press starts again at
	                    // the slow rate.
	                    if(mHandler != null) {
	                        mHandler.removeCallbacks(mAction);
	                        mHandler = null;
	                        
	                        count = 0;
	                        n = REPEAT_N_LEVEL_1;    
	                        delayTime = REPEAT_TIME_LEVEL_1;
	                        
	                        float data = 0;

			            	// Stores the final position of the hold; only this slot is written
			            	// here, not the one two above it.
			            	data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
			                para.set(paraName, data);
	                    }
	                    else return true;
	                    break; 
	            }        
	            return false;
	           }  
	    
	        // Ramp state for the plus button; the minus button keeps its own copy.
	        private int delayTime = REPEAT_TIME_LEVEL_1;
	        private int n = REPEAT_N_LEVEL_1;
	        private int count = 0;
	        Runnable mAction = new Runnable() {
	                
	            public void run() {
	        	
		        	// Ramp timeline: the first step comes 500 ms after the press, then steps every
		        	// 100 ms, every 60 ms from the 10th run (about 1.4 s), every 20 ms from the
		        	// 30th (about 2.6 s); the step grows to 2 at the 50th run (about 3.0 s) and to
		        	// 3 at the 80th (about 3.6 s).
		        	if (++count == REPEAT_EDGE_1)
		        		delayTime = REPEAT_TIME_LEVEL_2;	        			        	
		        	else if (count == REPEAT_EDGE_2)
		        		delayTime = REPEAT_TIME_LEVEL_3;
		        	else if (count == REPEAT_EDGE_3)
		        		n = REPEAT_N_LEVEL_2;
		        	else if (count == REPEAT_EDGE_4)
		        		n = REPEAT_N_LEVEL_3;
		            	        	
		        	// SeekBar clamps progress to 0..max, so holding at the top stops moving the
		        	// bar while the repeat keeps running; the change fires onProgressChanged with
		        	// fromUser false, which updates the label and the curve.
		        	seekBar.setProgress(seekBar.getProgress() + n);
		        	
	                //keep repeating while the button is held
	                mHandler.postDelayed(this, delayTime);
	                
		        	float data = 0;

	            	// Reads progress after the clamped move, so the stored value never leaves the
	            	// bar's range.
	            	data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
	                para.set(paraName, data);
	            }
	        };//Runnable mAction = new Runnable() {
	    }); 
	        
	    // Mirror of the plus click: steps down by one UI unit, writes both slots and sends the
	    // frame.
	    btnMinus.setOnClickListener(new View.OnClickListener() {			

	            public void onClick(View v) {
	                float data = 0;

	                // Clamped at zero, so clicking at the bottom end writes and resends the lowest
	                // value.
	                data = para.ParserUItoMCU(paraName, Math.max(seekBar.getProgress() - 1, 0)) + pro.minValue;
	                para.set(paraName, data);
	                para.set(paraName + 2, data);
	                seekBar.setProgress(seekBar.getProgress() - 1);	
	                
	              //paraName是各參數的名字 給予不同的參數型態
	                if (paraName == Param.Ail_Rate_Up.Idx || paraName == Param.Ail_Exp_Up.Idx) {
	                	
	                	// Same frame layout as for the plus button, built from the value after the
	                	// step.
	                	byte[] fdata = new byte[5];
						fdata[0] = 0;
						
						if(paraName == Param.Ail_Exp_Up.Idx) {
							fdata[1] = (byte)(data);
							fdata[2] = (byte)(para.get(Param.Ail_Rate_Up.Idx));
							fdata[3] = (byte)(data);
							fdata[4] = (byte)(para.get(Param.Ail_Rate_Down.Idx));
						}
						else {
							fdata[1] = (byte)(para.get(Param.Ail_Exp_Up.Idx));
		                	fdata[2] = (byte)(data);
		                	fdata[3] = (byte)(para.get(Param.Ail_Exp_Down.Idx));
		                	fdata[4] = (byte)(data);
						}
						
	                    if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);//回傳給MCU
	                	
	                } else if (paraName == Param.Ele_Rate_Up.Idx || paraName == Param.Ele_Exp_Up.Idx) {
	                    
	                    byte[] fdata = new byte[5];
	 					fdata[0] = 1;
	 					
	 					if(paraName == Param.Ele_Exp_Up.Idx) {
	 						fdata[1] = (byte)(data);
	 						fdata[2] = (byte)(para.get(Param.Ele_Rate_Up.Idx));
	 						fdata[3] = (byte)(data);
	 						fdata[4] = (byte)(para.get(Param.Ele_Rate_Down.Idx));
	 					}
	 					else {
	 						fdata[1] = (byte)(para.get(Param.Ele_Exp_Up.Idx));
	 	                	fdata[2] = (byte)(data);
	 	                	fdata[3] = (byte)(para.get(Param.Ele_Exp_Down.Idx));
	 	                	fdata[4] = (byte)(data);
	 					}
						
	                    if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);
					
	                } else if (paraName == Param.Rud_Rate_Up.Idx || paraName == Param.Rud_Exp_Up.Idx) {
	                       
	                    byte[] fdata = new byte[5];
	 					fdata[0] = 3;
	 					
	 					if(paraName == Param.Rud_Exp_Up.Idx) {
	 						fdata[1] = (byte)(data);
	 						fdata[2] = (byte)(para.get(Param.Rud_Rate_Up.Idx));
	 						fdata[3] = (byte)(data);
	 						fdata[4] = (byte)(para.get(Param.Rud_Rate_Down.Idx));
	 					}
	 					else {
	 						fdata[1] = (byte)(para.get(Param.Rud_Exp_Up.Idx));
	 	                	fdata[2] = (byte)(data);
	 	                	fdata[3] = (byte)(para.get(Param.Rud_Exp_Down.Idx));
	 	                	fdata[4] = (byte)(data);
	 					}
						
	                	if (A13.getDeviceConnectFlag()) trans.SetParameter(5, 2, fdata);
	                }
	                				
	            }//public void onClick(View v) {
		 });//btnMinus.setOnClickListener(new View.OnClickListener() {
	        
	        // Press-and-hold repeat for the minus button, mirroring the plus button but stepping
	        // down.
	        btnMinus.setOnTouchListener(new View.OnTouchListener() {
	            
	        
	            private Handler mHandler = null;

	            public boolean onTouch(View v, MotionEvent event) {
	           switch(event.getAction()) {
	                    
	                //開始     
	                case MotionEvent.ACTION_DOWN:
	                    
	                    
	                    // Only the first ACTION_DOWN schedules the repeat; repeats are consumed
	                    // while one is running.
	                    if(mHandler == null) {
	                        
	                        mHandler = new Handler();
	                        
	                        mHandler.postDelayed(mAction, REPEAT_TIME_START);
	                    }
	                    else return true;
	                    break;
	                    
	                //結束
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                    
	                    // Cancels the repeat, resets the ramp and stores the position where the
	                    // hold ended.
	                    if(mHandler != null) {
	                        mHandler.removeCallbacks(mAction);
	                        mHandler = null;
	                        
	                        count = 0;
	                        delayTime = REPEAT_TIME_LEVEL_1;
	                        n = REPEAT_N_LEVEL_1;
	                        
	                        float data = 0;

			            	data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
			                para.set(paraName, data);
	                    }
	                    else return true;
	                    break; 
	            }        
	            return false;
	           }  
	    
	        private int delayTime = REPEAT_TIME_LEVEL_1;
	        private int n = REPEAT_N_LEVEL_1;
	        private int count = 0;
	        // Same ramp as the plus button (thresholds at runs 10, 30, 50 and 80), applied as a
	        // decreasing step.
	        Runnable mAction = new Runnable() {
	                
	            public void run() {
	        	
		        	if (++count == REPEAT_EDGE_1) {
		        		delayTime = REPEAT_TIME_LEVEL_2;
		        	}
		        	else if (count == REPEAT_EDGE_2) {
		        		delayTime = REPEAT_TIME_LEVEL_3;
		        	}
		        	else if (count == REPEAT_EDGE_3) {
		        		n = REPEAT_N_LEVEL_2;
		        	}
		        	else if (count == REPEAT_EDGE_4) {
		        		n = REPEAT_N_LEVEL_3;
		        	}
		            	        	
		        	// SeekBar stops at 0, so holding at the bottom leaves the bar where it is.
		        	seekBar.setProgress(seekBar.getProgress() - n);
		        	
	                mHandler.postDelayed(this, delayTime);
	                
		        	float data = 0;

	            	data = para.ParserUItoMCU(paraName, seekBar.getProgress()) + pro.minValue;
	                para.set(paraName, data);
	            }
	        };//Runnable mAction = new Runnable() {
	    }); 	        
	}
	/**
	 * Moves the bar to the value already in the store; callable at any time after
	 * initParameterBar.
	 */
	public void updateParameterBarValue(){
    	float data = para.get(paraName); 
    	// Converts to the UI scale, rounds with para.round at 1, then truncates to int for both
    	// the label and the bar position.
    	int val = (int) para.round(para.ParserMCUtoUI(paraName, data), 1);
    	int process = val - uiMin;
            
	    value.setText(String.valueOf(val) + unit);
	            
	    // Example: with uiMin 0 and uiMax 100, a stored value that converts to 120 puts the bar at
	    // 100, shows 120 and marks it red; a value that converts to -5 puts it at 0, also marked.
	    if (process > seekBar.getMax()) {
	       seekBar.setProgress(seekBar.getMax());
	       setRadioError(true);
	    }
	    else if (process < 0) {
	        seekBar.setProgress(0);
	        setRadioError(true);
	    }
	    else {
            // Once the listener is attached, this setProgress calls onProgressChanged when the
            // position changes, which rewrites the label from the bar position.
            seekBar.setProgress(process);
            setRadioError(false);
        }
	}

}
