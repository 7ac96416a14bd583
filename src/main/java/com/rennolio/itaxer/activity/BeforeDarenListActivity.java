/*
 * Loads the previous period's ranking from the prev_rank endpoint and shows the top three entries
 * in named avatar slots and the rest in a grid. netData checks connectivity, shows a progress
 * dialog and posts the stored token. On a code-0 reply the success listener forwards the JSON to
 * handler, which splits the items into darenBeanList and darenBeanLists and binds them to the
 * views. Images go through the shared ImageLoader with the options built in init. The request is
 * made once, from init.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.BeforeDarenListAdapter;
import com.rennolio.itaxer.bean.DarenBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.CircularImage;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyGridView;
import com.rennolio.itaxer.util.MyScrollView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 往期达人榜页面
 *
 */
public class BeforeDarenListActivity extends BaseActivity{
	private EtaxApplication app;
	private SharedPreferencesUtils sp;//share存储
	private ImageView iv_crown;
	private TextView tv_title;
	private MyGridView gridView1;
	private MyScrollView myscrollView;
	private CircularImage iv1,iv22,iv11;
	/**
	 * Holds at most three entries, the ranks shown in the podium slots.
	 */
	private List<DarenBean> darenBeanList = new ArrayList<DarenBean>();
	/**
	 * Holds every item from index 3 on and serves as the grid adapter's data.
	 */
	private List<DarenBean> darenBeanLists = new ArrayList<DarenBean>();
	private ProgressDialog pdDialog;
	private TextView tv_name1,tv_name21,tv_name22;
	private BeforeDarenListAdapter beforeDarenListAdapter;
	/**
	 * Singleton loader; init must configure it before any displayImage call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.before_daren_list);
		init();
	}
	private void init(){
		app = (EtaxApplication)this.getApplication();
		sp = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_crown = (ImageView) findViewById(R.id.iv_crown);
		myscrollView = (MyScrollView) findViewById(R.id.scrollView1);
		gridView1 = (MyGridView) findViewById(R.id.gridView1);
		tv_name1 = (TextView) findViewById(R.id.tv_name1);
		tv_name21 = (TextView) findViewById(R.id.tv_name21);
		tv_name22 = (TextView) findViewById(R.id.tv_name22);
		iv1 = (CircularImage) findViewById(R.id.iv1);
		iv11 = (CircularImage) findViewById(R.id.iv11);
		iv22 = (CircularImage) findViewById(R.id.iv22);
		tv_title.setText("往期达人榜");
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.getApplicationContext()));
		// A missing or failed image falls back to home_banner; images are cached on disc, scaled
		// exactly to the view and shown with a zero-length fade.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.home_banner).showImageOnFail(R.drawable.home_banner).resetViewBeforeLoading(false).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(0)).build();
		netData(1,"正在加载");
	}
	private void netData(int requestCode, String msg) {
		// Without a connection nothing is requested and no dialog is shown, and since only
		// handleMessage makes the scroll view visible, this code never shows it in that case.
		if (StringUtil.isConnect(getApplicationContext())) {
			// Shown before the request and dismissed by whichever listener answers.
			pdDialog = UIHelper.showProgressMessageDialog(this,msg);
			String access_token = sp.getString("userToken");
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(
					URLs.getURL(app.getDomain(), "/v2/Tax/prev_rank"), requestSuccessListener(),
					requestErrorListener(), map);
			RequestManager.addRequest(request);
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}
	/**
	 * 返回成功的监听
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				// A code of 0 is forwarded to handler with what set to 0. Any other code, or a
				// missing one read as -1, shows the server message and leaves the views unchanged.
				if (jsonObj.optInt("code", -1) == 0) {
					msg.obj = jsonObj;
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Util.toastDialog(BeforeDarenListActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity, and handleMessage runs there, where views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				// Made visible on any code-0 reply, even when items turns out to be empty.
				myscrollView.setVisibility(View.VISIBLE);
				JSONObject jsonObjs = (JSONObject)msg.obj;
				JSONArray jsonArray = jsonObjs.optJSONArray("items");
				if(jsonArray!=null && jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						// Indices 0 to 2 go to the podium list and the rest to the grid list; with
						// five items, three go to darenBeanList and two to darenBeanLists.
						if(i<3){
							JSONObject json = (JSONObject) jsonArray.opt(i);
							DarenBean darenBean = new DarenBean();
							String rank = json.optString("rank");
							String query_times = json.optString("query_times");
							String name = json.optString("name");
							String icon = json.optString("icon");
							darenBean.setRank(rank);
							darenBean.setQuery_times(query_times);
							darenBean.setName(name);
							// An empty icon leaves the bean's icon unset; otherwise the relative
							// path is joined to the domain with a slash.
							if(!TextUtils.isEmpty(icon)){
								darenBean.setIcon(app.getDomain()+"/"+icon);
							}
							darenBeanList.add(darenBean);
						}else if(i>2){
							JSONObject json = (JSONObject) jsonArray.opt(i);
							DarenBean darenBean = new DarenBean();
							String rank = json.optString("rank");
							String query_times = json.optString("query_times");
							String name = json.optString("name");
							String icon = json.optString("icon");
							darenBean.setRank(rank);
							darenBean.setQuery_times(query_times);
							darenBean.setName(name);
							if(!TextUtils.isEmpty(icon)){
								darenBean.setIcon(app.getDomain()+"/"+icon);
							}
							darenBeanLists.add(darenBean);
						}
					}
					// Index 0 fills the first slot and reveals the crown, and indices 1 and 2 fill
					// the second pair. With fewer than three items, the remaining slots are not
					// set here.
					for(int i=0;i<darenBeanList.size();i++){
						if(i==0){
							imageLoader.displayImage(darenBeanList.get(i).getIcon(), iv1, options,new SimpleImageLoadingListener(){});
							tv_name1.setText(darenBeanList.get(i).getName());
							iv_crown.setVisibility(View.VISIBLE);
						}else if(i==1){
							imageLoader.displayImage(darenBeanList.get(i).getIcon(), iv11, options,new SimpleImageLoadingListener(){});
							tv_name21.setText(darenBeanList.get(i).getName());
						}else if(i==2){
							imageLoader.displayImage(darenBeanList.get(i).getIcon(), iv22, options,new SimpleImageLoadingListener(){});
							tv_name22.setText(darenBeanList.get(i).getName());
						}
					}
			       // Built even when three or fewer items came back, in which case the grid gets
			       // an empty list.
			       beforeDarenListAdapter = new BeforeDarenListAdapter(getApplicationContext(), darenBeanLists);
			       gridView1.setAdapter(beforeDarenListAdapter);
				}else{
					// An empty or absent items array shows the reply's message instead.
					Util.toastDialog(BeforeDarenListActivity.this, jsonObjs.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		}
	};
	/**
	 * 返回错误的监听
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Besides logging, the dialog is dismissed and a network tip is shown; the views
				// stay as they were.
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
}
