/*
 * Shows the user's rewards as a paged pull-to-refresh list. init loads page 1, pulling down
 * reloads page 1 and pulling up asks for the next page, each through netData with a page size of
 * 10. requestCode records which of the three requests was sent last, and both the handler and the
 * failure paths read it to choose whether to fill, replace or append the list and whether to step
 * pagenumber back. Tapping a reward not marked used opens a confirmation screen with its id and
 * list index.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.MyAwardAdapter;
import com.rennolio.itaxer.bean.AwardBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 我的奖励
 */
public class MyAwardActivity extends BaseActivity{
	/**
	 * Holds the most recently initialised instance; init sets it.
	 */
	public static MyAwardActivity activity=null;
	private TextView tv_title;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Starts at 1, is reset to 1 on pull-down, is incremented on pull-up and is stepped back when
	 * that pull-up fails. For example, two pull-ups from a fresh load request page 3.
	 */
	private int pagenumber=1;
	private ListView actualListView;
	/**
	 * Shared by the adapter and ItemClick; the handler changes it in place, so a notified adapter
	 * shows the new rows without being rebuilt.
	 */
	public List<AwardBean> awardBeanList;
	public MyAwardAdapter myAwardAdapter;
	private SharedPreferencesUtils sp;
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	/**
	 * 0 for the first load, 1 for pull-down, 2 for pull-up; set before each request is sent and
	 * read when its reply or error arrives.
	 */
	private int requestCode=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_award);

		init();
		
	}

	private void init() {
		activity=this;
		app = (EtaxApplication) getApplication();
		sp = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的奖励");
		awardBeanList = new ArrayList<AwardBean>();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-down is allowed until a load or refresh returns at least one item. After that the
		// mode switches to BOTH.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							pagenumber = 1;
							requestCode=1;
							netData(requestCode, "");
						} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							// 加载更多
							pagenumber++;
							requestCode=2;
							netData(requestCode, "");

						}
					}

				});
		// The first load uses code 0, the only case that shows a blocking progress dialog.
		netData(0, "正在加载");
	}

	private void netData(int requestcode,String meMessage) {
		if (StringUtil.isConnect(getApplicationContext())) {
			// Pull requests show no progress dialog; they rely on the list's own refresh
			// indicator, which onRefreshComplete closes.
			if (requestcode==0) {
				pdDialog = UIHelper.showProgressMessageDialog(this, meMessage);
			}

			String access_token = sp.getString("userToken");
			String user_id = sp.getString("userServerId");

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("user_id", user_id);
			// The page size is fixed at 10, and pagenumber is sent as text.
			params.put("pagesize", "10");
			params.put("pagenumber", pagenumber + "");

			EtaxJsonRequest json = EtaxJsonRequest.postRequest(
					URLs.getURL(app.getDomain(), "/v2/Tax/reward"),
					requestSuccessListener(), requestErrorListener(), params);

			RequestManager.addRequest(json);
		} else {
			Util.toastDialog(MyAwardActivity.this, "请检查网络",
					R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Message msg = new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				// Only code 0 reaches the handler, which ends the refresh itself; the other codes
				// end it here.
				if (response.optInt("code", -1) == 0) {
					msg.obj = response;
					msg.what = 0;
					handler.sendMessage(msg);
				} else if (response.optInt("code", -1) == 10119) {
					Util.toastDialog(MyAwardActivity.this, "用户身份失效",
							R.drawable.error, Toast.LENGTH_SHORT);
					// A failed pull-up undoes its increment, e.g. page 3 goes back to 2, so the
					// next pull-up asks for page 3 again.
					if (requestCode == 2) {
						pagenumber = pagenumber - 1;
					}
					mPullRefreshListView.onRefreshComplete();
				} else {
					Util.toastDialog(MyAwardActivity.this,
							response.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
					if (requestCode == 2) {
						pagenumber = pagenumber - 1;
					}
					mPullRefreshListView.onRefreshComplete();
				}

			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
				// Transport errors undo a pull-up the same way and stop the refresh indicator, so
				// the user can pull again.
				if (requestCode == 2) {
					pagenumber = pagenumber - 1;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject mObject = (JSONObject) msg.obj;
				JSONArray m = mObject.optJSONArray("items");
				// The first load appends to the still-empty list and then builds the adapter and
				// the item click listener.
				if (requestCode==0) {
					if (m != null) {
						for (int i = 0; i < m.length(); i++) {
							JSONObject object = (JSONObject) m.opt(i);
							String reward_id = object.optString("reward_id");
							String title = object.optString("title");
							String date = object.optString("date");
							String isused = object.optString("isused");

							AwardBean awardBean = new AwardBean();

							awardBean.setAwardId(reward_id);
							awardBean.setContent(title);
							awardBean.setDate(date);
							awardBean.setIsused(isused);

							awardBeanList.add(awardBean);
						}

					}
					// Pull-up is enabled only once there is data, e.g. an empty first page leaves
					// only pull-down.
					if (awardBeanList.size() > 0) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					myAwardAdapter = new MyAwardAdapter(
							getApplicationContext(), awardBeanList);
					actualListView.setAdapter(myAwardAdapter);
					actualListView.setOnItemClickListener(new ItemClick());
				} else if(requestCode==1)
				{
					if (m != null) {
						// The list is cleared only when items is present, so a reply without an
						// items array keeps the old rows.
						awardBeanList.clear();
						for (int i = 0; i < m.length(); i++) {
							JSONObject object = (JSONObject) m.opt(i);
							String reward_id = object.optString("reward_id");
							String title = object.optString("title");
							String date = object.optString("date");
							String isused = object.optString("isused");

							AwardBean awardBean = new AwardBean();

							awardBean.setAwardId(reward_id);
							awardBean.setContent(title);
							awardBean.setDate(date);
							awardBean.setIsused(isused);

							awardBeanList.add(awardBean);
						}

					}
					if (awardBeanList.size() > 0) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					mPullRefreshListView.onRefreshComplete();
					// The adapter is null if the initial load never produced a response, and then
					// it is created here.
					if (myAwardAdapter!=null) {
						myAwardAdapter.notifyDataSetChanged();
					} else {
						myAwardAdapter = new MyAwardAdapter(
								getApplicationContext(), awardBeanList);
						actualListView.setAdapter(myAwardAdapter);
						actualListView.setOnItemClickListener(new ItemClick());
					}
				}else if(requestCode==2)
				{
					// Pull-up appends the new page after the existing rows and leaves the pull
					// mode as it is.
					if (m != null) {
						for (int i = 0; i < m.length(); i++) {
							JSONObject object = (JSONObject) m.opt(i);
							String reward_id = object.optString("reward_id");
							String title = object.optString("title");
							String date = object.optString("date");
							String isused = object.optString("isused");

							AwardBean awardBean = new AwardBean();

							awardBean.setAwardId(reward_id);
							awardBean.setContent(title);
							awardBean.setDate(date);
							awardBean.setIsused(isused);

							awardBeanList.add(awardBean);
						}

					}
					// Ends the pull indicator first; the adapter is notified only if one already
					// exists.
					mPullRefreshListView.onRefreshComplete();
					if (myAwardAdapter!=null) {
						myAwardAdapter.notifyDataSetChanged();
					}

				}

				break;

			default:
				break;
			}
		}
	};
	
	class ItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// Positions run one ahead of list indices, so the first reward is clicked at position
			// 1 and read at index 0.
			String status=awardBeanList.get(postion-1).getIsused();
			// Rewards whose isused is 1 ignore taps; any other value, including an empty one,
			// opens the confirmation screen.
			if(!status.equals("1"))
			{
				String reward_id=awardBeanList.get(postion-1).getAwardId();
				Intent intent=new Intent(getApplicationContext(), SureMessageActivity.class);
				intent.putExtra("reward_id", reward_id);
				// The list index is passed as a string, alongside the reward id.
				intent.putExtra("position", postion-1+"");
				startActivity(intent);
			}
		}
		
	}
}
