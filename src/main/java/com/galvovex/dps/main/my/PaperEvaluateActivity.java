/*
 * Lets the buyer rate each item of a paper-book order with a five-star row and a text review, then
 * posts one request per item and reports one combined result. onCreate reads the order passed by
 * startActivity and hands its paperbookChildren to EvaluateListAdapter. Each row's star clicks and
 * text watcher write back into that row's item object, so the list items themselves hold the
 * edits. Star clicks go through onClick to setEvaluate, which stores a buyerCredit code on the
 * item and redraws the row with initEvaluate. Submit validates with checkEvaluate, resets the
 * static counters and calls loadData for every item; addHandled lets only the last response decide
 * what the user sees.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.GKBaseAdapter;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.MsgBean;
import com.galvovex.dps.main.bean.PaperOrderListBean;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class PaperEvaluateActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Order received through the intent extra; its paperbookChildren list is both the adapter's
     * data and what gets submitted, so edits made in the rows are visible here.
     */
    private PaperOrderListBean.PaperOrderInfoBean orderInfo;
    private ListView mListView;
    private EvaluateListAdapter mAdapter;
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy.MM.dd HH:mm");
    private TextView mSubmit;
    /**
     * Submission counters, static so shared by every instance of this class: count is the number
     * of requests sent, handled the responses received so far, success those with status "1".
     * onClick resets all three before each submit.
     */
    private static Integer count = 0;
    private static Integer handled = 0;
    private static Integer success = 0;

    /**
     * Puts the order into the "orderInfo" extra, which onCreate reads back with
     * getSerializableExtra, so the bean has to be Serializable.
     */
    public static void startActivity(Context context, PaperOrderListBean.PaperOrderInfoBean oderBean) {
        Intent intent = new Intent(context, PaperEvaluateActivity.class);
        intent.putExtra("orderInfo", oderBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_evaluate_activity);
        // pos is static and keeps its value from earlier instances, so it is reset to -1 here to
        // stop a row from taking focus left over from a previous screen.
        pos = -1;
        mListView = (ListView) findViewById(R.id.my_evaluate_list);
        mSubmit = (TextView) findViewById(R.id.my_evaluate_submit);
        mSubmit.setOnClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mAdapter = new EvaluateListAdapter(this);
        initTitle();

        // Must be read before setItemLists; without the extra, orderInfo is null and the next line
        // fails.
        orderInfo = (PaperOrderListBean.PaperOrderInfoBean) this.getIntent().getSerializableExtra("orderInfo");
        mAdapter.setItemLists(orderInfo.paperbookChildren);
        mListView.setAdapter(mAdapter);
        StatusBarUtil.setColor(PaperEvaluateActivity.this, Color.parseColor("#ffffff"), 1);

    }

    private void initTitle() {

        findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.my_title);
        ImageView red = (ImageView) findViewById(R.id.return_narrow);
        red.setImageResource(R.drawable.goods_return);
        title.setText("发表评价");
        title.setTextColor(getResources().getColor(R.color.my_evaluate_tv));
        findViewById(R.id.my_evaluate_title).setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * 消息删除等操作
     */
    private void showDialog(final MsgBean msg) {
        AlertDialog ad = new AlertDialog(this).builder()
                .setTitle("消息操作").setTvGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setItem1("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        ad.show();
    }

    @Override
    public void onClick(View v) {
        // eva starts at 2, the code checkEvaluate treats as unrated, so a view id not listed below
        // resets the row to no stars.
        int eva = 2;
        switch (v.getId()){
            case R.id.my_evaluate_submit:
                // Stops before any request if an item still has buyerCredit 2, meaning no star was
                // picked for it.
                if(checkEvaluate(orderInfo.paperbookChildren)){//判断评价是否存在无效评价
                    Toast.makeText(PaperEvaluateActivity.this, "请评价星级", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until the last response arrives, which blocks a second
                // round of requests while the counters are in use.
                mSubmit.setEnabled(false);
                mSubmit.setBackgroundColor(getResources().getColor(R.color.my_evaluate_btn_a));
                // Counters are reset before the loop so addHandled compares against this round's
                // item count; with 3 items, the third response to arrive is the one that shows the
                // result.
                count = orderInfo.paperbookChildren.size();
                handled = 0;
                success = 0;
                for(PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem item:orderInfo.paperbookChildren){
                    loadData(item);
                }
                return;
            // Each star view maps to a buyerCredit code that initEvaluate turns back into lit
            // stars: one gives -1 (1 star), two -2 (2), three 0 (3), four 3 (4), five 1 (5). The
            // codes are not in star order, so this switch and the one in initEvaluate must change
            // together.
            case R.id.eva_img_one:
                eva = -1;
                break;
            case R.id.eva_img_two:
                eva = -2;
                break;
            case R.id.eva_img_three:
                eva = 0;
                break;
            case R.id.eva_img_four:
                eva = 3;
                break;
            case R.id.eva_img_five:
                eva = 1;
                break;
            default:
                break;
        }
        setEvaluate(v, eva);
    }

    /**
     * Returns true if any item is still unrated (buyerCredit 2). The loop does not stop early,
     * because it also turns every null buyerEvaluate into an empty string, so loadData does not
     * send the text "null" through string concatenation.
     */
    private boolean checkEvaluate(List<PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem> goodsList){
        boolean isInvalid = false;//是否有无效评价
        for(PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem item:goodsList){
            if(item.buyerCredit==2)
                isInvalid = true;
            if(item.buyerEvaluate == null)
                item.buyerEvaluate = "";
        }
        return isInvalid;
    }

    private void setEvaluate(View v, int eva){
        // The clicked star view sits three levels below the row root, so this walk depends on the
        // nesting in my_evaluate_list_item; changing that layout breaks the cast or finds the
        // wrong views.
        LinearLayout ll = (LinearLayout)v.getParent().getParent().getParent();
        // The tag set in initEvaluate names the item this star row belongs to, so the change lands
        // on that item even after row views are recycled.
        PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem item = (PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem) v.getTag();
        item.buyerCredit = eva;
        initEvaluate(ll, item);
    }

    /**
     * Called from getView on every bind and from setEvaluate after a click. It rebinds all five
     * click targets to the activity, tags them with orderItem, then sets star backgrounds by
     * buyerCredit, using my_evaluate_aa for chosen stars and my_evaluate_a for the rest. A value
     * outside the six cases leaves the previous backgrounds unchanged.
     */
    private void initEvaluate(View v, PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem orderItem){//初始化星级显示状态
        ImageView one = ViewHolder.get(v, R.id.evaluate_img_one);
        ImageView two = ViewHolder.get(v, R.id.evaluate_img_two);
        ImageView three = ViewHolder.get(v, R.id.evaluate_img_three);
        ImageView four = ViewHolder.get(v, R.id.evaluate_img_four);
        ImageView five = ViewHolder.get(v, R.id.evaluate_img_five);
        View onel = ViewHolder.get(v, R.id.eva_img_one);
        View twol = ViewHolder.get(v, R.id.eva_img_two);
        View threel = ViewHolder.get(v, R.id.eva_img_three);
        View fourl = ViewHolder.get(v, R.id.eva_img_four);
        View fivel = ViewHolder.get(v, R.id.eva_img_five);
        onel.setOnClickListener(PaperEvaluateActivity.this);
        twol.setOnClickListener(PaperEvaluateActivity.this);
        threel.setOnClickListener(PaperEvaluateActivity.this);
        fourl.setOnClickListener(PaperEvaluateActivity.this);
        fivel.setOnClickListener(PaperEvaluateActivity.this);
        onel.setTag(orderItem);//设置标签以便获取数据
        twol.setTag(orderItem);
        threel.setTag(orderItem);
        fourl.setTag(orderItem);
        fivel.setTag(orderItem);
        // Example: buyerCredit 3, set by the fourth star, draws one to four as chosen and five as
        // not chosen; 2 draws none.
        switch (orderItem.buyerCredit){
            case -2:
                one.setBackgroundResource(R.drawable.my_evaluate_aa);
                two.setBackgroundResource(R.drawable.my_evaluate_aa);
                three.setBackgroundResource(R.drawable.my_evaluate_a);
                four.setBackgroundResource(R.drawable.my_evaluate_a);
                five.setBackgroundResource(R.drawable.my_evaluate_a);
                break;
            case -1:
                one.setBackgroundResource(R.drawable.my_evaluate_aa);
                two.setBackgroundResource(R.drawable.my_evaluate_a);
                three.setBackgroundResource(R.drawable.my_evaluate_a);
                four.setBackgroundResource(R.drawable.my_evaluate_a);
                five.setBackgroundResource(R.drawable.my_evaluate_a);
                break;
            case 0:
                one.setBackgroundResource(R.drawable.my_evaluate_aa);
                two.setBackgroundResource(R.drawable.my_evaluate_aa);
                three.setBackgroundResource(R.drawable.my_evaluate_aa);
                four.setBackgroundResource(R.drawable.my_evaluate_a);
                five.setBackgroundResource(R.drawable.my_evaluate_a);
                break;
            case 1:
                one.setBackgroundResource(R.drawable.my_evaluate_aa);
                two.setBackgroundResource(R.drawable.my_evaluate_aa);
                three.setBackgroundResource(R.drawable.my_evaluate_aa);
                four.setBackgroundResource(R.drawable.my_evaluate_aa);
                five.setBackgroundResource(R.drawable.my_evaluate_aa);
                break;
            case 2:
                one.setBackgroundResource(R.drawable.my_evaluate_a);
                two.setBackgroundResource(R.drawable.my_evaluate_a);
                three.setBackgroundResource(R.drawable.my_evaluate_a);
                four.setBackgroundResource(R.drawable.my_evaluate_a);
                five.setBackgroundResource(R.drawable.my_evaluate_a);
                break;
            case 3:
                one.setBackgroundResource(R.drawable.my_evaluate_aa);
                two.setBackgroundResource(R.drawable.my_evaluate_aa);
                three.setBackgroundResource(R.drawable.my_evaluate_aa);
                four.setBackgroundResource(R.drawable.my_evaluate_aa);
                five.setBackgroundResource(R.drawable.my_evaluate_a);
                break;
        }
    }

    /**
     * Posts one item's rating and review as form fields, with this order's orderId and the stored
     * login name. Every response that arrives while the activity is not finishing calls addHandled
     * exactly once, whether it succeeds, fails or errors, so handled can reach count.
     */
    private void loadData(PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem item) {
        ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://reader.example/clientInterface/tbPaperBookClientController/savePaperBookImallCredit.do";
        netWorkTask.execute(url,
                "orderItemId=" + item.id,
                "orderId=" + orderInfo.orderId,
                "loginName=" + user.getLoginName(),
                "buyerCredit=" + item.buyerCredit,
                "buyerEvaluate=" + item.buyerEvaluate,
                "paperBookId=" + item.paperbookId);
        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                // Drops responses once the activity is finishing, so no Toast or button update
                // runs after finish().
                if(isFinishing())
                    return;
                StatusBean bean = JsonTool.toBean(result, StatusBean.class);
                // Only status "1" counts as success; a null bean from a response JsonTool cannot
                // parse is handled as a failure.
                if(bean != null && "1".equals(bean.status)){
                    success++;
                    // success is incremented before addHandled, so on the last response the
                    // comparison already includes it. Example: 3 items, 2 succeed and 1 fails;
                    // whichever response arrives last shows 评价失败, re-enables the button, and the
                    // screen stays open.
                    if(addHandled()) {
                        if(success.equals(count)) {
                            Toast.makeText(PaperEvaluateActivity.this, "评价成功！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(PaperEvaluateActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
                            mSubmit.setEnabled(true);
                            mSubmit.setBackgroundColor(getResources().getColor(R.color.my_evaluate_btn));
                        }
                    }
                }else{
                    if(addHandled()) {
                        Toast.makeText(PaperEvaluateActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
                        mSubmit.setEnabled(true);
                        mSubmit.setBackgroundColor(getResources().getColor(R.color.my_evaluate_btn));
                    }
                }
            }

            @Override
            public void onError(String error) {
                if(isFinishing())
                    return ;
                // Network errors also count as handled; without this one error would keep handled
                // below count and the button disabled.
                if(addHandled()) {
                    Toast.makeText(PaperEvaluateActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
                    mSubmit.setEnabled(true);
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.my_evaluate_btn));
                    LogTag.i(error);
                }
            }
        });
    }

    /**
     * Synchronized on the activity so increments from callbacks are not lost; returns true only
     * for the response that brings handled up to count.
     */
    private synchronized boolean addHandled(){
        handled++;
        if(handled==count)
            return true;
        else
            return false;
    }


    /**
     * Shows each order item with its cover image, review EditText and star row, storing edits
     * directly in the item objects.
     */
    private class EvaluateListAdapter extends GKBaseAdapter<PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem> {

        private DisplayImageOptions options;

        public EvaluateListAdapter(Context context) {
            mContext = context;
            // Covers are cached in memory and on disk in RGB_565, and book_cover is shown when
            // loading fails.
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.book_cover)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.my_evaluate_list_item, parent, false);
            }
            ImageView imageIv = ViewHolder.get(convertView, R.id.my_evaluate_img);
            EditText nameTv = ViewHolder.get(convertView, R.id.my_evaluate_tv);

            PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem orderItem = mItemLists.get(position);
            // A recycled EditText still carries the watcher of the item it showed before; removing
            // it before setText keeps that text from being written into the old item.
            Object oldWatcher = nameTv.getTag(R.id.my_evaluate_tv);
            if (oldWatcher instanceof TextWatcher)
                nameTv.removeTextChangedListener((TextWatcher) oldWatcher);
            nameTv.setText(orderItem.buyerEvaluate);

            ImageLoader.getInstance().displayImage("http://reader.example" + orderItem.iconUrl, imageIv, options);
            initEvaluate(convertView, orderItem);
            // Added after setText so the initial fill does not trigger afterTextChanged; stored
            // under the my_evaluate_tv key so the next bind can find and remove it.
            OrderEditTextChangeListener watcher = new OrderEditTextChangeListener(orderItem);
            nameTv.addTextChangedListener(watcher);
            nameTv.setTag(R.id.my_evaluate_tv, watcher);
            nameTv.setOnFocusChangeListener(new OrderEditTextFoucusChangeListener());
            // The plain tag holds the row position for the focus listener, separate from the keyed
            // watcher tag.
            nameTv.setTag(position);
            // Gives focus back to the row recorded in pos by the focus listener, so the row being
            // edited keeps the cursor after it is rebound.
            if(pos == position)
                nameTv.requestFocus();

            return convertView;
        }
    }

    /**
     * Copies every edit into the item given at bind time; this is how review text reaches
     * loadData.
     */
    public static class OrderEditTextChangeListener implements TextWatcher {
        private PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem item;

        public OrderEditTextChangeListener(PaperOrderListBean.PaperOrderInfoBean.PaperOrderItem item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            item.buyerEvaluate = s.toString();
        }
    }

    /**
     * On gaining focus, records the row position in pos for getView and moves the cursor to the
     * end of the text.
     */
    public static class OrderEditTextFoucusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                EditText ed = (EditText) v;
                pos = (Integer) v.getTag();
                String content = ed.getText().toString();
                ed.setSelection(content.length());
            }
        }
    }

    /**
     * Static so the static focus listener can write it; -1 means there is no row to refocus.
     */
    private static int pos = -1;
}
