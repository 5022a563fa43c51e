/*
 * Runs a timed exam over one paper and turns the answers into a scored result. onCreate builds the
 * views and starts a background thread that reads the paper id from the intent, checks the device
 * number with the server when not logged in locally, and loads the paper, its questions and the
 * per-title counts and labels. It then posts a message to the main-thread handler, which closes
 * the loading dialog and offers to continue or starts a fresh attempt. Buttons, gestures and the
 * question grid all move the shared currentQuestinIndex and call showQuestion, which pulls an
 * out-of-range index back. Submitting scores and saves on another thread, then opens the result
 * screen; exiting saves the elapsed time and position and broadcasts the paper id.
 */
package com.galvovex.mobile.study.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.adapter.QuestionListAdapter;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataManager;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.data.net.util.Caller;
import com.galvovex.mobile.study.entity.Category;
import com.galvovex.mobile.study.entity.ExamResult;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.ConvertUtils;
import com.galvovex.mobile.study.util.DateUtils;
import com.galvovex.mobile.study.util.IOUtils;
import com.galvovex.mobile.study.util.QstTemplateUtils;
import com.galvovex.mobile.study.util.QuestionLayoutUtils;
import com.galvovex.mobile.study.util.QuestionNavManager;
import com.galvovex.mobile.study.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exam screen that also receives gestures from the overlay in its layout. Its nested listeners and
 * the navigation manager read and change the activity's fields directly.
 */
