/*
 * Builds command strings for two device families, all prefixed with CmdConst.IRDALEARN. getArcCmd
 * lays out a byte frame from fixed header bytes, caller values and a row of ArcData.arc_table,
 * adds an 8-bit checksum, then hex-encodes the frame. getTVSTBCmd fetches a char array through
 * NativeCmd.getCmd and picks out seven values, then getTVCmd frames them with their own header and
 * checksum before the same hex encoding. Every method is static and keeps no state between calls.
 */
package com.yk.cmd;

public class Cmd {

    // ac cmd
    public static String getArcCmd(int position, byte on2off, byte button, byte mode) {
        // the byte after terminal data
        byte count = (byte) (ArcData.arc_table[position][0][0] + 1);
        // The position must be a row of arc_table: element [0][0] feeds the count byte above (plus
        // one, cut to a byte) and element [1] supplies the payload.
        int[] data = ArcData.arc_table[position][1];
        byte[] arc = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each int keeps only its low 8 bits, so 0x1A5 becomes 0xA5 and 200 becomes the byte
            // -56, which the hex step below masks back to c8.
            arc[i] = (byte) data[i];
        }

        // A byte sum wraps at 256, so the result is the sum of the covered bytes modulo 256; for
        // example, 0xF0 plus 0x20 leaves 0x10.
        byte check_sum = 0;
        // The frame holds twelve header bytes (0 to 11), the payload from index 12, then a 0xff
        // byte and the checksum, which is why it needs 14 slots beyond the payload.
        byte[] commont = new byte[14 + arc.length];
        commont[0] = 0x30; // key format
        check_sum += commont[0];
        commont[1] = 0x01; // env
        check_sum += commont[1];
        // The position is written high byte first, so a position above 0xFFFF loses its upper bits
        // in the frame even though the table lookup used the full value.
        commont[2] = (byte) ((position >> 8) & 0xFF); // user id
        check_sum += commont[2];
        commont[3] = (byte) (position & 0xFF);
        check_sum += commont[3];
        // This overload fixes the value at 25, while the overload below takes it from the caller.
        commont[4] = 25; // default temperature
        check_sum += commont[4];
        commont[5] = 0x01; // factory id
        check_sum += commont[5];
        commont[6] = 0x02; // air
        check_sum += commont[6];
        commont[7] = 0x01;
        check_sum += commont[7];
        commont[8] = on2off;
        check_sum += commont[8];
        commont[9] = button;
        check_sum += commont[9];
        commont[10] = mode;
        check_sum += commont[10];

        commont[11] = count;
        check_sum += commont[11];

        for (int i = 0; i < arc.length; i++) {
            commont[i + 12] = arc[i];
            check_sum += commont[i + 12];
        }

        // The 0xff byte is counted in the checksum, but the checksum byte itself is not.
        commont[commont.length - 2] = (byte) 0xff;
        check_sum += commont[commont.length - 2];

        commont[commont.length - 1] = check_sum;

        StringBuffer sBuffer = new StringBuffer();
        // Masking with 0xff turns byte -1 into 255 so it prints as ff rather than ffffffff, and
        // padding turns 0x5 into 05, giving exactly two lowercase hex digits per byte.
        for (int i = 0; i < commont.length; i++) {
            int m = commont[i];
            m = m & 0xff;
            String str = Integer.toHexString(m);
            if (str.length() < 2) {
                str = "0" + str;
            }
            sBuffer.append(str);
        }

        String cmd = CmdConst.IRDALEARN + sBuffer.toString();

