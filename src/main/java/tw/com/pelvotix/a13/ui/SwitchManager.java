/*
 * Binds one on/off switch in a layout to a stored parameter. When the user flips it, the code
 * writes the new value into the shared parameter table and may send a frame over the transmission
 * link. initSwitch must run before updateSwitch or setEnable, because it looks up the views and
 * the table those methods use. A change is converted by ParserUItoMCU and stored with set first.
 * The static frame builders then read the whole table back, so a frame reflects every stored
 * switch and not only the one that changed. Nothing is sent while the device-connected flag is
 * false.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Property;

public class SwitchManager {
	// Debugging
    private static final String TAG = "A13SwitchManager";
    private static final boolean D = true;
    
    // Constants
    private static final String UNIT_PERCENTAGE = "%";
    

    // Member Variables
    private Context mContext; // Activity's context
    /**
     * Root view that initSwitch searches for sw_title and btn_sw, so the layout passed in must
     * contain both ids.
     */
    private View v; // View of the layout
    
    private ParamDatas para;
    private Property pro;
    private Transmission trans;
    
    /**
     * Index into the parameter table. It selects both the stored value this switch shows and which
     * frame, if any, the listener sends.
     */
    private int paraName;
    
    // UI
    public TextView title;
    public Switch btn_sw;

    //***************************************************//
    //*  Constructor
    //***************************************************//
    public SwitchManager(Context context, View view) {
        mContext = context;
        v = view;
    }
    
    
    /** Initializes the member variables and the switch listener. */
    public void initSwitch(final int Name) {

    	title = (TextView) v.findViewById(R.id.sw_title);
    	btn_sw = (Switch) v.findViewById(R.id.btn_sw);
    	para = A13.getParameter();
    	trans = A13.getTransmission();
        
    	paraName = Name;
    	pro = para.getProperty(paraName);
    	
    	// The checked state is set before the listener is attached, so this first setChecked does
    	// not store or send anything.
    	updateSwitch();
    	    	
    	btn_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				float data;
				// Any index outside the two groups below is only stored, and no frame is sent for
				// it.
				if (isChecked) { // on
					// The UI value 1.0 or 0.0 is converted before set, so the table holds the same
					// encoding that updateSwitch decodes with ParserMCUtoUI.
					data = para.ParserUItoMCU(paraName, 1.0f); 
					para.set(paraName, data);
				} else { // off
					data = para.ParserUItoMCU(paraName, 0.0f);
					para.set(paraName, data);
				}
				// Byte 0 stays 0 and byte 1 is Coach.
				if ( (paraName == Param.Ch1_Sw.Idx) || (paraName == Param.Ch2_Sw.Idx) 
						|| (paraName == Param.Ch3_Sw.Idx) || (paraName ==  Param.Ch4_Sw.Idx) ) {
					// set must come before this call, because trainerFrame rebuilds its switch
					// bits from the table and would otherwise send the old state. Coach is cast
					// float to int to byte, so it keeps its low 8 bits.
					byte[] data_send = trainerFrame(0, (int)para.get(Param.Coach.Idx));
					if (A13.getDeviceConnectFlag()) {
						// A change made while disconnected stays only in the table, and this
						// listener does not resend it later.
						A13.getTransmission().SetParameter(8, 2, data_send);
					}
				}
				else if ( (paraName == Param.Thr_Cut.Idx) || (paraName == Param.Thr_Low.Idx)
						|| (paraName == Param.A13_Open.Idx) || (paraName ==  Param.Cruise.Idx) 
						|| (paraName == Param.Flight_Mode.Idx) || (paraName ==  Param.Record.Idx)
						|| (paraName == Param.Spray_Mode.Idx) || (paraName ==  Param.Device.Idx)
						|| (paraName == Param.FailSafe.Idx) || (paraName ==  Param.Return_Home.Idx)
						|| (paraName == Param.Battery_Low.Idx) || (paraName ==  Param.Signal_Low.Idx) )  {
					byte[] data_send = warningFrame();
					
					if (A13.getDeviceConnectFlag()) {
						A13.getTransmission().SetParameter(7, 8, data_send);
					}	
				}
				
    		}
    	});

    }
    
    /**
     * The 8/2 trainer frame: bytes 0 and 1 as given (each listener's role bytes), byte 2 the
     * Ch1..Ch4 switch bits and byte 3 PWM, each cast down to its low 8 bits. For example, with Ch1
     * and Ch3 on, byte 2 is 0x05.
     */
    public static byte[] trainerFrame(int byte0, int byte1) {
    	ParamDatas para = A13.getParameter();
    	byte[] data_send = new byte[4];
    	data_send[0] = (byte) byte0;
    	data_send[1] = (byte) byte1;
    	// The cast keeps only the low 8 bits of PWM, so a stored 300 goes out as 44.
    	data_send[3] = (byte) (int)para.get(Param.PWM.Idx);
    	// one bit per channel switch, Ch1..Ch4 are consecutive indices
    	for (int i=0; i<4; i++){
    		// Ch1_Sw.Idx + i reaches Ch4_Sw at i = 3. The float is truncated before the test, so a
    		// stored 0.5 counts as 0 and clears the bit.
    		if ((int)para.get(Param.Ch1_Sw.Idx + i) == 0)
    			data_send[2] &= ~(1<<i);
    		else
    			data_send[2] |= (1<<i);
    	}
    	return data_send;
    }

    /**
     * The 7/8 voice warning frame of the twelve single switches. All six bytes are rebuilt from
     * the stored values, so each send carries the full set of flags. For example, if only
     * Flight_Mode is nonzero, byte 2 is 0x83 and the other bytes are 0.
     */
    public static byte[] warningFrame() {
    	ParamDatas para = A13.getParameter();
    	byte[] data_send = new byte[6];
    	
    	// The voice bytes are copied through as their low 8 bits. The flag bytes start at 0 in the
    	// new array and only gain bits below.
    	data_send[0] = (byte) ((int)para.get(Param.Voice_Sound.Idx));
    	data_send[1] = (byte) ((int)para.get(Param.Voice_Language.Idx));

    	if ( (int)para.get(Param.Flight_Mode.Idx) == 0 ) {
    		data_send[2] &= ~0x01;
    		data_send[2] &= ~0x02;
    		data_send[2] &= ~0x80;
    	}
    	else {
    		data_send[2] |= 0x01;
    		data_send[2] |= 0x02;
    		data_send[2] |= 0x80;
    	}
    	
    	if ( (int)para.get(Param.Return_Home.Idx) == 0 ) {
    		data_send[2] &= ~0x04;
    		data_send[2] &= ~0x10;
    	}
    	else {
    		data_send[2] |= 0x04;
    		data_send[2] |= 0x10;
    	}
    	
    	// Some switches own bits in two bytes. Device sets 0x08 in byte 2 and also 0x04 and 0x20
    	// in byte 4.
    	if ( (int)para.get(Param.Device.Idx) == 0 ) {
    		data_send[2] &= ~0x08;
    		data_send[4] &= ~0x04;
    		data_send[4] &= ~0x20;
    	}
    	else {
    		data_send[2] |= 0x08;
    		data_send[4] |= 0x04;
    		data_send[4] |= 0x20;
    	}
    	
    	if ( (int)para.get(Param.Cruise.Idx) == 0 ) {
    		data_send[2] &= ~0x20;
    		data_send[2] &= ~0x40;
    	}
    	else {
    		data_send[2] |= 0x20;
    		data_send[2] |= 0x40;
    	}
    	
    	if ( (int)para.get(Param.Battery_Low.Idx) == 0 ) {
    		data_send[3] &= ~0x01;
    		data_send[4] &= ~0x40;
    	}
    	else {
    		data_send[3] |= 0x01;
    		data_send[4] |= 0x40;
    	}
    	
    	if ( (int)para.get(Param.Record.Idx) == 0 ) {
    		data_send[3] &= ~0x02;
    		data_send[3] &= ~0x10;
    		data_send[3] &= ~0x20;
    		data_send[3] &= ~0x40;
    	}
    	else {
    		data_send[3] |= 0x02;
    		data_send[3] |= 0x10;
    		data_send[3] |= 0x20;
    		data_send[3] |= 0x40;
    	}
    	
    	if ( (int)para.get(Param.Thr_Cut.Idx) == 0 ) {
    		data_send[3] &= ~0x04;
    		data_send[3] &= ~0x08;
    		data_send[4] &= ~0x02;
    	}
    	else {
    		data_send[3] |= 0x04;
    		data_send[3] |= 0x08;
    		data_send[4] |= 0x02;
    	}
    	
    	if ( (int)para.get(Param.Spray_Mode.Idx) == 0 ) {
    		data_send[3] &= ~0x80;
    		data_send[4] &= ~0x01;
    	}
    	else {
    		data_send[3] |= 0x80;
    		data_send[4] |= 0x01;
    	}
    	
    	if ( (int)para.get(Param.A13_Open.Idx) == 0 ) {
    		data_send[4] &= ~0x08;
    		data_send[4] &= ~0x10;
    	}
    	else {
    		data_send[4] |= 0x08;
    		data_send[4] |= 0x10;
    	}
    	
    	if ( (int)para.get(Param.Signal_Low.Idx) == 0 ) {
    		data_send[4] &= ~0x80;
    	}
    	else {
    		data_send[4] |= 0x80;
    	}
    	
    	if ( (int)para.get(Param.FailSafe.Idx) == 0 ) {
    		data_send[5] &= ~0x01;
    	}
    	else {
    		data_send[5] |= 0x01;
    	}
    	
    	if ( (int)para.get(Param.Thr_Low.Idx) == 0 ) {
    		data_send[5] &= ~0x80;
    	}
    	else {
    		data_send[5] |= 0x80;
    	}
    	// Bytes 2 to 4 have all eight bits assigned among the switches. Byte 5 uses only 0x01 and
    	// 0x80, so 0x02 to 0x40 stay 0.
    	return data_send;
    }

    public void updateSwitch() {
    	float data;
    	
    	data = para.get(paraName);
    	// Only a decoded value of exactly 1 shows the switch as on. Once the listener is attached,
    	// a state change made here fires it, which stores the value and may send a frame.
    	if (para.ParserMCUtoUI(paraName, data) == 1)
    		btn_sw.setChecked(true);
    	else
    		btn_sw.setChecked(false);
    }

    public void setEnable(boolean enable) {
    	// A disabled switch and its title are dimmed to 30% opacity. Enabling restores both to
    	// full opacity.
    	float unclick = 0.3f, click = 1.0f;
    	
    	btn_sw.setEnabled(enable);
    	if (enable) {
            btn_sw.setAlpha(click);
            title.setAlpha(click);
    	}
    	else {
            btn_sw.setAlpha(unclick);
            title.setAlpha(unclick);
    	}
    }
    
}
