/*
 * Shows up to three recently read book covers on the home screen and keeps their ids in the "data"
 * SharedPreferences under "recentlybooks" as comma-terminated ids, oldest first.
 * refreshRecentlyBooks reads that string, looks each id up in TextBookSQLiteDatabase and passes
 * each book to updateBookViews. updateBookViews keeps mRecentlyBooks newest-first, rebuilds one
 * ImageView child per book and writes the list back. onLayout sizes the covers from 80% of the
 * width and lays them in a bottom-aligned row with a 20-unit overlap, alternating two cover sizes.
 * Tapping a cover moves that book to the front, then openBook dispatches on its book type to
 * LoadingActivity or an external PPT viewer.
 */
package com.galvovex.dps.main.shelf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页最近阅读书籍的排版，最多显示三本
 */
public class IndexBookShelf extends ViewGroup {

	private Context mContext;
	// 一层总宽度 即控件宽度的80%
	private int mTotalLayerW;
	// 第二个书图片的宽高
	private int mSecondChildW;
	private int mSecondChildH;
	// 第一个书图片的宽高
	private int mFirstChildW;
	private int mFirstChildH;
	// 左右 两个padding
	private int mPaddingLeftAndRight;

	/**
	 * Cap on mRecentlyBooks; when the list already holds three books, updateBookViews drops index
	 * maxCount-1 before inserting at the front.
	 */
	private final int maxCount = 3;
	/**
	 * Only logged; updateBookViews builds the stored string in its own local StringBuilder.
	 */
	private StringBuilder sb = new StringBuilder();
	private SharedPreferences mSp;
	private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
	
	/**
	 * Newest book at index 0; child view i is created from entry i, so view and list indexes line
	 * up after each rebuild.
	 */
	private ArrayList<TextBook> mRecentlyBooks = new ArrayList<TextBook>();
	public List<ImageView> mImageViewList = new ArrayList<ImageView>();
	private ImageWorker mImageWorker;
	/**
	 * Intent extra key under which openBook and gotoMainActivity pass the book's local path to
	 * LoadingActivity.
	 */
	public static final String FILEPATH = "FILEDATA";
	/**
	 * Kept from the last successful activation lookup; openBook leaves the previous value in place
	 * when getMyActivateInfos returns null.
	 */
	private String mGeneralkey;
	
	public IndexBookShelf(Context context) {
		super(context);
		init(context);
	}

