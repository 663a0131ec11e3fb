/*
 * Wraps a payload in a framed byte image guarded by a SHA-1 digest, and unwraps it after checking
 * that frame. The frame is a 4-byte length field, an optional ID byte 0xAA, two version bytes, an
 * optional type byte, the payload passed through Parser.SwapByteArrayOrderType with width 4, and a
 * 20-byte digest. The one-argument encode/decode pair leaves out ID and type, and the two-argument
 * pair includes them. Each digest covers the fields after the length, then the payload, then one
 * trailing constant byte, assembled by a calculateSHA1 overload. Decoding throws an Exception
 * whose message is ERROR_FORMAT or ERROR_VERSION when a check fails.
 */
package tw.com.pelvotix.a13.filesystem;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import tw.com.pelvotix.a13.struct.Parser;

public class FileEncryption {

	// Debugging
	private static final String TAG = "GRSFileEncryption";
	private static final boolean D = true;

	// Message Digest Algorithm Name
	private static final String ALGORITHM_SHA1 = "SHA-1";

	// Error Message
	public static final String ERROR_FORMAT = "Format Error";
	public static final String ERROR_VERSION = "Version Error";

	// Encryption Field Size
	private static final int BYTE_SIZE_LEN = 4;
	private static final int BYTE_SIZE_ID = 1;
	private static final int BYTE_SIZE_VER = 2;
	private static final int BYTE_SIZE_TYPE = 1;
	/**
	 * Matches the size of a SHA-1 output. The decoders use it to find the digest at the end of the
	 * data and to check the total length.
	 */
	private static final int BYTE_SIZE_SHA1 = 20;

	// Encryption Field Content
	private static final byte[] end = { 0x46 };

	public static byte[] encodingDataForC(byte[] DATA) {
		if (DATA == null) {
			return null;
		}

		int lengthOfByteArray = 0;
		byte[] LEN = new byte[BYTE_SIZE_LEN];
		// The length field counts the version bytes and the payload, but not itself or the digest.
		// For a 10-byte payload it holds 12, and decodingDataForC then requires the data length
		// minus 24 to equal it.
		int length = BYTE_SIZE_VER + DATA.length;
		LEN = Parser.IntToByteArray(length);

		// Swap LEN byte order
		LEN = Parser.SwapByteArrayOrderType(LEN, 4);

		// Get Encryption Version
		byte[] VER = getEncryptionVersion();

		// Get File System Image Data
		byte[] ROBOTIS_DATA = Parser.SwapByteArrayOrderType(DATA, 4);

		// DATA Calculate SHA1
		// Calculate both VER and DATA
		byte[] SHA1 = calculateSHA1(ROBOTIS_DATA);

		// The digest is taken over the swapped payload, the same bytes written to the file, so the
		// decoder can hash what it reads before swapping back.
		lengthOfByteArray = LEN.length + VER.length + ROBOTIS_DATA.length
				+ SHA1.length;

		byte[] fileBuffer = new byte[lengthOfByteArray];
		System.arraycopy(LEN, 0, fileBuffer, 0, LEN.length);
		System.arraycopy(VER, 0, fileBuffer, LEN.length, VER.length);
		System.arraycopy(ROBOTIS_DATA, 0, fileBuffer, 0 + LEN.length
				+ VER.length, ROBOTIS_DATA.length);
		System.arraycopy(SHA1, 0, fileBuffer, 0 + LEN.length + VER.length
				+ ROBOTIS_DATA.length, SHA1.length);

		return fileBuffer;
	}

