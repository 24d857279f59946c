/*
 * Arena record: two player ids and names, a date, an id and an outcome code.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class PvpArenaEntry {
	public Long p1;
	public Long p2;
	public String p1Name;
	public String p2Name;
	public Date date1;
	public Long id;
	public int outcome;
}
