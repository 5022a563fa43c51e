/*
 * Turns single JSON objects from the server into Section, Paper and User entities, each method
 * copying a fixed set of string keys into a new entity. Every key is read with getString, so a
 * missing key aborts the build with JSONException and no partly filled entity is returned.
 */
package com.galvovex.mobile.study.data.net;

import android.util.Log;

import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.Section;
import com.galvovex.mobile.study.entity.User;
import com.galvovex.mobile.study.util.ConvertUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 实现功能：将JSON对象转换为实体对象。
 * </p>
 *
 */
public class BeanBuilder {

    /**
     * 将JSON转换为Course对象。
     *
     * @throws JSONException
     */
    public Section build(final JSONObject jsonObject) throws JSONException {
        Log.d("mobile study",
                "将JSON转换为Course：" + jsonObject.toString());
        Section course = new Section();
        // The JSON keys are course_id, course_name and course_url even though the result is a
        // Section.
        course.setId(jsonObject.getString("course_id"));
        course.setName(jsonObject.getString("course_name"));
        course.setVideoUrl(jsonObject.getString("course_url"));
        Log.d("mobile study",
                "将JSON转换为Course,转换完成。");
        return course;
    }

    /**
     * 将JSON转换为Paper对象。
     *
     * @throws JSONException
     */
    public Paper buildPaper(final JSONObject jsonObject) throws JSONException {
        Log.d("mobile study",
                "将JSON转换为Paper：" + jsonObject.toString());
        Paper paper = new Paper();
        // paper_id arrives as a string and is turned into a long by ConvertUtils.getLong before it
        // is stored.
        paper.setPaperId(ConvertUtils.getLong(jsonObject
                .getString("paper_id")));
        paper.setTitle(jsonObject.getString("paper_name"));
        Log.d("mobile study",
                "将JSON转换为Paper,转换完成。");
        return paper;
    }

    /**
     * 将JSON转换为User对象。
     *
     * @throws JSONException
     */
    public User buildUser(final JSONObject jsonObject) throws JSONException {
        // Unlike the other builders, this log line leaves out the JSON text, which carries the
        // auth token.
        Log.d("mobile study",
                "将JSON转换为User。");
        User user = new User();
        user.setStatus(jsonObject.getString("auth_status"));
        user.setAuthToken(jsonObject.getString("auth_token"));
        return user;
    }


}