	/**
	 * type is cast to one byte both when written and when hashed, so only its low 8 bits reach the
	 * file. The typed decoder checks that byte against the type it is given.
	 */
	public static byte[] encodingDataForC(byte[] DATA, int type) {
		if (DATA == null) {
			return null;
		}

		int lengthOfByteArray = 0;
		byte[] LEN = new byte[BYTE_SIZE_LEN];
		// Here the length also counts the ID and type bytes, so a 10-byte payload gives 14.
		int length = BYTE_SIZE_ID + BYTE_SIZE_VER + BYTE_SIZE_TYPE + DATA.length;
		LEN = Parser.IntToByteArray(length);

		// Swap LEN byte order
		LEN = Parser.SwapByteArrayOrderType(LEN, 4);
		
		// 0xAA marks the typed frame. decodingDataForC(data, type) rejects data whose byte after
		// the length field differs.
		byte[] ID = new byte[] { (byte) 0xAA };
		
		// Get Encryption Version
		byte[] VER = getEncryptionVersion();
		
		// Get Encryption Type
		byte[] TYPE = new byte[] { (byte) type };

		// Get File System Image Data
		byte[] ROBOTIS_DATA = Parser.SwapByteArrayOrderType(DATA, 4);

		// DATA Calculate SHA1
		// Calculate both VER, TYPE, and DATA
		byte[] SHA1 = calculateSHA1(ROBOTIS_DATA, type);

		lengthOfByteArray = LEN.length + ID.length + VER.length + TYPE.length +
				ROBOTIS_DATA.length + SHA1.length;

		byte[] fileBuffer = new byte[lengthOfByteArray];
		System.arraycopy(LEN, 0, fileBuffer, 0, LEN.length);
		System.arraycopy(ID, 0, fileBuffer, LEN.length, ID.length);
		System.arraycopy(VER, 0, fileBuffer, LEN.length + ID.length, VER.length);
		System.arraycopy(TYPE, 0, fileBuffer, LEN.length + ID.length +
				VER.length, TYPE.length);
		System.arraycopy(ROBOTIS_DATA, 0,
				fileBuffer, LEN.length + ID.length + VER.length + TYPE.length,
				ROBOTIS_DATA.length);
		System.arraycopy(SHA1, 0,
				fileBuffer, LEN.length + ID.length + VER.length + TYPE.length +
					ROBOTIS_DATA.length,
				SHA1.length);

		return fileBuffer;
	}

	/**
	 * Reads the 4 length bytes, swaps them back and reads them as an int. That value must equal
	 * the data length minus the length field and the digest, or ERROR_FORMAT is thrown.
	 */
	public static byte[] decodingDataForC(byte[] data) throws Exception {
		if (data.length <= BYTE_SIZE_LEN) {
			throw new Exception(ERROR_FORMAT);
		}

		byte[] byteArray = new byte[BYTE_SIZE_LEN];
		System.arraycopy(data, 0, byteArray, 0, byteArray.length);
		byte[] ByteArray_BigEndian = Parser.SwapByteArrayOrderType(byteArray, 4);
		int LEN = Parser.ByteArrayToInt(ByteArray_BigEndian);
		// Check the whole length of file
		if (((data.length - BYTE_SIZE_LEN - BYTE_SIZE_SHA1) != LEN)) {
			throw new Exception(ERROR_FORMAT);
		}

		// Only the main version byte is compared. The digest below is recomputed with
		// getEncryptionVersion rather than the version bytes read from the file, so data with a
		// different sub-version fails the digest check instead of the version check.
		byte[] VER = new byte[BYTE_SIZE_VER];
		System.arraycopy(data, 0 + BYTE_SIZE_LEN, VER, 0, VER.length);
		// check file version
		if (VER[0] != getEncryptionMainVersion()) {
			throw new Exception(ERROR_VERSION);
		}

		// The payload length is LEN minus the two version bytes, and the stored digest starts
		// right after it.
		byte[] DATA = new byte[LEN - BYTE_SIZE_VER];
		System.arraycopy(data, 0 + BYTE_SIZE_LEN + BYTE_SIZE_VER, DATA, 0,
				DATA.length);
		// DATA is LittleEndian

		byte[] originSHA1 = new byte[BYTE_SIZE_SHA1];
		System.arraycopy(data, 0 + BYTE_SIZE_LEN + BYTE_SIZE_VER
				+ DATA.length, originSHA1, 0, originSHA1.length);
		// Calculate SHA1 for comparing
		byte[] region_2 = DATA;
		byte[] calculatedSHA1 = calculateSHA1(region_2); // both VER and DATA
															// data to
															// calculateSHA1
		if (Arrays.equals(originSHA1, calculatedSHA1)) {
			// The verified payload goes through the same swap call used in encoding before it is
			// returned.
			byte[] ROBOTIS_DATA = Parser.SwapByteArrayOrderType(region_2, 4);
			return ROBOTIS_DATA;
		} else {
			throw new Exception(ERROR_FORMAT);
		}
	}

