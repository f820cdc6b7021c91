/*
 * Encodes a password into a sequence of integers for wireless setup, using a table-driven 8-bit
 * checksum. buildConfigPacket runs getCrc8 over the SSID bytes and the password bytes and lays out
 * index/value pairs in a work array. It then copies those pairs into the result and inserts marker
 * values between them. Every data value is offset by 23, so it falls in 23..278, and markers start
 * at 279, which keeps the two ranges apart.
 */
package com.renrolor.util;

public class ConfigwlHelper {

    /**
     * 256 lookup entries, one per byte value; getCrc8 reads the entry at the current checksum
     * XORed with the next input byte and uses it as the new checksum.
     */
    private static final byte[] __crc8_tbl = new byte[] {
            (byte) 0x00, (byte) 0x91, (byte) 0xE3, (byte) 0x72,
            (byte) 0x07, (byte) 0x96, (byte) 0xE4, (byte) 0x75,
            (byte) 0x0E, (byte) 0x9F, (byte) 0xED, (byte) 0x7C,
            (byte) 0x09, (byte) 0x98, (byte) 0xEA, (byte) 0x7B,
            (byte) 0x1C, (byte) 0x8D, (byte) 0xFF, (byte) 0x6E,
            (byte) 0x1B, (byte) 0x8A, (byte) 0xF8, (byte) 0x69,
            (byte) 0x12, (byte) 0x83, (byte) 0xF1, (byte) 0x60,
            (byte) 0x15, (byte) 0x84, (byte) 0xF6, (byte) 0x67,
            (byte) 0x38, (byte) 0xA9, (byte) 0xDB, (byte) 0x4A,
            (byte) 0x3F, (byte) 0xAE, (byte) 0xDC, (byte) 0x4D,
            (byte) 0x36, (byte) 0xA7, (byte) 0xD5, (byte) 0x44,
            (byte) 0x31, (byte) 0xA0, (byte) 0xD2, (byte) 0x43,
            (byte) 0x24, (byte) 0xB5, (byte) 0xC7, (byte) 0x56,
            (byte) 0x23, (byte) 0xB2, (byte) 0xC0, (byte) 0x51,
            (byte) 0x2A, (byte) 0xBB, (byte) 0xC9, (byte) 0x58,
            (byte) 0x2D, (byte) 0xBC, (byte) 0xCE, (byte) 0x5F,
            (byte) 0x70, (byte) 0xE1, (byte) 0x93, (byte) 0x02,
            (byte) 0x77, (byte) 0xE6, (byte) 0x94, (byte) 0x05,
            (byte) 0x7E, (byte) 0xEF, (byte) 0x9D, (byte) 0x0C,
            (byte) 0x79, (byte) 0xE8, (byte) 0x9A, (byte) 0x0B,
            (byte) 0x6C, (byte) 0xFD, (byte) 0x8F, (byte) 0x1E,
            (byte) 0x6B, (byte) 0xFA, (byte) 0x88, (byte) 0x19,
            (byte) 0x62, (byte) 0xF3, (byte) 0x81, (byte) 0x10,
            (byte) 0x65, (byte) 0xF4, (byte) 0x86, (byte) 0x17,
            (byte) 0x48, (byte) 0xD9, (byte) 0xAB, (byte) 0x3A,
            (byte) 0x4F, (byte) 0xDE, (byte) 0xAC, (byte) 0x3D,
            (byte) 0x46, (byte) 0xD7, (byte) 0xA5, (byte) 0x34,
            (byte) 0x41, (byte) 0xD0, (byte) 0xA2, (byte) 0x33,
            (byte) 0x54, (byte) 0xC5, (byte) 0xB7, (byte) 0x26,
            (byte) 0x53, (byte) 0xC2, (byte) 0xB0, (byte) 0x21,
            (byte) 0x5A, (byte) 0xCB, (byte) 0xB9, (byte) 0x28,
            (byte) 0x5D, (byte) 0xCC, (byte) 0xBE, (byte) 0x2F,
            (byte) 0xE0, (byte) 0x71, (byte) 0x03, (byte) 0x92,
            (byte) 0xE7, (byte) 0x76, (byte) 0x04, (byte) 0x95,
            (byte) 0xEE, (byte) 0x7F, (byte) 0x0D, (byte) 0x9C,
            (byte) 0xE9, (byte) 0x78, (byte) 0x0A, (byte) 0x9B,
            (byte) 0xFC, (byte) 0x6D, (byte) 0x1F, (byte) 0x8E,
            (byte) 0xFB, (byte) 0x6A, (byte) 0x18, (byte) 0x89,
            (byte) 0xF2, (byte) 0x63, (byte) 0x11, (byte) 0x80,
            (byte) 0xF5, (byte) 0x64, (byte) 0x16, (byte) 0x87,
            (byte) 0xD8, (byte) 0x49, (byte) 0x3B, (byte) 0xAA,
            (byte) 0xDF, (byte) 0x4E, (byte) 0x3C, (byte) 0xAD,
            (byte) 0xD6, (byte) 0x47, (byte) 0x35, (byte) 0xA4,
            (byte) 0xD1, (byte) 0x40, (byte) 0x32, (byte) 0xA3,
            (byte) 0xC4, (byte) 0x55, (byte) 0x27, (byte) 0xB6,
            (byte) 0xC3, (byte) 0x52, (byte) 0x20, (byte) 0xB1,
            (byte) 0xCA, (byte) 0x5B, (byte) 0x29, (byte) 0xB8,
            (byte) 0xCD, (byte) 0x5C, (byte) 0x2E, (byte) 0xBF,
            (byte) 0x90, (byte) 0x01, (byte) 0x73, (byte) 0xE2,
            (byte) 0x97, (byte) 0x06, (byte) 0x74, (byte) 0xE5,
            (byte) 0x9E, (byte) 0x0F, (byte) 0x7D, (byte) 0xEC,
            (byte) 0x99, (byte) 0x08, (byte) 0x7A, (byte) 0xEB,
            (byte) 0x8C, (byte) 0x1D, (byte) 0x6F, (byte) 0xFE,
            (byte) 0x8B, (byte) 0x1A, (byte) 0x68, (byte) 0xF9,
            (byte) 0x82, (byte) 0x13, (byte) 0x61, (byte) 0xF0,
            (byte) 0x85, (byte) 0x14, (byte) 0x66, (byte) 0xF7,
            (byte) 0xA8, (byte) 0x39, (byte) 0x4B, (byte) 0xDA,
            (byte) 0xAF, (byte) 0x3E, (byte) 0x4C, (byte) 0xDD,
            (byte) 0xA6, (byte) 0x37, (byte) 0x45, (byte) 0xD4,
            (byte) 0xA1, (byte) 0x30, (byte) 0x42, (byte) 0xD3,
            (byte) 0xB4, (byte) 0x25, (byte) 0x57, (byte) 0xC6,
            (byte) 0xB3, (byte) 0x22, (byte) 0x50, (byte) 0xC1,
            (byte) 0xBA, (byte) 0x2B, (byte) 0x59, (byte) 0xC8,
            (byte) 0xBD, (byte) 0x2C, (byte) 0x5E, (byte) 0xCF
    };

