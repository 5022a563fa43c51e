/*
 * Contract for saving questions, loading them by paper, by one or several categories or as
 * favourites, updating a question's answer and favourite flag, and deleting a paper's questions.
 */
package com.galvovex.mobile.study.data.db;

import com.galvovex.mobile.study.entity.Question;

import java.util.ArrayList;

public interface QuestionDao {
	public long save(Question question) ;
	public ArrayList<Question> getQuestionListByPaperId(String pkrid);
	public ArrayList<Question> getQuestionListByCategoryId(String categoryId);
	public ArrayList<Question> getFavouriteListByCategoryId(String categoryId);
	public ArrayList<Question> getQuestionListByCategoryIds(String catIds);
	public void updateUserAnswer(Question question,String userAnswer);
	public void updateFavourte(Question question,Integer state);
	int DeleteByPaperid(String objectId);
}
