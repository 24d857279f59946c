/*
 * Mutable holder for one alliance buff: id, maximum, buff name, percent, resource cost, current
 * level and expiry, each set through a setter. It extends AbstractDetailable.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class AllianceBuff extends AbstractDetailable {

    private long id;
    private int max;
    private String buff;
    private int percent;
    /**
     * Public as well as reachable through getResources and setResources, so it can be replaced
     * directly; null until set.
     */
    public ResourceCost resources;
    /**
     * Starts at 0 until setCurrentLevel is called.
     */
    protected int currentLevel = 0;
    /**
     * null until setExpiry; the getter returns the same Date reference, so changes to it affect
     * this buff.
     */
    private Date expiry;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setBuff(String buff) {
        this.buff = buff;
    }

    public String getBuff() {
        return buff;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setResources(ResourceCost resources) {
        this.resources = resources;
    }

    public ResourceCost getResources() {
        return resources;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }
}
