package tw.com.pelvotix.a13.struct;

/**
 * Range and scale of one stored value: the stored form is zoom * ui + offset (see ParamDatas).
 */
public class Property {
	public float minValue;
	public float maxValue;
	public float zoom;
	public float offset;
	private float defaultValue;

	public Property(float min, float max, float defaultValue, float zoom, float offset) {
		this.minValue = min;
		this.maxValue = max;
		this.defaultValue = defaultValue;
		this.zoom = zoom;
		this.offset = offset;
	}

	public float getDefaultValue() {
		return defaultValue;
	}
}
