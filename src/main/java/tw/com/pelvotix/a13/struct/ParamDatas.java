/*
 * Keeps a set of numbered settings as floats, one slot per Param index, next to a shared table of
 * Property descriptors that give each slot its default value and the zoom and offset used to
 * convert between a UI value and the stored MCU-side value. The constructor fills the descriptor
 * table first and then seeds this instance's values from the defaults, so at least one instance
 * must be built before getProperty or the conversion methods are used. Reads and writes of values
 * go through synchronized instance methods, while descriptor lookups and conversions are not
 * synchronized. A separate round helper rounds half away from zero to a chosen number of decimals.
 */
package tw.com.pelvotix.a13.struct;

import java.util.Arrays;

public class ParamDatas {
	
	/**
	 * Param.Length.Idx is used as the slot count, so valid indexes run from 0 to Length - 1 and
	 * both arrays share this size.
	 */
	private final  static int Length = Param.Length.Idx;

	/**
	 * Static, so every instance shares one descriptor table; each constructor call rebuilds it
	 * with the same entries. An index with no assignment below stays null.
	 */
	private static Property[] Property = new Property[Length];

	/**
	 * Per-instance values, indexed by Param.Idx and kept in the stored (MCU) scale that the parser
	 * methods convert to and from.
	 */
	private float[] Data = new float[Length];

	public ParamDatas() {
		// The five arguments are interpreted by Property; only getDefaultValue, zoom and offset
		// are read in this class.
		Property[Param.Mode_Type.Idx] 			= new Property(0, 240, 240, 1, 0);
		
		Property[Param.Now_Mode.Idx] 			= new Property(0, 19, 0, 1, 0);

		Property[Param.Normal.Idx] 				= new Property(0, 73, 65, 1, 0);	      

		Property[Param.Teach_Line.Idx] 			= new Property(0, 1, 0, 1, 0);		

		// All fourteen channels get identical arguments, one entry each.
		Property[Param.Ch1_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch2_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch3_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch4_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch5_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch6_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch7_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch8_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch9_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch10_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch11_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch12_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch13_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch14_Rev.Idx] 			= new Property(0, 1, 0, 1, 0);
		
		// Each channel has a separate Min and Max entry, and all twenty-eight use the same
		// arguments.
		Property[Param.Ch1_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch1_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch2_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch2_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch3_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch3_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch4_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch4_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch5_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch5_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch6_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch6_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch7_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch7_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch8_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch8_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch9_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch9_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch10_Endpoint_Min.Idx]	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch10_Endpoint_Max.Idx]	= new Property(0, 125, 100, 1, 0);

		Property[Param.Ch11_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch11_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch12_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch12_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch13_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch13_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);	

		Property[Param.Ch14_Endpoint_Min.Idx] 	= new Property(0, 125, 100, 1, 0);	
		Property[Param.Ch14_Endpoint_Max.Idx] 	= new Property(0, 125, 100, 1, 0);
		

		// In each five-point group the third argument steps 0, 25, 50, 75, 100 across points 1 to
		// 5, while the range arguments stay 0 to 100.
		Property[Param.Postion1.Idx] 			= new Property(0, 100, 0, 1, 0);	
		Property[Param.Postion2.Idx] 			= new Property(0, 100, 25, 1, 0);	
		Property[Param.Postion3.Idx] 			= new Property(0, 100, 50, 1, 0);	
		Property[Param.Postion4.Idx] 			= new Property(0, 100, 75, 1, 0);	
		Property[Param.Postion5.Idx] 			= new Property(0, 100, 100, 1, 0);	
		
		Property[Param.Pit_Idle1_1.Idx] 		= new Property(0, 100, 0, 1, 0);	
		Property[Param.Pit_Idle1_2.Idx] 		= new Property(0, 100, 25, 1, 0);	
		Property[Param.Pit_Idle1_3.Idx] 		= new Property(0, 100, 50, 1, 0);	
		Property[Param.Pit_Idle1_4.Idx] 		= new Property(0, 100, 75, 1, 0);	
		Property[Param.Pit_Idle1_5.Idx] 		= new Property(0, 100, 100, 1, 0);	
		
		Property[Param.Pit_Idle2_1.Idx] 		= new Property(0, 100, 0, 1, 0);	
		Property[Param.Pit_Idle2_2.Idx] 		= new Property(0, 100, 25, 1, 0);	
		Property[Param.Pit_Idle2_3.Idx] 		= new Property(0, 100, 50, 1, 0);	
		Property[Param.Pit_Idle2_4.Idx] 		= new Property(0, 100, 75, 1, 0);	
		Property[Param.Pit_Idle2_5.Idx] 		= new Property(0, 100, 100, 1, 0);		
		
