/*
 * Shows the accounts the user follows, fetched from taxchat_account_added with the stored token
 * and user id, and lets the user open or unfollow each one. onResume shows a progress dialog and
 * requests the list, and onRestart also requests it. Returning to the screen runs onRestart and
 * then onResume. Replies and errors post to mHandler, which closes the dialog and redraws only for
 * UPDATE_VIEW. A confirmed swipe delete records the row in deleteIndex and posts
 * cancel_taxchat_account. On code 0 the matching entry is removed locally rather than refetched. A
 * row tap opens the article list with that row's id, name and icon.
 */
package com.rennolio.itaxer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.adapter.TaxchatAddedAdapter;
import com.rennolio.itaxer.bean.TaxchatAccountBean;
import com.rennolio.itaxer.bean.parser.TaxchatAccountParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.ui.SwipeListView;
import com.rennolio.itaxer.util.EtaxCountUtils;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaxChatActivity extends BaseActivity implements View.OnClickListener, IListItemButtonClick{

    private ImageButton mBackBtn;
    private ImageView mAddAccountBtn;
    private SwipeListView mListView;
    private TaxchatAddedAdapter mAdapter;
    private TextView mTitle;
    private TextView accountTip;
    private EtaxApplication app;
    /**
     * Replaced by a new list object on each successful fetch; updateView hands each new list to
     * the adapter.
     */
    private List<TaxchatAccountBean> mAccountList = new ArrayList<TaxchatAccountBean>();
    
    /**
     * The what value that triggers a redraw; 0 is used for replies that only need the dialog
     * closed.
     */
    private static final int UPDATE_VIEW = 1;
    private ProgressDialog pdDialog;
    
    /**
     * Row position of the pending unfollow. It must be set before cancelTaxchatAccount runs,
     * because cancelSuccessListener reads it while the request is being built.
     */
    private int deleteIndex;
    
    private SharedPreferencesUtils spUtils;
    private String token;
    private String userId;
    
    /**
     * Every message closes the progress dialog, and only UPDATE_VIEW redraws. Non-zero codes and
     * network errors send what=0 so the dialog still closes.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){        
            UIHelper.dissmissProgressDialog(pdDialog);
            if(msg.what == UPDATE_VIEW){
                updateView();
            }            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxchat_layout);        
        // Token and user id are read once here and reused for every request this screen sends.
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        token = spUtils.getString("userToken");
        userId = spUtils.getString("userServerId");
        app = (EtaxApplication)getApplication();
        initView();
        // Calls the count helper with the key shuixin each time the screen is created.
        EtaxCountUtils mCountUtils2 = new EtaxCountUtils(getApplicationContext(), app);
        mCountUtils2.count("shuixin");
    }    

    @Override
    protected void onResume() {
        super.onResume();
        // Only the fetch started from onResume opens a dialog; every reply dismisses whatever
        // dialog pdDialog currently holds.
        pdDialog = UIHelper.showProgressDialog(this);
        getTaxchatAddedList();
    }
    
    private void initView(){
        mBackBtn = (ImageButton)findViewById(R.id.btn_back);
        mAddAccountBtn = (ImageView)findViewById(R.id.iv_register);
        mAddAccountBtn.setBackgroundResource(R.drawable.taxchat_add);
        mAddAccountBtn.setVisibility(View.VISIBLE);
        mListView = (SwipeListView)findViewById(R.id.mlistView);
        mTitle = (TextView)findViewById(R.id.tv_title);
        accountTip = (TextView)findViewById(R.id.taxchat_account_tip);
        mAddAccountBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mTitle.setText(R.string.taxchat_title);
        mAdapter = new TaxchatAddedAdapter(getApplicationContext(), mAccountList, this);
        mListView.setAdapter(mAdapter);
    }
    
    private void updateView(){
    	// An empty result shows the tip and leaves the adapter untouched; a non-empty one hides
    	// the tip and gives the adapter the current list.
    	if(mAccountList == null || mAccountList.size() == 0){
    		accountTip.setVisibility(View.VISIBLE);
    		accountTip.setText("您还没有关注的税信号");
    	}else {
    		accountTip.setVisibility(View.GONE);
    		mAdapter.updateListView(mAccountList);
    	}
    }
    
    /**
     * Opens no dialog itself; onResume opens one before calling it.
     */
    public void getTaxchatAddedList(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", token);
        map.put("user_id", userId);
        EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/taxchat_account_added"),
                requestSuccessListener(), requestErrorListener(), map);
        RequestManager.addRequest(request); 
    }
    
  //请求成功后
    private Response.Listener<JSONObject> requestSuccessListener(){
        return new Response.Listener<JSONObject> (){
            @Override
            public void onResponse(JSONObject jsonObj){
                Message msg = new Message();
                // A missing code reads as -1, so it reaches the last branch and only closes the
                // dialog.
                if(jsonObj.optInt("code", -1) == 0){                                   
                    // The list is cleared first, so if the parser throws, the screen keeps no
                    // entries and shows the empty-list tip. On success the field is replaced by the parser's new list, which
                    // updateView passes to the adapter.
                    mAccountList.clear();
                    TaxchatAccountParser parser = new TaxchatAccountParser();
                    try {
                        mAccountList = parser.listBuilder(jsonObj.optJSONArray("items"));
                        msg.what = UPDATE_VIEW;
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = UPDATE_VIEW;
                    }
                }else if(jsonObj.optInt("code", -1) == 10000){
                    msg.what = 0;
                    UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data), Toast.LENGTH_SHORT);
                }else {
                    msg.what = 0;
                }
                mHandler.sendMessage(msg);
            }
        };
    }
    
    private void cancelTaxchatAccount(String taxchatId){
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("access_token", token);
    	map.put("user_id", userId);
    	map.put("taxchat_id", taxchatId);
    	EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/cancel_taxchat_account"),
    			cancelSuccessListener(), requestErrorListener(), map);
    	RequestManager.addRequest(request);
    }
    
  //请求成功后
    private Response.Listener<JSONObject> cancelSuccessListener(){
        // Evaluated while the listener is built inside cancelTaxchatAccount, so an out-of-range
        // deleteIndex throws here, before the request is queued.
        final String targetId = mAccountList.get(deleteIndex).getId();
        return new Response.Listener<JSONObject> (){
            @Override
            public void onResponse(JSONObject jsonObj){
                Message msg = new Message();
                // Non-zero codes change nothing, and no dialog was opened for this request.
                if(jsonObj.optInt("code", -1) == 0){       
                	// The entry's id is taken from deleteIndex when the request is made, and the
                	// entry is found again by that id when this response arrives.
                	for(int i = 0; i < mAccountList.size(); i++){
                		if(TextUtils.equals(targetId, mAccountList.get(i).getId())){
                			mAccountList.remove(i);
                			break;
                		}
                	}
                	// The adapter is refreshed from the local list; the server list is not fetched
                	// again.
                	mAdapter.updateListView(mAccountList);
                	mAdapter.notifyDataSetChanged();
                }
            }
        };
    }
    
    private Response.ErrorListener requestErrorListener(){
        return new Response.ErrorListener(){        
            @Override
            public void onErrorResponse(VolleyError error){
                Message msg = new Message();
                // what=0 makes the handler close the dialog without redrawing; this listener also
                // serves the cancel request.
                msg.what = 0;
                mHandler.sendMessage(msg);                
                UIHelper.noNetworkTip(getApplicationContext(), error);
                Logger.d("ysyc", "error");
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Opening the account list stops this screen, so coming back fetches the list again
        // through onRestart and onResume.
        if(v.getId() == R.id.iv_register){
            Intent intent = new Intent(TaxChatActivity.this, TaxchatAccountListActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.btn_back){
            finishActivity();
        }
    }
    
    @Override
    protected void onRestart(){
    	super.onRestart();
    	getTaxchatAddedList();
    }

	@Override
	public void onListBtnClick(View item, String tag, final int position,
			int index) {
		// Tag delete asks for confirmation before unfollowing; tag click opens the account's
		// article list. index is not read.
		if("delete".equals(tag)){
			new AlertDialog.Builder(this).setTitle("取消关注").setMessage("确认要取消关注吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					// Assigned before the cancel call because cancelSuccessListener captures the
					// id at this index when it is created.
					deleteIndex = position;
					cancelTaxchatAccount(mAccountList.get(position).getId());
					// Collapses the swiped row, converting position to the child index in the list
					// view.
					mListView.hiddenRight(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}else if("click".equals(tag)){
			Intent intent = new Intent(TaxChatActivity.this, TaxChatArticleListActivity.class);
			// The extras come from the current list at the tapped position, so position must be a
			// valid index into mAccountList.
			intent.putExtra("taxchat_id",mAccountList.get(position).getId());
			intent.putExtra("taxchat_name",mAccountList.get(position).getName());
			intent.putExtra("icon_url",mAccountList.get(position).getIcon());
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}
    
}
