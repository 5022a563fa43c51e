/*
 * Loads a user's education records from the DAO into dataSource, then turns them into one flat
 * display list for the record views. Each query method clears the shared list, may keep only
 * records whose name contains a query, sorts, filters by share state, and appends records to list
 * with name-only EducationRecord entries inserted as group headers: by page for the whole
 * textbook, by creation date for one page. An init method must run first; until then, or when it
 * loads nothing, the queries return null. Every query refills and returns the same list object.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import android.content.Context;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.adapter.EducationRecordAdapter;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DataHelper {

    /**
     * Records loaded by the init methods; the non-search queries sort this list in place.
     */
    private List<EducationRecord> dataSource = new ArrayList<EducationRecord>();
    /**
     * Display list shared by every query: cleared at the start of each and refilled with headers
     * and records.
     */
    private List<EducationRecord> list = new ArrayList<EducationRecord>();
    private IEducationRecordDao iDao;
    private Context mContext;
    private String mUserId;
    private static final String TAG = "DataHelper";

    public DataHelper(Context context,String userId) {

        mContext = context;
        mUserId = userId;
        // The DAO is opened once here, and each init method closes it after loading.
        iDao = new EducationRecordDao(mContext);
    }

    public List<EducationRecord> getList() {
        // Removes every entry named "阅读进度", walking back to front so indices stay valid. The
        // builders reach list through this getter on each add, so such a record is dropped at the
        // next call and never survives in a returned result. A null list is returned as is.
        if (list != null && list.size() > 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if ("阅读进度".equals(list.get(i).getName())) {
                    list.remove(i);
                }
            }
        }
        return list;
    }

    /**
     * Whole-textbook view of all loaded records under page headers; a result that filters out
     * every record is an empty list, not null.
     */
    public List<EducationRecord> getAllInTextBook(int pageNum, int state) {
        this.getList().clear();

        if (null != this.getDataSource() && this.getDataSource().size() != 0) {
            return getDataInTextBook(this.getDataSource(), pageNum, state);
        }
        return null;
    }

    public List<EducationRecord> getAllInTextBookByType(int pageNum, int type, int state) {
        this.getList().clear();

        if (null != this.getDataSource() && this.getDataSource().size() != 0) {
            return getDataInTextBookByType(this.getDataSource(), pageNum, type, state);
        }
        return null;
    }

    /**
     * Single-page view of all loaded records under date headers, newest first.
     */
    public List<EducationRecord> getAllInPage(int state) {
        this.getList().clear();

        if (null != this.getDataSource() && this.getDataSource().size() != 0) {
            return getDataInPage(this.getDataSource(), state);
        }
        return null;
    }

    public List<EducationRecord> getAllInPageByType(int type, int state) {
        this.getList().clear();

        if (null != this.getDataSource() && this.getDataSource().size() != 0) {
            return getDataInPageByType(this.getDataSource(), type, state);
        }
        return null;
    }

    public List<EducationRecord> getEducationRecordBySearchByTypeInTextBook(int pageNum, int type, String queryString, int state) {
        this.getList().clear();
        if (null == this.getDataSource() || this.getDataSource().size() == 0) {
            return null;
        }

        // Matching records go into a new list, so the sort that follows leaves dataSource in its
        // loaded order; an empty queryString keeps every record.
        List<EducationRecord> temp = new ArrayList<EducationRecord>();
        for (EducationRecord e : this.getDataSource()) {
            if (e.getName().contains(queryString)) {
                temp.add(e);
            }
        }
        return getDataInTextBookByType(temp, pageNum, type, state);
    }

    public List<EducationRecord> getEducationRecordBySearchByTypeInPage(int type, String queryString, int state) {
        this.getList().clear();
        if (null == this.getDataSource() || this.getDataSource().size() == 0) {
            return null;
        }

        // Same name filter as above, then the typed date-grouped view.
        List<EducationRecord> temp = new ArrayList<EducationRecord>();
        for (EducationRecord e : this.getDataSource()) {
            if (e.getName().contains(queryString)) {
                temp.add(e);
            }
        }
        return getDataInPageByType(temp, type, state);
    }

    public List<EducationRecord> getEducationRecordBySearchInPage(String queryString, int state) {
        this.getList().clear();
        if (null == this.getDataSource() || this.getDataSource().size() == 0) {
            return null;
        }

        // Same name filter, then the date-grouped view without a type filter.
        List<EducationRecord> temp = new ArrayList<EducationRecord>();
        for (EducationRecord e : this.getDataSource()) {
            if (e.getName().contains(queryString)) {
                temp.add(e);
            }
        }
        return getDataInPage(temp, state);
    }

    public List<EducationRecord> getEducationRecordBySearchInAllTextbook(int pageNum, String queryString, int state) {
        this.getList().clear();
        if (null == this.getDataSource() || this.getDataSource().size() == 0) {
            return null;
        }

        // Same name filter, then the page-grouped view for the whole textbook.
        List<EducationRecord> temp = new ArrayList<EducationRecord>();
        for (EducationRecord e : this.getDataSource()) {
            if (e.getName().contains(queryString)) {
                temp.add(e);
            }
        }
        return getDataInTextBook(temp, pageNum, state);
    }




    /**
     * Like getDataInTextBook, but only records whose recordType equals type are added; the state
     * filter runs first, and headers come only from matching records, so a page with none of that
     * type gets no header.
     */
    private List<EducationRecord> getDataInTextBookByType(List<EducationRecord> target, int pageNum, int type, int state) {
        if (target != null && target.size() > 0) {
            // A single record needs no sorting.
            if (target.size() > 1) {
                ComparatorByPageNum comparator = new ComparatorByPageNum(pageNum);
                Collections.sort(target, comparator);
            }
            // Page of the last group seen; starting at -1 lets the first kept record on any other
            // page open a group.
            int flag = -1;
            for (EducationRecord e : target) {
                // state 0 skips shared records (share state 1) whose meta isDownload rejects;
                // state 1 skips share states 0 and -1; state 2 keeps only the current user's
                // records that are not share state 1; any other state keeps every record.
                switch (state) {
                    case 0:
                        if (e.getShareState() == 1 && !EducationRecordAdapter.isDownload(e.getMeta())) {
                            continue;
                        }
                        break;
                    case 1:
                        if (e.getShareState() == 0 || e.getShareState() == -1) {
                            continue;
                        }
                        break;
                    case 2:
                        if (!e.getUserId().equals(mUserId) || e.getShareState() == 1) {
                            continue;
                        }
                        break;
                }
                if (e.getRecordType() == type) {
                    if (e.getPageNum() != flag) {
                        EducationRecord temp = new EducationRecord();
                        // With pageNum 3 and kept records on pages 3, 3, 1 the list becomes header
                        // "第3页 （当前页）", two records, header "第1页", one record. A page of 0 or below
                        // that is not the current page gets no header but still updates flag.
                        if (e.getPageNum() == pageNum) {
                            temp.setName("第" + e.getPageNum() + "页 （当前页）");

                            this.getList().add(temp);
                        } else if (e.getPageNum() > 0) {

                            temp.setName("第" + e.getPageNum() + "页");
                            this.getList().add(temp);
                        }

                        flag = e.getPageNum();
                    }
                    this.getList().add(e);

                }
            }
        }
        return this.getList();
    }

    private List<EducationRecord> getDataInTextBook(List<EducationRecord> target, int pageNum, int state) {
        if (target != null && target.size() > 0) {
            if (target.size() > 1) {
                ComparatorByPageNum comparator = new ComparatorByPageNum(pageNum);
                Collections.sort(target, comparator);
            }
            int flag = -1;
            for (EducationRecord e : target) {
                // Same state filter as in getDataInTextBookByType.
                switch (state) {
                    case 0:
                        if (e.getShareState() == 1 && !EducationRecordAdapter.isDownload(e.getMeta())) {
                            continue;
                        }
                        break;
                    case 1:
                        if (e.getShareState() == 0 || e.getShareState() == -1) {
                            continue;
                        }
                        break;
                    case 2:
                        if (!e.getUserId().equals(mUserId) || e.getShareState() == 1) {
                            continue;
                        }
                        break;
                }
                // Because ComparatorByPageNum keeps each page's records together, one header per
                // page change gives one header per page.
                if (e.getPageNum() != flag) {
                    EducationRecord temp = new EducationRecord();
                    if (e.getPageNum() == pageNum) {
                        temp.setName("第" + e.getPageNum() + "页 （当前页）");

                        this.getList().add(temp);
                    } else if (e.getPageNum() > 0) {

                        temp.setName("第" + e.getPageNum() + "页");
                        this.getList().add(temp);
                    }

                    flag = e.getPageNum();
                }
                this.getList().add(e);
            }
        }
        return this.getList();
    }

    /**
     * Sorts newest first and groups records under a header holding the creation day, so each day's
     * records follow its header.
     */
    private List<EducationRecord> getDataInPage(List<EducationRecord> target, int state) {
        if (target != null && target.size() > 0) {
            if (target.size() > 1) {
                ComparatorByCreateTime comparator = new ComparatorByCreateTime();
                Collections.sort(target, comparator);
            }
            // Empty, so the first kept record always opens a date group.
            String flag = "";
            SimpleDateFormat timeFormat = EducationRecordUtil.getTimeCreateFormat();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            Date date;
            String strTime;
            for (EducationRecord e : target) {
                try {
                    switch (state) {
                        case 0:
                            if (e.getShareState() == 1 && !EducationRecordAdapter.isDownload(e.getMeta())) {
                                continue;
                            }
                            break;
                        case 1:
                            if (e.getShareState() == 0 || e.getShareState() == -1) {
                                continue;
                            }
                            break;
                        case 2:
                            if (!e.getUserId().equals(mUserId) || e.getShareState() == 1) {
                                continue;
                            }
                            break;
                    }
                    // Turns the creation time into text with formatTime, parses it back with
                    // timeCreateFormat, then keeps only year, month and day, so records from the
                    // same day share one header.
                    date = timeFormat.parse(EducationRecordUtil.formatTime(e.getTimeCreated()));
                    strTime = dateFormat.format(date);
                    if (!flag.equals(strTime)) {
                        EducationRecord temp = new EducationRecord();
                        temp.setName(strTime);
                        this.getList().add(temp);
                        flag = strTime;
                    }
                    this.getList().add(e);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return this.getList();
    }

    /**
     * Filters by state, then by type, before computing the date, so a date header appears only
     * above records of that type.
     */
    private List<EducationRecord> getDataInPageByType(List<EducationRecord> target, int type, int state) {
        if (target != null && target.size() > 0) {
            if (target.size() > 1) {
                ComparatorByCreateTime comparator = new ComparatorByCreateTime();
                Collections.sort(target, comparator);
            }
            String flag = "";
            SimpleDateFormat timeFormat = EducationRecordUtil.getTimeCreateFormat();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            Date date;
            String strTime;
            for (EducationRecord e : target) {
                switch (state) {
                    case 0:
                        if (e.getShareState() == 1 && !EducationRecordAdapter.isDownload(e.getMeta())) {
                            continue;
                        }
                        break;
                    case 1:
                        if (e.getShareState() == 0 || e.getShareState() == -1) {
                            continue;
                        }
                        break;
                    case 2:
                        if (!e.getUserId().equals(mUserId) || e.getShareState() == 1) {
                            continue;
                        }
                        break;
                }
                if (e.getRecordType() == type) {
                    try {
                        date = timeFormat.parse(EducationRecordUtil.formatTime(e.getTimeCreated()));
                        strTime = dateFormat.format(date);
                        if (!flag.equals(strTime)) {
                            EducationRecord temp = new EducationRecord();
                            temp.setName(strTime);
                            this.getList().add(temp);
                            flag = strTime;
                        }
                        this.getList().add(e);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }
        return this.getList();
    }

    /**
     * Setting the parameter to null changes only this local copy: after a successful close it
     * stops the finally block from closing again, while an exception from the first close leaves
     * it set, so one more close runs and its own exception is not caught here.
     */
    private void closeDao(IEducationRecordDao iDao) {
        try {
            iDao.close();
            iDao = null;
        } catch (Exception e) {
            LogTag.i(TAG, "关闭数据库出错");
        } finally {
            // 关闭失败时再尝试关闭一次
            if (iDao != null) {
                iDao.close();
            }
        }
    }
    /**
     * Replaces the shared display list; later queries clear and fill the new object.
     */
    public void setList(List<EducationRecord> list) {
        this.list = list;
    }

    public void initAllInPage(String userId, String bookId, int pageNum) {
        // The old source list object is cleared before being replaced, so a caller still holding
        // it sees it emptied.
        if (this.getDataSource() != null) {
            this.getDataSource().clear();
        }
        // The query must run before closeDao, which closes the same DAO.
        this.setDataSource(iDao.getEducationRecordsInPageNum(userId, bookId, pageNum));
        this.closeDao(iDao);
    }

    public void initAllInTextBook(String userId, String bookId) {
        if (this.getDataSource() != null) {
            this.getDataSource().clear();
        }
        // Same as initAllInPage, but loads the records of the whole book.
        this.setDataSource(iDao.getAllInTextBook(userId, bookId, false));
        this.closeDao(iDao);
    }

    public List<EducationRecord> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<EducationRecord> dataSource) {
        this.dataSource = dataSource;
    }


}
