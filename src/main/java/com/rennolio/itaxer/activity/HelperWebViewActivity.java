/*
 * Shows one article in a WebView, built from a HelperBean passed in the intent, with a bottom bar
 * for back, forward, collect and praise, and a pop-up menu for share and tips. init reads the bean
 * and the stored token and user id, and shows a progress dialog. If a token exists, it starts
 * threads that queue the collect-status and praise-count requests. Each network action goes
 * through NetThread with a numeric tag, and its response reaches requestSuccessListener with the
 * same number, which updates icons, labels and collectFlag. After every page finishes, injected
 * script sends image clicks to the openImage bridge, and the arrow icons follow the history.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.CloundPlatformRequest;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.share.OneKeyShareCallback;
import com.rennolio.itaxer.share.OnekeyShare;
import com.rennolio.itaxer.share.ShareContentCustomizeDemo;
import com.rennolio.itaxer.util.AnimationUtil;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**阅读好帮手
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class HelperWebViewActivity extends BaseActivity
{
	private WebView webView;

	// iv_dialog is the plus icon in the title bar; it is rotated to 45 degrees while the pop-up
	// opens and back to 0 when it closes.
	private ImageView iv_Left,iv_Right,iv_Collect,iv_Praise,iv_dialog;

	private RelativeLayout layout_bottom;

	private LinearLayout linear_collct,linear_praise;

	private TextView tv_Title,tv_collect,tv_praise;

	// Shared by the initial load, the collect action and every response; the handler, the success
	// listener and the error listener all dismiss it.
	private ProgressDialog pdDialog;

	// Created by register and dismissed by share, tips and finish; finish also resets it to null.
	private PopupWindow popupWindow = null;

	private HelperBean helperBean = null;

	private EtaxApplication app;

	// Becomes true when the status query reports a favorite, when collecting succeeds, or on code
	// 20395; once true, a tap on collect only shows a toast and sends nothing.
	private boolean collectFlag = false;

	// Read in init and read again on collect and praise taps, so a login made after opening the
	// article is picked up.
	private String access_token, user_id;

	private String article_id;

	public String articleTitle;

	// Static handle to the current instance; onDestroy clears it only if it still points to that
	// instance, so an older instance's destroy does not clear a newer one.
	public static HelperWebViewActivity activity = null;

	private SharedPreferencesUtils spUtils;

	// Set only when the connectivity check in init passes; otherwise it stays null, and that null
	// value is what loadUrl, the collect request and sharing receive.
	public String Url;

	private String taxName = "";

	private Dialog mDialog;

	// Holds a failing URL stripped of its fragment, set by onReceivedError and consumed by
	// onPageFinished.
	private String pendingBackUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_webview);
		// ShareSDK is started here before any share can run and is stopped in onDestroy.
		ShareSDK.initSDK(this);
		init();
		initLogo();
	}

	public void init()
	{
		activity = this;
		
		app = (EtaxApplication) getApplication();

		Intent intent = getIntent();
		// The intent must carry a HelperBean under "helperBean"; without it the next line
		// dereferences null.
		helperBean = (HelperBean) intent.getSerializableExtra("helperBean");

		article_id = helperBean.getArticle_id();
		articleTitle = helperBean.getArticleTitle();
		taxName = helperBean.getTax_name();

		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());

		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");

		// When offline, neither Url nor the progress dialog is set, so the page load below gets a
		// null URL.
		if (StringUtil.isConnect(getApplicationContext()))
		{
			Url = helperBean.getUrl();
			pdDialog = UIHelper.showProgressDialog(HelperWebViewActivity.this);
			// Both status queries need a token; without one, the collect icon and the praise label
			// keep their layout defaults.
			if (!TextUtils.isEmpty(access_token))
			{
				new Thread(new NetThread(3)).start();// 根据文章id查询收藏状态
				new Thread(new NetThread(4)).start();// 根据文章id查询赞（点赞）
			}
		}
		else
		{
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}

		int flag = intent.getIntExtra("flag", 0);
		// Flag 1 sends a behavior report for this article; its response may open the level-up
		// dialog.
		if (flag == 1)// 上报文章id（行为统计）
		{
			Map<String,String> map = new HashMap<String,String>();
			map.put("access_token", access_token);
			map.put("type", "advert");
			map.put("user_id", user_id);
			map.put("mark", article_id);
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/behavior"), requestBehaviorSuccessListener(),
					requestErrorListener(), map);
			RequestManager.addRequest(request);
		}

		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText("文章详情");

		iv_dialog = (ImageView) findViewById(R.id.iv_register);
		iv_dialog.setBackgroundResource(R.drawable.web_plus);
		iv_dialog.setVisibility(View.VISIBLE);

		iv_Left = (ImageView) findViewById(R.id.web_left);
		iv_Right = (ImageView) findViewById(R.id.web_right);
		iv_Collect = (ImageView) findViewById(R.id.webview_collect);
		iv_Praise = (ImageView) findViewById(R.id.webview_praise);

		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_praise = (TextView) findViewById(R.id.tv_praise);

		linear_collct = (LinearLayout) findViewById(R.id.linear_collct);
		linear_praise = (LinearLayout) findViewById(R.id.linear_praise);

		iv_Left.setOnClickListener(new OnClick());
		iv_Right.setOnClickListener(new OnClick());
		linear_collct.setOnClickListener(new OnClick());
		linear_praise.setOnClickListener(new OnClick());

		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);

		webView = (WebView) findViewById(R.id.webview);
		// Replaces the WebView default user agent with a fixed string for every request the page
		// makes.
		webView.getSettings().setUserAgentString("ysyc");
		webView.loadUrl(Url);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches the bridge as window.imagelistner, which is the name the script in
		// addImageClickListner calls.
		webView.addJavascriptInterface(new JavascriptInterface(this),"imagelistner");// 捕获图片的点击事件
		webView.setWebViewClient(new myWebViewClient());
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view,int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				// Each time a page reaches 100 percent, message 1 is posted to the main-thread
				// handler, which hides the progress dialog.
				if(newProgress == 100)
				{
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
		webView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	// Bridge object exposed to page script; only methods marked with the JavascriptInterface
	// annotation can be called from script on newer API levels.
	public class JavascriptInterface
	{
		private Context context;

		public JavascriptInterface(Context context)
		{
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String img)
		{
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(img);
		}
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only message 1 is handled; any other value is ignored.
			if (msg.what == 1)
			{
				UIHelper.dissmissProgressDialog(pdDialog);// 隐藏进度条
			}
		}
	};

	// Sets an onclick on every img present at that moment that passes its src to openImage; images
	// added to the page later get no handler.
	private void addImageClickListner()
	{
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++) " + " {"
				+ "    objs[i].onclick=function() " + "     { "
				+ "         window.imagelistner.openImage(this.src); "
				+ "     } " + " }" + "})()");
	}

	// The tag picks the request: 1 praise, 2 collect, 3 collect status, 4 praise count. run only
	// builds a parameter map and queues the request with RequestManager. The reply reaches
	// requestSuccessListener with the same number, except tag 4, which has its own listener.
	class NetThread extends Thread
	{
		private int tag = 0;

		public NetThread(int tag)
		{
			this.tag = tag;
		}

		public void run()
		{
			super.run();
			if (tag == 1)// 文章点赞
			{
				Map<String,String> map = new HashMap<String,String>();
				map.put("access_token", access_token);
				map.put("article_id", article_id);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/do_praise"), requestSuccessListener(1),
						requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			else if (tag == 2)// 文章收藏
			{
				// A null publisher would put a null value into the map, so an empty string is used
				// instead.
				if (taxName == null)
				{
					taxName = "";
				}
				Map<String,String> map = new HashMap<String,String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("article_id", article_id);
				map.put("title", articleTitle);
				// Url is null here if init found no connection.
				map.put("url", Url);
				map.put("publisher", taxName);
				map.put("android", "1");
				map.put("province", "吉林省");
				CloundPlatformRequest request = CloundPlatformRequest.postRequest("http://www.taxportal.example/etax_admin/?app=api&mod=Tax&act=do_favorite",
						requestSuccessListener(2), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			else if (tag == 3)// 根据文章id查询收藏状态
			{
				Map<String,String> map = new HashMap<String,String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("article_id", article_id);
				map.put("province", "吉林省");
				CloundPlatformRequest request = CloundPlatformRequest.postRequest("http://www.taxportal.example/etax_admin/?app=api&mod=Tax&act=checkfavorite",
						requestSuccessListener(3), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			else if (tag == 4)// 根据文章id查询赞（点赞）
			{
				Map<String,String> map = new HashMap<String,String>();
				map.put("article_id", article_id);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_praise_count"),
						requestPraiseSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}
	}

	private class myWebViewClient extends WebViewClient
	{
		public boolean shouldOverrideKeyEvent(WebView view,KeyEvent event)
		{
			return true;
		}

		/**
		 * Every navigation is loaded in this same WebView; returning true stops the system from
		 * handing the URL to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view,String url)
		{
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view,String url,Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view,String url)
		{
			super.onPageFinished(view, url);
			// Example: loading "page#part" fails, so onReceivedError stores "page" and loads it.
			// When "page" finishes, this match clears the field and moves two entries back in
			// history.
			if (pendingBackUrl != null && pendingBackUrl.equals(url))
			{
				pendingBackUrl = null;
				view.goBackOrForward(-2);
			}
			view.getSettings().setJavaScriptEnabled(true);
			// The arrow icons are refreshed after every finished page so they match canGoBack and
			// canGoForward.
			if (webView.canGoBack())
			{
				iv_Left.setImageResource(R.drawable.web_left_select);
			}
			else
			{
				iv_Left.setImageResource(R.drawable.web_left);
			}
			if (webView.canGoForward())
			{
				iv_Right.setImageResource(R.drawable.web_right_select);
			}
			else
			{
				iv_Right.setImageResource(R.drawable.web_right);
			}
			// Run on every finished page, because each new document starts without the image click
			// handlers.
			addImageClickListner();// 添加图片点击事件
		}

		@Override
		public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
		{
			// Only failing URLs that contain '#' are handled; the part before the first '#' is
			// reloaded, and other errors are ignored.
			if (failingUrl.contains("#"))
			{
				Log.d("webview", "failingurl = " + failingUrl);
				pendingBackUrl = failingUrl.split("#")[0];
				view.loadUrl(pendingBackUrl);
			}
		}
	}

	// Downloads are not saved here; the URL is handed to whatever app answers an ACTION_VIEW
	// intent.
	private class MyWebViewDownLoadListener implements DownloadListener
	{
		@Override
		public void onDownloadStart(String url,String userAgent,String contentDisposition,String mimetype,long contentLength)
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	// One listener serves all four bottom views and branches on the view id.
	class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.web_left)// 后退
			{
				if (webView.canGoBack())
				{
					webView.goBack();
				}
			}
			else if (v.getId() == R.id.web_right)// 前进
			{
				if (webView.canGoForward())
				{
					webView.goForward();
				}
			}
			else if (v.getId() == R.id.linear_collct)// 收藏
			{
				access_token = spUtils.getString("userToken");
				user_id = spUtils.getString("userServerId");
				// Both the token and the user id are required. Otherwise the login prompt opens,
				// and it needs FLAG_ACTIVITY_NEW_TASK because it is started from the application
				// context.
				if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(user_id))
				{
					if (!collectFlag)
					{
						if (StringUtil.isConnect(getApplicationContext()))
						{
							// A collect request starts only when no progress dialog is showing, so
							// repeated taps while one is visible send nothing more; a dialog
							// created earlier by init is reused.
							if (pdDialog == null)
							{
								pdDialog = new ProgressDialog(HelperWebViewActivity.this);
								pdDialog.setMessage("正在收藏");
								pdDialog.setCancelable(false);
								pdDialog.setIndeterminate(false);
								pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pdDialog.show();
								new Thread(new NetThread(2)).start();
							}
							else
							{
								if (!pdDialog.isShowing())
								{
									pdDialog.show();
									new Thread(new NetThread(2)).start();
								}
							}
						}
						else
						{
							Util.toastDialog(HelperWebViewActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
						}
					}
					else
					{
						if (StringUtil.isConnect(getApplicationContext()))
						{
							Util.toastDialog(HelperWebViewActivity.this, "已收藏过", R.drawable.success, Toast.LENGTH_SHORT);
							tv_collect.setText("已收藏");
						}
						else
						{
							Util.toastDialog(HelperWebViewActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
						}
					}
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(),RemainLoginDialogActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			else if (v.getId() == R.id.linear_praise)// 赞
			{
				// the token is read again, as for collecting: the user may have logged in from this article
				access_token = spUtils.getString("userToken");
				// Praise checks only connectivity, not login, and sends whatever token is stored,
				// which may be empty.
				if (StringUtil.isConnect(getApplicationContext()))
				{
					new Thread(new NetThread(1)).start();// 文章点赞
				}
				else
				{
					Util.toastDialog(HelperWebViewActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	// With code 0 and a count of 12, the label becomes "赞12". A count of 0 or a missing key leaves
	// the label unchanged, because optInt defaults to 0.
	private Response.Listener<JSONObject> requestPraiseSuccessListener()
	{
		return new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObj)
			{
				if (jsonObj.optInt("code", -1) == 0)
				{
					int praiseCount = jsonObj.optInt("count");
					System.out.println("praiseCount==="+praiseCount);
					if(praiseCount != 0)
					{
						tv_praise.setText("赞"+praiseCount);
					}
				}
			}
		};
	}
	
	private Response.Listener<JSONObject> requestBehaviorSuccessListener()
	{
		return new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObj)
			{
				// A missing is_levelup key gives an empty string from optString, so no dialog
				// appears; on level-up the grade name is also saved in preferences.
				if (jsonObj.optInt("code", -1) == 0)
				{
					String is_levelup = jsonObj.optString("is_levelup");// 是否升级
					String grade_name = jsonObj.optString("grade_name");// 等级名称
					if(is_levelup.equals("1"))
					{
						showNoticeDialog("提示", "毕业啦，您现在已经"+grade_name+"了。分享您的毕业证可以获积分，小手一抖，积分到手！");
						spUtils.setValue("grade_name", grade_name);
					}
				}
			}
		};
	}

	// The positive button rewrites the logo file if needed and opens the share list; the negative
	// button only closes the dialog. The dialog is kept in mDialog.
	public void showNoticeDialog(String title,final String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("抖一抖",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,int which)
					{
						initLogo();
						showShare(false, msg);
					}
				});
		builder.setNegativeButton("放弃积分",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				dialog.dismiss();
			}
		});
		mDialog = builder.create();
		mDialog.show();
	}
	
	// Every response first dismisses the progress dialog. The code-0 branches are chosen by flag;
	// code 20395 is handled for any flag; code 10121 only for flags 1 and 2. Any other code
	// changes nothing else.
	private Response.Listener<JSONObject> requestSuccessListener(final int flag)
	{
		return new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObj)
			{
				UIHelper.dissmissProgressDialog(pdDialog);// 取消进度条

				if (jsonObj.optInt("code", -1) == 0 && flag == 1)// 文章点赞
				{
					// The praise count in the reply is read from the "doparise" key; for example,
					// 5 shows "赞5" in the label.
					int doPraiseNum = jsonObj.optInt("doparise");// 获取赞的数量
					// 文字 Toast 在新系统上没有 getView()，图标加文字的提示用 Util.toastDialog
					Util.toastDialog(HelperWebViewActivity.this, "点赞成功数量\t" + doPraiseNum, R.drawable.success, Toast.LENGTH_SHORT);
					iv_Praise.setImageDrawable(getResources().getDrawable(R.drawable.webview_praise_select));
					tv_praise.setText("赞"+doPraiseNum);
				}
				else if (jsonObj.optInt("code", -1) == 0 && flag == 2)// 文章收藏
				{
					Util.toastDialog(HelperWebViewActivity.this, "收藏成功", R.drawable.success, Toast.LENGTH_SHORT);
					iv_Collect.setImageDrawable(getResources().getDrawable(R.drawable.webview_collect_select));
					collectFlag = true;
					tv_collect.setText("已收藏");
				}
				else if (jsonObj.optInt("code", -1) == 0 && flag == 3)// 根据文章id查询收藏状态
				{
					// Any nonzero favorite value is taken to mean the article is already
					// collected.
					int favoriteNum = jsonObj.optInt("favorite");
					if(favoriteNum != 0)
					{
						iv_Collect.setImageDrawable(getResources().getDrawable(R.drawable.webview_collect_select));
						tv_collect.setText("已收藏");
						collectFlag = true;
					}
				}
				else if (jsonObj.optInt("code", -1) == 20395)// 已收藏过
				{
					Util.toastDialog(HelperWebViewActivity.this, "已收藏过", R.drawable.success, Toast.LENGTH_SHORT);
					// Unlike the other collected branches, this one leaves the collect label text
					// unchanged.
					iv_Collect.setImageDrawable(getResources().getDrawable(R.drawable.webview_collect_select));
					collectFlag = true;
				}
				else if (jsonObj.optInt("code", -1) == 10121 && flag == 2)// 失败
				{
					Util.toastDialog(HelperWebViewActivity.this, "收藏失败", R.drawable.error, Toast.LENGTH_SHORT);
				}
				else if (jsonObj.optInt("code", -1) == 10121 && flag == 1)// 失败
				{
					Util.toastDialog(HelperWebViewActivity.this, "点赞失败", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener()
	{
		// Shared by every request, including the behavior report; it shows the bottom bar, hides
		// the progress dialog and shows a no-network tip.
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Logger.d("ysyc map", "error");
				layout_bottom.setVisibility(View.VISIBLE);
				UIHelper.dissmissProgressDialog(pdDialog);// 隐藏进度条
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	private static final String FILE_NAME = "pic_glance_back.jpg";
	private String logo=null;
	// 初始化Logo图标
	public void initLogo() {
		String savePath = Contant.ETAXER_PATH;

		FileUtil.createSaveDir(savePath);
		logo = savePath+"/etax.png";
		File headerPic = new File(logo);
		if (!headerPic.exists()) {
			try {
				headerPic.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				FileOutputStream fos = new FileOutputStream(headerPic);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public OnekeyShare oks = null;
	// Shares the article title as both title and text, the logo file as the image and Url as the
	// link; silent false shows the platform list.
	private void showShare(boolean silent, String platform) {
		oks = new OnekeyShare();
		
		oks.setTitle(articleTitle);
		oks.setImagePath(logo);
		oks.setText(articleTitle);
		oks.setUrl(Url);

		oks.setSilent(silent);

		oks.setCallback(new OneKeyShareCallback(this));
		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 显示快捷分享列表
		oks.show(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean isFlag = false;
		// A first back press while the page has history steps back inside the WebView. Held
		// repeats, or a back press with no history, fall through to the default handling.
		if ((webView.canGoBack()) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			webView.goBack();
			isFlag = true;
		}
		else
		{
			isFlag = super.onKeyDown(keyCode, event);
		}
		return isFlag;
	}

	@Override
	public void back(View view)
	{
		// The title bar back button closes the activity through finishActivity from BaseActivity.
		finishActivity();
	}

	@Override
	public void finish()
	{
		// The pop-up is dismissed before finishing so its window does not outlive the activity.
		if (popupWindow != null)
		{
			popupWindow.dismiss();
			popupWindow = null;
		}

		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ShareSDK.stopSDK(getApplicationContext());
		if (activity == this)
		{
			activity = null;
		}
	}

	// Toggles the menu. If it is showing, the icon rotates back and the menu is dismissed.
	// Otherwise a new pop-up is inflated from web_dialog and shown under the icon with a 10-pixel
	// left offset, and its dismiss listener rotates the icon back.
	public void register(View view)
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			RotateAnimation animation = AnimationUtil.Anim(45, 0);
			iv_dialog.startAnimation(animation);
			animation.startNow();
			popupWindow.dismiss();
		}
		else
		{
			RotateAnimation animation = AnimationUtil.Anim(0, 45);
			iv_dialog.startAnimation(animation);// 执行动画
			animation.startNow();

			View dialogView = getLayoutInflater().inflate(R.layout.web_dialog, null);
			popupWindow = new PopupWindow(dialogView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			dialogView.setFocusableInTouchMode(true);// 设置此参数获得焦点
			// A background drawable is set so that touches outside the pop-up and the back key can
			// close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置PopupWindow的背景
			popupWindow.update();
			popupWindow.showAsDropDown(iv_dialog, -10, 0);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() // 侦听pop狂消失事件
					{
				@Override
				public void onDismiss()
				{
					RotateAnimation animation = AnimationUtil.Anim(45, 0);
					iv_dialog.startAnimation(animation);// 执行动画
					animation.startNow();
				}
			});
		}
	}

	// Uses popupWindow without a null check, so it expects register to have created the pop-up
	// first; sharing starts before the menu is dismissed.
	public void share(View view)
	{
		RotateAnimation animation = AnimationUtil.Anim(45, 0);
		iv_dialog.startAnimation(animation);// 执行动画
		animation.startNow();

		showShare(false, null);

		popupWindow.dismiss();
	}

	// Passes the same HelperBean to TipsActivity and replaces the default activity transition with
	// the app's own in and out animations.
	public void tips(View view)
	{
		RotateAnimation animation = AnimationUtil.Anim(45, 0);
		iv_dialog.startAnimation(animation);// 执行动画
		animation.startNow();

		popupWindow.dismiss();

		Intent intent = new Intent(getApplicationContext(), TipsActivity.class);
		intent.putExtra("helperBean", helperBean);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}
}
