package com.yk.cmd;

/** Set-top box operators in the order of array city: {count, native code set positions..}. */
public class StbInfo {

	/**
	 * First number is how many positions follow: {3, 10, 11, 12} gives three code sets.
	 */
	public static final int[][] remote_stb_info = {
		{ 2, 0, 1 }, { 2, 2, 3 }, { 2, 4, 5 }, { 2, 6, 7 },
		{ 2, 8, 9 }, { 3, 10, 11, 12 }, { 2, 13, 14 }, { 2, 15, 16 }
	};
}