		Property[Param.Thr_Postion1.Idx]		= new Property(0, 100, 0, 1, 0);
		Property[Param.Thr_Postion2.Idx] 		= new Property(0, 100, 25, 1, 0);
		Property[Param.Thr_Postion3.Idx] 		= new Property(0, 100, 50, 1, 0);
		Property[Param.Thr_Postion4.Idx] 		= new Property(0, 100, 75, 1, 0);
		Property[Param.Thr_Postion5.Idx] 		= new Property(0, 100, 100, 1, 0);
				
		Property[Param.Thr_Idle1_1.Idx] 		= new Property(0, 100, 0, 1, 0);
		Property[Param.Thr_Idle1_2.Idx] 		= new Property(0, 100, 25, 1, 0);
		Property[Param.Thr_Idle1_3.Idx] 		= new Property(0, 100, 50, 1, 0);
		Property[Param.Thr_Idle1_4.Idx] 		= new Property(0, 100, 75, 1, 0);
		Property[Param.Thr_Idle1_5.Idx] 		= new Property(0, 100, 100, 1, 0);
		
		Property[Param.Thr_Idle2_1.Idx] 		= new Property(0, 100, 0, 1, 0);
		Property[Param.Thr_Idle2_2.Idx] 		= new Property(0, 100, 25, 1, 0);
		Property[Param.Thr_Idle2_3.Idx] 		= new Property(0, 100, 50, 1, 0);
		Property[Param.Thr_Idle2_4.Idx] 		= new Property(0, 100, 75, 1, 0);
		Property[Param.Thr_Idle2_5.Idx] 		= new Property(0, 100, 100, 1, 0);

		Property[Param.Ail_Rate_Up.Idx] 		= new Property(0, 100, 100, 1, 0);	
		// The Exp entries take a signed range of -100 to 100, while the matching Rate entries run
		// from 0 to 100.
		Property[Param.Ail_Exp_Up.Idx] 			= new Property(-100, 100, 0, 1, 0);	
		Property[Param.Ail_Rate_Down.Idx] 		= new Property(0, 100, 100, 1, 0);	
		Property[Param.Ail_Exp_Down.Idx] 		= new Property(-100, 100, 0, 1, 0);	
		
		Property[Param.Ele_Rate_Up.Idx] 		= new Property(0, 100, 100, 1, 0);	
		Property[Param.Ele_Exp_Up.Idx] 			= new Property(-100, 100, 0, 1, 0);	
		Property[Param.Ele_Rate_Down.Idx] 		= new Property(0, 100, 100, 1, 0);	
		Property[Param.Ele_Exp_Down.Idx] 		= new Property(-100, 100, 0, 1, 0);	
		
		Property[Param.Thr_Rate.Idx] 			= new Property(0, 100, 100, 1, 0);	
		Property[Param.Thr_Exp.Idx] 			= new Property(-100, 100, 0, 1, 0);	
		
		Property[Param.Rud_Rate_Up.Idx] 		= new Property(0, 100, 100, 1, 0);	
		Property[Param.Rud_Exp_Up.Idx] 			= new Property(-100, 100, 0, 1, 0);	
		Property[Param.Rud_Rate_Down.Idx] 		= new Property(0, 100, 100, 1, 0);	
		Property[Param.Rud_Exp_Down.Idx] 		= new Property(-100, 100, 0, 1, 0);	
		
		Property[Param.Ail_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.Ele_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.Thr_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.Rud_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);
		
		Property[Param.CH1_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH2_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH3_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH4_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH5_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH6_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH7_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH8_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH9_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH10_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH11_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH12_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH13_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);		
		Property[Param.CH14_Trim.Idx] 			= new Property(-120, 120, 0, 1, 0);			
		
		Property[Param.Stick_Mode.Idx] 			= new Property(0, 3, 1, 1, 0);	
		Property[Param.Sound.Idx] 				= new Property(0, 100, 0, 1, 0);	
		Property[Param.Wheel.Idx]				= new Property(-100, 100, 1, 1, 0);
		Property[Param.Host.Idx] 				= new Property(0, 174, 0, 1, 0);	
		Property[Param.Coach.Idx]				= new Property(0, 174, 0, 1, 0);	
		
		Property[Param.PWM.Idx] 				= new Property(0, 1, 0, 1, 0);
		
