/*
 * A null-safe emptiness test for object arrays: null and zero length both count as empty.
 */
package com.calvalia.melody.util;

public class ArrayUtil {

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
