/*
 * Lists award draw records from AwardBean objects, each row showing content, a formatted date and
 * a checkbox that marks used awards. Rows are inflated from my_award_item once and reused through
 * a Holder tag. The date is kept as a string that must parse as a long before TimeUtil.getTime
 * formats it.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennolio.itaxer.bean.AwardBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 抽奖记录列表适配器.
 *
 */
public class MyAwardAdapter extends BaseAdapter {

	private Context context;
	private List<AwardBean> awardBeanList = new ArrayList<AwardBean>();
	private LayoutInflater inflater;

	public MyAwardAdapter(Context context, List<AwardBean> awardBeanList) {
		super();
		this.context = context;
		this.awardBeanList = awardBeanList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return awardBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.my_award_item, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		AwardBean beanBean = awardBeanList.get(position);
		if (beanBean != null) {

			// Only the exact string "1" counts as used and shows a ticked checkbox; any other
			// value hides it with INVISIBLE, so the row keeps the checkbox's space.
			if (beanBean.getIsused().equals("1")) {
				holder.checkBox.setChecked(true);
				holder.checkBox.setVisibility(View.VISIBLE);

			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		}
		// These binds need a bean whose content and date are non-null and a date string made only
		// of a long's digits; otherwise toString or Long.parseLong throws and the row cannot be
		// bound.
		holder.tv_content.setText(beanBean.getContent().toString());
		holder.tv_date.setText(TimeUtil.getTime(Long.parseLong(beanBean.getDate().toString())));
		return convertView;
	}

	class Holder {
		private TextView tv_content;
		private TextView tv_date;
		private CheckBox checkBox;
	}

}
