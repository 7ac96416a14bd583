/*
 * Binds a list of ReferBean questions into rows showing the time, the title and, when an answer
 * exists, the answer text. A ViewHolder kept in the row tag avoids repeated view lookups. Each
 * call to getView sets every part of the row that can differ, so a recycled row never keeps the
 * previous item's visibility or background. The list is held by reference from the constructor,
 * and its size is the row count.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennolio.itaxer.bean.ReferBean;
import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

public class UserCenterReferAdapter extends BaseAdapter {

	private List<ReferBean> listRefers=new ArrayList<ReferBean>();
	private LayoutInflater layout;
	private Context context;
	
	public UserCenterReferAdapter(Context context,List<ReferBean> listRefers) {
		this.context=context;
		this.listRefers=listRefers;
		layout=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return listRefers.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated once and its six child views are cached. Later binds of a recycled
		// view only read the tag.
		if(convertView==null){  
            viewHolder = new ViewHolder();
            convertView = layout.inflate(R.layout.user_center_refer_item, null);
            viewHolder.referTime=(TextView) convertView.findViewById(R.id.user_center_refer_time);
            viewHolder.referQuestion=(TextView) convertView.findViewById(R.id.user_center_refer_question);
            viewHolder.referDescription=(TextView) convertView.findViewById(R.id.user_center_refer_description);
            viewHolder.referState=(ImageView) convertView.findViewById(R.id.user_center_refer_state);
            viewHolder.referLine=(ImageView) convertView.findViewById(R.id.user_center_refer_etax_list_line);
            viewHolder.referBg=(RelativeLayout) convertView.findViewById(R.id.user_center_refer_rl);
            convertView.setTag(viewHolder);  
        }else{  
            viewHolder=(ViewHolder) convertView.getTag();
        }
		
		ReferBean referBean=listRefers.get(position);
		//根据返回的内容显示状态
		if(!TextUtils.isEmpty(referBean.getContent())){
			viewHolder.referState.setVisibility(View.GONE);
			viewHolder.referLine.setVisibility(View.VISIBLE);
			viewHolder.referDescription.setVisibility(View.VISIBLE);
			viewHolder.referDescription.setText(referBean.getContent());
			viewHolder.referBg.setBackgroundResource(R.drawable.user_cent);
		}else{
			viewHolder.referLine.setVisibility(View.GONE);
			viewHolder.referDescription.setVisibility(View.GONE);
			viewHolder.referState.setVisibility(View.VISIBLE);
			viewHolder.referBg.setBackgroundResource(R.drawable.user_center_item);
		}
		
		viewHolder.referTime.setText(listRefers.get(position).getCtime());
		// Appending an empty string makes a null title display as the text "null" instead of
		// passing null to setText.
		viewHolder.referQuestion.setText(listRefers.get(position).getTitle()+"");
		
		referBean.getIsreply().equals("0");
		referBean.getIsread().equals("0");
		return convertView;
	}

	/**
	 * Caches the time, question and answer texts, the state icon, the divider line and the
	 * background layout of one row.
	 */
	class ViewHolder{
		private TextView referTime;
		private TextView referQuestion;
		private TextView referDescription;
		private ImageView referState;
		private ImageView referLine;
		private RelativeLayout referBg;
	}
}
