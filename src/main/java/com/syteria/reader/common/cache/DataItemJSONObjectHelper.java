/*
 * Adapts org.json JSONObject items for the ListCache helper interface: toString serializes an
 * item, parsing rebuilds it from text, and copies go through JsonUtils.createDeepCopy.
 */
package com.syteria.reader.common.cache;

import com.syteria.reader.common.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataItemJSONObjectHelper implements ListCache.DataItemJsonHelper<JSONObject> {
    final public static DataItemJSONObjectHelper Default = new DataItemJSONObjectHelper();

    @Override
    final public boolean isEmpty(JSONObject data) {
        // An object with no keys counts as empty.
        return (data == null || data.length() == 0);
    }

    @Override
    final public String convertJsonToString(JSONObject data) {
        return data.toString();
    }

    @Override
    final public JSONObject convertStringToJson(String text) {
        JSONObject data = null;
        // Unparsable text ends in the caught JSONException, so null is returned instead of an
        // exception.
        try {
            data = new JSONObject(text);
        } catch (JSONException e) {
        }
        return data;
    }

    @Override
    final public JSONObject createDeepCopy(JSONObject data) {
        return JsonUtils.createDeepCopy(data);
    }
}
