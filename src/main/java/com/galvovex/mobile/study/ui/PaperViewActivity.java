/*
 * Shows the questions of one paper with the user's recorded answers so they can be reviewed and
 * marked as favourites. onCreate wires the views, gesture overlay and button listeners, sizes the
 * font from the screen width, opens a progress dialog and starts a background thread. That thread
 * runs prepareQuestion, which reads the intent extras, loads the questions, merges in the answers
 * from a JSON string and counts questions per title, then posts to the handler. The handler
 * renders the current question on the UI thread and closes the dialog. Buttons, gestures and the
 * question grid all move currentQuestinIndex and then call showQuestion, which steps an
 * out-of-range index back by one.
 */
package com.galvovex.mobile.study.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.QstTemplateUtils;
import com.galvovex.mobile.study.view.MyGridView;
import com.galvovex.mobile.study.view.MyWebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看试卷的答案
 */
public class PaperViewActivity extends Activity 
	implements GestureOverlayView.OnGesturePerformedListener{

	private final String LOGTAG = PaperViewActivity.class.getSimpleName();
	
	private DataManager  dataManager;
	private DataProvider dataProvider;
	
	private Button preQstBtn,nextQstBtn,favBtn,showQuestionListBtn;
	private WebView questionWebView;
	private LinearLayout questionTable;
	private Button backHomeButton;
	private ScrollView containerView;
	
	private List<Question> questionList;
	
	/**
	 * Maps each title id to how many questions in questionList carry it. initQuestionNumByTitle
	 * fills it and showQuestion reads it; it stays null if getPaperTitles returns null.
	 */
	Map<Long,Long> questionNumPerTitle;
	
	/**
	 * Navigation moves currentQuestinIndex before checking it, so it can briefly be -1 or
	 * questionList.size() until showQuestion steps it back.
	 */
	private int qstCount,currentQuestinIndex;
	
	private Question currentQuestion;
	
	/**
	 * Read from the intent extras and passed unchanged to QstTemplateUtils.getViewContent.
	 */
	private int examMode;

	private TextView qstTitleTextView;
	
	private TextView itemTitleTextView;
	
	private GestureLibrary mLibrary;
	
	/**
	 * Created in onCreate before the worker thread starts, so it is set by the time the handler
	 * dismisses it.
	 */
	private ProgressDialog progressDialog = null; 
	
	/**
	 * Used as the base URL in loadDataWithBaseURL so that relative image paths in the question
	 * HTML resolve inside this paper's image folder.
	 */
	private String imageBasePath="";
	
	// paperid 试卷ID
	private String paperid;
	
	/**
	 * The initial 12 is replaced in onCreate by screenWidth/40.
	 */
	private int fontsize=12;
	
	// Need handler for callbacks to the UI thread
	private Handler handler = new Handler() {
		
		// The Handler is built while the activity is constructed on the main thread, so this runs
		// there. The message contents are ignored: any message renders the current question and
		// closes the dialog.
		@Override
		public void handleMessage(Message msg) {
			
			// 更新查询结果
			showQuestion();
			
			// 关闭对话框
			progressDialog.dismiss();
		}
		
	};
	
	// 在后台线程中准备试题
    Thread thread = new Thread(new Runnable() {
		
		@Override
        public void run() {
			// Runs off the UI thread. prepareQuestion only loads data and leaves drawing to the
			// handler.
			prepareQuestion();			
		}
	});
    /**
     * The left slide plays when moving to a later question; the right slide plays when moving to
     * an earlier one and when the question list opens.
     */
    Animation AnmiSlideLeft=null;//左侧滑入动画
    Animation AnmiSlideRight=null;//右侧滑入动画
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
    }  
			
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paper_view_activity);
		AnmiSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
		AnmiSlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
		questionWebView = (WebView) findViewById(R.id.question_content_view);
		questionWebView.setWebViewClient(new MyWebViewClient());
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		gestures.addOnGesturePerformedListener(this);
		mLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
	    // load() returns false if the raw gesture resource cannot be read. finish() only schedules
	    // the close, so the rest of onCreate still runs.
	    if (!mLibrary.load()) {
	        finish();
	    }
	    nextQstBtn 	= (Button)findViewById(R.id.exam_btn_next);
		preQstBtn 	= (Button)findViewById(R.id.exam_btn_pre);
		favBtn 		= (Button)findViewById(R.id.btn_favorite);
		qstTitleTextView = (TextView) findViewById(R.id.exam_qst_title);
		questionTable = (LinearLayout) findViewById(R.id.questionTable);		
		
		showQuestionListBtn = (Button)findViewById(R.id.show_question_list);
		
		dataManager  	= DaoFactory.getDataManager();
		dataProvider 	= DaoFactory.getDataProvider();
		
		// Each button gets its own BtnLinstener; all of them dispatch on the clicked view's id.
		preQstBtn.setOnClickListener(new BtnLinstener());
		nextQstBtn.setOnClickListener(new BtnLinstener());
		favBtn.setOnClickListener(new BtnLinstener());
		showQuestionListBtn.setOnClickListener(new BtnLinstener());
		
		backHomeButton=(Button)findViewById(R.id.btn_back);
		backHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Lets scripts in the rendered question HTML run and open windows.
		questionWebView.getSettings().setJavaScriptEnabled(true);
		questionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		setUpTitle();
		
		WindowManager manage=this.getWindowManager();
		Display display=manage.getDefaultDisplay();
		int screenWidth=display.getWidth();
		
		// Font size scales with the width in pixels, e.g. a 480 px wide screen gives 480/40 = 12
		// and a 720 px screen gives 18.
		fontsize=screenWidth/40;
		
		Log.i("mobile study", "文字大小为："+fontsize);
		
		// 显示对话框
        progressDialog = ProgressDialog.show(PaperViewActivity.this,    
                "请稍等...", "正在获取试题...", true);  
 
        // Start lengthy operation in a background thread
        thread.start();
       
		
	}
	
	
	private void setUpTitle(){
		itemTitleTextView=(TextView)findViewById(R.id.item_title);
		itemTitleTextView.setText(getString(R.string.paper_view_title));
	}

	/**
	 *  准备试卷题目
	 */
	private void prepareQuestion() {
		
		// Expects the extras "paperid", "resultContent" and "examMode".
		Bundle bundle = getIntent().getExtras();
		this.paperid = bundle.getString("paperid");
		String resultContent = bundle.getString("resultContent");
		// For example, paper id P1 gives HTML_BASE_PATH + "P1" + "/" + "image/".
		imageBasePath=Constants.HTML_BASE_PATH+this.paperid+File.separator+"image/";
		// QstTemplateUtils.resetImageSize reads the image folder from PaperExamActivity
		PaperExamActivity.imageBasePath = imageBasePath;
		Log.v("mobile study", "查看答案："+this.paperid);
		Log.v("mobile study", "图片地址："+imageBasePath);
		
		this.examMode = bundle.getInt("examMode");
		// Must be loaded before fillUserAnswer and initQuestionNumByTitle, because both iterate
		// questionList.
		this.questionList = dataProvider.getQuestionListByPaperId(paperid);
		
		// With no saved result, the answers stay as the provider loaded them.
		if(resultContent!=null && !"".equals(resultContent)){
			fillUserAnswer(resultContent);
		}
		
		initQuestionNumByTitle();
		
		qstCount = questionList.size();
		
		currentQuestinIndex = 0;
		
		// Sent last, so the UI thread only sees questionList, the counts and the index after all
		// of them are set.
		handler.sendEmptyMessage(0); 			
	}
	
	
	/**
	 * Counts by scanning every question once per title. A title with no questions gets a count of
	 * 0.
	 */
	private void initQuestionNumByTitle(){
		/**
		 * 保存各类试题数目
		 */
		ArrayList<QTypeTitle> titles = dataProvider.getPaperTitles(paperid);
		if( titles !=null ){
			questionNumPerTitle = new HashMap<Long,Long>();
			for( QTypeTitle title : titles){
				long questionNum=0;
				for(Question question: questionList){
					if(question.getTitleId() == title.getTitleId() ){
						questionNum++;
					}
				}
				questionNumPerTitle.put(Long.valueOf(title.getTitleId()),Long.valueOf(questionNum));
			}
		}
	}
	
	/**
	 * Parses an array of objects that have "id", "answer" and an optional "sub" array of the same
	 * shape into an id-to-answer map, then copies the answers onto the questions and their
	 * sub-questions. The map is applied only after parsing succeeds, so a JSONException leaves
	 * every question unchanged. A repeated id keeps its last answer.
	 */
	private void fillUserAnswer(String resultContent){
		try {
			HashMap<Long,String> map = new HashMap<Long,String>();
			JSONArray jsonArray = new JSONArray(resultContent);	
			Log.v(LOGTAG,"jsonArray:"+jsonArray.length());
			int length = jsonArray.length();
			long qstId; 
			String userAnswer;
			// Only questions with sub-questions carry a "sub" array (see PaperExamActivity).
			for (int i = 0; i < length; i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				Log.v(LOGTAG,"question_id:"+object.getInt("id"));
				qstId = object.getLong("id");				
				userAnswer = object.getString("answer");
				map.put(Long.valueOf(qstId), userAnswer);
				
				// optJSONArray returns null when "sub" is absent, and the loop condition checks
				// for that before reading the length.
				JSONArray subQuestions = object.optJSONArray("sub");
				for( int j=0; subQuestions != null && j<subQuestions.length(); j++){
					object = subQuestions.getJSONObject(j);
					Log.v(LOGTAG,"question_id:"+object.getInt("id"));
					qstId = object.getLong("id");				
					userAnswer = object.getString("answer");
					map.put(Long.valueOf(qstId), userAnswer);					
				}
			}
			ArrayList<Question>  subList = new ArrayList<Question>();
			for( Question question : questionList ){
				// A question whose id is not in the JSON gets null, replacing any answer it had
				// before.
				question.setUserAnswer(map.get(Long.valueOf(question.getQstId())));
				subList = question.getSubQuestions();
				int subSize = subList.size();
				if (subSize > 0) {
					for (Question sub : subList) {
						sub.setUserAnswer(map.get(Long.valueOf(sub.getQstId())));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 刷新题目
	 */
	private void showQuestion(){
		// Handles overshoot of exactly one step. For example, with 10 questions at index 9,
		// pressing next makes the index 10; this branch sets it back to 9 and shows a toast, and
		// the displayed page does not change.
		if(questionList!= null && questionList.size()>0 ){
			if (currentQuestinIndex < 0) {
				currentQuestinIndex ++;
				Toast.makeText(PaperViewActivity.this, "已经是第一题", Toast.LENGTH_SHORT).show();
			} else if (currentQuestinIndex >= questionList.size()) {
				currentQuestinIndex --;
				Toast.makeText(PaperViewActivity.this, "已经到最后一题", Toast.LENGTH_SHORT).show();
			} else {
				currentQuestion = questionList.get(currentQuestinIndex);
				Log.v("mobile study","该试题的用户答案:" + currentQuestion.getUserAnswer()+".");
				String titleName = currentQuestion.getTitleName();
				qstTitleTextView.setText(titleName);
				updateFaouriteBtn();
		
				// A new template is built for each render and told where the question falls within
				// its title.
				QstTemplateUtils templateUtils = new QstTemplateUtils(this);
				
				// Unboxes the count for the question's title id, as filled by
				// initQuestionNumByTitle.
				long questionNum = questionNumPerTitle.get(currentQuestion.getTitleId());
				templateUtils.setCurrentQuestionNum(questionNum);
				
				String html =templateUtils.getViewContent(currentQuestion, examMode, fontsize);
				questionWebView.loadDataWithBaseURL(imageBasePath,html, "text/html","utf-8",null);
			}			
		}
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


	/**
	 * 收藏本题
	 */
	private void dealFavourite() {
		// Any flag above zero counts as favourited. The in-memory question and the stored state
		// are updated together, so the button and the data stay in step.
		if (currentQuestion.getFavoriteFlag() >0) {
			//如果本题已经收藏，则取消
			Toast.makeText(this, R.string.fav_remove, Toast.LENGTH_SHORT).show();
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
	
	private void updateFaouriteBtn(){
		// Only FAVOURITE_FALSE shows the "add" icon; every other value shows the "remove" icon.
		if (currentQuestion.getFavoriteFlag() == Constants.FAVOURITE_FALSE) {
			favBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_b_favourite), null, null);
			favBtn.setText("收藏");
		} else {
			favBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_b_unfavourite), null, null);
			favBtn.setText("取消收藏");
		}
	}
	
	/**
	 * 显示或关闭题目列表
	 */
	private void showQuestionListDialog() {
		// The button's tag acts as a two-state toggle between the list strings. Any other tag
		// value does nothing.
		if(showQuestionListBtn.getTag().equals("题目列表")){
			Log.d(LOGTAG, "showQuestionListDialog");
			showQuestionListBtn.setTag("关闭列表");
			backHomeButton.setVisibility(View.GONE);
			// The grid is rebuilt each time it opens, so the answered marks reflect the current
			// answers.
			initQuestionTable();
			questionTable.startAnimation(AnmiSlideRight);
			questionTable.setVisibility(View.VISIBLE);
			questionWebView.setVisibility(View.GONE);
		}else if(showQuestionListBtn.getTag().equals("关闭列表")){
			showQuestionListBtn.setTag("题目列表");
			backHomeButton.setVisibility(View.VISIBLE);
			questionTable.setVisibility(View.GONE);
			questionWebView.setVisibility(View.VISIBLE);
		}
	}
	
	//加载题号表列表
	  private void initQuestionTable(){
		  // Builds a header and a grid for each title. The counter no keeps counting across
		  // titles, and the item click uses it as the questionList index. The two match only when
		  // questionList is grouped by title in the same order that getPaperTitles returns.
		  ArrayList<QTypeTitle> titles = dataProvider.getPaperTitles(paperid);

		  // Clears the grid from any earlier opening before adding a new one.
		  questionTable.removeAllViews();
		  containerView = new ScrollView(PaperViewActivity.this);
		  LinearLayout sub = new LinearLayout(PaperViewActivity.this);
		  sub.setOrientation(LinearLayout.VERTICAL);
		  sub.setPadding(10, 0, 10, 10);

		  int no = 0;
		  for(QTypeTitle title : titles){
				//add questiontitile header
			   View titleView = getLayoutInflater().inflate(R.layout.question_title_name, null);
			   TextView tv = (TextView) titleView.findViewById(R.id.question_title_name_text);
			   tv.setText(title.getTitleName());
			   
			   Log.v(LOGTAG,"qstTitle:"+title.getTitleName());
			   
			   List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			   
			   for(Question question: questionList){
				   if(question.getTitleId() == title.getTitleId()){
					   Map<String, Object> item = new HashMap<String, Object>();
					   item.put("qstId", question.getQstId());
					   item.put("orderId",question.getOrderid());
					   item.put("no",no++);
					   // An item counts as answered when the user answer is non-null and
					   // non-empty.
					   if(question.getUserAnswer() != null && !"".equals(question.getUserAnswer())){
						   item.put("checked", "true");
					   }else{
						   item.put("checked", "false");
					   }					   
					   items.add(item);
				   }
			   }
				
			QuestionListAdapter adapter = new QuestionListAdapter(PaperViewActivity.this, items);

			MyGridView mGridView = new MyGridView(PaperViewActivity.this);
			mGridView.setAdapter(adapter);

				// Converts 40 dp to pixels; at a density of 2 this is 80 px.
				int columnWidth = (int)TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40,
						getResources().getDisplayMetrics());
			mGridView.setColumnWidth(columnWidth);
			// As many 40 dp columns as fit the width, with the leftover space shared among them.
			mGridView.setNumColumns(GridView.AUTO_FIT);
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

				int spacing = (int)TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4,
						getResources().getDisplayMetrics());
			mGridView.setHorizontalSpacing(spacing);
			mGridView.setVerticalSpacing(spacing);
			mGridView.setOnItemClickListener(new ItemClickLinstener());

			sub.addView(titleView);
			sub.addView(mGridView);

		  }

		  containerView.addView(sub);
		  questionTable.addView(containerView);		 
		 
	  }
	
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		try {
			// The predictions come best match first, and only the top one is acted on if its score
			// exceeds 1.
			ArrayList<Prediction> predictions = mLibrary.recognize(gesture);			
			if (predictions.size() > 0) {
				
		        Prediction prediction = predictions.get(0);
		        if (prediction.score > 1) {
		        			        	
		        	// The gesture named "next" moves to the earlier question with the right slide,
		        	// and "previous" moves to the later one with the left slide.
		        	if( prediction.name.equals("next")){
	        			currentQuestinIndex--;
	        			// The animation plays only when the new index is valid; at either end
	        			// showQuestion undoes the step instead.
	        			if( currentQuestinIndex < 0 ||  currentQuestinIndex >= questionList.size() ){
	        				// donothing		        				
	        			}else{
	        				questionWebView.startAnimation(AnmiSlideRight);
	        			}
	        			showQuestion();
	        		}else if( prediction.name.equals("previous")){
	        			currentQuestinIndex++;
	        			if( currentQuestinIndex < 0 ||  currentQuestinIndex >= questionList.size() ){
	        				// donothing		        				
	        			}else{
	        				questionWebView.startAnimation(AnmiSlideLeft);
	        			}
	        			showQuestion();
	        			
	        		}
		        }
			}			
		} catch (Exception e) {
			// Any failure in recognition or rendering is printed and the gesture is ignored.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Routes clicks by view id. The previous and next buttons use the same step, animate and
	 * render pattern as the gestures.
	 */
	class BtnLinstener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.exam_btn_pre:
				currentQuestinIndex--;
				if( currentQuestinIndex < 0 ||  currentQuestinIndex >= questionList.size() ){
    				// donothing		        				
    			}else{
    				questionWebView.startAnimation(AnmiSlideRight);
    			}
				showQuestion();
				break;
			case R.id.exam_btn_next:
				currentQuestinIndex++;
				if( currentQuestinIndex < 0 ||  currentQuestinIndex >= questionList.size() ){
    				// donothing		        				
    			}else{
    				questionWebView.startAnimation(AnmiSlideLeft);
    			}
				showQuestion();
				break;
			// Nothing happens for this id.
			case R.id.btn_submit:
				
				break;
			case R.id.btn_favorite:
				dealFavourite();
				break;
			case R.id.show_question_list:
				showQuestionListDialog();
				break;
			default:
				break;
			
			}
		}
		
	}
	
	/**
	 * Opens the question tapped in the grid. It restores the web view and resets the toggle tag so
	 * the next press opens the list again.
	 */
	class ItemClickLinstener implements AdapterView.OnItemClickListener {

		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			  Log.d("mobile study", "click");
			  // The ItemViewHolder on the view's tag carries no, the question's position counted
			  // across all titles.
			  QuestionListAdapter.ItemViewHolder holder = (QuestionListAdapter.ItemViewHolder) view.getTag();
			  Log.d("mobile study", "orderid:"+holder.no);
			  questionWebView.setVisibility(View.VISIBLE);
			  questionTable.setVisibility(View.GONE);
			  backHomeButton.setVisibility(View.VISIBLE);
			  showQuestionListBtn.setTag("题目列表");
			  // no comes from initQuestionTable and is always within range, so showQuestion
			  // renders the question directly.
			  currentQuestinIndex = holder.no;
			  showQuestion();
		  }
		}
}
