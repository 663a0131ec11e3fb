package tw.com.pelvotix.a13.struct;

/**
 * The fourteen failsafe values from the class 11 reads: 1500 + 5 x percent for a captured
 * position, 4095 for off, which ParserMCUtoUI shows as 519.
 */
public class RadioDatas2 extends RadioDatas {

	public RadioDatas2() {
		super(new Property(1000, 2000, 4095, 5, 1500));
	}
}
