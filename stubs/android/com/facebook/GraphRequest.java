// Stand-in for the Facebook SDK's GraphRequest (the sign-in service doesn't run here).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "me" request: answers the token's account, limited to the asked "fields" (id and name when
 * none are asked, as the Graph API does).
 */
public class GraphRequest {

    /** Receives the answered object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread. */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        Bundle account = accessToken.getAccount();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String value = account.getString(field.trim());
                if (value != null) me.put(field.trim(), value);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