	/**
	 * Runs the untyped decoder's checks plus two more: the 0xAA ID byte and the type byte. Here
	 * the digest is recomputed from the version bytes read from the file.
	 */
	public static byte[] decodingDataForC(byte[] data, int type) throws Exception {
		if (data.length <= BYTE_SIZE_LEN) {
			throw new Exception(ERROR_FORMAT);
		}

		byte[] byteArray = new byte[BYTE_SIZE_LEN];
		System.arraycopy(data, 0, byteArray, 0, byteArray.length);
		byte[] ByteArray_BigEndian = Parser.SwapByteArrayOrderType(byteArray, 4);
		int LEN = Parser.ByteArrayToInt(ByteArray_BigEndian);
		// Check the whole length of file
		if ((data.length - BYTE_SIZE_LEN - BYTE_SIZE_SHA1) != LEN) {
			throw new Exception(ERROR_FORMAT);
		}
		
		byte[] ID = new byte[BYTE_SIZE_ID];
		System.arraycopy(data, 0 + BYTE_SIZE_LEN, ID, 0, ID.length);
		if (!Arrays.equals(ID, new byte[] { (byte) 0xAA })) {
			throw new Exception(ERROR_FORMAT);
		}

		byte[] VER = new byte[BYTE_SIZE_VER];
		System.arraycopy(data, 0 + BYTE_SIZE_LEN + BYTE_SIZE_ID,
				VER, 0, VER.length);
		// check file version
		if (VER[0] != getEncryptionMainVersion()) {
			throw new Exception(ERROR_VERSION);
		}
		
		byte[] TYPE = new byte[BYTE_SIZE_TYPE];
		System.arraycopy(data, 0 + BYTE_SIZE_LEN + BYTE_SIZE_ID +
				BYTE_SIZE_VER, TYPE, 0, TYPE.length);
		if (!Arrays.equals(TYPE, new byte[] { (byte) type })) {
			throw new Exception(ERROR_FORMAT);
		}

		// The payload length is LEN minus the ID, version and type bytes, that is LEN minus 4.
		byte[] DATA = new byte[LEN - BYTE_SIZE_ID - BYTE_SIZE_VER - BYTE_SIZE_TYPE];
		System.arraycopy(data, 0 + BYTE_SIZE_LEN + BYTE_SIZE_ID +
				BYTE_SIZE_VER + BYTE_SIZE_TYPE, DATA, 0, DATA.length);
		// DATA is LittleEndian

		byte[] originSHA1 = new byte[BYTE_SIZE_SHA1];
		System.arraycopy(data, 0 + BYTE_SIZE_LEN + BYTE_SIZE_ID +
				BYTE_SIZE_VER + BYTE_SIZE_TYPE + DATA.length, originSHA1, 0,
				originSHA1.length);
		// Calculate SHA1 for comparing
		byte[] region_1 = VER;
		byte[] region_2 = DATA;
		// both VER, TYPE, and DATA data to calculateSHA1
		byte[] calculatedSHA1 = calculateSHA1(region_1, region_2, type);
		if (Arrays.equals(originSHA1, calculatedSHA1)) {
			byte[] ROBOTIS_DATA = Parser.SwapByteArrayOrderType(region_2, 4);
			return ROBOTIS_DATA;
		} else {
			throw new Exception(ERROR_FORMAT);
		}
	}

	/**
	 * Hashes the current version bytes, the payload and the trailing constant byte, in that order.
	 * This is the untyped frame without its length field and digest.
	 */
	private static byte[] calculateSHA1(byte[] data) {
		byte[] region_1 = getEncryptionVersion();
		byte[] region_2 = data;
		byte[] region_3 = end;

		int lengthOfByteArray = region_1.length + region_2.length
				+ region_3.length;
		byte[] byteArray = new byte[lengthOfByteArray];
		System.arraycopy(region_1, 0, byteArray, 0, region_1.length);
		System.arraycopy(region_2, 0, byteArray, 0 + region_1.length,
				region_2.length);
		System.arraycopy(region_3, 0, byteArray, 0 + region_1.length
				+ region_2.length, region_3.length);

		byte[] digest_buffer = getMessageDigest(ALGORITHM_SHA1, byteArray);
		return digest_buffer;
	}
	
