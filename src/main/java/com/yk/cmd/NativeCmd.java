/*
 * Declares two JNI methods whose bodies live in native code, and getCmd supplies Cmd.getTVSTBCmd.
 */
package com.yk.cmd;

public class NativeCmd {

    public native char[] getCmd(int key, int position);

    public native int[] getGroup(int num, int subNum);
}
