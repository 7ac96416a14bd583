/*
 * Shows one feedback entry and its reply. onCreate reads the stored user token and the opinion_id
 * and category_name extras, shows a progress dialog and posts them to the opinion_detail endpoint.
 * Both listeners send a Message to mHandler. The handler always dismisses the dialog and calls
 * updateView only for UPDATE_VIEW, which is sent only when the code is 0 and FeedbackParser builds
 * the bean. The category name is not fetched; it is displayed exactly as the caller passed it.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.FeedbackBean;
import com.rennolio.itaxer.bean.parser.FeedbackParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UcenterMyFeedbackDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message code for a parsed response; every other outcome uses 0, which only closes the
	 * dialog.
	 */
	private static final int UPDATE_VIEW = 1;
	private EtaxApplication app = null;
	private SharedPreferencesUtils spUtils = null;
	private String token = null;
	private String categoryName = null;
	private ProgressDialog pdDialog = null;
	private ImageButton mBackBtn;
    private TextView mTitle;
    private String opinionId = null;
    /**
     * Set only by the success listener. updateView reads it, so updateView must run only after a
     * successful parse.
     */
    private FeedbackBean feedback = null;
    
    private TextView tvFeedbackCategory;
    private TextView tvFeedbackContent;
    private TextView tvReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_feedback_detail);
		
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		token = spUtils.getString("userToken");
		
		// initView runs before the request so the text views exist by the time mHandler calls
		// updateView.
		initView();
		Intent intent = getIntent();
		opinionId = intent.getStringExtra("opinion_id");
		categoryName = intent.getStringExtra("category_name");
		// The dialog opens before the request, and mHandler closes it for every response, success
		// or error.
		pdDialog = UIHelper.showProgressDialog(UcenterMyFeedbackDetailActivity.this);
		getMyFeedbackDetail();		
	}
	
	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tvFeedbackCategory = (TextView) findViewById(R.id.feedback_category);
        tvFeedbackContent = (TextView) findViewById(R.id.feedback_content);
        tvReply = (TextView) findViewById(R.id.feedback_reply);
		
		mTitle.setText("我的私信");
		//返回按钮监听
		mBackBtn.setOnClickListener(this);
	}
	
    /**
     * 获取反馈详情
     */
    private void getMyFeedbackDetail() {
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("access_token", token);
    	map.put("opinion_id", opinionId);
    	EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
    			app.getDomain(), "/v2/Tax/opinion_detail"), requestSuccessListener(),
    			requestErrorListener(), map);
    	
    	RequestManager.addRequest(request);
    }
    
    /**
     * 请求成功，返回数据
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
            	// what starts at 0, so any branch that does not set UPDATE_VIEW only closes the
            	// dialog.
            	Message msg = new Message();
                if (jsonObj.optInt("code", -1) == 0) { 
                    
                	FeedbackParser parser = new FeedbackParser();
        			try {
        				feedback = parser.builder(jsonObj);
        				msg.what = UPDATE_VIEW;
        			} catch (AppException e) {
        				e.printStackTrace();
        				msg.what = 0;
        			}
                    
                } else if (jsonObj.optInt("code", -1) == 10000) {
                	// Code 10000 also shows the no-data toast. Other non-zero codes show nothing
                	// beyond closing the dialog.
                	msg.what = 0;
                	UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                } else {
                    msg.what = 0;
                }
                
                // Sent on every branch, including a parse failure, so each response closes the
                // dialog.
                mHandler.sendMessage(msg);
            }
        };
    }

    /**
     * 请求失败，返回错误
     */
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// The 0 message only closes the dialog; the network tip is shown separately.
            	Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            	
                UIHelper.noNetworkTip(getApplicationContext(), error);
                Logger.d("ysyc", "error");
            }
        };
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
    /**
     * 更新界面
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The dialog is closed before the what check, so it is dismissed even when no view
        	// update follows.
        	UIHelper.dissmissProgressDialog(pdDialog);
            if (msg.what == UPDATE_VIEW) {
                 updateView();
           }
        }
    };
    
    private void updateView() {
    	// Example: a category name of Tax shows as #Tax#, and a missing extra concatenates as
    	// #null#.
    	tvFeedbackCategory.setText("#" + categoryName + "#");
    	tvFeedbackContent.setText(feedback.getContent());
    	// TextUtils.isEmpty treats both a null reply and an empty reply as no reply, so either one
    	// shows the placeholder.
    	if (TextUtils.isEmpty(feedback.getReply())) {
    		tvReply.setText("暂无回复");
    	} else {
    		tvReply.setText(feedback.getReply());
    	}
    	
    }
}
