/*
 * Collects integer codes in separate groups: page object kinds from hit testing, link kinds and
 * link layout modes, hit-test text units, form input and input-value kinds, exercise subject and
 * option kinds, writing modes, chapter types, and exercise types, item kinds and models. Every
 * group starts at zero except the link layout modes, which run from 3 to 6 after the link kinds 0
 * to 2. Values from different groups therefore overlap and mean something only together with their
 * group.
 */
package com.syteria.kernel.epublib;

public class QzeConstants {
	
	//HitTestResult每个章节的渲染命中测试所得到的数据：
	public static final int DKE_PAGEOBJ_UNKNOWN = 0;
	/**
	 * Page object kinds run from 0 to 17 with no gaps, and 0 is the unknown kind.
	 */
	public static final int DKE_PAGEOBJ_TEXT = 1;
	public static final int DKE_PAGEOBJ_IMAGE = 2;
	public static final int DKE_PAGEOBJ_STATICIMAGE = 3;
	public static final int DKE_PAGEOBJ_FOOTNOTE = 4;
	public static final int DKE_PAGEOBJ_INTERACTIVEIMAGE = 5;
	public static final int DKE_PAGEOBJ_CROSSPAGE = 6;
	public static final int DKE_PAGEOBJ_GALLERY = 7;
	public static final int DKE_PAGEOBJ_GRAPH = 8;
	public static final int DKE_PAGEOBJ_PATH = 9;
	public static final int DKE_PAGEOBJ_INVISIBLE = 10;
	public static final int DKE_PAGEOBJ_BLOCK = 11;
	public static final int DKE_PAGEOBJ_TABLE = 12;
	/**
	 * VIDEO 13, AUDIO 14 and BGIMAGE 15 share their numbers with QzVideoInfo's CTRL, NOCTRL and
	 * FULLSCREEN playback types, so a bare 13 to 15 cannot show which set it comes from.
	 */
	public static final int DKE_PAGEOBJ_VIDEO = 13;
	public static final int DKE_PAGEOBJ_AUDIO = 14;
	public static final int DKE_PAGEOBJ_BGIMAGE = 15;
	public static final int DKE_PAGEOBJ_EDU_TEST = 16;
	public static final int DKE_PAGEOBJ_EDU_EXAM = 17;
	
	/**
	 * 命中测试对应的链接的类型：未知
	 */
	public static final int DKE_LINK_UNKNOWN = 0;	
	/**
	 * 命中测试对应的链接的类型：URL
	 */
	public static final int DKE_LINK_URL = 1;
	/**
	 * 命中测试对应的链接的类型：锚点
	 */
	public static final int DKE_LINK_ANCHOR = 2;
	
	/**
	 * These continue the numbering of the link kinds instead of restarting at zero, so the values
	 * 3 to 6 never collide with DKE_LINK_UNKNOWN, DKE_LINK_URL or DKE_LINK_ANCHOR.
	 */
	public static final int RDE_LINK_LAYOUT_AUTO = 3;  //默认
	public static final int RDE_LINK_LAYOUT_INDIVIDUAL = 4;  //XHTML标准定义链接的方式
	public static final int RDE_LINK_LAYOUT_FULL = 5;  //全网全景构建链接的方式
	public static final int RDE_LINK_LAYOUT_CLICK_FULL = 6;  //Debug调试的方式(点击到哪里全景构建哪里的链接，可以无限添加，直到内存中形成所有链接为止)
	
	
	
	
	/**
	 * 命中测试的对应文本类型：未知
	 */
	public static final int DKE_HITTEST_TEXT_UNKNOWN = 0;
	/**
	 * 命中测试的对应文本类型：句子
	 */
	public static final int DKE_HITTEST_TEXT_SENTENCE = 1;
	/**
	 * 命中测试的对应文本类型：单词
	 */
	public static final int DKE_HITTEST_TEXT_WORD = 2;
	
