/*
 * Shows the steps of one route search result as list rows, each with the step's instruction text
 * and an icon for the travel mode. The constructor fixes the mode in routeType, and getView casts
 * each element to the matching step class of the map SDK, so the list must hold only steps of that
 * mode. updateListView swaps in a new list and asks the view to redraw.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.rennolio.itaxer.changchun.R;

import java.util.List;

public class RouteNodeAdapter extends BaseAdapter {

	private String instructions;
	private int resId;
	private Context mContext;
	private List list;
	// 1: transit, 2: driving, 3: walking
	private int routeType=0;

	public RouteNodeAdapter(Context context, int type,List search) {
		this.mContext = context;
		this.list = search;
		this.routeType=type;
	}

	public void updateListView(List search) {
		this.list = search;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			list.size();
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.route_step_item, null);
			holder.tvRouteNode = (TextView) contentView.findViewById(R.id.route_node);
			holder.stepImg=(ImageView) contentView.findViewById(R.id.route_step_way);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Row text and icon are kept in the fields instructions and resId rather than in locals,
		// so a routeType outside 1 to 3 reuses whatever the previous row set, which is null and 0
		// before any row. A list element of another step class makes the cast throw
		// ClassCastException.
		if(routeType==1){
			instructions=((TransitRouteLine.TransitStep) list.get(position)).getInstructions();
			resId=R.drawable.route_bus_icon;
		}else if(routeType==2){
			 instructions= ((DrivingRouteLine.DrivingStep) list.get(position)).getInstructions();
			 resId=R.drawable.route_drive_icon;
		}else if(routeType==3){
			instructions=((WalkingRouteLine.WalkingStep) list.get(position)).getInstructions();
			resId=R.drawable.route_walk_icon;
		}
		holder.tvRouteNode.setText(instructions);
		holder.stepImg.setImageResource(resId);
		return contentView;
	}
	
	static final class ViewHolder {
		TextView tvRouteNode;
		ImageView stepImg;
	}
	

	
}
