/*
 * Builds the Android view for one exam question and records the user's answers. createQuestionView
 * inflates the question layout and renders the stem as HTML in a WebView. It then lists
 * sub-questions, each with its own option rows, or lists the options directly, and adds a text box
 * for type 4. A tap on an option row goes to onOptionSelect, which rewrites the question's answer
 * string, saves it through the DataManager and redraws the icons of that option group. Answer
 * handling and icon choice branch on the type of the question given to the constructor, so
 * sub-questions follow their parent's type.
 */
package com.galvovex.mobile.study.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataManager;
import com.galvovex.mobile.study.entity.Option;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.view.MyWebViewClient;
import com.galvovex.mobile.study.view.MyWebview;

import java.util.ArrayList;

public class QuestionLayoutUtils {

    private final String LOGTAG = QuestionLayoutUtils.class.getSimpleName();
    private Context ctx;
    private Question currentQuestion;
    private String imageBasePath;
    private int fontsize;
    private QstTemplateUtils templateUtils;
    private DataManager dataManager;
    private QuestionNavManager mQuestionNavManager;
    /**
     * Mode 3 makes a single-choice or true/false pick on a non-compound question call showAnswer
     * on the navigation manager.
     */
    private int examMode;

    public QuestionLayoutUtils(Context ctx, Question currentQuestion,String imageBasePath,int fontsize,int examMode) {
        this.ctx = ctx;
        this.currentQuestion = currentQuestion;
        this.imageBasePath = imageBasePath;
        this.fontsize = fontsize;
        this.examMode = examMode;
        templateUtils = new QstTemplateUtils(ctx);
        dataManager = DaoFactory.getDataManager();
        // A type of 0 is replaced on the shared Question object itself, so callers see type 4
        // afterwards and createQuestionView adds the answer box.
        if(currentQuestion.getType()==0)
            currentQuestion.setType(4);			//如果没有类型，默认为填空题
    }

    /**
     * Passes the number on to the template helper; for compound questions, showSubQuestionView
     * later overwrites it with the sub-question count.
     */
    public void setCurrentQuestionNum(long currentQuestionNum) {
        if (templateUtils != null) {
            templateUtils.setCurrentQuestionNum(currentQuestionNum);
        }
    }

    public LinearLayout createQuestionView(){
        final LinearLayout qstLayout = (LinearLayout) View.inflate(ctx,R.layout.question_item, null);

        TextView questionTypeTextView = (TextView) qstLayout.findViewById(R.id.question_type);
        questionTypeTextView.setText(currentQuestion.getTitleName());

        final WebView questionWebView = (WebView) qstLayout.findViewById(R.id.question_content_view);

        questionWebView.setWebViewClient(new MyWebViewClient());

        String qstContent = templateUtils.getQstContent(currentQuestion, 0,fontsize);

        // The image base path is the base URL, so relative image references in the generated HTML
        // resolve against it.
        questionWebView.loadDataWithBaseURL(imageBasePath, qstContent,"text/html", "utf-8", null);

        // 获取选项
        final LinearLayout contentLayout = (LinearLayout) qstLayout.findViewById(R.id.contentLayout);
        // A compound question gets one block per sub-question in contentLayout; any other question
        // gets its option rows there directly, and updateChoiceState later walks that layout.
        if(currentQuestion.getHasSub() == Constants.HAS_SUB_TRUE){
            showSubQuestionView(currentQuestion,contentLayout);
        }
        else{
            createOptionView(currentQuestion,contentLayout);
        }

        if(currentQuestion.getType() == 4){//填空/简答题
            createAnswerView(currentQuestion,qstLayout);
        }

        return qstLayout;
    }

