/*
 * Builds a 256-entry table from the constant 0xEDB88320 and folds bytes through it in crc32. Only
 * the constructor fills the table, so an instance must be created before crc32 is called.
 */
package tw.com.pelvotix.a13.struct;

public class Crc32 {
	
	static int[] CRC32TABLE = new int[256];
	static boolean init = false;
	
	public Crc32() {
		init_table();
	}
	
	static void init_table() {

		for ( int i = 0; i < 256; i++ )
		{
		   int crc = i;
		   for ( int j = 0; j < 8; j++ )
		   {
		       if ( (crc&1) != 0 )
		           crc = (crc >>> 1) ^ 0xEDB88320;
		       else
		           crc = crc >>> 1;
		   }
		   CRC32TABLE[i] = crc;
		}
		
	}
	
	
	public static long crc32(byte[] buf){

	    int value = 0;
	    for ( int i = 0; i<buf.length; i++)
	    {
	      value = (value >>> 8) ^ CRC32TABLE[ (value ^ buf[i]) & 0xff];

	    }
	    // Masking with 0xFFFFFFFFL returns the unsigned 32-bit result in a long; an empty buffer
	    // returns 0xFFFFFFFF.
	    return (~value)&(0xFFFFFFFFL);
	}
}
