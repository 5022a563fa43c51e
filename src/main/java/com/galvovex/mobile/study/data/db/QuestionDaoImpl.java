/*
 * Loads and stores rows of the questions table over OpenDbHelper's shared connection.
 * QuestionDatabseBuilder builds each top-level question (parent_id 0). Any whose has-sub flag
 * equals Constants.HAS_SUB_TRUE gets its children from addSubQuestion, which finds them by
 * parent_id equal to the parent's tq_id. Loading a paper joins qst_titles for section names and
 * order, appends questions with title_id 0, then renumbers through dealOrder according to the
 * paper's order_rule. save calls getQuestionById to choose between update and insert.
 */
package com.galvovex.mobile.study.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.entity.QuestionDatabseBuilder;
import com.galvovex.mobile.study.util.Constants;

import java.util.ArrayList;
import java.util.Iterator;

public class QuestionDaoImpl implements QuestionDao{
	/**
	 * Reassigned from OpenDbHelper at the start of each method, so it follows the current shared
	 * handle.
	 */
	SQLiteDatabase db = null; 
	/**
	 * Top-level questions of a paper joined to their title, with the title's orderid aliased
	 * t_order_id; sorted by title order, then by question order.
	 */
	private final String SQL_GET_QUESTIONS = "select q.*,t.title_name,t.orderid as t_order_id from questions q , qst_titles t where "
		+ "q.paper_id = ? and q.parent_id = 0 and q.title_id = t.title_id order by t_order_id,orderid";
	/**
	 * Top-level questions of the paper that have no title (title_id 0); they are appended after
	 * the titled ones.
	 */
	private final String SQL_GET_OTHER_QUESTIONS = "select * from questions where paper_id = ? and parent_id = 0 and title_id = 0 order by orderid";
	/**
	 * parent_id is not filtered, so sub-questions marked as favourites are returned too; any
	 * favourite_flag above 0 counts.
	 */
	private final String SQL_GET_FAVOURITE_QUESTIONS = "select * from questions where favourite_flag >0 and category_id = ?";
	private final String SQL_GET_CATEGORY_QUESTIONS = "select * from questions where category_id = ? and parent_id = 0";
	/**
	 * Children are looked up by the parent's tq_id, not by its qst_id.
	 */
	private final String SQL_GET_SUB_QUESTIONS = "select * from questions where parent_id = ?";
	/**
	 * order_rule 1 selects numbering across the whole paper; any other value, or no paper row,
	 * keeps the stored numbering.
	 */
	private final String SQL_GET_PAPER_ORDER_RULE = "select order_rule from papers where paper_id = ?";
	
	
	@Override
	public ArrayList<Question> getQuestionListByPaperId(String paperid) {
		db = OpenDbHelper.getDatabase();
		
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = db.rawQuery(SQL_GET_QUESTIONS,new String[]{paperid});
		Question question = null;
        QuestionDatabseBuilder builder = new QuestionDatabseBuilder(); 
        
        while (c.moveToNext()) {
        	question = builder.build(c);
        	if(question.getHasSub() == Constants.HAS_SUB_TRUE){
        		Log.v("mobile study","该试题有子题目。");
        		question = addSubQuestion(question);
        	}
        	
        	list.add(question);  
        } 
		// The first cursor is closed here because c is reassigned to the second query just below.
		if (!c.isClosed()) {
            c.close();
        }
		
		//补充未分配大题框架的小题
		c = db.rawQuery(SQL_GET_OTHER_QUESTIONS,new String[]{paperid});
        while (c.moveToNext()) {
        	question = builder.build(c);
        	if(question.getHasSub() == Constants.HAS_SUB_TRUE){
        		question = addSubQuestion(question);
        	}
        	
        	list.add(question);  
        }
        list = dealOrder(list,paperid);
        c.close();
		return list;
	}
	
