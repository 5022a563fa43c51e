/*
 * Shows up to three sale books side by side in one module and opens a detail screen when one is
 * tapped. The constructor inflates a pad or phone layout into this LinearLayout, caches every
 * slot's views and hides all three slots. setBooks then fills and reveals one slot per non-null
 * entry among the first three list items, formatting prices to two decimals. The click listener
 * reads the same mBooks list to pick a book id and type and routes by type to one of four goto
 * methods, each of which starts an activity. After destory, taps do nothing because the listener
 * finds mBooks null.
 */
package com.galvovex.dps.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.category.CategoryCourseDetailActivity;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as a ContentView whose getView returns the layout itself, so the host adds this object
 * directly.
 */
public class SubModuleContentView3 extends LinearLayout implements ContentView {

    private static final String TAG = "SubModuleContentView3";

    private Context mContext;  //上下文信息
    
    /**
     * inflate is called with this as the root and attaches to it, so the returned view is this
     * layout; all findViewById calls below search its children.
     */
    private View mView;  // item view
    /**
     * Slot containers and click targets; onClick maps their ids to list indexes 0, 1 and 2.
     */
    private RelativeLayout mBookLayout1;
    private RelativeLayout mBookLayout2;
	private RelativeLayout mBookLayout3;
    
    /**
     * Per-slot views; OrgPrice is the original price, which gets a strike-through, and the Info
     * views are labels that stay GONE in every branch.
     */
    private ImageView mIvCover1;
    private TextView mTvName1;
    private TextView mTvAuthor1;
    private TextView mTvPublish1;
    private TextView mTvAuthorInfo1;
    private TextView mTvPublishInfo1;
    private TextView mTvPrice1;
    private TextView mTvOrgPrice1;
    private TextView mTvOrgPriceInfo1;
    private TextView mTvType1;
    
    private ImageView mIvCover2;
    private TextView mTvName2;
    private TextView mTvAuthor2;
    private TextView mTvPublish2;
    private TextView mTvAuthorInfo2;
    private TextView mTvPublishInfo2;
    private TextView mTvPrice2;
    private TextView mTvOrgPrice2;
    private TextView mTvOrgPriceInfo2;
    private TextView mTvType2;
	
	private ImageView mIvCover3;
    private TextView mTvName3;
    private TextView mTvAuthor3;
    private TextView mTvPublish3;
    private TextView mTvAuthorInfo3;
    private TextView mTvPublishInfo3;
    private TextView mTvPrice3;
    private TextView mTvOrgPrice3;
    private TextView mTvOrgPriceInfo3;
    private TextView mTvType3;
    
    /**
     * Holds the caller's own list, not a copy; entry i feeds slot i+1 and the click listener. It
     * is null before the first non-empty setBooks and after destory.
     */
    private ArrayList<SaleBook> mBooks = null;  //书目列表

    public SubModuleContentView3(Context context) {
        super(context);
        mContext = context;
        initView();
    }


    private void initView() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The same pad flag later decides whether prices get a "¥ " prefix and lose their compound
        // drawables.
        if(DPSApplication.isPadTemp){
        	mView = inflater.inflate(R.layout.salebook_style3_item, this);
        }else{
        	mView = inflater.inflate(R.layout.salebook_style3_item_phone, this);
        }
        
        mBookLayout1 = (RelativeLayout) mView.findViewById(R.id.book_layout_1);
    	mBookLayout2 = (RelativeLayout) mView.findViewById(R.id.book_layout_2);
    	mBookLayout3 = (RelativeLayout) mView.findViewById(R.id.book_layout_3);
    	// All slots start hidden; setBooks reveals only those that receive a non-null book.
    	mBookLayout1.setVisibility(View.GONE);
    	mBookLayout2.setVisibility(View.GONE);
    	mBookLayout3.setVisibility(View.GONE);
    	
        mIvCover1 = (ImageView) mView.findViewById(R.id.iv_cover_1);
        mTvName1 = (TextView) mView.findViewById(R.id.tv_name_1);
        mTvAuthor1 = (TextView) mView.findViewById(R.id.tv_author_1);
        mTvPublish1 = (TextView) mView.findViewById(R.id.tv_publish_1);
        mTvAuthorInfo1 = (TextView) mView.findViewById(R.id.tv_author_info_1);
        mTvPublishInfo1 = (TextView) mView.findViewById(R.id.tv_publish_info_1);
        mTvPrice1 = (TextView) mView.findViewById(R.id.tv_price_1);
        mTvOrgPrice1 = (TextView) mView.findViewById(R.id.tv_price_1_1);
        mTvOrgPriceInfo1 = (TextView) mView.findViewById(R.id.tv_price_info_1);
        mTvType1 = (TextView) mView.findViewById(R.id.tv_type_1);
        
