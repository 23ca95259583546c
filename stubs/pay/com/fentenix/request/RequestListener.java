/*
 * Stand-in for the FenteNix pay SDK's request listener (see FenteNix).
 */
package com.fentenix.request;

import org.json.JSONObject;

public interface RequestListener {
    void onPreExecute();

    void onPostExeute(JSONObject json);

    void onError(JSONObject json);

    void dismissPD();
}
