/*
 * Arena challenge entry with two more dates besides the inherited one.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class PvpArenaChallenge extends PvpArenaEntry {
	public Date date2;
	public Date date3;
}
