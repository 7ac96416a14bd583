/*
 * Fills a pop-up list of helper titles, one text row per HelperBean, and marks which title is
 * current. The current title is read from the TextView passed to the constructor each time a row
 * is bound. Changing that view's text and redrawing the list therefore moves the highlight. Rows
 * are recycled through a ViewHolder stored as the view tag.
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

import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

public class TaxHelperTitleAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater layout;
	private  List<HelperBean> helperBeanTitleList = new ArrayList<HelperBean>();
	
	private TextView tv_Title = null;
	
	public TaxHelperTitleAdapter(Context contexts, List<HelperBean> helperBeanTitleList,TextView tv_Title) {
		context = contexts;
		this.helperBeanTitleList = helperBeanTitleList;
		this.layout = LayoutInflater.from(contexts);
		this.tv_Title = tv_Title;
	}

	@Override
	public int getCount() {
		return helperBeanTitleList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=layout.inflate(R.layout.taxhelper_title_pop_item, null);
			viewHolder.tvType=(TextView) convertView.findViewById(R.id.tv);
			viewHolder.ivLine=(ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvType.setText(helperBeanTitleList.get(position).getTitle());
		
		// A row whose title equals the text shown in tv_Title gets the highlight colour. Every
		// other row is reset to black, which recycled rows need so that an old highlight does not
		// carry over.
		if(helperBeanTitleList.get(position).getTitle().equals(tv_Title.getText())){
			viewHolder.tvType.setTextColor(context.getResources().getColor(R.color.web_collect_praise));
		} else {
			viewHolder.tvType.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		// The divider image is hidden only on the last row, for example row 4 of 5, so no line is
		// drawn below the end of the list.
		if (getCount()-1==position) {
			viewHolder.ivLine.setVisibility(View.GONE);
		}else {
			viewHolder.ivLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		private TextView tvType;
		private ImageView ivLine;
	}
}
