/*
 * A 64 by 64 skill icon for the PvP screen, built from a skill entry: the skill type is looked up
 * in the world by the entry's id, and its image is taken from the game's image holder. A touch
 * while no cooldown remains hands the button to the screen's pressSkillButton and blocks touches
 * for half a second. cooldown holds the remaining seconds; calls to cooldown(delta) count it down,
 * and while it is above zero the whole seconds are drawn over the icon.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.belrivex.urland.messaging.PvpSkillEntry;
import de.belrivex.urland.pojo.SkillType;
import de.belrivex.urland.screens.PvpScreen;

public class PvpSkillButton extends Image {

    private final PvpScreen pvpScreen;
    public final int level;
    public final SkillType skill;
    /**
     * Copied from the entry's getSkillFor; public and mutable.
     */
    public Long skillFor;
    /**
     * Remaining cooldown in seconds; touches do nothing while it is above zero.
     */
    public float cooldown;

    public PvpSkillButton(final PvpScreen screen, final PvpSkillEntry entry) {
        super();
        this.pvpScreen = screen;
        this.skillFor = entry.getSkillFor();
        this.level = entry.getLvl();
        this.skill = screen.game.getCallback().getWorld().loadSkillType(entry.getId());
        setDrawable(new TextureRegionDrawable(new TextureRegion(screen.game.imageHolder.getImg(skill.getImg()))));
        setWidth(64);
        setHeight(64);
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A touch during cooldown is still claimed, since true is returned, but it has no
                // effect.
                if (cooldown <= 0) {
                    setTouchable(Touchable.disabled);
                    addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setTouchable(Touchable.enabled);
                        }
                    })));
                    PvpSkillButton.this.clicked();
                }
                return true;
            }
        });
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor act = null;
        // Same bounds test as in ButtonImage. A hit that ignores touchability (a screen's own tap
        // test; the stage always asks for touchable actors) also calls clicked and touchDown on
        // every ClickListener directly.
        if ((!touchable || this.isTouchable()) && x >= 0.0F && x < this.getWidth() * this.getScaleX() && y >= 0.0F && y < this.getHeight() * this.getScaleY()) {
            act = this;
        } else {
            act = null;
        }
        if (act != null && !touchable) {
            for (EventListener listener : this.getListeners()) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(null, x, y);
                    ((ClickListener) listener).touchDown(null, x, y, 0, 0);
                }
            }
        }
        return act;
    }

    @Override
    public void act(float delay) {
        super.act(delay);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (cooldown > 0) {
            // Truncated to whole seconds: 2.7 shows as 2s and 0.4 as 0s.
            int seconds = (int) cooldown;
            pvpScreen.game.font.draw(batch, Integer.toString(seconds) + "s", getX() + 10, getY() + 10);
        }
    }

    /**
     * Subtracts the delta and clamps at 0: with 1.0 left and a delta of 1.5, cooldown ends at 0
     * rather than -0.5.
     */
    public void cooldown(final float delay) {
        if (cooldown > 0) {
            cooldown -= delay;
            if (cooldown < 0) cooldown = 0;
        }
    }

    /**
     * Public, so callers can reach the screen this way without the cooldown check in touchDown.
     */
    public void clicked() {
        pvpScreen.pressSkillButton(this);
    }
}
