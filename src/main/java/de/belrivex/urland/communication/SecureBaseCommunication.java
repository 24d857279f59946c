package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.ResourceCost;

import java.util.Map;

import org.json.JSONObject;

/**
 * Diese Klasse stellt die sichere Kommunikationsschicht zum Server her. Wird
 * diese Klasse ausgeführt, muss eine entsprechende Anmeldung am Server
 * vorhanden sein
 */
public abstract class SecureBaseCommunication extends BaseCommunication {

	/**
	 * Erstellt einen neuen Request.
	 * 
	 * @param action
	 *            Die Datei, an die der Request geht
	 * @param parameters
	 *            Die Parameter, die zum Server geschickt werden sollen
	 * @param onFinish
	 *            Eine Funktion, die nach erfolgreicher Kommunikation ausgeführt
	 *            werden kann
	 */
	public SecureBaseCommunication(String action,
			Map<String, String> parameters, Runnable onFinish) {
		// The base constructor receives the same map. The session key is then added to that map,
		// so the map must be mutable.
		super(action, parameters, onFinish);
		// Every secure request carries the launcher's current session key as "sessionkey".
		parameters.put("sessionkey", AndroidLauncher.getInstance()
				.getSessionKey());
	}

	// TODO Check, if this should be in this class or in another Util class
	public static ResourceCost decodeResources(JSONObject j) {
		// Builds a ResourceCost from a JSON object. Any missing resource field becomes 0, so an
		// empty object gives all zeros.
		ResourceCost result = new ResourceCost();
		result.setFlesh(j.optInt("flesh", 0));
		result.setGold(j.optInt("gold", 0));
		result.setOre(j.optInt("ore", 0));
		result.setRune1(j.optInt("rune1", 0));
		result.setRune2(j.optInt("rune2", 0));
		result.setStone(j.optInt("stone", 0));
		result.setWater(j.optInt("water", 0));
		result.setWood(j.optInt("wood", 0));
		result.setPlant(j.optInt("plant", 0));
		return result;
	}

}
