/*
 * Declares what a displayable entry must supply: a name, a short and a long description, and an
 * image string.
 */
package de.belrivex.urland.pojo;

public interface IDetailable {
    String getName();
    String getShortDesc();
    String getLongDesc();
    String getImg();
}
