/*
 * Troop action whose dx and dy are fixed at construction, while hero and target city stay 0 unless
 * their setters run. toString returns the action name.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class ActionTroop extends Action{

    @Override
    public String toString() {
        return action;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }
    private final int dx;
    private final int dy;
    /**
     * 0 means no hero was given; ActionFactory sets it only when the JSON has a "hero" key.
     */
    protected long hero = 0;

    public ActionTroop(long id, int cityId, Date started, Date end, String action, int dx, int dy) {
        super(cityId, started, end, action);
        this.id = id;
        this.dx = dx;
        this.dy = dy;
    }

    public long getHero() {
        return hero;
    }

    public void setHero(long hero) {
        this.hero = hero;
    }
    /**
     * Stays 0 unless setTargetCity runs; ActionFactory does so only when the JSON has "targetc".
     */
    private long targetCity;

    public void setTargetCity(long targetCity) {
        this.targetCity = targetCity;
    }

    public long getTargetCity() {
        return targetCity;
    }

 
}
