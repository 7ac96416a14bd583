/*
 * Binds a list of people to rows that show a name and a circular avatar, loaded asynchronously
 * from the bean's icon URI by the image loader singleton. The constructor initializes the loader
 * with a default configuration and builds display options: a fallback person image for empty or
 * failed URIs, disk caching, exact scaling and a zero-length fade. getView reuses the Holder tag
 * of a recycled view, starts the image load and then sets the name.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

public class BeforeDarenListAdapter extends BaseAdapter {
	
	
	private List<DarenBean> darenBeanList;
	/**
	 * The holder is a field shared by all getView calls; only the tag on each convertView ties a
	 * holder to its row.
	 */
	Holder holder = null;
    private LayoutInflater inflater;
    private Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    
	public BeforeDarenListAdapter(Context context,List<DarenBean> darenBeanList) {
		this.context = context;
		this.darenBeanList=darenBeanList;
		inflater = LayoutInflater.from(context);
		// This init call runs each time an adapter is constructed, against the process-wide loader
		// singleton.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.person_view)
		.showImageOnFail(R.drawable.person_view)// 显示图片设置
		.resetViewBeforeLoading(false)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(0))
				.build();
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
		
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.before_daren_item, null);
			
			holder.textView1 = (TextView) convertView.findViewById(R.id.tv_name1);
			holder.iv1 = (CircularImage) convertView.findViewById(R.id.iv1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// With resetViewBeforeLoading(false), a recycled row keeps its previous avatar visible
		// until the new image arrives or the fallback person image replaces it.
		imageLoader.displayImage(darenBeanList.get(position).getIcon(), holder.iv1, options, new SimpleImageLoadingListener() {});

		holder.textView1.setText(darenBeanList.get(position).getName());
	
		return convertView;
	}

	class Holder {
		private TextView textView1;
		private CircularImage iv1;
	}

}
