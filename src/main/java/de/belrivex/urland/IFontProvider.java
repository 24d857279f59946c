package de.belrivex.urland;

/**
 * Marker interface with no methods; implementers are identified by type alone.
 */
public interface IFontProvider {
	/**
	 * This interface marks pojo's as implementing some kind of font provider.
	 */
}
