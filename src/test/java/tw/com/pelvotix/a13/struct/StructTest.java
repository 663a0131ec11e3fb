/*
 * Checks Parser's byte-order and number-to-byte conversions, then ParamDatas' and RadioDatas2's
 * mapping between stored values and what the screens show. Plain JUnit with no Android runtime.
 */
package tw.com.pelvotix.a13.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The byte order and value conversions that the link and the parameter files rest on. */
public class StructTest {

	@Test
	public void swapReversesEachGroup() {
		// Each group of 2 is reversed.
		assertArrayEquals(new byte[] {2, 1, 4, 3}, Parser.SwapByteArrayOrderType(new byte[] {1, 2, 3, 4}, 2));
		// With a group size of 4 over 5 bytes, the trailing byte is left as it is.
		assertArrayEquals(new byte[] {4, 3, 2, 1, 5}, Parser.SwapByteArrayOrderType(new byte[] {1, 2, 3, 4, 5}, 4));
		// big-endian out of the converters, little-endian on the link once swapped
		assertArrayEquals(new byte[] {0x34, 0x12},
				Parser.SwapByteArrayOrderType(Parser.ShortToByteArray(new short[] {0x1234}), 2));
		assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, Parser.IntToByteArray(0x12345678));
	}

	@Test
	public void eachPairRoundTrips() {
		// -1 and Short.MIN_VALUE make sure the sign survives the round trip.
		short[] shorts = {-1, 0, 1500, Short.MIN_VALUE};
		assertArrayEquals(shorts, Parser.ByteArrayToShortArray(Parser.ShortToByteArray(shorts)));
		float[] floats = {-100f, 0.5f, 950f, Float.MAX_VALUE};
		assertArrayEquals(floats, Parser.ByteArrayToFloatArray(Parser.FloatArrayToByteArray(floats)), 0f);
		assertEquals(-123456789, Parser.ByteArrayToInt(Parser.IntToByteArray(-123456789)));
	}

	@Test
	public void paramDatasConvertsBetweenUiAndStoredForm() {
		ParamDatas para = new ParamDatas();
		int hold = Param.Thr_Hold.Idx;
		// For Thr_Hold, 15 on screen is 950 stored and back; the default stored value is 1000.
		assertEquals(950f, para.ParserUItoMCU(hold, 15), 0f);
		assertEquals(15f, para.ParserMCUtoUI(hold, 950), 0f);
		assertEquals(1000f, para.get(hold), 0f);
		// The Time maximum is 4294967295, that is 2^32 - 1, held as a float.
		assertEquals(4294967295f, para.getProperty(Param.Time.Idx).maxValue, 0f);
	}

	@Test
	public void failsafeValuesShowAsPercentOrOff() {
		RadioDatas2 failsafe = new RadioDatas2();
		int ch14 = Radio.CH14.Idx;
		assertEquals(519, (int) failsafe.ParserMCUtoUI(ch14, failsafe.get(ch14)));
		failsafe.set(ch14, 1500 + 20 * 5);
		// 1600 shows as 20 and 1000 as -100, matching (stored - 1500) / 5, for example (1000 -
		// 1500) / 5 = -100.
		assertEquals(20, (int) failsafe.ParserMCUtoUI(ch14, failsafe.get(ch14)));
		assertEquals(-100, (int) failsafe.ParserMCUtoUI(ch14, 1000));
	}
}
