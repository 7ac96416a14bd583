/*
 * Shows invoices in an expandable list, one group row per InvoiceBean plus one detail child, and
 * drives re-checking and re-categorising them over the network. A re-check tap runs UpdateInvoice
 * on a worker thread; the result goes through handlerCheck to launch, then netData posts
 * update_invoice, and a success makes handlers remove the row. A tap on the type icon posts a
 * category request (requestCode 1); handlers fills invoiceBeanLists and opens the popup grid,
 * whose ItemClick posts the category update (requestCode 2). requestCode and position must be set
 * before requestSuccessListener() runs, because it captures both when it is called.
 */
package com.rennolio.itaxer.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenletro.app.zxing.jilin.InvExamMng;
import com.rennolio.itaxer.bean.CheckResultBean;
import com.rennolio.itaxer.bean.CheckResultBeanList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.WalletContentActivity;
import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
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

public class WalletContentAdapter extends BaseExpandableListAdapter{
	private LayoutInflater inflater;
	private List<InvoiceBean>  invoiceBeanGroupList;
	/**
	 * Points at the most recently constructed adapter, since the constructor overwrites it each
	 * time.
	 */
	public static WalletContentAdapter adapter=null;
	private Context context;
	private String content;
	/**
	 * Shared by getGroupView and getChildView and reassigned on every bind, so it only holds the
	 * holder of the view being bound.
	 */
	private Holder holder = null;
	/**
	 * When false, every group checkbox is hidden; when true, checkboxes show for beans whose
	 * ispush is not "1".
	 */
	private boolean chcekBoxFlag=false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private PopupWindow mPopupWindow;
	private  InvoiceQueryResultPopAdapter invoiceQueryResultPopAdapter;
	/**
	 * position and groupPosition are written by click handlers and read later in handlers. Replies
	 * use the position held when their request was sent.
	 */
	private int position=0;
	private int groupPosition=0;
	/**
	 * fkdw and fpdw are set by launch and written into the row by the update_invoice success
	 * branch of handlers, just before that row is removed.
	 */
	private String fkdw="",fpdw="",fphm="",fpdm="";
	private EtaxApplication app;
	/**
	 * requestCode selects the reply handling: 0 is update_invoice, 1 is the category list, 2 is
	 * the category update. Replies are matched against its value at send time.
	 */
	private int requestCode=0;
	private SharedPreferencesUtils sp;
	private InvoiceBean invoiceBean;
	private ProgressDialog pdDialog;
	private String invoice_id;
	 DisplayImageOptions options ;
	private GridView gridView1;
	public WalletContentAdapter(Context context,List<InvoiceBean> invoiceBeanGroupList,String content) {
		adapter=this;
		this.context=context;
		this.invoiceBeanGroupList=invoiceBeanGroupList;
		this.content=content;
		sp = SharedPreferencesUtils.getSharedPreferencesUtil(WalletContentActivity.activity);
     	this.inflater = LayoutInflater.from(context);
     	// The options make the invoice_result_type drawable stand in for an empty or failed icon
     	// URI.
     	imageLoader.init(ImageLoaderConfiguration.createDefault(context));
     	options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.invoice_result_type)
		.showImageOnFail(R.drawable.invoice_result_type)
		.resetViewBeforeLoading(false)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(0))
	    .build(); 
     	// The application supplies the domain that every request URL and category icon URL is
     	// built on.
     	app=((EtaxApplication) context.getApplicationContext());
		
	}
	public boolean isChcekBoxFlag() {
		return chcekBoxFlag;
	}
	public void setChcekBoxFlag(boolean chcekBoxFlag) {
		this.chcekBoxFlag = chcekBoxFlag;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * One holder class serves both layouts; only the fields found in the inflated layout (group or
	 * child) are set.
	 */
	public static class Holder {
		public CheckBox checkBox1;
		private TextView   tv_fphm,tv_fpdm,tv_fkdw,tv_kpsh,tv_fpdw,tv_month,tv_kpje,tv_kprq;
		private ImageView  iv_fplx,iv_wallet,iv_pushed,iv_message_short;
		
	}
	
	@Override
	public int getGroupCount() {
		return invoiceBeanGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is the bean's identity hash, so a bean keeps its id after removals shift
		// positions, matching hasStableIds returning true.
		return System.identityHashCode(invoiceBeanGroupList.get(groupPosition));
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.wallet_content_item_group, null);
			holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.tv_fpdw = (TextView) convertView.findViewById(R.id.tv_fpdw);
			holder.tv_kpje = (TextView) convertView.findViewById(R.id.tv_kpje);
			holder.tv_kprq = (TextView) convertView.findViewById(R.id.tv_kprq);
			holder.iv_fplx = (ImageView) convertView.findViewById(R.id.iv_fplx);
			holder.iv_pushed = (ImageView) convertView.findViewById(R.id.iv_pushed);
			holder.iv_message_short = (ImageView) convertView.findViewById(R.id.iv_message_short);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The re-check button appears only when the content passed to the constructor equals this
		// literal.
		if(content.equals("待查验中")){
			holder.iv_message_short.setVisibility(View.VISIBLE);
		}else{
			holder.iv_message_short.setVisibility(View.INVISIBLE);
		}
		InvoiceBean invoiceBean=invoiceBeanGroupList.get(groupPosition);
		if(null!=invoiceBean){
			holder.tv_fpdw.setText(invoiceBean.getFpdw().toString());
			holder.tv_kpje.setText("￥："+invoiceBean.getKpje().toString()+"元");
			holder.tv_kprq.setText("开票日期："+invoiceBean.getKprq().toString());
			// A pushed invoice shows the pushed mark and gets cb_flag 1, which is the unchecked
			// state.
			if(invoiceBean.getIspush().equals("1")){
				holder.iv_pushed.setVisibility(View.VISIBLE);
				invoiceBean.setCb_flag(1);
			}else{
				holder.iv_pushed.setVisibility(View.GONE);
			}
			// cb_flag 0 means checked and 1 means unchecked; any other value leaves the recycled
			// checkbox's checked state as it was, though it is still made visible only through
			// these two branches.
			if(chcekBoxFlag){
         if(!invoiceBean.getIspush().equals("1")){
			if(invoiceBean.getCb_flag()==0){
				holder.checkBox1.setChecked(true);
				holder.checkBox1.setVisibility(View.VISIBLE);
			}else if(invoiceBean.getCb_flag()==1){
				holder.checkBox1.setChecked(false);
				holder.checkBox1.setVisibility(View.VISIBLE);
			     }
		   }else{
			   holder.checkBox1.setVisibility(View.INVISIBLE);
		   }
		}else{
			   holder.checkBox1.setVisibility(View.INVISIBLE);
		}
			imageLoader.displayImage(invoiceBean.getIcon(), holder.iv_fplx,
					options, new SimpleImageLoadingListener() {
					});
			// A new listener is made on every bind so it carries this row's position and bean, not
			// those of whichever row the view was recycled from.
			holder.checkBox1.setOnClickListener(new Click(groupPosition, holder.checkBox1,invoiceBean));
			holder.iv_fplx.setOnClickListener(new Click(groupPosition, holder.checkBox1,invoiceBean));
			holder.iv_message_short.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sp = SharedPreferencesUtils.getSharedPreferencesUtil(context);
					// launch later reads this position to find the row's invoice_id, and
					// requestSuccessListener captures it as arg2.
					position=groupPosition;
					String get_fpdm=invoiceBeanGroupList.get(groupPosition).getFpdm();
					String get_fphm=invoiceBeanGroupList.get(groupPosition).getFphm();
					String get_kpje=invoiceBeanGroupList.get(groupPosition).getKpje();
					String get_date=invoiceBeanGroupList.get(groupPosition).getKprq();
					String get_kpfsbh=invoiceBeanGroupList.get(groupPosition).getKpfsbh();
					UpdateInvoice(0,"",get_fpdm,get_fphm,get_kpje,get_date,get_kpfsbh);
				}
			});
		}
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.wallet_content_item_child, null);
			holder.tv_fphm = (TextView) convertView.findViewById(R.id.tv_fphm);
			holder.tv_fpdm = (TextView) convertView.findViewById(R.id.tv_fpdm);
			holder.tv_fkdw = (TextView) convertView.findViewById(R.id.tv_fkdw);
			holder.tv_kpsh = (TextView) convertView.findViewById(R.id.tv_kpsh);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tv_fphm.setText(invoiceBeanGroupList.get(groupPosition).getFphm());
		holder.tv_fpdm.setText(invoiceBeanGroupList.get(groupPosition).getFpdm());
		holder.tv_fkdw.setText(invoiceBeanGroupList.get(groupPosition).getFkdw());
		holder.tv_kpsh.setText(invoiceBeanGroupList.get(groupPosition).getKpfsbh());
		return convertView;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child: the detail row with code, number, payer and kpfsbh.
		return 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * 重新查验待查验中的发票：与手工查验相同，在工作线程里调用 InvExamMng.checkInvList，
	 * tag 0 按代码、号码、金额查，其他按二维码文字 str 查。结果回到主线程：
	 * "0000" 交给 launch()（再发 update_invoice），空或 null 为网络错误，其他显示结果说明。
	 */
	public void UpdateInvoice(final int tag, final String str, final String fpdm, final String fphm, final String je, String rq, String kpfsbh) {
		// When offline, the method toasts and returns before any progress dialog is shown.
		if (!StringUtil.isConnect(context)) {
			Util.toastDialog(WalletContentActivity.activity, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			return;
		}
		// This dialog is dismissed by handlerCheck on error, by launch on success, or by the
		// request listeners.
		pdDialog = UIHelper.showProgressMessageDialog(WalletContentActivity.activity, "正在查询，请稍后...");
		new Thread() {
			@Override
			public void run() {
				InvExamMng check = InvExamMng.getInstance();
				CheckResultBeanList result = tag == 0 ? check.checkInvList(fphm, fpdm, je, "", "")
						: check.checkInvList("", "", "", str, "0");
				Message message = new Message();
				// A null result or an empty result code counts as a network error; "0000" is
				// success; any other code shows its detail text, falling back to a generic failure
				// text.
				if (result == null || TextUtils.isEmpty(result.getCX_RESULT_DM())) {
					message.what = 1;
					message.obj = "网络连接错误";
				} else if (result.getCX_RESULT_DM().equals("0000")) {
					message.what = 0;
					message.obj = result;
				} else {
					message.what = 1;
					message.obj = TextUtils.isEmpty(result.getCX_RESULT_DETAIL()) ? "查询失败" : result.getCX_RESULT_DETAIL();
				}
				// handlerCheck is bound to the main looper, so the dialog and toasts are handled
				// on the UI thread.
				handlerCheck.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 查验结果（主线程）：what 0 带 CheckResultBeanList，what 1 带错误说明。
	 */
	private Handler handlerCheck = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				launch(context, (CheckResultBeanList) msg.obj);
			} else {
				UIHelper.dissmissProgressDialog(pdDialog);
				Util.toastDialog(WalletContentActivity.activity, (String) msg.obj, R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Handles both the checkbox and the type icon of one group row, told apart by the clicked
	 * view's id.
	 */
	class Click implements View.OnClickListener{
		private int groupPosition;
		private CheckBox checkBox;
		private InvoiceBean invoiceBean;
		
		public Click(int groupPosition,CheckBox checkBox,InvoiceBean invoiceBean){
			this.groupPosition=groupPosition;
			this.checkBox=checkBox;
			this.invoiceBean=invoiceBean;
		}
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.checkBox1){
				// Mirrors the mapping in getGroupView: checked stores 0, unchecked stores 1.
				if(checkBox.isChecked()){
					invoiceBean.setCb_flag(0);
				}else{
					invoiceBean.setCb_flag(1);

				}
			}else if(v.getId()==R.id.iv_fplx){
				//点击查看当前凭证类型
				WalletContentAdapter.this.groupPosition=groupPosition;
				// Set before typeNet so requestSuccessListener captures 1 and handlers takes the
				// category-list branch.
				requestCode=1;
				invoice_id=invoiceBean.getInvoice_id();
				typeNet(requestCode, "正在加载", "", "");
			}
			}
	}
	/**
	 * Handles a tap on a category in the popup grid.
	 */
	class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The grid index becomes arg2 of the reply, which the requestCode 2 branch uses to
			// index invoiceBeanLists.
			WalletContentAdapter.this.position=position;
			String category_id=invoiceBeanLists.get(position).getCategory_id();
			requestCode=2;
			typeNet(requestCode, "正在更新分类", invoice_id, category_id);
		}
		
	}
	/**
	 * Category list from the server; it backs the popup grid and is read again when a category is
	 * chosen.
	 */
	private List<InvoiceBean> invoiceBeanLists=new ArrayList<InvoiceBean>();
	/**
	 * Dispatches successful replies on msg.arg1, the requestCode at send time: 0 removes the
	 * re-checked row, 1 builds the category popup, 2 sets the new icon on the row at
	 * groupPosition.
	 */
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (msg.arg1 == 0) {
					// Example: arg2 = 3 updates the bean at index 3 and then removes it, so later
					// rows shift up by one.
					invoiceBeanGroupList.get(msg.arg2).setFpdw(fpdw);
					invoiceBeanGroupList.get(msg.arg2).setFkdw(fkdw);
					invoiceBeanGroupList.remove(msg.arg2);
					notifyDataSetChanged();
				} else if (msg.arg1 == 1) {
					JSONObject data = (JSONObject) msg.obj;
					JSONArray jsonArray = data.optJSONArray("items");
					if(jsonArray!=null){
						// Cleared only when "items" is present; a reply without it keeps the old
						// list and opens no popup.
						invoiceBeanLists.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							InvoiceBean invoiceBean=new InvoiceBean();
							JSONObject json =(JSONObject) jsonArray.opt(i);
							invoiceBean.setCategory_id(json.optString("category_id"));
							invoiceBean.setTitle(json.optString("title"));
							// Example: icon "a.png" becomes the domain, "/", then "a.png".
							invoiceBean.setIcon(app.getDomain()+ "/"+ json.optString("icon"));
							invoiceBeanLists.add(invoiceBean);
						}
						initPopuptWindow();
					}
				}else if (msg.arg1 == 2) {
					// groupPosition comes from the icon click that opened the popup; arg2 is the
					// chosen grid index.
					invoiceBeanGroupList.get(groupPosition).setIcon(invoiceBeanLists.get(msg.arg2).getIcon());
					notifyDataSetChanged();
					mPopupWindow.dismiss();
				} 
			}
		}
	};
	
	/**
	 * Code 1 posts only access_token to the category endpoint; code 2 also sends user_id,
	 * invoice_id and category_id to the update endpoint.
	 */
	private void typeNet(int requestCode,String msg,String invoice_id,String category_id) {
		String access_token= sp.getString("userToken");
		String user_id= sp.getString("userServerId");
		Map<String,String> map=new HashMap<String,String>();
		EtaxJsonRequest request=null;
		map.put("access_token",access_token);
		if(requestCode==1){
		     // The listener factories are called here, so they capture requestCode and position as
		     // they stand at this call.
		     request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/invoice/category"), requestSuccessListener(), requestErrorListener(),map);
		}else if(requestCode==2){
			map.put("user_id",user_id);
			map.put("invoice_id",invoice_id);
			map.put("category_id",category_id);
		     request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/invoice/update"), requestSuccessListener(), requestErrorListener(),map);
		}
		  RequestManager.addRequest(request);
		}
	/**
	 * Posts the re-checked invoice fields to update_invoice under requestCode 0; kprq is sent as
	 * both query_date and invoice_date.
	 */
	private void netData(InvoiceBean invoiceBean, String msg,String invoice_id) {
		if(StringUtil.isConnect(context)){
			requestCode=0;
			 String access_token= sp.getString("userToken");
				String user_id= sp.getString("userServerId");
				String phone_number= sp.getString("phone_number");
				Map<String,String> map=new HashMap<String,String>();
				map.put("access_token",access_token);
				map.put("user_id",user_id);
				map.put("phone_number",phone_number);
				map.put("invoice_code",invoiceBean.getFpdm());
				map.put("invoice_number",invoiceBean.getFphm());
				map.put("pay_company",invoiceBean.getFkdw());
				map.put("invoice_company",invoiceBean.getFpdw());
				map.put("price",invoiceBean.getKpje());
				map.put("query_date",invoiceBean.getKprq());
				map.put("invoice_date",invoiceBean.getKprq());
				map.put("company_number",invoiceBean.getKpfsbh());
				map.put("invoice_id",invoice_id);
			 EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/invoice/update_invoice"), requestSuccessListener(), requestErrorListener(),map);
			 RequestManager.addRequest(request);
		}else{
			 Util.toastDialog(WalletContentActivity.activity, "请检查网络", R.drawable.error,Toast.LENGTH_SHORT);
		}
	}
	private Response.Listener<JSONObject> requestSuccessListener() {
		// Taking copies now keeps later clicks from changing how this reply is handled.
		final int sentCode = requestCode;
		final int sentPosition = position;
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				// The progress dialog is dismissed on every reply, success or not.
				UIHelper.dissmissProgressDialog(pdDialog);
				// A missing "code" defaults to -1 and so counts as failure; failures show the
				// server's message and dispatch nothing.
				if (jsonObj.optInt("code", -1) == 0) {
					msg.obj = jsonObj;
					msg.what = 0;
					msg.arg1 = sentCode;
					msg.arg2 = sentPosition;
					handlers.sendMessage(msg);
				} else {
					Util.toastDialog(WalletContentActivity.activity,jsonObj.optString("message"), R.drawable.error,Toast.LENGTH_SHORT);
				}
			}
		};
	}
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				// On a Volley error, the dialog is closed and a network tip is shown instead of a
				// result.
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(WalletContentActivity.activity, error);
			}
		};
	}
	

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Builds a new full-screen, focusable popup each time a category list arrives, with a
	 * half-transparent background; a tap on the root view dismisses it, and a grid tap goes to
	 * ItemClick.
	 */
	private void initPopuptWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(WalletContentActivity.activity);
		// 引入窗口配置文件
		View popupWindow = layoutInflater.inflate(R.layout.invoice_query_result_class_pop, null);
	    mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setFocusable(true);
			popupWindow.setFocusableInTouchMode(true);
			ColorDrawable color = new ColorDrawable(context.getResources().getColor(R.color.half_transparent));
			mPopupWindow.setBackgroundDrawable(color);
			 popupWindow.setOnClickListener(new View.OnClickListener() { 
	              @Override 
	              public void onClick(View v) { 
	                mPopupWindow.dismiss(); 
	              } 
	            }); 
			 gridView1= (GridView) popupWindow.findViewById(R.id.gridView1);
			 invoiceQueryResultPopAdapter=new InvoiceQueryResultPopAdapter(WalletContentActivity.activity,invoiceBeanLists);
			 gridView1.setAdapter(invoiceQueryResultPopAdapter);
			 gridView1.setOnItemClickListener(new ItemClick());
			mPopupWindow.showAtLocation(
					popupWindow,
					android.view.Gravity.CENTER, 0, 0);
			
	}

	/**
	 * Uses only the first entry of the check result to build a fresh InvoiceBean, then sends it to
	 * netData.
	 */
	public void launch(Context context, CheckResultBeanList result) {
		System.out.println("==="+result);
		UIHelper.dissmissProgressDialog(pdDialog);
		List<CheckResultBean> listResult = result.get_lpxxList();
		String fpsmjg=listResult.get(0).getCX_RESULT_DETAIL();
		 fkdw=listResult.get(0).getKHMC();
		String kpje=listResult.get(0).getKPJE();
          fphm=listResult.get(0).getFPHM();
          fpdm=listResult.get(0).getFPDM();
          fpdw=listResult.get(0).getKPFMC();
          String kpfsbh=listResult.get(0).getKPFSBH();
          // Blank names are replaced by placeholder texts, so the bean never carries an empty
          // seller or payer.
          if(TextUtils.isEmpty(fpdw)){
        	  fpdw="待获取中";
          }
          if(TextUtils.isEmpty(fkdw)){
        	  fkdw="待查验中";
          }
          invoiceBean=new InvoiceBean();
          invoiceBean.setFpsmjg("查询结果："+ fpsmjg);
          invoiceBean.setFphm(fphm);
          invoiceBean.setFpdm(fpdm);
          invoiceBean.setKpje(kpje);
          invoiceBean.setFkdw(fkdw);
          invoiceBean.setFpdw(fpdw);
          invoiceBean.setKpfsbh(kpfsbh);
	      // A date of 10 characters or fewer is stored unchanged.
	      if(listResult.get(0).getKPRQ().toString().length()>10){
				// yyyyMMdd... -> yyyy-MM-dd
				String kprq=listResult.get(0).getKPRQ().toString();
				invoiceBean.setKprq(kprq.substring(0, 4)+"-"+kprq.substring(4, 6)+"-"+kprq.substring(6, 8));
			}else{
				invoiceBean.setKprq(listResult.get(0).getKPRQ());
			}
		      // handlerCheck only calls launch for "0000", so on that path this test always
		      // passes.
		      if (result.getCX_RESULT_DM().equals("0000")) {
		    	 // The invoice_id comes from the row at the position stored by the re-check click.
		    	 netData(invoiceBean, "正在加载",invoiceBeanGroupList.get(position).getInvoice_id());
		    }
	}
}
