/*
 * Models one rain streak. Each act call moves it left by its drift and down by 1024 px per second,
 * keeping the previous position so draw can render a line over the last frame's movement. reset
 * randomizes position, drift and lifetime, and finished reports when its age passes its lifetime
 * so the caller can reset it.
 */
package de.belrivex.urland.pojo;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public class RainDrop {
    float x;
    float y;

    float prevX;
    float prevY;

    float dx;

    float t;

    private float lifetime;

    public RainDrop() {
    }
    /**
     * Lifetime stays 0 here, so finished becomes true after the first act call with a positive
     * delta.
     */
    public RainDrop(float x, float y) {
        this.x = x;
        this.y = y;

        this.dx = 0;
    }
    
    public void act(float delta) {
        t += delta;

        prevX = x;
        prevY = y;

        x -= dx * delta;
        y -= 1024 * delta;
    }

    public void draw(ShapeRenderer r) {
        r.line(x, y, prevX, prevY);
    }

    public void reset() {
        this.x = MathUtils.random(-350, 1300);
        this.y = MathUtils.random(-100, 1300);
        this.lifetime = MathUtils.random(0.5f, 1.5f);
        this.t = 0;

        this.dx = MathUtils.random(0, 40);
    }

    public boolean finished() {
        return t > lifetime;
    }
}
