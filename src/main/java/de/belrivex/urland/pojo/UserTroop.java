/*
 * Troop subtype that adds only a protected baseId field, without accessors.
 */
package de.belrivex.urland.pojo;

public class UserTroop extends Troop {

	protected int baseId;

}