	/**
	 * In whole-paper mode numbers run from 1 through the list: a plain question takes the next
	 * number, while a parent takes none and each of its children takes the next one. Example:
	 * plain, parent with 3 children, plain gives 1, then 2, 3, 4 on the children, then 5.
	 * Otherwise every orderid stays as loaded.
	 */
	private ArrayList<Question> dealOrder(ArrayList<Question> list,String paperid) {
		int qstOrderIndex = 1;//题目序号从1开始
		int subIndex = 1;
		
		db = OpenDbHelper.getDatabase();
		boolean orderAll = false;//排序规则：题内排序、全卷排序
		Cursor c = db.rawQuery(SQL_GET_PAPER_ORDER_RULE,new String[]{paperid});
        // Only the first row is read; if the paper has no row, orderAll stays false.
        if (c.moveToNext() && c.getInt(0) == 1) {
        	orderAll = true;
        }
        Log.v("mobile study","排序规则："+(orderAll?"全篇排序":"题内排序"));
		if (!c.isClosed()) {
            c.close();
        }
		
		Question question = null;
		for(Iterator<Question> iter = list.iterator(); iter.hasNext();){
			question = iter.next();
			if(orderAll){//全篇排序
    			if(question.getHasSub() == Constants.HAS_SUB_TRUE){
            		Log.v("mobile study","该试题有子题目。");
            		// Loads the children again, numbered 1..n, and the loop below overwrites those
            		// numbers with the running index.
            		question = addSubQuestion(question);
            		
            		if(orderAll){//全篇排序
            			for(Iterator<Question> iter2 = question.getSubQuestions().iterator(); iter2.hasNext();){
    	        			Question sub = iter2.next();
    	        			sub.setOrderid(qstOrderIndex++);
    	        		}
            		}else{//题内排序
            			for(Iterator<Question> iter2 = question.getSubQuestions().iterator(); iter2.hasNext();){
    	        			Question sub = iter2.next();
    	        			sub.setOrderid(subIndex++);
    	        		}
            			subIndex=1;
            		}
            		
            	}else{
            		question.setOrderid(qstOrderIndex++);
            	}
    		}else{//题内排序
    			question.setOrderid(question.getOrderid());
    		}
		}
		
		return list;
	}
	
	/**
	 * 添加子题目
	 */
	private Question addSubQuestion(Question question) {
		// Children are numbered 1, 2, 3 in cursor order, since the query has no order by; the list
		// is set on the parent, and the same parent object is returned.
		db = OpenDbHelper.getDatabase();
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = db.rawQuery(SQL_GET_SUB_QUESTIONS,new String[]{question.getTqId()+""});
		int index=1;
        QuestionDatabseBuilder builder = new QuestionDatabseBuilder(); 
        while (c.moveToNext()) {
        	Question sub = builder.build(c);
        	sub.setOrderid(index++);
        	list.add(sub);  
        }
        c.close();
        question.setSubQuestions(list);
		return question;
	}
	
	public void updateUserAnswer(Question question,String answer){
		db = OpenDbHelper.getDatabase();
		String sql = "update questions set user_answer = '"+answer+"'"
				+ " where qst_id = "+ question.getQstId();
		// The answer is passed as a bound argument, so quotes in it need no escaping; qst_id is
		// written into the statement text.
		db.execSQL("update questions set user_answer = ? where qst_id = " + question.getQstId(),
				new Object[]{answer});
		Log.v("mobile study","更新用户选择的答案："+answer+",sql:"+sql);
	}
	
	public void updateFavourte(Question question,Integer state){
		db = OpenDbHelper.getDatabase();
		Log.v("mobile study","更新收藏状态："+question.getQstId()+"=="+"state:"+state);
		// The state is written as a quoted literal; getFavouriteListByCategoryId later treats any
		// favourite_flag above 0 as a favourite.
		String sql = "update questions set favourite_flag = '"+state+"'"
				+ " where qst_id = "+ question.getQstId();
		db.execSQL(sql);
	}
	