    /**
     * Reads ptr[0] through ptr[len-1] in order, so len must lie between 0 and ptr.length; len 0
     * returns 0 without touching ptr.
     */
    public static byte getCrc8(byte[] ptr, int len) {
        byte crc8 = 0;
        int n = 0;

        while (len-- != 0)
            crc8 = __crc8_tbl[((crc8^ptr[n++]) +256) % 256];

        return crc8;
    }

    /**
     * Builds the value sequence that carries the password, its length and two checksums. Each
     * field is an index followed by an offset value, with sequence markers inserted between them.
     * For an 8-character password, packet_count is (11*2) + (22+9)/10 = 25.
     */
    public static int[] buildConfigPacket(String ssid, String pass) {
        // Offset added to every data value below, so a byte 0..255 is sent as 23..278.
        final int MAX_PACKET_COUNT = 23;
        byte[] temp = new byte[128];
        int[] prepare = new int[128];
        int index = 0, pos = 0;
        // getBytes() uses the platform default charset, so these are byte counts and can exceed
        // the character count that SmartConfigStart limits.
        final int pass_len = pass.getBytes().length;
        final int ssid_len = ssid.getBytes().length;
        // The base size is 2 * (pass_len + 3): three header pairs plus one pair per password
        // byte. One marker is added per ten values, rounded up, which gives 25 for pass_len 8
        // (22 values and 3 markers).
        final int packet_count = ((pass_len+3)*2) + (((pass_len+3)*2)+9)/10;

        int[] data = new int[packet_count];

        // temp is a 128-byte scratch buffer, so the SSID and the password must each encode to at
        // most 128 bytes for these copies to succeed.
        System.arraycopy(ssid.getBytes(), index, temp, pos, ssid_len);
        byte crcSsid	= getCrc8(temp, ssid_len);
        // Overwrites the front of temp with the password; the pair loop reads temp[0..pass_len-1],
        // so this copy must come after the SSID checksum.
        System.arraycopy(pass.getBytes(), 0, temp, pos, pass_len);
        byte crcPass	= getCrc8(temp, pass_len);

        prepare[pos++] = 0;
        // Header pair 0 carries the SSID checksum as an unsigned value plus 23; a checksum byte of
        // -56 becomes (-56+256)%256 = 200, then 223.
        prepare[pos++] = ((crcSsid + 256) % 256) + MAX_PACKET_COUNT;

        prepare[pos++] = 1;
        prepare[pos++] = ((crcPass + 256) % 256) + MAX_PACKET_COUNT;

        prepare[pos++] = 2;
        prepare[pos++] = ((pass_len + 256) % 256) + MAX_PACKET_COUNT;

        // Writes one pair per password byte, with indices from 3 upward; prepare holds 128 ints
        // and pos ends at 2*(pass_len+3), so pass_len must stay at most 61. A byte 'a' (97) is
        // stored as 120.
        for (int i=3; i<pass_len+3; i++) {
            prepare[pos++] = i;
            prepare[pos++] = ((temp[index++] + 256) % 256) + MAX_PACKET_COUNT;
        }

        // every tenth prepared value is followed by a sequence marker
        for (int i=0,j=0; j<pos; ++i,++j) {
            data[i] = prepare[j];
            // j is 0 on the first pass, so a marker follows the very first value, and i advances
            // twice whenever a marker is written.
            if ((j % 10) == 0) {
                // Each marker value differs by position: j 0 gives 279, j 10 gives 279+5+23 = 307,
                // and j 20 gives 279+10+46 = 335.
                data[++i] = 279 + j/2 + (j/10)*MAX_PACKET_COUNT;
            }
        }

        return data;
    }
}
