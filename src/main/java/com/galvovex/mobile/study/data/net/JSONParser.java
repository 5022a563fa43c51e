/*
 * Converts server JSON into entity lists, or a single User, by walking a JSONArray and passing
 * each element in order to a new BeanBuilder. An empty array yields an empty list.
 */
package com.galvovex.mobile.study.data.net;

import android.util.Log;

import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.Section;
import com.galvovex.mobile.study.entity.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 实现功能：根据JSON字符串，返回对应的对象。
 * </p>
 *
 */
public class JSONParser {

    public static ArrayList<Section> getCourses(final JSONArray jsonObjects)
            throws JSONException {
        Log.d("mobile study", "解析课程列表的JSON对象。");
        int len = jsonObjects.length();
        Log.d("mobile study", "课程列表长度：" + len);

        ArrayList<Section> courses = new ArrayList<Section>();
        BeanBuilder bBuilder = new BeanBuilder();
        for(int i = 0; i < len; i++) {
            // getJSONObject throws if an element is not an object, and any element missing a key
            // aborts the whole list with JSONException, so nothing partial is returned.
            courses.add(bBuilder.build(jsonObjects.getJSONObject(i)));
        }
        return courses;
    }

    public static ArrayList<Paper> getExercises(final JSONArray jsonObjects)
            throws JSONException {
        Log.d("mobile study", "解析练习列表的JSON对象。");
        int len = jsonObjects.length();
        Log.d("mobile study", "练习列表长度：" + len);

        ArrayList<Paper> papers = new ArrayList<Paper>();
        BeanBuilder bBuilder = new BeanBuilder();
        for(int i = 0; i < len; i++) {
            papers.add(bBuilder.buildPaper(jsonObjects.getJSONObject(i)));
        }
        return papers;
    }


    public static User getUser(final JSONObject jsonObject)
            throws JSONException {
        BeanBuilder bBuilder = new BeanBuilder();
        // This only wraps BeanBuilder.buildUser, so the JSON must carry the same auth_status and
        // auth_token keys.
        return bBuilder.buildUser(jsonObject);
    }

}
