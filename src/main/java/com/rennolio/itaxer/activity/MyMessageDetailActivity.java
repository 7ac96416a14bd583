/*
 * Shows the text of one message. If it is started with a "messageBean" extra, as the list screen
 * does, the content is shown straight from that bean and no request is made. Otherwise it needs a
 * "messageBeanPush" extra, whose notify id is posted with the stored token to the message-detail
 * endpoint. The Volley success listener passes code-0 replies to the Handler, which sets the title
 * and content. Other codes show a toast, and transport errors show a network tip.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.MessageBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的消息详情
 */
public class MyMessageDetailActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_message_title;
    private TextView tv_content;
    private SharedPreferencesUtils sp;
    private ProgressDialog pdDialog;
    /**
     * Set from the push bean in init before netData runs, because netData puts it in the request.
     */
    private String message_id;
    private EtaxApplication app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_message_detail);
        init();
    }


    private void init() {
        app = (EtaxApplication) getApplication();
        sp = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_message_title = (TextView) findViewById(R.id.tv_message_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_title.setText("消息详情");
        Intent intent = getIntent();
        // Exactly one of these two extras is expected; when "messageBean" is absent,
        // "messageBeanPush" must be present.
        MessageBean messageBeanPush = (MessageBean) intent.getSerializableExtra("messageBeanPush");
        MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
        if (messageBean != null) {
            // On this path only the content is filled; the message title view keeps its layout
            // default.
            tv_content.setText(messageBean.getContent().toString());
        } else {
            message_id = messageBeanPush.getNotify_id();
            // Code 1 is passed, so netData shows no progress dialog for this fetch.
            netData(1, "正在加载");
        }
    }

    /**
     * 网络上的数据
     */
    private void netData(int code, String msg) {
        if (StringUtil.isConnect(getApplicationContext())) {
            // A progress dialog is shown only for code 0.
            if (code == 0) {
                pdDialog = UIHelper.showProgressMessageDialog(MyMessageDetailActivity.this, msg);
            }
            String access_token = sp.getString("userToken");
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("message_id", message_id);
            // The token and the message id are the only parameters sent.
            RequestManager.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/user/message_detail"), requestSuccessListener(), requestErrorListener(), map));
        } else {
            Util.toastDialog(MyMessageDetailActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 消息回调
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //请求数据成功
            if (msg.what == 0) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                // Title and content are taken from the top level of the reply object.
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("content");
                tv_message_title.setText(title);
                tv_content.setText(content);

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
                // optInt falls back to -1 when "code" is missing, so such a reply shows the
                // server's message through the final branch.
                if (jsonObj.optInt("code", -1) == 0) {
                    msg.obj = jsonObj;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else if (jsonObj.optInt("code", -1) == 10119) {
                    Util.toastDialog(MyMessageDetailActivity.this, "用户身份失效", R.drawable.error, Toast.LENGTH_SHORT);
                } else {
                    Util.toastDialog(MyMessageDetailActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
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
                // The error is passed on so the tip can reflect the kind of failure.
                UIHelper.noNetworkTip(getApplicationContext(), error);
            }
        };
    }
}
