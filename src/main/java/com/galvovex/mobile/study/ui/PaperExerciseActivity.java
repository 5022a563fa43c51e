/*
 * Shows a paper's questions, or a category's favourite questions, one at a time for practice, with
 * answers, favourites and a font size setting. onCreate shows a loading dialog and wires the
 * views, then a background thread optionally checks the device number with the server, fetches the
 * question list and counts questions per title. That thread posts a message to the handler on the
 * main thread, which closes the dialog and either renders the first question or shows an error and
 * finishes. Buttons and gestures go through QuestionNavManagerImpl, which moves
 * currentQuestinIndex and calls showQuestion to rebuild the view. The answer panel is filled into
 * a WebView on request.
 */
package com.galvovex.mobile.study.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataManager;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.data.net.util.Caller;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.IOUtils;
import com.galvovex.mobile.study.util.QstTemplateUtils;
import com.galvovex.mobile.study.util.QuestionLayoutUtils;
import com.galvovex.mobile.study.util.QuestionNavManager;
import com.galvovex.mobile.study.view.MyWebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试卷模式展示
 */
public class PaperExerciseActivity extends Activity implements
        GestureOverlayView.OnGesturePerformedListener {

    private final String LOGTAG = PaperExerciseActivity.class.getSimpleName();
    /**
     * Dialog ids and message codes are separate value spaces, so DLG_LOAD_DATA and
     * MSG_LOAD_DATA_SUCCESS can both be 0.
     */
    private static final int DLG_LOAD_DATA = 0;
    private static final int MSG_LOAD_DATA_SUCCESS = 0;
    private static final int MSG_LOAD_DATA_ERROR = 1;
    private static final int MENU_FONT_SIZE = Menu.FIRST;
    private static final int DLG_FONT_SIZE = 1;

    private LinearLayout questionContainer;
    private Button nextQstBtn;
    private Button preQstBtn;
    private Button showAnswerBtn;
    private Button backHomeButton;
    private Button favBtn;
    private List<Question> questionList;
    private TextView itemTitleTextView;
    private String paperid;
    private ProgressDialog progressDialog = null;

    /**
     * Text size passed to the question layout and the answer HTML; read from preferences in
     * initView and rewritten by the font dialog.
     */
    int fontsize = 0;
    SharedPreferences preferences;

    private QuestionNavManager mQuestionNavManager;
    /**
     * Index into questionList; navigation may push it one step past either end, and showQuestion
     * moves it back.
     */
    private int currentQuestinIndex;
    private Question currentQuestion;
    private DataManager dataManager;
    private AlertDialog dlgFontSize = null;
    private int selectFontPosition = 0;
    private String imageBasePath;
    private GestureLibrary mLibrary;
    private TextView qstTitleTextView;
    /**
     * True while the answer panel of the current question is filled; the font dialog uses it to
     * refill the panel after re-rendering.
     */
    private Boolean isShowAnswer = false;
    /**
     * Maps a title id to the number of loaded questions under that title; filled by
     * initQuestionNumByTitle and read in showQuestion.
     */
    Map<Long, Long> questionNumPerTitle;
    private int qstCount;// 试卷的试题总数，用于在顶部标题栏显示。


    ArrayList<HashMap<String, Object>> data = null;

    //题型模板，动态生成题干

    QstTemplateUtils templateUtils = new QstTemplateUtils(this);

    Animation AnmiSlideLeft = null;
    Animation AnmiSlideRight = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog is shown before the views and the load thread start, because the
        // handler dismisses it when loading ends.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paper_exercise_activity);
        showDialog(DLG_LOAD_DATA);//显示进度栏
        initView();
        loadData();
    }


    private void initView() {
        AnmiSlideLeft = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_left);
        AnmiSlideRight = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_right);
        questionContainer = (LinearLayout) findViewById(R.id.questionContainer);
        GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
        gestures.addOnGesturePerformedListener(this);
        // Loads the gesture library bundled as a raw resource; onGesturePerformed matches strokes
        // against it.
        mLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
        if (!mLibrary.load()) {
            finish();
        }
        nextQstBtn = (Button) findViewById(R.id.exam_btn_next);
        preQstBtn = (Button) findViewById(R.id.exam_btn_pre);
        favBtn = (Button) findViewById(R.id.btn_favorite);
        showAnswerBtn = (Button) findViewById(R.id.btn_b_show_answer);
        qstTitleTextView = (TextView) findViewById(R.id.exam_qst_title);

        // A single navigator instance is shared by the buttons, the gesture listener, the question
        // layout and the font dialog.
        mQuestionNavManager = new QuestionNavManagerImpl();
        dataManager = DaoFactory.getDataManager();

        preQstBtn.setOnClickListener(new BtnLinstener());
        nextQstBtn.setOnClickListener(new BtnLinstener());
        favBtn.setOnClickListener(new BtnLinstener());
        showAnswerBtn.setOnClickListener(new BtnLinstener());

        backHomeButton = (Button) findViewById(R.id.btn_back);
        backHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                PaperExerciseActivity.this.finish();
            }

        });

        preferences = getSharedPreferences(
                "founder.mobilestudy", MODE_PRIVATE);
        // Falls back to the first entry of Constants.fontSizeDatas when no size has been saved
        // yet.
        fontsize = preferences.getInt("FONT_SIZE",
                Constants.fontSizeDatas[0]);
        Log.i("mobile study", "文字大小为：" + fontsize);

        setUpTitle();

    }

    private void loadData() {
        // Loading runs off the main thread because it may do a network call and data access;
        // results come back only through the handler.
        Thread loadDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                prepareQuestion();
            }
        });
        loadDataThread.start();
    }

    private void setUpTitle() {
        itemTitleTextView = (TextView) findViewById(R.id.item_title);
        itemTitleTextView.setText(getString(R.string.paper_exercise_title));
    }

    /**
     * Runs on the background thread. Any path that sends a message lets the handler dismiss the
     * loading dialog; an exception other than WSError or IOException sends none.
     */
    private void prepareQuestion() {
        DataProvider dataProvider = DaoFactory.getDataProvider();
        dataProvider.setContext(this);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras: either a "paperid" or, for favourites, a "categoryId".
        paperid = bundle.getString("paperid");
        // 判断是否是本地登录，如果是，跳过设备唯一性验证。
        if (!Constants.LOCAL_LOGIN_FLAG) {
            String url = Constants.IP_ADDRESS + Constants.urlMap.get("get_device_num") + Constants.user.getUserId();
            Log.d("mobile study", "getServerDeviceNum URL："+url);
            try {
                String device_num = IOUtils.getString(Caller.doGet(url), "utf-8");
                // The server's device number is compared trimmed and case-insensitively; a
                // mismatch stops loading and reports login_other so the handler sends the user
                // back to login. A null reply or a WSError or IOException here is only printed,
                // and loading goes on.
                if (device_num != null && !device_num.trim().equalsIgnoreCase(Constants.deviceNum)) {
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_DATA_ERROR;
                    msg.arg1 = R.string.login_other;
                    this.handler.sendMessage(msg);
                    return;
                }
            } catch (WSError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Log.d(LOGTAG, "paperid:" + paperid);
            if (paperid == null) {// 当前抽屉为收藏抽屉时
                String categoryId = bundle.getString("categoryId");
                questionList = dataProvider
                        .getFavouriteListByCategoryId(categoryId);
            } else {

                Paper paper = dataProvider.getPaperById(paperid);
                // paperid is reset from the loaded Paper, so later lookups use the id as the paper
                // reports it.
                paperid = String.valueOf(paper.getPaperId());
                questionList = dataProvider.getQuestionListByPaperId(paperid);
            }
            qstCount = questionList.size();
            //遍历本试卷每一个标题，去计算其下的试题数
            if (qstCount > 0)
                initQuestionNumByTitle(dataProvider);

            // The first question is shown once the handler receives MSG_LOAD_DATA_SUCCESS.
            currentQuestinIndex = 0;
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_DATA_SUCCESS;
            this.handler.sendMessage(msg);

        } catch (WSError e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_DATA_ERROR;
            // The handler passes arg1 to getString, so the error code is used as a string resource
            // id.
            msg.arg1 = e.getErrorCode();
            this.handler.sendMessage(msg);
        }
    }

    /**
     * 初始化每个题型下的试题数目
     *
     * @param dataProvider
     */
    private void initQuestionNumByTitle(DataProvider dataProvider) {
        if (paperid == null) {
            // Favourites come from several papers and have no paper's titles: count by the titles of the questions.
            questionNumPerTitle = new HashMap<Long, Long>();
            // Each question adds one to its title's count; titles 7, 7, 9 give {7: 2, 9: 1}.
            for (Question question : questionList) {
                Long k = questionNumPerTitle.get(question.getTitleId());
                questionNumPerTitle.put(question.getTitleId(), k == null ? 1L : k + 1);
            }
            return;
        }
        // For a paper every title is counted against the whole list, so a title with no loaded
        // questions maps to 0. If getPaperTitles returns null the map is left unset.
        ArrayList<QTypeTitle> titles = dataProvider.getPaperTitles(paperid);
        if (titles != null) {
            questionNumPerTitle = new HashMap<Long, Long>();
            for (QTypeTitle title : titles) {
                int k = 0;
                for (Question question : questionList) {
                    if (question.getTitleId() == title.getTitleId())
                        k++;
                }
                questionNumPerTitle.put(title.getTitleId(), (long) k);
            }
        }
    }

    /**
     * 显示试题
     */
    private void showQuestion() {
        // Nothing is drawn until questions have loaded.
        if (questionList == null || questionList.size() <= 0) {
            return;
        }
        // Index clamping: with 5 questions, pressing next on index 4 makes it 5, which is reverted
        // to 4 with a last-question toast; the same holds at index -1 for the first question.
        if (currentQuestinIndex < 0) {
            currentQuestinIndex++;
            Toast.makeText(this, "已经是第一题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentQuestinIndex >= questionList.size()) {
            currentQuestinIndex--;
            Toast.makeText(this, "已经到最后一题", Toast.LENGTH_SHORT).show();
            return;
        }
        currentQuestion = questionList.get(currentQuestinIndex);
        if (currentQuestion == null) {
            return;
        }
        // Each render clears the stored user answers of the question and its sub-questions, so
        // returning to a question starts it blank.
        currentQuestion.setUserAnswer("");
        if (currentQuestion.getHasSub() == Constants.HAS_SUB_TRUE) {
            for (Question qst : currentQuestion.getSubQuestions()) {
                qst.setUserAnswer("");
            }
        }
        String tilte = currentQuestion.getCategoryNmae();
        String qstCountTitle = String.format(getResources().getString(R.string.exam_top_qst_count), qstCount);
        // Header text is the question's category name followed by the total count formatted into
        // exam_top_qst_count.
        qstTitleTextView.setText(tilte + qstCountTitle);
        updateFaouriteBtn();
        //当前试题所属题型下的试题数
        long userAnswerNum = questionNumPerTitle.get(currentQuestion
                .getTitleId());
        // The container holds one question view at a time; the old one is dropped before the new
        // one is built.
        questionContainer.removeAllViews();
        // 试题中可能有公用的图片，包括试题本身、选项、解析、答案。则公用备路径前缀为 base_path/paper_id/image/
        imageBasePath = Constants.HTML_BASE_PATH
                + currentQuestion.getPaperId() + File.separator + "image/";
        // QstTemplateUtils.resetImageSize reads the image folder from PaperExamActivity
        PaperExamActivity.imageBasePath = imageBasePath;
        // QuestionLayoutUtils builds the whole question view, including the answer WebView later
        // looked up by showAnswer.
        QuestionLayoutUtils questionLayoutUtils = new QuestionLayoutUtils(this,
                currentQuestion, imageBasePath, fontsize, 3);
        // Passes the number of questions under the current question's title, taken from
        // questionNumPerTitle.
        questionLayoutUtils.setCurrentQuestionNum(userAnswerNum);
        questionLayoutUtils.setmQuestionNavManager(mQuestionNavManager);
        LinearLayout qstLayout = questionLayoutUtils.createQuestionView();
        questionContainer.addView(qstLayout);
    }

    /**
     * 处理收藏的方法
     */
    private void dealFavourite() {
        if (currentQuestion == null) {
            return;
        }
        // Any flag above zero counts as favourited; the click flips the flag on the in-memory
        // question and stores it through dataManager, then redraws the button.
        if (currentQuestion.getFavoriteFlag() > 0) {
            Toast.makeText(this, R.string.fav_remove, Toast.LENGTH_SHORT)
                    .show();
            currentQuestion.setFavoriteFlag(Constants.FAVOURITE_FALSE);
            dataManager.setFavourite(currentQuestion, Constants.FAVOURITE_FALSE);
            updateFaouriteBtn();
        } else {
            Toast.makeText(this, R.string.fav_add, Toast.LENGTH_SHORT).show();
            currentQuestion.setFavoriteFlag(Constants.FAVOURITE_TRUE);
            dataManager.setFavourite(currentQuestion, Constants.FAVOURITE_TRUE);
            updateFaouriteBtn();
        }
    }

    /**
     * 当前页收藏按钮状态处理
     */
    private void updateFaouriteBtn() {
        // Only FAVOURITE_FALSE shows the add icon and text; any other flag value shows the remove
        // state.
        if (currentQuestion.getFavoriteFlag() == Constants.FAVOURITE_FALSE) {
            favBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                            .getDrawable(R.drawable.btn_b_favourite), null, null
            );
            favBtn.setText("收藏");
        } else {
            favBtn.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getResources().getDrawable(R.drawable.btn_b_unfavourite),
                    null, null
            );
            favBtn.setText("取消收藏");
        }
    }

    /**
     * 按钮事件处理类
     */
    class BtnLinstener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves all four bottom buttons by switching on the clicked view
            // id.
            int id = v.getId();
            if (id == R.id.exam_btn_pre) {
                mQuestionNavManager.showPrevQuestion();
            } else if (id == R.id.exam_btn_next) {
                mQuestionNavManager.showNextQuestion();
            } else if (id == R.id.btn_b_show_answer) {
                mQuestionNavManager.showAnswer();
            } else if (id == R.id.btn_favorite) {
                dealFavourite();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        try {
            ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);
                // Only the best-scoring prediction is used, and it is acted on only when its score
                // exceeds 1.0; weaker matches are ignored.
                if (prediction.score > 1.0) {
                    if (prediction.name.equals("next")) {
                        mQuestionNavManager.showPrevQuestion();
                    } else if (prediction.name.equals("previous")) {
                        mQuestionNavManager.showNextQuestion();
                    } else if (prediction.name.equals("showanswer")) {
                        mQuestionNavManager.showAnswer();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_FONT_SIZE, 0, "字体大小").setIcon(
                R.drawable.menu_setting);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_FONT_SIZE:
                // Preselects the list entry matching the current font size; if none matches,
                // selectFontPosition keeps its previous value.
                for (int i = 0; i < Constants.fontSizeDatas.length; i++) {
                    if (Constants.fontSizeDatas[i] == fontsize) {
                        selectFontPosition = i;
                        break;
                    }
                }
                // showDialog builds this dialog through onCreateDialog once and reuses it
                // afterwards, so selectFontPosition sets the initially checked entry only on the
                // first showing.
                showDialog(DLG_FONT_SIZE);
                break;
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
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
                        .setSingleChoiceItems(
                                Constants.dlgFountSize,
                                selectFontPosition,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // which indexes both Constants.dlgFountSize and
                                        // Constants.fontSizeDatas, so the labels and size values
                                        // must stay in the same order.
                                        selectFontPosition = which;
                                        fontsize = Constants.fontSizeDatas[which];
                                        preferences = getSharedPreferences(
                                                "founder.mobilestudy",
                                                MODE_PRIVATE);
                                        // commit writes the new size synchronously, so the next
                                        // initView reads it back.
                                        preferences
                                                .edit()
                                                .putInt("FONT_SIZE",
                                                        fontsize).commit();
                                        dlgFontSize.dismiss();
                                        //点击字体大小后，需要重新刷新试题和答案
                                        showQuestion();
                                        if (isShowAnswer)//设置字体后，如果答案面板处于打开状态，则刷新答案面板
                                        {
                                            mQuestionNavManager.showAnswer();
                                        }
                                    }
                                }).create();
                dialog = dlgFontSize;
                break;
        }
        return dialog;
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views posted from the load thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Both outcomes close the loading dialog before anything else.
            progressDialog.dismiss();
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS:
                    showQuestion();
                    break;
                case MSG_LOAD_DATA_ERROR:
                    if (msg.arg1 == R.string.login_other) {
                        Toast.makeText(getApplicationContext(),
                                getString(msg.arg1), Toast.LENGTH_SHORT).show();
                        // On a login_other error the login screen is opened with CLEAR_TOP and a
                        // LOGOFF extra, and this activity then finishes like any other load
                        // failure.
                        Intent it = new Intent(PaperExerciseActivity.this, LoginActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.putExtra("LOGOFF", "true");
                        startActivity(it);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(msg.arg1), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * 接口，实现试题之间的切换,当答案面板滑出时，需要刷新答案面板中的内容
     */
    class QuestionNavManagerImpl implements QuestionNavManager {

        @Override
        public void showNextQuestion() {
            // The slide animation plays only when the new index is in range; showQuestion then
            // either renders it or steps back with a toast.
            currentQuestinIndex++;
            if (currentQuestinIndex >= 0
                    && currentQuestinIndex < questionList.size())
                questionContainer.startAnimation(AnmiSlideLeft);
            showQuestion();
            // A freshly built question view has its answer panel empty, so the flag is cleared
            // after rendering.
            isShowAnswer = false;
        }


        public void showPrevQuestion() {

            currentQuestinIndex--;
            if (currentQuestinIndex >= 0
                    && currentQuestinIndex < questionList.size())
                questionContainer.startAnimation(AnmiSlideRight);
            showQuestion();
            isShowAnswer = false;
        }


        /**
         * Fills the WebView placed by QuestionLayoutUtils in the current question view, so it
         * needs a question to be shown first.
         */
        public void showAnswer() {

            isShowAnswer = true;
            WebView answerWebView = (WebView) questionContainer
                    .findViewById(R.id.answer_content_view);
            WebViewClient w = new MyWebViewClient();
            answerWebView.setWebViewClient(w);
            String htmlAnswer = templateUtils.getQstAnswerAndAnalysis(
                    currentQuestion, 2, fontsize);
            imageBasePath = Constants.HTML_BASE_PATH
                    + currentQuestion.getPaperId() + File.separator + "image/";
            // The image folder is used as base URL so relative image paths in the answer HTML
            // resolve under that paper's image directory.
            answerWebView.loadDataWithBaseURL(imageBasePath, htmlAnswer,
                    "text/html", "utf-8", null);
        }
    }

}
