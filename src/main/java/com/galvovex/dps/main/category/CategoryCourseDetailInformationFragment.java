/*
 * Shows a course's detail fields (full name, code, subject, organization, category, start time and
 * description) by copying them from the fragment's arguments Bundle into text views. onCreateView
 * inflates the layout, reads the arguments into string fields, binds the views, and then writes
 * each non-empty field into its view. initView must run before initData, which writes into the
 * views it binds. No network or listeners are involved.
 */
package com.galvovex.dps.main.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

/**
 * 专辑-详情信息
 */
public class CategoryCourseDetailInformationFragment extends Fragment  {
    private TextView courseName;
    private TextView courseCode;
    private TextView courseSubject;
    private TextView courseOrganization;
    private TextView courseCategory;
    private TextView startTime;
    private TextView courseDescription;
    private String fullName;
    private String code;
    private String subject;
    private String organization;
    private String category;
    private String time;
    private String description;  
    /**
     * Inflated with a null parent, so the root's layout params are not resolved against the
     * container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_category_detail_information, null);
    	getArgumentsData();
    	initView(view);
    	initData();
		return view;
	}

    private void initView(View view) {
        courseName = (TextView) view.findViewById(R.id.course_full_name_content);
        courseCode = (TextView) view.findViewById(R.id.course_code_content);
        courseSubject = (TextView) view.findViewById(R.id.course_subject_content);
        courseOrganization = (TextView) view.findViewById(R.id.course_organization_content);
        courseCategory = (TextView) view.findViewById(R.id.course_category_content);
        startTime = (TextView) view.findViewById(R.id.course_time_content);
        courseDescription = (TextView) view.findViewById(R.id.course_abstract_content);
    }

    /**
     * Bundle keys map to fields by name, except "courseCode" fills code and "startTime" fills
     * time; an absent Bundle or key leaves the field null.
     */
    private void getArgumentsData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.getString("fullName") != null) {
              fullName=  bundle.getString("fullName");
            }

            if (bundle.getString("courseCode") != null) {
                code = bundle.getString("courseCode");
            }

            if (bundle.getString("subject") != null) {
                subject = bundle.getString("subject");
            }

            if (bundle.getString("organization") != null) {
                organization = bundle.getString("organization");
            }

            if (bundle.getString("category") != null) {
                category =  bundle.getString("category");
            }

            if (bundle.getString("startTime") != null) {
                time =  bundle.getString("startTime");
            }
            if (bundle.getString("description") != null) {
                description = bundle.getString("description");
            }
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so any value that is absent or blank leaves
     * the layout's default text in that view.
     */
    private void initData(){
        if (!TextUtils.isEmpty(fullName) ){
            courseName.setText(fullName);
        }
        if (!TextUtils.isEmpty(code) ){
            courseCode.setText(code);
        }
        if (!TextUtils.isEmpty(subject)){
            courseSubject.setText(subject);
        }
        if (!TextUtils.isEmpty(organization)){
            courseOrganization.setText(organization);
        }
        if (!TextUtils.isEmpty(category)){
            courseCategory.setText(category);
        }
        if (!TextUtils.isEmpty(time)){
            startTime.setText(time);
        }

        if (!TextUtils.isEmpty(description)){
            courseDescription.setText(description);
        }
    }

}
