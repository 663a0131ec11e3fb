/*
 * Enumerates 161 named parameters plus a final Length constant. They are grouped in runs such as
 * fourteen per-channel reverses, endpoints, trims and selects, with index ranges noted in the
 * comments beside each group. Each constant's Idx holds its ordinal, so declaration order fixes
 * every index, and inserting or moving a constant shifts all later ones.
 */
package tw.com.pelvotix.a13.struct;

/**
 * The range comments agree with the order as written, e.g. Ch1_Trim at 90, Stick_Mode at 104 and
 * Length at 161. Length.Idx therefore equals the count of constants declared before it.
 */
public enum Param {/*0-13*/Ch1_Rev, Ch2_Rev, Ch3_Rev, Ch4_Rev, Ch5_Rev, Ch6_Rev, Ch7_Rev, Ch8_Rev, Ch9_Rev, Ch10_Rev, Ch11_Rev, Ch12_Rev, Ch13_Rev, Ch14_Rev,
		/*14-27*/Ch1_Endpoint_Min, Ch2_Endpoint_Min, Ch3_Endpoint_Min, Ch4_Endpoint_Min, Ch5_Endpoint_Min, Ch6_Endpoint_Min, Ch7_Endpoint_Min, Ch8_Endpoint_Min, Ch9_Endpoint_Min, Ch10_Endpoint_Min, Ch11_Endpoint_Min, Ch12_Endpoint_Min, Ch13_Endpoint_Min, Ch14_Endpoint_Min,
		/*28-41*/Ch1_Endpoint_Max, Ch2_Endpoint_Max, Ch3_Endpoint_Max, Ch4_Endpoint_Max, Ch5_Endpoint_Max, Ch6_Endpoint_Max, Ch7_Endpoint_Max, Ch8_Endpoint_Max, Ch9_Endpoint_Max, Ch10_Endpoint_Max, Ch11_Endpoint_Max, Ch12_Endpoint_Max, Ch13_Endpoint_Max, Ch14_Endpoint_Max,
		/*42-46*/Postion1, Postion2, Postion3, Postion4, Postion5,
		/*47-51*/Pit_Idle1_1, Pit_Idle1_2, Pit_Idle1_3, Pit_Idle1_4, Pit_Idle1_5,
		/*52-56*/Pit_Idle2_1, Pit_Idle2_2, Pit_Idle2_3, Pit_Idle2_4, Pit_Idle2_5, 
		/*57-61*/Thr_Postion1, Thr_Postion2, Thr_Postion3, Thr_Postion4, Thr_Postion5,
		/*62-66*/Thr_Idle1_1, Thr_Idle1_2, Thr_Idle1_3, Thr_Idle1_4, Thr_Idle1_5,
		/*67-71*/Thr_Idle2_1,  Thr_Idle2_2, Thr_Idle2_3, Thr_Idle2_4, Thr_Idle2_5, 

		/*72*/ Ail_Rate_Up, /*73*/Ail_Exp_Up, /*74*/Ail_Rate_Down, /*75*/ Ail_Exp_Down, 
		/*76*/ Ele_Rate_Up, /*77*/Ele_Exp_Up, /*78*/Ele_Rate_Down, /*79*/ Ele_Exp_Down, 
		/*80*/ Thr_Rate, /*81*/Thr_Exp,
		/*82*/ Rud_Rate_Up, /*83*/Rud_Exp_Up, /*84*/Rud_Rate_Down, /*85*/ Rud_Exp_Down, 

		/*86-89*/	Ail_Trim, Ele_Trim, Thr_Trim, Rud_Trim,
		/*90-103*/ CH1_Trim, CH2_Trim, CH3_Trim, CH4_Trim, CH5_Trim, CH6_Trim, CH7_Trim, CH8_Trim, CH9_Trim, CH10_Trim, CH11_Trim, CH12_Trim, CH13_Trim, CH14_Trim,
		/*104*/ Stick_Mode, /*105*/ Sound, /*106-108*/ Wheel, Host, Coach,
		/*109-110*/ PWM, Normal, /*111*/ Teach_Line, /*112*/ Now_Mode, /*113*/ Mode_Type,         
		/*114-127*/ 	Ch1_Select, Ch2_Select, Ch3_Select, Ch4_Select, Ch5_Select, Ch6_Select, Ch7_Select, Ch8_Select, Ch9_Select, Ch10_Select, Ch11_Select, Ch12_Select, Ch13_Select, Ch14_Select,
		/*128*/ Time,
		/*129*/ Binding, /*130*/ Battery, /*131*/ Signal, /*132-133*/ Voice_Language, Voice_Sound,/*134-137*/ Ch1_Sw, Ch2_Sw, Ch3_Sw, Ch4_Sw,	
		/*138*/Thr_Cut, /*139*/Thr_Low, /*140*/A13_Open, /*141*/Cruise,  /*142*/Flight_Mode, /*143*/Record, /*144*/Spray_Mode,      

		/*145-150*/ Device, FailSafe, Return_Home, Battery_Low, Signal_Low, Thr_Hold, 
		/*151-156*/ Thr_Shutdown, Gyro_Normal, Gyro_Idle1, Gyro_Idle2, Swashplatw_Ail, Swashplatw_Ele,  
		/*157-159*/  Swashplatw_Rud, Swashplatw_Ail_Rev, Swashplatw_Ele_Rev, 
		/*160-161*/ Swashplatw_Rud_Rev, Length;
		

	/**
	 * Initialised for each constant after the Enum constructor has set its ordinal, so
	 * Swashplatw_Rud_Rev.Idx starts as 160.
	 */
	public int Idx = ordinal();

}
