/*
 * Lets the user send a private message to an expert about a tax category, both named by intent
 * extras. The text box is prefilled with the category name wrapped in # signs, and the cursor is
 * placed after it. On submit the text is checked and posted with the stored token and user id, and
 * the result comes back through mHandler. A success toast closes the screen, while any failure
 * keeps it open with the typed text so the user can send again.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户反馈 Extra: category_name, 分类名称，例如企业所得税 category_id,
 * 分类id，用来确定反馈信息 taxchat_id, 专家id taxchat_name ,专家名称
 */
public class TaxchatFeedbackActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private TextView mTitle;
	private EditText feedbackContent;
	private TextView feedbackTitle;
	private CheckBox taxchatCheck;
	private ImageView feedbackSend;

	private String categoryId;
	private String categotyName;
	private String taxchatId;
	private String taxchatName;
	private EtaxApplication app;
	private String token;
	private String userId;
	private SharedPreferencesUtils spUtils;
	private ProgressDialog pdDialog;

	/**
	 * The only success value sent to mHandler; every kind of failure is reported as 0.
	 */
	private static final int UPDATE_VIEW = 1;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the spinner that commitFeedback opened before the result toast is
			// shown.
			UIHelper.dissmissProgressDialog(pdDialog);
			if (msg.what == UPDATE_VIEW) {
				Util.toastDialog(TaxchatFeedbackActivity.this, "私信发送成功",
						R.drawable.success, Toast.LENGTH_SHORT);
				// Only a successful send closes the screen.
				finish();
			}else{
				Util.toastDialog(TaxchatFeedbackActivity.this, "私信发送失败",
						R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxchat_feedback);

		initView();
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		token = spUtils.getString("userToken");
		userId = spUtils.getString("userServerId");

		Intent intent = getIntent();
		categoryId = intent.getStringExtra("category_id");
		categotyName = intent.getStringExtra("category_name");
		taxchatId = intent.getStringExtra("taxchat_id");
		taxchatName = intent.getStringExtra("taxchat_name");
		initData();
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		feedbackTitle = (TextView) findViewById(R.id.taxchat_taxname);
		feedbackContent = (EditText) findViewById(R.id.taxchat_suggest);
		feedbackSend = (ImageView) findViewById(R.id.feedback_commit);
		taxchatCheck = (CheckBox) findViewById(R.id.taxchat_anonymous);

		mBackBtn.setOnClickListener(this);
	}

	private void initData() {

		mTitle.setText("发私信");
		feedbackTitle.setText("@" + taxchatName);
		// Prefilled tag, e.g. #企业所得税#; commitFeedback refuses a message equal to it.
		feedbackContent.setText("#" + categotyName + "#");
		feedbackSend.setOnClickListener(this);
		CharSequence text = feedbackContent.getText();
		// EditText content is normally Spannable, and moving the selection to its end puts the
		// cursor after the tag.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.feedback_commit) {
			commitFeedback();
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@Override
	public void back(View v) {
		// Unlike the back button handled in onClick, which calls finish(), this override closes
		// the screen through finishActivity.
		finishActivity();
	}

	/**
	 * 提交私信
	 */
	private void commitFeedback() {
		String feedback = feedbackContent.getText().toString().trim();
		String defaultStr = "#" + categotyName + "#";
		// The check uses the trimmed text, so e.g. "  #企业所得税# " counts as untouched and is refused
		// before any spinner or request.
		if (TextUtils.isEmpty(feedback) || defaultStr.equals(feedback)) {
			UIHelper.ToastMessage(this, "私信内容不能为空", Toast.LENGTH_SHORT);
			return;
		}
		pdDialog = UIHelper.showProgressDialog(this);
		
		// Every CR and LF is removed from the untrimmed text, so a line break joins the two lines,
		// e.g. #增值税# followed by hi on a new line becomes #增值税#hi. Surrounding spaces are kept.
		String content = feedbackContent.getText().toString().replaceAll("\r\n|\r|\n|\n\r", "");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", token);
		map.put("user_id", userId);
		map.put("taxchat_id", taxchatId);
		map.put("category_id", categoryId);
		map.put("content", content);

		if (taxchatCheck.isChecked()) {
			map.put("is_anonymous", "0");
		} else {
			map.put("is_anonymous", "1");
		}

		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
				app.getDomain(), "/v2/Tax/feed_back"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				// A missing code defaults to -1 and is treated as a failed send.
				if (jsonObj.optInt("code", -1) == 0) {
					msg.what = UPDATE_VIEW;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure takes the same path as a refused send: the failure toast
				// appears and the screen stays open.
				Logger.d("ysyc", "error");
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		};
	}
}
