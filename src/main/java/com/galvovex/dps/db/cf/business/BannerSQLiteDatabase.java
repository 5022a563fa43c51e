/*
 * Keeps banner records in the "banner" table, one row per id. insertOrUpdate asks getBannerById
 * whether the id exists and then inserts or updates. getBannerByType returns only the rows of one
 * columnCode whose isShow is the text '1', and getAllBanners returns every row ordered by orderNo.
 * Every reader builds Banner objects through getBannerByCursor, and clearTableData empties the
 * table.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.dps.db.cf.entity.Banner;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class BannerSQLiteDatabase extends DPSSQLiteDatabase {
   
    
    public BannerSQLiteDatabase(Context context) {
        super(context);
    }
    
    /**
     * Writes all fields under data's id, inserting when no row with that id is found and updating
     * otherwise. Returns false when the insert returns 0 or less or the update changes no rows.
     * Exceptions from the update branch are not caught.
     */
    public boolean insertOrUpdate(Banner data) {
    	boolean flag = true;
    	ContentValues values = new ContentValues();
        values.put("id", data.getId());
        values.put("columnName", data.getColumnName());
        values.put("columnCode", data.getColumnCode());
        values.put("bannerPic", data.getBannerPic());
        values.put("isShow", data.getIsShow());
        values.put("schoolCode", data.getSchoolCode());
        values.put("url", data.getUrl());
        values.put("orderNo", data.getOrderNo());
        values.put("isHomeSchoolBanner", data.getIsHomeSchoolBanner());
        //ID不存在则插入，存在则更新
        if(null == getBannerById(data.getId())){
        	try {
                 LogTag.i("DPSSQLiteDatabase", "banner插入数据成功!");
                 if(getWritableDatabase().insert("banner", null, values) <= 0){
                	 flag = false;
                 }
            } catch (Exception e) {
                 LogTag.i("DPSSQLiteDatabase", "banner插入数据失败！");
                 flag = false;
            }
        } else {
        	int count = getWritableDatabase().update("banner", values,
            		"id=?", new String[]{data.getId()});
        	if(count <= 0){
        		flag = false;
        	}
        }
    	return flag;
    }
    
    /**
     *  删除一条记录
     * @param id 记录id
     * @return 是否成功
     */
    public boolean deleteBanner(String id) {
    	// Returns true whenever execSQL completes, even if no banner had that id.
    	boolean flag = false;
        String SQLString = "DELETE FROM banner WHERE id=?";
        try {
             SQLiteDatabase database = getWritableDatabase();
             database.execSQL(SQLString, new Object[]{id});
             LogTag.i("DPSSQLiteDatabase", "banner删除记录成功！");
             flag = true;
        } catch (Exception e) {
        	
        	 LogTag.w("DPSSQLiteDatabase", "banner删除记录失败！");
        }
        return flag;
    }
    
    // 根据id获取单个banner
    public Banner getBannerById(String id) {
    	// Returns the first row with this id. Returns null when the row is missing or on any
    	// error, and the error is swallowed without logging.
    	Banner result = null;
        Cursor cursor = null;
        List<Banner> items = null;
        String sql = "SELECT * FROM banner WHERE id=?";
        try {
	        SQLiteDatabase database = getReadableDatabase();
	        cursor = database.rawQuery(sql, new String[]{id});
	        if (cursor != null && cursor.moveToFirst()) {
	        	 items = new ArrayList<Banner>();
	        	 do{
	        		Banner item = getBannerByCursor(cursor);
	                items.add(item);
	             } while (cursor.moveToNext());
	        	 cursor.close();
	        	 cursor = null;
	        	 if(null != items){
	        		 result = items.get(0);
	        	 }
	        } else {
	        	cursor.close();
	        	cursor = null;
	        }
        } catch (Exception e) {
        	if(null != cursor)cursor.close();
        	cursor = null;
        } finally {
        	if(null != cursor)cursor.close();
        }
        return result;
    }
    
    /**
     * 根据栏目编码获得显示的数据
     * @param columnCode
     * @return
     */
    public List<Banner> getBannerByType(String columnCode){
    	// Returns rows in no fixed order, since the query has no ORDER BY. The result is null, not
    	// an empty list, when none match or when the query or close fails.
    	List<Banner> items = null;
        Cursor cursor = null;
        String sql = "SELECT * FROM banner WHERE columnCode=? AND isShow='1'";
        try {
	        SQLiteDatabase database = getReadableDatabase();
	        cursor = database.rawQuery(sql, new String[]{columnCode});
	        if (cursor != null && cursor.moveToFirst()) {
	           	 items = new ArrayList<Banner>();
	           	 do{
	           		Banner item = getBannerByCursor(cursor);
	                items.add(item);
	             } while (cursor.moveToNext());
	        } 
        } catch (Exception e) {
        	items = null;
        } finally {
        	try {
            	if(null != cursor)cursor.close();
            } catch (Exception e) {
            	items = null;
            }
        }
        return items;
    }

    /**
     * Copies the current row into a new Banner, reading every column as a string, including
     * isShow, orderNo and isHomeSchoolBanner. Throws IllegalArgumentException if a column is
     * missing.
     */
    private Banner getBannerByCursor(Cursor cursor){
    	Banner banner = new Banner();
    	String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
    	banner.setId(id);
    	String columnName = cursor.getString(cursor.getColumnIndexOrThrow("columnName"));
    	banner.setColumnName(columnName);
    	String columnCode = cursor.getString(cursor.getColumnIndexOrThrow("columnCode"));
    	banner.setColumnCode(columnCode);
    	String bannerPic = cursor.getString(cursor.getColumnIndexOrThrow("bannerPic"));
    	banner.setBannerPic(bannerPic);
    	String isShow = cursor.getString(cursor.getColumnIndexOrThrow("isShow"));
    	banner.setIsShow(isShow);
    	String orderNo = cursor.getString(cursor.getColumnIndexOrThrow("orderNo"));
    	banner.setOrderNo(orderNo);
    	String schoolCode = cursor.getString(cursor.getColumnIndexOrThrow("schoolCode"));
    	banner.setSchoolCode(schoolCode);
    	String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
    	banner.setUrl(url);
    	String isHomeSchoolBanner = cursor.getString(cursor.getColumnIndexOrThrow("isHomeSchoolBanner"));
    	banner.setIsHomeSchoolBanner(isHomeSchoolBanner);
    	return banner;
    }
    
    /**
     * Returns all banners sorted by orderNo ascending. On a failure it logs and returns whatever
     * was read so far, and it never returns null.
     */
    public List<Banner> getAllBanners(){
    	List<Banner> items = new ArrayList<Banner>();
        Cursor cursor = null;
        String orderColumn = "orderNo ASC";
        try {
	        SQLiteDatabase database = getReadableDatabase();
	        cursor = database.query("banner", null, null, null, null, null, orderColumn);
	        if(null != cursor && cursor.moveToFirst()){
	        	do{
	        		Banner item = getBannerByCursor(cursor);
	                items.add(item);
	             } while (cursor.moveToNext());
	        }
        } catch (Exception e) {
        	
       	 	LogTag.w("DPSSQLiteDatabase", "获取集合失败！");
        } finally {
        	if(null != cursor){
        		cursor.close();
        	}
        }
        return items;
    }
    
    /**
     * Deletes every banner row, and exceptions reach the caller.
     */
    public void clearTableData(){
    	String sql = "delete from banner";
    	getWritableDatabase().execSQL(sql);
    }
}
