/*
 * Stores and reads message records in the app_msg table through the readable and writable database
 * handles inherited from DPSSQLiteDatabase. insertOrUpdate treats msgpid as the natural key: it
 * looks the record up with getMsgById, then either updates the found row by its id or inserts a
 * new row. Every read path turns cursor rows into MsgBean objects through getMsgByCursor, so the
 * column names written in insertOrUpdate and read there must stay in step. Most failures are
 * caught and reported as false, null, 0 or an empty list instead of being thrown; clearTableData
 * is the exception.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.main.bean.MsgBean;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息相关的数据库操作</br>
 */
public class MsgSQLiteDatabase extends DPSSQLiteDatabase {

	public MsgSQLiteDatabase(Context context) {
		super(context);
	}

	/**
	 * 插入/更新app_msg数据到表中 <br>
	 * 以msgpid查找,若不存在，则插入该数据； <br>
	 * 存在，则更新该记录id所在的数据
	 * 
	 * @param msg
	 *            需要保存的MsgBean数据
	 * @return 数据保存成功与否，true标识保存成功；false标识保存失败。
	 */
	public boolean insertOrUpdate(MsgBean msg) {
		// result starts true and becomes false only when the update changes no rows, the insert
		// returns a non-positive row id, or an exception is caught.
		boolean result = true;
		ContentValues values = new ContentValues();
		values.put("msgtitle", msg.msgtitle);
		values.put("msgtype", msg.msgtype);
		values.put("msgcontent", msg.msgcontent);
		values.put("msgtime", msg.msgtime);
		values.put("msgread", msg.read);
		values.put("msgpid", msg.msgpid);

		try {
			LogTag.i("DPSSQLiteDatabase", "app_msg插入数据成功!");

			// The lookup matches msgpid, not the primary key. When a row is found, its id is
			// copied into the caller's bean, so the update targets that exact row and the bean
			// carries the stored id afterwards.
			MsgBean message = getMsgById(msg.msgpid);

			if (message != null) {
				//执行更新操作
				msg.id = message.id;
				// update returns the number of rows changed; 0 means no row had that id at write
				// time, which is reported as false.
				int flag = getWritableDatabase().update("app_msg", values, "id=?",
						new String[]{String.valueOf(msg.id)});
				if (flag <= 0) {
					result = false;
				}
			} else {
				//执行添加操作
				long ne = getWritableDatabase()
						.insert("app_msg", null, values);
				// SQLiteDatabase.insert returns the new row id, or -1 on error; any value of 0 or
				// below is treated as failure.
				if (ne <= 0) {
					result = false;
				}
			}

		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "app_msg插入数据失败！");
			result = false;
		}

