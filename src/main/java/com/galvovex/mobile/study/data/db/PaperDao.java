/*
 * Contract for listing, reading, saving and deleting exam papers, reading their question-type
 * titles, and clearing the recorded answers of a paper's questions.
 */
package com.galvovex.mobile.study.data.db;

import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.QTypeTitle;

import java.util.ArrayList;

public interface PaperDao {
	public ArrayList<Paper> getPaperList(int type);
	public Paper getPaperById(String paperid);
	public ArrayList<QTypeTitle> getPaperTitles(String paperid);
	public long save(Paper paper);
	public int DeletePaper(String objectId);
	public void clearPaperExamState(int paperId);
	
}