        mIvCover2 = (ImageView) mView.findViewById(R.id.iv_cover_2);
        mTvName2 = (TextView) mView.findViewById(R.id.tv_name_2);
        mTvAuthor2 = (TextView) mView.findViewById(R.id.tv_author_2);
        mTvPublish2 = (TextView) mView.findViewById(R.id.tv_publish_2);
        mTvAuthorInfo2 = (TextView) mView.findViewById(R.id.tv_author_info_2);
        mTvPublishInfo2 = (TextView) mView.findViewById(R.id.tv_publish_info_2);
        mTvPrice2 = (TextView) mView.findViewById(R.id.tv_price_2);
        mTvOrgPriceInfo2 = (TextView) mView.findViewById(R.id.tv_price_info_2);
        mTvOrgPrice2 = (TextView) mView.findViewById(R.id.tv_price_1_2);
        mTvType2 = (TextView) mView.findViewById(R.id.tv_type_2);
        
        mIvCover3 = (ImageView) mView.findViewById(R.id.iv_cover_3);
        mTvName3 = (TextView) mView.findViewById(R.id.tv_name_3);
        mTvAuthor3 = (TextView) mView.findViewById(R.id.tv_author_3);
        mTvPublish3 = (TextView) mView.findViewById(R.id.tv_publish_3);
        mTvAuthorInfo3 = (TextView) mView.findViewById(R.id.tv_author_info_3);
        mTvPublishInfo3 = (TextView) mView.findViewById(R.id.tv_publish_info_3);
        mTvPrice3 = (TextView) mView.findViewById(R.id.tv_price_3);
        mTvOrgPriceInfo3 = (TextView) mView.findViewById(R.id.tv_price_info_3);
        mTvOrgPrice3 = (TextView) mView.findViewById(R.id.tv_price_1_3);
        mTvType3 = (TextView) mView.findViewById(R.id.tv_type_3);
        
        // The label views start GONE and setBooks never makes them visible.
        mTvAuthorInfo1.setVisibility(View.GONE);
        mTvAuthorInfo2.setVisibility(View.GONE);
        mTvAuthorInfo3.setVisibility(View.GONE);
        
        mTvPublishInfo1.setVisibility(View.GONE);
        mTvPublishInfo2.setVisibility(View.GONE);
        mTvPublishInfo3.setVisibility(View.GONE);
        
