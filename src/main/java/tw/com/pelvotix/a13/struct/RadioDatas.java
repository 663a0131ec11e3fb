package tw.com.pelvotix.a13.struct;

import java.util.Arrays;

/**
 * The fourteen live channel positions from the radio frames, in percent (-100..100), indexed by
 * Radio's Idx values and shaped like ParamDatas. Every channel shares one Property.
 */
public class RadioDatas {

	private static final int Length = Radio.values().length;

	private final Property property;

	private float[] Data = new float[Length];

	public RadioDatas() {
		this(new Property(-100, 100, 0, 1, 0));
	}

	protected RadioDatas(Property property) {
		this.property = property;
		Arrays.fill(Data, property.getDefaultValue());
	}

	public synchronized float[] getData() {
		return Data;
	}

	/**
	 * Adopts the caller's array; one of another length is ignored, as in ParamDatas.
	 */
	public synchronized void setData(float[] data) {
		if (Data.length == data.length) {
			Data = data;
		}
	}

	public synchronized void clearData() {
		Arrays.fill(Data, 0.0f);
	}

	public synchronized float get(int name) {
		return Data[name];
	}

	public synchronized void set(int name, float data) {
		Data[name] = data;
	}

	public Property getProperty(int name) {
		return property;
	}

	public float ParserMCUtoUI(int name, float data) {
		return (data - property.offset) / property.zoom;
	}
}
