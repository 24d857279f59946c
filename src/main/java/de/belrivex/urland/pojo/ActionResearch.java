/*
 * Research action adding a level and type to Action; the id is set after the base constructor,
 * which has no id parameter.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class ActionResearch extends Action {

    protected int level;
    protected int type;

    public ActionResearch(long id, int cityId, Date started, Date end, String action, int level, int type) {
        super(cityId, started, end, action);
        this.level = level;
        this.type = type;
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

}
