package com.galvovex.mobile.study.ui;

import android.app.Activity;

/**
 * 学习模块列表界面的基类
 */
public class BaseActivity extends Activity {
}
