/*
 * Binds chat messages to list rows of two view types, incoming and outgoing. The layout depends on
 * the message direction and, for outgoing messages, on whether the type is "3" (voice). The
 * message type selects the content: "1" shows text; "2" loads an image with the image loader and,
 * on tap, opens ShowWebImageActivity with its URI; "3" shows the voice length and toggles play and
 * stop through the IListItemButtonClick callback. Outgoing rows also take the user's avatar from
 * an image path stored in shared preferences under "icons". The viewHolder field holds the holder
 * of the row being bound, and each getView call overwrites it.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.activity.ShowWebImageActivity;
import com.rennolio.itaxer.bean.ChatMsg;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.BitmapUtil;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
    
    /**
     * These are the values returned by getItemViewType; they must stay between 0 and
     * getViewTypeCount minus one for the list to recycle views by type.
     */
    public interface IMsgViewType
    {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<ChatMsg> mList;
    private LayoutInflater mInflater;
    private Context context;
    private IListItemButtonClick callBack;
    private ViewHolder viewHolder = null;
    private DisplayImageOptions options;
    private SharedPreferencesUtils spUtils = null;
    
    public ChatMsgAdapter(Context context,List<ChatMsg> list,IListItemButtonClick callBack){
        mList = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.callBack = callBack;
        
        // Images are cached in memory and on disk and stretched to fit the view. They are drawn
        // with rounded corners of radius 8, and the default image shows while loading and for an
        // empty URI.
        options = new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .cacheOnDisc(true)
                                        .decodingOptions(BitmapUtil.getOptions())
                                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                        .showImageForEmptyUri(R.drawable.default_load_img)
                                        .showStubImage(R.drawable.default_load_img)
                                        .displayer(new RoundedBitmapDisplayer(8))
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
        ChatMsg bean = mList.get(position);
        // Only the direction sets the type, so an outgoing voice row and an outgoing text row both
        // report 1.
        return bean.isComMeg() ? IMsgViewType.IMVT_COM_MSG
                : IMsgViewType.IMVT_TO_MSG;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ChatMsg bean = mList.get(position);
        boolean isComMsg = bean.isComMeg();
        
        // A view is reused only if it carries a keyed tag for this exact position; otherwise a
        // fresh row is inflated and a new holder is built.
        if(convertView != null && convertView.getTag(2130837714 + position) != null){
            viewHolder = (ViewHolder) convertView.getTag(2130837714 + position);
        }else{
            if(isComMsg){
                convertView = mInflater.inflate(R.layout.chat_item_left, null);
            }else{
                // Incoming messages always use the left layout, whatever their type.
                if("3".equals(bean.getType())){// 有声音
                    convertView = mInflater.inflate(R.layout.chat_voice_right, null);
                }else{// 无声音
                    convertView = mInflater.inflate(R.layout.chat_item_right, null);
                }
            }
            viewHolder = new ViewHolder();
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_chat_datetime);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chat_content);
            viewHolder.chatImage = (ImageView) convertView.findViewById(R.id.chat_image);
            viewHolder.isComMsg = isComMsg;
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(Integer.valueOf(2130837714 + position));
        }
        
        // The path is read on every bind, and the avatar bitmap is decoded from it each time an
        // outgoing row is shown; incoming rows keep the icon from their layout.
        String iconPath = spUtils.getString("icons");
        if(!TextUtils.isEmpty(iconPath)){
            if(!bean.isComMeg()){
                Bitmap bit = BitmapUtil.getimage(iconPath);
                if(bit != null){
                    viewHolder.icon.setImageBitmap(bit);
                }
            }
        }
        
        // A type other than "1", "2" or "3" leaves the row's views as they were inflated or last
        // bound.
        if("1".equals(bean.getType())){
            viewHolder.tvContent.setText(bean.getContent());
            viewHolder.chatImage.setVisibility(View.GONE);
        }else if("2".equals(bean.getType())){
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.chatImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(bean.getContent(), viewHolder.chatImage, options);
            viewHolder.chatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,ShowWebImageActivity.class);
                    // The list is read again at tap time, so the URI belongs to whichever message
                    // sits at this position when the user taps.
                    intent.putExtra("image", mList.get(position).getContent());
                    context.startActivity(intent);
                }
            });
        }else if("3".equals(bean.getType())){
            viewHolder.tvContent.setText(bean.getVoiceTime());
            // 播放状态属于本行
            final ViewHolder rowHolder = viewHolder;
            viewHolder.chatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(rowHolder.isPlay){ // 停止播放
                        ((ImageView)v).setBackgroundResource(R.drawable.message_send_voice_play);
                        
                        // The callback receives the tapped view, the action "stop" or "play", the
                        // row position and 0; the icon is switched before the call and the flag is
                        // flipped after it.
                        callBack.onListBtnClick(v, "stop", position,0);
                    }else{
                        ((ImageView)v).setBackgroundResource(R.drawable.message_send_voice_stop);
                        callBack.onListBtnClick(v, "play", position,0);
                    }
                    rowHolder.isPlay = !rowHolder.isPlay;
                }
            });
        }
        
        return convertView;
    }
    
    class ViewHolder {
        public TextView tvSendTime;
        public TextView tvContent;
        public TextView tvBack;
        public ImageView chatImage;
        public boolean isComMsg = true;
        /**
         * The flag starts false, so the first tap on a newly built row sends "play".
         */
        public boolean isPlay = false;
        public ImageView icon;
    }
}
