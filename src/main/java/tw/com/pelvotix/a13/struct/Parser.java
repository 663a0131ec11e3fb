package tw.com.pelvotix.a13.struct;

import java.nio.ByteBuffer;

/**
 * Conversions between values and big-endian bytes. SwapByteArrayOrderType turns them into the
 * little-endian order of the link and of the parameter files, and back.
 */
public class Parser {

	/**
	 * Reverses each group of n bytes; a last group shorter than n is reversed as it stands.
	 */
	public static byte[] SwapByteArrayOrderType(byte[] data, int n) {
		byte[] out = new byte[data.length];
		for (int start = 0; start < data.length; start += n) {
			int end = Math.min(start + n, data.length) - 1;
			for (int i = start; i <= end; i++)
				out[i] = data[end - (i - start)];
		}
		return out;
	}

	public static byte[] ShortToByteArray(short[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length * 2);
		buffer.asShortBuffer().put(data);
		return buffer.array();
	}

	public static short[] ByteArrayToShortArray(byte[] data) {
		short[] out = new short[data.length / 2];
		ByteBuffer.wrap(data).asShortBuffer().get(out);
		return out;
	}

	public static byte[] FloatArrayToByteArray(float[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length * 4);
		buffer.asFloatBuffer().put(data);
		return buffer.array();
	}

	public static float[] ByteArrayToFloatArray(byte[] data) {
		float[] out = new float[data.length / 4];
		ByteBuffer.wrap(data).asFloatBuffer().get(out);
		return out;
	}

	public static byte[] IntToByteArray(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	public static int ByteArrayToInt(byte[] data) {
		return ByteBuffer.wrap(data).getInt();
	}
}
