/*
 * Turns libGDX gestures into camera movement for the view behind a GestureCallback. pan moves the
 * camera at once, while fling stores a clamped velocity and a start position. act must be called
 * each frame with the elapsed time: it glides the camera from that start over one second, then
 * clamps or wraps the position by view type. tap forwards the touch in world coordinates. zoom
 * computes a clamped value into the zoom field, which nothing in this class applies to the camera.
 */
package de.belrivex.urland.util;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import de.belrivex.urland.screens.CityViewScreen;
import de.belrivex.urland.screens.PvpScreen;

/**
 * Class that listens to gestures on the screen and directs the information to
 * the current view
 * 
 * 
 */
public class UrlandGestureListener implements GestureDetector.GestureListener {

	/**
	 * initialScale holds the zoom captured at touchDown; zoom multiplies it by the pinch ratio, so
	 * each zoom event is relative to the gesture start rather than compounding.
	 */
	public float initialScale = 1F, zoom = 0.5F;
	/**
	 * Seconds left of the current glide: fling sets it to 1, act counts it down, and 0 means no
	 * glide.
	 */
	protected float flingTimer = 0;
	
	Interpolation flingerX;
	/**
	 * Clamped to plus or minus maxFling; the full value is the distance moved by the end of a
	 * glide, since the easing reaches 1 when the timer hits 0.
	 */
	protected float scrollVeloX  = 0, scrollVeloY  = 0;
	/**
	 * Start point of the glide; act sets the position from here each frame instead of adding
	 * steps.
	 */
	private Vector2 orgPos;
	int maxFling = 500;
	
	/**
	 * Used only when clamping a PvpScreen camera; both stay 0 until set.
	 */
	private int maxX, maxY;

	private final GestureCallback cityView;

