/*
 * Lists ArticleBean entries as title and content rows built from knowledge_list_item. getCount and
 * getItem tolerate a null list, returning 0 and null, and getItemId returns the position itself.
 * getView looks for a holder under a tag key that changes with the position and inflates a fresh
 * row when none is found.
 */
package com.rennolio.itaxer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennolio.itaxer.bean.ArticleBean;
import com.rennolio.itaxer.changchun.R;

import java.util.List;

public class KnowledgeArticleAdapter extends BaseAdapter {
	private Context mContext;
	private List<ArticleBean> mArticleList;

	public KnowledgeArticleAdapter(Context context, List<ArticleBean> list) {
		mContext = context;
		mArticleList = list;
	}

	public int getCount() {
		return mArticleList != null ? mArticleList.size() : 0;
	}

	public Object getItem(int position) {
		return mArticleList != null ? mArticleList.get(position) : null;
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to a bean only while the list order
		// does not change.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		ArticleBean item = mArticleList.get(position);
		if (mArticleList != null) {
			// The holder is looked up under a per-position tag key
			if (convertView == null
					|| convertView.getTag(2130837714
							+ position) == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.knowledge_list_item, null);
				vh.tvTitle = (TextView) convertView
						.findViewById(R.id.article_list_title);
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.article_list_content);
			} else {
				vh = (ViewHolder) convertView
						.getTag(2130837714 + position);
			}
			// Title and content are copied from the bean's public fields on every call,
			// overwriting whatever a reused view showed.
			vh.tvTitle.setText(item.title);
			vh.tvContent.setText(item.content);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvCount;
	}
}
