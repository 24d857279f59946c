/*
 * libGDX Game that forwards lifecycle calls to the UrLand singleton. It registers itself on
 * construction, creates UrLand once, passes resizes on, and logs pause and resume.
 */
package de.belrivex.urland;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

public class UrLandDelegate extends Game {

    public UrLandDelegate() {
        UrLand.getInstance().setGame(this);
    }

    @Override
    public void create() {
        // Skips creation when UrLand already reports itself created, so a second create call
        // leaves the existing state in place.
        if (!UrLand.getInstance().isCreated()) {
            UrLand.getInstance().create();
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        UrLand.getInstance().resize(width, height);
    }

    @Override
    public void render() {
        super.render();
    }

    public boolean getSignedIn() {
        return UrLand.getInstance().signedin;
    }

    @Override
    public void resume() {
        super.resume();
        Gdx.app.log("Urland", "Urland resume");
    }

    @Override
    public void pause() {
        super.pause();
        Gdx.app.log("Urland", "Urland pause");
    }
}
