/*
 * Integer codes for equipment slots. The values 1 through 10 are each used once, so every slot
 * code is distinct.
 */
package de.belrivex.urland.pojo;

public final class Consts {
    public static final int WEAR_WEAPON = 6;        // weapon (worn)
    public static final int WEAR_RING   = 9;        // ring (worn)
    public static final int WEAR_HELMET = 1;
    public static final int WEAR_TOP = 2;
    public static final int WEAR_PANTS = 3;
    public static final int WEAR_BOOTS = 4;
    public static final int WEAR_SHIELD = 7;
    public static final int WEAR_NECKLACE = 8;
    public static final int WEAR_BRACELET = 10;
    public static final int WEAR_HAND = 5;
}