	/**
	 * 交互表单对象
	 */
	public static final int DKE_INPUT_UNKNOWN = 0;
	/**
	 * 交互表单对象类型：勾选框
	 */
	public static final int DKE_INPUT_CHECKBOX = 1;
	/**
	 * 交互表单对象类型：单选框
	 */
	public static final int DKE_INPUT_RADIO = 2;
	/**
	 * 交互表单对象类型：重置按钮
	 */
	public static final int DKE_INPUT_RESET = 3;
	/**
	 * 交互表单对象类型：下拉框
	 */
	public static final int DKE_INPUT_SELECT = 4;
	/**
	 * 交互表单对象类型：确认按钮
	 */
	public static final int DKE_INPUT_SUBMIT = 5;

	
	/**
	 * 交互表单对象，填空的输入值的类型
	 */
	public static final int DKE_INPUTVALUE_UNKNOWN = 0;
	/**
	 * 交互表单对象，填空的输入值的类型：判断题的勾选
	 */
	public static final int DKE_INPUTVALUE_JUDGMENT_TICK = 1;
	/**
	 * 交互表单对象，填空的输入值的类型：判断题的打叉
	 */
	public static final int DKE_INPUTVALUE_JUDGMENT_CROSS = 2;
	/**
	 * 交互表单对象，填空的输入值的类型：填空题的填写
	 */
	public static final int DKE_INPUTVALUE_STRING = 3;
	
	
	/**
	 * 流式排版的题目，未知类型
	 */
	public static final int DKE_EXERCISE_SUBJECT_UNKNOWN  =0; 
	/**
	 * 流式排版的题目，单选题
	 */
	public static final int DKE_EXERCISE_SUBJECT_SINGLECHOICE = 1;
	/**
	 * 流式排版的题目，多选题
	 */
	public static final int DKE_EXERCISE_SUBJECT_MULTICHOICE = 2;
	/**
	 * 流式排版的题目，判断题
	 */
	public static final int DKE_EXERCISE_SUBJECT_JUDGMENT = 3;
	/**
	 * 流式排版的题目，填空题
	 */
	public static final int DKE_EXERCISE_SUBJECT_CLOZE = 4;
	
	/**
	 * 流式排版的题目，选项，未知类型
	 */
	public static final int DKE_EXERCISE_INPUT_UNKNOWN = 0;
	/**
	 * 流式排版的题目，选项，单选题选项
	 */
	public static final int DKE_EXERCISE_INPUT_SCHOICE = 1;
	/**
	 * 流式排版的题目，选项，多选题选项
	 */
	public static final int DKE_EXERCISE_INPUT_MCHOICE = 2;
	/**
	 * 流式排版的题目，选项，判断题选项
	 */
	public static final int DKE_EXERCISE_INPUT_JUDGEMENT = 3;
	/**
	 * 流式排版的题目，选项，填空题选项
	 */
	public static final int DKE_EXERCISE_INPUT_CLOZE = 4;
	
	//vertical writing mode
	/*Horizontal-top-to-buttom (horizontal writing. ) */
	public static final int DKE_WRITING_MODE_HTB = 0;
	/*Vertical-right-to-left(vertical writing; east asian) */
	public static final int DKE_WRITING_MODE_VRL = 1;
	/*Vertical-left-to-right(vertical writing; mongolian/manchu. ) */
	public static final int DKE_WRITING_MODE_VLR = 2;
	
	//Chaper Type
	
	public static final int DKE_CHAPTER_UNKNOWN = 0;
	/**
	 * Chapter types run from 0 to 6 with unknown at 0, and QzeBook.getChapterType returns an int
	 * that can be compared with these.
	 */
	public static final int DKE_CHAPTER_NORMAL = 1;
	public static final int DKE_CHAPTER_FULLSCREEN = 2;
	public static final int DKE_CHAPTER_FITWINDOW = 3;
	public static final int DKE_CHAPTER_FULLSCREEN_INTERACTIVE = 4;
	public static final int DKE_CHAPTER_FULLSCREEN_SPREAD_LEFT = 5;
	public static final int DKE_CHAPTER_FULLSCREEN_SPREAD_RIGHT = 6;
	
	
	/**
	 * Unlike the DKE_EXERCISE_SUBJECT codes, where unknown is 0, these count from 0 with UNKNOW
	 * last at 6. The same question kind therefore has different numbers in the two sets: single
	 * choice is 0 here and 1 there, and cloze is 3 here and 4 there.
	 */
	public static final int QZE_EXERCISE_TYPE_SINGLECHOICE = 0;
	public static final int QZE_EXERCISE_TYPE_MULTICHOICE = 1;
	public static final int QZE_EXERCISE_TYPE_JUDGMENT = 2;
	public static final int QZE_EXERCISE_TYPE_CLOZE = 3;
	public static final int QZE_EXERCISE_TYPE_EXPLAIN = 4;
	public static final int QZE_EXERCISE_TYPE_WIRESPLICE = 5;
	public static final int QZE_EXERCISE_TYPE_UNKNOW = 6;
	
	/**
	 * ITEM is 0 and OPTION is 1; this two-value code is separate from the exercise type numbers
	 * above.
	 */
	public static final int QZE_EXERCISE_WIRESPLICE_ITEM = 0;

	public static final int QZE_EXERCISE_WIRESPLICE_OPTION = 1;

	
	/**
	 * Models also put UNKNOW last, at 5, so code that maps these must not treat 0 as unknown,
	 * since 0 is POP_QUIZ.
	 */
	public static final int QZE_EXERCISE_MODEL_POP_QUIZ = 0;
	public static final int QZE_EXERCISE_MODEL_PRACTICE = 1;
	public static final int QZE_EXERCISE_MODEL_EXAM = 2;
	public static final int QZE_EXERCISE_MODEL_SURVERYS = 3;
	public static final int QZE_EXERCISE_MODEL_PSYCH = 4;
	public static final int QZE_EXERCISE_MODEL_UNKNOW = 5;
	

}
