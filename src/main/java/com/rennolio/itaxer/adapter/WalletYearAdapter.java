/*
 * Grid adapter that shows each string of yearList as the text of one item, reusing item views
 * through a ViewHolder stored in the view's tag.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennolio.itaxer.changchun.R;

import java.util.List;

public class WalletYearAdapter  extends BaseAdapter{
    
	
	private List<String> yearList;
	private LayoutInflater layoutInflater;
	private Context context;
	public WalletYearAdapter(Context context,List<String> yearList){
		this.context=context;
		this.yearList=yearList;
		layoutInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return yearList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item object; only the position-indexed text in yearList is used.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.wallet_year_gridview_item, null);
			viewHolder.tv_year=(TextView)convertView.findViewById(R.id.tv_year);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// The position indexes yearList directly, so getCount keeps it within range.
		viewHolder.tv_year.setText(yearList.get(position));
		return convertView;
	}
	
	class ViewHolder{
		private TextView tv_year;
	}
}
