/*
 * Backs a city ListView with letter groups. A row's section is the char code of its first letter
 * in upper case. A row shows its group header only when it is the first row with that section. The
 * header reads the default-city or current-city label for flagged rows and the upper-case letter
 * otherwise.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rennolio.itaxer.bean.CityBean;
import com.rennolio.itaxer.changchun.R;

import java.util.List;

/**
 * 城市列表适配器：按首字母分组，每组第一行显示分组标题。默认城市（#）和当前定位城市（@）排在最前面
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {
	private List<CityBean> list = null;
	private Context mContext;

	public CityListAdapter(Context mContext, List<CityBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<CityBean> list) {
		// Only the reference is swapped; the adapter reads the caller's list directly for every
		// call.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * For example, with first letters "b", "B" and "c" the sections are 66, 66 and 67, so rows 0
	 * and 2 show headers and row 1 hides its own.
	 */
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final CityBean mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.city_list_item, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.city_list_catalog);
			viewHolder.tvName = (TextView) view.findViewById(R.id.city_list_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 根据position获取分类的首字母的char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现，显示分组标题
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			if (mContent.isDefaultCity()) {
				viewHolder.tvLetter.setText("默认城市");
			} else if (mContent.isCurrentCity()) {
				viewHolder.tvLetter.setText("当前城市");
			} else {
				viewHolder.tvLetter.setText(mContent.getFirstLetter().toUpperCase());
			}
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvName.setText(mContent.getCityName());
		return view;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, so the first match wins; getView calls this for every row
		// drawn, so its cost grows with the list length.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值，首字母为空时返回0
	 */
	public int getSectionForPosition(int position) {
		String letter = list.get(position).getFirstLetter();
		if (letter == null || letter.length() == 0) {
			// Rows with no first letter all share section 0 and so form one group.
			return 0;
		}
		return letter.toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
