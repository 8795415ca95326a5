/*
 * Builds lists of consecutive positions that count down from an offset, and joins position lists
 * into comma-separated text.
 */
package com.brasanix.ad.android.util;

import java.util.ArrayList;
import java.util.List;

public class MCPositionUtil {

	/**
	 * Joins the values with commas and no trailing separator, so [3,5,7] gives "3,5,7"; a null or
	 * empty list gives "".
	 */
	public static String getString(List<Integer> positions) {
		String result = "";
		if (positions != null) {
			int size = positions.size();
			for (int i = 0; i < size; ++i) {
				if (i != size - 1) {
					result += positions.get(i) + ",";
				} else {
					result += positions.get(i);
				}

			}
		}

		return result;

	}

	public static List<Integer> createRefreshPosition(int startPosition, int pageSize, int size, int adNum) {
		List<Integer> result = new ArrayList<Integer>();
		// The step count is size divided by half of pageSize, so pageSize must be at least 2 or
		// the division throws; start 10, pageSize 10 and size 20 give len 4 and positions 14 down
		// to 10.
		int len = size / (pageSize / 2);
		for (int i = len; i >= 0; --i) {
			result.add(new Integer(startPosition + i));
		}

		return result;
	}

	public static List<Integer> createMorePosition(int startPosition, int pageSize, int size, int adNum) {
		List<Integer> list = new ArrayList<Integer>();
		int len = size / (pageSize / 2);
		// The loop stops before 0, so the same inputs give 14 down to 11 and leave out
		// startPosition.
		for (int i = len; i > 0; --i) {
			list.add(new Integer(startPosition + i));
		}

		return list;
	}

	public static List<Integer> createAveragePosition(int startPosition, int pageSize, int size, int adNum) {
		List<Integer> list = new ArrayList<Integer>();
		// One step shorter than the refresh list, so the same inputs give 13 down to 10.
		int len = size / (pageSize / 2) - 1;
		for (int i = len; i >= 0; --i) {
			list.add(new Integer(startPosition + i));
		}

		return list;
	}

}
