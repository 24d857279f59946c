/*
 * Public settings for one PvP map, with defaults for the level range, ids, port and dungeon flag.
 */
package de.belrivex.urland.pojo;

public class PvpMapDefinition {
	public int minLevel=0;
	public int maxLevel=100;
	public int mapId=15;
	public int textId=0;
	public int infoId=0;
	public int port=9010;
	public boolean dungeon=false;
}
