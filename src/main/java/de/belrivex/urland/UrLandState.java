/*
 * Mutable session and settings fields: server and login, sign-in and tutorial flags, volumes
 * starting at 0.5, and Facebook data.
 */
package de.belrivex.urland;

public class UrLandState {

    public long serverid;
    public String username;
    public String password;
    public boolean signedin;
    public boolean showTutorial = false;

    public float musicVolume = 0.5f;
    public float soundVolume = 0.5f;
    public String facebookId = "";

    public int facebookReminder = 3;
}
