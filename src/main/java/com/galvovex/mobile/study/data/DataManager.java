/*
 * Declares the write side of the study data: saving exam results, answers, favourites and
 * statistics, resetting papers, and importing papers from a downloaded stream or a local zip.
 */
package com.galvovex.mobile.study.data;

import com.galvovex.mobile.study.entity.ExamResult;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.Question;

import java.io.InputStream;

public interface DataManager {
	public void saveExamResult(ExamResult result);

	public void clearPaperExamState(int paperid);
	
	public void updateUserAnswer(Question cur,String userAnswer);
	
	public void setFavourite(Question cur,Integer favFlag);
	
	public void clearFavData();

	public void clearPaper(int paperId);
	
	public int getCategoryQuestionCount(int categoryId);
	
	public void clearExamData();
	
	public void updateStatisticsInfo(Question cur);
	
	public void updatePaper(Paper paper);
	
	public Paper savePaperFromNet(String paperId,InputStream paperStream);

	/**
	 * DataManagerImpl reads this argument as a paper id, not a path, and builds
	 * PAPER_BASE_PATH/<id>.zip from it.
	 */
	public Paper savePaperFromLocal(String filePath);
	
	public long savePaper(Paper paper);

	public Paper getPaperById(String paperId);

	public long saveTitle(QTypeTitle title);

	public long saveQuestion(Question question);
	
	public void clearCache();
	
	public void deletePaper(String paperName);

}
