/*
 * Lists alternative route plans, one row per RouteLine, each with a summary text and the plan's
 * distance. Transit plans get a summary built from the titles of the vehicles along their steps.
 * Every other kind of plan shows the single routeTitle shared by all rows, which updateListView
 * replaces together with the list before asking for a redraw.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.rennolio.itaxer.changchun.R;

import java.util.List;

public class RoutePlanAdapter extends BaseAdapter {

	private Context mContext;
	private List<RouteLine> list;
	private String routeTitle;

	public RoutePlanAdapter(Context context, List<RouteLine> search,String routeTitle) {
		this.mContext = context;
		this.list = search;
		this.routeTitle=routeTitle;
	}

	public void updateListView(List<RouteLine> search,String title) {
		this.list = search;
		this.routeTitle=title;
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
		RouteLine route=list.get(position);
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.route_plan_item, null);
			holder.tvRouteNode = (TextView) contentView.findViewById(R.id.route_node);
			holder.tvDistance = (TextView) contentView.findViewById(R.id.route_node_distance);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		if(route instanceof TransitRouteLine){
			// join the vehicle titles of the transit steps
			StringBuilder myString= new StringBuilder();
			List<TransitRouteLine.TransitStep> steps=((TransitRouteLine)route).getAllStep();
			int step=steps.size();
			// Steps without vehicle info or with an empty title are skipped. An arrow follows a
			// title only when there are more than two steps and the index is below step-2. With 4
			// steps, titles at indexes 0 and 1 get an arrow and those at 2 and 3 do not; with 2
			// steps no arrow is added at all.
			for(int i=0;i<step;i++){
				if(steps.get(i).getVehicleInfo()!=null&&!TextUtils.isEmpty(steps.get(i).getVehicleInfo().getTitle())){
					myString.append(steps.get(i).getVehicleInfo().getTitle());
					if(step>2&&i<step-2){
						myString.append("-->");
					}
				}
			}
			holder.tvRouteNode.setText(myString.toString());
		}else{
			holder.tvRouteNode.setText(routeTitle);
		}
		
		// The route's distance is divided by 1000.0 and shown with a kilometre suffix, so a
		// distance of 12345 is shown as 12.345 followed by the unit.
		holder.tvDistance.setText(new StringBuilder().append(route.getDistance()/1000.0).append("公里").toString());
		return contentView;
	}
	
	static final class ViewHolder {
		TextView tvRouteNode;
		TextView tvDistance;
	}
	

	
}
