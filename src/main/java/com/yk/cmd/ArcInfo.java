package com.yk.cmd;

/** Air conditioner brands in the order of array arc: {count, positions in ArcData.arc_table..}. */
public class ArcInfo {

	/**
	 * First number is how many positions follow: {3, 0, 1, 2} gives positions 0 to 2.
	 */
	public static final int[][] arc = {
		{ 3, 0, 1, 2 }, { 3, 3, 4, 5 }, { 3, 6, 7, 8 }, { 2, 9, 10 },
		{ 2, 11, 12 }, { 3, 13, 14, 15 }, { 2, 16, 17 }, { 2, 18, 19 }
	};
}
