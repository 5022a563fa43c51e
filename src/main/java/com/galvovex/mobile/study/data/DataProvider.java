/*
 * Declares the read side of the study data: login, course, exercise and paper lists, exam news and
 * the app-version check, which may fail with WSError, plus local lookups of papers, questions,
 * titles, favourites and results and the import of a paper's local zip.
 */
package com.galvovex.mobile.study.data;

import android.content.Context;

import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.entity.Book;
import com.galvovex.mobile.study.entity.ExamResult;
import com.galvovex.mobile.study.entity.Favourite;
import com.galvovex.mobile.study.entity.Information;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.entity.UpdateInfo;
import com.galvovex.mobile.study.entity.User;

import java.util.ArrayList;

public interface DataProvider {
    public User getUser(String userName, String password) throws WSError;
    public ArrayList<Book> getCourses(boolean update) throws WSError;
    public ArrayList<Book> getExercises(boolean update) throws WSError;
    public ArrayList<Book> getPaperList(boolean update) throws WSError;
    public Information getExamInfo(boolean update) throws WSError;
    public String getExamInfoContent(String uuid) throws WSError;

    public UpdateInfo getServerApkVersion() throws WSError;
    /**
     * In DataProviderImpl, true when the paper's row can be read from the local database.
     */
    public boolean isLocalAvailable(String paperId);

    public boolean deleteAllResultList();
    public void setContext(Context context);
    public ArrayList<Question> getQuestionListByPaperId(String paperId);// 根据试卷id获取试题列表
    public Paper getPaperById(String paperId)throws WSError;// 获取试卷id获取试卷对象
    /**
     * Returns null when the import fails.
     */
    public Paper savePaperById(String paperId);// 解析本地试卷zip包并保存
    public ArrayList<Favourite> getFavouriteList();
    public ArrayList<Question> getFavouriteListByCategoryId(String categoryId);
    public ArrayList<ExamResult> getResultList();
    public ArrayList<QTypeTitle> getPaperTitles(String paperId);// 根据试卷id获取试题类型标题

}