	@Override
	public ArrayList<Question> getFavouriteListByCategoryId(String categoryId){
		db = OpenDbHelper.getDatabase();
		
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = db.rawQuery(SQL_GET_FAVOURITE_QUESTIONS,new String[]{categoryId});
		Question question = null;
        QuestionDatabseBuilder builder = new QuestionDatabseBuilder(); 
        
        while (c.moveToNext()) {
        	question = builder.build(c);
        	if(question.getHasSub() == Constants.HAS_SUB_TRUE){
        		question = addSubQuestion(question);
        	}
        	
        	list.add(question);  
        } 
		if (!c.isClosed()) {
            c.close();
        }
		return list;
	}
	
	/**
	 * Top-level questions of one category are numbered 1, 2, 3 in cursor order, which overwrites
	 * their stored orderid; children get their own 1..n from addSubQuestion.
	 */
	public ArrayList<Question> getQuestionListByCategoryId(String categoryId) {
		db = OpenDbHelper.getDatabase();
		
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = db.rawQuery(SQL_GET_CATEGORY_QUESTIONS,new String[]{categoryId});
		Question question = null;
		int index = 1;
        QuestionDatabseBuilder builder = new QuestionDatabseBuilder(); 
        
        while (c.moveToNext()) {
        	question = builder.build(c);
        	question.setOrderid(index++);
        	if(question.getHasSub() == Constants.HAS_SUB_TRUE){
        		question = addSubQuestion(question);
        	}
        	
        	list.add(question);  
        } 
		if (!c.isClosed()) {
            c.close();
        }
		return list;
	}
	
	@Override
	public ArrayList<Question> getQuestionListByCategoryIds(String catIds) {
		db = OpenDbHelper.getDatabase();
		String[] ids = catIds.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String sql = "select * from questions where category_id in ("+placeholders+") and parent_id = 0";
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = db.rawQuery(sql,ids);
		Question question = null;
		int index = 1;
        QuestionDatabseBuilder builder = new QuestionDatabseBuilder(); 
        
        while (c.moveToNext()) {
        	question = builder.build(c);
        	question.setOrderid(index++);
        	if(question.getHasSub() == Constants.HAS_SUB_TRUE){
        		question = addSubQuestion(question);
        	}
        	
        	list.add(question);  
        } 
		if (!c.isClosed()) {
            c.close();
        }
		return list;
	}
	
	@Override
	public long save(Question question) {
		db = OpenDbHelper.getDatabase();
		//用paper_id + tq_id来判断是否已经保存过了
		long n = 0;
        QuestionDatabseBuilder builder = new QuestionDatabseBuilder(); 
		ContentValues values = builder.deconstruct(question);
		if(getQuestionById(String.valueOf(question.getPaperId()),question.getTqId()) != null){//update
			String[] ids = {String.valueOf(question.getPaperId()),question.getTqId()};
			n = db.update("questions", values, "paper_id=? and tq_id = ?", ids);
		}else{//insert
			values = builder.deconstructInsert(question);
			n = db.insertOrThrow("questions", "", values);
		}
		return n;
	}

	/**
	 * Returns the last row matching both keys, or null if there is none; save relies on the null
	 * to choose insert.
	 */
	public Question getQuestionById(String paperid,String tqId) {
		Question question = null;
		db = OpenDbHelper.getDatabase();
		Cursor c = db.rawQuery("select * from questions where paper_id = ? and tq_id = ?",new String[]{paperid,tqId});
        QuestionDatabseBuilder builder = new QuestionDatabseBuilder(); 
        while (c.moveToNext()) {
        	question = builder.build(c);
        }
		c.close();
		return question;
	}

	@Override
	public int DeleteByPaperid(String paperid) {
		Log.i("","delete ques by paper id: "+paperid);
		db = OpenDbHelper.getDatabase();
		String[] ids = {paperid};
		return db.delete("questions", "paper_id=?", ids);
	}
	
}
