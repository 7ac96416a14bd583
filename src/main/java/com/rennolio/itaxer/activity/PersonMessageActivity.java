/*
 * Lets a signed-in user edit their nickname, phone number and avatar, then uploads them to the
 * server. The starting values and the access token come from shared preferences. Saving first
 * checks that both fields are non-empty. If the phone number was changed, the screen requests a
 * verification code and opens a code dialog, and the upload starts only once the typed code
 * matches the one the server returned. The avatar is picked from the gallery or the camera,
 * cropped to a 200x200 square, and its file is held in avatarFile, which the multipart upload
 * attaches; a successful upload writes the returned name and phone back to preferences and closes
 * the screen.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.MultipartRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.util.BitmapUtil;
import com.rennolio.itaxer.util.CircularImage;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonMessageActivity extends BaseActivity{
   
	private TextView tv_title;
	private TextView tv_save;
	private CircularImage iv_headView;
	private ImageView iv_name_error;
	private ImageView iv_telephone_error;
	private EditText et_name;
	private EditText et_telephone;
	/**
	 * Read once in init and sent with every profile upload built in NetThread.
	 */
	private String access_token;
	private String user_id;
	private SharedPreferencesUtils sp;
	/**
	 * Verification-code dialog; stays null until a code request succeeds, and a new window
	 * replaces it on each success.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Code field inside the verification dialog; null until initPopuptWindow first runs, which is
	 * why NetThread checks it before reading.
	 */
	private EditText et_checkcode;
	private final String update_userinfo = "http://203.0.113.10:8585/Itaxer/v2/Tax/update_userinfo";
	private ProgressDialog pdDialog;
	/**
	 * Avatar source chooser built by headIcon, dismissed by whichever OnPhotoClick option is
	 * tapped.
	 */
	private PopupWindow popupWindow;
	/**
	 * Target file for the camera photo and then for the crop output; each capture or crop request
	 * replaces it with a new timestamped file, so after a crop it names the cropped image.
	 */
	private File avatarFile;
	/**
	 * Phone and name as loaded at start; comparing the typed phone with phone_number decides
	 * whether a verification code is needed.
	 */
	private String phone_number;
	private String user_name;
	private final String get_verification_codeUrl="http://203.0.113.10:8585/Itaxer/v2/Tax/get_verification_code";
	private EtaxApplication app;
	// 请求获取相机
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	// 从图库选取图片
	private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;
	// 裁剪后返回图片文件
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;
	
	/**
	 * init runs before the restore, so a path saved before recreation (for example while the
	 * camera or crop app was in front) is what avatarFile holds when onActivityResult arrives.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_message);
		init();
		if (savedInstanceState != null && savedInstanceState.getString("avatarFile") != null) {
			avatarFile = new File(savedInstanceState.getString("avatarFile"));
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (avatarFile != null) {
			outState.putString("avatarFile", avatarFile.getAbsolutePath());
		}
	}
	/**
	 * Reads the token, user id, name, phone and local avatar path from preferences, binds views,
	 * and attaches one shared Click, focus and text listener set to both input fields.
	 */
	private void init() {
		app=(EtaxApplication)getApplication();
		sp=SharedPreferencesUtils.getSharedPreferencesUtil(this);
		access_token=sp.getString("userToken");
		user_id=sp.getString("userServerId");
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_save=(TextView)findViewById(R.id.tv_save);
		iv_headView=(CircularImage)findViewById(R.id.iv_headView);
		iv_name_error=(ImageView)findViewById(R.id.iv_name_error);
		iv_telephone_error=(ImageView)findViewById(R.id.iv_telephone_error);
		et_name=(EditText)findViewById(R.id.et_name);
		et_telephone=(EditText)findViewById(R.id.et_telephone);
		iv_headView.setOnClickListener(new Click());
		iv_name_error.setOnClickListener(new Click());
		iv_telephone_error.setOnClickListener(new Click());
		tv_save.setOnClickListener(new Click());
		et_name.setOnFocusChangeListener(new OnFocusChange());
		et_name.addTextChangedListener(new TextWatcher_Enum());
		et_telephone.setOnFocusChangeListener(new OnFocusChange());
		et_telephone.addTextChangedListener(new TextWatcher_Enum());
		phone_number=sp.getString("phone_number");
		user_name=sp.getString("user_name");
		tv_title.setText("个人信息");
		et_name.setText(user_name);
		et_telephone.setText(phone_number);
		// Moves the cursor to the end of the prefilled nickname so typing appends rather than
		// inserting at the start.
		CharSequence text = et_name.getText();  
        if (text instanceof Spannable) {  
            Spannable spanText = (Spannable)text;  
            Selection.setSelection(spanText, text.length());  
        }    
        // Focusing the name field fires OnFocusChange, which shows the name clear icon when the
        // prefilled name is non-empty.
        et_name.requestFocus();
        // Shows the avatar file saved locally after an earlier successful upload, if there is one.
        if(!TextUtils.isEmpty(sp.getString("avatar"))){
        	Bitmap bit=BitmapUtil.getimage(sp.getString("avatar"));
			iv_headView.setImageBitmap(bit);
        }
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * One handler shared by the main screen's buttons and the verification dialog's confirm and
	 * cancel buttons, dispatched on view id.
	 */
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_save) {
				if(TextUtils.isEmpty(et_name.getText().toString())){
					Util.toastDialog(PersonMessageActivity.this, "请输入昵称", R.drawable.error, Toast.LENGTH_SHORT);
				}else if(TextUtils.isEmpty(et_telephone.getText().toString())){
					Util.toastDialog(PersonMessageActivity.this, "手机号不能为空", R.drawable.error, Toast.LENGTH_SHORT);
				}else{
					// An unchanged phone skips the code step and uploads directly, sending
					// whatever the code field holds, or an empty string if the dialog was never
					// built.
					if(!et_telephone.getText().toString().equals(phone_number)){
						netData(0, "正在获取验证码");
					}else{
						pdDialog = UIHelper.showProgressMessageDialog(PersonMessageActivity.this, "正在保存");
						new Thread(new NetThread(1)).start();
					}
				}
			} else if(v.getId()== R.id.iv_name_error){
				// The two icons act as clear buttons: tapping one empties its field and restores
				// the hint.
				et_name.setText("");
				et_name.setHint("请输入昵称");
			}else if(v.getId() == R.id.iv_telephone_error) {
				et_telephone.setText("");
				et_telephone.setHint("请输入手机号");
			}else if(v.getId() == R.id.iv_sure) {
				// Checks the typed code against the one the handler saved from the code response,
				// before anything is sent.
				if(TextUtils.isEmpty(et_checkcode.getText().toString())){
					Util.toastDialog(PersonMessageActivity.this, "验证码不能为空", R.drawable.error, Toast.LENGTH_SHORT);
				}else if(!et_checkcode.getText().toString().equals(sp.getString("verification_code"))){
					Util.toastDialog(PersonMessageActivity.this, "验证码不正确", R.drawable.error, Toast.LENGTH_SHORT);
				}else{
					pdDialog = UIHelper.showProgressMessageDialog(PersonMessageActivity.this, "正在保存");
					new Thread(new NetThread(1)).start();
				}
			}else if(v.getId() == R.id.iv_cancel) {
				mPopupWindow.dismiss();
			}else if(v.getId() == R.id.iv_headView){
				headIcon();
			}
		}
	}
	/**
	 * Hides the soft keyboard first so it does not cover the dialog, then shows a full-screen,
	 * half-transparent window centred on screen; each call builds a new window and rebinds
	 * et_checkcode to its field.
	 */
	private void initPopuptWindow(){
		
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
		}
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.person_message_pop, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		mPopupWindow.setOutsideTouchable(false);// 设置是否允许在外点击使其消失，accetps
												// outside points
		mPopupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);// 设置是否获取焦点
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_transparent));// 半透明背景
		mPopupWindow.setBackgroundDrawable(dw);			  	      		  		
		et_checkcode=(EditText)popupWindow.findViewById(R.id.et_checkcode);
		ImageView iv_sure=(ImageView)popupWindow.findViewById(R.id.iv_sure);
		ImageView iv_cancel=(ImageView)popupWindow.findViewById(R.id.iv_cancel);
		iv_sure.setOnClickListener(new Click());
		iv_cancel.setOnClickListener(new Click());
		mPopupWindow.showAtLocation(popupWindow, Gravity.CENTER, 0, 0);
	}
	/**
	 * 获取验证码接口
	 */
	private void netData(int requestCode, String msg) {
		if (StringUtil.isConnect(getApplicationContext())) {
			pdDialog = UIHelper.showProgressMessageDialog(PersonMessageActivity.this, msg);
			Map<String, String> map = new HashMap<String, String>();
			String telephone = et_telephone.getText().toString();
			map.put("phone_number", telephone);
			map.put("type", "3");
			RequestManager.addRequest(EtaxJsonRequest.postRequest(
					get_verification_codeUrl,
					requestSuccessListener(),
					requestVerificationCodeErrorListener(),map));
		} else {
			Util.toastDialog(PersonMessageActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}
	/**
	 * 成功回调
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		// Dismisses the progress dialog, then acts on the response code: 0 opens the code dialog
		// and hands the JSON to the handler, 10119 shows a fixed toast, and any other code toasts
		// the server's message.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				// A missing "code" reads as -1, so a malformed response falls into the
				// server-message branch.
				if (jsonObj.optInt("code", -1) == 0) {
					initPopuptWindow();
					msg.obj = jsonObj;
					msg.what = -1;
					handler.sendMessage(msg);
				}else if(jsonObj.optInt("code", -1) == 10119) {
					Util.toastDialog(PersonMessageActivity.this, "用户身份失效",
							R.drawable.error, Toast.LENGTH_SHORT);
				}else{
					Util.toastDialog(PersonMessageActivity.this, jsonObj.optString("message"),
							R.drawable.error, Toast.LENGTH_SHORT);
				}
			}

			
		};
	}
	/**
	 * Receives the code response (what = -1) and stores its verification_code in preferences,
	 * where the confirm button compares against it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -1) {
				JSONObject jo = (JSONObject) msg.obj;
				String verification_code = jo.optString("verification_code");
				sp.setValue("verification_code", verification_code);
				
			}
		};
	};
	/**
	 * 失败回调
	 */
	private Response.ErrorListener requestVerificationCodeErrorListener() {
		// Logs the failure, closes the progress dialog, and lets UIHelper show the network-error
		// tip.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
	
	/**
	 * Shows a bottom-anchored chooser; its three rows map to OnPhotoClick tags 0 (gallery), 1
	 * (camera) and 2 (cancel).
	 */
	public void headIcon() {
		View viewPop = View.inflate(this, R.layout.user_center_head_select,
				null);
		popupWindow = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
		// 设置点击屏幕其他地方弹出框消失
		popupWindow.setFocusable(true);
		viewPop.setFocusableInTouchMode(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.mystyle);
		popupWindow.update();
		popupWindow.showAtLocation(viewPop, Gravity.BOTTOM, 0, 0);
		RelativeLayout user_center_user_photo_rl = (RelativeLayout) viewPop
				.findViewById(R.id.user_center_user_photo_rl);
		RelativeLayout ucenter_layout_collect_rl = (RelativeLayout) viewPop
				.findViewById(R.id.ucenter_layout_collect_rl);
		RelativeLayout user_center_cancel_rl = (RelativeLayout) viewPop
				.findViewById(R.id.user_center_cancel_rl);
		user_center_user_photo_rl.setOnClickListener(new OnPhotoClick(0));
		ucenter_layout_collect_rl.setOnClickListener(new OnPhotoClick(1));
		user_center_cancel_rl.setOnClickListener(new OnPhotoClick(2));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GETIMAGE_FROMSDCARD
				&& resultCode == RESULT_OK) {
			// 从图库返回
			Uri uri = data.getData();//return the uri
			// The gallery returns a content URI, which is cropped directly; the crop writes into a
			// new avatarFile.
			startPhotoCrop(uri);// 开始调用截图
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA //camera result
				&& resultCode == RESULT_OK) {
			// The camera wrote to the avatarFile that getCaptureFilePath set before launch, so
			// that file is the crop source.
			startPhotoCrop(Uri.fromFile(avatarFile));// 开始截图
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP //crop result
				&& resultCode == RESULT_OK) {
			// By now startPhotoCrop has pointed avatarFile at the crop output, so the cropped
			// square is what gets shown and later uploaded.
			String filePath = avatarFile.getAbsolutePath();
			Bitmap bit=BitmapUtil.getimage(filePath);
			iv_headView.setImageBitmap(bit);
		}	
	}
	class OnPhotoClick implements OnClickListener {
		/**
		 * 0 opens the gallery, 1 the camera, 2 only closes the chooser.
		 */
		private int tag;
		public OnPhotoClick(int flag) {
			this.tag = flag;
		}
		@Override
		public void onClick(View v) {
			switch (tag) {
			case 0:// 从图库中选取图片
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_GETIMAGE_FROMSDCARD);
				popupWindow.dismiss();
				break;
			case 1:// 点击拍照
				// 激活相机
				Intent intentPhoto = new Intent("android.media.action.IMAGE_CAPTURE");
				// 设置系统相机拍摄照片完成后图片文件的存放地址
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureFilePath());
				// getCaptureFilePath has already replaced avatarFile, so the camera result in
				// onActivityResult knows where the photo lands.
				startActivityForResult(intentPhoto, REQUEST_CODE_GETIMAGE_BYCAMERA);
				popupWindow.dismiss();
				break;
			case 2:
				popupWindow.dismiss();
				break;
			}
		}
	}
	/**
	 * 网络请求线程
	 *
	 */
	class NetThread extends Thread {
		/**
		 * Only tag 1 does any work: it builds and queues the profile upload.
		 */
		private int tag=0;
		private NetThread(int tag) {
			this.tag = tag;
		}
		@Override
		public void run() {
			super.run();
			if (tag == 1) {
				// Stays empty when no verification dialog was ever shown.
				String virification_code="";
				String user_name = et_name.getText().toString();
				String phone_number = et_telephone.getText().toString();
				if(et_checkcode!=null){
					virification_code = et_checkcode.getText().toString();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("virification_code", virification_code);
				map.put("user_name", user_name);
				map.put("phone_number", phone_number);
				System.out.println("user_id"+user_id+"user_name"+user_name+
						"phone_number"+phone_number+"avatarFile"+String.valueOf(avatarFile));
				// a camera or crop that was cancelled leaves avatarFile naming a photo never written
				if (avatarFile != null && !avatarFile.exists()) {
					avatarFile = null;
				}
				// Sends the form fields plus avatarFile, which is null when no avatar was chosen
				// or its file does not exist.
				MultipartRequest request = new MultipartRequest(update_userinfo,
						uploadSuccessListener(), requestErrorListener(),avatarFile,map);										
				RequestManager.addRequest(request);
			}
		}
	}
	/**
	 * 成功回调
	 */
	private Response.Listener<JSONObject> uploadSuccessListener() {
		// On code 0 it closes the code dialog, records the local avatar path, saves the name and
		// phone the server returned, toasts and finishes; otherwise it toasts the server message
		// or a default and resets the avatar background.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if(pdDialog!=null){
					pdDialog.dismiss();
				}
				if(jsonObj.optInt("code", -1)==0) {
					if(mPopupWindow!=null&&mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
					// Storing the local path lets init show this avatar on the next visit without
					// downloading it.
					if(avatarFile!= null) {
						sp.setValue("avatar",avatarFile.getAbsolutePath());
					}
					String avatar = jsonObj.optString("avatar_url");
					String user_name=jsonObj.optString("user_name");
					String phone_number=jsonObj.optString("phone_number");
					sp.setValue("user_name", user_name);
					sp.setValue("phone_number", phone_number);
					// An empty loginType is what changePassword tests for, so after a successful
					// save password changes are allowed.
					sp.setValue("loginType", "");
					Util.toastDialog(PersonMessageActivity.this, TextUtils.isEmpty(jsonObj.optString("message"))?"保存成功":jsonObj.optString("message"), R.drawable.success, Toast.LENGTH_SHORT);
					finish();
				} else{
					Util.toastDialog(PersonMessageActivity.this, TextUtils.isEmpty(jsonObj.optString("message"))?"保存失败":jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
					iv_headView.setBackgroundResource(R.drawable.person_view);
				}
			}	
		};
	}
	/**
	 * 失败回调
	 */
	private Response.ErrorListener requestErrorListener() {
		// Closes the progress dialog if one exists and shows the network-error tip; the code
		// dialog and avatar stay as they are.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				if(pdDialog!=null){
					pdDialog.dismiss();
				}
				UIHelper.noNetworkTip(PersonMessageActivity.this, error);
			}
		};
	}
	// 裁剪头像
	private void startPhotoCrop(Uri uri) {
		// Crops to a 1:1 aspect at 200x200 output, writing to a new file from getSelectFileUri, so
		// the source image is never overwritten.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getSelectFileUri());
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}
	/**
	 * Creates the head-image directory and names a new file avatar_<current millis>.jpg as
	 * avatarFile; with no external storage it toasts and returns null, leaving avatarFile as it
	 * was.
	 */
	private Uri getSelectFileUri() {
		Uri uri = null;
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.HEAD_IMAGE_PATH;
			FileUtil.createSaveDir(saveDir);
			String fileName = "avatar_"+System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			uri = Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(this,
					getString(R.string.check_sdcard_available),
					Toast.LENGTH_SHORT);
		}
		return uri;
	}
	/**
	 * Same naming as getSelectFileUri, used for the camera's output; two calls in one flow give
	 * two files, for example one for the photo and one for its crop.
	 */
	private Uri getCaptureFilePath() {
		Uri uri = null;
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.HEAD_IMAGE_PATH;
			FileUtil.createSaveDir(saveDir);
			String fileName = "avatar_"+System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			uri = Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(this,
					getString(R.string.check_sdcard_available),
					Toast.LENGTH_SHORT);
		}
		return uri;
	}
	public void changePassword(View view) {
		// Password change opens only when loginType is empty; any other stored value gets the
		// fixed toast instead.
		if(TextUtils.isEmpty(sp.getString("loginType"))){
			Intent intent = new Intent(getApplicationContext(),UserCenterSetChangePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}else{
			Util.toastDialog(PersonMessageActivity.this, "第三方登录,暂不支持修改密码", R.drawable.error, Toast.LENGTH_SHORT);
		}
		
	}
	/**
	 * Keeps each clear icon visible only beside the focused field, and only when that field has
	 * text; losing focus hides the field's own icon unless the other field is now focused and
	 * non-empty.
	 */
	class OnFocusChange implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.getId() == R.id.et_name) {
				if(hasFocus){
					if(!TextUtils.isEmpty(et_name.getText().toString())){
						iv_name_error.setVisibility(View.VISIBLE);
					}
					if(!TextUtils.isEmpty(et_telephone.getText().toString())&&!et_telephone.isFocused()){
						iv_telephone_error.setVisibility(View.INVISIBLE);
					}
				}else{
					if(!TextUtils.isEmpty(et_telephone.getText().toString())&&et_telephone.isFocused()){
						iv_telephone_error.setVisibility(View.VISIBLE);
					}else{
						iv_name_error.setVisibility(View.INVISIBLE);
					}
				}
				
			} else if(v.getId() == R.id.et_telephone){
				if(hasFocus){
					if(!TextUtils.isEmpty(et_telephone.getText().toString())){
						iv_telephone_error.setVisibility(View.VISIBLE);
					}
					if(!TextUtils.isEmpty(et_name.getText().toString())&&!et_name.isFocused()){
						iv_name_error.setVisibility(View.INVISIBLE);
					}
				}else{
					if(!TextUtils.isEmpty(et_name.getText().toString())&&et_name.isFocused()){
						iv_name_error.setVisibility(View.VISIBLE);
					}else{
						iv_telephone_error.setVisibility(View.INVISIBLE);
					}
				}
			}else if(v.getId() == R.id.et_yqm) {
				if(hasFocus){
					if(!TextUtils.isEmpty(et_name.getText().toString())&&!et_name.isFocused()){
						iv_name_error.setVisibility(View.INVISIBLE);
					}
					if(!TextUtils.isEmpty(et_telephone.getText().toString())&&!et_telephone.isFocused()){
						iv_telephone_error.setVisibility(View.INVISIBLE);
					}
				}else{
					if(!TextUtils.isEmpty(et_name.getText().toString())&&et_name.isFocused()){
						iv_name_error.setVisibility(View.VISIBLE);
					}else{
						iv_telephone_error.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		
	}
	/**
	 * One instance per field, but it checks which field has focus, so text set while neither is
	 * focused (as in init) changes no icon.
	 */
	class TextWatcher_Enum implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				// Typing into the focused field shows its clear icon, and deleting the last
				// character hides it, e.g. "a" to "" makes iv_name_error invisible.
				if(et_name.isFocused()){
					if(!TextUtils.isEmpty(et_name.getText().toString())){
						iv_name_error.setVisibility(View.VISIBLE);
					}else{
						iv_name_error.setVisibility(View.INVISIBLE);
					}
				}else if(et_telephone.isFocused()){
					if(!TextUtils.isEmpty(et_telephone.getText().toString())){
						iv_telephone_error.setVisibility(View.VISIBLE);
					}else{
						iv_telephone_error.setVisibility(View.INVISIBLE);
					}
				}
				
		}
		
	}
}