	public IndexBookShelf(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexBookShelf(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 刷新最近阅读数据后设置可见性
	 * @param visible
	 */
	public void setVisiblity(int visible){
		// Reloads the list from preferences before applying visibility, so the view shows the
		// latest stored books when it becomes visible.
		Log.i("quan", "setVisiblity调用了,mSp.getBoolean('fromCloud', false)+++++"+mSp.getBoolean("fromCloud", false));
		refreshRecentlyBooks();
		Log.i("quan", "setVisiblity调用了");
		
		this.setVisibility(visible);
		
	}
	
	private void init(Context context) {
		mContext = context;
		mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		if (mTextBookSQLiteDatabase == null) {
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		// 默认缩放到1024
		mImageWorker = new ImageWorker(context , 1024) ;
		mImageWorker.setLoadingImage(R.drawable.book_cover);
		// Fills the shelf from preferences as soon as the view is constructed, so mSp and
		// mTextBookSQLiteDatabase must already be set.
		refreshRecentlyBooks();
	}

	
	/**
	 * Rebuilds mRecentlyBooks from scratch, adding the stored ids oldest first so that the last
	 * stored id ends at the front.
	 */
	public void refreshRecentlyBooks() {
		String str = mSp.getString("recentlybooks", "");
		Log.i("wuquanshuang", "refreshRecentlyBooks中"+str);
		mRecentlyBooks.clear();
		String strs[] = null;
		if (str != null && str.length() > 0) {
			// Regex whose group matches a single comma; String.split drops the trailing empty
			// piece, so "a,b," gives ["a","b"].
			String oneParam = "(,)";
			strs = str.split(oneParam);
		}
		if (strs != null) {
			int i = 0;
			// 只取最近的5条记录
			if (strs.length > 5) {
				// Starts from the last five ids, e.g. seven stored ids give i = 2; updateBookViews
				// still keeps only three.
				i = strs.length - 5;
			}
			for (; i < strs.length; i++) {
				TextBook book = mTextBookSQLiteDatabase
						.getTextBookById(strs[i]);
				// A null book from the database falls into updateBookViews' refresh branch, which
				// re-checks the current books and rewrites preferences.
				updateBookViews(book, null);
			}
		} else {
			// An empty preference string leaves no children; mRecentlyBooks was already cleared
			// above.
			removeAllViews();
		}
	}

	/**
	 * Edits only the stored preference string; any shelf already showing the book keeps its views
	 * until it refreshes.
	 */
	public static void removeRecentlyBook(Context context, String bookId) {
		// 如果删除的bookId不为空，就往下进行
		if (!StringUtil.isEmpty(bookId)) {
			SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			// 读取sp中的key值为 recentlybooks的数据
			String str = sp.getString("recentlybooks", "");
			Log.i("", "removeRecentlyBook str: " + str);
			Log.i("", "removeRecentlyBook bookId: " + bookId);
			// sp中存储的key为recentlybooks的数据中包含即将删除的bookId，下面进行删除bookId的操作
			if (str != null && str.length() > 0 && str.contains(bookId)) {
				String oneParam = "(,)";
				// contains above is a substring test; the loop below keeps every id not exactly
				// equal to bookId, so a substring-only match rewrites the same ids.
				String strs[] = str.split(oneParam);
				if (strs != null) {
					String str1 = "";
					for (int i = 0; i < strs.length; i++) {
						Log.i("", "strAry[i]: " + strs[i]);
						// 将sp中的bookId取出来与即将删除的bookId核对，如果不等于，就给str1，用作将这个修改后的新字符串存储到sp中
						if (!strs[i].equals(bookId)) {
							// Rebuilds the string in the same trailing-comma format that
							// updateBookViews writes.
							str1 = str1 + strs[i];
							str1 = str1 + ",";
						}
					}
					Log.i("", "removeRecentlyBook str1: " + str1);
					// 将修改后的最近阅读信息存到首选项中
					sp.edit().putString("recentlybooks", str1).commit();
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		// 进入onLayout方法 先计算第一个和第二个子view的宽和高
		measureChild(l, t, r, b);
		// This measureChild is the private four-int overload, not ViewGroup.measureChild(View,
		// int, int); it recomputes the size fields from the current bounds.
		for (int i = childCount - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			layoutChildPoint(childCount, child, i, r, l, t, b);

		}
	}

	/**
	 * Worked for width 1000: padding 120, first size 252, second 280. With three children the
	 * lefts are 120, 372 and 652. With two they are 228 and 520, and a single child sits at 374.
	 */
	private void layoutChildPoint(int childCount, final View child,
			int currChildIndex, int r, int l, int t, int b) {
		int l1 = 0;
		if (currChildIndex == 0) {
			// Centres a lone cover horizontally.
			if (childCount == 1) {
				l1 = (r - l - mFirstChildW) / 2;
			} else if (childCount == 2) {
				// With two covers, the first ends 20 units left of the centre line and the second
				// starts 20 units right of it.
				l1 = (r - l) / 2 - mFirstChildW
						- getOverLayer();
			} else {
				l1 = mPaddingLeftAndRight;
			}
		} else if (currChildIndex == 1) {
			if (childCount == 2) {
				l1 = (r - l) / 2 + getOverLayer();
			} else {
				// getNoOverLayer is 0, so the second cover starts exactly where the first ends.
				l1 = mPaddingLeftAndRight + mFirstChildW - getNoOverLayer();
			}

		} else if (currChildIndex > 1) {
			// Only reached for a fourth or later child; odd-numbered positions subtract the
			// overlap once per index.
			if ((currChildIndex + 1) % 2 == 0) {
				l1 = mPaddingLeftAndRight + mFirstChildW
						* ((currChildIndex + 1) / 2) + mSecondChildW
						* (currChildIndex / 2) - getOverLayer()
						* currChildIndex;
			} else if (childCount == 3) {
				l1 = mPaddingLeftAndRight + mFirstChildW
						* ((currChildIndex + 1) / 2) + mSecondChildW
						* ((currChildIndex + 1) / 2) - getNoOverLayer()
						* currChildIndex;
			} else {
				l1 = mPaddingLeftAndRight + mFirstChildW
						* ((currChildIndex + 1) / 2) + mSecondChildW
						* ((currChildIndex + 1) / 2)
						- getOverLayer() * currChildIndex;
			}
		}

		int t1, r1, b1;
		// Odd indexes use the larger second size except in the two-cover case, where both use the
		// first size.
		if (currChildIndex % 2 != 0 && childCount != 2) {
			// b - t is the view's own height, so every cover is bottom-aligned in parent
			// coordinates.
			t1 = b - t - mSecondChildH;
			r1 = l1 + mSecondChildW;
			b1 = t1 + mSecondChildH;
		} else {
			t1 = b - t - mFirstChildH;
			r1 = l1 + mFirstChildW;
			b1 = t1 + mFirstChildH;
		}
		layoutChild(child, l1, t1, r1, b1);
	}

	private void layoutChild(View view, int l, int t, int r, int b) {
		view.layout(l, t, r, b);
	}

	private void measureChild(int l, int t, int r, int b) {
		int totalWidth = r - l;
		
		if (DPSApplication.isPadTemp) {
			// Integer division comes first, e.g. width 1005 gives 100 * 8 = 800.
			mTotalLayerW = totalWidth / 10 * 8;
		} else {
			mTotalLayerW = totalWidth / 10 * 8;
		}
		// Adds back twice the overlap so the row stays centred, e.g. (1000 - 800 + 40) / 2 = 120.
		mPaddingLeftAndRight = (totalWidth - mTotalLayerW + getOverLayer() * 2) / 2;
		// 800 * 2 / 5.699999999999999 = 280.7, truncated to 280; the first cover is 90% of that,
		// 252.
		mSecondChildW = (int) (mTotalLayerW * 2 / 5.699999999999999);
		mSecondChildH = mSecondChildW;
		mFirstChildW = (int) (mSecondChildW * 0.9);
		mFirstChildH = mFirstChildW;
		
	}

	private int getOverLayer() {
		return 20;
	}

	private int getNoOverLayer() {
		return 0;
	}
	

	@SuppressLint("WrongCall")
	public void addBookView(ImageView imageView) {
		// Silently ignores views beyond three children.
		if (getChildCount() < 3) {
			mImageViewList.add(imageView);
			addView(imageView);
		}
	}
	
	public List<ImageView> getBookViews(){
		return mImageViewList;
	}

	/**
	 * Three modes: a non-null book is moved to the front; updatebooks removes the listed ids; both
	 * null re-checks every current book against the database. Every call except the early return
	 * writes the list back to preferences.
	 */
	public void updateBookViews(TextBook book, List<String> updatebooks) {
		if(book != null){
			// 1.recentlyTextBooks.size()>0表示最近阅读数据存在，并且recentlyTextBooks首位存贮的id等于book的id，
			// 那么直接return就行了，因为处于第一位了；
			if(mRecentlyBooks.size()>0 ){
				// A book already at the front returns before the views are rebuilt and before
				// preferences are rewritten.
				if(mRecentlyBooks.get(0).getTextBookId().equals(book.getTextBookId())){
					return;
				}
			}
			// 2.如果book在最近阅读数据中存在，因为book只可能放在第一位，所以先找到这个重复的book，然后删除
			if(mRecentlyBooks.size()>0){
				// Breaks right after the removal, which avoids a ConcurrentModificationException
				// from the for-each iterator.
				for (TextBook recentlyTextBook : mRecentlyBooks) {
					if (recentlyTextBook.getTextBookId().equals(book.getTextBookId())) {
						mRecentlyBooks.remove(recentlyTextBook);
						break;
					}
				}
			}
			// 3.如果mRecentlyBooks已有三条数据，那么删除最后一条数据
			if(mRecentlyBooks.size() == 3) {
				mRecentlyBooks.remove(maxCount-1);
			}
			// 4.最后，将book放置到数据首位，完成最近阅读数据初次赋值
			mRecentlyBooks.add(0, book);
			
			// 5.完成最近阅读数据赋值后，刷新视图，重新布局
			removeAllViews();
			
			// All children were removed just above, so the views are recreated in list order,
			// newest first.
			for(int i=0;i<mRecentlyBooks.size();i++) {
				final ImageView recentlyView = new ImageView(mContext);
				recentlyView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// This id is matched literally and gets a bundled drawable instead of a downloaded
				// cover.
				if (mRecentlyBooks.get(i).getTextBookId().equals("简明远程教材编写指南（样章）")) {
					recentlyView.setImageResource(R.drawable.jmjc_icon);
				}else {
					ImageDownLoader.imageLoaderShowImage(mRecentlyBooks.get(i).getCoverUrl(),
							recentlyView, R.drawable.book_cover,
							R.drawable.book_cover,
							R.drawable.book_cover,
							mRecentlyBooks.get(i).getDownloadType());
					Log.i("wuquanshuang", "coverUrl===="+mRecentlyBooks.get(i).getCoverUrl());
				}
				
				// The tag holds the book id; the click handler, the updatebooks removal and the
				// refresh branch all match children by it.
				recentlyView.setTag(mRecentlyBooks.get(i).getTextBookId());
				recentlyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 把点击的书放到mRecentlyBooks最前面并刷新视图
						for(int i=0;i<mRecentlyBooks.size();i++){
							// Moving the book to the front rebuilds every child, including the
							// clicked one, before openBook runs with the id read from the tag.
							if(mRecentlyBooks.get(i).getTextBookId().equals(v.getTag())){
								updateBookViews(mRecentlyBooks.get(i), null);
								break;
							}
						}
						// 打开点击的书
						openBook((String)v.getTag());
						
					}
			  });
				
				this.addBookView(recentlyView);
				Log.i("stringbuilder++++++", "sp中存储的数据"+sb.toString());
			}
			
		} 
		
		if(updatebooks != null ){
			for(int i = 0 ; i < updatebooks.size();i++){
				for(int j = 0; j < getChildCount(); j++){
					if(getChildAt(j).getTag().equals(updatebooks.get(i))){
						this.removeView(getChildAt(j));
						// Removes the list entry at the child's index, which relies on the
						// children having been added in list order.
						mRecentlyBooks.remove(j);
					}
				}
			}
			
		}
		// 刷新最近阅读的删除
		if(book == null && updatebooks == null){
			if(mRecentlyBooks.size() > 0){
				for(int i = 0 ; i < mRecentlyBooks.size(); i++){
					TextBook b = mRecentlyBooks.get(i);
					// Reloads the current record; a book the database no longer returns is kept.
					b = mTextBookSQLiteDatabase.getTextBookById(b.getTextBookId());
					if(b != null){
						// Drops the book when it is marked deleted, or when it is locally created
						// with a belongType other than 0 or 1.
						if((b.getLocalCreated() != null&& b.getLocalCreated().equals("yes")&& (b.getBelongType() != 0 && b.getBelongType() != 1)) || b.getIsDeleted() == 1){
								for(int j = 0; j < getChildCount(); j++){
									if(getChildAt(j).getTag().equals(b.getTextBookId())){
										this.removeView(getChildAt(j));
										mRecentlyBooks.remove(i);
										// Steps back so the loop re-reads the entry that shifted
										// into index i.
										i--;
									}
								}
						}
					}
				}
			}

			
			Log.i("recent", "updateBookViews被调用~~~");
			
		}
		
		// Writes oldest first, e.g. list [C, B, A] becomes "A,B,C,", which refreshRecentlyBooks
		// reads back into the same order.
		StringBuilder sb = new StringBuilder();
		for(int j=mRecentlyBooks.size()-1;j>=0;j--) {
			sb.append(mRecentlyBooks.get(j).getTextBookId()+",");
		}
		
		mSp.edit().putString("recentlybooks", sb.toString()).commit();

	}
	
	/**
	 * 根据书籍类型打开书籍
	 * @param bookID
	 */
	private void openBook(String bookID){
		// The book is taken from mRecentlyBooks, not the database, so it must still be in the
		// list.
		TextBook textBook=null;
		for(TextBook b:mRecentlyBooks){
			if(b.getTextBookId().equals(bookID)){
				textBook=b;
				break;
			}
		}
		int bookType = textBook.getBookType();
		// Book type 6 is exempt from the local-file check below; every other type needs an
		// existing file at the stored path.
		String textbook = mTextBookSQLiteDatabase.getTextBookLocalPath(textBook.getTextBookId());
		// 除bookType为6外，本地文件不存在则提示
		if (bookType != 6
				&& (textbook == null || !new File(textbook).exists())) {
			MyAlertMessage.showToast("此书不存在!", mContext);
			return;
		}
		
		ActivateInfosDao activateInfosDao=ActivateInfosDao.getInstance();
		ActivateInfos myActivateInfos = activateInfosDao
				.getMyActivateInfos(mContext);

		if (myActivateInfos != null ) {
			mGeneralkey=myActivateInfos.getGeneralKey();
		}
		
		//根据bookType判断
		Log.i("book", "eeee====>>>>>>>textbook: " + textbook);
		Log.i("book", "eeee====>>>>>>>bookType: " + bookType);
		// Type 0 goes through gotoMainActivity, types 1 and 2 pass a passport, 9 opens an external
		// PowerPoint viewer, and the rest pass the general key.
		if (bookType == 0) {
			gotoMainActivity(textbook, textBook, textBook.getId());
		} else if (bookType == -1) {
			// 如果bookType=-1，那么是：非有效电子教材
			MyAlertMessage.showToast("非有效电子教材", mContext);
		} else if (bookType == 1 || bookType == 2) {
			
			String passport = AndroidUtils.getPassport(
					mContext,
					textBook, mGeneralkey);
			
			Intent intent = new Intent(getContext(), LoadingActivity.class);
			intent.putExtra(IndexBookShelf.FILEPATH, textbook);
			intent.putExtra("bookID", textBook.getId());
			intent.putExtra("passport", passport);
			
			// Besides the intent extra, the opened book id is also saved under "bookID" in
			// preferences.
			SharedPreferences.Editor sp = mSp.edit();
			sp.putString("bookID",textBook.getId());
			sp.commit();
			mContext.startActivity(intent);

		} else if (bookType == 9){
			// PPT文件：API 24 及以上需通过FileProvider提供文件Uri
			if (Build.VERSION.SDK_INT < 24) {
				Intent intent =new Intent("android.intent.action.VIEW");  
				intent.addCategory("android.intent.category.DEFAULT"); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(textbook));
				intent.setDataAndType(uri, "application/vnd.ms-powerpoint");  
				getContext().startActivity(intent);
			}else{
				Intent intent =new Intent("android.intent.action.VIEW"); 
				Uri pptURI = FileProvider.getUriForFile(getContext().getApplicationContext(), 
						"com.galvovex.dps.founderreader", new File(textbook)) ;
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent.setDataAndType(pptURI, "application/vnd.ms-powerpoint");  
				getContext().startActivity(intent);
			}
		} else {
			Intent intent = new Intent(getContext(), LoadingActivity.class);
			intent.putExtra(IndexBookShelf.FILEPATH, textbook);
			intent.putExtra("bookID", textBook.getId());
			intent.putExtra("generalkey", mGeneralkey);
			
			SharedPreferences.Editor sp = mSp.edit();
			sp.putString("bookID",textBook.getId());
			sp.commit();
			mContext.startActivity(intent);
		}
	}
	
	private void gotoMainActivity(String path,
			TextBook mcurtextBook, String bookId) {
		// Non-zero downloadType books take their Main.xml content from the passport; the others
		// must have Main.xml inside the book folder.
		if (mcurtextBook.getDownloadType() != 0) {
			Constant.readMainxmlFromLocalFile = false;
			String passport = AndroidUtils.getPassport(mContext,
					mcurtextBook, mGeneralkey);
			// Static Constant fields are set before the empty check, so a failed passport still
			// leaves them changed.
			Constant.currentMainxml = passport;
			if (TextUtils.isEmpty(Constant.currentMainxml)) {
				MyAlertMessage.showToast("mainxml错误!", mContext);
				return;
			}
		} else {
			Constant.readMainxmlFromLocalFile = true;
			File mainXML = new File(path + "/Main.xml");
			if (!mainXML.exists()) {
				MyAlertMessage.showToast("MainXml不存在,无效数据包!", mContext);
				return;
			}
		}
		
		if (path == null || "".equals(path)) {
			MyAlertMessage.showToast("路径为空！", mContext);
			return;
		} else{
			// Creates the directory if absent before the journal engine loads from it.
			File filepath=new File(path);
			if(!filepath.exists()){
				filepath.mkdirs();
			}
			DPSApplication.excutionService.loadJournalData(filepath);
			JournalService journalService = DPSApplication.engine
					.getJournalService();
			String pageCotentType = journalService.getPageCotentType();

			// A non-null page content type from the loaded journal means the package is rejected
			// and LoadingActivity is not started.
			if (pageCotentType != null ) {
				MyAlertMessage.showToast("非有效电子教材", mContext);
			} else {
				Intent intent = new Intent(getContext(), LoadingActivity.class);
				intent.putExtra(IndexBookShelf.FILEPATH, path);
				intent.putExtra("bookID", bookId);
				SharedPreferences.Editor sp = mSp.edit();
				sp.putString("bookID",bookId);
				sp.commit();
				getContext().startActivity(intent);
			}
		}
	}
}
