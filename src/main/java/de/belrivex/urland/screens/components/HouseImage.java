/*
 * Image carrying two public integer coordinates, mapX and mapY, for callers to set and read.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class HouseImage extends Image {
    public int mapX, mapY;
}
