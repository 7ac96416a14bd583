/*
 * Binds a list of MessageBean records to list rows, each showing a message's content and its
 * formatted date. getView inflates the row layout only for a new row and caches its two text views
 * in a Holder stored as the view's tag, so recycled rows skip the lookups. The row count follows
 * the list given to the constructor.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennolio.itaxer.bean.MessageBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends BaseAdapter {

	private List<MessageBean> messageBeanList = new ArrayList<MessageBean>();
	private Context context;
	private LayoutInflater inflater;
	public MyMessageAdapter(Context contexts, List<MessageBean> messageBeanLists) {
		this.context = contexts;
		this.messageBeanList = messageBeanLists;
		inflater = LayoutInflater.from(contexts);
	}

	@Override
	public int getCount() {
		return messageBeanList.size();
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
		final Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.my_message_item, null);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// The row is looked up by position on every bind, and a null entry leaves the row's text
		// views untouched.
		MessageBean messageBean = messageBeanList.get(position);
		if (messageBean!=null) {
			holder.tv_content.setText(messageBean.getContent().toString());
			// The date is held as text, parsed to a long and passed to TimeUtil.getTime for
			// display. Text that is not a plain integer, such as "12a", makes parseLong throw
			// NumberFormatException.
			holder.tv_date.setText(TimeUtil.getTime(Long.parseLong(messageBean.getDate().toString())));
		}
		
		return convertView;
	}
	class Holder{
		private TextView tv_content,tv_date;
	}

}
