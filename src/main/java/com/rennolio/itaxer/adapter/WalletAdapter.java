/*
 * Lists wallet entries grouped under month headers, and opens WalletContentActivity with the
 * tapped entry's month, content and id. getView shows a month header by comparing each entry's
 * month with the previous entry's, so entries must arrive grouped by month for each month to get a
 * single header. The colours of the type badge and the content icon cycle through six resources by
 * position. The holder field is shared across calls and points at the row currently being bound.
 */
package com.rennolio.itaxer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennolio.itaxer.activity.WalletContentActivity;
import com.rennolio.itaxer.bean.WalletBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.Contant;

import java.util.List;

public class WalletAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView, it refers only to the row being bound in the current call.
	 */
	Holder holder=null;
	private Context context;
	private LayoutInflater inflater;
	
	private List<WalletBean> walletBeanList;
	public WalletAdapter(Context context,List<WalletBean> walletBeanList) {
		this.context=context;
		this.walletBeanList=walletBeanList;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return walletBeanList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.wallet_item, null);
			holder.tv_month=(TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			holder.iv_month=(ImageView) convertView.findViewById(R.id.iv_month);
			holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
			holder.iv_content=(ImageView) convertView.findViewById(R.id.iv_content);
			holder.rl_content=(RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		// A header appears at row 0 and wherever the month changes. For months 3, 3, 4 the headers
		// show at rows 0 and 2, and row 1 hides them. Every branch sets both views because
		// recycled rows may carry the previous state.
		if(position==0){
			holder.iv_month.setVisibility(View.VISIBLE);
			holder.tv_month.setVisibility(View.VISIBLE);
			holder.tv_month.setText(walletBeanList.get(position).getWalletMonth()+"月");
		}else{
			if(walletBeanList.get(position-1).getWalletMonth().equals(walletBeanList.get(position).getWalletMonth())){
				holder.iv_month.setVisibility(View.GONE);
				holder.tv_month.setVisibility(View.GONE);
			}else{
				holder.iv_month.setVisibility(View.VISIBLE);
				holder.tv_month.setVisibility(View.VISIBLE);
				holder.tv_month.setText(walletBeanList.get(position).getWalletMonth()+"月");
			}
		}
		holder.tv_content.setText(walletBeanList.get(position).getWalletContent());
		// The badge shows the first character of the content, so the content must hold at least
		// one character or substring throws.
		holder.tv_type.setText(walletBeanList.get(position).getWalletContent().substring(0, 1));
		// position%6 cycles through six styles: row 7 uses index 1, the same as row 1. Both
		// Contant arrays need at least six entries.
		holder.tv_type.setBackgroundResource(Contant.wallet_month[position%6]);
		holder.iv_content.setBackgroundResource(Contant.wallet_content[position%6]);
		// The badge and the whole content area open the same detail page. Each listener captures
		// the entry at this position rather than reading the list when tapped.
		holder.tv_type.setOnClickListener(new Click(walletBeanList.get(position)));
		holder.rl_content.setOnClickListener(new Click(walletBeanList.get(position)));
		return convertView;
	}
	
	class Click implements View.OnClickListener{
		private WalletBean walletBean;
		public Click(WalletBean walletBean) {
			this.walletBean=walletBean;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, WalletContentActivity.class);
			// The detail page receives plain values under the keys "month", "content" and
			// "wallet_id" instead of the bean itself.
			intent.putExtra("month", walletBean.getWalletMonth());
			intent.putExtra("content", walletBean.getWalletContent());
			intent.putExtra("wallet_id",walletBean.getWallet_id());
			context.startActivity(intent);
		}
	}
	/**
	 * Static, so it keeps no reference to the adapter. The adapter still reaches its private views
	 * because it is the enclosing class.
	 */
	public static class Holder {
		public TextView tv_month;
		private TextView tv_content;
		private ImageView iv_month;
		private ImageView iv_content;
		private TextView tv_type;
		private RelativeLayout rl_content;
	}
}
