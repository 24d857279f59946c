package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.view.CityViewActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Trades one item for another.
 *
 */
public class TradeRequest extends SecureBaseCommunication {

    /**
     * Creates a new request to trade an amount of one item for another within an event.
     */
    public static TradeRequest createRequest(Runnable onFinish, Integer serverId, Integer city, String tradeItem, Long tradeAmount, String receiveItem, Event e) {
        // The item names are sent as given. toString() unboxes the other arguments, so any null
        // throws here.
        final Map<String, String> params = createParams(
                "server", serverId.toString(),
                "city", city.toString(),
                "amount", tradeAmount.toString(),
                "giveItem", tradeItem,
                "receiveItem", receiveItem,
                "event", e.getId().toString());

        return new TradeRequest(params, onFinish);
    }

    /**
     * Creates a new request on trade.php.
     * @param params the params.
     * @param onFinish the callback to handle a successful operation.
     */
    public TradeRequest(Map<String, String> params, Runnable onFinish) {
        super("trade.php", params, onFinish);
    }


    @Override
    protected void success() {

        // Parsed outside the try, so a missing or non-numeric "server" param throws out of
        // success() itself.
        final Integer server  = Integer.parseInt(getParams().get("server"));
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            final boolean succeeded = json.optString("status", "").equals("success");
            if(succeeded){
                final JSONObject data = json.getJSONObject("data");
                // City data is stored on the city view's UI thread. The parsed "data" object is
                // captured for the runnable.
                CityViewActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidLauncher.getInstance().storeCityData(data);
                    }
                });
            }else{

                // A failed trade only clears doFinish. No message is shown here.
                doFinish = false;
            }

        } catch (Exception e) {
            // Parse errors are only printed, and no city data is stored.
            e.printStackTrace();
        }
    }
}
