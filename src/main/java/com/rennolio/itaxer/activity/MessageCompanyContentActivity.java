/*
 * Shows the full text of one company or push message. init reads the message ids from the
 * launching intent and the login token and user id from shared preferences, then, if the network
 * is up, shows a spinner and starts NetThread. NetThread picks an endpoint and hands a POST
 * request to RequestManager. The success listener fills the title, the time and a WebView with the
 * returned HTML; the error listener only closes the spinner and shows a tip. The WebView client
 * recovers from load errors on URLs with a fragment, and back returns to MainActivity when the
 * screen was opened from a push.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.connect.avatar.ImageActivity;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.CompanyBean;
import com.rennolio.itaxer.bean.MessageBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyWebView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.TimeUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;
import com.rennolio.itaxer.util.WebViewImageDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息绑定的公司消息详情
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class MessageCompanyContentActivity extends BaseActivity {

    // The token and the user id are read from shared preferences in init and are sent with both
    // kinds of detail request.
    private String access_token;
    private String user_id;
    // These ids come from intent extras. A non-empty message_id selects the push-message endpoint;
    // otherwise notify_id is sent to the notify endpoint.
    private String notify_id;
    private String taxpayer_id;
    private String message_id;

    /**
     * 是否从推送启动
     */
    private boolean isFromReceiver;

    private SharedPreferencesUtils spUtils;

    // Created only when the network check passes, so both listeners check it for null before
    // dismissing it.
    private ProgressDialog pdDialog;

    private MessageBean messageBean;
    private CompanyBean companyBean;

    private TextView tv_Title;
    private TextView tv_common_show_time;
    private TextView tv_messagetitle;

    private MyWebView webView_notifa;
    private WebSettings webSetting;

    private EtaxApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不显示程序的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_company_content);
        init();
    }

    public void init() {
        app = (EtaxApplication) getApplication();
        tv_Title = (TextView) findViewById(R.id.tv_title);
        tv_Title.setText(getString(R.string.company_content));
        tv_common_show_time = (TextView) findViewById(R.id.tv_common_show_time);
        tv_messagetitle = (TextView) findViewById(R.id.tv_messagetitle);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing "fromReceiver" extra reads as false, so back then only finishes the screen.
        isFromReceiver = bundle.getBoolean("fromReceiver");
        notify_id = bundle.getString("notify_id");
        message_id = bundle.getString("message_id");
        taxpayer_id = bundle.getString("taxpayer_id");
        // An absent or empty taxpayer id becomes "0", so both request forms always carry a value
        // for it.
        if (TextUtils.isEmpty(taxpayer_id)) {
            taxpayer_id = "0";
        }

        // This title replaces the one set a few lines above.
        tv_Title.setText(getResources().getString(R.string.main_title_messagecontent));
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(
                getApplicationContext());
        access_token = spUtils.getString(
                "userToken");
        user_id = spUtils.getString(
                "userServerId");
        // The request is made only while connected. Otherwise a toast is shown, no request is ever
        // queued, and the views stay empty.
        if (StringUtil.isConnect(getApplicationContext())) {
            pdDialog = new ProgressDialog(this);
            pdDialog.setMessage("正在加载...");
            pdDialog.setCancelable(false);
            pdDialog.setIndeterminate(false);
            pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdDialog.show();
            new Thread(new NetThread()).start();
        } else {
            Util.toastDialog(MessageCompanyContentActivity.this, "请检查网络", R.drawable.success, Toast.LENGTH_SHORT);
        }
        webView_notifa = (MyWebView) findViewById(R.id.webview_notifa);
        // 单列布局显示内容
        webView_notifa.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting = webView_notifa.getSettings();
        webSetting.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
        webView_notifa.setBackgroundColor(0);
        webView_notifa.setWebViewClient(new WebViewClient() {

            // Holds the fragment-free URL that onReceivedError reloaded, so onPageFinished can
            // recognise that load.
            private String reloadUrl = null;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When the page that finished is the reload started in onReceivedError, the field
                // is cleared and the view steps back two history entries.
                if (reloadUrl != null && reloadUrl.equals(url)) {
                    reloadUrl = null;
                    view.goBack();
                    view.goBack();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only failing URLs that contain '#' are handled, and everything before the first
                // '#' is reloaded; for example, "page.html#sec" reloads "page.html". Other errors
                // are ignored.
                if (failingUrl.contains("#")){
                    Log.d("erik", "failingurl = " + failingUrl);
                    reloadUrl = failingUrl.split("#")[0];
                    view.loadUrl(reloadUrl);
                }
            }
        });

        // Exposed to the page's JavaScript under the name webViewImageListener, so page script can
        // call onImageClick with an image URL.
        webView_notifa.addJavascriptInterface(new WebViewImageDao() {
            @Override
            @android.webkit.JavascriptInterface
            public void onImageClick(String ImageUrl) {
                if (ImageUrl != null) {
                    Logger.i("TAG", "webview图片被点击了，图片地址" + ImageUrl);
                    // URLs containing "article_tips.png" are ignored. Any other image opens
                    // ImageActivity with the URL in the "url" extra.
                    if (ImageUrl != null && !ImageUrl.contains("article_tips.png")) {
                        Intent intent = new Intent(MessageCompanyContentActivity.this, ImageActivity.class);
                        intent.putExtra("url", ImageUrl);
                        startActivity(intent);
                    }
                }
            }
        }, "webViewImageListener");
        webView_notifa.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles longer than six characters are cut to six plus "...", so "Tax notice
                // today" becomes "Tax no...". Null and short titles pass unchanged.
                super.onReceivedTitle(view, title != null && title.length() > 6 ? title.substring(0, 6) + "..." : title);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced. init does not run again here, so the message on
        // screen stays the one loaded earlier.
        setIntent(intent);
    }

    // Started through new Thread(new NetThread()). It reads the fields set in init, so those must
    // be filled before the start.
    class NetThread extends Thread {
        @Override
        public void run() {
            super.run();
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("user_id", user_id);
            EtaxJsonRequest request = null;
            // A push message is looked up by identifier plus message_id, and a notification by
            // taxpayer_id plus notify_id.
            if (!TextUtils.isEmpty(message_id)) {
                map.put("identifier", taxpayer_id);
                map.put("message_id", message_id);
                request = EtaxJsonRequest.postRequest(URLs.getURL(
                        app.getDomain(), "/v2/Tax/push/get_message_detail"),
                        requestSuccessListener(), requestErrorListener(), map);
            } else {
                map.put("taxpayer_id", taxpayer_id);
                map.put("notify_id", notify_id);
                request = EtaxJsonRequest.postRequest(URLs.getURL(
                        app.getDomain(), "/v2/Tax/get_notify_detail"),
                        requestSuccessListener(), requestErrorListener(), map);
            }
            Log.i("TAG", user_id + "---" + notify_id + "----" + taxpayer_id);
            // Only enqueues the request. The result comes back through the two listeners built
            // above.
            RequestManager.addRequest(request);
        }
    }

    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                // A code of 0 means success. A missing code defaults to -1, so that reply takes
                // the error branch and shows the server's "message" text.
                if (jsonObj.optInt("code", -1) == 0) {
                    CompanyBean companyBean = new CompanyBean();
                    companyBean.setNotify_id(jsonObj.optString("notify_id"));
                    companyBean.setmessageTitle(jsonObj.optString("category_title"));
                    String htmlContent = jsonObj.optString("content");
                    // Every "/itaxer_global" in the HTML becomes the domain URL with an empty
                    // path, which turns those site-relative resource paths into absolute ones. The
                    // pattern has no regex metacharacters, so replaceAll treats it literally.
                    if (htmlContent.contains("/itaxer_global")) {
                        htmlContent = htmlContent.replaceAll("/itaxer_global", URLs.getURL(app.getDomain(), ""));
                    }
                    companyBean.setmessageDescription(htmlContent);
                    companyBean.setMessageTime(jsonObj.optString("ctime"));
                    // ctime must be a numeric string. It is parsed as a long and formatted by
                    // TimeUtil.getTime.
                    tv_common_show_time.setText(TimeUtil.getTime(Long.parseLong(companyBean.getMessageTime())) + "");
                    tv_messagetitle.setText(companyBean.getmessageTitle());
                    // The base URL is the domain URL with its last seven characters dropped, so
                    // relative links left in the HTML resolve against it. The history URL is
                    // empty.
                    webView_notifa.loadDataWithBaseURL(URLs.getURL(app.getDomain(), "").substring(0,URLs.getURL(app.getDomain(), "").length() - 7), companyBean.getmessageDescription(), "text/html", "utf-8", "");
                } else {
                    Util.toastDialog(MessageCompanyContentActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
                }
            }
        };
    }

    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path: the spinner is closed and UIHelper.noNetworkTip decides what to show
                // from the VolleyError. The views are left empty.
                Logger.d("ysyc map", "error");
                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                UIHelper.noNetworkTip(getApplicationContext(), error);
            }
        };
    }

    @Override
    public void back(View v) {
        // When opened from a push there may be no screen underneath, so MainActivity is started
        // before this one finishes.
        if (isFromReceiver) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finishActivity();
    }
}
