/*
 * Renders a chat conversation in which each EchatMsg is drawn as incoming or outgoing, and as
 * text, image, voice or a list of topic links, according to its type string. getView picks a
 * layout from the direction and the type, fills a ViewHolder, and passes user actions back through
 * two IListItemButtonClick callbacks. mCallback receives "back" and "link", and audioCallBack
 * receives "play" and "stop". Images load through the shared ImageLoader with the options built in
 * the constructor, and the sender's own avatar comes from a path saved in preferences.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.activity.ShowWebImageActivity;
import com.rennolio.itaxer.bean.EchatMsg;
import com.rennolio.itaxer.bean.EchatMsgBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.BitmapUtil;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import java.util.List;

public class EchatMsgAdapter extends BaseAdapter {

	private List<EchatMsg> mList;

	private IListItemButtonClick mCallback;

	private IListItemButtonClick audioCallBack;

	/**
	 * Shared across getView calls; it holds the holder of the row most recently bound, and each
	 * call assigns it before reading any field.
	 */
	private ViewHolder viewHolder = null;

	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * Overwritten with the type of the row being bound at the start of every getView call.
	 */
	private String type = "1";
	
	private Context context;

	private LayoutInflater mInflater;
	
	
    private SharedPreferencesUtils spUtils = null;

	/**
	 * The two row kinds reported to the list match getViewTypeCount, so the list offers a recycled
	 * view only to a row of the same kind.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	public EchatMsgAdapter(Context context, List<EchatMsg> list,
			IListItemButtonClick clickListener, IListItemButtonClick click) {

		mList = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mCallback = clickListener;
		this.audioCallBack = click;
		// Images are cached in memory and on disk, stretched exactly to the target view and drawn
		// with rounded corners of radius 8. default_load_img shows while an image loads and when
		// the URI is empty.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)	
				.cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.default_load_img)
				.showStubImage(R.drawable.default_load_img)
				.displayer(new RoundedBitmapDisplayer(8)) // 设置成圆角图片
				.build();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		EchatMsg bean = mList.get(position);
		return bean.isComMeg() ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final EchatMsg bean = mList.get(position);
		boolean isComMsg = bean.isComMeg();
		boolean isNeedBack = bean.isNeedBack();
		type = bean.getType();
		
		//按位置区分的视图标记键
		if(convertView == null
				|| (convertView != null 
				&& convertView.getTag(2130837714 + position) == null)){
			// A fresh row is built when the list offers no view, or when the offered view has no
			// keyed tag under the constant plus this position. Incoming rows use the echat left
			// layout when the type check against "4" matches, and the chat left layout otherwise.
			// Outgoing rows use the voice layout for type "3" and the chat right layout for any
			// other type.
			if (isComMsg) {
				if("4".endsWith(type)){
					convertView = mInflater.inflate(
							R.layout.echat_item_left, null);
				}else{
					convertView = mInflater.inflate(
							R.layout.chat_item_left, null);
				}
				
			} else {
				if("3".equals(bean.getType())){
					convertView = mInflater.inflate(R.layout.chat_voice_right,null);
				}else{
					convertView = mInflater.inflate(
							R.layout.chat_item_right, null);
				}
			}
			
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_chat_datetime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chat_content);
			viewHolder.chatImage = (ImageView) convertView.findViewById(R.id.chat_image);
			viewHolder.isComMsg = isComMsg;
			
			
			// The avatar is replaced only for outgoing messages, and only when a non-empty path is
			// stored under "icons" and BitmapUtil returns a bitmap.
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			String iconPath = spUtils.getString("icons");
			if(!TextUtils.isEmpty(iconPath) 
					&&!bean.isComMeg()){
				Bitmap bit = BitmapUtil.getimage(iconPath);
				if(bit != null) {
					viewHolder.icon.setImageBitmap(bit);
				}
			}
			
			//需要返回分类菜单
			if(isNeedBack){
				viewHolder.backLayout = (LinearLayout) convertView.findViewById(R.id.answer_back_bar);
				viewHolder.backLayout.setVisibility(View.VISIBLE);
				
				viewHolder.tvBack = (TextView) convertView.findViewById(R.id.tv_answer_back);
				viewHolder.tvTip = (TextView) convertView.findViewById(R.id.tv_input_tip);
				viewHolder.tvBack.setText(Html.fromHtml("<u>返回分类菜单</u>"));
				viewHolder.tvBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallback.onListBtnClick(v,"back",0,0);
					}
				});
			}
			
			// Step "3" marks a final answer, for type "1" and for type "4" with no topics: the
			// input tip is hidden and the back link is shown.
			if("1".equals(type)){
				if("3".equals(bean.getStep())){
					viewHolder.tvTip.setVisibility(View.GONE);
					viewHolder.tvBack.setVisibility(View.VISIBLE);
				}
			}else if("4".equals(type)){
				
				viewHolder.answerList = (LinearLayout) convertView.findViewById(R.id.answer_list);
				if(bean.getTopicList().size() == 0){
					viewHolder.answerList.setVisibility(View.GONE);
					//最终回答
					if("3".equals(bean.getStep())){
						viewHolder.tvTip.setVisibility(View.GONE);
						viewHolder.tvBack.setVisibility(View.VISIBLE);
					}
				}else{
					viewHolder.tvContent.setVisibility(View.VISIBLE);//显示类型type==4的消息
					
					viewHolder.answerList.setVisibility(View.VISIBLE);
				}
				
				// One echat_link_item child is inflated for each topic and shows its article
				// title. Its click sends "link" with the row position and the topic index, e.g.
				// tapping the second topic of row 5 sends 5 and 1.
				for (int i = 0; i < bean.getTopicList().size(); i++) {
					
					View childView = mInflater.inflate(R.layout.echat_link_item, null);
					viewHolder.answerList.addView(childView);
					
					TextView textView = (TextView) childView.findViewById(R.id.echat_topic_title);
					textView.setText(bean.getTopicList().get(i).getArticleTitle());
					
					final int index = i;
					childView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mCallback.onListBtnClick(v,"link",position,index);
						}
					});
				}
			}
			// Stores the constant plus this position as the view's plain tag.
			convertView.setTag(2130837714 + position);
		}else{
			// Reached only when the offered view has a keyed tag for this position; the holder is
			// read from that keyed tag.
			viewHolder = (ViewHolder) convertView.getTag(2130837714 + position);
		}
		
		
		
		//显示消息时间
		if (bean.isShowTime()) {
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			viewHolder.tvSendTime.setText(bean.getDate());
		}
		
		//设置消息内容
		if("1".equals(bean.getType()) || "4".equals(bean.getType())){
			viewHolder.tvContent.setText(bean.getContent());
			viewHolder.chatImage.setVisibility(View.GONE);
		}else if("2".equals(bean.getType())){
			// Image messages hide the text and load the content as an image URI. A click opens
			// ShowWebImageActivity with that URI under the "image" extra.
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.chatImage.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bean.getContent(), viewHolder.chatImage,options);
	
			viewHolder.chatImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ShowWebImageActivity.class);
					intent.putExtra("image", mList.get(position).getContent());
					context.startActivity(intent);
				}
			});
		}else if("3".equals(bean.getType())){
			// Voice messages show getVoiceTime followed by a ' mark, e.g. 12 becomes 12'.
			viewHolder.tvContent.setText(bean.getVoiceTime()+"'");
			// The holder is copied to a final local because the shared viewHolder field may point
			// at another row by the time the click arrives.
			final ViewHolder holder = viewHolder;
			viewHolder.chatImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 
					// isPlay starts false, so the first click sets the stop icon, sends "play" and
					// flips isPlay to true. The next click sets the play icon, sends "stop" and
					// flips isPlay back.
					if(holder.isPlay){
						((ImageView)v).setBackgroundResource(R.drawable.message_send_voice_play);
						audioCallBack.onListBtnClick(v, "stop", position, 0);
					}else{
						((ImageView)v).setBackgroundResource(R.drawable.message_send_voice_stop);
						audioCallBack.onListBtnClick(v, "play", position, 0);
					}
				    holder.isPlay = !holder.isPlay;
				}
			});
		}
		
		
		
		return convertView;
		
	}

	class ViewHolder {
		public TextView tvSendTime,  tvContent, tvBack, tvTip;
		public ImageView chatImage;
		public ImageView icon;
		public LinearLayout backLayout;
		public LinearLayout answerList;
		public boolean isComMsg = true;
		public boolean isPlay = false;
	}
	
}
