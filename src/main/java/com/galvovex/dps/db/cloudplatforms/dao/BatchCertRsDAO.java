/*
 * Persists BatchCert_Rs results and answers whether one exists for a given uuid. Each method opens
 * its own DBUtils helper bound to BatchCert_Rs.class and closes it in finally. Database errors are
 * logged and mapped to false, so a false from either method can mean a failed query as well as a
 * missing row.
 */
package com.galvovex.dps.db.cloudplatforms.dao;

import android.content.Context;

import com.galvovex.dps.db.cloudplatforms.entity.BatchCert_Rs;
import com.galvovex.dps.db.learningcenter.utils.DBUtils;
import com.galvovex.dps.utils.LogTag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BatchCertRsDAO {
    
    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static BatchCertRsDAO INSTANCE = new BatchCertRsDAO();
    
    private String TAG = "BatchCertRsDAO";
    
    public static BatchCertRsDAO getInstance() {
        return INSTANCE;
    }
    
    /**
     * 保存批量证书请求结果
     * @param batchcert_rs
     * @param context
     * @return 是否保存成功
     */
    public boolean saveBatchCertRS(BatchCert_Rs batchcert_rs, Context context) {
        
        DBUtils<BatchCert_Rs> dbUtils = new DBUtils<BatchCert_Rs>(context);
        dbUtils.setmClassName(BatchCert_Rs.class);
        try {
            dbUtils.getDataDao().createOrUpdate(batchcert_rs);
            return true;
        } catch (SQLException e) {
            LogTag.i(TAG + "云平台证书存储失败", e.getMessage());
            return false;
        } finally {
            dbUtils.close();
        }
    }
    

    /**
     * 通过uuid，判断是否存在批量证书请求结果
     * @param uuid
     * @param context
     * @return 是否存在对应记录
     */
    public boolean getBatchCertRS(String uuid, Context context) {
        
        DBUtils<BatchCert_Rs> dbUtils = new DBUtils<BatchCert_Rs>(context);
        dbUtils.setmClassName(BatchCert_Rs.class);

        List<BatchCert_Rs> list = new ArrayList<BatchCert_Rs>();
        try {
            // Matches rows whose "uuid" column equals the argument; only whether a row exists
            // matters, not its contents.
            list = dbUtils.getDataDao().queryForEq("uuid", uuid);
        } catch (SQLException e) {
            LogTag.i(TAG + "云平台证书存储失败", e.getMessage());
            return false;
        } finally {
            dbUtils.close();
        }
        
        // Reached only after a successful query; one or more matching rows yield true and none
        // yields false.
        if(list.isEmpty()){
            return false;
        }else{
            return true;
        }
        

    }
}
