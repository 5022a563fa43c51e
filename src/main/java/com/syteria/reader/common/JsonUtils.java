/*
 * Lenient JSON helpers. optString reads a string member and falls back to a default.
 * createDeepCopy recursively clones JSONObject and JSONArray trees. Neither lets exceptions reach
 * the caller.
 */
package com.syteria.reader.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
    public static String optString(JSONObject jsonObj, String name)
    {
        // Missing, JSON-null or non-string members yield "".
        return optString(jsonObj, name, "");
    }

    public static String optString(JSONObject jsonObj, String name, String defaultValue)
    {
        String str = defaultValue;
        
        try
        {
            // get throws for a missing key, and the cast throws for a non-string value; both are
            // caught. So {"n":5} returns the default rather than "5", and a null jsonObj does too.
            Object obj = jsonObj.get(name);
            if (obj == JSONObject.NULL)
                str = defaultValue;
            else
                str = (String)obj;
        }
        catch (Exception e)
        {
        }
        
        return str;
    }
    
    public static JSONObject createDeepCopy(JSONObject src)
    {
        JSONObject dst = null;
        
        // A null source gives a null copy.
        if (src == null)
        {
            dst = null;
        }
        else
        {
            dst = new JSONObject();
            
            try
            {
                // names() returns null for an empty object, which then copies to a new empty
                // object. If a JSONException occurs, members copied so far are kept and the rest
                // are dropped.
                JSONArray names = src.names();
                
                if (names != null)
                {
                    for (int i = 0; i < names.length(); i++)
                    {
                        String name = names.getString(i);
                        Object value = src.get(name);
                        
                        // Only nested objects and arrays are cloned. Strings, numbers, booleans
                        // and JSONObject.NULL are put into the copy as the same references.
                        if (value instanceof JSONObject)
                        {
                            dst.put(name, createDeepCopy((JSONObject)value));
                        }
                        else if (value instanceof JSONArray)
                        {
                            dst.put(name, createDeepCopy((JSONArray)value));
                        }
                        else
                        {
                            dst.put(name, value);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
            }
        }
        
        return dst;
    }
    
    public static JSONArray createDeepCopy(JSONArray src)
    {
        JSONArray dst = null;
        
        if (src == null)
        {
            dst = null;
        }
        else
        {
            dst = new JSONArray();
            
            try
            {
                // Indexed iteration keeps element order; the copy grows by append. If a
                // JSONException occurs, the elements copied so far are returned.
                for (int i = 0; i < src.length(); i++)
                {
                    Object value = src.get(i);

                    if (value instanceof JSONObject)
                    {
                        dst.put(createDeepCopy((JSONObject)value));
                    }
                    else if (value instanceof JSONArray)
                    {
                        dst.put(createDeepCopy((JSONArray)value));
                    }
                    else
                    {
                        dst.put(value);
                    }
                }
            }
            catch (JSONException e)
            {
            }
        }
        
        return dst;
    }
}
