package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a give-away code.
 * @see SecureBaseCommunication
 */
public class SendGiveAwayCode extends SecureBaseCommunication {

    /**
     * Creates a new request to give away a code.
     *
     * @param serverId the current server id.
     * @param code     the reward code
     * @return SecureBaseCommunication
     */
    public static SendGiveAwayCode createRequest(Long serverId, String code) {
        // toString() unboxes serverId, so a null id throws here before any request is built.
        Map<String, String> params = createParams(
                "server", serverId.toString(),
                "reward", code);

        return new SendGiveAwayCode(params);
    }

    /**
     * Creates a new request to create a give-away code.
     * @param params the params.
     */
    public SendGiveAwayCode(final Map<String, String> params) {
        super("giveaway.php", params, null);
    }

    /**
     * Success handle.
     */
    @Override
    protected void success() {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            // Only the exact status "success" counts. A missing status falls back to "" and is
            // treated as not ready.
            final boolean succeeded = json.optString("status", "").equals("success");

            if(succeeded){
                final Item item = AndroidLauncher.getInstance().loadItem( json.getLong("itemId") );
                // An unknown item id is only logged. The inventory reload below still runs.
                if(item == null){
                    Log.e("Urland", "Could not load item " + json.getLong("itemId"));
                }else{
                    CustomToast.showToast(CityViewActivity.getInstance(),
                            AndroidLauncher.getInstance().getString(R.string.yourGiftWas) + " " + item.getName(),
                            R.drawable.gift);
                }
                // Runs whether or not the item resolved locally, so the inventory is refreshed
                // after every successful claim.
                CommFactory.loadInventory(onFinish, AndroidLauncher.getInstance().getServerId());
            }else{
                CustomToast.showToast(AndroidLauncher.getInstance(),
                        AndroidLauncher.getInstance().getString(R.string.giftNotReady));
            }
        }catch (Throwable e){
            // Anything thrown, including a malformed reply or a missing "itemId", is only logged
            // and shows no toast.
            Log.e("Urland", e.getMessage(), e);
        }
    }

}
