/*
 * Shows the signed-in user's credit points and how far they sit between the current grade's
 * minimum and maximum. On creation, init binds the views and netData posts the stored token and
 * user id to the credit endpoint through Volley. The success listener closes the progress dialog.
 * When the reply's code is 0 it passes the JSON to the Handler, which fills the seek bar and
 * labels; any other code only shows a toast. Transport errors go to the error listener, which
 * logs, closes the dialog and shows a network tip. pdDialog is shared by netData and both
 * listeners, so the request must be made after the dialog is stored.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyScrollView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_integral;
    private TextView tv_min_credit;
    private TextView tv_max_credit;
    private TextView tv_grade_name;
    private TextView tv_next_grade_name;
    private TextView tv_desc;
    private SeekBar seekBar1;
    private MyScrollView scrollView1;
    private SharedPreferencesUtils sp;
    private EtaxApplication app;
    private ProgressDialog pdDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_integral);
        init();
    }


    private void init() {
        app = (EtaxApplication) getApplication();
        sp = SharedPreferencesUtils.getSharedPreferencesUtil(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        tv_min_credit = (TextView) findViewById(R.id.tv_min_credit);
        tv_max_credit = (TextView) findViewById(R.id.tv_max_credit);
        tv_grade_name = (TextView) findViewById(R.id.tv_grade_name);
        tv_next_grade_name = (TextView) findViewById(R.id.tv_next_grade_name);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        scrollView1 = (MyScrollView) findViewById(R.id.scrollView1);
        // The bar only displays progress, so it is disabled to stop the user dragging it.
        seekBar1.setEnabled(false);

        tv_title.setText("我的积分");
        // The request goes out as soon as the views are bound, so the Handler can rely on every
        // view field being set.
        netData("正在加载");
    }


    /**
     * 网络上的数据
     */
    private void netData(String msg) {
        // With no connection no dialog is shown and no request is made, so the screen keeps its
        // layout defaults.
        if (StringUtil.isConnect(getApplicationContext())) {
            // Kept in a field so that either Volley listener can dismiss it when the reply
            // arrives.
            pdDialog = UIHelper.showProgressMessageDialog(MyIntegralActivity.this, msg);
            Map<String, String> map = new HashMap<String, String>();
            String access_token = sp.getString("userToken");
            String user_id = sp.getString("userServerId");
            map.put("access_token", access_token);
            map.put("user_id", user_id);
            // The URL is the application's current domain joined to the credit path, and the token
            // and user id map is sent as the request parameters.
            RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/credit"), requestSuccessListener(), requestErrorListener(), map));
        } else {
            Util.toastDialog(MyIntegralActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 消息回调
     */
    Handler handler = new Handler() {
        // The Handler is created along with the activity, so its messages run on that thread's
        // looper; only what == 0 is ever sent to it.
        public void handleMessage(Message msg) {
            //请求数据成功
            if (msg.what == 0) {
                // The scroll view is made visible only once data has arrived.
                scrollView1.setVisibility(View.VISIBLE);
                JSONObject jsonObject = (JSONObject) msg.obj;
                String credit = jsonObject.optString("credit");
                String min_credit = jsonObject.optString("min_credit");
                String max_credit = jsonObject.optString("max_credit");
                String grade_name = jsonObject.optString("grade_name");
                String next_grade_name = jsonObject.optString("next_grade_name");
                String desc = jsonObject.optString("desc");
                // credit, min_credit and max_credit must be integer strings, or parseInt throws.
                // Progress is credit measured from min_credit: credit 150 with min 100 gives
                // progress 50 on a bar whose max is max_credit minus min_credit.
                seekBar1.setMax(Integer.parseInt(max_credit) - Integer.parseInt(min_credit));
                seekBar1.setProgress(Integer.parseInt(credit) - Integer.parseInt(min_credit));
                // Only the credit label gets a prefix; the min, max and grade labels show the raw
                // strings from the reply.
                tv_integral.setText("当前积分：" + credit);
                tv_min_credit.setText(min_credit);
                tv_max_credit.setText(max_credit);
                tv_grade_name.setText(grade_name);
                tv_next_grade_name.setText(next_grade_name);
                tv_desc.setText(desc);
            }
        }

        ;
    };

    /**
     * request返回成功回调
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                Message msg = new Message();
                UIHelper.dissmissProgressDialog(pdDialog);
                // optInt falls back to -1 when "code" is missing or not a number, so such a reply
                // takes the final branch and shows the reply's message.
                if (jsonObj.optInt("code", -1) == 0) {
                    msg.obj = jsonObj;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else if (jsonObj.optInt("code", -1) == 10119) {
                    Util.toastDialog(MyIntegralActivity.this, "用户身份失效", R.drawable.error, Toast.LENGTH_SHORT);
                } else {
                    Util.toastDialog(MyIntegralActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
                }
            }
        };
    }

    /**
     * request返回失败回调
     */
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc map", "error");
                UIHelper.dissmissProgressDialog(pdDialog);
                // noNetworkTip receives the VolleyError so it can tell the user what went wrong.
                UIHelper.noNetworkTip(getApplicationContext(), error);
            }
        };
    }
}