    /*
     * 填空题答案区域
     */
    private void createAnswerView(final Question qst, final LinearLayout qstLayout){
        final EditText answerContent = (EditText) qstLayout.findViewById(R.id.question_answer_content_et);
        answerContent.setVisibility(View.VISIBLE);
        // The stored answer is filled in before the watcher is attached, so loading it does not
        // trigger a save.
        answerContent.setText(qst.getUserAnswer());
        answerContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the full text into the question and saves it, so the store
                // holds the latest text after every keystroke.
                qst.setUserAnswer(answerContent.getText().toString());
                dataManager.updateUserAnswer(qst,qst.getUserAnswer());
            }
        });
    }

    /*
     * 显示复合题的列表
     */
    private void showSubQuestionView(final Question qst, LinearLayout contentLayout){
        ArrayList<Question> subList = qst.getSubQuestions();
        templateUtils.setCurrentQuestionNum(subList.size());
        // Clearing first leaves contentLayout holding only the generated sub-question views.
        contentLayout.removeAllViews();

        for(final Question subQst : subList){
            final WebView questionWebView = new WebView(ctx);

            questionWebView.setWebViewClient(new MyWebViewClient());

            String qstContent = templateUtils.getSubQstContent(subQst,0,fontsize);
            questionWebView.loadDataWithBaseURL(imageBasePath, qstContent,"text/html", "utf-8", null);

            contentLayout.addView(questionWebView);

            // Each sub-question gets its own option container, so a tap redraws only that
            // sub-question's rows.
            final LinearLayout optionLayout = new LinearLayout(ctx);
            optionLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            optionLayout.setLayoutParams(params);

            createOptionView(subQst,optionLayout);

            contentLayout.addView(optionLayout);
        }
    }

    /*
     * 创建选项区域
     */
    private void createOptionView(final Question qst, final LinearLayout optionLayout){

        // True/false questions get two fixed labels written into options A and B before the option
        // list is read.
        if (qst.getType() == 3){
            qst.setOptionA("正确");
            qst.setOptionB("错误");
        }

        ArrayList<Option> options = qst.getOptions();
        for (Option option : options) {
            final LinearLayout optionRow = (LinearLayout) View.inflate(ctx,R.layout.choose_item, null);

            final ImageView iconView = (ImageView) optionRow.findViewById(R.id.choice_icon);

            final TextView wrapContentTextView = (TextView) optionRow.findViewById(R.id.choice_text);

            final MyWebview contentView = (MyWebview)optionRow.findViewById(R.id.choice_content);

            MyWebViewClient webViewClient = new MyWebViewClient();

            contentView.setWebViewClient(webViewClient);

            iconView.setPadding(0, 0, 10, 0);
            iconView.setImageDrawable(ctx.getResources().getDrawable(getOptionIcon(option.getIndex(),qst)));
            // updateChoiceState reads this option index back from the tag to pick each row's icon.
            iconView.setTag(option.getIndex());

            contentView.setFocusable(false);
            contentView.setmTextView(wrapContentTextView);
            Log.d(LOGTAG,"option:"+option.getContent());
            // Rows show content in the form index, dot, text, except true/false rows, which show
            // only the label.
            String optionContent = option.getIndex()+"."+option.getContent();
            if (qst.getType() == 3)
                optionContent = option.getContent();

            optionRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionSelect(iconView, option.getIndex(), optionLayout, qst);
                }
            });
            // The text view has its own listener, so a tap on it selects the option just as a tap
            // elsewhere on the row does.
            wrapContentTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onOptionSelect(iconView, option.getIndex(), optionLayout, qst);
                }
            });

            contentView.loadDataWithBaseURL(imageBasePath, templateUtils.getHtmlOption(optionContent, fontsize),
                    "text/html", "utf-8", null);

            optionLayout.addView(optionRow);
        }
    }

    /*
     * 选择选项
     */
    private void onOptionSelect(ImageView iconView, String optionIndex,LinearLayout parentView,Question qst) {
        // Branches on the parent question's type, not on qst's type, so sub-questions are handled
        // as their parent's type.
        if(currentQuestion.getType() == 1 || currentQuestion.getType() == 3){//单选题或判断题

            //保存答案
            if (currentQuestion.getType() == 3){
                // True/false answers are stored as label text rather than as the index: A maps to
                // the first label and any other index to the second, and getOptionIcon matches
                // them with contains.
                qst.setUserAnswer(optionIndex.equals("A")?"正确":"错误");
            }
            else
                qst.setUserAnswer(optionIndex);
            dataManager.updateUserAnswer(qst,qst.getUserAnswer());
            //更新UI
            updateChoiceState(parentView,qst);
            //手动阅卷模式直接显示答案
            if(examMode==3&&currentQuestion.getHasSub()==Constants.HAS_SUB_FALSE){
                // mQuestionNavManager must be set through setmQuestionNavManager before a pick is
                // made in mode 3.
                mQuestionNavManager.showAnswer();
            }
            else if(examMode == 0){	//练习模式（封闭）
                if(currentQuestion.getHasSub() == Constants.HAS_SUB_TRUE)//复合题则不做处理
                    return;
            }
        }else if(currentQuestion.getType() == 2){//多选题
            StringBuffer userAnswer = new StringBuffer(qst.getUserAnswer());
            // Toggles one character: with answer "AC", tapping C finds position 1 and leaves "A";
            // tapping B appends it to give "ACB", which is sorted below to "ABC". Indices are
            // assumed to be one character long.
            int pos = userAnswer.indexOf(optionIndex);
            if(pos >= 0){
                userAnswer.deleteCharAt(pos);
            }else{
                userAnswer.append(optionIndex);
            }
            //对答案排序
            qst.setUserAnswer(sortAnswer(userAnswer.toString()));
            dataManager.updateUserAnswer(qst,qst.getUserAnswer());
            //更新UI
            updateChoiceState(parentView, qst);

        }else{//其他题型
            // Any other type toggles the index in the same way as multiple choice.
            StringBuffer userAnswer = new StringBuffer(qst.getUserAnswer());
            int pos = userAnswer.indexOf(optionIndex);
            if(pos >= 0){
                userAnswer.deleteCharAt(pos);
            }else{
                userAnswer.append(optionIndex);
            }
            //对答案排序
            qst.setUserAnswer(sortAnswer(userAnswer.toString()));
            dataManager.updateUserAnswer(qst,qst.getUserAnswer());
            //更新UI
            updateChoiceState(parentView, qst);

        }

    }

    /*
     * 对答案排序
     */
    private String sortAnswer(String answer){
        // Bubble sort by character code, so "CBA" becomes "ABC"; an empty answer returns an empty
        // string.
        char [] charArr = answer.toCharArray();
        int [] arr = new int[charArr.length];
        for(int i = 0;i < charArr.length;i++){
            arr[i] = charArr[i];
        }
        for (int x = 0; x < arr.length; x++) {
            for (int y = 0; y < arr.length - x - 1; y++) {
                if (arr[y] > arr[y + 1]) {
                    final int temp = arr[y];
                    arr[y] = arr[y + 1];
                    arr[y + 1] = temp;
                }
            }
        }
        StringBuilder sb = new StringBuilder(charArr.length);
        for(int i = 0;i < arr.length;i++){
            sb.append((char)arr[i]);
        }
        return sb.toString();
    }

    /*
     * 更新选项状态
     */
    private void updateChoiceState(LinearLayout parentView,Question qst){
        // Assumes every child of parentView is an option row whose first child is the icon view,
        // carrying its option index as its tag.
        int rowCount = parentView.getChildCount();
        for(int i= 0;i<rowCount;i++){
            LinearLayout tempLayout = (LinearLayout)parentView.getChildAt(i);
            ImageView iconView = (ImageView)(tempLayout.getChildAt(0));
            String tag = iconView.getTag().toString();
            iconView.setImageDrawable(ctx.getResources().getDrawable(getOptionIcon(tag,qst)));
        }
    }

    /*
     * 获取选项图标
     */
    private int getOptionIcon(String answer,Question qst){
        // Single choice selects only an exact match with the stored answer.
        if(currentQuestion.getType() == 1){ //单选
            return answer.equals(qst.getUserAnswer())?R.drawable.select:R.drawable.not_select;
        }else if(currentQuestion.getType() == 3){ //判断
            // Index A is selected when the answer holds the first label, and B when it holds the
            // second.
            if((qst.getUserAnswer().contains("正确") && answer.equals("A"))
                    || (qst.getUserAnswer().contains("错误") && answer.equals("B")))
                return R.drawable.select;
            else
                return R.drawable.not_select;
        }
        else if(currentQuestion.getType() == 2){//多选
            // Multiple choice checks a row when its index appears anywhere in the answer; for
            // example, "AC" checks A and C.
            return qst.getUserAnswer().contains(answer)?R.drawable.checked:R.drawable.uncheckd;
        }else if(currentQuestion.getType() == 4){//填空/简答
            return qst.getUserAnswer().contains(answer)?R.drawable.checked:R.drawable.uncheckd;
        }
        // Any other type shows every row as unselected.
        return R.drawable.not_select;
    }

    public void setmQuestionNavManager(QuestionNavManager mQuestionNavManager) {
        this.mQuestionNavManager = mQuestionNavManager;
    }
}