	/**
	 * Creates a new listener for the given view
	 * 
	 * @param cityView the view receiving the gestures
	 */
	public UrlandGestureListener(GestureCallback cityView) {
		this.cityView = cityView;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {

		// Reset on every touch, so putting a finger down stops a glide.
		this.initialScale = this.zoom;
		// stops fling
		this.scrollVeloX = this.scrollVeloY = flingTimer = 0;
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {

		// stops fling
		this.scrollVeloX = this.scrollVeloY = flingTimer = 0;

		Vector3 v = new Vector3(x, y, 0);
		// unproject maps screen coordinates through the camera into world coordinates.
		v = cityView.getCamera().unproject(v);

		cityView.tap(v);

		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	public void act(float delta) {

		flingTimer -= delta;
		if (flingTimer <= 0) {
			flingTimer = 0;
		} else {
			
			
			// Progress runs from 0 to 1 as the timer falls; with scrollVeloX 500 and the timer at
			// 0.5, sineOut gives about 0.707, so x becomes orgPos.x - 353.6. X is negated and Y is
			// not, the same signs pan uses.
			cityView.getCamera().position.x = orgPos.x + flingerX.apply(1-flingTimer/1)*-scrollVeloX;
			cityView.getCamera().position.y = orgPos.y + flingerX.apply(1-flingTimer/1)*scrollVeloY;
			

		}
		if (cityView instanceof CityViewScreen) {
			if (cityView.getCamera().position.x < 0) {
				cityView.getCamera().position.x = 0;
			}
			if (cityView.getCamera().position.y < 350) {
				cityView.getCamera().position.y = 350;
			}
			if (cityView.getCamera().position.x > 900) {
				cityView.getCamera().position.x = 900;
			}
			if (cityView.getCamera().position.y > 650) {
				cityView.getCamera().position.y = 650;
			}
		} else if (cityView instanceof PvpScreen) {
			
			// Half the visible world size; a viewport of 800 at zoom 0.5 gives 200, and the camera
			// is kept so both edges stay within 0 to maxX.
			float vw = cityView.getCamera().viewportWidth*cityView.getCamera().zoom/2;
			float vh = cityView.getCamera().viewportHeight*cityView.getCamera().zoom/2;
			if (cityView.getCamera().position.x - vw< 0) {
				cityView.getCamera().position.x = vw;
			} else if (cityView.getCamera().position.x + vw> maxX) {
				// Math.max keeps the left edge at 0 when the map is narrower than the view: maxX
				// 300 with vw 200 gives 200, not 100.
				cityView.getCamera().position.x = Math.max(maxX-vw, vw);
			}
			if (cityView.getCamera().position.y - vh < 0) {
				cityView.getCamera().position.y = vh;
			} else if (cityView.getCamera().position.y+vh > maxY) {
				cityView.getCamera().position.y = Math.max(maxY-vh, vh);
			}
		} else {
			// world map wraps around at its edges
			if (cityView.getCamera().position.x < 0) {
				// Cells are 96 units wide, so leaving one side of the map jumps to the other at
				// maxX*96 or maxY*96.
				cityView.getCamera().position.x = cityView.getWorld()
						.getMap().getMaxX()
						* 96;
			}
	
			if (cityView.getCamera().position.y < 0) {
				cityView.getCamera().position.y = cityView.getWorld()
						.getMap().getMaxY()
						* 96;
			}
	
			if (cityView.getCamera().position.x > cityView.getWorld()
					.getMap().getMaxX() * 96) {
				cityView.getCamera().position.x = 0;
			}
	
			if (cityView.getCamera().position.y > cityView.getWorld()
					.getMap().getMaxY() * 96) {
				cityView.getCamera().position.y = 0;
			}
		}

		// Runs every frame even without a glide, so the clamped position above takes effect.
		cityView.getCamera().update();
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {

		// ignore flings with a low velocity
		if ((Math.abs(velocityX) > 50) || (Math.abs(velocityY) > 50)) {
			// A fling faster than 50 on either axis starts a glide; the slower axis is then zeroed
			// on its own.
			this.orgPos = new Vector2(cityView.getCamera().position.x, cityView.getCamera().position.y);
			this.flingerX = Interpolation.sineOut;

			if (Math.abs(velocityY) <= 50) {
				this.scrollVeloY = 0;
			} else {
			
				// For example, a velocityY of -800 becomes -500.
				if (velocityY < -maxFling) {
					this.scrollVeloY = -maxFling;
				} else if (velocityY > maxFling) {
					this.scrollVeloY = maxFling;
				} else {
					this.scrollVeloY = velocityY;
				}
			}
			if (Math.abs(velocityX) <= 50) {
				this.scrollVeloX= 0;
			} else {
				if (velocityX < -maxFling) {
					this.scrollVeloX = -maxFling;
				} else if (velocityX > maxFling) {
					this.scrollVeloX = maxFling;
				} else {
					this.scrollVeloX = velocityX;
				}
			}

			this.flingTimer = 1.0f;
		} else {
			// A slow fling cancels any glide still running.
			this.scrollVeloX = this.scrollVeloY = flingTimer = 0;
		}

		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// Stops a glide so that act does not reset the camera to its glide position during the
		// drag.
		flingTimer = 0;
		cityView.getCamera().translate(-deltaX, deltaY);
		cityView.getCamera().update();
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {

		return false;
	}

	@Override
	public boolean zoom(float originalDistance, float currentDistance) {

		// Spreading the fingers gives a ratio below 1 and a smaller zoom value. An initialScale of
		// 0.5 with distances going from 200 to 400 gives 0.25, which is clamped to 0.3 for city
		// and PvP views and kept for other views.
		float ratio = originalDistance / currentDistance;

		this.flingTimer = 0;
		if (cityView instanceof CityViewScreen) {
			this.zoom = MathUtils.clamp(this.initialScale * ratio,
					0.3F, 0.8F);
		} else if (cityView instanceof PvpScreen) {
			this.zoom = MathUtils.clamp(this.initialScale * ratio,
					0.3F, 0.8F);
		} else {
			this.zoom = MathUtils.clamp(this.initialScale * ratio, 0.2F, 1F);
		}

		// Returns true to mark the zoom gesture as handled, unlike the other handlers.
		return true;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer,
			Vector2 initialSecondPointer, Vector2 firstPointer,
			Vector2 secondPointer) {
		// not used

		return false;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public int getMaxX() {
		return maxX;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public int getMaxY() {
		return maxY;
	}
}
