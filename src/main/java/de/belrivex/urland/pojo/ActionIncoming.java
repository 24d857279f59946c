/*
 * An action arriving from elsewhere, with its source described through setters after construction.
 * The source counts as a map field when sourcePlayer is null or empty and as a player city
 * otherwise. getSender, getSenderInfo and getBitmap each branch on that same check to build a
 * label, a player-and-race line, or an image path.
 */
package de.belrivex.urland.pojo;

import de.belrivex.urland.IMainCallback;

import java.util.Date;

public class ActionIncoming extends Action{
   
    public int getSourceX() {
        return sourceX;
    }

    public int getSourceY() {
        return sourceY;
    }

    private int sourceX;
    private int sourceY;
    private String sourcePlayer;
    private int sourceRace;
    private String sourceCity;
    private int sourceFieldType;
    private int sourceFieldLevel; 
    private String hero;
    private int heroPortrait;
    private int heroLevel; 

    /**
     * Unlike the other Action subclasses, this constructor sets no id, so it stays 0 until setId
     * is called.
     */
    public ActionIncoming(int cityId, Date started, Date end, String action) {
        super(cityId, started, end, action);
    }

    /**
     * Arguments are name, portrait, then level.
     */
    public void setHero(String hero, int herop, int herol) {
        this.hero = hero;
        heroPortrait = herop;
        heroLevel = herol;
    }

    /**
     * The pair stored here appears in brackets as "x/y" in getSender.
     */
    public void setPosition(int cityX, int cityY) {
        this.sourceX = cityX;
        this.sourceY = cityY;
    }

    /**
     * A non-empty player name here switches every getter below to the city branch.
     */
    public void setSourceCity(String player,int race, String city){
        this.sourcePlayer = player;
        this.sourceRace = race;
        this.sourceCity = city;
    }
    
    /**
     * Note the order: level first, then type.
     */
    public void setSourceField(int fl, int ft){
        this.sourceFieldLevel = fl;
        this.sourceFieldType = ft;
    }

    /**
     * For a field source the type text comes from main.getFieldTypeString; e.g. level 5 at 10/20
     * gives "<type> Lv.5(10/20)". For a city source it gives "<city> (10/20)", with a space before
     * the bracket.
     */
    public String getSender(IMainCallback main) {
        String s;
        if (sourcePlayer == null || "".equals(sourcePlayer)) {
            String type = main.getFieldTypeString(sourceFieldType);
            s = type + " Lv." + sourceFieldLevel + "(" + getSourceX() + "/" + getSourceY() + ")";
        } else {
            s = sourceCity + " (" + Integer.toString(sourceX) + "/" + Integer.toString(sourceY) + ")";
        }
        return s;
    }

    /**
     * Returns the empty string for a field source; for a city, the race looked up from the world
     * must exist, as its name is read without a null check.
     */
    public String getSenderInfo(World world) {
        String s;
        if (sourcePlayer == null || "".equals(sourcePlayer)) {
            s = "";
        } else {
            Race r = world.getRace(sourceRace);
            s = sourcePlayer + " (" + r.getName() + ")";
        }
        return s;
    }

    /**
     * Field types 0 to 8 each select one image path and any other value gives the empty string; a
     * player source always uses the same city image.
     */
    public String getBitmap(World world) {
        String s;
        if (sourcePlayer == null || "".equals(sourcePlayer)) {
            switch (sourceFieldType) {
                case 0:
                    s = "data/land.png";
                    break;
                case 1:
                    s = "data/woods2.png";
                    break;
                case 2:
                    s = "data/grass3.png";
                    break;
                case 3:
                    s = "data/mountain.png";
                    break;
                case 4:
                    s = "data/grains2.png";
                    break;
                case 5:
                    s = "data/stone.png";
                    break;
                case 6:
                    s = "data/water.png";
                    break;
                case 7:
                    s = "data/hills.png";
                    break;
                case 8:
                    s = "data/ruin1.png";
                    break;
                default:
                    s = "";
            }
        } else {
            world.getRace(sourceRace);
            s = "data/cityMan5.png";
        }
        return s;
    }
    
}
