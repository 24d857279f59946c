/*
 * Work action tied to a hero id and a name, both fixed at construction; toString returns the name,
 * and the id is assigned after the base constructor.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class ActionTask extends Action{

    private final long hero;

    @Override
    public String toString() {
        return name;
    }

    private final String name;

    public ActionTask(long id, int city, Date started, Date end, String action, long hero, String name) {
        super(city, started, end, action);
        this.id = id;
        this.hero = hero;
        this.name = name;
    }

    public long getHero() {
        return hero;
    }

    public String getName() {
        return name;
    }
   
    
}