		// The third argument follows the channel, from 0 for Ch1 to 13 for Ch14, matching the 0 to
		// 13 range.
		Property[Param.Ch1_Select.Idx] 			= new Property(0, 13, 0, 1, 0);	
		Property[Param.Ch2_Select.Idx] 			= new Property(0, 13, 1, 1, 0);	
		Property[Param.Ch3_Select.Idx] 			= new Property(0, 13, 2, 1, 0);	
		Property[Param.Ch4_Select.Idx] 			= new Property(0, 13, 3, 1, 0);	
		Property[Param.Ch5_Select.Idx] 			= new Property(0, 13, 4, 1, 0);	
		Property[Param.Ch6_Select.Idx] 			= new Property(0, 13, 5, 1, 0);	
		Property[Param.Ch7_Select.Idx] 			= new Property(0, 13, 6, 1, 0);	
		Property[Param.Ch8_Select.Idx] 			= new Property(0, 13, 7, 1, 0);	
		Property[Param.Ch9_Select.Idx] 			= new Property(0, 13, 8, 1, 0);	
		Property[Param.Ch10_Select.Idx] 		= new Property(0, 13, 9, 1, 0);	
		Property[Param.Ch11_Select.Idx] 		= new Property(0, 13, 10, 1, 0);	
		Property[Param.Ch12_Select.Idx] 		= new Property(0, 13, 11, 1, 0);	
		Property[Param.Ch13_Select.Idx] 		= new Property(0, 13, 12, 1, 0);	
		Property[Param.Ch14_Select.Idx] 		= new Property(0, 13, 13, 1, 0);
		
		// A long literal is passed here because the second argument does not fit in an int.
		Property[Param.Time.Idx] 				= new Property(0, 4294967295L, 0, 1, 0);	
		
		Property[Param.Binding.Idx] 			= new Property(0, 3, 0, 1, 0);	
		
		Property[Param.Battery.Idx] 			= new Property(0, 100, 0, 1, 0);	
		Property[Param.Signal.Idx] 				= new Property(0, 100, 0, 1, 0);	
		
		Property[Param.Voice_Language.Idx] 		= new Property(0, 1, 0, 1, 0);	
		Property[Param.Voice_Sound.Idx] 		= new Property(0, 100, 100, 1, 0);
		
