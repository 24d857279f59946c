/*
 * Process-wide holder for the application context and the current City. The constructor sets the
 * static instance, so getInstance returns null before it runs and the latest instance afterwards.
 */
package de.belrivex.urland.android;

import android.content.Context;

import de.belrivex.urland.pojo.City;

public class UrlandSingleton {

    private static UrlandSingleton ourInstance;
    private final Context context;
    private City city;

    public static UrlandSingleton getInstance() {
        return ourInstance;
    }

    UrlandSingleton(Context androidLauncher) {
        context = androidLauncher;
        ourInstance = this;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
