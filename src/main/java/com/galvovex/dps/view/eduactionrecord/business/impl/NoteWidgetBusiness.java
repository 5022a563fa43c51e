/*
 * Handles records of type 99. Their text is kept in a notetext.txt file inside the record's folder
 * instead of in the database. Writes go to the database first and touch the file only if that
 * succeeds, while reads load the row first and then fill in the content from the file. Each method
 * creates its own EducationRecordDao from the Context, and delete and getEducationRecordByID
 * release it through closeDao.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.List;

public class NoteWidgetBusiness implements IEduactionRecordBusiness {
	/**
	 * Log tag for closeDao failures.
	 */
	private static final String TAG = "NoteWidgetBusiness";

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		// 99 为便签类型
		if (educationRecord.getRecordType() != 99) {
			return false;
		}
		IEducationRecordDao iDao = new EducationRecordDao(context);
		// The cast happens before the save, so a type-99 record that is not a NoteWidgetEntry
		// throws ClassCastException before anything is written.
		NoteWidgetEntry n = (NoteWidgetEntry) educationRecord;
		// True requires both the row insert and the write of the content to notetext.txt to
		// succeed. If the file write fails, the row stays in place and false is returned.
		if (iDao.save(educationRecord)) {
			// 保存便签内容
			if (FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(
					n.getUserId(), n.getId(), "notetext.txt"),
					n.getContent())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean delete(Context context, EducationRecord educationRecord) {
			IEducationRecordDao iDao = new EducationRecordDao(context);
			// 删除操作，保证在数据库已经删除成功的情况下清除文件目录
			if (iDao.deleteById(educationRecord)) {
				// The result follows the folder deletion, and both outcomes close the DAO first.
				if (FileHandlerUtil.deleteDirectory(EducationRecordUtil
						.getFileName(educationRecord.getUserId(),
								educationRecord.getId(), null))) {
					closeDao(iDao);
					return true;
				} else {
					closeDao(iDao);
					return false;
				}
			}
			// The row deletion failed, so the folder is left untouched.
			closeDao(iDao);
			return false;
	}

	@Override
	public List<EducationRecord> getEducationRecordInPage(Context context,
			EducationRecord eRecord) {
			IEducationRecordDao iDao = new EducationRecordDao(context);
			List<EducationRecord> recordList = iDao
					.getEducationRecordInPageNumByEducationRecord(eRecord);
			// Each entry's content is replaced by the text read from its own notetext.txt, so
			// every element must be a NoteWidgetEntry for the cast to work. A null or empty list
			// is returned exactly as the DAO gave it.
			if (recordList != null && recordList.size() > 0) {
				for (EducationRecord e : recordList) {
					NoteWidgetEntry n = (NoteWidgetEntry) e;
					String noteContent = FileHandlerUtil.readFile(EducationRecordUtil
							.getFileName(n.getUserId(),
									n.getId(), "notetext.txt"));
					n.setContent(noteContent);
				}
				
			}
			return recordList;
	}

	@Override
	public EducationRecord getEducationRecordByID(Context context,
			EducationRecord eRecord, boolean isContainData) {
			IEducationRecordDao iDao = new EducationRecordDao(context);

			EducationRecord e = iDao.getEducationRecordByID(eRecord);

			// 存储相应数据
			if (isContainData && e != null) {
				// Content is loaded only when isContainData is true and a record was found;
				// otherwise the record is returned as the DAO loaded it.
				NoteWidgetEntry n = (NoteWidgetEntry) e;
				String noteWidgetStr = FileHandlerUtil.readFile(EducationRecordUtil
						.getFileName(n.getUserId(), n.getId(),
								"notetext.txt"));
				n.setContent(noteWidgetStr);
			}
			closeDao(iDao);
			return e;
	}
	
	private void closeDao(IEducationRecordDao iDao)
    {
        try
        {
            iDao.close();
            iDao = null;
        }
        catch (Exception e)
        {
            LogTag.i(TAG, "关闭数据库出错");

        }
        finally
        {
            if (iDao != null)
                iDao.close();
        }
    }
	@Override
	public boolean updateEducationRecordByID(Context context,
			EducationRecord eRecord) {
			IEducationRecordDao iDao = new EducationRecordDao(context);
			// 更新数据库文本
			if (iDao.updateEducationRecordByID(eRecord)) {
				// Only NoteWidgetEntry instances get their file rewritten, and then the result of
				// the file write is returned. Any other record kind reports true once the row
				// update succeeds.
				if (eRecord instanceof NoteWidgetEntry) {
					NoteWidgetEntry n = (NoteWidgetEntry) eRecord;
					// 更新保存文件内容
					return FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(
							n.getUserId(), n.getId(), "notetext.txt"),
							n.getContent());
				}
				return true;
			}
			// A failed row update returns false without writing the file.
			return false;
		
	}
}
