package de.belrivex.urland.util;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Converters for several types of values from numeric to human readable
 * 
 * 
 */
public class ValueFormatter {
	
	protected static JsonReader reader = new JsonReader();
	protected static NumberFormat formatter  = new DecimalFormat("#0.0"); 

	/**
	 * Converts a float-representation of time in minutes into a string of
	 * the format xh ym zs
	 * 
	 * @param f time in minutes
	 * @return the formatted time
	 */
	public static String formatTime(Float f) {
		// Whole minutes; the fraction becomes seconds, so 90.5 gives "1h 30m 30s ".
		int i = f.intValue();
		Float fs = (f - i) * 60.0F;
		int s = fs.intValue();

		int h = i / 60;
		i = i % 60;

		// Zero parts are omitted and non-empty results keep a trailing space.
		String r = (h > 0) ? (h + "h ") : "";
		r += (i > 0) ? (i + "m ") : "";
		r += (s > 0) ? (s + "s ") : "";

		if ("".equals(r)) {
			r = "0s";
		}

		return r;
	}
	
	public static String formatTimestamp(long l) {
		// Input in milliseconds. The day part has no trailing space, so 90000000 ms gives "1d1h ".
		long s = l / 1000;

		int m = (int) (s / 60);
		s = s % 60;
		int h = m / 60;
		m = m % 60;
		int d = h / 24;
		h = h % 24;

		String r = (d > 0) ? (d + "d") : "";
		r += (h > 0) ? (h + "h ") : "";
		r += (m > 0) ? (m + "m ") : "";
		r += (s > 0) ? (s + "s ") : "";

		if ("".equals(r)) {
			r = "0s";
		}

		return r;
	}

	public static String formatAmount(Integer i) {
		String ret = "";
		
		// Thresholds are strict, so exactly 1000 prints "1000".
		if(i > 1000000000) {
			ret = (i/1000000000) + "b";
			// A single integer digit gets one decimal: 1500 gives "1.5k", while 15000 stays "15k".
			if(ret.length() == 2) {
				ret = formatter.format(i/1000000000F) + "b";
			}
		} else if (i > 1000000) {
			ret = (i/1000000) + "m";
			if(ret.length() == 2) {
				ret = formatter.format(i/1000000F) + "m";
			}
		} else if (i > 1000) {
			ret = (i/1000) + "k";
			if(ret.length() == 2) {
				ret = formatter.format(i/1000F) + "k";
			}
		} else {
			// A null Integer fails on unboxing at the first comparison.
			ret = i.toString();
		}
		
		return ret;
	}

	
	/**
	 * Shares one static reader; JsonReader holds parse state, so concurrent calls are not
	 * isolated.
	 */
	public static JsonValue fromJson(String str) {
		return reader.parse(str);
	}
}
