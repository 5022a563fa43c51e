/*
 * Uses a String as its own JSON form: both conversions and the copy return the argument unchanged,
 * and null or empty text counts as empty.
 */
package com.syteria.reader.common.cache;

public class DataItemGsonHelper implements ListCache.DataItemJsonHelper<String> {
    final public static DataItemGsonHelper Default = new DataItemGsonHelper();

    @Override
    final public boolean isEmpty(String data) {
        return (data == null || data.length() == 0);
    }

    @Override
    final public String convertJsonToString(String data) {
        return data;
    }

    @Override
    final public String convertStringToJson(String text) {
        return text;
    }

    @Override
    final public String createDeepCopy(String data) {
        // Strings are immutable, so the same reference serves as a copy.
        return data;
    }
}
