/*
 * Shows tax office map points as list rows with name, address, phone, working hours and distance,
 * plus a call button on each row. Button clicks are not handled here. Each row's listener reports
 * to the IListItemButtonClick callback with the action "call" and the row position, and the caller
 * looks up the point itself. updateListView replaces the backing list and triggers a redraw.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.bean.MapPointList;
import com.rennolio.itaxer.changchun.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TaxMapPointAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MapPointList.MapPoint> mMappointList;
	private IListItemButtonClick mCallback;

	public TaxMapPointAdapter(Context context,ArrayList<MapPointList.MapPoint> mMapPointList,IListItemButtonClick callback) {
		this.mContext = context;
		this.mMappointList = mMapPointList;
		mCallback = callback;
	}

	public void updateListView( ArrayList<MapPointList.MapPoint> search) {
		this.mMappointList = search;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mMappointList.size();
	}

	public Object getItem(int position) {
		return mMappointList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.tax_maplist_item, null);
			holder.map_show_view_TaxName = (TextView) contentView.findViewById(R.id.map_show_view_TaxName);
			holder.map_show_view_address = (TextView) contentView.findViewById(R.id.map_show_view_address);
			holder.map_show_view_phone = (TextView) contentView.findViewById(R.id.map_show_view_phone);
			holder.map_show_view_time = (TextView) contentView.findViewById(R.id.map_show_view_time);
			holder.mapCallBtn=(ImageView) contentView.findViewById(R.id.taxmap_call_btn);
			holder.mapDistance=(TextView) contentView.findViewById(R.id.map_distance);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Every shown field is rewritten on each bind, so a recycled row keeps no text from the
		// point it showed before.
		MapPointList.MapPoint bean=mMappointList.get(position);
		holder.map_show_view_TaxName.setText(bean.getTaxName());
		holder.map_show_view_address.setText(bean.getAddress());
		holder.map_show_view_phone.setText(bean.getTelPhone());
		holder.map_show_view_time.setText(bean.getWorkTime());
		// A distance of exactly 0 counts as unknown, and the distance text is cleared for it.
		if(bean.getDistance()!=0){
			// DecimalFormat "0.0" keeps one decimal place, so 3.46 is shown as 3.5 followed by the
			// kilometre unit. A small non-zero distance such as 0.04 is still shown, as 0.0.
			holder.mapDistance.setText(new StringBuilder().append(new DecimalFormat("0.0").format(bean.getDistance())).append("千米").toString());
		}else{
			holder.mapDistance.setText("");
		}
		// A new listener is set on every bind, so a recycled button reports the position of the
		// row it now shows and not the one it was created for.
		holder.mapCallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onListBtnClick(v, "call", position,0);
			}
		});
		
		
		return contentView;
	}
	
	static final class ViewHolder {
		public TextView map_show_view_TaxName;
		public TextView map_show_view_address;
		public TextView map_show_view_phone;
		public TextView map_show_view_time;
		public TextView mapDistance;
		public ImageView mapCallBtn;
	}
}
