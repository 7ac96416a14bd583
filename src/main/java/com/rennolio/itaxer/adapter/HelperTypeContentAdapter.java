/*
 * Shows HelperBean articles as rows, each with an optional tax-name label, a title and a
 * description. getView reuses row views through a ViewHolder tag. It then sets, per row, the
 * label's visibility, the article title and the content text.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

public class HelperTypeContentAdapter extends BaseAdapter {

	
	private List<HelperBean> listHelperBeans=new ArrayList<HelperBean>();
	private Context context;
	private LayoutInflater layout;
	
	public HelperTypeContentAdapter(Context context,List<HelperBean> listHelperBeans){
		this.context=context;
		this.listHelperBeans=listHelperBeans;
		layout=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return listHelperBeans.size();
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
		
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = layout.inflate(R.layout.helper_type_content_item,
					null);
			viewHolder.tvLabel=(TextView) convertView.findViewById(R.id.helper_conditionbusiness_label);
			viewHolder.tvTitle=(TextView) convertView.findViewById(R.id.helper_conditionbusiness_title);
			viewHolder.tvDescription=(TextView) convertView.findViewById(R.id.helper_conditionbusiness_description);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		HelperBean helper=listHelperBeans.get(position);
		// The label appears, with the label_bg colour, only when the bean and its tax name are
		// non-null. Otherwise it is hidden, which also clears a label left on a recycled row.
		if(helper!=null&&helper.getTax_name()!=null){
			viewHolder.tvLabel.setVisibility(View.VISIBLE);
			// The colour is resolved through the context's resources on every bind.
			viewHolder.tvLabel.setBackgroundColor(context.getResources().getColor(R.color.label_bg));
			viewHolder.tvLabel.setText(helper.getTax_name());
		}else{
			viewHolder.tvLabel.setVisibility(View.GONE);
		}
		// The title comes from getArticleTitle and the description from getContent.
		viewHolder.tvTitle.setText(helper.getArticleTitle());
		viewHolder.tvDescription.setText(helper.getContent());

		return convertView;
	}

	class ViewHolder {
		private TextView tvLabel;
		private TextView tvTitle;
		private TextView tvDescription;
	}
}