		Property[Param.Ch1_Sw.Idx] 				= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch2_Sw.Idx] 				= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch3_Sw.Idx] 				= new Property(0, 1, 0, 1, 0);		
		Property[Param.Ch4_Sw.Idx] 				= new Property(0, 1, 0, 1, 0);		
		

		Property[Param.Thr_Cut.Idx] 	        = new Property(0, 1, 0, 1, 0);		
		Property[Param.Thr_Low.Idx] 	        = new Property(0, 1, 0, 1, 0);		
		Property[Param.A13_Open.Idx] 	        = new Property(0, 1, 0, 1, 0);	
		Property[Param.Cruise.Idx] 	            = new Property(0, 1, 0, 1, 0);
		Property[Param.Flight_Mode.Idx] 		= new Property(0, 1, 0, 1, 0);	
		Property[Param.Record.Idx] 		        = new Property(0, 1, 0, 1, 0);
		Property[Param.Spray_Mode.Idx] 			= new Property(0, 1, 0, 1, 0);
		Property[Param.Device.Idx] 	            = new Property(0, 1, 0, 1, 0);		
		Property[Param.FailSafe.Idx] 	        = new Property(0, 1, 0, 1, 0);		
		Property[Param.Return_Home.Idx] 	    = new Property(0, 1, 0, 1, 0);		
		
		Property[Param.Battery_Low.Idx] 	    = new Property(0, 1, 0, 1, 0);		
		Property[Param.Signal_Low.Idx] 			= new Property(0, 1, 0, 1, 0);		
		
		// These five entries are the only ones whose last two arguments differ from 1 and 0, so
		// they are the only slots where the UI and MCU values differ under the parser methods.
		Property[Param.Thr_Hold.Idx] 			= new Property(800, 1000, 1000, 10, 800);	
		Property[Param.Thr_Shutdown.Idx] 		= new Property(800, 1000, 1000, 10, 800);	
		Property[Param.Gyro_Normal.Idx] 		= new Property(1000, 2000, 1500, 10, 1000);	
		
		Property[Param.Gyro_Idle1.Idx] 			= new Property(1000, 2000, 1500, 10, 1000);	
		Property[Param.Gyro_Idle2.Idx] 			= new Property(1000, 2000, 1500, 10, 1000);	
			
		
		Property[Param.Swashplatw_Ail.Idx] 		= new Property(0, 100, 0, 1, 0);	
		Property[Param.Swashplatw_Ele.Idx] 		= new Property(0, 100, 0, 1, 0);	
		Property[Param.Swashplatw_Rud.Idx] 		= new Property(0, 100, 0, 1, 0);
		
		Property[Param.Swashplatw_Ail_Rev.Idx] 	= new Property(0, 1, 0, 1, 0);	
		Property[Param.Swashplatw_Ele_Rev.Idx] 	= new Property(0, 1, 0, 1, 0);	
		Property[Param.Swashplatw_Rud_Rev.Idx] 	= new Property(0, 1, 0, 1, 0);
		
		// The null check skips indexes that received no descriptor; their Data slots keep Java's
		// default of 0.0f.
		for (int i = 0; i < Length; ++i) {
			if (Property[i] != null)
				Data[i] = Property[i].getDefaultValue();
		}
	}

	/**
	 * Returns the live array, not a copy, so a caller that writes into it changes this object's
	 * state outside the lock.
	 */
	public synchronized float[] getData() {
		return Data;
	}

	/**
	 * The new array replaces the current one only when the lengths match; otherwise the call does
	 * nothing and gives no signal. The array is kept by reference, and a null argument throws
	 * NullPointerException on data.length.
	 */
	public synchronized void setData(float[] data) {
		if (Data.length == data.length) {
			Data = data;
		}
	}
	
	/**
	 * Sets every slot to 0.0f rather than to its default; use setToDefault per index to restore
	 * defaults.
	 */
	public synchronized void clearData() {
		Arrays.fill(Data, 0.0f);
	}

	/**
	 * An index outside 0 to Length - 1 throws ArrayIndexOutOfBoundsException.
	 */
	public synchronized float get(int name) {
		return Data[name];
	}

	public synchronized void set(int name, float data) {
		Data[name] = data;
	}

	/**
	 * Not synchronized, and it returns null for an index with no descriptor or if no instance has
	 * been constructed yet.
	 */
	public Property getProperty(int name) {
		return Property[name];
	}

	/**
	 * Maps a UI value to the stored scale as zoom * data + offset; for example, with zoom 10 and
	 * offset 800, a UI value of 15 becomes 950. A null descriptor throws NullPointerException.
	 */
	public float ParserUItoMCU(int name, float data) {
		return Property[name].zoom * data + Property[name].offset;
	}

	/**
	 * Inverse of ParserUItoMCU: with zoom 10 and offset 800, a stored 950 gives (950 - 800) / 10 =
	 * 15. Because the numerator is a float, a zoom of 0 gives Infinity or NaN rather than an
	 * exception.
	 */
	public float ParserMCUtoUI(int name, float data) {
		return (data - Property[name].offset) / Property[name].zoom;
	}

	/**
	 * Converts the UI value to the stored scale and compares it with the current slot using exact
	 * float equality, so values that differ only by floating-point rounding count as unequal.
	 */
	public boolean equalsUIvsMCU(int name, float uiData) {
		float mcuData = ParserUItoMCU(name, uiData);
		return mcuData == get(name);
	}

	/**
	 * Restores one slot from its descriptor; a null descriptor at that index throws
	 * NullPointerException.
	 */
	public synchronized void setToDefault(int name) {
		Data[name] = Property[name].getDefaultValue();
	}

	/**
	 * Rounds to point decimals, with halves moving away from zero. For in = 1.26 and point = 1:
	 * 12.6 + 0.5 = 13.1, the int cast gives 13, and the result is 1.3. For -1.26, the same steps
	 * give -1.3.
	 */
	public float round(float in, int point)
	{
		 // Stays 0 when point is negative, so the method returns 0 for any negative point.
		 float f = 0;
	     int temp = 0;
	     
	     if (point >= 0)
	     {
             float factor = (float) Math.pow(10, point);//当前点数的基数
             // The int cast truncates toward zero, so adding 0.5 first turns truncation into
             // rounding for non-negative input. A scaled value beyond int range clamps to
             // Integer.MAX_VALUE or MIN_VALUE.
             temp = (int)(in * factor + 0.5);//根据点数去掉不要的位数
             // This overwrites the previous line's result for negative input, where subtracting
             // 0.5 before truncation toward zero rounds the magnitude up, for example -12.6 - 0.5
             // = -13.1 becomes -13.
             if (in < 0) temp = (int)(in * factor - 0.5);
             f = temp / factor;//把小数位数补齐
	     }
	    
	     return f;
	}
}
