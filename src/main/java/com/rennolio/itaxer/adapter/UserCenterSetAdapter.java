/*
 * Supplies a fixed four-row settings list. Each row takes its label and icon from the parallel
 * Contant.TVTEXT and Contant.ICON arrays by position, plus a side text on some rows. No data list
 * is needed, since the count is constant, but both arrays must hold at least four entries or
 * getView throws.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Contant;

public class UserCenterSetAdapter extends BaseAdapter {

	private LayoutInflater layout;
	private Context context;
	
	public UserCenterSetAdapter(Context context) {
		this.context=context;
		layout=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return 4;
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
		// Row views are inflated once and then reused through the ViewHolder tag.
		if(convertView==null){  
            viewHolder = new ViewHolder();
            convertView = layout.inflate(R.layout.user_center_set_item, null);
            viewHolder.tvText=(TextView) convertView.findViewById(R.id.user_center_set_tvtext);
            viewHolder.text=(TextView) convertView.findViewById(R.id.user_center_set_unbound);
            viewHolder.icon=(ImageView) convertView.findViewById(R.id.user_center_set_icon);
            convertView.setTag(viewHolder);  
        }else{  
            viewHolder=(ViewHolder) convertView.getTag();
        }
		
		// Only rows 0 and 3 show this side text. Rows 1 and 2 clear it.
		if(position==0){
			viewHolder.text.setText("未绑定");
		}else if(position==3){
			viewHolder.text.setText("当前版本2.3.2");
		}else{
			// Clearing here matters because a recycled view that last showed row 0 or row 3 would
			// otherwise keep that text.
			viewHolder.text.setText("");
		}
		
		// Label and icon share the position index, so entry N of TVTEXT must match entry N of
		// ICON.
		viewHolder.tvText.setText(Contant.TVTEXT[position]);
		viewHolder.icon.setImageResource(Contant.ICON[position]);
		return convertView;
	}

	class ViewHolder{
		private TextView tvText;
		private TextView text;
		private ImageView icon;
	}
}
