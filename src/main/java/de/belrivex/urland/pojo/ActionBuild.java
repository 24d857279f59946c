/*
 * Build action that adds a position, level and type to Action and takes its id in the constructor.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class ActionBuild extends Action {

    protected int pos;
    protected int level;
    protected int type;

    public ActionBuild(long id, int cityId, Date started, Date end, String action, int pos, int level, int type) {
        super(cityId, started, end, action);
        this.pos = pos;
        this.level = level;
        this.type = type;
        // id is assigned here because the Action constructor has no parameter for it.
        this.id = id;
    }

    public int getPos() {
        return pos;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

}
