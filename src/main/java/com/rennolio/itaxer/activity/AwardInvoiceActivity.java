/*
 * Shows prize-winning invoice numbers for the tax stations of the city stored in shared
 * preferences. Startup posts a station-list request, and the Volley success listener forwards each
 * code-0 reply to a Handler. The Handler branches on requestCode: the station branch fills the
 * picker list and chains an award request for the first station, and the award branch groups
 * prizes by date into one ViewPager page per date. Only the newest page is built at once; the
 * others are placeholders that OnPage builds the first time they are selected. The arrow buttons
 * and the pager share the position field, which keeps the date label and the arrow visibility in
 * step.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.CommonAdapter;
import com.rennolio.itaxer.adapter.ViewHolder;
import com.rennolio.itaxer.bean.AwardBean;
import com.rennolio.itaxer.bean.ObjBean;
import com.rennolio.itaxer.bean.TaxBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardInvoiceActivity extends BaseActivity implements
		View.OnClickListener {
	private ProgressDialog pdDialog;
	private SharedPreferencesUtils spUtils;
	private TextView tv_title;
	private TextView tv_taxer;
	private RelativeLayout rl_name;
	private PopupWindow popupName;
	private RelativeLayout rl2;
	private ViewPager viewPager;
	/**
	 * One entry per date page, index-aligned with listDates and list_listAwardBeans. A page that
	 * has been built is tagged; untagged entries are plain ImageView placeholders. Null means the
	 * pager has no pages.
	 */
	private View[] views;
	/**
	 * Index of the page shown now. onClick moves it and onPageSelected overwrites it, so both
	 * arrows and swipes read the same value.
	 */
	private int position;
	private TextView tv_label;
	private ImageView iv_award_invoice_left_icon;
	private ImageView iv_award_invoice_right_icon;
	private LayoutInflater layoutInflater;
	/**
	 * Rows of the station picker; onItemClick looks up the tapped station by its row position in
	 * this list.
	 */
	private List<TaxBean> listTaxBeans = new ArrayList<TaxBean>();
	private EtaxApplication app;
	private String city_id;
	private LinearLayout linear_all;
	private List<String> listDates = new ArrayList<String>();
	/**
	 * One list of prizes per non-empty date; it must stay the same length as listDates so that a
	 * page index selects both its label and its rows.
	 */
	private List<List<AwardBean>> list_listAwardBeans = new ArrayList<List<AwardBean>>();
	private MyAdapter adapter;
	/**
	 * Holds only the split prize numbers of the award item parsed last; each AwardBean keeps its
	 * own array.
	 */
	private String[] arrayFphms = new String[0];
	private List<ObjBean> listObj = new ArrayList<ObjBean>();
	/**
	 * Kind of the most recent request sent: 0 for the station list, 1 for awards. The handler
	 * reads it when the reply arrives to choose its branch.
	 */
	private int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.award_invoice);
		init();

	}

	private void init() {
		layoutInflater = getLayoutInflater();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_taxer = (TextView) findViewById(R.id.tv_taxer);
		tv_label = (TextView) findViewById(R.id.tv_label);
		iv_award_invoice_left_icon = (ImageView) findViewById(R.id.iv_award_invoice_left_icon);
		iv_award_invoice_right_icon = (ImageView) findViewById(R.id.iv_award_invoice_right_icon);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);

		tv_title.setText("有奖发票");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		// Sent as cityId so the station list covers only this city.
		city_id = spUtils.getString("city_id");

		views = new View[0];
		adapter = new MyAdapter();
		getTaxstationListData();
		iv_award_invoice_left_icon.setOnClickListener(this);
		iv_award_invoice_right_icon.setOnClickListener(this);

	}

	// 获取税务所名称数据
	private void getTaxstationListData() {
		// The dialog stays open through the chained award request. It is dismissed in the award
		// branch of the handler, when no station is returned, or when a request fails.
		pdDialog = UIHelper.showProgressDialog(this);

		// Must be set before the request is queued, because the handler decides how to parse the
		// reply from this value.
		requestCode = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("cityId", city_id);
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
				app.getDomain(), "/v2/Tax/get_taxStation_list"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	// 获取有奖发票数据
	private void getInvoiceAwardListData(String tax_code) {
		// Also reached from the station picker, so a chosen station reuses the award branch of the
		// handler.
		requestCode = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("tax_code", tax_code);
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
				app.getDomain(), "/v2/Tax/invoice/award"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObj = (JSONObject) msg.obj;
			JSONArray jsonArray;

			// Branch 0 parses stations; every other value parses awards.
			if(requestCode==0){
				jsonArray = jsonObj.optJSONArray("items");

				// With no stations there is nothing to fetch, so any existing pages are cleared
				// and the chained award request is never sent.
				if (jsonArray == null || jsonArray.length() == 0) {					
					if (adapter != null) {
						views = null;
						list_listAwardBeans.clear();
						adapter.notifyDataSetChanged();
					}
					UIHelper.dissmissProgressDialog(pdDialog);
					return;
				}
				rl_name.setVisibility(View.VISIBLE);
				for (int i = 0; i < jsonArray.length(); i++) {
					TaxBean taxBean = new TaxBean();

					try {
						JSONObject json = (JSONObject) jsonArray.get(i);
						taxBean.setId(json.optString("tax_id"));
						taxBean.setName(json.optString("tax_name"));
						taxBean.setTax_code(json.optString("tax_code"));
						listTaxBeans.add(taxBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// The first station becomes the default: its name is shown and its awards are
				// fetched at once, while the progress dialog stays up.
				if (listTaxBeans.get(0) != null) {
					tv_taxer.setText(listTaxBeans.get(0).getName());
					getInvoiceAwardListData(listTaxBeans.get(0).getTax_code());
				}
				// When the label holds spannable text, such as an editable field, the cursor is
				// placed after the name.
				CharSequence text = tv_taxer.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, tv_taxer.length());
				}

			} else {
				UIHelper.dissmissProgressDialog(pdDialog);
				jsonArray = jsonObj.optJSONArray("items");
				// Both parallel lists are emptied together before refilling, so their indices stay
				// matched.
				list_listAwardBeans.clear();
				listDates.clear();
				// No award data: the server message is shown in a toast, and the pager and arrow
				// bar are hidden.
				if (jsonArray == null || jsonArray.length() == 0) {
					Util.toastDialog(AwardInvoiceActivity.this,
							jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
					views = null;
					list_listAwardBeans.clear();
					adapter.notifyDataSetChanged();
					viewPager.setVisibility(View.GONE);
					rl2.setVisibility(View.GONE);
					return;
				}
				rl2.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						final JSONObject json = (JSONObject) jsonArray.get(i);
						String str = json.optString("date");
						JSONArray jsonArray_item = json.optJSONArray("item");
						// Dates without prizes get no page, so page indices count only non-empty
						// dates; for example, dates A (empty), B and C give pages B and C at
						// indices 0 and 1.
						if (jsonArray_item == null
								|| jsonArray_item.length() == 0) {
							continue;
						}
						List<AwardBean> listAwardBeans = new ArrayList<AwardBean>();
						for (int ii = 0; ii < jsonArray_item.length(); ii++) {
							final JSONObject json_item = (JSONObject) jsonArray_item
									.get(ii);
							AwardBean awardBean = new AwardBean();
							awardBean.setFphm(json_item.optString("fphm"));
							awardBean.setJxmc(json_item.optString("jxmc"));
							// A comma list such as "12,34,56" yields three numbers, shown as three
							// rows in the right column.
							arrayFphms = awardBean.getFphm().split(",");
							awardBean.setArray(arrayFphms);
							listAwardBeans.add(awardBean);
						}
						listDates.add(str);
						list_listAwardBeans.add(listAwardBeans);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Every date was empty, so the pager is emptied and hidden as in the no-data case.
				if (list_listAwardBeans.isEmpty()) {
					views = null;
					adapter.notifyDataSetChanged();
					viewPager.setVisibility(View.GONE);
					rl2.setVisibility(View.GONE);
					return;
				}
				View view = layoutInflater.inflate(R.layout.award_invoice_view,
						null);
				linear_all = (LinearLayout) view
						.findViewById(R.id.linear_all);
				// Tag 1 marks the page as built; OnPage rebuilds only pages whose tag is null.
				view.setTag(1);
				// Every page starts as an untagged placeholder; only the last one is replaced
				// below.
				views = new View[list_listAwardBeans.size()];
				for (int i = 0; i < views.length; i++) {
					ImageView imageView = new ImageView(getApplicationContext());
					views[i] = imageView;
				}
				// Builds the rows of the newest page only, the last entry of list_listAwardBeans.
				for (int x = 0; x < list_listAwardBeans.get(
						list_listAwardBeans.size() - 1).size(); x++) {
					LinearLayout linear_left_right = new LinearLayout(
							getApplicationContext());
					linear_left_right.setOrientation(LinearLayout.HORIZONTAL);
					linear_left_right.setGravity(Gravity.CENTER_VERTICAL);

					LinearLayout linear_left = new LinearLayout(
							getApplicationContext());
					linear_left.setOrientation(LinearLayout.VERTICAL);
					linear_left.setGravity(Gravity.CENTER);
					// The prize-name column has a fixed width of 150 pixels, so the dividers line
					// up across rows.
					linear_left.setLayoutParams(new LayoutParams(150,
							LayoutParams.WRAP_CONTENT));

					TextView tv_left = new TextView(getApplicationContext());
					tv_left.setTextSize(18);
					tv_left.setTextColor(getResources().getColor(
							R.color.award_label));
					tv_left.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tv_left.setGravity(Gravity.CENTER_VERTICAL);
					tv_left.setText(list_listAwardBeans.get(
							list_listAwardBeans.size() - 1).get(x).getJxmc());
					linear_left.addView(tv_left);

					LinearLayout linear_right = new LinearLayout(
							getApplicationContext());
					linear_right.setOrientation(LinearLayout.VERTICAL);
					linear_right.setGravity(Gravity.CENTER);
					linear_right.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));

					for (int ii = 0; ii < list_listAwardBeans.get(
							list_listAwardBeans.size() - 1).get(x).getArray().length; ii++) {

						TextView tv_right = new TextView(
								getApplicationContext());
						tv_right.setTextSize(18);
						tv_right.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));

						tv_right.setTextColor(getResources().getColor(
								R.color.award_fphm));
						tv_right.setPadding(0, 10, 0, 10);
						tv_right.setText(list_listAwardBeans.get(
								list_listAwardBeans.size() - 1).get(x)
								.getArray()[ii]);

						ImageView iv_right = new ImageView(
								getApplicationContext());
						iv_right.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						iv_right.setBackgroundResource(R.drawable.etax_list_line);
						linear_right.addView(tv_right);
						// A divider goes between prize numbers but not after the last one; one
						// number gives no divider.
						if (ii != list_listAwardBeans.get(
								list_listAwardBeans.size() - 1).get(x)
								.getArray().length - 1) {
							linear_right.addView(iv_right);
						}

					}
					linear_left_right.addView(linear_left);
					ImageView iv_centerline = new ImageView(
							getApplicationContext());
					// A 1-pixel-wide line that separates the name column from the numbers column.
					iv_centerline.setLayoutParams(new LayoutParams(1,
							LayoutParams.MATCH_PARENT));
					iv_centerline.setBackgroundResource(R.drawable.etax_list_line);
					linear_left_right.addView(iv_centerline);
					linear_left_right.addView(linear_right);

					ImageView iv_line_top = new ImageView(
							getApplicationContext());
					iv_line_top.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					iv_line_top.setBackgroundResource(R.drawable.etax_list_line);
					linear_all.addView(iv_line_top);
					linear_all.addView(linear_left_right);

				}
				// The pager opens on the last page, so the right arrow is hidden and the left
				// arrow is shown when an earlier page exists.
				position = list_listAwardBeans.size() - 1;
				iv_award_invoice_right_icon.setVisibility(View.INVISIBLE);
				iv_award_invoice_left_icon.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
				tv_label.setText(listDates.get(position));
				views[position] = view;

				// The adapter is attached only after views holds the built last page, so the pager
				// never shows a placeholder for it.
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new OnPage());
				viewPager.setCurrentItem(list_listAwardBeans.size() - 1);
			}

		}

	};

	// 请求成功的监听器
	private Response.Listener<JSONObject> requestSuccessListener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {

				// A missing code reads as -1, so a reply without one is treated as a failure.
				int code = jsonObj.optInt("code", -1); // 0成功
				if (code == 0) {
					Message msg = new Message();
					msg.obj = jsonObj;
					// Successful replies go through the handler, which does all parsing and view
					// changes.
					handler.sendMessage(msg);
				} else {
					// Failure of either request ends the loading state and shows the server
					// message.
					UIHelper.dissmissProgressDialog(pdDialog);
					Util.toastDialog(AwardInvoiceActivity.this,
							jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	/**
	 * 网络响应异常
	 */
	private Response.ErrorListener requestErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	// 选择税务所
	public void selectTaxer(View view) {
		popAddNameView();
	}

	// 抬头的popView
	private void popAddNameView() {
		// Anchors the picker under the station row and matches its width, which is known once
		// layout has run.
		RelativeLayout rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		View listV = getLayoutInflater().inflate(R.layout.listview, null);
		ListView mListView = (ListView) listV.findViewById(R.id.lv_list);
		popupName = new PopupWindow(listV, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		popupName.setWidth(rl_name.getWidth());
		popupName.setOutsideTouchable(false);
		popupName.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupName.setBackgroundDrawable(new PaintDrawable());
		popupName.setAnimationStyle(R.style.PopupWindowAnimation);
		popupName.showAsDropDown(rl_name, 0, 0);
		popupName.update();
		CommonAdapter<TaxBean> adapter = new CommonAdapter<TaxBean>(
				getApplicationContext(), listTaxBeans,
				R.layout.listview_item) {

			@Override
			public void convert(ViewHolder helper, TaxBean item) {
				helper.setText(R.id.tv_content, item.getName());
			}
		};
		mListView.setAdapter(adapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Choosing a station only shows its name and reloads awards; the station
						// list itself is not fetched again.
						tv_taxer.setText(listTaxBeans.get(position).getName()
								.toString());
						getInvoiceAwardListData(listTaxBeans.get(position)
								.getTax_code());
						popupName.dismiss();
					}
				});

	}

	@Override
	public void onClick(View v) {
		// The left arrow goes back a page and any other view goes forward. setCurrentItem then
		// fires onPageSelected, which resets position and hides the arrow at either end so the
		// index stays in range.
		if (v.getId() == R.id.iv_award_invoice_left_icon) {
			position--;
		} else {
			position++;
		}
		viewPager.setCurrentItem(position);
	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A null views array yields zero pages, which is how the handler empties the pager.
			return views == null ? 0 : views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, because instantiateItem returns the same view it
			// adds.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(views[position
					% views.length]);

		}

		/**
		 * 载入页面，用当前的position 对页面数组长度取余
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(
					views[position % views.length], 0);
			return views[position % views.length];

		}

	}

	class OnPage implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {

			position = index;

			// The last-page test comes first, so when there is only one page (index 0 is also the
			// last) both arrows stay hidden.
			if (position == list_listAwardBeans.size() - 1) {
				iv_award_invoice_left_icon.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
				iv_award_invoice_right_icon.setVisibility(View.INVISIBLE);
			} else if (position == 0) {
				iv_award_invoice_left_icon.setVisibility(View.INVISIBLE);
				iv_award_invoice_right_icon.setVisibility(View.VISIBLE);
			} else {
				iv_award_invoice_left_icon.setVisibility(View.VISIBLE);
				iv_award_invoice_right_icon.setVisibility(View.VISIBLE);
			}

			// listDates is index-aligned with the pages, so the label follows the selected date.
			tv_label.setText(listDates.get(index));
			// 未构建过的页面才需要生成
			if (views[index].getTag() == null) {
				View view = layoutInflater.inflate(R.layout.award_invoice_view,
						null);
				linear_all = (LinearLayout) view
						.findViewById(R.id.linear_all);
				view.setTag(1);
				// Builds the same row layout as the handler, but from the selected page's prizes.
				for (int x = 0; x < list_listAwardBeans.get(position).size(); x++) {
					LinearLayout linear_left_right = new LinearLayout(
							getApplicationContext());
					linear_left_right.setOrientation(LinearLayout.HORIZONTAL);
					linear_left_right.setGravity(Gravity.CENTER_VERTICAL);

					LinearLayout linear_left = new LinearLayout(
							getApplicationContext());
					linear_left.setOrientation(LinearLayout.VERTICAL);
					linear_left.setGravity(Gravity.CENTER);
					linear_left.setLayoutParams(new LayoutParams(150,
							LayoutParams.WRAP_CONTENT));

					TextView tv_left = new TextView(getApplicationContext());
					tv_left.setTextSize(18);
					tv_left.setTextColor(getResources().getColor(
							R.color.award_label));
					tv_left.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tv_left.setGravity(Gravity.CENTER_VERTICAL);
					tv_left.setText(list_listAwardBeans.get(position).get(x)
							.getJxmc());
					linear_left.addView(tv_left);

					LinearLayout linear_right = new LinearLayout(
							getApplicationContext());
					linear_right.setOrientation(LinearLayout.VERTICAL);
					linear_right.setGravity(Gravity.CENTER);
					linear_right.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					for (int ii = 0; ii < list_listAwardBeans.get(position)
							.get(x).getArray().length; ii++) {

						TextView tv_right = new TextView(
								getApplicationContext());
						tv_right.setTextSize(18);
						tv_right.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						tv_right.setTextColor(getResources().getColor(
								R.color.award_fphm));
						tv_right.setPadding(0, 10, 0, 10);
						tv_right.setText(list_listAwardBeans.get(position)
								.get(x).getArray()[ii]);

						ImageView iv_right = new ImageView(
								getApplicationContext());
						iv_right.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						iv_right.setBackgroundResource(R.drawable.etax_list_line);
						linear_right.addView(tv_right);
						if (ii != list_listAwardBeans.get(position).get(x)
								.getArray().length - 1) {
							linear_right.addView(iv_right);
						}

					}
					linear_left_right.addView(linear_left);
					ImageView iv_centerline = new ImageView(
							getApplicationContext());
					iv_centerline.setLayoutParams(new LayoutParams(1,
							LayoutParams.MATCH_PARENT));
					iv_centerline.setBackgroundResource(R.drawable.etax_list_line);
					linear_left_right.addView(iv_centerline);
					linear_left_right.addView(linear_right);

					ImageView iv_line_top = new ImageView(
							getApplicationContext());
					iv_line_top.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					iv_line_top.setBackgroundResource(R.drawable.etax_list_line);
					linear_all.addView(iv_line_top);
					linear_all.addView(linear_left_right);

				}

				views[position] = view;
				// A fresh adapter makes the pager drop the placeholder it had already added and
				// take the built view. The listener is reattached and the page restored; the
				// onPageSelected fired by that restore finds the tag set and builds nothing.
				viewPager.setAdapter(new MyAdapter());
				viewPager.setOnPageChangeListener(new OnPage());
				viewPager.setCurrentItem(position);
			}

		}

	}

	/**
	 * Opens the invoice check screen from the query button, then calls the base activity's
	 * intoActivity.
	 */
	public void queryBtn(View view) {
		Intent intent = new Intent(getApplicationContext(),
				InvoiceValidateActivity.class);
		startActivity(intent);
		intoActivity();
	}

}
