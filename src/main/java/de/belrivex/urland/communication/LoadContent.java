/*
 * Loads the content of one server from server.php and hands the data object to AndroidLauncher for
 * storage. On any failure it logs a warning and, when a context is present, shows a network error
 * toast.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class LoadContent extends SecureBaseCommunication {



    public static LoadContent createRequest(final Activity act, final Runnable onFinish, final Integer serverId) {
        LoadContent r = new LoadContent(act, createParams("server",
                serverId.toString()),
             onFinish);
        return r;
    }

    /**
     * This log line marks the creation of each request, not its completion.
     */
    public LoadContent( final Activity act, Map<String, String> params, Runnable onFinish) {
        super("server.php", params, onFinish);
        if(act != null) {
            setBlocking(act);
        }
        Log.i("Urland", "Loading Server Content");
    }

    protected void success() {
        Integer serverId = Integer.parseInt(getParams().get("server"));
        try {
            JSONObject content = new JSONObject(result);
            // getJSONObject throws when data is missing or is not an object, so that case also
            // leads to the toast.
            JSONObject data = content.getJSONObject("data");
            AndroidLauncher.getInstance().storeServerData(data);
        }catch(Exception e) {
            Log.w("Urland", e.getMessage(), e);
            // The toast helper takes an Activity, so the context is cast to one before showing the
            // network error text.
            if(getContext()!= null)
            CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.networkError));
        }
    }


}
