package com.android.util;

/**
 * Stand-in for com.android.util.Base64: decode hands on to the JDK's strict Base64 decoder, so
 * text that is not Base64 throws IllegalArgumentException (the callers keep such text as it is).
 */
public class Base64 {

	public static byte[] decode(String s) {
		return java.util.Base64.getDecoder().decode(s);
	}
}
