package tw.com.pelvotix.a13;

import static org.junit.Assert.assertEquals;

import tw.com.pelvotix.a13.struct.Param;

/** Test helper: what the app's ParamDatas holds for one Param. */
final class ParamDatasCheck {
	static void expect(Param name, float value) {
		assertEquals(name.name(), value, A13.getParameter().get(name.Idx), 0f);
	}
}