	/**
	 * Hashes 0xAA, the current version, the type byte, the payload and the trailing byte. The
	 * layout matches the three-argument overload, except that the version comes from
	 * getEncryptionVersion.
	 */
	private static byte[] calculateSHA1(byte[] data, int _type) {
		byte[] region_1 = new byte[] { (byte) 0xAA };
		byte[] region_2 = getEncryptionVersion();
		byte[] region_3 = new byte[] { (byte) _type };
		byte[] region_4 = data;
		byte[] region_5 = end;

		int lengthOfByteArray = region_1.length + region_2.length
				+ region_3.length + region_4.length + region_5.length;
		byte[] byteArray = new byte[lengthOfByteArray];
		System.arraycopy(region_1, 0, byteArray, 0, region_1.length);
		System.arraycopy(region_2, 0, byteArray,
				region_1.length, region_2.length);
		System.arraycopy(region_3, 0, byteArray, 0 + region_1.length
				+ region_2.length, region_3.length);
		System.arraycopy(region_4, 0, byteArray, 0 + region_1.length
				+ region_2.length + region_3.length, region_4.length);
		System.arraycopy(region_5, 0, byteArray, 0 + region_1.length
				+ region_2.length + region_3.length + region_4.length,
				region_5.length);

		byte[] digest_buffer = getMessageDigest(ALGORITHM_SHA1, byteArray);
		return digest_buffer;
	}
	
	/**
	 * Used by the typed decoder, so the version bytes hashed are those read from the file.
	 */
	private static byte[] calculateSHA1(byte[] ver, byte[] data, int _type) {
		byte[] region_1 = new byte[] { (byte) 0xAA };
		byte[] region_2 = ver;
		byte[] region_3 = new byte[] { (byte) _type };
		byte[] region_4 = data;
		byte[] region_5 = end;

		int lengthOfByteArray = region_1.length + region_2.length
				+ region_3.length + region_4.length + region_5.length;
		byte[] byteArray = new byte[lengthOfByteArray];
		System.arraycopy(region_1, 0, byteArray, 0, region_1.length);
		System.arraycopy(region_2, 0, byteArray,
				region_1.length, region_2.length);
		System.arraycopy(region_3, 0, byteArray, 0 + region_1.length
				+ region_2.length, region_3.length);
		System.arraycopy(region_4, 0, byteArray, 0 + region_1.length
				+ region_2.length + region_3.length, region_4.length);
		System.arraycopy(region_5, 0, byteArray, 0 + region_1.length
				+ region_2.length + region_3.length + region_4.length,
				region_5.length);

		byte[] digest_buffer = getMessageDigest(ALGORITHM_SHA1, byteArray);
		return digest_buffer;
	}

	/**
	 * Accepts only the six names listed, compared without regard to case, and returns null for any
	 * other. In this class it is called only with SHA-1.
	 */
	private static byte[] getMessageDigest(String algorithm, byte[] buffer) {
		if (algorithm.equalsIgnoreCase("MD2"))
			return calculateMessageDigest(algorithm, buffer);
		else if (algorithm.equalsIgnoreCase("MD5"))
			return calculateMessageDigest(algorithm, buffer);
		else if (algorithm.equalsIgnoreCase(ALGORITHM_SHA1))
			return calculateMessageDigest(algorithm, buffer);
		else if (algorithm.equalsIgnoreCase("SHA-256"))
			return calculateMessageDigest(algorithm, buffer);
		else if (algorithm.equalsIgnoreCase("SHA-384"))
			return calculateMessageDigest(algorithm, buffer);
		else if (algorithm.equalsIgnoreCase("SHA-512"))
			return calculateMessageDigest(algorithm, buffer);
		else
			return null;
	}

	/**
	 * Logs the error and returns null if the platform has no provider for the algorithm.
	 */
	private static byte[] calculateMessageDigest(String algorithm, byte[] buffer) {
		MessageDigest messagedigest = null;
		try {
			messagedigest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.toString());
			return null;
		}
		messagedigest.update(buffer);
		byte[] digest_buffer = messagedigest.digest();
		return digest_buffer;
	}

	/**
	 * Returns a new two-byte array on each call: the main version, then the sub-version.
	 */
	private static byte[] getEncryptionVersion() {
		byte[] version = { getEncryptionMainVersion(),
				getEncryptionSubVersion() };
		return version;
	}

	private static byte getEncryptionMainVersion() {
		return 0x01;
	}

	private static byte getEncryptionSubVersion() {
		return 0x00;
	}
}
