/*
 * Builds HTML for showing exam questions in a web view. It loads a template from the app's assets
 * and replaces placeholder tokens such as _content_, _options_, _user_answer_ and _analysis_ with
 * question data. Each public builder runs its replacements in sequence and finishes with
 * resetImageSize, which sets a width on every img based on the picture's decoded pixel width and
 * the screen width. The examMode integer decides which option is preselected, whether option rows
 * respond to clicks, and whether the user's answer block appears. questionNum starts at 0, so
 * setCurrentQuestionNum must be called before building content if an index prefix is wanted.
 */
package com.galvovex.mobile.study.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.galvovex.mobile.study.entity.Option;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.ui.PaperExamActivity;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class QstTemplateUtils {

	/**
	 * Only values above 1 make the builders print the question's order id; 0 (the default) and 1
	 * leave the index blank.
	 */
	private long questionNum;

	/**
	 * Used to read asset templates and to query the window manager and display density when sizing
	 * images.
	 */
	private Context context;

	public QstTemplateUtils(Context context) {
		this.context = context;
	}

	public void setCurrentQuestionNum(long num) {
		this.questionNum = num;
	}

	/**
	 * 拼装试题完整的html内容
	 * 
	 * @param question
	 *            试题对象
	 * @param examMode
	 *            考试模式
	 */
	public String getViewContent(Question question, int examMode, int fontsize) {
		// If the template cannot be read this is an empty string, every replacement is a no-op,
		// and the result is a bare Jsoup document with no question content.
		String html = getTemplateContent("tpl_view.html");

		// 替换试题序号
		if (this.questionNum > 1) {
			// With questionNum above 1, order id 3 becomes "3."; with a single question the index
			// placeholder is removed instead.
			html = html.replaceAll("_qstIndex_", null2Str(question
					.getOrderid() + "."));
		} else {
			html = html.replaceAll("_qstIndex_", "");
		}

		// 替换试题内容部分
		html = html.replaceAll("_content_", Matcher.quoteReplacement(null2Str(question.getContent())));

		// 替换试题类别
		html = html.replaceAll("_category_", null2Str(question
				.getCategoryNmae()));

		// 替换难度
		html = html.replaceAll("_difficult_", null2Str(question
				.getDifficultName()));
		
		// 替换字体大小
		html = html.replaceAll("_fontsize_",fontsize+"");
		
		// 处理选项(单选，多选)
		String optionContent = dealOptions(question, examMode, false);
		// quoteReplacement keeps any $ or backslash in the generated option markup literal instead
		// of treating it as a group reference.
		html = html.replaceAll("_options_", Matcher.quoteReplacement(optionContent));

		// 处理用户答案(子试题答案内容)
		html = dealUserAnswer(question, examMode, html);
		
		// 处理标准答案(子试题答案内容)
		html = dealAnswer(question, html);
		
		// 处理试题分析(子试题答案内容)
		html = dealAnalysis(question, html);
		
		// 处理子试题内容
		html = dealSubQuestions(question, examMode, html);
		
		// Image sizing runs last so that images inside options, answers, analysis and
		// sub-questions are all resized in one pass.
		html = resetImageSize(html);
		
		return html;

	}

	/**
	 * Turns a missing field into an empty string so the placeholder disappears rather than showing
	 * the text null.
	 */
	private String null2Str(String str) {
		return str == null ? "" : str;
	}
	
	 /**
     * 处理答案分析内容
     */
    private String dealAnalysis(Question question, String html) {

    	// 如果试题是材料题，需要对所有子问题答案进行拼装
    	if (question.getHasSub() == Constants.HAS_SUB_TRUE) {
    		// 将子试题的答案放在材料题分析中
    		String analysis = "";
    		
    		List<Question> subList = question.getSubQuestions();
    		// Sub-question analyses are numbered from 1 in list order, e.g. analyses "A" and empty
    		// give "1、A<br/>2、暂无试题分析<br/>".
    		for (int i = 0; i < subList.size(); i++) {
    			String analysisItem = subList.get(i).getAnalysis();
    			if(TextUtils.isEmpty(analysisItem)){
    				analysisItem =  "暂无试题分析";
    			}
    			analysis = analysis + (i+1) + "、" + analysisItem + "<br/>";
    		}
    		
    		html = html.replaceAll("_analysis_", Matcher.quoteReplacement(analysis));
    		
    		return html;
    	}
    	
    	String analysis = null2Str(question.getAnalysis());
    	// Both null and empty analysis fall back to the fixed "no analysis yet" text, so the
    	// analysis area is never blank.
    	if(TextUtils.isEmpty(analysis)){
			analysis =  "暂无试题分析";
		}
        html = html.replaceAll("_analysis_", Matcher.quoteReplacement(analysis));

        return html;
    }
    
    /**
     * 处理子试题
     * @param question 材料题试题对象
     */
    private String dealSubQuestions(Question question,int examMode, String html) {
    	// The list is dereferenced without a null check, so every question passed here must carry
    	// a list, possibly empty; an empty list just removes the _sub_question_ token.
    	List<Question> subQuestions = question.getSubQuestions();
    	if (subQuestions.size() > 0) {

			StringBuilder sb = new StringBuilder();

			sb.append("<div class='sub-question'>");
			for (Question qst : subQuestions) {
				// Each sub-question takes the parent's type so dealOptions picks radio or checkbox
				// rendering from the material question.
				qst.setType(question.getType());
				// The "(n)" label is added only when there are at least two sub-questions; a lone
				// sub-question is shown unnumbered.
				if (subQuestions.size() > 1) {
					sb.append("("+qst.getOrderid()+")&nbsp;");
				}				
				sb.append(null2Str(qst.getContent()) + "<br/>");
				// subFlag true routes to the Sub generators, which prefix element ids with the
				// sub-question id so icons of different sub-questions do not share ids.
				sb.append(dealOptions(qst, examMode, true));
			}

			sb.append("</div>");
			return html.replaceAll("_sub_question_", Matcher.quoteReplacement(sb.toString()));
    	}
    	return html.replaceAll("_sub_question_", "");
    }

    /**
     * 处理标准答案
     */
    private String dealAnswer(Question question, String html) {

    	// 如果试题是材料题，需要对所有子问题答案进行拼装
    	if (question.getHasSub() == Constants.HAS_SUB_TRUE) {
    		// 将子试题的答案放在材料题标准答案中
    		String answer = "";
    		List<Question> subList = question.getSubQuestions();
    		for (int i = 0; i < subList.size(); i++) {
    			// Answers are joined in list order, e.g. "A" and "BC" become "1、A<br/>2、BC<br/>".
    			answer = answer + (i+1) + "、" + subList.get(i).getAnswer() + "<br/>";
    		}
    		
    		html = html.replaceAll("_standard_answer_", Matcher.quoteReplacement(answer));
    		
    		return html;
    	}

        html = html.replaceAll("_standard_answer_", Matcher.quoteReplacement(null2Str(question.getAnswer())));

        return html;
    }

    /**
     * 处理用户答案
     */
    private String dealUserAnswer(Question question, int examMode, String html) {

    	// 该模式下需要显示用户的答案
    	if (examMode == 2) {
    		// Mode 2 is the only mode that renders the user-answer block; every other mode strips
    		// the _user_answer_ placeholder.
    		StringBuilder sb = new StringBuilder();
    		
            sb.append("<div id=\"user_answer\"><span class=\"label\">您的答案：</span>");
                    
            // 如果试题是材料题，需要对所有子问题答案进行拼装
        	if (question.getHasSub() == Constants.HAS_SUB_TRUE) {
        		// 将子试题的答案放在材料题用户答案中
        		List<Question> subList = question.getSubQuestions();
        		for (int i = 0; i < subList.size(); i++) {
        			String subAnswer = subList.get(i).getUserAnswer();
        			if (TextUtils.isEmpty(subAnswer)) {
        				// Type 4 questions get the "no answer filled in" text and all other types
        				// "no answer selected"; the type tested is the parent's.
        				subAnswer = question.getType() == 4 ? "您没有填写答案" : "您没有选择答案";
        			}
        			sb.append((i+1) + "、" + subAnswer + "<br/>");
                }
        		
        	}else{
        		String userAnswer = question.getUserAnswer();
                if (userAnswer == null || "".equals(userAnswer)) {
                    if (question.getType() == 4) {
                        userAnswer = "您没有填写答案";
                    } else {
                        userAnswer = "您没有选择答案";
                    }
                }
                sb.append(userAnswer);
                sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
               
                // 非填写类试题显示对错图标
                if (question.getType() != 4) {
                    // 试题回答正确
                    if (question.getAnswer() != null && question.getAnswer().equals(question.getUserAnswer())) {
                        // Correctness is exact string equality, so a standard answer "AB" against
                        // a user answer "BA" shows the wrong icon.
                        sb.append("<img src = '../../../image/exam_right_png' class='exam_result_icon'>");
                    } else {
                        sb.append("<img src = '../../../image/exam_wrong_png' class='exam_result_icon'>");
                    }
                }

        	}
        	
        	sb.append("</div>");
            html = html.replaceAll("_user_answer_", Matcher.quoteReplacement(sb.toString()));
            
    	}else{
    		html = html.replaceAll("_user_answer_", "");
    	}
    	
        return html;
    }
    

    /**
     * 处理试题选项
     */
    private String dealOptions(Question question, int examMode, boolean subFlag) {

        // 默认选中标准答案
        String choiceAnswer = question.getAnswer();
        // Mode 0 preselects the user's answer, mode 3 preselects nothing, and every other mode
        // preselects the standard answer; rows are clickable only in modes 0 and 3.
        if (examMode == 0) {
        	// 选中用户的答案
            choiceAnswer = question.getUserAnswer();
        } else if (examMode == 3) {
            // "-1" is not equal to a letter index, so no radio icon is switched on.
            choiceAnswer = "-1"; // 不选中任何一项
        }

        Log.v("mobile study", "处理选项,默认选中的选项为：" + choiceAnswer);

        String optionContent = "";
        // Only type 1 is drawn with radio icons; any other type, including 4, goes through the
        // checkbox generators.
        if (question.getType() == 1) {
            // 单选
            if (examMode == 3 || examMode == 0) {
            	if(subFlag){
            		optionContent = generatorSubSingleOption(question, choiceAnswer, true);
            	}else{
            		optionContent = generatorSingleOption(question, choiceAnswer, true);
            	}
                
            } else {
            	if(subFlag){
            		optionContent = generatorSubSingleOption(question, choiceAnswer, false);
            	}else{
            		optionContent = generatorSingleOption(question, choiceAnswer, false);
            	}
            }

        } else {
        	if (examMode == 3 || examMode == 0) {
            // 多选题
            	if(subFlag){
            		optionContent = generatorSubCheckOption(question, choiceAnswer, true);
            	}else{
            		optionContent = generatorCheckOption(question, choiceAnswer, true);
            	}
        	}else{
        		if(subFlag){
            		optionContent = generatorSubCheckOption(question, choiceAnswer, false);
            	}else{
            		optionContent = generatorCheckOption(question, choiceAnswer, false);
            	}
        	}

        }

        return optionContent;

    }

    /**
     * Emits one table row per option with a radio icon and the option text; a clickable row calls
     * the page script's select(index).
     */
    private String generatorSingleOption(Question question, String choiceAnswer, boolean clickable) {
        List<Option> optionList = question.getOptions();

        StringBuilder sb = new StringBuilder();
        sb.append("<table width='100%'>");
        for (Option option : optionList) {
        	String index = option.getIndex();
        	String prefixImg = "../../../image/btn_radio_off_selected_png";
            // The comparison ignores case, so a stored answer "a" still lights option "A".
            if (index != null && index.equalsIgnoreCase(choiceAnswer)) {
                prefixImg = "../../../image/btn_radio_on_selected_png";
            }

            if (clickable) {
                sb.append("<tr onclick=\"select('" + index + "')\">");
            } else {
                sb.append("<tr>");
            }

            sb.append("<td width=\"10%\"><img id=\"" + index + "_icon\" src=\"" + prefixImg + "\" class='optionChoice'/></td>");
            sb.append("<td width=\"90%\" class=\"option\">" + index + ". " + option.getContent() + "</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");

        return sb.toString();
    }
    
    /**
     * Same layout as the single-choice table, but the sub-question id prefixes the icon id and is
     * passed to subselect, e.g. id 57 and index "B" give "57B_icon".
     */
    private String generatorSubSingleOption(Question question, String choiceAnswer, boolean clickable) {
    	String prefix = ""+question.getQstId( );
    	
        List<Option> optionList = question.getOptions();

        StringBuilder sb = new StringBuilder();
        sb.append("<table width='100%'>");
        for (Option option : optionList) {
        	String index = option.getIndex();
        	String prefixImg = "../../../image/btn_radio_off_selected_png";
            if (index != null && index.equalsIgnoreCase(choiceAnswer)) {
                prefixImg = "../../../image/btn_radio_on_selected_png";
            }

            if (clickable) {
                sb.append("<tr onclick=\"subselect('" + index + "','"+prefix+"')\">");
            } else {
                sb.append("<tr>");
            }

            sb.append("<td width=\"10%\"><img id=\"" + prefix + index + "_icon\" src=\"" + 
            		prefixImg + "\" class='optionChoice'/></td>");
            sb.append("<td width=\"90%\" class=\"option\">" + index + ". " + option.getContent() + "</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");

        return sb.toString();
    }
    
    

    /**
     * An option counts as selected when its index appears anywhere in choiceAnswer, e.g. "ACD"
     * switches on A, C and D; a null answer switches on none.
     */
    private String generatorCheckOption(Question question, String choiceAnswer, boolean clickable) {
        List<Option> optionList = question.getOptions();
        StringBuilder sb = new StringBuilder();
        sb.append("<table width='100%'>");
        for (Option option : optionList) {
        	String index = option.getIndex();
        	String prefixImg = "../../../image/btn_check_off_selected_png";
            if (choiceAnswer != null && choiceAnswer.indexOf(index) >= 0) {
                prefixImg = "../../../image/btn_check_on_selected_png";
            }

            if (clickable) {
                sb.append("<tr onclick=\"multiSelect('" + index + "')\">");
            } else {
                sb.append("<tr>");
            }

            sb.append("<td width=\"10%\"><img id=\"" + index + "_icon\" " +
            		"src=\"" + prefixImg + "\" class='optionChoice'/></td>");
            sb.append("<td width=\"90%\" class=\"option\">" + index + ". " + option.getContent() + "</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");

        return sb.toString();
    }

    /**
     * Checkbox table for a sub-question; ids and the subMultiSelect call carry the sub-question id
     * prefix as in generatorSubSingleOption.
     */
    private String generatorSubCheckOption(Question question, String choiceAnswer, boolean clickable) {
    	String prefix = ""+question.getQstId();
    	Log.v("mobile study", "子题目选项前缀：" + prefix);
        List<Option> optionList = question.getOptions();
        StringBuilder sb = new StringBuilder();
        sb.append("<table width='100%'>");
        for (Option option : optionList) {
        	String index = option.getIndex();
        	String prefixImg = "../../../image/btn_check_off_selected_png";
            if (choiceAnswer != null && choiceAnswer.indexOf(index) >= 0) {
                prefixImg = "../../../image/btn_check_on_selected_png";
            }

            if (clickable) {
                sb.append("<tr onclick=\"subMultiSelect('" + index + "','"+prefix+"')\">");
            } else {
                sb.append("<tr>");
            }

            sb.append("<td width=\"10%\"><img id=\"" + prefix + index + "_icon\" " +
            		"src=\"" + prefixImg + "\" class='optionChoice'/></td>");
            sb.append("<td width=\"90%\" class=\"option\">" + index + ". " + option.getContent() + "</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");

        return sb.toString();
    }
    
    
	/**
	 * Renders only the stem: parentId "0" uses tpl_content.html, and any other parent id switches
	 * to tpl_content_blank.html.
	 */
	public String getQstContent(Question question, int examMode, int fontsize){
		String htmlTpl = getTemplateContent("tpl_content.html");
		if(!"0".equals(question.getParentId())){
			htmlTpl = getTemplateContent("tpl_content_blank.html");
		}
		
		String html = htmlTpl;

		// 替换试题序号
		if (this.questionNum > 1) {
			html = html.replaceAll("_qstIndex_", null2Str(question
					.getOrderid() + "."));
		} else {
			html = html.replaceAll("_qstIndex_", "");
		}
		// 替换试题内容部分
		html = html.replaceAll("_content_", Matcher.quoteReplacement(null2Str(question.getContent())));
		
		// 替换字体大小
		html = html.replaceAll("_fontsize_",fontsize+"");
		
		html = resetImageSize(html);
		
        return html;

	}
	
	public String getSubQstContent(Question question, int examMode, int fontsize){
		String htmlTpl = getTemplateContent("tpl_content.html");
		if(!"0".equals(question.getParentId())){
			htmlTpl = getTemplateContent("tpl_content_blank.html");
		}
		
		String html = htmlTpl;

		// 替换试题序号
		if (this.questionNum > 1) {
			// Sub-question indexes are wrapped in parentheses, e.g. order id 2 becomes "(2)",
			// again only when questionNum exceeds 1.
			html = html.replaceAll("_qstIndex_", null2Str("("
					+ question.getOrderid() + ")"));
		} else {
			html = html.replaceAll("_qstIndex_", "");
		}
		// 替换试题内容部分
		html = html.replaceAll("_content_", Matcher.quoteReplacement(null2Str(question.getContent())));
		
		// 替换字体大小
		html = html.replaceAll("_fontsize_",fontsize+"");
		
		html = resetImageSize(html);
		
        return html;

	}
	
	/**
	 * Runs the same user-answer, standard-answer, analysis and sub-question steps as
	 * getViewContent, but on the answer template and without stem or options.
	 */
	public String getQstAnswerAndAnalysis(Question question, int examMode, int fontsize){
		String html = getTemplateContent("tpl_answer.html");

		// 替换试题类别
		html = html.replaceAll("_category_", null2Str(question
				.getCategoryNmae()));

		// 替换难度
		html = html.replaceAll("_difficult_", null2Str(question
				.getDifficultName()));
		
		// 替换字体大小
		html = html.replaceAll("_fontsize_",fontsize+"");
		
		// 处理用户答案
		html = dealUserAnswer(question, examMode, html);

		// 处理标准答案
		html = dealAnswer(question, html);
		
		// 处理试题分析
		html = dealAnalysis(question, html);
		
		// 处理子试题内容
		html = dealSubQuestions(question, examMode, html);
		
		html = resetImageSize(html);
		
        return html;

	}

    /**
     * 获取模板文件内容
     */
    private String getTemplateContent(String templateName) {
    	Log.v("mobile study", "试题的模板名称为：" + templateName);
    	String htmlTpl = "";
    	try {
			// On IOException the stack trace is printed and the method returns the initial empty
			// string, so callers never get null.
			htmlTpl = ResourceReader.readAssetsAsString(context, templateName);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
        return htmlTpl;
    }

    /**
     * Wraps the trimmed content in a div with a pixel font size; content must not be null because
     * trim is called on it.
     */
    public String getHtmlOption(String content, int textSize) {
        String str = "<div style=\"font-size:" + textSize + "px; \">" + content.trim() + "</div>";

        Log.i("", "html content: " + content);

        Log.i("", "html str: " + str);
        
        str = resetImageSize(str);

        return str;
    }
    
    /**
     * Uses the blank template with an empty index, so only the given content and font size are
     * filled in.
     */
    public String getOptionHtml(String content, int fontsize) {
		String html = getTemplateContent("tpl_content_blank.html");
		 
		// 替换试题序号
		html = html.replaceAll("_qstIndex_", null2Str(""));
		
		// 替换试题内容部分
		html = html.replaceAll("_content_", Matcher.quoteReplacement(null2Str(content)));
		
		// 替换字体大小
		html = html.replaceAll("_fontsize_",fontsize+"");
		
		html = resetImageSize(html);
		
		Log.i("", "html content111: " + html);
		
        return html;
    }
    
    /**
     * 改变文本中的图片大小
     */
    public String resetImageSize(String htmlContent){
    	// Jsoup.parse wraps the input in html, head and body, so the returned string is a full
    	// document even for a fragment.
    	Document doc = Jsoup.parse(htmlContent);
    	Elements imgs = doc.getElementsByTag("img");
    	
    	if(imgs.size() != 0){
    		for (Element img : imgs) {
    			// 去掉图片基础路径的前5个字符后拼接图片地址
    			String src = PaperExamActivity.imageBasePath.substring(5)+(img.attr("src"));
    			
    			BitmapFactory.Options option = getImageInfo(src);
				
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
				int width = wm.getDefaultDisplay().getWidth();
				wm.getDefaultDisplay().getHeight();
				
				float screenDensity = context.getApplicationContext().getResources().getDisplayMetrics().density;  
				String imgWidth = "100%";
				// Example: a 300 px image at density 2.0 is 600 px; on a 720 px wide screen it
				// keeps its natural size ("auto"), on a 540 px screen it is stretched to 100%. A
				// file that fails to decode reports outWidth -1 and also ends up "auto".
				if(option.outWidth*screenDensity < width){
					imgWidth = "auto";
					Log.i("", "small");
				}
				
				// Sets the width attribute on the img element, overwriting any width already in
				// the markup.
				img.attr("width", imgWidth+"");
			}
    	}
    	
    	return doc.toString();
    }
    
    /**
     * 获取图片的原始大小
     */
    public BitmapFactory.Options getImageInfo(String src){
    	final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled in and no pixel data is
		// allocated; decodeFile's return value is not needed.
		options.inJustDecodeBounds = true;
		
		// 只返回图片的宽度和高度，比较耗时
		BitmapFactory.decodeFile(src, options);
		
		return options;
    }
}
