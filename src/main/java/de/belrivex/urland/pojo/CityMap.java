/*
 * Caches the cities of one world-map fragment that starts at startX/startY. Reading the list
 * through getCityList first runs validate. If the list is missing or older than maxTime, validate
 * asks the game callback to fetch the fragment, which is expected to hand the result back through
 * setCityList. setCityList stamps the list with the current time, which starts a new freshness
 * window.
 */
package de.belrivex.urland.pojo;

import java.util.LinkedList;
import java.util.List;

public class CityMap {
    protected List<City> cityList;
    protected long timeStamp;
    /**
     * The cache lifetime in milliseconds: 5*60*1000 = 300000, i.e. five minutes.
     */
    public static final int maxTime = 5*60*1000;
    private final WorldMap map;
    protected int startX;
    protected int startY;

    public CityMap(WorldMap map, int x, int y) {
        startX = x;
        startY = y;
        this.map = map;
    }

    public void validate() {
        // timeStamp is set only by setCityList. Until that runs it stays 0, which always counts as
        // stale, so every call fetches again.
        if (cityList == null ||  (timeStamp < System.currentTimeMillis() - maxTime)){
            if (cityList == null)
                cityList = new LinkedList<>();
            map.world.game.getCallback().fetchCityMapFragment(this);
        }
    }

    public void setCityList(List<City> list) {
        this.cityList = list;
        // Restamping here restarts the five-minute window. For example, a list set at time T is
        // refetched by validate once the clock passes T + 300000.
        this.timeStamp = System.currentTimeMillis();
    }

    public List<City> getCityList() {
        validate();
        return cityList;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public World getWorld(){
        return map.world;
    }
}
