/*
 * Runs a daily sign-in screen. On creation it asks the server whether the user has already signed
 * in, and if so it swaps the background and hides the sign button. Tapping that button opens a
 * full-screen confirmation popup, and confirming sends the sign request. Both requests share one
 * success listener, which uses requestFlag, set by netDate, to tell the two replies apart. A
 * level-up reply stores the new grade name and offers a dialog that opens the share panel.
 */
package com.rennolio.itaxer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick serves the sign button in the screen layout and both buttons in the popup, because
 * popuptWindowDialog registers this activity as their listener.
 */
public class EveryDaySignActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_all;
    private ImageView iv_now_sign;
    private TextView tv_Title;
    private ProgressDialog pdDialog;
    private EtaxApplication app;
    /**
     * 0 means the status check and 1 means the sign request. It is read when a reply arrives, so
     * it reflects the most recent netDate call, not the request that produced the reply.
     */
    private int requestFlag;// 请求的flag
    private SharedPreferencesUtils sp;
    public OnekeyShare oks = null;
    public Dialog mDialog;
    private String logo;
    private String msg;
    /**
     * Holds the confirmation popup while it is open. Both network listeners dismiss it and reset
     * it to null.
     */
    private PopupWindow remain_mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everyday_sign);
        init();
    }

    /**
     * sp must be assigned before netDate(0), because netDate reads the token and user id from
     * preferences.
     */
    private void init() {
        app = (EtaxApplication) getApplication();
        sp = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        tv_Title = (TextView) findViewById(R.id.tv_title);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        iv_now_sign = (ImageView) findViewById(R.id.iv_now_sign);
        tv_Title.setText("每日签到");
        iv_now_sign.setOnClickListener(this);
        netDate(0);
    }

    /**
     * Tag 0 posts to is_signin. Any other value posts to behavior with type and mark set to
     * "sign". Both requests carry the stored access_token and user_id. The progress dialog shown
     * here is closed by whichever listener fires.
     */
    public void netDate(int tag) {
        String access_token = sp.getString("userToken");
        String user_id = sp.getString("userServerId");
        // Each call replaces pdDialog, so only the latest dialog is reachable for dismissal.
        pdDialog = UIHelper.showProgressDialog(this);
        EtaxJsonRequest jsReq = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", access_token);
        params.put("user_id", user_id);
        if (tag == 0) {
            requestFlag = 0;
            jsReq = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/is_signin"), requestSuccessListener(), requestErrorListener(), params);
        } else {
            requestFlag = 1;
            params.put("type", "sign");
            params.put("mark", "sign");
            jsReq = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/behavior"), requestSuccessListener(), requestErrorListener(), params);
        }
        RequestManager.addRequest(jsReq);
    }

    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                UIHelper.dissmissProgressDialog(pdDialog);
                Logger.d("count", jsonObj + "");
                // A code of 0 means success. Any other code, or a missing one that optInt reads as
                // 0 only when absent, leaves the screen unchanged.
                if (jsonObj.optInt("code") == 0 && requestFlag == 0) {
                    String is_signin = jsonObj.optString("is_signin");
                    // Only the exact string "1" counts as signed in. A missing key gives an empty
                    // string from optString and is ignored.
                    if (!TextUtils.isEmpty(is_signin) && is_signin.equals("1")) {
                        rl_all.setBackgroundResource(R.drawable.everyday_sign_finish_bg);
                        iv_now_sign.setVisibility(View.GONE);
                    }
                } else if (jsonObj.optInt("code") == 0 && requestFlag == 1) {
                    String is_levelup = jsonObj.optString("is_levelup");
                    String grade_name = jsonObj.optString("grade_name");
                    // optString never returns null, so equals is safe here. For example,
                    // is_levelup "1" with grade_name G shows the graduation dialog naming G and
                    // saves G under "grade_name".
                    if (is_levelup.equals("1")) {
                        showNoticeDialog("提示", "毕业啦，您现在已经" + grade_name + "了。分享您的毕业证可以获积分，小手一抖，积分到手！", "抖一抖", "放弃积分", "毕业啦，您现在已经" + grade_name + "了。分享您的毕业证可以获积分，小手一抖，积分到手！");
                        sp.setValue("grade_name", grade_name);
                    }
                    // The finished background and hidden button apply after every successful sign,
                    // whether or not the user levelled up.
                    rl_all.setBackgroundResource(R.drawable.everyday_sign_finish_bg);
                    iv_now_sign.setVisibility(View.GONE);
                    // Closing and clearing the popup here stops a later reply from dismissing it
                    // again.
                    if (remain_mPopupWindow != null) {
                        remain_mPopupWindow.dismiss();
                        remain_mPopupWindow = null;
                    }
                }
            }
        };
    }

    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIHelper.dissmissProgressDialog(pdDialog);
                Logger.d("count", "error");
                // On failure the popup closes but the sign button stays visible, so the user can
                // start over.
                if (remain_mPopupWindow != null) {
                    remain_mPopupWindow.dismiss();
                    remain_mPopupWindow = null;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_now_sign) {
            popuptWindowDialog();// 签到确认框
        } else if (v.getId() == R.id.iv_sure) {
            netDate(1);
        } else if (v.getId() == R.id.iv_close) {
            remain_mPopupWindow.dismiss();
        }
    }

    /**
     * 签到确认框
     */
    private void popuptWindowDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.sign_pop, null);
        remain_mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // Outside touches are not handled and the popup takes focus, so input stays in the popup
        // until iv_sure or iv_close is tapped.
        remain_mPopupWindow.setOutsideTouchable(false);// 无点击事件
        remain_mPopupWindow.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The half-transparent background fills the whole screen, because the popup is sized
        // MATCH_PARENT both ways.
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_transparent));
        remain_mPopupWindow.setBackgroundDrawable(dw);
        ImageView iv_sure = (ImageView) view.findViewById(R.id.iv_sure);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_sure.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        remain_mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The positive button opens the share panel with shareMsg as its text. The negative button
     * only dismisses the dialog.
     */
    public void showNoticeDialog(String title, String content, String positiveStr, String negativeStr, final String shareMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(content).setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showShare(false, null, shareMsg);
            }
        });
        builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Initializes ShareSDK and configures a fresh OnekeyShare with a title, the image path held in
     * logo, the given text, a download URL and the silent flag. The platform argument is not read.
     * Share results are reported through OneKeyShareCallback.
     */
    private void showShare(boolean silent, String platform, String msg) {
        UIHelper.dissmissProgressDialog(pdDialog);
        Contant.initLogo(this);// 初始化指定城市配图
        ShareSDK.initSDK(this);
        oks = new OnekeyShare();
        oks.setTitle("长春e税通");
        oks.setImagePath(logo);
        oks.setText(msg);
        oks.setUrl("http://app-download.example/app/jilin/changchun/download.html");
        oks.setSilent(silent);
        oks.setCallback(new OneKeyShareCallback(this));
        // 将快捷分享的操作结果将通过OneKeyShareCallback回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        // The panel is shown with the application context rather than the activity.
        oks.show(this.getApplicationContext());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ShareSDK.initSDK in showShare, releasing the SDK when the screen is
        // destroyed.
        ShareSDK.stopSDK(getApplicationContext());
    }

}
