/*
 * Lazily created shared cache of hero portrait textures, keyed by file name under data/hero/ in
 * the internal files.
 */
package de.belrivex.urland;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;
import java.util.Map;

public class PortraitCache {
    protected static PortraitCache cache;
    protected Map<String, Texture> portraits = new HashMap<>();

    public static PortraitCache get() {
        if (PortraitCache.cache == null) {
            PortraitCache.cache = new PortraitCache();
        }
        return PortraitCache.cache;
    }

    /**
     * The first request for a name loads the texture and stores it, and later requests for that
     * name return the same Texture object.
     */
    public Texture getPortrait(String name){
        Texture t = portraits.get(name);
        if (t == null) {
            t = new Texture(Gdx.files.internal("data/hero/"+name));
            portraits.put(name, t);
        }
        return t;
    }
}
