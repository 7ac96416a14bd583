/*
 * Lists accounts that can be followed, grouped by account type, each row with an optional group
 * header, an avatar, a name and a follow button. Grouping uses the SectionIndexer methods on the
 * first character of each item's type. A row shows its header only when it is the first position
 * whose type starts with that character, so items of one type must sit next to each other. Avatars
 * load through the shared ImageLoader from a URL built with the application's domain. Follow
 * clicks go to the callback with the account's id.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.bean.TaxchatAccountBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.BitmapUtil;

import java.util.List;

public class TaxchatAccountAdapter extends BaseAdapter implements
		SectionIndexer  {
	private List<TaxchatAccountBean> list = null;
	private Context mContext;
	private IListItemButtonClick mCallback;
	private ImageLoader imageLoader =ImageLoader.getInstance();

	private DisplayImageOptions options; //新建DisplayImageOptions对象
	private EtaxApplication app;
	public TaxchatAccountAdapter(Context mContext, List<TaxchatAccountBean> list,IListItemButtonClick callback) {
		this.mContext = mContext;
		this.list = list;
		mCallback = callback;
		app= (EtaxApplication) mContext.getApplicationContext();
		// Avatars are cached in memory and on disk, scaled exactly and drawn with corners rounded
		// by 8. The default avatar is shown while an image loads and whenever the icon URL is
		// empty.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)//使用memory缓存
				.cacheOnDisc(true)   //使用磁盘缓存
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY)
			    .showImageForEmptyUri(R.drawable.taxchat_avatar_default)
				.showStubImage(R.drawable.taxchat_avatar_default)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<TaxchatAccountBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final TaxchatAccountBean mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.taxchat_account_item,
					null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.account_list_title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.account_list_catalog);
			// The header text from the inflated layout is remembered for each row view, so a
			// recycled row that was relabelled for type "0" can be set back to it.
			viewHolder.defaultLetter = viewHolder.tvLetter.getText();
			viewHolder.btn=(ImageView) view.findViewById(R.id.account_add_btn);
			viewHolder.icon=(ImageView) view.findViewById(R.id.account_list_avatar);
			view.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) view.getTag();
		}
		String imgUrl=URLs.getURL(app.getDomain(),mContent.getIcon());
		imageLoader.displayImage(imgUrl, viewHolder.icon,options);
		int section = getSectionForPosition(position);
		
		// show the section header only on the first item of each type
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			// Only type "0" gets its own header label; other types keep the layout's label.
			if ("0".equals(mContent.getType())) {
				viewHolder.tvLetter.setText("税局号");
			} else {
				viewHolder.tvLetter.setText(viewHolder.defaultLetter);
			}
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		// An isadded value of 1 marks an account that is already followed: the button shows the
		// followed image and is disabled. Any other value restores the add image and enables the
		// button, which undoes the state a recycled row had.
		if(mContent.getIsadded()==1){
			viewHolder.btn.setBackgroundResource(R.drawable.taxchat_attentioned);
			viewHolder.btn.setEnabled(false);
		}else{
			viewHolder.btn.setBackgroundResource(R.drawable.taxchat_attention_add);
			viewHolder.btn.setEnabled(true);
		}
		
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is read from the list at click time, so after updateListView the callback
				// gets the id of whatever item now sits at that position.
				mCallback.onListBtnClick(v, list.get(position).getId(), position,0);
			}
		});

		return view;

	}



	static final class ViewHolder {
		TextView tvLetter;
		CharSequence defaultLetter;
		TextView tvTitle;
		ImageView btn;
		ImageView icon;
	}

	public int getPositionForSection(int section) {
		// Scans the list in order and compares each type's uppercased first character with the
		// section code. For types "0", "0", "1", section 49 returns 2, so only rows 0 and 2 show
		// headers. It returns -1 when no type matches, and an empty type string makes charAt
		// throw.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getType();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the type's first character, for example 48 for type "0",
		// which getView then passes back into getPositionForSection.
		return 	list.get(position).getType().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
