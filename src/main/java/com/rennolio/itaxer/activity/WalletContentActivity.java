/*
 * Shows the invoices in one wallet as a paged, pull-to-load expandable list, and lets the user
 * push selected invoices or remove one invoice from the wallet. Each network call goes through
 * netData or NetThread, which post a Volley request. Every success listener forwards a code-0
 * response to the handler. The handler picks its branch from the shared requestCode field, so that
 * field must be set to the operation's code before its request is sent. Popups collect the push
 * details and the removal confirmation. All operations change invoiceBeanGroupList, which the
 * adapter wraps, and then refresh the list.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.WalletContentAdapter;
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

public class WalletContentActivity extends BaseActivity {
    private TextView tv_month;
    private TextView tv_content;
    private TextView tv_pushed_count;
    private TextView tv_unpush_count;
    private TextView tv_title;
    private PullToRefreshExpandableListView mPullRefreshListView;
    private WalletContentAdapter walletContentAdapter;
    /**
     * Backs walletContentAdapter directly, so adding, removing or changing beans here and then
     * calling notifyDataSetChanged updates the list on screen.
     */
    private List<InvoiceBean> invoiceBeanGroupList = new ArrayList<InvoiceBean>();
    private PopupWindow mPopupWindow;
    private PopupWindow mPopupWindowDialog;
    private PopupWindow mPopupWindowPush;
    private SharedPreferencesUtils sp;
    private ProgressDialog pdDialog;
    private EtaxApplication app;
    /**
     * Set to the current instance in init, so other code can reach this activity through the
     * static field.
     */
    public static WalletContentActivity activity = null;
    private String access_token;
    private String user_id;
    private String wallet_id;
    private EditText et_invitation_code;
    private EditText et_real_name;
    private EditText et_department;
    private RelativeLayout relative;
    private String content;
    /**
     * Highest page loaded so far. The first load asks for page 1, and each successful load-more
     * asks for pagenumber+1 and then increments this field.
     */
    private int pagenumber = 1;
    /**
     * Selects which branch of the handler parses a response: 1 is the first page, 2 is a push, 3
     * is a removal and 4 is a further page.
     */
    private int requestCode = 0;
    /**
     * Group index of the invoice that was long-pressed; iv_sure reads it to pick the bean to
     * remove.
     */
    private int position =0;
    /**
     * Kept between the removal request and its response, so the handler can remove this exact bean
     * from the list once the removal succeeds.
     */
    private InvoiceBean invoiceBeanDelete;
    /**
     * Comma-joined ids of the invoices chosen for the next push; built by the btn_push click and
     * sent by iv_sure_push.
     */
    private String invoice_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_content);
        init();
    }

    /**
     * Reads the token and user id from SharedPreferences and the wallet id, title text and month
     * from the intent, then wires up the list. Only when the stored "login" flag is true does it
     * load page 1 with requestCode 1.
     */
    private void init() {
        this.app = (EtaxApplication) this.getApplication();
        this.activity = this;
        this.sp = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        this.access_token = this.sp.getString("userToken");
        this.user_id = this.sp.getString("userServerId");
        Intent intent = getIntent();
        wallet_id = intent.getStringExtra("wallet_id");
        relative = (RelativeLayout) this.findViewById(R.id.relative);
        tv_month = (TextView)this.findViewById(R.id.tv_month);
        tv_content = (TextView)this.findViewById(R.id.tv_content);
        tv_pushed_count = (TextView)this.findViewById(R.id.tv_pushed_count);
        tv_unpush_count = (TextView)this.findViewById(R.id.tv_unpush_count);
        tv_title = (TextView)this.findViewById(R.id.tv_title);
        content = intent.getStringExtra("content");
        tv_month.setText(intent.getStringExtra("month"));
        tv_content.setText(content);
        this.tv_title.setText("票夹");
        mPullRefreshListView = (PullToRefreshExpandableListView) this.findViewById(R.id.pull_refresh_expandable_list);
        // The adapter also gets the wallet's content text.
        walletContentAdapter = new WalletContentAdapter(getApplicationContext(),invoiceBeanGroupList,content);
        mPullRefreshListView.getRefreshableView().setGroupIndicator(null);
        // Only pulling up from the bottom is enabled, so a refresh always means loading the next
        // page; the mode check in the listener matches this.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
               if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
                   // Set before the thread starts so the handler parses the reply as an appended
                   // page. Unlike netData, NetThread does no connectivity check and shows no
                   // progress dialog.
                   WalletContentActivity.this.requestCode = 4;
                   new NetThread().start();
               }
            }
        });
        if(sp.getBoolean("login",false)) {
            this.requestCode = 1;
            this.netData(requestCode, "正在加载",wallet_id,"","",pagenumber);
        }

    }

    /**
     * Bottom popup with the push and cancel buttons. It is outside-touchable but not focusable, so
     * the list behind it still takes taps and the checkboxes can be changed while it shows.
     */
    private  void initPopuptWindow(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.wallet_content_pop, null);
        mPopupWindow = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        Button btn_push =(Button) view.findViewById(R.id.btn_push);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_push.setOnClickListener(new Click());
        btn_cancel.setOnClickListener(new Click());
    }

    //移除确认对话框
    private  void DialogPopuptWindow(){
        // Full-screen confirmation popup for removing an invoice. It is focusable and not
        // outside-touchable, with a half-transparent background, so it blocks the screen until
        // iv_sure or iv_cancel is pressed.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.wallet_delete_pop, null);
        mPopupWindowDialog = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        mPopupWindowDialog.setOutsideTouchable(false);
        mPopupWindowDialog.setFocusable(true);
        view.setFocusableInTouchMode(true);
        ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_transparent));
        mPopupWindowDialog.setBackgroundDrawable(color);
        mPopupWindowDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
        ImageView iv_sure = (ImageView) view.findViewById(R.id.iv_sure);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        iv_sure.setOnClickListener(new Click());
        iv_cancel.setOnClickListener(new Click());
    }

    //推送对话框
    private  void pushPopuptWindow(){
        // Full-screen push form, shown like the removal dialog. It prefills the three fields from
        // SharedPreferences and skips any value that is empty or the literal text "null".
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.wallet_push_pop, null);
        mPopupWindowPush = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        mPopupWindowPush.setOutsideTouchable(false);
        mPopupWindowPush.setFocusable(true);
        view.setFocusableInTouchMode(true);
        ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_transparent));
        mPopupWindowPush.setBackgroundDrawable(color);
        mPopupWindowPush.showAtLocation(view, Gravity.CENTER, 0, 0);
        et_invitation_code = (EditText) view.findViewById(R.id.et_invitation_code);
        et_real_name = (EditText) view.findViewById(R.id.et_real_name);
        et_department = (EditText) view.findViewById(R.id.et_department);
        ImageView iv_sure_push = (ImageView) view.findViewById(R.id.iv_sure_push);
        ImageView iv_cancel_push = (ImageView) view.findViewById(R.id.iv_cancel_push);
        String invitation_code = sp.getString("invitation_code");
        String real_name = sp.getString("real_name");
        String department = sp.getString("department");
        if(!TextUtils.isEmpty(invitation_code)&&!invitation_code.equals("null")) {
            et_invitation_code.setText(invitation_code);
        }
        if(!TextUtils.isEmpty(real_name)&&!real_name.equals("null")) {
            et_real_name.setText(real_name);
        }
        if(!TextUtils.isEmpty(department)&&!department.equals("null")) {
            et_department.setText(department);
        }
        iv_sure_push.setOnClickListener(new Click());
        iv_cancel_push.setOnClickListener(new Click());
    }

    /**
     * Requests the next page for load-more. Its response goes through the same listeners and
     * reaches the handler's requestCode 4 branch.
     */
    class NetThread extends Thread {
        @Override
        public void run() {
            super.run();
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token",access_token);
            map.put("user_id",user_id);
            map.put("wallet_id",wallet_id);//票夹id
            map.put("pagesize","10");
            // Asks for one page beyond the last one loaded, e.g. page 2 after the first load.
            // pagenumber changes only when the handler processes the reply.
            map.put("pagenumber",(pagenumber+1)+"");
            EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/Tax/invoice/wallet_detail"),requestSuccessListener(),requestErrorListener(), map);
            RequestManager.addRequest(request);
        }
    }

    /**
     * Shows a progress dialog and builds the POST parameters for requestCode 1 (wallet detail
     * page), 2 (push) or 3 (add_wallet with flag "0", used here to remove an invoice). With no
     * network it shows a toast and sends nothing.
     */
    private void netData(int requestCode,String msg,String wallet_id,String invoice_id,String wallet_name,int mpagenumber) {
        if (StringUtil.isConnect(this)) {
            pdDialog = UIHelper.showProgressMessageDialog(this, msg);
            EtaxJsonRequest request = null;
            Map<String, String> map = new HashMap<String, String>();
            if(requestCode==1) {
                map.put("access_token", access_token);
                map.put("user_id", user_id);
                map.put("wallet_id", wallet_id);//票夹id
                map.put("pagesize", "10");
                map.put("pagenumber", mpagenumber+"");
                request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/invoice/wallet_detail"), requestSuccessListener(), requestErrorListener(), map);
                }else if(requestCode==2){
                // The push values are read from the push popup's fields, so this branch runs only
                // after pushPopuptWindow has created them.
                String invitation_code = et_invitation_code.getText().toString();
                String real_name  = et_real_name.getText().toString();
                String department  = et_department.getText().toString();
                map.put("access_token", access_token);
                map.put("user_id", user_id);
                map.put("wallet_id", wallet_id);
                map.put("invoice_id", invoice_id);
                map.put("invitation_code", invitation_code);
                map.put("real_name", real_name+"");
                map.put("department", department+"");
                request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/invoice/push"), requestSuccessListener(), requestErrorListener(), map);
                 }else if(requestCode==3){
                // wallet_name carries the text the iv_sure handler passes in, which is the bean's
                // Fkdw value.
                map.put("access_token", access_token);
                map.put("user_id", user_id);
                map.put("invoice_id", invoice_id);
                map.put("wallet_id", wallet_id);
                map.put("wallet_name", wallet_name);
                map.put("flag", "0");
                request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/invoice/add_wallet"), requestSuccessListener(), requestErrorListener(), map);
                        }
            RequestManager.addRequest(request);
            }else{
            Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
            return;
        }
    }

    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // Each listener dismisses the progress dialog and ends the pull-to-refresh state
                // first, so a failed reply also leaves the screen usable.
                Message msg = new Message();
                UIHelper.dissmissProgressDialog(pdDialog);
                mPullRefreshListView.onRefreshComplete();
                // optInt with -1 sends a reply that has no code to the final branch, which shows
                // the server's message. Code 10119 gets its own fixed toast. Only code 0 reaches
                // the handler.
                if (jsonObj.optInt("code", -1) == 0) {
                    msg.obj = jsonObj;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else if (jsonObj.optInt("code", -1) == 10119) {
                    Util.toastDialog(WalletContentActivity.this, "用户身份失效", R.drawable.error, Toast.LENGTH_SHORT);
                    return;
                } else {
                    Util.toastDialog(WalletContentActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
                    return;
                }
            }
        };

    }

    private Response.ErrorListener requestErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("app map", "error");
                // Network failures clear the same UI state as a success and then show a network
                // tip; requestCode and pagenumber stay unchanged.
                mPullRefreshListView.onRefreshComplete();
                UIHelper.dissmissProgressDialog(pdDialog);
                UIHelper.noNetworkTip(WalletContentActivity.this, error);
            }
        };
    }

    /**
     * Runs on the main thread and updates views and the list from a code-0 response. It reads
     * requestCode at the moment the message arrives to decide how to parse the response.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                JSONObject jsonObj = (JSONObject) msg.obj;
                // The first page: appends the items, shows the count header, sets the adapter and
                // attaches the unpushed-count click, one-group-open and long-press listeners.
                if (requestCode == 1) {
                    String pushed_count = jsonObj.optString("pushed_count");
                    String unpush_count = jsonObj.optString("unpush_count");
                    JSONArray jsonarrry = jsonObj.optJSONArray("items");
                    for (int i = 0; i < jsonarrry.length(); i++) {
                        InvoiceBean invoiceBean = new InvoiceBean();
                        JSONObject json = (JSONObject) jsonarrry.opt(i);
                        invoiceBean.setInvoice_id(json.optString("invoice_id"));
                        invoiceBean.setFpdm(json.optString("invoice_code"));
                        invoiceBean.setFphm(json.optString("invoice_number"));
                        invoiceBean.setFkdw(json.optString("pay_company"));
                        invoiceBean.setFpdw(json.optString("invoice_company"));
                        invoiceBean.setKprq(json.optString("invoice_date"));
                        invoiceBean.setKpfsbh(json.optString("company_number"));
                        invoiceBean.setCategory_id(json.optString("category_id"));
                        // The icon path from the response is joined onto the app's domain with a
                        // slash.
                        invoiceBean.setIcon(app.getDomain()+"/"+json.optString("category_icon"));
                        invoiceBean.setKpje(json.optString("price"));
                        invoiceBean.setIspush(json.optString("ispush"));
                        invoiceBeanGroupList.add(invoiceBean);
                    }
                    relative.setVisibility(View.VISIBLE);
                    tv_pushed_count.setText("已推财务" + pushed_count);
                    tv_unpush_count.setText("未推" + unpush_count);
                    mPullRefreshListView.getRefreshableView().setAdapter(walletContentAdapter);
                    tv_unpush_count.setOnClickListener(new Click());
                 mPullRefreshListView.getRefreshableView().setOnGroupExpandListener(new GroupExpandListener());
                 mPullRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                     @Override
                     public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                         // The long-press gives a flat list position, which is turned into a
                         // packed position and then a group index, so pressing a child row selects
                         // its parent invoice.
                         WalletContentActivity.this.position = ExpandableListView.getPackedPositionGroup(((ExpandableListView) parent).getExpandableListPosition(position));
                         DialogPopuptWindow();
                         // Returning false leaves the long-press unconsumed.
                         return false;
                     }
                 });
                } else if(requestCode == 2){
                    // After a successful push, both the push form and the bottom action popup are
                    // closed, and the counts are refreshed from the response.
                    if(mPopupWindowPush != null){
                        mPopupWindowPush.dismiss();
                        mPopupWindowPush = null;
                    }
                    if(mPopupWindow != null){
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    String pushed_count = jsonObj.optString("pushed_count");
                    String unpush_count = jsonObj.optString("unpush_count");
                    tv_pushed_count.setText("已推财务" + pushed_count);
                    tv_unpush_count.setText("未推" + unpush_count);
                    walletContentAdapter.setChcekBoxFlag(false);
                    // Beans with cb_flag 0 are the ones whose ids went into the push, so they are
                    // marked ispush "1"; every other bean's cb_flag is reset to 0.
                    for(int i =0;i<invoiceBeanGroupList.size();i++){
                        if(invoiceBeanGroupList.get(i).getCb_flag()==0){
                            invoiceBeanGroupList.get(i).setIspush("1");
                        }else{
                            invoiceBeanGroupList.get(i).setCb_flag(0);
                        }
                    }
                    walletContentAdapter.notifyDataSetChanged();
                    // The entered push details are saved so pushPopuptWindow can prefill them next
                    // time.
                    sp.setValue("invitation_code", et_invitation_code.getText().toString());
                    sp.setValue("real_name",et_real_name.getText().toString());
                    sp.setValue("department",et_department.getText().toString());
                } else if(requestCode == 3){
                    mPopupWindowDialog.dismiss();
                    mPopupWindowDialog = null;
                    // Removes by object identity the bean saved when the removal was confirmed, so
                    // this stays correct even though position is stored separately.
                    invoiceBeanGroupList.remove(invoiceBeanDelete);
                    walletContentAdapter.notifyDataSetChanged();
                } else if(requestCode == 4){
                    // Parses the page the same way as the first load. pagenumber is incremented
                    // only here, after the items are appended, so a failed load-more asks for the
                    // same page again.
                    if(jsonObj!=null) {
                        String pushed_count = jsonObj.optString("pushed_count");
                        String unpush_count = jsonObj.optString("unpush_count");
                        JSONArray jsonarrry = jsonObj.optJSONArray("items");
                        for (int i = 0; i < jsonarrry.length(); i++) {
                            InvoiceBean invoiceBean = new InvoiceBean();
                            JSONObject json = (JSONObject) jsonarrry.opt(i);
                            invoiceBean.setInvoice_id(json.optString("invoice_id"));
                            invoiceBean.setFpdm(json.optString("invoice_code"));
                            invoiceBean.setFphm(json.optString("invoice_number"));
                            invoiceBean.setFkdw(json.optString("pay_company"));
                            invoiceBean.setFpdw(json.optString("invoice_company"));
                            invoiceBean.setKprq(json.optString("invoice_date"));
                            invoiceBean.setKpfsbh(json.optString("company_number"));
                            invoiceBean.setCategory_id(json.optString("category_id"));
                            invoiceBean.setIcon(app.getDomain() + "/" + json.optString("category_icon"));
                            invoiceBean.setKpje(json.optString("price"));
                            invoiceBean.setIspush(json.optString("ispush"));
                            invoiceBeanGroupList.add(invoiceBean);
                        }
                        relative.setVisibility(View.VISIBLE);
                        tv_pushed_count.setText("已推财务" + pushed_count);
                        tv_unpush_count.setText("未推" + unpush_count);
                        pagenumber++;
                    }
                    mPullRefreshListView.onRefreshComplete();
                    walletContentAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * One listener shared by every button in the screen and its popups; it branches on the clicked
     * view's id.
     */
    class Click implements  View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.tv_unpush_count){
                 // When the wallet's content text equals this pending value, pushing is refused
                 // with a toast and no checkboxes are shown.
                 if(content.equals("待查验中")) {
                       Util.toastDialog(WalletContentActivity.this,"请查验成功后进行推送", R.drawable.error, Toast.LENGTH_SHORT);
                      }else if(mPopupWindow == null||(mPopupWindow!=null&&!mPopupWindow.isShowing())) {
                               // Checkboxes are turned on and the bottom popup is shown only when
                               // that popup is absent or hidden, so repeated taps don't stack
                               // popups.
                               walletContentAdapter.setChcekBoxFlag(true);
                               walletContentAdapter.notifyDataSetChanged();
                               initPopuptWindow();
                          }
            }else if(v.getId()==R.id.btn_push){
                   // Joins the ids of beans with cb_flag 0 and then drops the trailing comma; for
                   // ids a and b, "a,b," becomes "a,b". If nothing matches, the id stays empty and
                   // a toast is shown instead of the form.
                   invoice_id = "";
                  for(int i =0; i<invoiceBeanGroupList.size();i++){
                      if(invoiceBeanGroupList.get(i).getCb_flag()==0){
                          System.out.println("==="+i);
                          invoice_id = invoice_id + invoiceBeanGroupList.get(i).getInvoice_id()+",";
                           }
                       }
                    if(!TextUtils.isEmpty(invoice_id)&&invoice_id.substring(invoice_id.length()-1).equals(",")){
                                  invoice_id = invoice_id.substring(0,invoice_id.length()-1);
                              }
                    if(!TextUtils.isEmpty(invoice_id)){
                                 pushPopuptWindow();
                             }else{
                          Util.toastDialog(WalletContentActivity.this,"没有可推送的发票", R.drawable.error, Toast.LENGTH_SHORT);
                          return;
                      }
                  }else if(v.getId()==R.id.btn_cancel){
                    // Cancel closes the bottom popup and turns the checkboxes back off without
                    // changing any cb_flag.
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                    walletContentAdapter.setChcekBoxFlag(false);
                    walletContentAdapter.notifyDataSetChanged();
                }else if(v.getId()==R.id.iv_sure){
                         // Uses the group index stored by the long-press listener. The request
                         // needs the bean's own invoice id and its Fkdw as wallet_name.
                         invoiceBeanDelete = invoiceBeanGroupList.get(position);
                         String invoice_id = invoiceBeanDelete.getInvoice_id();
                         String wallet_name = invoiceBeanDelete.getFkdw();
                         requestCode = 3;
                         netData(requestCode,"正在移除",wallet_id,invoice_id,wallet_name,pagenumber);
                }else if(v.getId()==R.id.iv_cancel){
                    mPopupWindowDialog.dismiss();
                    mPopupWindowDialog = null;
                }else if(v.getId()==R.id.iv_sure_push){
                     // Checks the fields in order and reports only the first empty one; the push
                     // is sent only when all three are filled.
                     if(TextUtils.isEmpty(et_invitation_code.getText().toString())){
                        Util.toastDialog(WalletContentActivity.this,"请填写邀请码", R.drawable.error, Toast.LENGTH_SHORT);
                     }else if(TextUtils.isEmpty(et_real_name.getText().toString())){
                         Util.toastDialog(WalletContentActivity.this,"请填写真实姓名", R.drawable.error, Toast.LENGTH_SHORT);
                     }else if(TextUtils.isEmpty(et_department.getText().toString())){
                         Util.toastDialog(WalletContentActivity.this,"请填写所在部门", R.drawable.error, Toast.LENGTH_SHORT);
                     }else{
                         // Sends the id list built by the btn_push click, which stays in the
                         // invoice_id field.
                         requestCode = 2;
                         netData(2,"正在推送",wallet_id,invoice_id,"",pagenumber);
                     }
                }else if(v.getId()==R.id.iv_cancel_push){
                    mPopupWindowPush.dismiss();
                    mPopupWindowPush = null;
                }
            }
    }

    /**
     * Collapses every other group when one expands, so only one invoice is open at a time; with
     * three groups, expanding group 1 collapses groups 0 and 2.
     */
    class GroupExpandListener implements ExpandableListView.OnGroupExpandListener{
        @Override
        public void onGroupExpand(int groupPosition) {
            int count = mPullRefreshListView.getRefreshableView().getExpandableListAdapter().getGroupCount();
            for(int i=0;i<count;i++){
                if(groupPosition!=i){
                    mPullRefreshListView.getRefreshableView().collapseGroup(i);
                }
            }
        }
    }
}
