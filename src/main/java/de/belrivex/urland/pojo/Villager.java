/*
 * Scene2d image actor that wanders randomly and can pass through a dying phase before it respawns.
 * act counts a timer down; when it expires, the actor either respawns through initialize or picks
 * a new random direction for the next 5 seconds, keeping the previous heading in idlePic.
 * setDieing enlarges the actor, stops it and fades it out, and the same timer then brings it back.
 */
package de.belrivex.urland.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Random;

public class Villager extends Image {
	private int idlePic;
	protected float timer = 0;
	protected float speedX;
	protected float speedY;
	protected boolean idle = false;
	private boolean dying;

	public Villager() {
		super(new TextureRegionDrawable());
		this.setWidth(91);
		this.setHeight(163);
		this.setScale(0.25f);
	}

	public boolean isDying() {
		return dying;
	}

	public boolean isIdle() {
		return idle;
	}

	public void setIdle(boolean idle) {
		this.idle = idle;
	}

	public float getSpeedX() {
		return speedX;
	}

	public void setSpeedX(float speedX) {
		this.speedX = speedX;
	}

	public float getSpeedY() {
		return speedY;
	}

	public void setSpeedY(float speedY) {
		this.speedY = speedY;
	}

	public float getTimer() {
		// A negative timer is reset to 0 here, so callers always see zero or more.
		if(timer < 0) {
			timer = 0;
		}
		return timer;
	}

	public void setTimer(float timer) {
		this.timer = timer;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		timer -= delta;
		if (timer < 0) {
			
			// setDieing left a 5 second timer, so the respawn comes after its 4 second delay and
			// fade have ended.
			if(dying) {
				this.initialize();
			} else {
				
				// idlePic records the heading just finished, taken from the signs of the old
				// speeds. For example, speedX -1 and speedY 1 give 5. An idle actor keeps its
				// earlier value.
				if (!idle) {
					if (speedX < 0) {
						if (speedY > 0) {
							idlePic = 5;
						} else if (speedY < 0) {
							idlePic = 7;
						} else {
							idlePic = 6;
						}
					} else if (speedX > 0) {
						if (speedY > 0) {
							idlePic = 3;
						} else if (speedY < 0) {
							idlePic = 1;
						} else {
							idlePic = 2;
						}
					} else {
						if (speedY > 0) {
							idlePic = 4;
						} else {
							idlePic = 0;
						}
					}
				}
				idle = false;
				Random r = new Random();
				speedX = r.nextInt(3) - 1;
				speedY = r.nextInt(3) - 1;
				// A new step is cancelled on an axis when it would carry the actor further past
				// -200 or 1200 in x, or -120 or 800 in y. Zero on both axes makes the villager
				// idle.
				if (this.getX() < -200 && speedX < 0) {
					speedX = 0;
				}
				if (this.getX() > 1200 && speedX > 0) {
					speedX = 0;
				}
				if (this.getY() < -120 && speedY < 1) {
					speedY = 0;
				}
				if (this.getY() > 800 && speedY > 0) {
					speedY = 0;
				}
				if (speedX == 0 && speedY == 0) {
					idle = true;
				}
				timer = 5;
			}
		}
		// Each speed unit moves 10 units per second, so a diagonal step covers 50 units on each
		// axis over 5 seconds.
		this.setX(this.getX() + (speedX * delta * 10));
		this.setY(this.getY() + (speedY * delta * 10));
	}

	public boolean hasRegion() {
		return ((TextureRegionDrawable) this.getDrawable()).getRegion() != null;
	}

	public int getIdlePic() {
		return idlePic;
	}

	/**
	 * Places the actor on a random 20 unit grid with x from -400 to 1080. y is drawn below |700 -
	 * |x||, snapped to the grid, offset by an even 2 to 20, shifted down 150, and half the time
	 * mirrored to 1000 - y. The maxY guard avoids nextInt(0), which throws. The actor also resets
	 * its size and fades in over one second.
	 */
	public void initialize() {
		Random r = new Random();
		int x = 0;
		int y = 0;
		try {
			x = r.nextInt(1500) - 400;
			x = (x / 20) * 20;
			int maxY = Math.abs(700 - Math.abs(x));
			
			if (maxY == 0) {
				y = 0;
			} else {
				y = r.nextInt(maxY);
			}
		
			y = ((y / 20) * 20) + ((r.nextInt(10) + 1) * 2) - 150;
			if (r.nextBoolean()) {
				y = 1000 - y;
			}
		} catch(Exception e) {
			Gdx.app.log("Urland", e.getMessage(), e);
		}
		this.setX(x);
		this.setY(y);
		this.setSpeedX(r.nextInt(3) - 1);
		this.setSpeedY(r.nextInt(3) - 1);
		this.setTimer(r.nextInt(50) / 10f);
		
		dying = false;
		this.setWidth(91);
		this.setHeight(163);
		this.setScale(0.25f);
		Color c = getColor();
		c.a = 0;
		this.setColor(c);
		this.addAction(Actions.alpha(1, 1));
	}

	/**
	 * Shifts the actor left by 14, 18 or 16 for a zero, positive or negative speedX, adds speedX
	 * times 10, and moves it 8 down. So for speedX 1 it ends 8 left of where it was.
	 */
	public void setDieing() {
		dying = true;
		timer = 5;

		if (!isIdle()) {
			if (speedX < 0) {
				if (speedY > 0) {
					idlePic = 5;
				} else if (speedY < 0) {
					idlePic = 7;
				} else {
					idlePic = 6;
				}
			} else if (speedX > 0) {
				if (speedY > 0) {
					idlePic = 3;
				} else if (speedY < 0) {
					idlePic = 1;
				} else {
					idlePic = 2;
				}
			} else {
				if (speedY > 0) {
					idlePic = 4;
				} else {
					idlePic = 0;
				}
			}
		}
		idle = false;
		if (speedX == 0 || (idle && (idlePic == 0 || idlePic == 4))) {
			this.setX(this.getX() - 14);
		} else {
			if (speedX > 0 || (idle && (idlePic == 3 || idlePic == 1 || idlePic == 2))) {
				this.setX(this.getX() - 18);
			} else {
				this.setX(this.getX() - 16);
			}
		}
		this.setX(this.getX() + (speedX * 10));
		this.setY(this.getY() - 8);
		speedY = 0;
		speedX = 0;
		this.setWidth(225);
		this.setHeight(198);
		this.setScale(0.25f);
		this.addAction(Actions.sequence(Actions.delay(3), Actions.alpha(0, 1)));
	}

}
