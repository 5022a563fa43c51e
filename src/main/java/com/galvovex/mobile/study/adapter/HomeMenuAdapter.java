/*
 * Feeds the home grid from the menu items that SysConfigParser returns, loaded once in the
 * constructor. Each cell shows its item's title and image, and its MenuViewHolder, kept in the
 * cell tag, also carries that item's icon and operator ids.
 */
package com.galvovex.mobile.study.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.xml.SysConfigParser;
import com.galvovex.mobile.study.entity.GridMenuItem;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {
	private Context context;
	private List<GridMenuItem> pictures;
	private LayoutInflater inflater;

	public HomeMenuAdapter(Context context) {
		this.context = context;
		// If loading throws, pictures stays null and getCount reports 0, so the grid shows no
		// cells.
		try {
			pictures = SysConfigParser.getGridData(context.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MenuViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_item, null);
			viewHolder = new MenuViewHolder();
			viewHolder.setTitle((TextView) convertView.findViewById(R.id.home_menu_title));
			viewHolder.setImage((ImageView) convertView.findViewById(R.id.home_menu_image));

			// The ids are bound per position on both branches, so code that reads a recycled
			// cell's tag sees the current item and not the one the cell showed before.
			viewHolder.setIconId(pictures.get(position).imageId);
			viewHolder.setOperatorId(pictures.get(position).operatorId);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MenuViewHolder) convertView.getTag();

			viewHolder.setTitle((TextView) convertView.findViewById(R.id.home_menu_title));
			viewHolder.setImage((ImageView) convertView.findViewById(R.id.home_menu_image));

			viewHolder.setIconId(pictures.get(position).imageId);
			viewHolder.setOperatorId(pictures.get(position).operatorId);
			
		}

		//设置各组件值
		viewHolder.getTitle().setText(pictures.get(position).title);
		viewHolder.getImage().setImageResource(pictures.get(position).imageId);
		
		return convertView;
	}

}
