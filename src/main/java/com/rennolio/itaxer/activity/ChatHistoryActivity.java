/*
 * Shows the consultation history of one session, whose id comes from the "session_id" intent
 * extra, as a chat list that pages in ten entries at a time. getChatHistory posts the page
 * request, and the response listeners parse it and post a message to mHandler. On the main thread,
 * that handler either appends the page through updateView or rolls back pagenumber. mList is the
 * adapter's backing list, so each page is appended to it rather than replacing it. Voice rows are
 * played by AudioClickListener, which keeps at most one MediaPlayer in mediaPlayer at a time.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.adapter.ChatMsgAdapter;
import com.rennolio.itaxer.bean.ChatHistoryBean;
import com.rennolio.itaxer.bean.ChatMsg;
import com.rennolio.itaxer.bean.parser.ChatHistoryParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 咨询历史详情 Activity
 */
public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener {

	private static final int UPDATE_VIEW = 1;

	private PullToRefreshListView mPullRefreshListView;

	private ImageButton mBackBtn;

	private TextView mTitle;

	private ProgressDialog pdDialog;

	public ListView actualListView;
	
	private MediaPlayer mediaPlayer;

	private EtaxApplication app;

	private String sessionId;

	private SharedPreferencesUtils spUtils;

	private ChatMsgAdapter mAdapter;

	// 分页参数
	private int pagenumber = 1;

	private int pagesize = 10;

	private List<ChatHistoryBean> mHistoryList = new ArrayList<ChatHistoryBean>();

	private List<ChatMsg> mList = new ArrayList<ChatMsg>();

	private int requestFlag = 0;

	private String token;

	private String userId;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Every response path, success or error, ends in this handler, so the progress dialog
			// is dismissed whatever the result.
			UIHelper.dissmissProgressDialog(pdDialog);
			switch (msg.what) {
			case UPDATE_VIEW:
				updateView();
				break;
			// Any failure undoes the increment made by the pull listener: a failed load of page 3
			// sets pagenumber back to 2, so the next pull requests page 3 again.
			default:
				mPullRefreshListView.onRefreshComplete();
				if (pagenumber > 1)
					pagenumber--;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_history_detail);
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		// Token and user id are read before getChatHistory, which sends both as request
		// parameters.
		token = spUtils.getString("userToken");
		userId = spUtils.getString("userServerId");
		app = (EtaxApplication) getApplication();

		sessionId = getIntent().getStringExtra("session_id");

		// initView must run before the first request, because updateView writes through mAdapter
		// and mPullRefreshListView.
		initView();
		pdDialog = UIHelper.showProgressDialog(this);
		getChatHistory();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling stays off until updateView sees a full page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mAdapter = new ChatMsgAdapter(ChatHistoryActivity.this, mList, new AudioClickListener());
		actualListView.setAdapter(mAdapter);
		// 上拉加载更多事件监听
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull from the list end loads the next page.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					pagenumber++;
					getChatHistory();
				}
			}
		});

		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("咨询历史");

		mBackBtn.setOnClickListener(this);
	}

	private void updateView() {
		mPullRefreshListView.onRefreshComplete();
		// Each history entry may hold several contents, and each content becomes its own ChatMsg
		// row carrying the entry's question id.
		for (int i = 0; i < mHistoryList.size(); i++) {
			for (int j = 0; j < mHistoryList.get(i).getContentList().size(); j++) {
				String type = mHistoryList.get(i).getContentList().get(j).getType();
				String voiceTime = mHistoryList.get(i).getContentList().get(j).getVoiceTime();
				ChatMsg chatMsg = new ChatMsg();
				chatMsg.setId(mHistoryList.get(i).getQuestionId());
				chatMsg.setType(type);
				chatMsg.setVoiceTime(voiceTime);
				// 判断是发送还是接收
				if ((mHistoryList.get(i).isQuestion()))
					chatMsg.setComMeg(false);
				else
					chatMsg.setComMeg(true);
				// 类型为2或3时内容为相对路径，需拼接域名
				if (!"2".equals(type) && !"3".equals(type))
					chatMsg.setContent(mHistoryList.get(i).getContentList().get(j).getContent());
				else
					chatMsg
							.setContent(URLs.getURL(app.getDomain(), mHistoryList.get(i).getContentList()
									.get(j).getContent()));
				mList.add(chatMsg);
				mAdapter.notifyDataSetChanged();
			}
		}
		// 数据满一页时开启上拉加载更多
		if (mList.size() > pagesize - 1) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	/**
	 * 获取咨询历史详情
	 */
	private void getChatHistory() {
		Map<String, String> map = new HashMap<String, String>();
		// pagesize and pagenumber drive server-side paging, and pagenumber starts at 1.
		map.put("access_token", token);
		map.put("user_id", userId);
		map.put("session_id", sessionId);
		map.put("pagesize", String.valueOf(pagesize));
		map.put("pagenumber", String.valueOf(pagenumber));
		EtaxJsonRequest jsonRequest = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),
				"/v2/Tax/get_question_history_detail"), requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(jsonRequest);
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				if (jsonObj.optInt("code", -1) == 0) {
					ChatHistoryParser parser = new ChatHistoryParser();
					try {
						// Replaces mHistoryList with the current page only, which updateView then
						// appends to mList.
						mHistoryList = parser.listBuilder(jsonObj.optJSONArray("items"));
						// An empty later page still goes to UPDATE_VIEW, so after the toast the
						// list simply stays as it is.
						if (pagenumber > 1 && mHistoryList.size() == 0)
							UIHelper.ToastMessage(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT);
						msg.what = UPDATE_VIEW;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = 0;
					}
				} else if (jsonObj.optInt("code", -1) == 10000) {
					msg.what = 0;
					mPullRefreshListView.onRefreshComplete();
					UIHelper
							.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
				} else
					msg.what = 0;
				mHandler.sendMessage(msg);
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				// Network errors take the same failure path, rolling back the page number.
				msg.what = 0;
				mHandler.sendMessage(msg);
				UIHelper.noNetworkTip(ChatHistoryActivity.this, error);
				Logger.d("ysyc", "error");
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
			break;

		default:
			break;
		}
	}
	
	// 语音播放点击事件监听内部类
	class AudioClickListener implements IListItemButtonClick {

		@Override
		public void onListBtnClick(View item, final String tag, int position, int index) {

			// Releasing the previous player first keeps only one clip alive; a "stop" tag ends
			// right after this release.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if ("stop".equals(tag)) {
				return;
			}
			// 播放语音
			mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(mList.get(position).getContent()));
			// MediaPlayer.create returns null when the source cannot be prepared, and then the
			// click is ignored.
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.setOnCompletionListener(new MediaPlayCompletionListener());
			// Only a "play" tag starts playback; other tags leave the clip prepared but silent.
			if ("play".equals(tag)) {
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}
		}
	}

	// 音频播放完成监听器
	class MediaPlayCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Once a clip ends, all rows are redrawn and the list scrolls to its last row.
			mAdapter.notifyDataSetChanged();
			actualListView.setSelection(actualListView.getCount() - 1);
		}
	}
}
