/*
 * Image that swaps to its pressed region on touch and ignores further touches for half a second,
 * then restores the default region. Its hit test can also fire its click listeners directly when
 * touchability is not asked for.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ButtonImage extends Image {
    /**
     * Region shown at rest, and restored by the delayed action after a press.
     */
    protected final TextureRegion def;
    protected final TextureRegion pressed;

    public ButtonImage(TextureRegion def, TextureRegion pressed) {
        super(def);
        this.def = def;
        this.pressed = pressed;
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Touch is disabled right away, so a second touch within the 0.5 s cannot queue
                // another restore; returning true claims the touch for this listener.
                setDrawable(new TextureRegionDrawable(ButtonImage.this.pressed));
                setTouchable(Touchable.disabled);
                addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setTouchable(Touchable.enabled);
                        setDrawable(new TextureRegionDrawable(ButtonImage.this.def));
                    }
                })));
                return true;
            }
        });
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor act = null;
        // Bounds use the scaled size, so an image 64 wide at scale 2 answers for x from 0 up to,
        // but not including, 128. With touchable false, a disabled button still counts as hit.
        if ((!touchable || this.isTouchable()) && x >= 0.0F && x < this.getWidth() * this.getScaleX() && y >= 0.0F && y < this.getHeight() * this.getScaleY()) {
            act = this;
        } else {
            act = null;
        }
        if (act != null && !touchable) {
            // A hit from a screen's own tap test (touchable false, as MapScreen.tap asks) invokes
            // clicked and touchDown directly on every ClickListener, with a null event. The
            // stage's hit tests ask for touchable actors and deliver the real events themselves.
            for (EventListener listener : this.getListeners()) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(null, x, y);
                    ((ClickListener) listener).touchDown(null, x,y,0,0);
                }
            }
        }
        return act;
    }


}
