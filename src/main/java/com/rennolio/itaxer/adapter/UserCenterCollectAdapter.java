/*
 * Fills each row of a saved-articles list from a list of HelperBean items, reusing row views
 * through a ViewHolder kept as the view tag. getView binds the item at a position and gives the
 * delete icon a Click listener. That listener carries the item and its index to UnCollectActivity,
 * which is started from the adapter's context. The list passed to the constructor is held by
 * reference, so the row count follows whatever that list holds when the list view asks.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.UnCollectActivity;
import com.rennolio.itaxer.activity.UserCenterCollectActivity;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;

import java.util.ArrayList;
import java.util.List;

public class UserCenterCollectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layout;
	private List<HelperBean> helperBeanList = new ArrayList<HelperBean>();
	private HelperBean helperBean;
	private ProgressDialog pdDialog;
	private EtaxApplication app;

	/**
	 * The caller owns the list. Changes to it show only after the list view redraws or the adapter
	 * is notified.
	 */
	public UserCenterCollectAdapter(Context context,List<HelperBean> helperBeanList) {
		this.context=context;
		this.helperBeanList=helperBeanList;
		layout=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return helperBeanList.size();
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
		ViewHolder viewHolder;
		// A new row inflates the layout and caches its four child views in a ViewHolder tag. A
		// recycled row reuses that tag, so findViewById runs once per row view rather than once
		// per bind.
		if(convertView==null){  
            viewHolder = new ViewHolder();
            convertView = layout.inflate(R.layout.user_center_collect_item, null);
            viewHolder.publisher=(TextView) convertView.findViewById(R.id.user_center_collect_publisher);
            viewHolder.title=(TextView) convertView.findViewById(R.id.user_center_collect_title);
            viewHolder.collectTime=(TextView) convertView.findViewById(R.id.user_center_collect_time);
            viewHolder.deleteIcon=(ImageView) convertView.findViewById(R.id.user_center_collect_delete);
            convertView.setTag(viewHolder);  
        }else{  
            viewHolder=(ViewHolder) convertView.getTag();
        }
		
		// The helperBean field is overwritten on every call, so the listener gets its own
		// reference and position instead of reading the field later, when it may hold a different
		// row's item.
		helperBean = helperBeanList.get(position);
		//判断点击删除事件
		viewHolder.deleteIcon.setOnClickListener(new Click(helperBean, position));
		//判断tax_name是显示还是隐藏
		if(TextUtils.isEmpty(helperBean.getTax_name())){
			// Both branches set visibility because the row may be recycled from one that had the
			// label in the other state. TextUtils.isEmpty treats null as empty, so a null name
			// also hides the label.
			viewHolder.publisher.setVisibility(View.GONE);
		}else{
			viewHolder.publisher.setVisibility(View.VISIBLE);
			viewHolder.publisher.setText(helperBean.getTax_name()+"");
			viewHolder.publisher.setBackgroundColor(context.getResources().getColor(R.color.label_bg));
		}
		
		viewHolder.title.setText(helperBean.getArticleTitle());
		viewHolder.collectTime.setText(helperBean.getCtime());
		return convertView;
	}
	
	class Click implements View.OnClickListener {
		private HelperBean helperBean;
		private int position;
		
		private Click(
				HelperBean helperBean,int position){
			this.helperBean=helperBean;
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			//点击后进入取消收藏页面
			Intent intent=new Intent(UserCenterCollectActivity.activity, UnCollectActivity.class);
			// The item and its index travel as extras under the keys "helperBean" and "position".
			// Passing the bean this way requires HelperBean to be Serializable or Parcelable.
			intent.putExtra("helperBean", helperBean);
			intent.putExtra("position", position);
			// NEW_TASK lets startActivity succeed when the adapter's context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Holds the four child views found once at inflation time.
	 */
	class ViewHolder{
		private TextView collectTime;//收藏时间
		private ImageView deleteIcon;//删除收藏图标
		private TextView publisher;//内容发布者
		private TextView title;//内容标题
		
	}

}
