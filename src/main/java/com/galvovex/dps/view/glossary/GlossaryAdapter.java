/*
 * Feeds a ListView from a list of Word held by reference. Category rows become letter headers
 * showing the category character, and other rows show the word's value.
 */
package com.galvovex.dps.view.glossary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.dps.db.cf.entity.word.Word;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 词汇适配器
 */
public class GlossaryAdapter extends BaseAdapter {
	/** 上下文内容 */
	private Context mContext;
	/** 加载器 */
	private LayoutInflater mInflater;
	/** 数据 */
	private List<Word> mWords = new ArrayList<Word>();

	/** 构造方法 */
	public GlossaryAdapter(Context ctx, List<Word> list) {
		mContext = ctx;
		mWords = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mWords.size();
	}

	@Override
	public Object getItem(int position) {
		return mWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position. GlossaryActivity's performItemClick relies on
		// getItemIdAtPosition returning it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Word mWord = mWords.get(position);

		if (mWord.isCategory()) {
			// 展示首字母
			String category = mWord.getCategory() + "";

			LogTag.i("test", "category=" + category +",position="+position);
			// convertView is not reused. Each call inflates a fresh row of the layout that matches
			// this row, so a header and a word never share a recycled view.
			convertView = mInflater.inflate(
					R.layout.glossary_listview_item_letter, null);

			TextView txtLetter = (TextView) convertView
					.findViewById(R.id.txt_glossary_item_letter);
			txtLetter.setText(category);

		} else {
			// 展示单词
			convertView = mInflater.inflate(
					R.layout.glossary_listview_item_word, null);
			TextView txtWord = (TextView) convertView
					.findViewById(R.id.txt_glossary_item_word);
			txtWord.setText(mWord.getValue());
		}
		return convertView;
	}

}
