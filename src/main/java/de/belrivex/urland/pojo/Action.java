/*
 * Base for a timed city action with start and end dates. getTimeLeft and getPercent measure
 * progress against the server time supplied by UrLand.instance's callback, and boost moves both
 * dates earlier.
 */
package de.belrivex.urland.pojo;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.util.ValueFormatter;

import java.util.Date;

public class Action {

    /**
     * Set only by subclasses or setId; the constructor here leaves it 0.
     */
    protected long id;
    protected int cityId;
    protected Date started;
    protected Date end;
    protected String action;


    public Action(int cityId, Date started, Date end, String action) {
        this.cityId = cityId;
        this.started = started;
        this.end = end;
        this.action = action;
    }

    /**
     * Remaining milliseconds are formatted by ValueFormatter; once the end has been reached the
     * result is the empty string.
     */
    public String getTimeLeft() {
        long t = end.getTime() - UrLand.instance.getCallback().getServerTime();
        return t > 0 ? ValueFormatter.formatTimestamp(t) : "";
    }

    public float getPercent() {
        // Elapsed time over total duration, clamped to 0..1; e.g. started 1000, end 5000, server
        // time 3000 gives 2000/4000 = 0.5.
        float result = ((float) (UrLand.instance.getCallback().getServerTime() - started.getTime()))
                / ((float) (end.getTime() - started.getTime()));
        if (result > 1.0) {
            result = 1.0f;
        }
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    public String getAction() {
        return action;
    }

    public int getCityId() {
        return cityId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Shifts both dates earlier by pdd milliseconds, keeping the duration; e.g. 1000..5000 boosted
     * by 500 becomes 500..4500. It mutates the stored Date objects in place, so anyone holding
     * them from getEnd sees the change.
     */
    public void boost(long pdd) {
        end.setTime(end.getTime() - pdd);
        started.setTime(started.getTime() - pdd);
    }

    public Date getEnd() {
        return end;
    }

}
