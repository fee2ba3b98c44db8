/*
 * Scans arrays of ids; an empty array counts as set, since it has no -1.
 */
package com.teltavan.tronlightbikegame.game;

class IntArrays {

	/**
	 * True while any entry is still -1, the mark of an id not yet fetched.
	 */
	static boolean isUnset(int[] values) {
		for (int value : values) {
			if (value == -1) {
				return true;
			}
		}
		return false;
	}
}
