/*
 * Declares what a PvP server connection offers: debug and port settings, connect, disconnect and
 * logout, a connected callback, and server time. It also covers entering with character, scenario,
 * world and player ids plus a troop list, and per-unit move, skill, attack and idle commands.
 */
package de.belrivex.urland.util;

import de.belrivex.urland.messaging.PvpUseSkill;
import de.belrivex.urland.pojo.TroopAmount;

import java.util.List;

/**
 * Communication interface for PvP Server CommLinks
 *
 */
public interface PvpCommLinkInterface {
	
	public void setDebug(boolean value);
	
	public void setPort(int port);
	
	public void connect();
	
	public void disconnect();
	
	public void logout();
	
	public boolean isConnected();
	
	public void setOnConnected(Runnable r);
	
	public long getServerTime();
	
	public void enter(Long char_id, String charName, Long scenario, Long worldId, Long spieler_id, List<TroopAmount> troops);
	
	/**
	 * moveUnit and attackUnit both send the current position, a target position and a target id,
	 * while idleUnit sends only the position.
	 */
	public void moveUnit(long unitId, float x, float y, float targetX, float targetY, long targetId);
	
	public void useSkill(PvpUseSkill skill);

	public void attackUnit(long weaponKey, float x, float y, float targetX, float targetY, long targetID);
	
	public void idleUnit(long unitId, float x, float y);

}
