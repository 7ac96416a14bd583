/*
 * Confirms and performs the removal of one article from the user's favourites. The sure button
 * calls unCollect, which posts the token, user id and article id to the cloud platform. A reply
 * with code 0 removes the matching row from the open favourites list, shows a tip and closes. Any
 * other code shows the server message and keeps the screen open for another try. The cancel button
 * just closes.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.CloundPlatformRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 取消收藏：确认后在云平台取消这篇文章的收藏（undo_favorite），成功后从收藏列表中去掉该行。
 * 由收藏列表的删除图标打开，extras "helperBean"（文章）和 "position"（列表中的行）。
 */
public class UnCollectActivity extends BaseActivity {

	private HelperBean helperBean;
	private int position;
	private ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.un_collect);
		helperBean = (HelperBean) getIntent().getSerializableExtra("helperBean");
		// Defaults to -1 when absent; a position outside the list makes removeFromCollectList skip
		// the index check and search by article id.
		position = getIntent().getIntExtra("position", -1);

		TextView tvTitle = (TextView) findViewById(R.id.tv_uncollect_title);
		tvTitle.setText(helperBean == null ? "" : helperBean.getArticleTitle());
		Button btnSure = (Button) findViewById(R.id.btn_uncollect_sure);
		Button btnCancel = (Button) findViewById(R.id.btn_uncollect_cancel);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unCollect();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	private void unCollect() {
		// With no article there is nothing to cancel, so the screen simply closes.
		if (helperBean == null) {
			finishActivity();
			return;
		}
		if (!StringUtil.isConnect(getApplicationContext())) {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			return;
		}
		SharedPreferencesUtils spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", spUtils.getString("userToken"));
		map.put("user_id", spUtils.getString("userServerId"));
		map.put("article_id", helperBean.getArticle_id());
		map.put("province", "吉林省");
		// The dialog is shown only after the network check passes, so both listeners dismiss the
		// dialog created for this request.
		pdDialog = UIHelper.showProgressDialog(this);
		// The URL constant is passed as is, without the app domain used by the other screens'
		// requests.
		CloundPlatformRequest request = CloundPlatformRequest.postRequest(URLs.GET_UNDO_FAVORITE_URL,
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				if (jsonObj.optInt("code", -1) == 0) {
					removeFromCollectList();
					Util.toastDialog(UnCollectActivity.this, "已取消收藏", R.drawable.success, Toast.LENGTH_SHORT);
					finishActivity();
				} else {
					Util.toastDialog(UnCollectActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	/** 收藏列表还开着时，去掉这一行 */
	private void removeFromCollectList() {
		// Reaches the favourites screen through its static field. Null means that screen is not
		// open, and the change then exists only on the server.
		UserCenterCollectActivity collect = UserCenterCollectActivity.activity;
		if (collect == null || collect.helperBeanList == null) {
			return;
		}
		List<HelperBean> list = collect.helperBeanList;
		// The row at position is removed only if it still holds the same article id, since the
		// list may have changed after this screen opened.
		if (position >= 0 && position < list.size()
				&& helperBean.getArticle_id() != null
				&& helperBean.getArticle_id().equals(list.get(position).getArticle_id())) {
			list.remove(position);
		} else {
			// Otherwise, only the first row with the same id is removed; a null article id removes
			// nothing.
			for (int i = 0; i < list.size(); i++) {
				if (helperBean.getArticle_id() != null
						&& helperBean.getArticle_id().equals(list.get(i).getArticle_id())) {
					list.remove(i);
					break;
				}
			}
		}
		if (collect.userCenterCollectAdapter != null) {
			collect.userCenterCollectAdapter.notifyDataSetChanged();
		}
	}
}