public class PaperExamActivity extends Activity
        implements GestureOverlayView.OnGesturePerformedListener {
    /**
     * Only delegates to the superclass; nothing here rebuilds the question view or changes the
     * index.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    // region 属性
    private final String LOGTAG = PaperExamActivity.class.getSimpleName();
    /**
     * Used both as the managed-dialog id for the loading spinner and as a value compared against
     * msg.what in the handler.
     */
    private static final int DLG_LOAD_DATA = 0;
    private static final int DLG_FONT_SIZE = 1;
    private static final int MSG_LOAD_DATA_ERROR = 3;
    /**
     * Sent when the paper or its question list is missing; the handler's switch has no case for
     * it, so it only closes the loading dialog.
     */
    private static final int MSG_LOAD_DATA_EMPTY = -1;
    private TextView itemTitleTextView;
    private Context mContext;
    private Button preQstBtn;
    private Button nextQstBtn;
    private Button submitBtn;
    private Button showQuestionListBtn;
    private Button favBtn;
    private Chronometer chronometer = null;
    private Button backHomeButton;
    private TextView examNameTextView;
    private TextView currentNoTextView;
    private Paper paper;
    private String paperid;
    private ArrayList<Question> questionList;
    private Question currentQuestion;
    private LinearLayout questionContainer;
    private LinearLayout questionTable;
    private DataManager dataManager = null;
    DataProvider dataProvider = null;
    /**
     * Title id mapped to how many loaded questions carry that title id; filled by
     * initQuestionNumByTitle and passed to the layout helper in showQuestion.
     */
    Map<Long, Long> questionNumPerTitle;

    /**
     * List index mapped to a "position/total" label such as "3/5", shown in currentNoTextView.
     */
    Map<Integer, String> questionNumber;
    /**
     * Persisted under "FONT_SIZE"; replaced by the font dialog, and each question view is built
     * with the current value.
     */
    private int fontsize = 0;
    private static final int MENU_FONT_SIZE = 1;
    /**
     * Static and set from the loaded paper's id, so it holds the last paper prepared by any
     * instance; question layouts resolve images against it.
     */
    public static String imageBasePath;
    private AlertDialog dlgFontSize = null;
    /**
     * Index into Constants.fontSizeDatas that the font dialog shows as checked.
     */
    private int selectFontPosition = 0;

    /**
     * First created by onCreateDialog for the loading spinner and closed by the handler;
     * showSubmitConfirm replaces it with a scoring spinner that submitPaper closes.
     */
    private ProgressDialog progressDialog = null;
    /**
     * 记录当前的题目编号
     */
    private int currentQuestinIndex;

    QstTemplateUtils templateUtils = new QstTemplateUtils(this);

    /**
     * 手势识别类
     */
    private GestureLibrary mLibrary;

    private ScrollView containerView;
    ArrayList<HashMap<String, Object>> data = null;
    SharedPreferences preferences;

    // 从右向左滑动左进入的动画
    Animation anmiSlideLeft = null;
    // 从左向右滑动右进入的动画
    Animation anmiSlideRight = null;
    // endregion 属性

    // region 方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must set up dataProvider before loadData's thread uses it.
        // The dialog is shown after the thread starts, but the handler's message is queued on the
        // main looper and cannot run until onCreate returns, so the dialog exists before the
        // handler dismisses it.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.paper_exam_activity);

        // Sets the global server base address before prepareQuestion builds the device-check URL
        // from it.
        com.galvovex.mobile.study.util.Constants.IP_ADDRESS = "https://question-bank.example/";
        
        mContext = getApplicationContext();
        initView();
        loadData();
        showDialog(DLG_LOAD_DATA);
    }

    private void initView() {
        // Slide-left animates moving to a later question; slide-right animates moving back and
        // opening the question list.
        anmiSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_left);
        anmiSlideRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_right);

        // 题目动画层
        this.questionContainer = (LinearLayout) findViewById(R.id.questionContainer);
        this.questionTable = (LinearLayout) findViewById(R.id.questionTable);

        // 初始化手势
        GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
        gestures.addOnGesturePerformedListener(this);
        // The gesture set comes from a raw resource. If it fails to load, finish() is requested,
        // but the rest of initView still runs in this call.
        mLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
        if (!mLibrary.load()) {
            finish();
        }

        showQuestionListBtn = (Button) findViewById(R.id.showQuestionListButton);

        nextQstBtn = (Button) findViewById(R.id.exam_btn_next);
        preQstBtn = (Button) findViewById(R.id.exam_btn_pre);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        favBtn = (Button) findViewById(R.id.btn_favorite);

        chronometer = (Chronometer) findViewById(R.id.testpaperInfoElapsedTime);
        examNameTextView = (TextView) findViewById(R.id.examName);
        currentNoTextView = (TextView) findViewById(R.id.current_no);

        // Each button gets its own listener instance; BtnLinstener decides what to do from the
        // view id.
        preQstBtn.setOnClickListener(new BtnLinstener());
        nextQstBtn.setOnClickListener(new BtnLinstener());
        favBtn.setOnClickListener(new BtnLinstener());
        submitBtn.setOnClickListener(new BtnLinstener());
        showQuestionListBtn.setOnClickListener(new BtnLinstener());

        backHomeButton = (Button) findViewById(R.id.btn_back);
        backHomeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitConfirm(true);
            }
        });

        // Created here so showQuestion can give the same navigator to every question layout it
        // builds.
        this.mQuestionNavManager = new QuestionNavManagerImpl();

        dataManager = DaoFactory.getDataManager();
        dataProvider = DaoFactory.getDataProvider();
        // The provider is given this activity as its context before the loading thread queries it.
        dataProvider.setContext(this);
        preferences = getSharedPreferences("founder.mobilestudy", Context.MODE_PRIVATE);
        // Falls back to the first entry of Constants.fontSizeDatas when no size has been saved.
        fontsize = preferences.getInt("FONT_SIZE", Constants.fontSizeDatas[0]);
        Log.i("mobile study", "文字大小为：" + fontsize);

        setUpTitle();

    }

    private void loadData() {
        // prepareQuestion runs off the main thread; its results reach the UI only through handler
        // messages.
        new Thread(new Runnable() {

            @Override
            public void run() {
                prepareQuestion();

            }
        }).start();
    }

    private void setUpTitle() {
        this.itemTitleTextView = (TextView) this.findViewById(R.id.item_title);
        this.itemTitleTextView.setText(this.getString(R.string.paper_exam_title));
    }

    /**
     * Needs a "paperid" string in the launching intent's extras. It posts exactly one message in
     * every path except an uncaught exception, and that message closes the loading dialog.
     */
    private void prepareQuestion() {
        Intent i = this.getIntent();
        Bundle bundle = i.getExtras();
        paperid = bundle.getString("paperid");
        // 检查账号是否已在其他设备登录
        if (!Constants.LOCAL_LOGIN_FLAG) {
            // The URL is the base address, the "get_device_num" path from urlMap and the user's
            // id, concatenated.
            String checkUrl = new StringBuilder(Constants.IP_ADDRESS)
                    .append(Constants.urlMap.get("get_device_num"))
                    .append(Constants.user.getUserId()).toString();
            Log.d("mobile study", "getServerDeviceNum URL：" + checkUrl);
            try {
                String serverDeviceNum = IOUtils.getString(Caller.doGet(checkUrl), "utf-8");

                // A server value that differs from the local device number after trimming and
                // ignoring case stops loading. A null reply, or a WSError or IOException from the
                // request, is only logged, and loading goes on.
                if ((serverDeviceNum != null) && (!serverDeviceNum.trim().equalsIgnoreCase(Constants.deviceNum))) {
                    // Loading stops after this message, so the handler receives no finish-flag
                    // message afterwards.
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_DATA_ERROR;
                    msg.arg1 = R.string.login_other;
                    handler.sendMessage(msg);
                    return;
                }
            } catch (WSError e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

        }


        try {
            // The image path is built from the base HTML path, the paper id and an "image" folder,
            // and the list questions are then loaded for the same id.
            paper = dataProvider.getPaperById(paperid);
            if (paper != null) {
                imageBasePath = Constants.HTML_BASE_PATH + File.separator + paper.getPaperId() + File.separator + "image" + "/";
                Log.v("mobile study", "试卷测试：" + paper.getPaperId());
                Log.v("mobile study", "图片地址：" + imageBasePath);
                Log.v("mobile study", "试卷是否完成：" + paper.getFinishFlag());
                questionList = dataProvider.getQuestionListByPaperId(paperid);
                if (questionList != null) {
                    // Both lookup maps are built on this thread before the message is sent, so
                    // they are ready when the handler starts the exam.
                    initQuestionNumByTitle();
                    initQuestionCurrentNum();
                    Message msg = Message.obtain();
                    // The handler chooses between the continue prompt and a fresh start from this
                    // value.
                    msg.what = paper.getFinishFlag();
                    this.handler.sendMessage(msg);
                    return;
                }

            }
            // Closes the loading dialog when the paper or its questions are missing.
            this.handler.sendEmptyMessage(MSG_LOAD_DATA_EMPTY);

        } catch (WSError e) {
            e.printStackTrace();
            // The handler passes arg1 to getString, so the error code is used as a string resource
            // id.
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_DATA_ERROR;
            msg.arg1 = e.getErrorCode();
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Counts questions per title by scanning the whole list for each title. For example, titles A
     * and B with questions A, A, B give {A: 2, B: 1}. If the provider returns no titles, the map
     * is not rebuilt.
     */
    private void initQuestionNumByTitle() {

        ArrayList<QTypeTitle> titles = dataProvider.getPaperTitles(paperid);
        if (titles != null) {
            questionNumPerTitle = new HashMap<Long, Long>();
            for (QTypeTitle title : titles) {
                long questionNum = 0;
                for (Question question : questionList) {
                    if (question.getTitleId() == title.getTitleId()) {
                        questionNum++;
                    }
                }
                questionNumPerTitle.put(title.getTitleId(), questionNum);
            }

        }

    }

    /**
     * Labels follow the position in questionList, not the position inside a title. With 5
     * questions, index 2 gets "3/5". A question whose title id matches none of the paper's titles
     * gets no label.
     */
    @SuppressLint("UseSparseArrays")
    private void initQuestionCurrentNum() {
        questionNumber = new HashMap<Integer, String>(questionList.size());
        ArrayList<QTypeTitle> titles = dataProvider.getPaperTitles(paperid);
        for (int currectTitle = 0; currectTitle < titles.size(); currectTitle++) {
            for (int i = 0; i < questionList.size(); i++) {
                if (questionList.get(i).getTitleId() == titles.get(currectTitle).getTitleId())
                {
                    questionNumber.put(i,
                            new StringBuilder().append(i + 1).append("/")
                                    .append(questionList.size()).toString());
                }
            }
        }
    }

    /**
     * Rebuilt on every opening of the list, so the answered state of each cell matches the current
     * answers. Each title gets a heading followed by a grid of its questions, and all of them are
     * stacked in one scrolling column.
     */
    private void initQuestionTable() {
        ArrayList<QTypeTitle> titles = dataProvider.getPaperTitles(paperid);
        questionTable.removeAllViews();

        containerView = new ScrollView(this);
        LinearLayout subLayout = new LinearLayout(this);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        subLayout.setPadding(10, 0, 10, 10);
        // A running count across all titles in title order. ItemClickLinstener uses it as an index
        // into questionList, so the two line up when the list is grouped in that same title order.
        int no = 0;
        for (QTypeTitle title : titles) {

            View titleView = getLayoutInflater().inflate(
                    R.layout.question_title_name, null);

            TextView tv = (TextView) titleView
                    .findViewById(R.id.question_title_name_text);
            tv.setText(title.getTitleName());
            Log.v(LOGTAG, "qstTitle:" + title.getTitleName());
            // 初始化题目序号列表及状态，状态：是否已作答

            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

            for (Question question : questionList) {

                if (question.getTitleId() == title.getTitleId()) {
                    Map<String, Object> item = new HashMap<String, Object>();

                    item.put("qstId", question.getQstId());
                    item.put("orderId", question.getOrderid());
                    item.put("no", no++);

                    Log.v(LOGTAG,
                            "question.getUserAnswer():"
                                    + question.getUserAnswer());
                    // Only an empty string counts as unanswered; a null answer is marked "true"
                    // because "".equals(null) is false.
                    if (!"".equals(question.getUserAnswer())) {

                        item.put("checked", "true");
                    } else {
                        item.put("checked", "false");

                    }

                    items.add(item);
                }

            }

            QuestionListAdapter adapter = new QuestionListAdapter(this, items);
            GridView mGridView;
            mGridView = new MyGridView(this);

            mGridView.setAdapter(adapter);

            // A 40dp column width converted to pixels. With AUTO_FIT and STRETCH_COLUMN_WIDTH, the
            // grid fits as many columns as the width allows and widens them to fill the row.
            int columnWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics()); // Converted
            // dip into
            // pixels

            // Setting the column width
            mGridView.setColumnWidth(columnWidth);

            mGridView.setNumColumns(GridView.AUTO_FIT);
            mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            // The 4dp gap, converted to pixels, is used for both horizontal and vertical spacing.
            int horizontalSpace = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                            .getDisplayMetrics());
            // Setting horizontal spacing
            mGridView.setHorizontalSpacing(horizontalSpace);
            mGridView.setVerticalSpacing(horizontalSpace);

            mGridView.setOnItemClickListener(new ItemClickLinstener());

            subLayout.addView(titleView);
            subLayout.addView(mGridView);
        }
        containerView.addView(subLayout);
        questionTable.addView(containerView);
    }

    /**
     * 填充题目布局，用于题目切换
     */
    private void showQuestion() {
        // Callers move the index first and rely on this method to bring it back into range.
        if (questionList == null || questionList.size() <= 0) {
            return;
        }

        // The index can be -1 after moving back from the first question. It is put back to 0 with
        // a toast, and the view is not rebuilt.
        if (currentQuestinIndex < 0) {
            currentQuestinIndex++;
            Toast.makeText(PaperExamActivity.this, "已经是第一题",
                    Toast.LENGTH_SHORT).show();
        } else if (currentQuestinIndex < questionList.size()) {
            currentQuestion = questionList.get(currentQuestinIndex);
            Log.v("mobile study", "该试题的用户答案:"
                    + currentQuestion.getUserAnswer() + ".");
            // 更新收藏按钮图标
            updateFaouriteBtn();
            questionContainer.removeAllViews();
            // The number of questions that share the current question's title, passed to the
            // layout helper.
            long questionNum = questionNumPerTitle.get(currentQuestion
                    .getTitleId());
            // A new layout is built on every call with the current fontsize, so calling
            // showQuestion is also how a font change takes effect.
            QuestionLayoutUtils questionLayoutUtils = new QuestionLayoutUtils(
                    this, currentQuestion, imageBasePath, fontsize,
                    0);
            questionLayoutUtils.setCurrentQuestionNum(questionNum);
            questionLayoutUtils.setmQuestionNavManager(mQuestionNavManager);

            LinearLayout questionLayout = questionLayoutUtils.createQuestionView();
            questionContainer.addView(questionLayout);

            currentNoTextView.setText(questionNumber.get(currentQuestinIndex));

        } else {
            // With 10 questions, moving forward from index 9 gives 10, which is put back to 9 here
            // with a toast.
            currentQuestinIndex--;
            Toast.makeText(PaperExamActivity.this, "已经到最后一题",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 切换题目列表与题目内容的显示
     */
    private void showQuestionListDialog() {

        // The button's tag holds the toggle state. The first click expects the tag to already be
        // "题目列表", because this class sets it only after a toggle or a grid click.
        if (showQuestionListBtn.getTag().equals("题目列表")) {
            Log.d(LOGTAG, "showQuestionListDialog");
            showQuestionListBtn.setTag("关闭列表");
            backHomeButton.setVisibility(View.GONE);
            // The table is rebuilt before it is shown, so its answered marks match the current
            // answers.
            initQuestionTable();

            questionTable.startAnimation(anmiSlideRight);
            questionTable.setVisibility(View.VISIBLE);
            questionContainer.setVisibility(View.GONE);

        } else if (showQuestionListBtn.getTag().equals("关闭列表")) {
            showQuestionListBtn.setTag("题目列表");
            backHomeButton.setVisibility(View.VISIBLE);
            questionTable.setVisibility(View.GONE);
            questionContainer.setVisibility(View.VISIBLE);

        }

    }

    @Override
    protected void onResume() {
        Log.d(LOGTAG, "onResume");
        super.onResume();
        // Pairs with the onPause call so the analytics agent can track this screen's session.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // endregion 方法

    Thread submitPaperThread = new Thread(new Runnable() {

        // A single Thread object, so it can be started only once; showSubmitConfirm starts it
        // after showing the scoring spinner.
        @Override
        public void run() {
            submitPaper();

        }
    });

    /**
     * Runs on submitPaperThread. Scoring comes first because getExamResult also updates and saves
     * per-question statistics. The elapsed time is the current elapsed realtime minus the
     * chronometer base.
     */
    private void submitPaper() {

        ExamResult examResult = getExamResult();
        long timeWhenStopped = SystemClock.elapsedRealtime()
                - chronometer.getBase();

        examResult.paperId = paper.getPaperId();
        examResult.examDatetime = paper.getExamTime();
        examResult.paperScore = paper.getScore();
        examResult.paperTitle = paper.getTitle();
        this.dataManager.saveExamResult(examResult);

        // Marking the paper finished makes the next load go straight to a fresh attempt instead of
        // the continue prompt.
        this.paper.setExamScore(examResult.userScore);
        this.paper.setExamUseTime(timeWhenStopped);
        this.paper.setExitQstId(currentQuestinIndex);
        this.paper.setFinishFlag(Constants.EXAM_FINISH_FLAG_TRUE);
        this.dataManager.updatePaper(paper);

        Log.v("mobile study", "提交答卷，您的得分：" + examResult.userScore + ",答题时间："
                + this.chronometer.getText() + ",试卷ID：" + paperid);
        Intent intent = new Intent(this, ExamResultActivity.class);
        intent.putExtra("examResultEntity", examResult);
        intent.putExtra("paper", paper);
        // The spinner opened by showSubmitConfirm is closed here, and then this screen is replaced
        // by the result screen.
        progressDialog.dismiss();
        finish();
        startActivity(intent);

    }

    /**
     * 得到考试结果
     */
    private ExamResult getExamResult() {

        ExamResult examResult = new ExamResult();
        int userScore = 0;
        int subjectiveScore = 0;
        ArrayList<Category> categoryList = null;
        HashMap<String, Integer> categoryMap = new HashMap<String, Integer>();
        HashMap<String, Integer> userCategoryRightMap = new HashMap<String, Integer>();
        StringBuilder content = new StringBuilder();
        StringBuilder subContent;
        examResult.totalCount = this.questionList.size();
        int i = 0;
        content.append("[");
        for (Question currectQuestion : this.questionList) {
            content.append("{");
            content.append("\"id\":").append("\"").append(currectQuestion.getQstId()).append("\",");
            content.append("\"answer\":").append("\"").append(currectQuestion.getUserAnswer()).append("\"");
            // The entry is closed here because the rest of the loop body, including the closing
            // brace at the bottom, is skipped.
            if (currectQuestion.getType() == 4) {
                content.append("},");
                continue;
            }
            // 计算题目类型的总数和每类题目中答对的数目
            int currectCategoryCount = 0;
            // Counts the scored questions per category name, starting at 1 for a new name.
            if (categoryMap.get(currectQuestion.getCategoryNmae()) == null) {
                currectCategoryCount = 0;
            } else {
                currectCategoryCount = categoryMap.get(currectQuestion.getCategoryNmae());
            }
            categoryMap.put(currectQuestion.getCategoryNmae(), currectCategoryCount + 1);

            // 计算理论总分
            // 题目分值为0时按1分计
            int qScore = currectQuestion.getScore() == 0 ? 1
                    : currectQuestion.getScore();
            subjectiveScore += qScore;
            // Recreated for each scored question, so only the list from the last one is filled
            // below. If every question is type 4, the category map is empty and the result's
            // categoryList stays null.
            categoryList = new ArrayList<Category>();

            Log.v("mobile study", "试题序号：" + (++i));

            // For a question with sub-questions, no per-category correct count is kept and
            // updateStatisticsInfo is not called.
            if (currectQuestion.getHasSub() == Constants.HAS_SUB_TRUE) {
                content.append(",\"sub\":[");
                subContent = new StringBuilder();
                List<Question> subQuestionList = currectQuestion.getSubQuestions();
                int subQuestionNum = subQuestionList.size();
                if (subQuestionNum > 0) {
                    // The question's score is split evenly over its sub-questions, and the
                    // remainder is added once afterwards. For example, 10 points over 3
                    // sub-questions gives 3 per correct sub-question and a remainder of 1. The
                    // remainder is added when at least one sub-question of this question is
                    // correct.
                    int currectQuestionScore = qScore / subQuestionNum;
                    int remainScore = qScore % subQuestionNum;
                    int subRightCount = 0;
                    for (Question subQuestion : subQuestionList) {

                        Log.v("mobile study", subQuestion.getAnswer() + "="
                                + subQuestion.getUserAnswer()
                                + judgeAnswer(subQuestion));
                        if (judgeAnswer(subQuestion)) {
                            userScore += currectQuestionScore;
                            subRightCount++;
                        }
                        subContent.append("{").append("\"id\":").append("\"").append(subQuestion.getQstId()).append("\",");
                        subContent.append("\"answer\":").append("\"").append(subQuestion.getUserAnswer()).append("\"");
                        subContent.append("},");
                    }

                    if (subRightCount > 0) {
                        userScore += remainScore;
                    }
                    // rightCount goes up once per question whose sub-questions are all correct
                    // and once per correct question without sub-questions, while totalCount
                    // counts top-level questions.
                    if (subRightCount == subQuestionNum) {
                        examResult.rightCount++;
                    }
                }
                // The last sub entry's trailing comma is overwritten with the closing bracket of
                // the "sub" array.
                content.append(subContent);
                content.setCharAt(content.length() - 1, ']');
            } else {
                Log.v("mobile study", "不含子题目：" + currectQuestion.getAnswer() + "="
                        + currectQuestion.getUserAnswer()
                        + judgeAnswer(currectQuestion));
                // A correct answer raises the question's right count, its score, its category's
                // correct count and rightCount. A wrong answer raises its error count. Both are
                // then saved through updateStatisticsInfo.
                if (judgeAnswer(currectQuestion)) {
                    // 正确次数
                    currectQuestion.setUserRightCount(currectQuestion.getUserRightCount()+ 1);
                    userScore += qScore;
                    int currectUserCategoryRightCount = 0;
                    if (userCategoryRightMap.get(currectQuestion.getCategoryNmae()) == null) {
                        currectUserCategoryRightCount = 0;
                    } else {
                        currectUserCategoryRightCount = userCategoryRightMap.get(currectQuestion.getCategoryNmae());
                    }
                    userCategoryRightMap.put(currectQuestion.getCategoryNmae(),currectUserCategoryRightCount + 1);
                    examResult.rightCount++;
                } else {
                    currectQuestion.setUserErrorCount(currectQuestion.getUserErrorCount() + 1);
                }
                // 更新统计信息
                dataManager.updateStatisticsInfo(currectQuestion);
            }
            
            content.append("},");
        }
        // The comma after the last entry becomes the array's closing bracket.
        content.setCharAt(content.length() - 1, ']');
        examResult.resultContent = content.toString();
        Log.v(LOGTAG, "resultContent:" + content.toString());
        examResult.userScore = userScore;
        // The scored questions add up to unSubjectiveScore, and whatever is left of the paper
        // score goes to subjectiveScore, never below 0. With a 100-point paper and scored
        // questions worth 80, the fields are 20 and 80. With userScore 60, the rate is 60/80 =
        // 0.75; it stays unset when the sum is 0.
        examResult.subjectiveScore = ((paper.getScore() - subjectiveScore) > 0) ? paper.getScore() - subjectiveScore : 0;
        examResult.unSubjectiveScore = subjectiveScore;
        if (subjectiveScore != 0) {
            examResult.rate = (float) userScore / (float) subjectiveScore;
        }
        // The chronometer's displayed text, for example "05:23", rather than milliseconds.
        examResult.useTime = this.chronometer.getText().toString();

        // 计算每类题的得分
        for (String key : categoryMap.keySet()) {
            Category category = new Category();
            category.categoryName = key;
            category.totalCount = categoryMap.get(key);
            category.rightCount = (userCategoryRightMap.get(key) == null) ? 0
                    : userCategoryRightMap.get(key);
            categoryList.add(category);
        }
        examResult.categoryList = categoryList;
        examResult.wrongCount = examResult.totalCount - examResult.rightCount;
        return examResult;
    }

    /**
     * Compares after trimming and ignoring case, so " a " matches "A". A missing or empty correct
     * answer never matches, even if the user's answer is also empty.
     */
    private boolean judgeAnswer(Question question) {
        String currectAnswer = question.getAnswer();
        String userCurrentAnswer = question.getUserAnswer();
        if (currectAnswer == null || "".equals(currectAnswer)) {
            return false;
        }
        if (userCurrentAnswer == null) {
            return false;
        }
        return currectAnswer.trim().equalsIgnoreCase(userCurrentAnswer.trim());
    }

    /**
     * OK shows a non-cancelable-looking spinner and starts the submit thread; submitPaper later
     * dismisses that spinner.
     */
    protected void showSubmitConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                this.getResources().getString(R.string.exam_submit_confirm_text))
                .setTitle("提示");
        builder.setPositiveButton(R.string.alert_ok_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        progressDialog = ProgressDialog.show(PaperExamActivity.this,
                                "请稍等...", "正在计算成绩...", true);
                        submitPaperThread.start();

                    }
                });
        builder.setNegativeButton(R.string.alert_cancle_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                });

        builder.create().show();

    }

    /**
     * 收藏和取消收藏功能的执行
     */
    private void dealFavourite() {

        // Any flag above 0 counts as favorited. The in-memory question and the stored record are
        // both changed before the button is refreshed.
        if (currentQuestion.getFavoriteFlag() > 0) {
            Toast.makeText(PaperExamActivity.this, R.string.fav_remove, Toast.LENGTH_SHORT).show();
            currentQuestion.setFavoriteFlag(Constants.FAVOURITE_FALSE);
            this.dataManager.setFavourite(currentQuestion, Constants.FAVOURITE_FALSE);
        } else {
            Toast.makeText(PaperExamActivity.this, R.string.fav_add, Toast.LENGTH_SHORT).show();
            currentQuestion.setFavoriteFlag(Constants.FAVOURITE_TRUE);
            this.dataManager.setFavourite(currentQuestion, Constants.FAVOURITE_TRUE);
        }

        updateFaouriteBtn();
    }

    /**
     * 更新用户收藏按钮
     */
    private void updateFaouriteBtn() {
        // Only FAVOURITE_FALSE shows the add icon and text; any other value shows the remove
        // state.
        if (currentQuestion.getFavoriteFlag() == Constants.FAVOURITE_FALSE) {
            favBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_b_favourite), null, null);
            favBtn.setText("收藏");
        } else {
            favBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_b_unfavourite), null, null);
            favBtn.setText("取消收藏");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through the same exit confirmation as the on-screen back button, with homeflag
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitConfirm(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Continue resumes from the saved time and question; the negative button discards the saved
     * state and starts over.
     */
    protected void showContinueConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                this.getResources().getString(R.string.exam_start_text))
                .setTitle("提示");
        builder.setPositiveButton(R.string.exam_continue_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        continueExam();

                    }
                });
        builder.setNegativeButton(R.string.exam_new_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        newExam();

                    }
                });

        builder.create().show();

    }

    private void continueExam() {
        // Setting the base back by the saved time makes the chronometer resume from it. For
        // example, with 120000 ms saved, the base is now minus 120000 and the display starts at
        // 02:00.
        long baseTime = SystemClock.elapsedRealtime() - paper.getExamUseTime();
        chronometer.setBase(baseTime);
        chronometer.start();
        // Returns to the question index saved by the last exit or submit.
        this.currentQuestinIndex = paper.getExitQstId();
        showQuestion();
    }

    private void newExam() {
        // Clears the stored exam state for this paper id and blanks every answer in memory, so the
        // grid shows all questions as unanswered. The exam time is stamped, the chronometer starts
        // at zero and the first question is shown.
        this.dataManager.clearPaperExamState(ConvertUtils.getInt(paperid));
        for (Question q : this.questionList) {
            q.setUserAnswer("");
        }
        String currentTime = DateUtils.getFormatDate("yyyy-MM-dd HH:mm");
        paper.setExamTime(currentTime);
        this.chronometer.setBase(SystemClock.elapsedRealtime());
        this.chronometer.start();
        currentQuestinIndex = 0;
        showQuestion();

    }

    protected void showExitConfirm(final boolean homeflag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.exam_exit_confirm))
                .setTitle("提示");
        builder.setPositiveButton(R.string.alert_ok_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();

                        // When the paper loaded, the elapsed time and position are stored with the
                        // unfinished flag, so the next load offers to continue.
                        if (paper != null) {
                            long timeWhenStopped = SystemClock.elapsedRealtime()
                                    - chronometer.getBase();// 计算当前已完成考试用时，退出时保存
                            Log.v("mobile study", "本次考试耗时：" + timeWhenStopped);
                            paper.setExamUseTime(timeWhenStopped);
                            paper.setExitQstId(currentQuestinIndex);
                            paper.setFinishFlag(Constants.EXAM_FINISH_FLAG_FALSE);
                            dataManager.updatePaper(paper);
                        }
                        // Broadcasts the paper id through the application context whether or not a
                        // paper was loaded, then closes the screen.
                        Intent i = new Intent();
                        i.putExtra("paperid", paperid);
                        i.setAction("com.galvovex.action.paper");
                        mContext.sendBroadcast(i);

                        PaperExamActivity.this.finish();
                    }
                });
        builder.setNegativeButton(R.string.alert_cancle_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

        try {
            // Only the best prediction is used, and only when its score is above 1.0. A "next"
            // gesture lowers the index with the slide-right animation, and "previous" raises it
            // with slide-left.
            ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
            // We want at least one prediction
            if (predictions.size() > 0) {

                Prediction prediction = predictions.get(0);
                // We want at least some confidence in the result
                if (prediction.score > 1.0) {
                    if (prediction.name.equals("next")) {
                        currentQuestinIndex--;

                        if (currentQuestinIndex >= 0
                                && currentQuestinIndex < questionList.size()) {
                            questionContainer.startAnimation(anmiSlideRight);
                        }
                        showQuestion();

                    } else if (prediction.name.equals("previous")) {
                        currentQuestinIndex++;

                        if (currentQuestinIndex >= 0
                                && currentQuestinIndex < questionList.size()) {
                            questionContainer.startAnimation(anmiSlideLeft);
                        }
                        showQuestion();
                    }

                }
            }
        } catch (Exception e) {
            // Exceptions are only logged. For example, a gesture made before loading finishes
            // fails on the still-null questionList.
            e.printStackTrace();
        }

    }

    // region 嵌套类
    class BtnLinstener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Ignores every button until at least one question has loaded.
            if (questionList == null || questionList.size() < 1) {
                return;
            }
            int id = v.getId();
            if (id == R.id.exam_btn_pre) {
                mQuestionNavManager.showPrevQuestion();

            } else if (id == R.id.exam_btn_next) {
                mQuestionNavManager.showNextQuestion();

            } else if (id == R.id.btn_submit) {
                showSubmitConfirm();

            } else if (id == R.id.btn_favorite) {
                dealFavourite();

            } else if (id == R.id.showQuestionListButton) {
                showQuestionListDialog();
            }
        }

    }

    class ItemClickLinstener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {

            Log.d("mobile study", "click");

            // The tapped cell's tag is the adapter's view holder, and its no field is used
            // directly as the question index.
            QuestionListAdapter.ItemViewHolder holder = (QuestionListAdapter.ItemViewHolder) v.getTag();

            Log.d("mobile study", "orderid:" + holder.no);
            // Does what the list-closing branch of showQuestionListDialog does, including
            // resetting the tag, so the next button press opens the list again.
            questionContainer.setVisibility(View.VISIBLE);
            questionTable.setVisibility(View.GONE);
            backHomeButton.setVisibility(View.VISIBLE);
            showQuestionListBtn.setTag("题目列表");

            currentQuestinIndex = holder.no;
            showQuestion();

        }
    }

    /**
     * Assigned in initView and shared with every question layout built by showQuestion.
     */
    private QuestionNavManager mQuestionNavManager;

    /**
     * Each move first changes the index, animates only if the new index is in range, and leaves
     * the bounds handling to showQuestion.
     */
    class QuestionNavManagerImpl implements QuestionNavManager {

        @Override
        public void showNextQuestion() {

            currentQuestinIndex++;

            if (currentQuestinIndex >= 0
                    && currentQuestinIndex < questionList.size()) {
                questionContainer.startAnimation(anmiSlideLeft);
            }
            if (currentQuestion.getType() == 2) {
                if (currentQuestion.getUserAnswer() == null
                        || "".equals(currentQuestion.getUserAnswer())) {

                }
            }

            showQuestion();
        }

        @Override
        public void showPrevQuestion() {

            currentQuestinIndex--;

            if (currentQuestinIndex >= 0
                    && currentQuestinIndex < questionList.size()) {
                questionContainer.startAnimation(anmiSlideRight);
            }

            showQuestion();
        }

        @Override
        public void showAnswer() {

        }

    }

    // endregion 嵌套类
    /*
     * 处理异步显示
     */
    private Handler handler = new Handler() {
        // Created during construction on the main thread, so messages posted from the loading
        // thread run on the UI thread. Every message sets the exam name once a paper exists and
        // closes the loading dialog before the switch.
        public void handleMessage(Message msg) {
            Log.v("mobile study", "handle消息：" + msg);
            if (paper != null) {
                examNameTextView.setText(paper.getTitle());
            }
            progressDialog.dismiss();

            switch (msg.what) {
                // msg.what carries either a dialog id or the paper's finish flag from
                // prepareQuestion. Flag 0 shares the value of DLG_LOAD_DATA and opens the
                // continue-or-restart prompt. Flag 1 starts a fresh exam. A finish flag equal to 3
                // would be read as a load error. MSG_LOAD_DATA_EMPTY, sent when the paper or its
                // questions are missing, only closes the dialog.
                case DLG_LOAD_DATA:
                    showContinueConfirm();
                    break;
                case Constants.EXAM_FINISH_FLAG_TRUE:
                    newExam();
                    break;

                case MSG_LOAD_DATA_ERROR:
                    
                    // When the account is active on another device, the login screen is opened
                    // with "LOGOFF" set to "true"; other errors only show the message.
                    if (msg.arg1 == R.string.login_other) {
                        Toast.makeText(getApplicationContext(),
                                getString(msg.arg1),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PaperExamActivity.this, LoginActivity.class);
                        intent.putExtra("LOGOFF", "true");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(msg.arg1),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    // region 菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single menu entry opens the font-size chooser.
        menu.add(0, MENU_FONT_SIZE, 0, "字体大小").setIcon(R.drawable.menu_setting);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_FONT_SIZE:
                // Preselects the entry equal to the current font size; if no entry matches, the
                // previous position is kept.
                for (int i = 0; i < Constants.fontSizeDatas.length; i++) {
                    if (Constants.fontSizeDatas[i] == fontsize) {
                        selectFontPosition = i;
                        break;
                    }
                }
                showDialog(DLG_FONT_SIZE);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Kept in progressDialog so the handler can dismiss it when loading ends.
            case DLG_LOAD_DATA:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("请稍等...");
                progressDialog.setMessage("正在加载数据...");
                progressDialog.setIndeterminate(true);
                dialog = progressDialog;
                break;
            case DLG_FONT_SIZE:
                dlgFontSize = new AlertDialog.Builder(this)
                        .setTitle("选择字体大小")
                        .setSingleChoiceItems(Constants.dlgFountSize,
                                selectFontPosition,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // The chosen size is saved under the same preferences file
                                        // and "FONT_SIZE" key that initView reads, and the current
                                        // question is rebuilt with it.
                                        selectFontPosition = which;
                                        fontsize = Constants.fontSizeDatas[which];
                                        preferences = getSharedPreferences("founder.mobilestudy", Context.MODE_PRIVATE);
                                        preferences.edit().putInt("FONT_SIZE", fontsize).commit();
                                        dlgFontSize.dismiss();

                                        showQuestion();
                                    }
                                }).create();

                dialog = dlgFontSize;
                break;

            default:
                break;
        }

        return dialog;
    }
    // endregion 菜单
}
