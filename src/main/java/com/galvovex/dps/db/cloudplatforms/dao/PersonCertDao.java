/*
 * Saves PersonCert records and fetches one by its "data" column. Both methods open a DBUtils
 * helper bound to PersonCert.class, run one data-DAO call and close the helper in finally.
 * SQLException is logged and becomes false or null.
 */
package com.galvovex.dps.db.cloudplatforms.dao;

import android.content.Context;

import com.galvovex.dps.db.cloudplatforms.entity.PersonCert;
import com.galvovex.dps.db.learningcenter.utils.DBUtils;
import com.galvovex.dps.utils.LogTag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PersonCertDao {
    
    /**
     * Built eagerly when the class loads, so getInstance needs no null check.
     */
    private static PersonCertDao INSTANCE = new PersonCertDao();
    
    private String TAG = "PersonCertDao";
    
    public static PersonCertDao getInstance() {
        return INSTANCE;
    }
    
    /**
     * 保存个人证书
     * @param personcert
     * @param context
     * @return 是否保存成功
     */
    public boolean savePersonCert(PersonCert personcert, Context context) {
        
        DBUtils<PersonCert> dbUtils = new DBUtils<PersonCert>(context);
        dbUtils.setmClassName(PersonCert.class);
        try {
            dbUtils.getDataDao().createOrUpdate(personcert);
            return true;
        } catch (SQLException e) {
            LogTag.i(TAG + "云平台证书存储失败", e.getMessage());
            return false;
        } finally {
            dbUtils.close();
        }
    }
    

    /**
     * 通过data，获取个人证书
     * @param context
     * @param data
     * @return 个人证书，没有记录或查询失败时为null
     */
    public PersonCert getPersonCertByUUID(Context context, String data) {
        
        DBUtils<PersonCert> dbUtils = new DBUtils<PersonCert>(context);
        List<PersonCert> list = new ArrayList<PersonCert>();
        dbUtils.setmClassName(PersonCert.class);
        try {
            // Matches on the "data" column, using the argument exactly as given.
            list = dbUtils.getDataDao().queryForEq("data", data);
        } catch (SQLException e) {
            LogTag.i(TAG + "云平台证书存储失败", e.getMessage());
            return null;
        } finally {
            dbUtils.close();
        }
        
        // When several certificates share the same value, only the first one returned is used; if
        // none match, the result is null, just as for a failed query.
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
        
    }
    

}
