/*
 * Shows a monthly ranking of DarenBean entries: a two-digit rank, avatar, name, query count and,
 * on the first row only, a label giving the total player count. The constructor initialises the
 * shared Universal Image Loader with its default configuration and builds one DisplayImageOptions
 * used for every avatar. getView reuses row views through a Holder tag. The Holder also stores the
 * rank TextView's original colours, so a row can switch between the highlighted and the normal
 * rank colour as views are recycled.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rennolio.itaxer.bean.DarenBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.CircularImage;

import java.util.List;

/**月达人列表
 * 
 */
public class MonthDarenListAdapter extends BaseAdapter {

	private Context context;
	private List<DarenBean> darenBeanList;
	private LayoutInflater inflater;
	/**
	 * ImageLoader.getInstance returns a process-wide singleton, so the init call in the
	 * constructor configures the loader shared across the app.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public MonthDarenListAdapter(Context context, List<DarenBean> darenBeanList) {
		super();
		this.context = context;
		this.darenBeanList = darenBeanList;
		inflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Avatars fall back to person_view when the URI is empty or loading fails, are cached on
		// disc, scaled exactly to the view and shown with a zero-length fade, so they appear at
		// once.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.person_view)
				.showImageOnFail(R.drawable.person_view)
				.resetViewBeforeLoading(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		return darenBeanList.size();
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.month_daren_list_item, null);

			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_second = (TextView) convertView.findViewById(R.id.tv_second);
            holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.iv_head_icon = (CircularImage) convertView.findViewById(R.id.iv_head_icon);
			// Captures the layout's own rank colours once, when the row is inflated, so later
			// binds can restore them after a top-three row turned the text red.
			holder.numColors = holder.tv_num.getTextColors();
            convertView.setTag(holder);
			
		} else {
			holder =(Holder) convertView.getTag();
		}
		// Positions 0 to 2 get rank text in rgb(240, 59, 57); other rows restore numColors, since
		// a recycled top-three view would otherwise keep the red.
		if(position < 3){
			holder.tv_num.setTextColor(Color.rgb(240, 59, 57));
		}else{
			holder.tv_num.setTextColor(holder.numColors);
		}
		// Ranks below 10 get a leading zero: position 0 shows 01, position 8 shows 09, position 9
		// shows 10.
		if(position<9){
            holder.tv_num.setText("0"+(position+1));
            }else{
            	holder.tv_num.setText(""+(position+1));
            }
		if(position ==0){
			holder.tv_label.setText("所有"+darenBeanList.get(position).getTotal_amount()+"位玩家");
			SpannableStringBuilder style=new SpannableStringBuilder(holder.tv_label.getText().toString());
			// The span runs from index 2 to length minus 3, skipping the two-character prefix and
			// the three-character suffix so that only the number is coloured: for a total of 125
			// the text has 8 characters and indices 2 to 5 cover 125.
			style.setSpan(new ForegroundColorSpan(Color.rgb(240, 59, 57)), 2, holder.tv_label.getText().toString().length()-3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_label.setVisibility(View.VISIBLE);
			// The label text is set twice: first as a plain string so its length can be read for
			// the span, then as the styled text shown.
			holder.tv_label.setText(style);
		}else{
        	// Only row 0 shows the label; the other rows use INVISIBLE, so they keep the label's
        	// space.
        	holder.tv_label.setVisibility(View.INVISIBLE);
        }
		
		// Each bind requests the avatar for this row's icon URI; the empty
		// SimpleImageLoadingListener does nothing on any loading event.
		imageLoader.displayImage(darenBeanList.get(position).getIcon(),
				holder.iv_head_icon, options,
				new SimpleImageLoadingListener() {
				});
		holder.tv_name.setText(darenBeanList.get(position).getName());
        holder.tv_second.setText(darenBeanList.get(position).getQuery_times());
        
		return convertView;
	}

	class Holder {
		private TextView tv_num;
		private TextView tv_name;
		private TextView tv_second;
		private TextView tv_label;
		private CircularImage iv_head_icon;
		private ColorStateList numColors;
	}

}
