/*
 * Computes an 8-bit checksum by table lookup. Each input byte is XORed with the running value and
 * masked to 0..255; the result indexes crc8_tab, and that entry becomes the new running value. At
 * the end the result is inverted with XOR 0xFF. The one-argument overload covers the whole array
 * starting from 0xFF, the three-argument overload covers a slice starting from 0x00, and both
 * delegate to the four-argument form. The static initializer fills the table once when the class
 * loads, before any overload can run.
 */
package tw.com.pelvotix.a13.struct;

public class CRC8 {
	
    /**
     * Holds 256 entries, one per possible masked index. Index 0 is never assigned in the static
     * block and keeps Java's default of 0.
     */
    static byte[] crc8_tab = new byte[256];
    
    /**
     * Whole-array form seeded with 0xFF. A null array throws NullPointerException at data.length,
     * and an empty array returns 0 because 0xFF XOR 0xFF is 0.
     */
    static public byte calcCrc8(byte[] data)
   {
    	return calcCrc8(data, 0, data.length , (byte)0xFF);
   }
    
    /**
     * Slice form seeded with 0x00, so for the same bytes its result can differ from the
     * whole-array form. An empty slice returns (byte)0xFF, which is -1.
     */
    static public byte calcCrc8(byte[] data, int offset, int len)
   {
    	return calcCrc8(data, offset, len , (byte)0x00);
   }

