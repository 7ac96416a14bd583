/*
 * Collects a name, a password with its confirmation, and an identity choice for a phone number
 * checked on an earlier screen. It then runs three chained POST requests: register, then log in,
 * then record a registration event. register checks the input and starts NetThread(2). Each
 * NetThread writes the shared checkCodeFlag before it queues its request, and the one success
 * listener reads that flag to tell which step replied. A successful login stores the token and
 * user data in SharedPreferences, then closes this screen or opens the bound-taxer screen, based
 * on the identity the server returns.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.UserBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.receiver.PushMessageReceiver;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.Md5Util;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：完善信息--设置密码
 */
public class UserCenterRegisterFinishActivity extends BaseActivity {
    /**
     * Stays empty unless PushMessageReceiver has a bind when init runs; it is sent with the login
     * request as push_id.
     */
    private String deviceToken = "";  //推送
    private String pushId = "";       //推送
    private EtaxApplication app;
    private ProgressDialog pdDialog;           //等待对话框
    private SharedPreferencesUtils spUtils;       //SharedPreferences存储
    /**
     * Holds the live instance, assigned in init, so code outside this object can reach the current
     * screen.
     */
    public static UserCenterRegisterFinishActivity activity = null;
    private TextView tv_Title;                 //标题
    private EditText et_Name,et_Password,et_SurePassword;
    private String userName,userPassword,userSurePassword,md5userPassword;
    private String userTelephone,checkCode;
    private ImageView iv_tax,iv_taxpayer;
    /**
     * identity stays empty until one of the two images is tapped, and register refuses to send
     * while it is empty.
     */
    private String userServerId, userToken, userExpires,identity = "";
    private UserBean userBean;         //账户信息
    /**
     * Marks which step the shared listener is answering: 2 for register, 3 for login, 4 for
     * behavior. It is a single field, so each new step overwrites the previous value.
     */
    private int checkCodeFlag = 1;
    private String city_id,sex = ""; //城市id
    /**
     * This is a fixed full URL, while the login and behavior URLs are built from the application's
     * domain.
     */
    private static final String registerUrl ="http://203.0.113.10:8585/Itaxer/v2/Tax/register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucenter_register_name_password);
        // init looks up views, so it must run after setContentView.
        init();
    }
    //初始化
    public void init(){
        app = (EtaxApplication) getApplication();
        activity = this;
        userBean = new UserBean();
        Intent intent = getIntent();
        // Both values come from the previous screen's intent; checkCode is sent as the
        // verification code when registering.
        userTelephone = intent.getStringExtra("userTelephone");
        checkCode = intent.getStringExtra("checkCode");
        // No control on this screen changes sex, so it is always sent as "1".
        sex = "1";
        tv_Title = (TextView)findViewById(R.id.tv_title);
        tv_Title.setText(getString(R.string.user_center_register_title));
        et_Name = (EditText)findViewById(R.id.user_center_name);
        et_Password = (EditText)findViewById(R.id.user_center_password);
        et_SurePassword = (EditText)findViewById(R.id.user_center_sure_password);
        iv_tax = (ImageView)findViewById(R.id.iv_tax);
        iv_taxpayer = (ImageView)findViewById(R.id.iv_taxpayer);
        iv_tax.setOnClickListener(new Click());
        iv_taxpayer.setOnClickListener(new Click());

        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        // The stored city_id is sent with the registration request.
        city_id = spUtils.getString("city_id");
        if (PushMessageReceiver.getPushBind() != null){
            pushId = PushMessageReceiver.getPushBind().getUserId();
            deviceToken = PushMessageReceiver.getPushBind().getChannelId();
        }
    }
    //注册
    public void register(View view){
        userName = et_Name.getText().toString();
        userPassword = et_Password.getText().toString();
        userSurePassword = et_SurePassword.getText().toString();
        if (TextUtils.isEmpty(userName)){
            Util.toastDialog(this,"请填写姓名",R.drawable.error, Toast.LENGTH_SHORT);
        }else if(TextUtils.isEmpty(userPassword)){
            Util.toastDialog(this,"请填写密码",R.drawable.error, Toast.LENGTH_SHORT);
        }else if(TextUtils.isEmpty(userSurePassword)){
            Util.toastDialog(this,"请填写确认密码",R.drawable.error, Toast.LENGTH_SHORT);
        }else if(!userPassword.equals(userSurePassword)){
            Util.toastDialog(this,"两次密码不一致",R.drawable.error, Toast.LENGTH_SHORT);
        }else if (TextUtils.isEmpty(identity)){
            Util.toastDialog(this,"请选择身份",R.drawable.error, Toast.LENGTH_SHORT);
        }else if (StringUtil.isConnect(getApplicationContext())) {
            // The hash is computed before the thread starts because NetThread sends
            // md5userPassword for both registration and login.
            md5userPassword = Md5Util.getMD5Str(userPassword);
            pdDialog = new ProgressDialog(this);//创建一个进度对话框并显示
            pdDialog.setMessage("正在注册...");
            // The user cannot dismiss this dialog; only a listener branch that calls dismiss
            // closes it.
            pdDialog.setCancelable(false);
            pdDialog.setIndeterminate(false);
            pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdDialog.show();
            new Thread(new NetThread(2)).start();
        }
    }
    //服务器返回结果
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObj) {
                if (jsonObj.optInt("code", -1) == 0 && checkCodeFlag == 2) {
                    //注册成功
                    String md5userPassword = Md5Util.getMD5Str(userPassword);
                    userBean.setUserTelephone(userTelephone);
                    userBean.setUserName(userName);
                    userBean.setUserPassword(md5userPassword);
                    userBean.setUserSex(sex);
                    // Login is chained only after a registration reply with code 0.
                    new Thread(new NetThread(3)).start();
                }else if (jsonObj.optInt("code", -1) == 0 && checkCodeFlag == 3){
                    if (pdDialog != null) {
                        pdDialog.dismiss();
                    }
                    userServerId = jsonObj.optString("user_id");
                    userToken = jsonObj.optString("access_token");
                    userExpires = jsonObj.optString("expires_in");
                    // This local shadows the field, so the branches below follow the server's
                    // identity, not the image that was tapped.
                    String identity = jsonObj.optString("identity");
                    userBean.setUserServerId(userServerId);
                    userBean.setUserToken(userToken);
                    userBean.setUserExpires(userExpires);
                    // These are written before NetThread(4) starts because that step reads
                    // userToken and userServerId back from preferences.
                    spUtils.setValue("login",true);
                    spUtils.setValue("userServerId", userBean.getUserServerId());
                    spUtils.setValue("userToken", userBean.getUserToken());
                    spUtils.setValue("user_name", userBean.getUserName());
                    spUtils.setValue("userPassword", userBean.getUserPassword());
                    spUtils.setValue("sex", userBean.getUserSex());
                    spUtils.setValue("phone_number", userBean.getUserTelephone());
                    Util.toastDialog(UserCenterRegisterFinishActivity.this,"注册成功",R.drawable.success, Toast.LENGTH_SHORT);
                    new Thread(new NetThread(4)).start();

                    // For identity "1", the login and register screens are closed if they are
                    // still alive, result 6 is set, and this screen ends. For "0", it opens the
                    // bound-taxer screen instead. Any other value leaves this screen open with the
                    // dialog already dismissed.
                    if (!TextUtils.isEmpty(identity) && identity.equals("1")){
                        if (UserCenterLoginActivity.activity != null) {
                            UserCenterLoginActivity.activity.finish();
                        }
                        if (UserCenterRegisterActivity.activity != null) {
                            UserCenterRegisterActivity.activity.finish();
                        }
                        setResult(6);
                        finishActivity();
                    }
                    if (!TextUtils.isEmpty(identity) && identity.equals("0")){
                        if (UserCenterLoginActivity.activity != null) {
                            UserCenterLoginActivity.activity.finish();
                        }
                        if (UserCenterRegisterActivity.activity != null) {
                            UserCenterRegisterActivity.activity.finish();
                        }
                        finish();
                        Intent intentBound =new Intent(getApplicationContext(),UserCenterBoundTaxerActivity.class);
                        intentBound.putExtra("flag","1");
                        startActivity(intentBound);
                        overridePendingTransition(R.anim.in,R.anim.out);
                    }
                }else if (jsonObj.optInt("code", -1) == 0 && checkCodeFlag == 4){
                    // The behavior step's only effect is storing grade_name.
                    String grade_name =jsonObj.optString("grade_name");
                    spUtils.setValue("grade_name",grade_name);
                } else {
                    if (pdDialog != null) {
                        pdDialog.dismiss();
                    }
                    // Covers any nonzero code in any step. The server message is shown for
                    // register and login, but a failed behavior step only logs.
                    Log.i("注册code：","checkCodeFlag="+checkCodeFlag+"code="+jsonObj.optInt("code", -1));
                    if (checkCodeFlag != 4){
                        Util.toastDialog(UserCenterRegisterFinishActivity.this,jsonObj.optString("message"),R.drawable.error, Toast.LENGTH_SHORT);
                    }
                }
            }
        };
    }
    //请求失败
    private Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc map", "error");
                if (pdDialog != null) {
                    pdDialog.dismiss();
                }
                UIHelper.noNetworkTip(getApplicationContext(), error);
            }
        };
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 1 with result 1, it sets result 6 on the login screen and closes this
        // one. The toast asks the user to log in again when no deviceToken was obtained.
        if (requestCode == 1 && resultCode ==1 ){
            UserCenterLoginActivity.activity.setResult(6);
            finishActivity();
            if (TextUtils.isEmpty(deviceToken)){
                Util.toastDialog(this, "登录成功,但由于网络原因可能无法接受到推送消息,请退出后重新登录", R.drawable.success, Toast.LENGTH_LONG);
            }else {
                Util.toastDialog(this, "登录成功", R.drawable.success, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Each thread only builds and queues one request. The tag picks the step, and checkCodeFlag is
     * written before the request is queued so that the reply is read under the right step.
     */
    class NetThread extends Thread {
        int tag = 0;
        public NetThread(int tag) {
            this.tag = tag;
        }
        @Override
        public void run() {
            super.run();
            if (tag == 2) {
                checkCodeFlag = 2;
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone_number", userTelephone);
                map.put("user_name", userName);
                map.put("virification_code", checkCode);
                map.put("sex", sex);
                // Set by register before this thread starts.
                map.put("password", md5userPassword);
                map.put("city_id", city_id);
                map.put("identity",identity);
                EtaxJsonRequest request = EtaxJsonRequest
                        .postRequest(registerUrl, requestSuccessListener(),
                                requestErrorListener(), map);
                RequestManager.addRequest(request);
            } else if (tag == 3) {
                checkCodeFlag = 3;
                Map<String, String> map = new HashMap<String, String>();
                // Login uses the phone number saved in userBean as the account number.
                map.put("account_number", userBean.getUserTelephone());
                map.put("password", md5userPassword);
                map.put("device_token", deviceToken);
                map.put("client_type", "" + 2);
                map.put("push_id", pushId);
                map.put("flag", "1");
                EtaxJsonRequest request = EtaxJsonRequest
                        .postRequest(URLs.getURL(app.getDomain(),"/v2/Tax/user_login"), requestSuccessListener(),
                                requestErrorListener(), map);
                RequestManager.addRequest(request);
            } else if (tag == 4){
                checkCodeFlag = 4;
                // Read from the preferences that the login branch just wrote.
                String access_token = spUtils.getString("userToken");
                String user_id = spUtils.getString("userServerId");
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", access_token);
                map.put("type", "regist");
                map.put("user_id", user_id);
                map.put("mark", "");
                EtaxJsonRequest request = EtaxJsonRequest
                        .postRequest(URLs.getURL(app.getDomain(),"/v2/Tax/behavior"), requestSuccessListener(),
                                requestErrorListener(), map);
                RequestManager.addRequest(request);
            }
        }
    }
    //返回
    public void back(View view) {
        finishActivity();
    }
    /**
     * Highlights the tapped image and resets the other one. identity becomes "1" for iv_tax and
     * "0" for iv_taxpayer, and this is the value sent with registration.
     */
    class Click implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_tax:
                    iv_tax.setBackgroundResource(R.drawable.register_tax_select);
                    iv_taxpayer.setBackgroundResource(R.drawable.register_taxpayer);
                    identity = "1";
                    break;
                case R.id.iv_taxpayer:
                    iv_tax.setBackgroundResource(R.drawable.register_tax);
                    iv_taxpayer.setBackgroundResource(R.drawable.register_taxpayer_select);
                    identity = "0";
                    break;
                default:
                    break;
            }
        }
    }
    //隐藏键盘
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if(v != null){
            return imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        }
        return true;
    }
}
