/*
 * Shows the signed-in user's profile screen, with name and bound phone read from shared
 * preferences and the avatar decoded from a stored local file path. Changing the avatar is a
 * chain: a bottom popup picks gallery or camera, the chosen image is sent to the system crop
 * action, the crop writes into avatarFile, and a background thread then queues a multipart upload
 * tagged with the user id. On a success code the listener shows the new bitmap, passes it to the
 * user-center fragment and records the path under "avatar". avatarFile is the state every step
 * shares, so it is saved and restored across activity recreation.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.TaxPersonBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.MultipartRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.ui.UsercenterFragment;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息(用户中心)
 */

public class UserCenterPersonMessageActivity extends BaseActivity {

	/**
	 * Public static handle to the current instance, reassigned on every init() call, so code
	 * outside this class can reach fields such as tv_Name.
	 */
	public static UserCenterPersonMessageActivity activity = null;
	private TextView tv_Title;
	private List<TaxPersonBean> listTaxPersons;
	private CircularImage iv_Head;
	public TextView tv_Name;
	private TextView tv_BindingTelephone;
	private SharedPreferencesUtils spUtils = null;

	private String access_token;
	/**
	 * Server id read once in init(); it is sent as the "user_id" form field of the avatar upload.
	 */
	private String user_id;
	private EtaxApplication app;
	private PopupWindow popupWindow;// 设置个人头像对话框

