/*
 * Shows CommentsItem entries as list rows with the buyer name, the comment text and a five-star
 * rating, plus a formatted time when the style is STYLE2. The style chooses which row layout is
 * inflated. It also decides whether bindView looks up the time view and whether setViewContent
 * writes to it. Each new row has its views looked up once by bindView and cached in a
 * BookCommentsHolder tag. setViewContent rewrites every field on every getView call, so recycled
 * rows are reused without any identity check.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cloudplatforms.entity.CommentsItem;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageWorker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class BookCommentsAdapter extends BaseAdapter {

    private static final String TAG = "BookCommentsAdapter";

    private ArrayList<CommentsItem> mCommentsList;
    public BookCommentsHolder mHolder;

    private LayoutInflater mInflater;
    private ImageWorker mImageWorker;
    private String mStyle;
    private Context mContext;

    public static final String STYLE1 = "style1";
    public static final String STYLE2 = "style2";

    /**
     * Orders comments by buyer evaluation time read as a long, earliest first. For example, "1000"
     * against "2000" gives -1, so the first comment sorts ahead. A null or non-numeric time makes
     * Long.parseLong throw NumberFormatException.
     */
    private Comparator<CommentsItem> comparator = new Comparator<CommentsItem>() {
        @Override
        public int compare(CommentsItem t1, CommentsItem t2) {

            long order1 = Long.parseLong(t1.getBuyerEvaltime());
            long order2 = Long.parseLong(t2.getBuyerEvaltime());

            // Comparing rather than subtracting keeps the result correct even when the two times
            // are far enough apart to overflow an int.
            return (order1 > order2 ? 1 : (order1 == order2 ? 0 : -1));
        }
    };

    /**
     * The list is kept by reference and is not sorted here. It must be non-null before the list
     * view asks for its count.
     */
    public BookCommentsAdapter(Context context, ArrayList<CommentsItem> commentsList, String style) {
        mCommentsList = commentsList;
        mStyle = style;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setComments(ArrayList<CommentsItem> commentsList) {
        mCommentsList = commentsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Unlike the book adapters, there is no null guard: a null list throws here.
        return mCommentsList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mCommentsList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentsItem comments = mCommentsList.get(position);

        BookCommentsHolder holderView;

        if (convertView == null) { //无convertView
            LogTag.i(TAG, "position=" + position + ",convertView is null");
            holderView = new BookCommentsHolder();
            if (DPSApplication.isPad) {
                // STYLE1 selects the style1 layout and every other value selects the style2
                // layout. Only STYLE2, however, makes bindView and setViewContent handle the time
                // view.
                if (mStyle.equals(STYLE1)) {
                    convertView = mInflater.inflate(R.layout.salebook_comments_item_style1_phone, null);
                } else {
                    convertView = mInflater.inflate(R.layout.salebook_comments_item_style2_phone, null);
                }
            } else {
                if (mStyle.equals(STYLE1)) {
                    convertView = mInflater.inflate(R.layout.salebook_comments_item_style1_phone, null);
                } else {
                    convertView = mInflater.inflate(R.layout.salebook_comments_item_style2_phone, null);
                }
            }

            bindView(convertView, holderView);
            convertView.setTag(holderView);

        } else {
            // No position or id check is made because setViewContent below overwrites the name,
            // text, stars and, for STYLE2, the time.
            holderView = (BookCommentsHolder) convertView.getTag();
        }

        setViewContent(comments, holderView, mImageWorker);

        return convertView;
    }

    private void sortCommentsByTime() {
        if (mCommentsList != null && mCommentsList.size() > 1) {
            Collections.sort(mCommentsList, comparator);
        }
    }

    /**
     * Caches the row's child views in the holder so that later calls for a recycled row skip
     * findViewById.
     */
    public void bindView(View converView, BookCommentsHolder holderView) {
        holderView.tvUserName = (TextView) converView.findViewById(R.id.tv_username);
        holderView.tvContent = (TextView) converView.findViewById(R.id.tv_content);
        holderView.ivStar1 = (ImageView) converView.findViewById(R.id.iv_start1);
        holderView.ivStar2 = (ImageView) converView.findViewById(R.id.iv_start2);
        holderView.ivStar3 = (ImageView) converView.findViewById(R.id.iv_start3);
        holderView.ivStar4 = (ImageView) converView.findViewById(R.id.iv_start4);
        holderView.ivStar5 = (ImageView) converView.findViewById(R.id.iv_start5);
        // For any style other than STYLE2, tvCreateTime stays null, and setViewContent never
        // touches it in that case.
        if (mStyle.equals(STYLE2)) {
            holderView.tvCreateTime = (TextView) converView.findViewById(R.id.tv_createtime);
        }
    }

    public void setViewContent(CommentsItem comments, BookCommentsHolder holderView, ImageWorker mImageWorker) {
        holderView.tvUserName.setText(comments.getBuyer());
        holderView.tvContent.setText(comments.getBuyerEvaluate());

        // An empty credit falls back to level 2, which setStarView maps to zero lit stars. A
        // non-numeric credit throws NumberFormatException.
        if (!StringUtil.isEmpty(comments.getBuyerCredit()))
            setStarView(Integer.parseInt(comments.getBuyerCredit()), holderView);
        else
            setStarView(2, holderView);

        if (mStyle.equals(STYLE2)) {
            if (!StringUtil.isEmpty(comments.getBuyerEvaltime())) {
                // The evaluation time is read as milliseconds since the epoch, which is what
                // Date(long) expects. The formatter is created on each call and uses the device's
                // default time zone.
                Date date = new Date(Long.parseLong(comments.getBuyerEvaltime()));
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = formatter.format(date);
                holderView.tvCreateTime.setText(time);
            } else
                holderView.tvCreateTime.setText("");
        }
    }

    /**
     * Maps credit level to lit stars as follows: -2 gives 2, -1 gives 1, 0 gives 3, 1 gives 5, 2
     * gives 0, 3 gives 4, and any other value gives 0. For example, level 3 gives starNum 4, so
     * stars one to four get goods_star and star five gets gray_star.
     */
    private void setStarView(int level, BookCommentsHolder holderView) {
        // maps the buyer credit level to the number of lit stars
        int starNum;
        switch (level) {
            case -2:
                starNum = 2;
                break;
            case -1:
                starNum = 1;
                break;
            case 0:
                starNum = 3;
                break;
            case 1:
                starNum = 5;
                break;
            case 2:
                starNum = 0;
                break;
            case 3:
                starNum = 4;
                break;
            default:
                starNum = 0;
                break;
        }
        // Every case sets all five images, so a recycled row never keeps lit stars from the
        // comment it showed before.
        switch (starNum) {
            case 1:        //一星
                holderView.ivStar1.setImageResource(R.drawable.goods_star);
                holderView.ivStar2.setImageResource(R.drawable.gray_star);
                holderView.ivStar3.setImageResource(R.drawable.gray_star);
                holderView.ivStar4.setImageResource(R.drawable.gray_star);
                holderView.ivStar5.setImageResource(R.drawable.gray_star);
                break;
            case 2:       //二星
                holderView.ivStar1.setImageResource(R.drawable.goods_star);
                holderView.ivStar2.setImageResource(R.drawable.goods_star);
                holderView.ivStar3.setImageResource(R.drawable.gray_star);
                holderView.ivStar4.setImageResource(R.drawable.gray_star);
                holderView.ivStar5.setImageResource(R.drawable.gray_star);
                break;
            case 3:       //三星
                holderView.ivStar1.setImageResource(R.drawable.goods_star);
                holderView.ivStar2.setImageResource(R.drawable.goods_star);
                holderView.ivStar3.setImageResource(R.drawable.goods_star);
                holderView.ivStar4.setImageResource(R.drawable.gray_star);
                holderView.ivStar5.setImageResource(R.drawable.gray_star);
                break;
            case 4:       //四星
                holderView.ivStar1.setImageResource(R.drawable.goods_star);
                holderView.ivStar2.setImageResource(R.drawable.goods_star);
                holderView.ivStar3.setImageResource(R.drawable.goods_star);
                holderView.ivStar4.setImageResource(R.drawable.goods_star);
                holderView.ivStar5.setImageResource(R.drawable.gray_star);
                break;
            case 5:       //五星
                holderView.ivStar1.setImageResource(R.drawable.goods_star);
                holderView.ivStar2.setImageResource(R.drawable.goods_star);
                holderView.ivStar3.setImageResource(R.drawable.goods_star);
                holderView.ivStar4.setImageResource(R.drawable.goods_star);
                holderView.ivStar5.setImageResource(R.drawable.goods_star);
                break;
            default:
                holderView.ivStar1.setImageResource(R.drawable.gray_star);
                holderView.ivStar2.setImageResource(R.drawable.gray_star);
                holderView.ivStar3.setImageResource(R.drawable.gray_star);
                holderView.ivStar4.setImageResource(R.drawable.gray_star);
                holderView.ivStar5.setImageResource(R.drawable.gray_star);
                break;
        }
    }

    /**
     * Inner, non-static holder for one row's child views; it is stored as the row's tag by
     * getView.
     */
    public class BookCommentsHolder {
        public TextView tvUserName;  // 用户名
        public TextView tvContent;   // 评论

        public ImageView ivStar1;    // 星星
        public ImageView ivStar2;
        public ImageView ivStar3;
        public ImageView ivStar4;
        public ImageView ivStar5;

        /**
         * Assigned only for STYLE2 rows; it is null otherwise.
         */
        public TextView tvCreateTime;  //创建时间
    }

}
