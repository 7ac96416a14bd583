/*
 * Runs the app's main screen: four bottom tabs in a TabHost, with a top header bar whose
 * visibility and title follow the selected tab. onCreate opens the city picker when no stored
 * domain or city id exists, builds the tabs, restores the saved tab, starts an update check, and
 * then either moves to the second tab or registers with AppManager and offers a login dialog,
 * depending on launch extras. onTabChanged keeps mCurrentState, the header, usage counters and the
 * shared titles string in step, and it sends the position tab through a login check that can open
 * one of two full-screen popups. Both popups share one Click listener, which dismisses whichever
 * popup field is set.
 */
package com.rennolio.itaxer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.rennolio.itaxer.AppManager;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.FragmentActivityListener;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.ui.HomeFragment;
import com.rennolio.itaxer.ui.PositionFragment;
import com.rennolio.itaxer.util.EtaxCountUtils;
import com.rennolio.itaxer.util.GifMovieView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.Tools;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.UpdateManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类为主类
 * 
 */
public class MainActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener, FragmentActivityListener,
		View.OnClickListener {
	private static final String TAG = "MainActivity";
	private static final String STATE_HOME = "home";
	private static final String STATE_POSITION = "position";
	private static final String STATE_MESSAGE = "message";
	private static final String STATE_UCENTER = "user_center";
	/**
	 * Static reference set in onCreate; other code here reaches the tab host and the guide image
	 * call through it.
	 */
	public static MainActivity activity = null;
	private EtaxApplication app;
	/**
	 * Starts at construction time, so a back press within 1500 ms of creation exits at once; after
	 * that it holds the time of the last press that showed the toast.
	 */
	private long exitTimeMillis = System.currentTimeMillis();//退出程序时，获得的时间
	/**
	 * Tag of the tab last accepted by onTabChanged, which reselects it at the end; onClick acts
	 * only while it is STATE_POSITION.
	 */
	private String mCurrentState = STATE_HOME;//主要状态的字符串信息
	// 底部tab主题
	public TabHost mTabHost;

	// 顶部标题
	public TextView mHeaderTitle;// 标题栏
	/**
	 * Keeps the user-center title across tab changes: it holds that string or is empty, and the
	 * user-center tab reads it to pick its header text.
	 */
	public String titles="";
	public ImageView iv_red_point;
	public ImageView iv_award_icon;// 福利中心----图标
	
	// 定位
	private PositionFragment mPosition;//发现界面【主导航】
	private ImageButton mSwitchCityBtn;//切换城市的按钮
	private SharedPreferencesUtils mSpUtil;
	private ImageButton mCityListBtn;//定位城市的列表
	private RelativeLayout mMainHeader;//顶部的用于定位城市、名字等
	public PopupWindow popupWindow;
	private GifMovieView gif1;
	private Dialog mDialog;//弹出

	private PopupWindow wallet_award_mPopupWindow;//当有消息时
	private PopupWindow remain_mPopupWindow;//未登录时提示登录
	private SharedPreferencesUtils spUtils;
	/**
	 * Cleared after the message tab is shown while "if_Login" is false, so the next tab change
	 * skips the count calls for the user-center or position tab.
	 */
	private boolean flagCount = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		activity = this;
		app = (EtaxApplication) getApplication();
		mSpUtil = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		
		/*
		 * 获取地区域名以及ID，如果有的话，就不要弹出选择地区的界面
		 */
		String domain = mSpUtil.getString("domain");
		String cityId = mSpUtil.getString("city_id");
		// Either value being null or empty opens the city picker on top; this activity still
		// finishes its own setup below.
		if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(cityId)) {
			
			Intent intent = new Intent(this, CityListActivity.class);
			startActivity(intent);

		}
		

		// View
		initView();
		// Must come after initView, which creates mTabHost; it restores the tag saved by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		//umeng统计模式
		MobclickAgent.onError(this);
		MobclickAgent.openActivityDurationTrack(true);
		MobclickAgent.onEvent(this, "MainActivity");
		//检查更新
		UpdateManager.getInstance().checkAppUpdate(this, false);
	
		//根据启动参数切换标签
        Intent intent=getIntent();
        Bundle bundle = intent.getExtras();
        // Extras whose "fromReceiverMessage" is false open tab index 1, the position tab by the
        // order in setupTabContent; launches with no extras are added to AppManager and may prompt
        // for login.
        if(bundle!=null){
            boolean fromReceiver=bundle.getBoolean("fromReceiverMessage");
            if(!fromReceiver){
            	activity.mTabHost.setCurrentTab(1);
            }
        }else{
        	/**
        	 * 加入AppManager，便于统一结束所有的activity
        	 */
        	AppManager.getAppManager().addActivity(this);

        	// spUtils is only assigned inside initView, so this check depends on initView having
        	// run above.
        	if(!spUtils.getBoolean("login", false)){
        		showNoticeDialog("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55e\u7a0e\u901a");
        	
        	}
        }
	}
	/**
	 * Builds a titled alert whose positive button opens the login screen and whose negative button
	 * only closes it; the dialog is kept in mDialog.
	 */
	private void showNoticeDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(msg).setIcon(R.drawable.wait_assess_result).setPositiveButton("\u9a6c\u4e0a\u767b\u5f55", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MainActivity.this,UserCenterLoginActivity.class);
					startActivity(intent);
					dialog.dismiss();

				}
			});
			
			builder.setNegativeButton("\u7a0d\u540e\u767b\u5f55",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			mDialog= builder.create();
			mDialog.show();
	}

	// 组件初始化
	private void initView() {
		// setup() is required before addTab when the TabHost is found with findViewById instead of
		// a TabActivity.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());

		mMainHeader = (RelativeLayout) findViewById(R.id.main_header);
		mHeaderTitle = (TextView) findViewById(R.id.main_head_title);
		setupTabContent();
		// Header starts hidden because the first tab added, home, shows no header.
		setMainHeader(false, null);
		// Set after the tabs exist, so the first tab, selected automatically inside addTab, does
		// not trigger onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		mSwitchCityBtn = (ImageButton) findViewById(R.id.main_head_switch);
		mCityListBtn = (ImageButton) findViewById(R.id.main_head_pub_tweet);
		mSwitchCityBtn.setOnClickListener(this);
		mCityListBtn.setOnClickListener(this);
	
	}

	// 初始化底部标签
	private void setupTabContent() {
		
		LinearLayout home = (LinearLayout) getLayoutInflater().inflate(
				R.layout.main_tab_home, null);
		RelativeLayout message = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.main_tab_message, null);
		LinearLayout ucenter = (LinearLayout) getLayoutInflater().inflate(
				R.layout.main_tab_ucenter, null);
		LinearLayout position = (LinearLayout) getLayoutInflater().inflate(
				R.layout.main_tab_position, null);

		// Add order fixes tab indexes: home 0, position 1, message 2, user center 3.
		mTabHost.addTab(mTabHost.newTabSpec(STATE_HOME)
				.setIndicator(home).setContent(R.id.main_home));
		mTabHost.addTab(mTabHost.newTabSpec(STATE_POSITION)
				.setIndicator(position).setContent(R.id.main_position));
		mTabHost.addTab(mTabHost.newTabSpec(STATE_MESSAGE)
				.setIndicator(message).setContent(R.id.main_message));
		mTabHost.addTab(mTabHost.newTabSpec(STATE_UCENTER)
				.setIndicator(ucenter).setContent(R.id.main_ucenter));
		// The award icon belongs to the position tab's indicator view; refresh() hides it.
		iv_award_icon = (ImageView) position.findViewById(R.id.iv_award_icon);
	}

	//隐藏福利图标
	public void refresh() {
		iv_award_icon.setVisibility(View.GONE);
	}

	// 状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tag, not the index, so restoring uses setCurrentTabByTag.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	//是否显示顶部标题栏
	private void setMainHeader(Boolean isShow, String title) {
		// isShow is unboxed here, so a null argument throws; title null keeps the current header
		// text.
		if (isShow) {
			mMainHeader.setVisibility(View.VISIBLE);
		} else {
			mMainHeader.setVisibility(View.GONE);
		}
		if (title != null) {
			mHeaderTitle.setText(title);
		}

	}

	/**
	 * Each branch sets the state and header for its tab, and the final setCurrentTabByTag applies
	 * mCurrentState.
	 */
	@Override
	public void onTabChanged(String tabId) {
		// 底部标签切换时更新标题和状态

		if (tabId.equals(STATE_HOME)) {
				
				mCurrentState = STATE_HOME;
				// The title stays the user-center string if the header already shows it or titles
				// already holds it; otherwise it is cleared. For example, after the user center
				// shows its alternate title and the user moves here, titles keeps it for the next
				// visit to the user center.
				if(mHeaderTitle.getText().toString().equals(getString(R.string.user_center_titles))||getString(R.string.user_center_titles).equals(titles)){
					titles = getString(R.string.user_center_titles);
				}else{
					titles="";
				}
				String token = spUtils.getString("userToken");
				String userId = spUtils.getString("userServerId");
				// Unread counts are requested only when both the stored token and the server user
				// id are non-empty.
				if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)){
					//用户已经登陆
					HomeFragment.activity.getUnreadChatMsgCount();
					HomeFragment.activity.checkUnreadTaxchatCount();
				}
				setMainHeader(false, null);
				setMainHeaderBtn(mCurrentState);
				HomeFragment.activity.refresh();


		} else if (tabId.equals(STATE_MESSAGE)) {
			mCurrentState = STATE_MESSAGE;
			if(mHeaderTitle.getText().toString().equals(getString(R.string.user_center_titles))||getString(R.string.user_center_titles).equals(titles)){
				titles = getString(R.string.user_center_titles);
			}else{
				titles="";
			}
			setMainHeader(true, "\u4f18\u60e0\u5546\u57ce");
			setMainHeaderBtn(mCurrentState);
			new EtaxCountUtils(getApplicationContext(),app).count("tongzhi");
			Log.i("Tag", "STATE_MESSAGE===message");

		} else if (tabId.equals(STATE_UCENTER)) {
			mCurrentState = STATE_UCENTER;
			// Uses the alternate title only when an earlier tab change carried it in titles;
			// otherwise it uses the default user-center title.
			if(getString(R.string.user_center_titles).equals(titles)){
				setMainHeader(true, getString(R.string.user_center_titles));
			}else{
				setMainHeader(true, getString(R.string.main_title_ucenter));
			}
			setMainHeaderBtn(mCurrentState);
			if (flagCount) {
				new EtaxCountUtils(getApplicationContext(), app)
						.count("geren");
				Log.i("Tag", "STATE_UCENTER===user_center");
			}
		}else if (tabId.equals(STATE_POSITION)) {
			// Without the "login" flag, mCurrentState is not changed and only the login popup
			// opens, so the call at the end switches back to the previous tab.
			if(spUtils.getBoolean("login", false)){
				// The award popup shows only while the stored "has_unread" flag is true.
				if(spUtils.getBoolean("has_unread", false)){
					walletAwardPopuptWindow();
				}
				Tools.setGuidImage(activity, R.id.view_guide, R.drawable.wallet_bg_light, spUtils, "postion");
				mCurrentState = STATE_POSITION;
				if (mPosition != null) {
					mPosition.showTaxList();
				}
				if(mHeaderTitle.getText().toString().equals(getString(R.string.user_center_titles))||getString(R.string.user_center_titles).equals(titles)){
					titles = getString(R.string.user_center_titles);
				}else{
					titles="";
				}
				setMainHeader(false, null);
				if (flagCount) {
					new EtaxCountUtils(getApplicationContext(), app)
							.count("weizhi");
					Log.i("Tag", "STATE_POSITION===position");
				}
			}else{
				LoginPopuptWindow();
			}
		}
		// Worked case: choosing the message tab with "if_Login" false sets false, and any other
		// tab, or the message tab with it true, sets true.
		if (tabId.equals(STATE_MESSAGE)&&!spUtils.getBoolean("if_Login", false)) {
			flagCount = false;
		} else {
			flagCount = true;
		}
		// When the tab was refused, this selects the earlier tab again, and TabHost then calls
		// this listener once more for that tag.
		mTabHost.setCurrentTabByTag(mCurrentState);
	}

	// 根据状态显示顶部按钮
	private void setMainHeaderBtn(String state) {
		// Only the position state shows the switch button; every other state hides both header
		// buttons, and nothing here makes mCityListBtn visible.
		if (STATE_POSITION.equals(state)) {
			mSwitchCityBtn.setVisibility(View.VISIBLE);
		}else 
		{
			mSwitchCityBtn.setVisibility(View.GONE);
			mCityListBtn.setVisibility(View.GONE);
		}
	}

	// 底部标签被点击接口
	@Override
	public void onTabSelected(int position) {
	}
	
	//显示指定标题
	@Override
	public void onTitleChanged(String title) {
		// Any caller-supplied title also forces the header visible.
		setMainHeader(true,title);

	}

	
	//连按两次返回键退出程序
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// A second press more than 0 and at most 1500 ms after the toast exits all activities; at
		// 800 ms it exits, at 2000 ms it shows the toast again and resets the time.
		if (currentTime - exitTimeMillis == 0
				|| currentTime - exitTimeMillis > 1500) {
			exitTimeMillis = System.currentTimeMillis();
			UIHelper.ToastMessage(getApplicationContext(),
					getString(R.string.main_exit_app), Toast.LENGTH_SHORT);

		} else {
			AppManager.getAppManager().exit(getApplicationContext());
		}
	}

	//顶部按钮的点击事件
	@Override
	public void onClick(View v) {

		// Both buttons act only while the position tab is current and the fragment field is set.
		switch (v.getId()) {
		case R.id.main_head_pub_tweet:
			if (STATE_POSITION.equals(mCurrentState) && mPosition != null) {
				mPosition.showTaxList();

			}

			break;
		case R.id.main_head_switch:
			if (STATE_POSITION.equals(mCurrentState) && mPosition != null) {
				
				mPosition.showCityList();
			}
			break;

		}

	}


	
	@Override
	protected void onDestroy() {
		//清空保存的地址信息
		mSpUtil.setValue("address","");
		mSpUtil.setValue("location_cityname","");
		mSpUtil.setValue("latitude",String.valueOf(""));
		mSpUtil.setValue("longitude",String.valueOf(""));
		// The update dialogs are static on UpdateManager, so they are dismissed here.
		if(UpdateManager.mDialog!=null){
			UpdateManager.mDialog.dismiss();
		}
		if(UpdateManager.pdDialog!=null){
			UpdateManager.pdDialog.dismiss();
		}
		super.onDestroy();

	}
	
	
	/**
	 * Created on the main thread, so it runs timer messages on the UI thread, where gif1 may be
	 * touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only the last countdown message, what 0, toggles the GIF's paused state and stops
			// the timer.
			if (msg.what == 0) {
				gif1.setPaused(!gif1.isPaused());
				timer.cancel();
			}

		};
	};
	private Timer timer;

	/**
	 * Shows the award GIF in a full-screen, focusable popup over a half-transparent background,
	 * then starts a countdown timer.
	 */
	private void walletAwardPopuptWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.wallet_gif, null);
		gif1 = (GifMovieView) contentView.findViewById(R.id.gif1);
		gif1.setMovieResource(R.drawable.gif);
		wallet_award_mPopupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		wallet_award_mPopupWindow.setOutsideTouchable(false);
		wallet_award_mPopupWindow.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_transparent));
		wallet_award_mPopupWindow.setBackgroundDrawable(dw);
		final ImageView iv_wallet_webview_close = (ImageView) contentView
				.findViewById(R.id.iv_wallet_webview_close);
		ImageView iv_wallet_webview_details = (ImageView) contentView
				.findViewById(R.id.iv_wallet_webview_details);
		iv_wallet_webview_close.setOnClickListener(new Click());
		iv_wallet_webview_details.setOnClickListener(new Click());
		wallet_award_mPopupWindow.showAtLocation(contentView, Gravity.CENTER,
				0, 0);
		// Stops a timer left from an earlier popup, so only one countdown drives gif1.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			int i = 3;

			@Override
			public void run() {
				Message msg = new Message();
				// Sends 3, 2, 1, 0 at 0, 1, 2 and 3 seconds, so the handler acts about three
				// seconds after the popup appears.
				msg.what = i--;
				handler.sendMessage(msg);

			}
		};
		timer.schedule(timerTask, 0, 1000);

	}

	/**
	 * One listener for both popups' buttons: it closes the open popup and then chooses by view id
	 * where to go next.
	 */
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// When both fields are set, only the award popup is closed; nulling the field marks it
			// as gone.
			if (wallet_award_mPopupWindow != null) {
				wallet_award_mPopupWindow.dismiss();
				wallet_award_mPopupWindow = null;
			} else if (remain_mPopupWindow != null) {
				remain_mPopupWindow.dismiss();
				remain_mPopupWindow = null;
			}
			// The sure button opens login with a custom transition, the details button opens the
			// award list, and the close and cancel buttons only dismiss.
			if (v.getId() == R.id.iv_sure) {
				Intent intent = new Intent(getApplicationContext(),
						UserCenterLoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			} else if (v.getId() == R.id.iv_wallet_webview_details) {
				Intent intent = new Intent(getApplicationContext(),
						AwardListActivity.class);
				startActivity(intent);

			}
		}

	}

	/**
	 * Built the same way as the award popup, but it has sure and cancel buttons and starts no
	 * timer.
	 */
	private void LoginPopuptWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.remain_login, null);
		remain_mPopupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		remain_mPopupWindow.setOutsideTouchable(false);
		remain_mPopupWindow.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_transparent));
		remain_mPopupWindow.setBackgroundDrawable(dw);
		ImageView iv_sure = (ImageView) contentView.findViewById(R.id.iv_sure);
		ImageView iv_cancel = (ImageView) contentView
				.findViewById(R.id.iv_cancel);
		iv_sure.setOnClickListener(new Click());
		iv_cancel.setOnClickListener(new Click());
		remain_mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

}
