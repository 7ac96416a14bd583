/*
 * Serves two list modes from one row layout, chosen by whether articleList is null. Each inflated
 * row contains both an article section and a recommend section. getView shows one section, hides
 * the other, then hands the bean to bindArticle or bindRecommend. The same null test decides
 * getCount, getItem and whether rows are enabled. Recommend rows report taps through the callback
 * with an action string, the row position and, for links, the index of the attached article. Image
 * paths are joined to the domain given to the constructor.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.rennolio.itaxer.bean.TaxchatArticleBean;
import com.rennolio.itaxer.bean.TaxchatRecommendBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.BitmapUtil;
import com.rennolio.itaxer.util.Date_Time;
import com.rennolio.itaxer.util.TimeUtil;

import java.util.List;

/**
 * 税信号文章列表适配器，两种用法（另一个列表传null）：
 * 精华文章：每行一篇文章（图片、标题、摘要、分类、时间、点赞数），点击行由列表的OnItemClick处理，getItem返回TaxchatArticleBean；
 * 推荐看点：每行一组图文（时间、封面、标题、摘要和附带的文章链接），点击封面或标题回调"title"，
 * 点击第index篇附带文章回调"link"，这时行本身不响应点击。
 */
public class TaxchatArticleAdapter extends BaseAdapter {
	private Context mContext;
	private List<TaxchatArticleBean> articleList;
	private List<TaxchatRecommendBean> recommendList;
	private IListItemButtonClick mCallback;
	/**
	 * Base address joined to every image path through URLs.getURL.
	 */
	private String domain;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * 图片路径和domain拼成完整地址
	 */
	public TaxchatArticleAdapter(Context context, List<TaxchatArticleBean> articleList,
			List<TaxchatRecommendBean> recommendList, IListItemButtonClick callback, String domain) {
		this.mContext = context;
		this.articleList = articleList;
		this.recommendList = recommendList;
		this.mCallback = callback;
		this.domain = domain;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.decodingOptions(BitmapUtil.getOptions())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.taxchat_recommend_default_load)
				.showStubImage(R.drawable.taxchat_recommend_default_load)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}

	/** 是否是精华文章列表 */
	private boolean isArticle() {
		// If both lists are non-null the article list wins; recommendList is read only when
		// articleList is null.
		return articleList != null;
	}

	@Override
	public int getCount() {
		if (isArticle()) {
			return articleList.size();
		}
		// When both lists are null the adapter reports 0 rows instead of failing.
		return recommendList == null ? 0 : recommendList.size();
	}

	@Override
	public Object getItem(int position) {
		if (isArticle()) {
			return articleList.get(position);
		}
		// Reached only in recommend mode, where getCount above 0 already implies recommendList is
		// non-null.
		return recommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 推荐看点的行只通过封面、标题和文章链接响应点击
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Every row is disabled in recommend mode, so the ListView's item click never fires there.
		// Taps reach only the children that have their own listeners.
		return isArticle();
	}

	@Override
	public boolean isEnabled(int position) {
		// Matches areAllItemsEnabled for every position, so the mode alone decides whether a row
		// can be tapped.
		return isArticle();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.taxchat_article_item, null);
			holder.articleLayout = (LinearLayout) convertView.findViewById(R.id.taxchat_article_layout);
			holder.articleImg = (ImageView) convertView.findViewById(R.id.taxchat_article_img);
			holder.articleTitle = (TextView) convertView.findViewById(R.id.taxchat_article_title);
			holder.articleContent = (TextView) convertView.findViewById(R.id.taxchat_article_content);
			holder.articleCategory = (TextView) convertView.findViewById(R.id.taxchat_article_category);
			holder.articleTime = (TextView) convertView.findViewById(R.id.taxchat_article_time);
			holder.articlePraise = (TextView) convertView.findViewById(R.id.taxchat_article_praise);
			holder.recommendLayout = (LinearLayout) convertView.findViewById(R.id.taxchat_recommend_layout);
			holder.recommendTime = (TextView) convertView.findViewById(R.id.taxchat_recommend_time);
			holder.recommendImg = (ImageView) convertView.findViewById(R.id.taxchat_recommend_img);
			holder.recommendTitle = (TextView) convertView.findViewById(R.id.taxchat_recommend_title);
			holder.recommendContent = (TextView) convertView.findViewById(R.id.taxchat_recommend_content);
			holder.recommendLinks = (LinearLayout) convertView.findViewById(R.id.taxchat_recommend_links);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both sections' visibility is set on every bind, so the layout's defaults never decide
		// which section appears.
		if (isArticle()) {
			holder.articleLayout.setVisibility(View.VISIBLE);
			holder.recommendLayout.setVisibility(View.GONE);
			bindArticle(holder, articleList.get(position));
		} else {
			holder.articleLayout.setVisibility(View.GONE);
			holder.recommendLayout.setVisibility(View.VISIBLE);
			bindRecommend(holder, recommendList.get(position), position);
		}
		return convertView;
	}

	private void bindArticle(ViewHolder holder, TaxchatArticleBean bean) {
		// 没有图片的文章不显示图片
		if (TextUtils.isEmpty(bean.getImageUrl())) {
			holder.articleImg.setVisibility(View.GONE);
		} else {
			// VISIBLE must be restored here because a recycled row may have hidden the image for
			// an earlier article with no image.
			holder.articleImg.setVisibility(View.VISIBLE);
			imageLoader.displayImage(URLs.getURL(domain, bean.getImageUrl()), holder.articleImg, options);
		}
		holder.articleTitle.setText(bean.getTitle());
		holder.articleContent.setText(bean.getContent());
		holder.articleCategory.setText(bean.getCategoryName());
		// A ctime of 0 or less leaves the time blank; otherwise it is converted by
		// TimeUtil.getTime and shown as friendly time.
		holder.articleTime.setText(bean.getCtime() > 0
				? Date_Time.friendly_time(TimeUtil.getTime(bean.getCtime())) : "");
		// A null or empty praise count shows "0" instead of a blank.
		holder.articlePraise.setText(TextUtils.isEmpty(bean.getPraiseCount()) ? "0" : bean.getPraiseCount());
	}

	private void bindRecommend(ViewHolder holder, TaxchatRecommendBean bean, final int position) {
		// A value of 0 or less leaves the time blank; any positive value is shown in TimeUtil's
		// simple format.
		holder.recommendTime.setText(bean.getTimes() > 0 ? TimeUtil.getSimpleFormatTime(bean.getTimes()) : "");
		// Unlike bindArticle there is no empty check, so the cover is always requested through the
		// image loader.
		imageLoader.displayImage(URLs.getURL(domain, bean.getImg()), holder.recommendImg, options);
		holder.recommendTitle.setText(bean.getTitle());
		holder.recommendContent.setText(bean.getContent());
		// One listener is shared by the cover and the title, so both report "title" with index 0.
		View.OnClickListener titleClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onListBtnClick(v, "title", position, 0);
			}
		};
		holder.recommendImg.setOnClickListener(titleClick);
		holder.recommendTitle.setOnClickListener(titleClick);

		// 附带的文章链接按行重建，因为每组的文章数不同
		holder.recommendLinks.removeAllViews();
		// A null or empty list hides the container and returns early; the previous row's links
		// have already been removed above.
		List<TaxchatArticleBean> links = bean.getList();
		if (links == null || links.size() == 0) {
			holder.recommendLinks.setVisibility(View.GONE);
			return;
		}
		holder.recommendLinks.setVisibility(View.VISIBLE);
		// Converts 10dp to pixels for the current screen; at a density of 2.0 this gives 20 px. It
		// is computed once per bind and reused for every link.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				mContext.getResources().getDisplayMetrics());
		for (int i = 0; i < links.size(); i++) {
			// Each listener captures its own copy of the index, so the third link reports "link"
			// with index 2.
			final int index = i;
			TextView link = new TextView(mContext);
			link.setPadding(padding, padding, padding, padding);
			link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			link.setTextColor(mContext.getResources().getColor(android.R.color.black));
			link.setSingleLine(true);
			link.setEllipsize(TextUtils.TruncateAt.END);
			link.setText(links.get(i).getTitle());
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.onListBtnClick(v, "link", position, index);
				}
			});
			// Each link fills the container's width and wraps its own height.
			holder.recommendLinks.addView(link, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Holds the views of both sections, because either section may be shown in a row.
	 */
	static final class ViewHolder {
		LinearLayout articleLayout;
		ImageView articleImg;
		TextView articleTitle;
		TextView articleContent;
		TextView articleCategory;
		TextView articleTime;
		TextView articlePraise;
		LinearLayout recommendLayout;
		TextView recommendTime;
		ImageView recommendImg;
		TextView recommendTitle;
		TextView recommendContent;
		LinearLayout recommendLinks;
	}
}
