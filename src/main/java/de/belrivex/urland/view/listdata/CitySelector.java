/*
 * Callback through which a chosen City is passed to its implementer.
 */
package de.belrivex.urland.view.listdata;

import de.belrivex.urland.pojo.City;

public interface CitySelector {
	public void selectCity(City city);
}
