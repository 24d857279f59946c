/*
 * Lets the gesture listener read a view's camera and world and pass it taps already converted to
 * world coordinates.
 */
package de.belrivex.urland.util;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import de.belrivex.urland.pojo.World;

/**
 * Callback interface for gesture view listener
 * 
 */
public interface GestureCallback {

	OrthographicCamera getCamera();
	
	World getWorld();
	
	void tap(Vector3 v);
}