    /**
     * preval seeds the running value. offset plus len must not exceed data.length, or the loop
     * throws ArrayIndexOutOfBoundsException; a len of 0 or less skips the loop and returns preval
     * XOR 0xFF.
     */
    static public byte calcCrc8(byte[] data, int offset, int len, byte preval)
   {
    	byte ret = preval;
    	
    	// Reads only data[offset] through data[offset + len - 1]; for example, offset 2 and len 3
    	// read data[2], data[3] and data[4].
    	for (int i = offset; i < offset + len; i++)
            ret = crc8_tab[( (data[i] ^ ret) & 0xff)];
        // ret is sign-extended before the XOR and the cast keeps the low 8 bits, so a running
        // value of (byte)0xFF (-1) becomes 0.
        return (byte)(ret ^ 0xFF);
   }
    
    
   /**
    * Runs once at class load. The entries are fixed constants, and changing any one of them
    * changes every checksum whose running value passes through that index.
    */
   static 
    {
    	 crc8_tab[1] = 62;
    	crc8_tab[2] = 124;
    	crc8_tab[3] = 66;
    	crc8_tab[4] = -8;
    	crc8_tab[5] = -58;
    	crc8_tab[6] = -124;
    	crc8_tab[7] = -70;
    	crc8_tab[8] = -107;
    	crc8_tab[9] = -85;
    	crc8_tab[10] = -23;
    	crc8_tab[11] = -41;
    	crc8_tab[12] = 109;
    	crc8_tab[13] = 83;
    	crc8_tab[14] = 17;
    	crc8_tab[15] = 47;
    	crc8_tab[16] = 79;
    	crc8_tab[17] = 113;
    	crc8_tab[18] = 51;
    	crc8_tab[19] = 13;
    	crc8_tab[20] = -73;
    	crc8_tab[21] = -119;
    	crc8_tab[22] = -53;
    	crc8_tab[23] = -11;
    	crc8_tab[24] = -38;
    	crc8_tab[25] = -28;
    	crc8_tab[26] = -90;
    	crc8_tab[27] = -104;
    	crc8_tab[28] = 34;
    	crc8_tab[29] = 28;
    	crc8_tab[30] = 94;
    	crc8_tab[31] = 96;
    	crc8_tab[32] = -98;
    	crc8_tab[33] = -96;
    	crc8_tab[34] = -30;
    	crc8_tab[35] = -36;
    	crc8_tab[36] = 102;
    	crc8_tab[37] = 88;
    	crc8_tab[38] = 26;
    	crc8_tab[39] = 36;
    	crc8_tab[40] = 11;
    	crc8_tab[41] = 53;
    	crc8_tab[42] = 119;
    	crc8_tab[43] = 73;
    	crc8_tab[44] = -13;
    	crc8_tab[45] = -51;
    	crc8_tab[46] = -113;
    	crc8_tab[47] = -79;
    	crc8_tab[48] = -47;
    	crc8_tab[49] = -17;
    	crc8_tab[50] = -83;
    	crc8_tab[51] = -109;
    	crc8_tab[52] = 41;
    	crc8_tab[53] = 23;
    	crc8_tab[54] = 85;
    	crc8_tab[55] = 107;
    	crc8_tab[56] = 68;
    	crc8_tab[57] = 122;
    	crc8_tab[58] = 56;
    	crc8_tab[59] = 6;
    	crc8_tab[60] = -68;
    	crc8_tab[61] = -126;
    	crc8_tab[62] = -64;
    	crc8_tab[63] = -2;
    	crc8_tab[64] = 89;
    	crc8_tab[65] = 103;
    	crc8_tab[66] = 37;
    	crc8_tab[67] = 27;
    	crc8_tab[68] = -95;
    	crc8_tab[69] = -97;
    	crc8_tab[70] = -35;
    	crc8_tab[71] = -29;
    	crc8_tab[72] = -52;
    	crc8_tab[73] = -14;
    	crc8_tab[74] = -80;
    	crc8_tab[75] = -114;
    	crc8_tab[76] = 52;
    	crc8_tab[77] = 10;
    	crc8_tab[78] = 72;
    	crc8_tab[79] = 118;
    	crc8_tab[80] = 22;
    	crc8_tab[81] = 40;
    	crc8_tab[82] = 106;
    	crc8_tab[83] = 84;
    	crc8_tab[84] = -18;
    	crc8_tab[85] = -48;
    	crc8_tab[86] = -110;
    	crc8_tab[87] = -84;
    	crc8_tab[88] = -125;
    	crc8_tab[89] = -67;
    	crc8_tab[90] = -1;
    	crc8_tab[91] = -63;
    	crc8_tab[92] = 123;
    	crc8_tab[93] = 69;
    	crc8_tab[94] = 7;
    	crc8_tab[95] = 57;
    	crc8_tab[96] = -57;
    	crc8_tab[97] = -7;
    	crc8_tab[98] = -69;
    	crc8_tab[99] = -123;
    	crc8_tab[100] = 63;
    	crc8_tab[101] = 1;
    	crc8_tab[102] = 67;
    	crc8_tab[103] = 125;
    	crc8_tab[104] = 82;
    	crc8_tab[105] = 108;
    	crc8_tab[106] = 46;
    	crc8_tab[107] = 16;
    	crc8_tab[108] = -86;
    	crc8_tab[109] = -108;
    	crc8_tab[110] = -42;
    	crc8_tab[111] = -24;
    	crc8_tab[112] = -120;
    	crc8_tab[113] = -74;
    	crc8_tab[114] = -12;
    	crc8_tab[115] = -54;
    	crc8_tab[116] = 112;
    	crc8_tab[117] = 78;
    	crc8_tab[118] = 12;
    	crc8_tab[119] = 50;
    	crc8_tab[120] = 29;
    	crc8_tab[121] = 35;
    	crc8_tab[122] = 97;
    	crc8_tab[123] = 95;
    	crc8_tab[124] = -27;
    	crc8_tab[125] = -37;
    	crc8_tab[126] = -103;
    	crc8_tab[127] = -89;
    	crc8_tab[128] = -78;
    	crc8_tab[129] = -116;
    	crc8_tab[130] = -50;
    	crc8_tab[131] = -16;
    	crc8_tab[132] = 74;
    	crc8_tab[133] = 116;
    	crc8_tab[134] = 54;
    	crc8_tab[135] = 8;
    	crc8_tab[136] = 39;
    	crc8_tab[137] = 25;
    	crc8_tab[138] = 91;
    	crc8_tab[139] = 101;
    	crc8_tab[140] = -33;
    	crc8_tab[141] = -31;
    	crc8_tab[142] = -93;
    	crc8_tab[143] = -99;
    	crc8_tab[144] = -3;
    	crc8_tab[145] = -61;
    	crc8_tab[146] = -127;
    	crc8_tab[147] = -65;
    	crc8_tab[148] = 5;
    	crc8_tab[149] = 59;
    	crc8_tab[150] = 121;
    	crc8_tab[151] = 71;
    	crc8_tab[152] = 104;
    	crc8_tab[153] = 86;
    	crc8_tab[154] = 20;
    	crc8_tab[155] = 42;
    	crc8_tab[156] = -112;
    	crc8_tab[157] = -82;
    	crc8_tab[158] = -20;
    	crc8_tab[159] = -46;
    	crc8_tab[160] = 44;
    	crc8_tab[161] = 18;
    	crc8_tab[162] = 80;
    	crc8_tab[163] = 110;
    	crc8_tab[164] = -44;
    	crc8_tab[165] = -22;
    	crc8_tab[166] = -88;
    	crc8_tab[167] = -106;
    	crc8_tab[168] = -71;
    	crc8_tab[169] = -121;
    	crc8_tab[170] = -59;
    	crc8_tab[171] = -5;
    	crc8_tab[172] = 65;
    	crc8_tab[173] = 127;
    	crc8_tab[174] = 61;
    	crc8_tab[175] = 3;
    	crc8_tab[176] = 99;
    	crc8_tab[177] = 93;
    	crc8_tab[178] = 31;
    	crc8_tab[179] = 33;
    	crc8_tab[180] = -101;
    	crc8_tab[181] = -91;
    	crc8_tab[182] = -25;
    	crc8_tab[183] = -39;
    	crc8_tab[184] = -10;
    	crc8_tab[185] = -56;
    	crc8_tab[186] = -118;
    	crc8_tab[187] = -76;
    	crc8_tab[188] = 14;
    	crc8_tab[189] = 48;
    	crc8_tab[190] = 114;
    	crc8_tab[191] = 76;
    	crc8_tab[192] = -21;
    	crc8_tab[193] = -43;
    	crc8_tab[194] = -105;
    	crc8_tab[195] = -87;
    	crc8_tab[196] = 19;
    	crc8_tab[197] = 45;
    	crc8_tab[198] = 111;
    	crc8_tab[199] = 81;
    	crc8_tab[200] = 126;
    	crc8_tab[201] = 64;
    	crc8_tab[202] = 2;
    	crc8_tab[203] = 60;
    	crc8_tab[204] = -122;
    	crc8_tab[205] = -72;
    	crc8_tab[206] = -6;
    	crc8_tab[207] = -60;
    	crc8_tab[208] = -92;
    	crc8_tab[209] = -102;
    	crc8_tab[210] = -40;
    	crc8_tab[211] = -26;
    	crc8_tab[212] = 92;
    	crc8_tab[213] = 98;
    	crc8_tab[214] = 32;
    	crc8_tab[215] = 30;
    	crc8_tab[216] = 49;
    	crc8_tab[217] = 15;
    	crc8_tab[218] = 77;
    	crc8_tab[219] = 115;
    	crc8_tab[220] = -55;
    	crc8_tab[221] = -9;
    	crc8_tab[222] = -75;
    	crc8_tab[223] = -117;
    	crc8_tab[224] = 117;
    	crc8_tab[225] = 75;
    	crc8_tab[226] = 9;
    	crc8_tab[227] = 55;
    	crc8_tab[228] = -115;
    	crc8_tab[229] = -77;
    	crc8_tab[230] = -15;
    	crc8_tab[231] = -49;
    	crc8_tab[232] = -32;
    	crc8_tab[233] = -34;
    	crc8_tab[234] = -100;
    	crc8_tab[235] = -94;
    	crc8_tab[236] = 24;
    	crc8_tab[237] = 38;
    	crc8_tab[238] = 100;
    	crc8_tab[239] = 90;
    	crc8_tab[240] = 58;
    	crc8_tab[241] = 4;
    	crc8_tab[242] = 70;
    	crc8_tab[243] = 120;
    	crc8_tab[244] = -62;
    	crc8_tab[245] = -4;
    	crc8_tab[246] = -66;
    	crc8_tab[247] = -128;
    	crc8_tab[248] = -81;
    	crc8_tab[249] = -111;
    	crc8_tab[250] = -45;
    	crc8_tab[251] = -19;
    	crc8_tab[252] = 87;
    	crc8_tab[253] = 105;
    	crc8_tab[254] = 43;
    	crc8_tab[255] = 21;
    }
}
