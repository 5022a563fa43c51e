package com.galvovex.dps.db.cf;

import android.content.Context;

import com.galvovex.dps.db.learningcenter.utils.DBUtils;

/**
 * dps_client.db 的打开助手，供 DPSSQLiteDatabase 的各子类直接执行 SQL。
 * 与 ORMLite 的 DBUtils 是同一个库文件，建表与升级都由 DBUtils 完成。
 */
public class DPSSQLiteOpenHelper extends DBUtils<Object> {

	public DPSSQLiteOpenHelper(Context context) {
		super(context);
	}
}
