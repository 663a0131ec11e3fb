package tw.com.pelvotix.a13.struct;

/**
 * The fourteen radio channels. Idx equals the ordinal, as in Param.
 */
public enum Radio {
	CH1, CH2, CH3, CH4, CH5, CH6, CH7, CH8, CH9, CH10, CH11, CH12, CH13, CH14;

	public int Idx = ordinal();
}
