/*
 * Parses a downloaded exam paper in one pass and stores it through DataManager as elements close,
 * returning the paper reloaded from storage. A papersource element creates the paper and its child
 * elements fill it. Its end tag saves the paper under the numeric form of netPaperId. Each type
 * element saves a question-type title right away, and each question element collects its fields
 * until its end tag saves it, stamped with the current paperId and titleId. Because those ids live
 * in local variables, the paper must close before any type or question, and a question belongs to
 * the most recent type before it.
 */
package com.galvovex.mobile.study.data.xml;

import android.util.Log;

import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataManager;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.util.ConvertUtils;
import com.galvovex.mobile.study.util.IOUtils;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PaperParser extends BaseParser {

	private XmlPullParser parser = null;
	private XmlPullParserFactory mFactory = null;

	/**
	 * Each call to parserPaper re-inputs the same parser field, so one instance handles one stream
	 * at a time.
	 */
	public PaperParser() throws XmlPullParserException {
		mFactory = XmlPullParserFactory.newInstance();
		parser = mFactory.newPullParser();

	}

	public Paper parserPaper(InputStream in, String netPaperId) throws Exception {
		DataManager dataManager = DaoFactory.getDataManager();
		Paper paper = null;
		Question question = null;

		// 试卷的属性信息
		String papersource = "papersource";
		String papertitle = "papertitle";
		String papertime = "papertime";
		String paperscore = "paperscore";
		String papersuthor = "papersuthor";

		// 每个题型的属性
		String type = "type";

		// 每个试题的属性
		String questionStr = "question";
		String parentid = "parentid";
		String tqIdStr = "tqId";
		String qtype = "qtype";
		String score = "score";
		String content = "questionContent";
		String categoryId = "categoryId";
		String categoryName = "categoryName";
		String orderid = "orderid";

		String answer = "answer";

		String option = "option";
		String analysis = "analysis";

		// Both stay -1 until the paper closes or the first type opens, and any question saved
		// before then is stamped -1.
		long paperId = -1;
		long titleId = -1;

		// qstOrderIndex numbers questions 1, 2, 3 across the whole paper, and orderIndex numbers
		// types the same way.
		int qstOrderIndex = 1;
		int orderIndex = 1;
		
		int hasSub = 0;

		// tqId keeps the last tqId element read and is not reset per question, so it is the value
		// registered when a top-level question ends.
		String parent = "";
		String tqId = "";
		
		// Maps the tqId of each top-level question (parentid "0") to itself. A child's parentid is
		// looked up here, so children must follow their parent in the document.
		HashMap<String, String>  parentIdMap = new HashMap<String, String>();

		try {
		parser.setInput(in, "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// getName is null for text events, so the name checks below only match tags.
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if (papersource.equals(name)) {
					paper = new Paper();
				} else if (paper != null && papertitle.equals(name)) {
					String title = getText(parser);
					paper.setTitle(title);
				} else if (paper != null && papertime.equals(name)) {
					paper.setTime(ConvertUtils.getInt(getText(parser)));
				} else if (paper != null && paperscore.equals(name)) {
					paper.setScore(ConvertUtils.getInt(getText(parser)));
				} else if (paper != null && papersuthor.equals(name)) {
					String auth = getText(parser);
					paper.setAuthor(auth);
				} else if (paper != null && papertitle.equals(name)) {
					String title = getText(parser);
					paper.setTitle(title);
				} else if (type.equals(name)) {
					String typeName = parser.getAttributeValue(null, "type_name");
					QTypeTitle qTypeTitle = new QTypeTitle();
					qTypeTitle.setTitleName(typeName);
					qTypeTitle.setPaperId(paperId);
					qTypeTitle.setOrderId(orderIndex++);
					titleId = dataManager.saveTitle(qTypeTitle);
					Log.v("mobile study", "保存题型，titleId：" + titleId);
				} else if (questionStr.equals(name)) {
					question = new Question();
					// Sequential default; an orderid element inside the question overrides it.
					question.setOrderid(qstOrderIndex++);
				} else if (parser.getName().equals("has_sub")) {
					hasSub = ConvertUtils.getInt(getText(parser));
					question.setHasSub(hasSub);
				} else if (question != null && parentid.equals(name)) {
					parent = getText(parser);
					Log.d("mobile study", "net parentId:" + parent);
					
					// Example: parent "12" after a top-level question with tqId "12" sets parentId
					// "12", while parent "99" not yet seen leaves parentId unset.
					if (!"0".equals(parent)) {
						if (parentIdMap.get(parent) != null) {
							Log.d("mobile study", "parentId:" + parentIdMap.get(parent));
							question.setParentId(parentIdMap.get(parent));
						} else {
							Log.d("mobile study", "parentId is null。");
						}
					} else {
						question.setParentId(parent);
					}
				} else if (question != null && tqIdStr.equals(name)) {
					tqId = getText(parser);
					Log.d("mobile study", "tqId:" + tqId);

					question.setTqId(tqId);
				} else if (question != null && qtype.equals(name)) {
					int values = ConvertUtils.getInt(getText(parser));
					question.setType(values);
				} else if (question != null && score.equals(name)) {
					int values = ConvertUtils.getInt(getText(parser));
					question.setScore(values);
				} else if (question != null && categoryId.equals(name)) {
					int values = ConvertUtils.getInt(getText(parser));
					question.setCategoryId(values);
				} else if (question != null && categoryName.equals(name)) {
					String values = getText(parser);
					question.setCategoryNmae(values);
				} else if (question != null && orderid.equals(name)) {
					int values = ConvertUtils.getInt(getText(parser));
					question.setOrderid(values);
				} else if (question != null && content.equals(name)) {
					String values = getText(parser);
					question.setContent(values);
				} else if (question != null && answer.equals(name)) {
					String values = getText(parser);
					question.setAnswer(values);
				} else if (question != null && analysis.equals(name)) {
					String values = getText(parser);
					question.setAnalysis(values);
				} else if (question != null && option.equals(name)) {
					// Only option indexes A to F are stored; any other index drops the option
					// text.
					String optionIndex = parser.getAttributeValue(null, "optionIndex");
					String optionStr = getText(parser);
					if ("A".equals(optionIndex)) {
						question.setOptionA(optionStr);
					} else if ("B".equals(optionIndex)) {
						question.setOptionB(optionStr);
					} else if ("C".equals(optionIndex)) {
						question.setOptionC(optionStr);
					} else if ("D".equals(optionIndex)) {
						question.setOptionD(optionStr);
					} else if ("E".equals(optionIndex)) {
						question.setOptionE(optionStr);
					} else if ("F".equals(optionIndex)) {
						question.setOptionF(optionStr);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (papersource.equals(name)) {
					// The stored paper id comes from netPaperId, not the XML, and the saved paper
					// is reread by that id so the returned object is the stored one.
					paperId = ConvertUtils.getInt(netPaperId);
					paper.setPaperId(paperId);
					dataManager.savePaper(paper);
					paper = dataManager.getPaperById(netPaperId);
					Log.v("mobile study", "保存试卷，paperId：" + paperId);
				} else if (questionStr.equals(name)) {
					question.setPaperId(paperId);
					question.setTitleId(titleId);
					dataManager.saveQuestion(question);
					
					// Only questions whose parentid was "0" become possible parents.
					if ("0".equals(question.getParentId())) {
						parentIdMap.put(tqId, tqId);
					}
					
					// Clearing it makes the null-guarded field branches skip tags outside a
					// question element.
					question = null;
				} 
				break;
			case XmlPullParser.TEXT:
				
				break;
			}
			
			eventType = parser.next();
		}
		} finally {
			// Runs whether or not parsing throws, so the stream is always closed.
			IOUtils.closeQuilty(in);
		}
		// Null if the stream had no papersource element.
		return paper;
	}
}
