/*
 * Plain public-field record of a server's id, language, status, weather and name.
 */
package de.belrivex.urland.pojo;

public class UrlandServer {

	public int id;
	public String lang;
	public int status;
	public int weather;
	public String name;
	
}
