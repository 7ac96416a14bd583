/*
 * Shows a logged-in user's invoices for one year, grouped by month, with a header that follows the
 * month at the top of the list. initView or refresh calls netData, which posts the user's token,
 * id and year to the wallet endpoint. On a code-0 reply, the success listener passes the reply to
 * handler, which flattens each month group's wallets into walletBeanList, rebinds the list and
 * records in lists the row where each new month starts. The scroll listener reads the bean at the
 * first visible row to set the month, banner and amounts, and sets flag so that a tap on the month
 * scrolls to the next month's start. Failures, empty replies and a logged-out start all fall back
 * to the same empty state for the current month.
 */
package com.rennolio.itaxer.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.AwardListActivity;
import com.rennolio.itaxer.adapter.WalletAdapter;
import com.rennolio.itaxer.adapter.WalletYearAdapter;
import com.rennolio.itaxer.bean.WalletBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发票夹
 */
public class WalletFragment extends Fragment implements View.OnClickListener{
	private ListView listView;// 发票item
	private TextView tv_year;// 选择年份
	private TextView tv_month;// 月份
	private TextView tv_amount;// 月金额
	private TextView tv_total_amount;// 月发票数
	private GridView gridView1;
	private ProgressDialog pdDialog;
	/**
	 * Flattened rows, one bean per wallet; each bean carries its month group's year, month, amount
	 * and invoice count, so the header can read them from whichever row is on top.
	 */
	private List<WalletBean> walletBeanList;
	private WalletAdapter walletAdapter;
	private PopupWindow mPopupWindow;
	private List<String> yearList;
	private SharedPreferencesUtils sp;
	private ImageView iv_wallet_banner;// 发票夹自定义月份
	private ImageView iv_point;// 文字引导
	private TextView tv_new_wallet;// 请获取你的第一张发票
	private EtaxApplication app;
	private View view2;// 下面布局文件是否显示
	private View view1;// 下面布局文件是否显示
	private View view;// 根布局
	/**
	 * Current calendar month, 1 to 12, fixed in initView; the empty state always shows it, and
	 * wallet_icon is indexed by it minus one.
	 */
	private int month;
	/**
	 * Starts as the current year; initPopuptWindow lists years from it down to 2014, and an
	 * appended page lowers it by one.
	 */
	private int year;
	/**
	 * handler reads this field to choose between replacing the list (1) and appending to it (2);
	 * initView, refresh and ItemClick set it to 1 before requesting.
	 */
	private int requestCode = 0;// 0：不请求网络 1：刷新 2：翻页
	/**
	 * Rows in walletBeanList whose month differs from the row before; row 0 is never included, so
	 * rows with months 12,12,11,11,11,10 give [2, 5].
	 */
	private List<Integer> lists = new ArrayList<Integer>();//月份在list中的序号集合 
	private ImageView wallet_award_icon;//奖励规则提示图标
	/**
	 * Public static reference, set in initView to the instance whose views were bound last.
	 */
	public static WalletFragment activity = null;
	/**
	 * Index into lists of the month start that a month tap scrolls to; onScroll recomputes it, and
	 * handler resets it to 0 on a full reload.
	 */
	private int flag ;//月份对应的索引号
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.wallet, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(View view){
		app = (EtaxApplication) getActivity().getApplication();
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		month = calendar.get(Calendar.MONTH)+1;
		activity = this;
		sp = SharedPreferencesUtils.getSharedPreferencesUtil(getActivity());
		iv_wallet_banner = (ImageView) view.findViewById(R.id.iv_wallet_banner);
		iv_point = (ImageView) view.findViewById(R.id.iv_point);
		tv_new_wallet = (TextView) view.findViewById(R.id.tv_new_wallet);
		view2 = view.findViewById(R.id.view2);
		view1 = view.findViewById(R.id.view1);
		listView = (ListView) view.findViewById(R.id.listV);
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.footview, null));//滑到底部时距底部有一段距离
		tv_year = (TextView) view.findViewById(R.id.tv_year);
		tv_month = (TextView) view.findViewById(R.id.tv_month);
		tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		tv_total_amount = (TextView) view.findViewById(R.id.tv_total_amount);
		wallet_award_icon = (ImageView) view.findViewById(R.id.wallet_award_icon);
		wallet_award_icon.setOnClickListener(this);
		tv_year.setText(year+"");
		walletBeanList = new ArrayList<WalletBean>();
		tv_month.setOnClickListener(new Click());
		tv_year.setOnClickListener(new Click());
		listView.setSelected(true);
		tv_month.setText(month+"");
		// The login flag in settings decides whether to fetch; without it the view goes straight
		// to the empty state and no request is made.
		if (sp.getBoolean("login", false)) {//已登录
			requestCode = 1;
			netData(1,"",year);
		}else{//未登录
			tv_month.setText(month+"");
			tv_amount.setText("月金额\n 0" );
			tv_total_amount.setText("月票数\n 0");
			view1.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			iv_point.setVisibility(View.VISIBLE);
			tv_new_wallet.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			iv_wallet_banner.setBackgroundResource(Contant.wallet_icon[month-1]);//默认始终显示当前月
		}
		
		/**
		 * 滚动listview时，季度月份变化
		 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Finds the month after the one at the top. With lists [2, 5] and firstVisibleItem
				// 0, the test value 1 is below lists[0], so flag is 0 and a tap goes to row 2. At
				// firstVisibleItem 2, the value 3 lies in [2, 5), so flag is 1 and a tap goes to
				// row 5. The last entry is never tested, so past it, or when lists has one entry,
				// flag keeps its previous value.
				for (int i = 0; i < lists.size(); i++) {//根据listView的滚动位置，找到对应的月份在lists中的索引值
					if (i<lists.size()-1) {
						if (lists.get(i+1)>firstVisibleItem+1&&lists.get(i)<=firstVisibleItem+1) {
							flag = i+1;
							break;
						}else if(lists.get(i)>firstVisibleItem+1){
							flag = i;
							break;
						}
					}
					
				}
				System.out.println("flag==="+flag);
				System.out.println("firstVisibleItem==="+(firstVisibleItem+1));
				// When there is no bean at firstVisibleItem, as with an empty list, the whole view
				// drops to the empty state and hides the list.
				if (walletBeanList.size()>0&&firstVisibleItem<walletBeanList.size()) {
					tv_month.setText(walletBeanList.get(firstVisibleItem).getWalletMonth()+"");
					// Months are stored without a leading zero, so "3" selects wallet_icon[2].
					iv_wallet_banner.setBackgroundResource(Contant.wallet_icon[(Integer.parseInt(walletBeanList.get(firstVisibleItem).getWalletMonth())-1)]);
					// The last three characters are taken as the point and two decimals:
					// "12345.67" splits into "12345", grouped to "12,345", and ".67", giving
					// ￥12,345.67.
					if (walletBeanList.get(firstVisibleItem).getAmount().contains(".")) {//整数部分加千分位，小数部分原样拼接
						String str1 = walletBeanList.get(firstVisibleItem).getAmount().substring(0, walletBeanList.get(firstVisibleItem).getAmount().length()-3);
						String str2 = ConvertString(str1);
						tv_amount.setText("月金额\n ￥"+str2+(walletBeanList.get(firstVisibleItem).getAmount().substring(walletBeanList.get(firstVisibleItem).getAmount().length()-3, walletBeanList.get(firstVisibleItem).getAmount().length())));
					}else{
						String str2 = ConvertString(walletBeanList.get(firstVisibleItem).getAmount());
						tv_amount.setText("月金额\n ￥"+str2);
					}
					System.out.println(firstVisibleItem+walletBeanList.get(firstVisibleItem).getAmount());
					tv_total_amount.setText("月票数\n "+walletBeanList.get(firstVisibleItem).getTotal_amount());
				}else{
					wallet_award_icon.setVisibility(View.GONE);
					tv_month.setText(month+"");
					tv_amount.setText("月金额\n 0" );
					tv_total_amount.setText("月票数\n 0");
					view1.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					iv_point.setVisibility(View.VISIBLE);
					tv_new_wallet.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					iv_wallet_banner.setBackgroundResource(Contant.wallet_icon[month-1]);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void initPopuptWindow() {
		yearList = new ArrayList<String>();
		// Lists the field year and each year below it down to 2014: for 2016 that is 2016, 2015,
		// 2014; for 2014, only 2014.
		int year_nums = year - 2014;
		yearList.add(year+"");
		for (int i = 0; i < year_nums; i++) {
			int years = year - i - 1;
			yearList.add(years+"");
		}
		
		View popupWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.wallet_year_gridview, null);
		
		// Full-screen and focusable, so the half-transparent background covers the fragment and
		// the back key closes the menu.
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setOutsideTouchable(false);// 是否能点击消失

		mPopupWindow.setFocusable(true);// 按返回键时popupwindow消失
		popupWindow.setFocusableInTouchMode(true);
		ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_transparent));
		mPopupWindow.setBackgroundDrawable(color);
		// A tap on the popup's root layout closes it without changing the year.
		popupWindow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
			}
		});
		gridView1 = (GridView) popupWindow.findViewById(R.id.gridView1);
		WalletYearAdapter walletYearAdapter = new WalletYearAdapter(getActivity(), yearList);
		gridView1.setAdapter(walletYearAdapter);
		gridView1.setOnItemClickListener(new ItemClick());
		// Each tap on the year label builds and shows a new popup; handler and the error listener
		// dismiss the one held in mPopupWindow.
		mPopupWindow.showAtLocation(popupWindow, Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * 刷新
	 */
	public void refresh(){
		// The empty state is shown first and is replaced only if the reload below returns items.
		tv_month.setText(month+"");
		tv_amount.setText("月金额\n 0" );
		tv_total_amount.setText("月票数\n 0");
		view1.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		iv_point.setVisibility(View.VISIBLE);
		tv_new_wallet.setVisibility(View.VISIBLE);
		view2.setVisibility(View.VISIBLE);
		if (sp.getBoolean("login", false)) {
			if (StringUtil.isConnect(getActivity())) {
				requestCode = 1;
				// This reloads the year the header shows: the one last picked in the year menu, or
				// the current year.
				int year_resume = Integer.parseInt(tv_year.getText().toString());//上次选择的年份
				netData(1,"",year_resume);
			}
		}
	}
	
	/**
	 * 请求网络
	 */
	private void netData(int requestCode,String msg,int myear) {
		// With no connection only a toast is shown; the list and header stay as they are.
		if (StringUtil.isConnect(getActivity())) {
			String access_token = sp.getString("userToken");// 用户token
			String user_id = sp.getString("userServerId");// 用户id
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("user_id", user_id);
			map.put("year", myear+"");
			// The request is queued and the method returns at once; results are applied by
			// requestSuccessListener or requestErrorListener.
			RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/invoice/wallet"), 
					requestSuccessListener(), requestErrorListener(), map));
		} else {
			Util.toastDialog(getActivity(), "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}
	

	
	/**
	 * 请求成功的监听事件
	 * @return
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				
				// A missing code reads as -1, so only an explicit 0 counts as success; any other
				// code empties the view and shows the server's message.
				if (jsonObj.optInt("code", -1) == 0) {
					msg.obj = jsonObj;
					msg.what = 0;
					// The reply is passed to handler rather than applied here, so the list is
					// rebuilt on the thread that handler is bound to.
					handler.sendMessage(msg);
				}else{
					tv_month.setText(month+"");
					tv_amount.setText("月金额\n 0");
					tv_total_amount.setText("月票数\n 0");
					view1.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					iv_point.setVisibility(View.VISIBLE);
					tv_new_wallet.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					iv_wallet_banner.setBackgroundResource(Contant.wallet_icon[month-1]);//默认始终显示当前月
					Util.toastDialog(getActivity(), jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}

		};
	}
	
	/**
	 * 请求失败的监听事件
	 * @return
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				// Unlike a non-zero code, a transport failure also hides the award icon and closes
				// an open year popup.
				UIHelper.noNetworkTip(getActivity(), error);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				wallet_award_icon.setVisibility(View.GONE);
				tv_month.setText(month+"");
				tv_amount.setText("月金额\n 0");
				tv_total_amount.setText("月票数\n 0");
				view1.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				iv_point.setVisibility(View.VISIBLE);
				tv_new_wallet.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
				iv_wallet_banner.setBackgroundResource(Contant.wallet_icon[month-1]);//默认始终显示当前月
			}
		};
	}

	/**
	 * 处理发票夹数据的handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				
				// A year picked in the popup has now been loaded, so the menu is closed before the
				// list is rebound.
				if (mPopupWindow!=null) {
					mPopupWindow.dismiss();
				}
				JSONObject jsonObj = (JSONObject) msg.obj;
				JSONArray jsonArray = jsonObj.optJSONArray("items");
				// The award icon is shown only when the reply has at least one month group.
				if (jsonArray!=null&&jsonArray.length()>0) {//操作list数据
					wallet_award_icon.setVisibility(View.VISIBLE);
					if (requestCode==1) {
						walletBeanList.clear();//刷新时数据清0以免重复
						// flag goes back to the first month start for the new rows.
						flag = 0;
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsObject = (JSONObject) jsonArray.opt(i);
							// Each group has a date, amount and total_amount for the month and a
							// wallets array; one bean is made per wallet, and the group's month
							// values are copied into it.
							JSONArray jsonArrays = jsObject.optJSONArray("wallets");
							for (int j = 0; j < jsonArrays.length(); j++) {
								JSONObject jsonObject = (JSONObject) jsonArrays.opt(j);
								WalletBean walletBean = new WalletBean();
								walletBean.setWalletYear(jsObject.optString("date").substring(0, 4));
								// The month is the last two characters of date with any leading
								// zero dropped: "2015-03" has '0' second to last, so the month is
								// "3"; "2015-11" gives "11".
								if (Integer.parseInt(jsObject.optString("date").substring(jsObject.optString("date").length()-2, jsObject.optString("date").length()-1))<1) {
									String month = jsObject.optString("date").substring(jsObject.optString("date").length()-1,jsObject.optString("date").length()); 
									walletBean.setWalletMonth(month);
								}else{
									walletBean.setWalletMonth(jsObject.optString("date").substring(jsObject.optString("date").length()-2, jsObject.optString("date").length()));
								}
								walletBean.setAmount(jsObject.optString("amount"));
								walletBean.setTotal_amount(jsObject.optString("total_amount"));
								walletBean.setWalletContent(jsonObject.optString("title"));
								walletBean.setWallet_id(jsonObject.optString("wallet_id"));
									walletBeanList.add(walletBean);
								}
								
								// Rebuilt and set after each month group; the adapter set last is
								// made from the complete list.
								walletAdapter = new WalletAdapter(getActivity(), walletBeanList);
								listView.setAdapter(walletAdapter);
							
						}
				
						view1.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						iv_point.setVisibility(View.GONE);
						tv_new_wallet.setVisibility(View.GONE);
						view2.setVisibility(View.GONE);
						// lists is rebuilt from scratch by comparing each row's month with the one
						// before it.
						lists.clear();
						for (int x = 0; x < walletBeanList.size(); x++) {
							if (x!=0) {//第二条起
								if (!walletBeanList.get(x-1).getWalletMonth().equals(walletBeanList.get(x).getWalletMonth())) {//上一条与这一条月份不同
									lists.add(x);//lists中是季度月份索引集合
								}else{
									// For a row in the same month as the row before it, the header
									// amount is overwritten, so after the loop it holds the last
									// such row's amount until onScroll rewrites it.
									String str1 = walletBeanList.get(x).getAmount();
									String str2 = ConvertString(str1);
									tv_amount.setText("月金额\n ￥"+str2);
								
								}
							}
							
						}
						
					}else if (requestCode==2) {//2：翻页
						
						// Paging appends rows the same way without clearing, and does not rebuild
						// lists, so month taps only reach the starts found by the last full
						// reload.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsObject = (JSONObject) jsonArray.opt(i);
							JSONArray jsonArrays = jsObject.optJSONArray("wallets");
							for (int j = 0; j < jsonArrays.length(); j++) {
								JSONObject jsonObject = (JSONObject) jsonArrays.opt(j);
								WalletBean walletBean = new WalletBean();
								walletBean.setWalletYear(jsObject.optString("date").substring(0, 4));
								if (Integer.parseInt(jsObject.optString("date").substring(jsObject.optString("date").length()-2, jsObject.optString("date").length()-1))<1) {
									String month = jsObject.optString("date").substring(jsObject.optString("date").length()-1,jsObject.optString("date").length()); 
									walletBean.setWalletMonth(month);
								}else{
									walletBean.setWalletMonth(jsObject.optString("date").substring(jsObject.optString("date").length()-2, jsObject.optString("date").length()));
								}
								walletBean.setAmount(jsObject.optString("amount"));
								walletBean.setTotal_amount(jsObject.optString("total_amount"));
								walletBean.setWalletContent(jsonObject.optString("title"));
								walletBean.setWallet_id(jsonObject.optString("wallet_id"));
								walletBeanList.add(walletBean);
								
							}
							
						}
						walletAdapter.notifyDataSetChanged();
						// Lowering year by one also lowers the newest year that initPopuptWindow
						// offers.
						year = year-1;
					}
					
				}else{
					// An empty reply on a full reload shows the empty state; on a page it only
					// refreshes the adapter and keeps the rows already loaded.
					if (requestCode==1) {//1：刷新  2：翻页
						tv_month.setText(month+"");
						tv_amount.setText("月金额\n 0");
						tv_total_amount.setText("月票数\n 0");
						view1.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						iv_point.setVisibility(View.VISIBLE);
						tv_new_wallet.setVisibility(View.VISIBLE);
						view2.setVisibility(View.VISIBLE);
					}else if (requestCode==2) {
						walletAdapter.notifyDataSetChanged();
					}
				}
					
				}
		}
	};

	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing; it must stay paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("票夹"); //统计页面
		
	 }
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("票夹");
		
	  }
	
	/**
	 * 年份下拉菜单item点击事件
	 *
	 */
	class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			tv_year.setText(yearList.get(position));
			// A picked year is a full reload, whatever mode the last request set (0 when the tab
			// was made before the user logged in).
			requestCode = 1;
			// netData runs on a new thread; the request is queued from there and its reply goes to
			// the listeners.
			NetThread netT = new NetThread(requestCode,Integer.parseInt(yearList.get(position)));
			netT.start();
			// The picked year is kept in the settings too; refresh() reloads the one the header shows.
			sp.setValue("year",yearList.get(position));
			
		}
		
	}
	
	class NetThread extends Thread{
		
		/**
		 * Copies of the constructor arguments; they shadow the fragment's fields of the same
		 * names.
		 */
		private int requestCode ;
		private int year;
		
		public NetThread(int requestCode,int year) {
			this.requestCode = requestCode;
			this.year = year;
		}
		
		@Override
		public void run(){
			super.run();
			netData(requestCode,"",year);
		}
	}
	
	
	
	
	/**
	 * 季度月份点击事件
	 * 
	 */
	class Click implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Both labels share this class, which tells them apart by view id.
			if (v.getId()==R.id.tv_year) {//选择年份下拉框
				initPopuptWindow();
			}else if (v.getId()==R.id.tv_month) {
				//点击月份时滚动到下一个月份所在的item
				System.out.println("flag---"+flag);
				if (flag<lists.size()) {//防止数组越界
					// An offset of -10 places the first row of that month 10 pixels above the
					// list's top edge.
					listView.smoothScrollToPositionFromTop(lists.get(flag), -10);
					// flag stops at the last entry, so repeated taps keep returning to the final
					// month start.
					if (flag!=lists.size()-1) {//防止点击月份一直下移，数组越界异常
						flag++;
					}
				}
				
			}
			
		}
		
	}

	/**
	 * 金额字符串加千分位逗号
	 * @param str1
	 * @return
	 */
	private String ConvertString(String str1){
		
		// Groups digits from the right: it reverses the string, cuts three-character chunks with a
		// comma after each, then reverses back, so "1234567" becomes "765,432,1" and then
		// "1,234,567".
		String reversed = new StringBuilder(str1).reverse().toString();
		String result ="";
		for (int i = 0; i < reversed.length(); i++) {
			
			// When the length is a multiple of three, the last pass appends an empty remainder
			// after a trailing comma, which the check below strips: "123456" gives "654,321," and
			// then "123,456". An empty string returns empty.
			if (i*3+3 > reversed.length()) {
				result+=reversed.substring(i*3,reversed.length());
				break;
			}
			result+=reversed.substring(i*3,i*3+3)+",";
			
		}
		if(result.endsWith(",")) {
		    result = result.substring(0, result.length()-1);
		}
		return new StringBuilder(result).reverse().toString();
		
	}

	@Override
	public void onClick(View arg0) {
		// Only the award icon registers the fragment itself as a listener, so any click here opens
		// the award list.
		Intent intent = new Intent(getActivity(),AwardListActivity.class);
		startActivity(intent);
	}
	
}