	/**
	 * Target file for the camera and for the crop output; getCaptureFilePath() and
	 * getSelectFileUri() each replace it with a new file, so after a camera shot it first names
	 * the photo and then, once cropping starts, the cropped copy that gets uploaded.
	 */
	private File avatarFile;
	/**
	 * The three request codes let onActivityResult tell the gallery, camera and crop results
	 * apart.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;// 使用照相机得到图片
	private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;// 得到图片并裁剪
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;// 得到图片并裁剪后保持到sdcard
	private ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_message);
		init();
		// The activity can be destroyed while the camera or crop screen is in front; restoring the
		// saved path lets the later result still find the file to crop or upload.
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

	public void init() {
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");
		// 设置头部的标题
		activity = this;
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_titles));
		iv_Head = (CircularImage) this.findViewById(R.id.iv_head);
		tv_Name = (TextView) this.findViewById(R.id.ucenter_layout_name);
		tv_BindingTelephone = (TextView) this.findViewById(R.id.tv_binding_telephone);
		// Falls back to an empty name when "user_name" is not stored.
		tv_Name.setText(spUtils.getString("user_name", ""));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause must stay paired for the analytics page timing.
		MobclickAgent.onPageStart("税信");
		MobclickAgent.onResume(this);
		// "avatar" holds a local file path written by the upload success listener; decoding it on
		// every resume picks up a change made while this screen was hidden, and when it is empty
		// the view keeps its layout image.
		String icons = spUtils.getString("avatar", "");
		if (!TextUtils.isEmpty(icons)) {
			Bitmap bit = BitmapFactory.decodeFile(icons);
			iv_Head.setImageBitmap(bit);
		}
		// Read on resume so a number bound in UserCenterSetBoundActivity shows on return; with no
		// stored number the label reads "未绑定" (not bound).
		if (TextUtils.isEmpty(spUtils.getString("userTelephone", ""))) {
			tv_BindingTelephone.setText("未绑定");
		} else {
			tv_BindingTelephone.setText(spUtils.getString("userTelephone", ""));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("税信");
		MobclickAgent.onPause(this);
	}

	/**
	 * 绑定手机号
	 * 
	 * @param view
	 */
	public void bindingTelephone(View view) {
		Intent intentBound = new Intent(getApplicationContext(), UserCenterSetBoundActivity.class);
		startActivity(intentBound);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * 修改姓名
	 * 
	 * @param view
	 */
	public void changeName(View view) {
		Intent intent = new Intent(getApplicationContext(), UserCenterChangeNameActivity.class);
		// The name currently on screen travels to the edit screen under the "name" extra.
		intent.putExtra("name", tv_Name.getText().toString());// 姓名
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * 修改头像
	 * 
	 * @param view
	 */
	public void headIcon(View view) {
		View viewPop = View.inflate(getApplicationContext(), R.layout.user_center_head_select, null);
		// The final true makes the popup focusable, so it takes input ahead of the screen behind
		// it.
		popupWindow = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		viewPop.setFocusableInTouchMode(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setAnimationStyle(R.style.mystyle);
		popupWindow.update();

		// Anchored on the clicked view's window and pinned to its bottom edge with no offset.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		RelativeLayout user_center_user_photo_rl = (RelativeLayout) viewPop.findViewById(R.id.user_center_user_photo_rl);
		RelativeLayout ucenter_layout_collect_rl = (RelativeLayout) viewPop.findViewById(R.id.ucenter_layout_collect_rl);
		RelativeLayout user_center_cancel_rl = (RelativeLayout) viewPop.findViewById(R.id.user_center_cancel_rl);

		// Tags map the rows to actions: 0 opens the gallery, 1 the camera, 2 only closes the
		// popup.
		user_center_user_photo_rl.setOnClickListener(new OnPhotoClick(0));
		ucenter_layout_collect_rl.setOnClickListener(new OnPhotoClick(1));
		user_center_cancel_rl.setOnClickListener(new OnPhotoClick(2));
	}

	/**
	 * One listener class serves all three popup rows, branching on the tag given at construction;
	 * every branch dismisses the popup.
	 */
	class OnPhotoClick implements OnClickListener {

		private int tag;

		public OnPhotoClick(int tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			switch (tag) {
			case 0:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_GETIMAGE_FROMSDCARD);
				popupWindow.dismiss();
				break;
			case 1:
				Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// getCaptureFilePath() also sets avatarFile, which the camera result later turns
				// into the URI handed to the crop.
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureFilePath());
				startActivityForResult(intentPhoto, REQUEST_CODE_GETIMAGE_BYCAMERA);
				popupWindow.dismiss();
				break;
			case 2:
				popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch requires RESULT_OK, so a cancelled pick, shot or crop does nothing.
		if (requestCode == REQUEST_CODE_GETIMAGE_FROMSDCARD && resultCode == RESULT_OK) {
			// 相册中选择照片 返回
			Uri uri = data.getData();
			// The gallery URI goes straight to cropping; the crop output is a fresh file and never
			// the picked image itself.
			startPhotoCrop(uri);
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA && resultCode == RESULT_OK) {
			// 照相得到的照片
			startPhotoCrop(Uri.fromFile(avatarFile));
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP && resultCode == RESULT_OK) {
			// This branch runs only when the crop succeeded, then checks network before touching
			// the file.
			if (StringUtil.isConnect(getApplicationContext())) {
				// avatarFile stays null only when no output file has been created in this activity
				// instance or restored from its saved state.
				if (avatarFile != null) {
					// Not cancellable, so the spinner stays until a response listener or
					// onStop/onDestroy dismisses it.
					pdDialog = new ProgressDialog(this);
					pdDialog.setMessage("正在上传头像  ");
					pdDialog.setCancelable(false);
					pdDialog.setIndeterminate(false);
					pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//小圆圈
					pdDialog.show();
					// The upload request is built and queued from a separate thread with tag 1.
					new NetThread(1).start();
				} else {
					Util.toastDialog(this, "图片裁剪失败，请重新拍照", R.drawable.error, Toast.LENGTH_SHORT);
				}
			} else {
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Only tag 1 does any work: it builds the multipart request and hands it to RequestManager,
	 * and the listeners run when that request completes.
	 */
	class NetThread extends Thread {

		private int tag = 0;

		private NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			if (tag == 1) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", user_id);
				// The URL joins the application's domain with a fixed upload path; the body
				// carries avatarFile plus the user_id field.
				MultipartRequest request = new MultipartRequest(URLs.getURL(app.getDomain(), "/jsp/upload/file_upload_for_app.jsp"),
						uploadSuccessListener(), requestErrorListener(), avatarFile, map);
				RequestManager.addRequest(request);
			}
		}
	}

	private Response.Listener<JSONObject> uploadSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				// Only code 0 counts as success; a reply without "code" yields -1 and takes the
				// failure branch.
				if (jsonObj.optInt("code", -1) == 0) {

					// The uploaded file itself becomes the local avatar, so no image is downloaded
					// back from the server.
					String filePath = avatarFile.getAbsolutePath();
					// 把上传的头像显示上去
					Bitmap bit = BitmapUtil.getimage(filePath);
					iv_Head.setImageBitmap(bit);
					// The user-center fragment is updated only when its static reference is set.
					if (UsercenterFragment.activity != null)
						UsercenterFragment.activity.setBitmap(bit);
					// The local file path saved under "avatar" is what onResume() decodes, so the
					// new avatar shows again on later visits (and on the Mine tab).
					spUtils.remove("icon");// 头像的地址
					spUtils.setValue("avatar", filePath);
					iv_Head.setImageBitmap(bit);
					Util.toastDialog(UserCenterPersonMessageActivity.this, "头像修改成功", R.drawable.success, Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(UserCenterPersonMessageActivity.this, "修改头像失败", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Dismisses the spinner first, then UIHelper shows a tip built from the Volley
				// error.
				Logger.d("ysyc map", "error");
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	/**
	 * 返回事件
	 */
	// 返回按钮
	@Override
	public void back(View view) {
		// Closes the screen with a slide transition instead of the default animation.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);

	}

	/**
	 * 
	 * 裁剪选中或拍摄的图片
	 * 
	 */
	private void startPhotoCrop(Uri uri) {
		// Requests a 1:1 crop scaled to 200 by 200 pixels; "return-data" false means the image is
		// written to the output URI, so the crop result is read from avatarFile and not from the
		// returned intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// getSelectFileUri() resets avatarFile before the crop screen opens; that new file is what
		// gets uploaded.
		intent.putExtra("output", getSelectFileUri());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	private Uri getSelectFileUri() {
		// With storage available, creates the avatar directory and names a new file
		// "avatar_<current millis>.jpg", so each crop gets its own file; without storage it shows
		// a toast and returns null.
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(saveDir);
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			return Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(getApplicationContext(), getString(R.string.check_sdcard_available), Toast.LENGTH_SHORT);
			return null;
		}
	}

	/** 使用照相机拍照获取图片的路径 */
	private Uri getCaptureFilePath() {
		// Same naming and storage check as getSelectFileUri(); this file receives the full camera
		// photo before it is cropped.
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(saveDir);
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			return Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(getApplicationContext(), getString(R.string.check_sdcard_available), Toast.LENGTH_SHORT);
			return null;
		}
	}

	@Override
	protected void onStop() {
		// Dismissing here removes the spinner when the screen leaves view; a queued upload still
		// runs and its listener dismisses the dialog again.
		if (null != pdDialog) {
			pdDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (null != pdDialog) {
			pdDialog.dismiss();
		}
		super.onDestroy();
	}

}
