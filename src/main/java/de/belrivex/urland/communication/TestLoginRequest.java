package de.belrivex.urland.communication;

import android.util.Log;

import com.android.util.Base64;
import com.android.util.MD5Util;

import de.belrivex.urland.android.AccountActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Tests if the new user is valid.
 *
 */
public class TestLoginRequest extends SecureBaseCommunication {

    /**
     * Creates a new request on validate.php.
     * @param activity The calling activity
     * @param serverId the current server id.
     * @param username The new username.
     * @param password The new user's password.
     * @param onSuccess The handler for a successful validation.
     * @param onFail The handler for a failed validation.
     * @return SecureBaseCommunication
     */
    public static TestLoginRequest createRequest(AccountActivity activity, Long serverId, String username, String password,
                                                 Runnable onSuccess, Runnable onFail) {

        // The same millisecond value is hashed and sent, so the challenge is the MD5 of the
        // timestamp text followed by the password. For example, time 1234 and password "pw" hash
        // "1234pw". The password itself is not among the params.
        final Long time = System.currentTimeMillis();
        final String challenge = MD5Util.createMD5(time.toString() + password);
        final Map<String, String> params = createParams(
                "email", username,
                "challenge", challenge,
                "timestamp", time.toString());
        final TestLoginRequest chat = new TestLoginRequest(activity, params, onSuccess, onFail);
        // Username and password are kept on the request object only, not in the sent params.
        chat.username = username;
        chat.password = password;
        return chat;
    }

    private String username;
    private String password;
    private final Runnable onSuccess;
    private final Runnable onFail;

    /**
     * Creates a new request to validate a login.
     * @param params the params.
     * @param activity The calling activity
     */
    public TestLoginRequest(AccountActivity activity, final Map<String, String> params, Runnable onSuccess, Runnable onFail) {
        super("validate.php", params, null);
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        // Logging is turned off for this request, which carries login data.
        doLog = false;
        setBlocking(activity);
    }

    /**
     * Success handle.
     */
    @Override
    protected void success() {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            if(json.optString("status", "").equals("success")){
                // getContext() is cast to AccountActivity, the type the constructor requires.
                final AccountActivity accountActivity = (AccountActivity) getContext();
                // The username arrives Base64-encoded and is decoded as UTF-8.
                accountActivity.setNewUsername(new String(Base64.decode(json.getString("username")), "UTF-8"));
                accountActivity.setNewPlayer(json.getLong("id"));
                // Runs only after both values are stored. A decode failure or missing "id" skips
                // both callbacks and is only logged.
                onSuccess.run();
            }else{
                // Covers any status other than "success", including a missing one.
                onFail.run();
            }
        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
        }
    }
}
