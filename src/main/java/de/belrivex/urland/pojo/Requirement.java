/*
 * Plain holder for one prerequisite record made of four ints, all set by the constructor and each
 * changeable through a setter. The three static ints are kind codes for the what field. Nothing is
 * validated, so any int is accepted.
 */
package de.belrivex.urland.pojo;

public class Requirement {
    /**
     * Kind codes for the what field, selecting what requireId refers to.
     */
    public static int HOUSING = 1;
    public static int RESEARCH = 2;
    public static int ITEM = 3;

    protected int forLevel;
    protected int what;
    protected int requireId;
    protected int requireLevel;


    public int getForLevel() {
        return forLevel;
    }

    public void setForLevel(int forLevel) {
        this.forLevel = forLevel;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getRequireId() {
        return requireId;
    }

    public void setRequireId(int requireId) {
        this.requireId = requireId;
    }

    public int getRequireLevel() {
        return requireLevel;
    }

    public void setRequireLevel(int requireLevel) {
        this.requireLevel = requireLevel;
    }

    public Requirement(int forLevel, int what, int requireId, int requireLevel) {
        this.forLevel = forLevel;
        this.what = what;
        this.requireId = requireId;
        this.requireLevel = requireLevel;
    }
}
