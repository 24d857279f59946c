/*
 * Pairs a skill id with a display name for a teacher in a city.
 */
package de.belrivex.urland.pojo;

public class CityTeacher {
    public long skillId;
    public String name;
}
