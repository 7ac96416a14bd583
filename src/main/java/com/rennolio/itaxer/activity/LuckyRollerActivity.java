/*
 * Shows a lottery web page inside a WebView and lets that page report a draw back into Java
 * through a script bridge named "Android". When a draw arrives from a page whose scheme, host and
 * port match the lottery page, the draw id is posted to the server's behavior endpoint. A
 * successful reply is passed to a Handler that shows a level-up dialog, a prize dialog, or both,
 * and each dialog's positive button opens a share panel. The WebViewClient records the current
 * page URL that the bridge checks, and the draw id, prize text and requestCode fields carry state
 * from the bridge to the reply handler.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.share.OneKeyShareCallback;
import com.rennolio.itaxer.share.OnekeyShare;
import com.rennolio.itaxer.share.ShareContentCustomizeDemo;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 幸运转盘界面
 */
public class LuckyRollerActivity extends BaseActivity{

    private TextView tv_title;
    private WebView webView;
    public Dialog mDialog;
    private EtaxApplication app;
    /**
     * Set in init to the instance being created, so it refers to the most recently created
     * activity.
     */
    public static LuckyRollerActivity activity = null;
    private SharedPreferencesUtils sp;
    private String logo;
    public OnekeyShare oks = null;
    public String lottery_id;
    /**
     * Stays 0 until the bridge reports a real draw, then becomes 1, which is what makes the reply
     * handler show the prize dialog.
     */
    public int requestCode = 0;
    private String msg;
    /**
     * Written by onPageStarted on the UI thread and read by behavior on the WebView's bridge
     * thread, so volatile lets the bridge see the latest page.
     */
    private volatile String pageUrl;
    private ProgressDialog pdDialog;
    /**
     * Receives what == 1 from onProgressChanged and closes the loading dialog opened in init.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                UIHelper.dissmissProgressDialog(pdDialog);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_roller);
        init();
    }

    /**
     * The progress dialog is shown before the page starts loading and is closed at 100% progress
     * or when a server reply arrives.
     */
    @SuppressLint("JavascriptInterface")
    private void init(){
        app = (EtaxApplication) getApplication();
        activity = this;
        sp = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        tv_title = (TextView) findViewById(R.id.tv_title);
        this.webView = (WebView)this.findViewById(R.id.webview);
        this.webView.getSettings().setUseWideViewPort(true);
        this.pdDialog = UIHelper.showProgressMessageDialog(LuckyRollerActivity.this, "正在加载"); 
        String user_id = sp.getString("userServerId");
        // The screen density picks the default zoom: low maps to CLOSE, medium to MEDIUM, high to
        // FAR, and any other density, such as 320 dpi, keeps MEDIUM.
        int screenDensity = this.getResources().getDisplayMetrics().densityDpi ;     
        WebSettings.ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        switch (screenDensity){     
        case DisplayMetrics.DENSITY_LOW:
            zoomDensity = ZoomDensity.CLOSE;
            break;        
        case DisplayMetrics.DENSITY_MEDIUM: 
            zoomDensity = ZoomDensity.MEDIUM;
            break;        
        case DisplayMetrics.DENSITY_HIGH:
            zoomDensity = ZoomDensity.FAR;
            break;
        }
        this.webView.getSettings().setDefaultZoom(zoomDensity);
        // This replaces the whole user agent with a fixed string, so the page can tell that it is
        // running inside the app.
        this.webView.getSettings().setUserAgentString("ysyc");
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Pages see this object as window.Android, and on API 17 and above only methods annotated
        // with @JavascriptInterface, here behavior, can be called from script.
        this.webView.addJavascriptInterface(new JavascriptInterface(this),"Android");
        // The URL is the domain plus "/lottery.jsp?user_id=<stored id>&type=2", with the user id
        // taken from shared preferences.
        this.webView.loadUrl(URLs.getURL(app.getDomain(), "/lottery.jsp")+"?user_id="+user_id+"&type=2");
        this.webView.setWebViewClient(new myWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A load can report 100 more than once, and each report only asks the handler to
                // dismiss the same dialog again.
                if(newProgress==100){
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            };
        });
        tv_title.setText("幸运转盘");
    }
    
 // 注入js函数监听
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        webView.loadUrl("javascript:(function(){"
                +"var objs = document.getElementsByTagName(\"img\"); "
                +"for(var i=0;i<objs.length;i++)  "
                + "{    objs[i].onclick=function()  " 
                + "    {  "
                + "        window.imagelistner.openImage(this.src);  " 
                + "    }  " 
                + "}" + "})()");
    }
    
    // js通信接口
    public class JavascriptInterface {
        
        private Context context;

        /**
         * The context is stored but not read by any method shown here.
         */
        public JavascriptInterface(Context context) {
            this.context = context;
        }

        public void openImage(String img) {
            Intent intent = new Intent();
            intent.putExtra("image", img);
            System.out.println(img);
        }
        
        @android.webkit.JavascriptInterface
        public void behavior(String lottery_id,String msg){
            if(!isAppPage(pageUrl)){
                return;
            }
            if(!lottery_id.equals("-1")){
                LuckyRollerActivity.this.msg = msg;
                LuckyRollerActivity.this.lottery_id = lottery_id;
                requestCode = 1;
                netDate(requestCode,LuckyRollerActivity.this.lottery_id);
            }
        }
    }

    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(URLs.getURL(app.getDomain(), "/lottery.jsp"));
        return base.getHost() != null && base.getScheme() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }

    /**
     * Sends the stored token and user id with type "lottery" and mark set to the draw id as POST
     * form fields. The reply goes to requestSuccessListener or requestErrorListener.
     */
    public void netDate(int requestCode, String lottery_id) {
        Map<String, String> map = new HashMap<String, String>();
        String access_token = sp.getString("userToken");
        String user_id = sp.getString("userServerId");
        map.put("access_token", access_token);
        map.put("type", "lottery");
        map.put("user_id", user_id);
        map.put("mark", lottery_id);
        
        RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/behavior"), requestSuccessListener(),
                requestErrorListener(), map));
    }
    
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject jsonObj) {
                UIHelper.dissmissProgressDialog(pdDialog);
                // optInt falls back to -1, so a reply with no code field is ignored just like any
                // code other than 0 or 10119.
                if (jsonObj.optInt("code", -1) == 0) {
                    Message msg = new Message();
                    msg.obj = jsonObj;
                    msg.what = 1;
                    handlers.sendMessage(msg);
                } else if (jsonObj.optInt("code", -1) == 10119) {
                    Util.toastDialog(LuckyRollerActivity.this, "用户身份失效", R.drawable.error, Toast.LENGTH_SHORT);
                }
            }
        };
    }

    /**
     * For a reply with code 0, first checks for a level-up and then shows the prize dialog. When
     * both apply, both dialogs open, the prize dialog above the level-up one.
     */
    Handler handlers = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                JSONObject jsonObj = (JSONObject) msg.obj;
                if(jsonObj != null){
                    // optString returns an empty string for a missing key, so the equals check
                    // below cannot fail on a missing is_levelup.
                    String is_levelup = jsonObj.optString("is_levelup");
                    String grade_name = jsonObj.optString("grade_name");
                      if(is_levelup.equals("1")){
                          showNoticeDialog("提示","毕业啦，您现在已经"+grade_name+"了。分享您的毕业证可以获积分，小手一抖，积分到手！",
                                  "抖一抖","放弃积分",
                                  "毕业啦，您现在已经"+grade_name+"了。分享您的毕业证可以获积分，小手一抖，积分到手！");
                          // The new grade name is saved to preferences only when the reply marks a
                          // level-up.
                          sp.setValue("grade_name", grade_name);
                      }
                    
                }
                if(requestCode == 1){
                    showNoticeDialog("提示","恭喜您获得"+LuckyRollerActivity.this.msg+"，分享快乐，更快乐，还有积分拿！","快乐分享", "不快乐",
                            "我又获得"+LuckyRollerActivity.this.msg+"，这种feel，倍儿爽！");
                }
            }
        }
    };
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A failed request is only logged, and nothing is shown to the user.
                Logger.d("ysyc map", "error");
            }
        };
    }
    
    /**
     * The positive button opens the share panel with shareMsg, which can differ from the text
     * shown in the dialog. mDialog keeps only the most recently created dialog.
     */
    public void showNoticeDialog(String title,final String msg, String btnOK,
            String btnCancel,final String shareMsg) {
            // 构造对话框
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(title)
                 .setMessage(msg)
                 .setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface arg0, int arg1) {
                         showShare(false, null,shareMsg);
                     }
                 });
          builder.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
              }
          });
          mDialog = builder.create();
          mDialog.show();
    }
    
    /**
     * Sets up the share SDK and one-click share panel each time it is called, with a fixed title
     * and link and the caller's message as the share text.
     */
    private void showShare(boolean silent, String platform, String shareMsg) {
        UIHelper.dissmissProgressDialog(pdDialog);
        Contant.initLogo(this);
        ShareSDK.initSDK(this);
        oks = new OnekeyShare();
        oks.setTitle("票查查");
        oks.setImagePath(logo);
        oks.setText(shareMsg);
        oks.setUrl("http://taxapp.example/app/jilin/changchun/download.html");
        oks.setSilent(silent);
        oks.setCallback(new OneKeyShareCallback(this));
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(LuckyRollerActivity.this.getApplicationContext());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the share SDK that showShare starts.
        ShareSDK.stopSDK(getApplicationContext());
    }
    
    private class myWebViewClient extends WebViewClient {

        /**
         * Holds the fragment-free URL reloaded after a load error, until that reload finishes.
         */
        private String reloadUrl = null;

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Returning true stops key events from being sent to the page.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView instead of being passed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded at load start, so a bridge call from a page that is just loading is checked
            // against the new URL.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // When the reload started by onReceivedError finishes, the WebView steps back two
            // history entries and clears the marker, so later loads of that URL are left alone.
            if (reloadUrl != null && reloadUrl.equals(url)) {
                reloadUrl = null;
                view.goBack();
                view.goBack();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (failingUrl.contains("#")) {
                Log.d("erik", "failingurl = " + failingUrl);
                reloadUrl = failingUrl.split("#")[0];
                view.loadUrl(reloadUrl);
            }
        }
    }

}
