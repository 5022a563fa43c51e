/*
 * Layout parameters for an EPUB document, adding to the shared layout parameters a map from
 * chapter index to a per-chapter count. An instance comes from defaults, from a JSON object whose
 * "stuffings_map" array is read in pairs, from a copy of another instance, or from a JSON string
 * via valueOf. equals compares the base parameters first and then the map entry by entry.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.DocLayoutParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup Document
 * EpubDocument排版参数
 */
public class EpubLayoutParams extends DocLayoutParams {
    
    /**
     * 每章插入的接龙数 
     */
    public final HashMap<Long, Integer> mChapterStuffingsMap;
    
    public EpubLayoutParams() {
        mChapterStuffingsMap = new HashMap<Long, Integer>();
    }
    
    public EpubLayoutParams(JSONObject jsonParams) throws JSONException {
        super(jsonParams);
        JSONArray jsonStuffingsMap = jsonParams.optJSONArray("stuffings_map");
        mChapterStuffingsMap = new HashMap<Long, Integer>();
        // A missing or non-array "stuffings_map" leaves the map empty. A repeated chapter index
        // keeps its last count, so [3, 2, 7, 1, 3, 5] gives {3→5, 7→1}.
        if (jsonStuffingsMap != null) {
            // 数组中按 [章节索引, 接龙数] 成对存放
            for (int index = 0; index < jsonStuffingsMap.length(); index += 2) {
                long chapterIndex = jsonStuffingsMap.getLong(index);
                // With an odd-length array the last index has no partner, and getInt throws
                // JSONException out of the constructor.
                int stuffings = jsonStuffingsMap.getInt(index + 1);
                mChapterStuffingsMap.put(chapterIndex, stuffings);
            }
        }
    }
    
    public EpubLayoutParams(EpubLayoutParams another) {
        super(another);
        // The map is copied, so later changes to either instance's map do not reach the other.
        mChapterStuffingsMap = new HashMap<Long, Integer>(another.mChapterStuffingsMap);
    }
    
    /**
     * Returns null when the string is not valid JSON or a pair cannot be read.
     */
    public static EpubLayoutParams valueOf(String stringParams) {
        EpubLayoutParams params = null;
        try {
            JSONObject jsonParams = new JSONObject(stringParams);
            params = new EpubLayoutParams(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (super.equals(o)) {
            EpubLayoutParams another = (EpubLayoutParams)o;
            // With equal sizes, finding every key of this map in the other with the same count
            // also proves the key sets match.
            if (mChapterStuffingsMap.size() == another.mChapterStuffingsMap.size()) {
                result = true;
                for (Map.Entry<Long, Integer> entry : mChapterStuffingsMap.entrySet()) {
                    long chapterIndex = entry.getKey();
                    int stuffings = entry.getValue();
                    Integer anotherStuffings = another.mChapterStuffingsMap.get(chapterIndex);
                    if (anotherStuffings == null || anotherStuffings != stuffings) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
