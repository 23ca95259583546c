/*
 * Stand-in for the FenteNix pay SDK's reply decoder (see FenteNix).
 */
package com.fentenix.interfaces.network.framwork;

import com.google.gson.Gson;

import org.json.JSONObject;

public class Response {
    /**
     * Reads a reply into the given class; null when the JSON is no such reply (it has no header).
     */
    public static Object decodeJson(Class<?> cls, JSONObject json) {
        if (json == null || json.optJSONObject("header") == null) {
            return null;
        }
        return new Gson().fromJson(json.toString(), cls);
    }
}
