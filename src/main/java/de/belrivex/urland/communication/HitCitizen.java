/*
 * Reports a tap on a villager to the server and passes any resources it hands out to the city
 * view. createRequest sends the server and the citizen id, and the Villager is kept only to name
 * the receiver of the gift. success() decodes the answer into a ResourceCost with the inherited
 * decodeResources. It forwards that cost to the CityViewActivity instance when at least one
 * resource amount is positive.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.Villager;
import de.belrivex.urland.view.CityViewActivity;

import java.util.Map;

import org.json.JSONObject;

public class HitCitizen extends SecureBaseCommunication {

    public static HitCitizen createRequest(Long server, Integer id,
            Villager villager) {
        return new HitCitizen(createParams("server", server.toString(), "id",
                id.toString()), villager);
    }

    private final Villager villager;

    public HitCitizen(Map<String, String> params, Villager villager) {
        super("fetchCitizen.php", params, null);
        this.villager = villager;
    }

    /*
     * (non-Javadoc)
     *
     * @see de.belrivex.urland.communication.BaseCommunication#success()
     */
    @Override
    protected void success() {
        try {
            JSONObject result = new JSONObject(this.result);
            boolean success = result.optString("status", "")
                    .equals("success");

            if (success) {
                ResourceCost gift = decodeResources(result);
                // A gift of 0 in all seven resources shows nothing; a gift of 3 wood and nothing
                // else still goes to the city view.
                if (gift.getFlesh() > 0 || gift.getGold() > 0
                        || gift.getOre() > 0 || gift.getWood() > 0
                        || gift.getStone() > 0 || gift.getWater() > 0
                        || gift.getPlant() > 0) {
                    CityViewActivity.getInstance().citizenGift(villager, gift);
                }
            }

        } catch (Throwable e) {
            // In the catch, the local JSONObject is out of scope, so result here is the raw answer
            // string, logged next to the error.
            Log.e("Urland", e.getMessage(), e);
            Log.e("Urland", result);
        }
    }

}
