/*
 * Binds a list of award beans to list view rows. Each new view inflates one row layout and caches
 * its child views in a ViewHolder kept as the view's tag. Each row shows the award's name and
 * content, and the flag icon appears only when the bean's used status equals the string "0".
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.bean.AwardBean;
import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

public class AwardListAdapter extends BaseAdapter {
	private List<AwardBean> listAwardBeans = new ArrayList<AwardBean>();
	private LayoutInflater layout;
	private Context context;
	
	public AwardListAdapter(Context context, List<AwardBean> listAwardBeans) {
		this.context=context;
		// The adapter keeps the caller's list itself, so later changes to that list show up after
		// notifyDataSetChanged.
		this.listAwardBeans=listAwardBeans;
		this.layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return listAwardBeans.size();
	}

	@Override
	public Object getItem(int position) {
		
		// getItem and getItemId return placeholders, so callers have to index the bean list
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.award_item, null);

			viewHolder.messageTitle = (TextView) convertView .findViewById(R.id.message_company_item_title);
			viewHolder.messageDescription = (TextView) convertView .findViewById(R.id.message_company_item_description);
			viewHolder.ivFlag = (ImageView) convertView.findViewById(R.id.message_company_item_icon);
			viewHolder.ivLine=(ImageView) convertView.findViewById(R.id.iv_line);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		
		viewHolder.messageTitle.setText(listAwardBeans.get(position).getJxmc());
		viewHolder.messageDescription.setText(listAwardBeans.get(position).getContent());
		// Any value other than "0", including an empty string, hides the flag with INVISIBLE, so
		// the row keeps the same height.
		if(listAwardBeans.get(position).getIsused().equals("0")){
			viewHolder.ivFlag.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivFlag.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	class ViewHolder {
		private TextView messageTitle;
		private TextView messageDescription;
		private ImageView ivFlag;
		private ImageView ivLine;
	}

}
