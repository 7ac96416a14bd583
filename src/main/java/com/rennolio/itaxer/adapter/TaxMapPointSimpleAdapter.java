/*
 * Shows a compact version of the tax office list: each row has only the name, working hours and
 * distance, with a detail button in place of a call button. Clicks go to the IListItemButtonClick
 * callback with the action "detail" and the row position. updateListView swaps the list and
 * triggers a redraw.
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

public class TaxMapPointSimpleAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MapPointList.MapPoint> mMappointList;
	private IListItemButtonClick mCallback;

	public TaxMapPointSimpleAdapter(Context context, ArrayList<MapPointList.MapPoint> mMapPointList,IListItemButtonClick callback) {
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
					R.layout.tax_maplist_item_chang, null);
			holder.map_show_view_TaxName = (TextView) contentView.findViewById(R.id.map_show_view_TaxName);
			holder.map_show_view_time = (TextView) contentView.findViewById(R.id.map_show_view_time);
			holder.mapDetailBtn=(ImageView) contentView.findViewById(R.id.taxmap_detail_btn);
			holder.mapDistance=(TextView) contentView.findViewById(R.id.map_distance);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		MapPointList.MapPoint bean=mMappointList.get(position);
		holder.map_show_view_TaxName.setText(bean.getTaxName());
		// Commas in the working hours become spaces and tildes become hyphens, so
		// "9:00~12:00,13:00~17:00" is shown as "9:00-12:00 13:00-17:00". replaceAll takes regular
		// expressions, but neither character has a special meaning there. A null work time makes
		// this line throw.
		String time=bean.getWorkTime().replaceAll(",", " ").replaceAll("~", "-");
		holder.map_show_view_time.setText(time);
		// A distance of 0 counts as unknown, and the text is cleared for it.
		if(bean.getDistance()!=0){
			// The distance uses the same one-decimal rounding as the full list, so 12.06 is shown
			// as "12.1km", with the Latin unit here.
			holder.mapDistance.setText(new StringBuilder().append(new DecimalFormat("0.0").format(bean.getDistance())).append("km").toString());
		} else {
			holder.mapDistance.setText("");
		}
		// The listener is set again on each bind, so a recycled button always reports the row's
		// current position.
		holder.mapDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onListBtnClick(v, "detail", position,0);
			}
		});
		return contentView;
	}
	
	static final class ViewHolder {
		public TextView map_show_view_TaxName;
		public TextView map_show_view_time;
		public TextView mapDistance;
		public ImageView mapDetailBtn;
	}

}