		return result;
	}

	/**
	 * 删除app_msg表中，id标识的数据。</br> 一般情况均为删除广播消息
	 * 
	 * @param id
	 *            需要删除数据的主键</br>
	 * @return 删除数据成功与否，true表示成功删除；false表示删除失败</br>
	 */
	public boolean deleteMsg(String id) {
		boolean result = true;
		String SQLString = "DELETE FROM app_msg WHERE id=?";
		try {
			// execSQL returns nothing, so deleting an id that matches no row still reports true;
			// only an exception yields false.
			getWritableDatabase().execSQL(SQLString, new Object[]{String.valueOf(id)});
			LogTag.i("DPSSQLiteDatabase", "app_msg删除记录成功！");
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "app_msg删除记录失败！");
			result = false;
		}
		return result;
	}

	/**
	 * 根据msgpid，获取相应的MsgBean对象。</br>
	 * 
	 * @param id
	 *            app_msg的msgpid</br>
	 * @return 返回msgpid对应的MsgBean对象</br>
	 */
	public MsgBean getMsgById(String id) {
		MsgBean Msg = null;
		// Every matching row is read into the list, but only the first is returned. With no ORDER
		// BY, SQLite decides which duplicate msgpid row comes first.
		String sql = "SELECT * FROM app_msg WHERE msgpid=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
			if (null != cursor && cursor.moveToFirst()) {
				List<MsgBean> list = new ArrayList<MsgBean>();
				do {
					MsgBean MsgById = getMsgByCursor(cursor);
					list.add(MsgById);
				} while (cursor.moveToNext());
				try {
					cursor.close();
					cursor = null;
					Msg = list.get(0);
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
			} else {
				cursor.close();
			}

		} catch (Exception e) {
		}

		return Msg;
	}

	/**
	 * 根据type，获取相应的MsgBean List集合。</br>
	 * 
	 * @param type
	 *            app_msg的类型</br>
	 * @return 返回type对应的MsgBean List集合</br>
	 */
	public List<MsgBean> getMsgByType(String type) {
		// The result stays null when no row matches or the query fails, not an empty list, so
		// callers must null-check it.
		List<MsgBean> list = null;
		String sql = "SELECT * FROM app_msg WHERE msgtype=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(type)});
			if (null != cursor && cursor.moveToFirst()) {
				list = new ArrayList<MsgBean>();
				do {
					MsgBean MsgById = getMsgByCursor(cursor);
					list.add(MsgById);
				} while (cursor.moveToNext());
				try {
					cursor.close();
					cursor = null;
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
			} else {
				cursor.close();
			}

		} catch (Exception e) {
		}

		return list;

	}

	/**
	 * 根据read，获取该状态消息的个数.</br>
	 * 
	 * @param read
	 *            app_msg的状态</br>
	 * @return 获取该状态下消息的个数</br>
	 */
	public int getMsgCountByRead(String read) {
		int count = 0;
		// count(*) always yields exactly one row, so getInt(0) is the count; the 0 default is
		// returned only when the query fails.
		String sql = "SELECT count(*) FROM app_msg WHERE msgread=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(read)});
			if (null != cursor && cursor.moveToFirst()) {
				count = cursor.getInt(0);
				try {
					cursor.close();
					cursor = null;
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
			} else {
				cursor.close();
			}

		} catch (Exception e) {
		}

		return count;

	}

	/**
	 * 根据read，获取相应的MsgBean List集合。</br>
	 * 
	 * @param read
	 *            app_msg的状态</br>
	 * @return 返回read对应的MsgBean List集合</br>
	 */
	public List<MsgBean> getMsgByRead(String read) {
		// As with getMsgByType, no matching rows gives null. read is bound as text, for example
		// "0" or "1".
		List<MsgBean> list = null;
		String sql = "SELECT * FROM app_msg WHERE msgread=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(read)});
			if (null != cursor && cursor.moveToFirst()) {
				list = new ArrayList<MsgBean>();
				do {
					MsgBean MsgById = getMsgByCursor(cursor);
					list.add(MsgById);
				} while (cursor.moveToNext());
				try {
					cursor.close();
					cursor = null;
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
			} else {
				cursor.close();
			}

		} catch (Exception e) {
		}

		return list;

	}

	/**
	 * 根据Cursor，获取MsgBean对象</br>
	 * 
	 * @param cursor
	 *            游标集合</br>
	 * @return 返回MsgBean对应的对象</br>
	 */
	private MsgBean getMsgByCursor(Cursor cursor) {
		// getColumnIndexOrThrow throws if a column is missing; the public readers catch this and
		// fall back to their null, 0 or empty results. Only id is read as an int, and every other
		// column is read as a string.
		MsgBean Msg = new MsgBean();
		Msg.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		Msg.setMsgtitle(cursor.getString(cursor.getColumnIndexOrThrow("msgtitle")));
		Msg.setMsgcontent(cursor.getString(cursor.getColumnIndexOrThrow("msgcontent")));
		Msg.setMsgtype(cursor.getString(cursor.getColumnIndexOrThrow("msgtype")));
		Msg.setMsgtime(cursor.getString(cursor.getColumnIndexOrThrow("msgtime")));
		Msg.setRead(cursor.getString(cursor.getColumnIndexOrThrow("msgread")));
		Msg.setMsgpid(cursor.getString(cursor.getColumnIndexOrThrow("msgpid")));

		return Msg;
	}

	/**
	 * 获取所有app_msg数据集合。</br>
	 * 
	 * @return 返回app_msg数据集合，若无数据，则返回的集合没有数据</br>
	 */
	public List<MsgBean> getMsgList() {
		Cursor cursor = null;
		List<MsgBean> list = new ArrayList<MsgBean>();
		try {
			// Rows are sorted by msgtime descending, so the order is newest first only if the
			// stored times sort in time order.
			cursor = getReadableDatabase().query("app_msg", null, null, null,
					null, null, "msgtime DESC");

			if (cursor != null && cursor.moveToFirst()) {

				do {
					MsgBean MsgBean = getMsgByCursor(cursor);
					list.add(MsgBean);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "获取集合失败！");

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Unlike getMsgByType and getMsgByRead, this returns an empty list rather than null. If
		// mapping fails midway, the rows already added are still returned.
		return list;
	}

	/**
	 * 删除表中所有数据
	 */
	public void clearTableData() {

		String sql = "delete from app_msg";

		// There is no try here, so a database error propagates to the caller.
		getWritableDatabase().execSQL(sql);
	}

}
