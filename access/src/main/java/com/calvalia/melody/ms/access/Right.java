/*
 * Permission bitmap for one right group: function codes 1 to 320 map onto five 64-bit words, one
 * bit each, which RightAuthorityHandlerInterceptor tests.
 */
package com.calvalia.melody.ms.access;

import java.io.Serializable;

public class Right implements Serializable {
	private static final long serialVersionUID = 936823291250510642L;

	private int rightGroupNo;
	private long[] functions = new long[ARRAY_LENGTH];

	private final static int ARRAY_LENGTH = 5;

	public int getRightGroupNo() {
		return rightGroupNo;
	}

	public void setRightGroupNo(int rightGroupNo) {
		this.rightGroupNo = rightGroupNo;
	}

	public long[] getFunctions() {
		return functions;
	}
	
	public void initFunctions(long[] functions) {
		this.functions = functions;
	}
	
	public void setFunction(int[] functionCodes) {
		for (int n : functionCodes) {
			if (0 < n && n < Long.SIZE * ARRAY_LENGTH
					+ 1) {
				// Code n sets bit (n-1)%64 of word (n-1)/64, e.g. 65 sets bit 0 of word 1. Codes
				// outside 1..320 are skipped.
				functions[(n - 1) / Long.SIZE] |= 1L << (n - 1) % Long.SIZE;
			}
		}
	}
}
