/*
 * Formats Date values and epoch-millisecond stamps as day.month.year hour:minute text, sharing one
 * static SimpleDateFormat.
 */
package de.belrivex.urland.view.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Converter {
	
	/**
	 * d and M are not zero-padded, so single-digit days and months print as one digit.
	 */
	protected static SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy HH:mm");
	
	public static String dateToString(Date date){
		return sdf.format(date);
	}
	
	public static String stampToString(Long stamp){
		return dateToString(new Date(stamp));
	}
}
