/*
 * Turns an accepted JSON reply into the typed result that HttpExecutor.execute returns.
 */
package com.zenrira.warrior.core.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * response' result parser
 */
public interface Parser<T> {

    T parse(JSONObject json) throws JSONException;
}