        // One shared listener serves all three slots; it tells them apart by view id.
        mBookLayout1.setOnClickListener(mItemClickListener);
        mBookLayout2.setOnClickListener(mItemClickListener);
        mBookLayout3.setOnClickListener(mItemClickListener);
    }


	/**
	 * clear() empties the very list passed to setBooks, so the caller's list is emptied too.
	 * Nulling the field does not detach the listener from the slots, but onClick then returns
	 * early because mBooks is null.
	 */
	public void destory() {
		LogTag.i(TAG, "destory");
	    if (mBooks != null) {
	        mBooks.clear();
	        mBooks = null;
	    }
	    mItemClickListener = null;
	}

	
    /**
     * A null or empty list returns at once, leaving the previous books and slot visibility
     * unchanged.
     */
    public void setBooks(ArrayList<SaleBook> books) {
        // 设置书目信息
        if ((books == null) || (books.size() == 0)) {
            return;
        }
        
        mBooks = books;
        
        // Logs each name, writing null for null entries.
        for(SaleBook b: books){  //test show
        	Log.i("setBookGroup", "===>>>group: book: " + (b == null ? null : b.getSaleBookName()));
        }
        
        // If entry 0 is null, slot 1 keeps whatever state it had; on a first call it stays hidden.
        SaleBook book1 = mBooks.get(0);
        if(book1 != null){
        	mBookLayout1.setVisibility(View.VISIBLE);
        	// The book_cover drawable is used while the cover loads or if it fails.
        	ImageDownLoader.loadImageFromNet(book1.getCoverUrl(), mIvCover1, R.drawable.book_cover);
            // An empty name leaves the previous text in place rather than clearing it.
            if (!StringUtil.isEmpty(book1.getSaleBookName())) {
				mTvName1.setText(book1.getSaleBookName());
			}
            if (!StringUtil.isEmpty(book1.getAuthor())) {
				mTvAuthor1.setText(book1.getAuthor());
				mTvAuthor1.setVisibility(View.VISIBLE);
				mTvAuthorInfo1.setVisibility(View.GONE);
			} else {
				// INVISIBLE rather than GONE keeps the row's space in the layout.
				mTvAuthor1.setVisibility(View.INVISIBLE);
                mTvAuthorInfo1.setVisibility(View.GONE);
			}
            if (!StringUtil.isEmpty(book1.getPublish())) {
				mTvPublish1.setText(book1.getPublish());
				mTvPublish1.setVisibility(View.VISIBLE);
				mTvPublishInfo1.setVisibility(View.GONE);
			} else {
				mTvPublish1.setVisibility(View.INVISIBLE);
                mTvPublishInfo1.setVisibility(View.GONE);
			}
            // With no discount price, the list price is used as the selling price, so the two
            // strings match below.
            String originPrice1 = book1.getPrice();
            String price1 = book1.getDiscountPrice();
            if (StringUtil.isEmpty(price1)) {
                price1 = originPrice1;
            }
            // The price is reformatted to two decimals, e.g. "12.5" becomes "12.50", and "0"
            // becomes "0.00", which turns into the free label. Unparseable text such as "abc"
            // throws inside the try, and the raw string is kept.
            if(!StringUtil.isEmpty(originPrice1)){
            	String salePriceStr = originPrice1;
                try {
                    DecimalFormat fnum = new DecimalFormat("0.00");
                    salePriceStr = fnum.format(Float.parseFloat(originPrice1));
                    if (!StringUtil.isEmpty(salePriceStr) && salePriceStr.equals("0.00")) {
                        salePriceStr = "免费";
                    }
                }catch (Exception e){ }
              originPrice1 = salePriceStr;
            }
            if(!StringUtil.isEmpty(price1)){
            	String salePriceStr = price1;
                try {
                    DecimalFormat fnum = new DecimalFormat("0.00");
                    salePriceStr = fnum.format(Float.parseFloat(price1));
                    if (!StringUtil.isEmpty(salePriceStr) && salePriceStr.equals("0.00")) {
                        salePriceStr = "免费";
                    }
                }catch (Exception e){ }
              price1 = salePriceStr;
            }
            if(!StringUtil.isEmpty(originPrice1)){
            	// Because both strings were formatted the same way, "10" and "10.0" both become
            	// "10.00" and count as equal, so no original price is shown.
            	if(price1.equals(originPrice1)){  // compare the formatted price strings, not floats
            		mTvOrgPrice1.setText("");
                    mTvOrgPriceInfo1.setText("");
            	}else{
            		// Only when the prices differ is the original shown. Its label keeps its
            		// layout text unless the original is free.
            		mTvOrgPrice1.setText(originPrice1);
                    mTvOrgPrice1.setVisibility(View.VISIBLE);
                    if (originPrice1.equals("免费")) {  //免费不显示“原价：”标签
                        mTvOrgPriceInfo1.setText("");
                    }
            	}
            }else{
            	mTvOrgPrice1.setText("");
                mTvOrgPriceInfo1.setText("");
            }
            // price1 is empty only when both the discount and list prices are empty.
            if(!StringUtil.isEmpty(price1)){
            	 mTvPrice1.setVisibility(View.VISIBLE);
            	if(price1.equals("免费")){
            		mTvPrice1.setCompoundDrawables(null, null, null, null);
            	}else{
	            	// On pad, drawables are removed and the yen sign is prefixed, e.g. "12.50"
	            	// becomes "¥ 12.50". The contains check stops a second prefix when the value
	            	// already has the sign. On phone, the text stays bare and the layout's
	            	// drawables remain.
	            	if(DPSApplication.isPadTemp){
	            		mTvPrice1.setCompoundDrawables(null, null, null, null);
	            		if(price1 != null && !price1.contains("\u00a5")){
	            			price1 = "\u00a5 " + price1;
	                    }
	            	}
            	}
            	mTvPrice1.setText(price1); 
            	
            	// The flag is OR-ed into the existing paint flags, so repeated calls leave the
            	// strike-through set.
            	mTvOrgPrice1.getPaint().setFlags(mTvOrgPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
        	}else{
        		mTvPrice1.setVisibility(View.GONE);
        	}
        }
        
        // Slots past the list size are hidden, and entries after the third are never
        // shown.
        mBookLayout2.setVisibility(View.GONE);
        mBookLayout3.setVisibility(View.GONE);
        // Slot 2 is reached only when the list has at least two entries. A null entry 1 leaves it
        // hidden because of the reset just above.
        if(mBooks.size() >= 2){
        	SaleBook book2 = mBooks.get(1);
	        if(book2 != null){
	        	mBookLayout2.setVisibility(View.VISIBLE);
	        	ImageDownLoader.loadImageFromNet(book2.getCoverUrl(),mIvCover2, R.drawable.book_cover);
	            if (!StringUtil.isEmpty(book2.getSaleBookName())) {
					mTvName2.setText(book2.getSaleBookName());
				}
	            if (!StringUtil.isEmpty(book2.getAuthor())) {
					mTvAuthor2.setText(book2.getAuthor());
					mTvAuthor2.setVisibility(View.VISIBLE);
					mTvAuthorInfo2.setVisibility(View.GONE);
				} else {
					mTvAuthor2.setVisibility(View.INVISIBLE);
                    mTvAuthorInfo2.setVisibility(View.GONE);
				}
	            if (!StringUtil.isEmpty(book2.getPublish())) {
					mTvPublish2.setText(book2.getPublish());
					mTvPublish2.setVisibility(View.VISIBLE);
					mTvPublishInfo2.setVisibility(View.GONE);
				} else {
					mTvPublish2.setVisibility(View.INVISIBLE);
                    mTvPublishInfo2.setVisibility(View.GONE);
				}
	            // The same fallback applies: with no discount, the selling price equals the list
	            // price.
	            String originPrice2 = book2.getPrice();
	            String price2 = book2.getDiscountPrice();
	            if (StringUtil.isEmpty(price2)) {
	                price2 = originPrice2;
	            }
	            // Unlike slot 1, the original price here is formatted and also gets the pad "¥ "
	            // prefix. A parse failure writes the raw string instead.
	            if(!StringUtil.isEmpty(originPrice2)){
	            	String priceStr = originPrice2;
	                try {
	                    DecimalFormat fnum = new DecimalFormat("0.00");
	                    priceStr = fnum.format(Float.parseFloat(originPrice2));
	                    if (!StringUtil.isEmpty(priceStr) && priceStr.equals("0.00")) {
	                        priceStr = "免费";
	                    }else if(DPSApplication.isPadTemp){
	                		mTvOrgPrice2.setCompoundDrawables(null, null, null, null);
		            		if(priceStr != null && !priceStr.contains("\u00a5")){
		            			priceStr = "\u00a5 " + priceStr;
		                    }
		            	} 
	                    mTvOrgPrice2.setText(priceStr);
	                }catch (Exception e){ 
	                    mTvOrgPrice2.setText(originPrice2);
	                }
                    // In both the success and the failure path, the original price and its label
                    // end up GONE, so slot 2 shows only the selling price.
                    mTvOrgPrice2.setVisibility(View.GONE);
                    mTvOrgPriceInfo2.setVisibility(View.GONE);
                    //原价不显示
	                mTvOrgPrice2.getPaint().setFlags(mTvOrgPrice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
	            }else{
	            	mTvOrgPriceInfo2.setVisibility(View.GONE);
                    mTvOrgPrice2.setVisibility(View.GONE);
	            }
	            // Formats the selling price, e.g. "8" becomes "8.00" and then "¥ 8.00" on pad.
	            // Zero becomes the free label with drawables removed. A parse failure shows the
	            // raw text with drawables removed.
	            if(!StringUtil.isEmpty(price2)){
	            	mTvPrice2.setVisibility(View.VISIBLE);
	            	try {
	            		DecimalFormat fnum = new DecimalFormat("0.00");
	                    String salePriceStr = fnum.format(Float.parseFloat(price2));
	                    if (!StringUtil.isEmpty(salePriceStr) && salePriceStr.equals("0.00")) {
	                        salePriceStr = "免费";
	                        mTvPrice2.setCompoundDrawables(null, null, null, null);
	                    }else if(DPSApplication.isPadTemp){
		                	mTvPrice2.setCompoundDrawables(null, null, null, null);
		            		if(salePriceStr != null && !salePriceStr.contains("\u00a5")){
		            			salePriceStr = "\u00a5 " + salePriceStr;
		                    }
		            	}
	                    mTvPrice2.setText(salePriceStr);
	                }catch (Exception e){
	                    mTvPrice2.setCompoundDrawables(null, null, null, null);
	                    mTvPrice2.setText(price2);
	                }
	              
	        	}else{
	        		mTvPrice2.setVisibility(View.GONE);
	        	} 
	        }
	        
	        // This check is nested inside the size check for slot 2. A list of exactly two leaves
	        // slot 3 hidden by the reset above, and any entries beyond the third are ignored.
	        if(mBooks.size() >= 3){
	        	SaleBook book3 = mBooks.get(2);
		        if(book3 != null){
		        	mBookLayout3.setVisibility(View.VISIBLE);
		        	ImageDownLoader.loadImageFromNet(book3.getCoverUrl(), mIvCover3, R.drawable.book_cover);
		            if (!StringUtil.isEmpty(book3.getSaleBookName())) {
						mTvName3.setText(book3.getSaleBookName());
					}
		            if (!StringUtil.isEmpty(book3.getAuthor())) {
						mTvAuthor3.setText(book3.getAuthor());
						mTvAuthor3.setVisibility(View.VISIBLE);
						mTvAuthorInfo3.setVisibility(View.GONE);
					} else {
						mTvAuthor3.setVisibility(View.INVISIBLE);
                        mTvAuthorInfo3.setVisibility(View.GONE);
					}
		            if (!StringUtil.isEmpty(book3.getPublish())) {
						mTvPublish3.setText(book3.getPublish());
						mTvPublish3.setVisibility(View.VISIBLE);
						mTvPublishInfo3.setVisibility(View.GONE);
					} else {
						mTvPublish3.setVisibility(View.INVISIBLE);
                        mTvPublishInfo3.setVisibility(View.GONE);
					}
		            // Slot 3 repeats slot 2's handling: fallback to the list price, a formatted
		            // and hidden original price, and a formatted selling price.
		            String originPrice3 = book3.getPrice();
		            String price3 = book3.getDiscountPrice();
		            if (StringUtil.isEmpty(price3)) {
		                price3 = originPrice3;
		            }
		            // The original price is formatted and stored as text with the pad prefix, even
		            // though it is hidden a few lines below.
		            if(!StringUtil.isEmpty(originPrice3)){
		            	String priceTmp = originPrice3;
		                try {
		                    DecimalFormat fnum = new DecimalFormat("0.00");
		                    priceTmp = fnum.format(Float.parseFloat(originPrice3));
		                    if (!StringUtil.isEmpty(priceTmp) && priceTmp.equals("0.00")) {
		                        priceTmp = "免费";
		                    }else if(DPSApplication.isPadTemp){
		                    	mTvOrgPrice3.setCompoundDrawables(null, null, null, null);
			            		if(priceTmp != null && !priceTmp.contains("\u00a5")){
			            			priceTmp = "\u00a5 " + priceTmp;
			                    }
			            	} 
		                    mTvOrgPrice3.setText(priceTmp);
		                }catch (Exception e){ 
		                    mTvOrgPrice3.setText(originPrice3);
		                }
	                    // Hidden in both branches, matching slot 2, so only one price shows per
	                    // slot here.
	                    mTvOrgPriceInfo3.setVisibility(View.GONE);
                        mTvOrgPrice3.setVisibility(View.GONE);
		                mTvOrgPrice3.getPaint().setFlags(mTvOrgPrice3.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
		            }else{
	                    mTvOrgPriceInfo3.setVisibility(View.GONE);
                        mTvOrgPrice3.setVisibility(View.GONE);
		            }
		            // Same result rules as slot 2: zero gives the free label, the pad gets "¥ ",
		            // and unparseable text is shown as is without drawables.
		            if(!StringUtil.isEmpty(price3)){
		            	 mTvPrice3.setVisibility(View.VISIBLE);
		            	try {
		            		DecimalFormat fnum = new DecimalFormat("0.00");
		                    String salePriceStr3 = fnum.format(Float.parseFloat(price3));
		                    if (!StringUtil.isEmpty(salePriceStr3) && salePriceStr3.equals("0.00")) {
		                        salePriceStr3 = "免费";
		                        mTvPrice3.setCompoundDrawables(null, null, null, null);
		                    }else if(DPSApplication.isPadTemp){
			                	mTvPrice3.setCompoundDrawables(null, null, null, null);
			            		if(salePriceStr3 != null && !salePriceStr3.contains("\u00a5")){
			            			salePriceStr3 = "\u00a5 " + salePriceStr3;
			                    }
			            	}
		                    mTvPrice3.setText(salePriceStr3);
		                }catch (Exception e){
		                    mTvPrice3.setCompoundDrawables(null, null, null, null);
		                    mTvPrice3.setText(price3);
		                }
		        	}else{
		        		mTvPrice3.setVisibility(View.GONE);
		        	} 
		        }
	        }
        }
    }
    
      //点击事件
    OnClickListener mItemClickListener = new OnClickListener() {
        // These fields live in the listener, not in onClick, so they keep the last tapped slot's
        // values between clicks; a view id outside the switch reuses them.
        String bookId = null;
        int bookType = 0;  //1:书籍；2:期刊；3:课程；4:报纸；7:报纸商品

        @Override
        public void onClick(View v) {
        	// Guards against taps after destory or before any books were set.
        	if(mBooks != null && mBooks.size() != 0){
		        switch (v.getId()) {
		
		            case R.id.book_layout_1:
		                // Index 0, 1 or 2 matches the slot that setBooks filled from the same
		                // position in mBooks.
		                bookId = mBooks.get(0).getSaleBookId();
		                bookType = mBooks.get(0).getBookType();
		                break;
		            case R.id.book_layout_2:
		                bookId = mBooks.get(1).getSaleBookId();
		                bookType = mBooks.get(1).getBookType();
		                break;
		            case R.id.book_layout_3:
		            	bookId = mBooks.get(2).getSaleBookId();
		            	bookType = mBooks.get(2).getBookType();
		            	break;
		
		            default:
		                break;
		        }
		        // A type outside 1, 2, 3, 4 and 7 matches no branch, and the tap does nothing.
		        if (bookId != null) {
		            // 书籍或期刊，跳转详情
		            if (bookType == 1 || bookType == 2) {
		
		                // Books and periodicals open the same screen; the type goes along so that
		                // screen can tell them apart.
		                gotoBookDetailActivity(bookType, bookId);
		
		            } else if (bookType == 3) {
		
		                gotoCourseDetailActivity(bookId);
		            } else if (bookType == 4) {
		
		                gotoPaperDetailActivity(bookId);
		            } else if (bookType == 7) {
	
		                gotoPaperGoodsDetailActivity(bookId);
		            }
		        }
        	}
        }
    };

    /**
     * 书籍或期刊详情
     *
     * @param bookType
     * @param bookID
     */
    private void gotoBookDetailActivity(int bookType, String bookID) {
        // 书籍或期刊，跳转详情
        if (bookID != null) {
            // Sends extras under the keys "bookId" and "bookType"; the course screen below reads a
            // different key.
            Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
            intent.putExtra("bookId", bookID);
            intent.putExtra("bookType", bookType);
            // Started from the view's context; startActivity needs an activity context, or the
            // new-task flag on the intent, to succeed.
            getContext().startActivity(intent);
        }
    }

    /**
     * 课程详情
     *
     * @param bookID
     */

    private void gotoCourseDetailActivity(String bookID) {
        if (bookID != null) {
            // The course screen takes the id under the key "id", not "bookId".
            Intent intent = new Intent(getContext(), CategoryCourseDetailActivity.class);
            intent.putExtra("id", bookID);
            getContext().startActivity(intent);
        }

    }

    private void gotoPaperDetailActivity(String bookID) {
        if (bookID != null) {
            // Only the id is passed here; no type extra is added.
            Intent intent = new Intent(getContext(), PaperDetailActivity.class);
            intent.putExtra("bookId", bookID);
            getContext().startActivity(intent);
        }

    }

    private void gotoPaperGoodsDetailActivity(String bookID) {
        if (bookID != null) {
            // Type 7 opens its own goods screen with the id under "bookId".
            Intent intent = new Intent(getContext(), PaperGoodsDetailActivity.class);
            intent.putExtra("bookId", bookID);
            getContext().startActivity(intent);
        }

    }


	/**
	 * Orientation changes are ignored, so the layout chosen at construction stays in use.
	 */
	@Override
	public void onDirectionChanged(int orientation) {
		
	}


	@Override
	public View getView() {
		// The layout was inflated into this view, so the view itself is the content.
		return this;
	}

}
