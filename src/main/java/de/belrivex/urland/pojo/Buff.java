/*
 * Plain holder for a buff's id, percent, name and expiry, all written through setters and left at
 * 0 or null until then.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class Buff {
    private long id;
    private int percent;
    private String buff;
    private Date expiry;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    /**
     * Returns the stored Date itself, so changing it changes this buff's expiry.
     */
    public Date getExpiry() {
        return expiry;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setBuff(String buff) {
        this.buff = buff;
    }

    public String getBuff() {
        return buff;
    }
}