        return cmd;
    }

    /**
     * Builds the same frame as the overload above, except that byte 4 holds the caller's temp
     * instead of 25.
     */
    public static String getArcCmd(byte temp, int position, byte on2off, byte button, byte mode) {
        // the byte after terminal data
        byte count = (byte) (ArcData.arc_table[position][0][0] + 1);
        int[] data = ArcData.arc_table[position][1];
        byte[] arc = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            arc[i] = (byte) data[i];
        }

        byte check_sum = 0;
        byte[] commont = new byte[14 + arc.length];
        commont[0] = 0x30; // key format
        check_sum += commont[0];
        commont[1] = 0x01; // env
        check_sum += commont[1];
        commont[2] = (byte) ((position >> 8) & 0xFF); // user id
        check_sum += commont[2];
        commont[3] = (byte) (position & 0xFF);
        check_sum += commont[3];
        commont[4] = temp; // temperature
        check_sum += commont[4];
        commont[5] = 0x01; // factory id
        check_sum += commont[5];
        commont[6] = 0x02; // air
        check_sum += commont[6];
        commont[7] = 0x01;
        check_sum += commont[7];
        commont[8] = on2off;
        check_sum += commont[8];
        commont[9] = button;
        check_sum += commont[9];
        commont[10] = mode;
        check_sum += commont[10];

        commont[11] = count;
        check_sum += commont[11];

        for (int i = 0; i < arc.length; i++) {
            commont[i + 12] = arc[i];
            check_sum += commont[i + 12];
        }

        commont[commont.length - 2] = (byte) 0xff;
        check_sum += commont[commont.length - 2];

        commont[commont.length - 1] = check_sum;

        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < commont.length; i++) {
            int m = commont[i];
            m = m & 0xff;
            String str = Integer.toHexString(m);
            if (str.length() < 2) {
                str = "0" + str;
            }
            sBuffer.append(str);
        }

        String cmd = CmdConst.IRDALEARN + sBuffer.toString();

        return cmd;
    }

    // Tv cmd ;tv, box, tv + box
    public static char[] getTVCmd(char keyFmt, char b4, char parameter1, char parameter2, char parameter3, char parameter4, char parameter5) {
        // A char sum is 16-bit and does not wrap at 256, so it is masked before being stored.
        char check_sum = 0;
        // The ten slots hold 0x30, 0x00, keyFmt, b4, the five parameters, and then the checksum
        // over the first nine.
        char[] tv_cmds = new char[10];
        tv_cmds[0] = 0x30; // tv cmd format is '0'
        check_sum += tv_cmds[0];
        tv_cmds[1] = 0x00; // env
        check_sum += tv_cmds[1];
        tv_cmds[2] = keyFmt; // key format

        check_sum += tv_cmds[2];
        tv_cmds[3] = b4;
        check_sum += tv_cmds[3];
        tv_cmds[4] = parameter1;
        check_sum += tv_cmds[4];
        tv_cmds[5] = parameter2;
        check_sum += tv_cmds[5];
        tv_cmds[6] = parameter3;
        check_sum += tv_cmds[6];
        tv_cmds[7] = parameter4;
        check_sum += tv_cmds[7];
        tv_cmds[8] = parameter5;
        check_sum += tv_cmds[8];

        // Only the low byte of the sum is kept, so a total of 0x1A3 stores 0xA3.
        check_sum = (char) (check_sum & 0xff);
        tv_cmds[9] = check_sum;

        return tv_cmds;
    }

    public static String getTVSTBCmd(int Key, int position, int buttonPosition, NativeCmd nativeCmd) {
        // tvCmd[0] gives the key format, slots buttonPosition and buttonPosition + 1 give b4 and
        // parameter1, and the last four slots give the rest, so the array must have more than
        // buttonPosition + 1 entries and at least four.
        char[] tvCmd = nativeCmd.getCmd(Key, position);
        char keyFmt = tvCmd[0];
        char b4 = tvCmd[buttonPosition];
        char parameter1 = tvCmd[buttonPosition + 1];

        char parameter2 = tvCmd[tvCmd.length - 4];
        char parameter3 = tvCmd[tvCmd.length - 3];
        char parameter4 = tvCmd[tvCmd.length - 2];
        char parameter5 = tvCmd[tvCmd.length - 1];
        char[] cmd = getTVCmd(keyFmt, b4, parameter1, parameter2, parameter3, parameter4, parameter5);
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            int m = cmd[i];
            // A char above 0xff loses its high byte here, so only the low 8 bits of each native
            // value reach the string.
            m = m & 0xff;
            String str = Integer.toHexString(m);
            if (str.length() < 2) {
                str = "0" + str;
            }
            sBuffer.append(str);
        }
        String temp = CmdConst.IRDALEARN + sBuffer.toString();

        // Every command built here is also printed to standard output.
        System.out.println(temp);
        return temp;
    }
}
