/*
 * The fragment shows the user-centre page and lets a signed-in user replace their avatar. onResume
 * reads the "login" flag and profile fields from SharedPreferencesUtils and switches the header
 * between the signed-in and guest layouts. Every row shares one Click listener that dispatches by
 * view id, and most rows open their screen only when "login" is true, otherwise the login screen.
 * Tapping the head image opens a chooser. Gallery and camera results both pass through
 * onActivityResult into a crop activity, and a finished crop starts NetThread, which queues a
 * multipart upload of avatarFile.
 */
package com.rennolio.itaxer.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.InvoiceCardActivity;
import com.rennolio.itaxer.activity.LuckyRollerActivity;
import com.rennolio.itaxer.activity.MonthDarenListActivity;
import com.rennolio.itaxer.activity.MyAwardActivity;
import com.rennolio.itaxer.activity.MyIntegralActivity;
import com.rennolio.itaxer.activity.PersonMessageActivity;
import com.rennolio.itaxer.activity.SetActivity;
import com.rennolio.itaxer.activity.UcenterMyFeedbackListActivity;
import com.rennolio.itaxer.activity.UserCenterBoundTaxerResultActivity;
import com.rennolio.itaxer.activity.UserCenterCollectActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.activity.UserCenterPersonMessageActivity;
import com.rennolio.itaxer.activity.UserCenterReferActivity;
import com.rennolio.itaxer.activity.UserCenterSetActivity;
import com.rennolio.itaxer.activity.UserCenterTwoCodeActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.MultipartRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.share.OneKeyShareCallback;
import com.rennolio.itaxer.share.OnekeyShare;
import com.rennolio.itaxer.share.ShareContentCustomizeDemo;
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
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lint's newer-API warnings are suppressed for the whole class, so API-level checks on its calls
 * are not reported.
 */
@SuppressLint("NewApi")
public class MineFragment extends Fragment{
	/**
	 * Header banner: a tap opens the personal-message screen when signed in, otherwise the login
	 * screen.
	 */
	private RelativeLayout rl_banner;
	private ImageView iv_click_login;
	private ImageView iv_default;
	/**
	 * Shown only when signed in; guests see iv_default and iv_click_login in its place, so its
	 * click path (headIcon) is reached only by signed-in users.
	 */
	private CircularImage iv_Head;
	private TextView tv_grade_name;
	private TextView tv_account;
	private TextView tv_user_name;
	private TextView tv_my_integral;
	private TextView tv_my_award;
	private TextView tv_my_message;
	/**
	 * Shows "已绑定" or "未绑定" from the stored ifBinding flag; guests always get "未绑定".
	 */
	private TextView tv_binding_taxperson;
	// 收藏
	private RelativeLayout ucenter_layout_collect;
	//绑定税务人员
	private RelativeLayout ucenter_layout_bindingTaxPerson;
	// 发票卡
	private RelativeLayout ucenter_layout_Invoice_card;
	/**
	 * The four activity rows map in Click to the monthly list, lucky roller, two-code page and
	 * user settings, in that order.
	 */
	private RelativeLayout relative1;
	private RelativeLayout relative2;
	private RelativeLayout relative3;
	private RelativeLayout relative4;
	/**
	 * Preference store for the login flag and profile values; it is read again on every resume and
	 * every click, so changes made by other screens show up without extra wiring.
	 */
	private SharedPreferencesUtils sp;
	private boolean loginTag=false;
	/**
	 * The request codes only need to differ from each other.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;// 相机获取图片
	private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;// 从相册选择图片
	/**
	 * Only this result code leads to an upload; the other two just feed the crop step.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;// 裁剪结果
	/**
	 * Avatar-source chooser created by headIcon; OnPhotoClick dismisses it on every option, so it
	 * must exist before any option is tapped.
	 */
	private PopupWindow 			popupWindow=null;
	/**
	 * Each getCaptureFilePath or getSelectFileUri call points this at a new timestamped file; the
	 * upload and its success listener read whatever it holds at that moment.
	 */
	private File avatarFile;// 文件
	/**
	 * Progress dialog shown during the avatar upload; both response listeners dismiss it.
	 */
	private ProgressDialog pdDialog;// 进度条
	private EtaxApplication app;// 应用上下文
	/**
	 * Absolute path of the share image, filled in by initLogo before showShare hands it to
	 * OnekeyShare.
	 */
	private String logo=null;
	/**
	 * Full-screen login prompt built by LoginPopuptWindow; the iv_sure and iv_cancel branches in
	 * Click dismiss it and reset it to null, so each prompt is a fresh window.
	 */
	private PopupWindow remain_mPopupWindow = null;
	
	/**
	 * Rebuilt on every showShare call, so it holds only the last share configuration.
	 */
	public OnekeyShare oks=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment machinery adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.mine, container, false);
		init(view);
		return view;
	}

	/**
	 * Caches the application and preference helper, binds every header and row view, and gives
	 * each one a Click instance; Click holds no state, so separate instances behave the same.
	 */
	private void init(View view) {
		app = (EtaxApplication)getActivity().getApplication();
		sp = SharedPreferencesUtils.getSharedPreferencesUtil(getActivity());
		rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
		iv_click_login = (ImageView) view.findViewById(R.id.iv_click_login);
		iv_default = (ImageView) view.findViewById(R.id.iv_default);
		iv_Head = (CircularImage) view.findViewById(R.id.iv_login);
		tv_grade_name = (TextView) view.findViewById(R.id.tv_grade_name);
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_my_integral = (TextView) view.findViewById(R.id.tv_my_integral);
		tv_my_award = (TextView) view.findViewById(R.id.tv_my_award);
		tv_my_message = (TextView) view.findViewById(R.id.tv_my_message);
		tv_binding_taxperson = (TextView) view.findViewById(R.id.tv_binding_taxperson);
		ucenter_layout_collect = (RelativeLayout) view.findViewById(R.id.ucenter_layout_collect);
		ucenter_layout_bindingTaxPerson = (RelativeLayout) view.findViewById(R.id.ucenter_layout_bindingTaxPerson);
		ucenter_layout_Invoice_card = (RelativeLayout) view.findViewById(R.id.ucenter_layout_Invoice_card);
		relative1 = (RelativeLayout) view.findViewById(R.id.relative1);
		relative2 = (RelativeLayout) view.findViewById(R.id.relative2);
		relative3 = (RelativeLayout) view.findViewById(R.id.relative3);
		relative4 = (RelativeLayout) view.findViewById(R.id.relative4);
		tv_my_integral.setOnClickListener(new Click());
		tv_my_award.setOnClickListener(new Click());
		tv_my_message.setOnClickListener(new Click());
		rl_banner.setOnClickListener(new Click());
		ucenter_layout_bindingTaxPerson.setOnClickListener(new Click());
		ucenter_layout_Invoice_card.setOnClickListener(new Click());
		ucenter_layout_collect.setOnClickListener(new Click());
		relative1.setOnClickListener(new Click());
		relative2.setOnClickListener(new Click());
		relative3.setOnClickListener(new Click());
		relative4.setOnClickListener(new Click());
		iv_Head.setOnClickListener(new Click());
		// 旧版个人中心的页面：账号与头像、咨询记录、设置
		view.findViewById(R.id.ucenter_layout_relate_login).setOnClickListener(new Click());
		view.findViewById(R.id.ucenter_layout_request_record).setOnClickListener(new Click());
		view.findViewById(R.id.ucenter_layout_set).setOnClickListener(new Click());
	}

	@Override
	public void onResume() {
		super.onResume();
		// SDK统计
		MobclickAgent.onPageStart("我的");
		// Runs on every resume, so returning from login, logout or profile editing refreshes the
		// header without explicit callbacks.
		if (sp.getBoolean("login", false)) {
			iv_default.setVisibility(View.GONE);
			iv_click_login.setVisibility(View.GONE);
			iv_Head.setVisibility(View.VISIBLE);
			tv_grade_name.setVisibility(View.VISIBLE);
			tv_account.setVisibility(View.VISIBLE);
			tv_user_name.setVisibility(View.VISIBLE);
			tv_account.setText(sp.getString("phone_number"));
			tv_grade_name.setText(sp.getString("grade_name"));
			tv_user_name.setText(sp.getString("user_name"));
			// Falls back to the person_view drawable when no avatar path is stored or
			// BitmapUtil.getimage returns null for the stored path.
			if (!TextUtils.isEmpty(sp.getString("avatar"))) {
				Bitmap bit = BitmapUtil.getimage(sp
						.getString("avatar"));
				if (bit == null) {
					iv_Head.setImageResource(R.drawable.person_view);
				} else {
					iv_Head.setImageBitmap(bit);
				}
			} else {
				iv_Head.setImageResource(R.drawable.person_view);
			}
			if (sp.getBoolean("ifBinding", false)) {
				tv_binding_taxperson.setText("已绑定");
			} else {
				tv_binding_taxperson.setText("未绑定");
			}
		} else {
			iv_default.setVisibility(View.VISIBLE);
			iv_click_login.setVisibility(View.VISIBLE);
			iv_Head.setVisibility(View.GONE);
			tv_grade_name.setVisibility(View.GONE);
			tv_account.setVisibility(View.GONE);
			tv_user_name.setVisibility(View.GONE);
			// The guest branch ignores the stored ifBinding flag and always shows unbound.
			tv_binding_taxperson.setText("未绑定");
		}
	}

	@Override
	public void onPause() {
		// Ends page timing under the same name "我的" used in onResume, so the two calls bracket the
		// visible period.
		super.onPause();
		// SDK统计
		MobclickAgent.onPageEnd("我的");
	}
	/**
	 * 头像设置
	 */
	public void headIcon() {

		// Inflates the three-row chooser and shows it at the bottom of the window; iv_Head only
		// supplies the window to attach to. Rows map to OnPhotoClick tags 0 (gallery), 1 (camera)
		// and 2 (cancel).
		View viewPop = View.inflate(getActivity(),
				R.layout.user_center_head_select, null);
		popupWindow = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		viewPop.setFocusableInTouchMode(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setAnimationStyle(R.style.mystyle);
		popupWindow.update();
		popupWindow.showAtLocation(iv_Head, Gravity.BOTTOM, 0, 0);

		RelativeLayout user_center_user_photo_rl = (RelativeLayout) viewPop
				.findViewById(R.id.user_center_user_photo_rl);
		RelativeLayout ucenter_layout_collect_rl = (RelativeLayout) viewPop
				.findViewById(R.id.ucenter_layout_collect_rl);
		RelativeLayout user_center_cancel_rl = (RelativeLayout) viewPop
				.findViewById(R.id.user_center_cancel_rl);

		user_center_user_photo_rl.setOnClickListener(new OnPhotoClick(0));
		// The second row, despite its id, starts camera capture through tag 1.
		ucenter_layout_collect_rl.setOnClickListener(new OnPhotoClick(1));
		user_center_cancel_rl.setOnClickListener(new OnPhotoClick(2));

	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request chain: gallery (2) or camera (1) leads to crop, and crop (3) leads to upload.
		// Any result other than RESULT_OK ends the chain with no message.
		super.onActivityResult(requestCode, resultCode, data);
		// 回调后的处理工作
		if (requestCode == REQUEST_CODE_GETIMAGE_FROMSDCARD) {// 获取本地照片，然后调用裁剪接口
			// The picked image URI is taken from data, which is only read on RESULT_OK.
			if (resultCode == getActivity().RESULT_OK) {
				Uri uri = data.getData();
				startPhotoCrop(uri);
			}
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA
				&& resultCode == getActivity().RESULT_OK) {// 拍照成功之后，进行裁剪
			// The camera wrote to avatarFile through EXTRA_OUTPUT. The argument is evaluated
			// before startPhotoCrop calls getSelectFileUri, which moves avatarFile to a new file,
			// so the crop reads the photo and writes elsewhere.
			startPhotoCrop(Uri.fromFile(avatarFile));
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP
				&& resultCode == getActivity().RESULT_OK) {// 裁剪结果
			// Without a connection only a toast appears; the cropped file stays on disk but
			// nothing is uploaded.
			if (StringUtil.isConnect(getActivity())) {
				pdDialog = UIHelper.showProgressMessageDialog(getActivity(), "正在上传头像");
				// Tag 1 is the only value NetThread acts on.
				new NetThread(1).start();
			} else {
				Util.toastDialog(getActivity(), "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 图片上传成功监听器
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> uploadSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				// optInt with default -1 makes a missing or non-numeric code count as failure;
				// only 0 counts as success.
				if (jsonObj.optInt("code", -1) == 0) {
					// avatarFile is read at response time, so it is the crop output set by the
					// last getSelectFileUri call.
					String filePath = avatarFile.getAbsolutePath();
					Bitmap bit = BitmapUtil.getimage(filePath);
					// The stored path is what onResume loads into the head image on later visits.
					sp.setValue("avatar", filePath );
					iv_Head.setImageBitmap(bit);
					Util.toastDialog(getActivity(), "头像修改成功", R.drawable.success, Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(getActivity(), "修改头像失败", R.drawable.error, Toast.LENGTH_SHORT);
				}

			}
		};
	}

	/**
	 * 请求错误监听器
	 * 
	 * @return
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Dismisses the dialog first so a failed upload never leaves it on screen, then
				// leaves the user message to UIHelper.noNetworkTip.
				Logger.d("app map", "error");
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				UIHelper.noNetworkTip(getActivity(), error);
			}
		};
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoCrop(Uri uri) {
		// Asks the system crop activity for a 1:1 box scaled to a 200x200 image, written to a file
		// URI rather than returned in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// getSelectFileUri also replaces avatarFile, which is why the later upload reads the
		// cropped image; with no SD card it shows a toast and returns null.
		intent.putExtra("output", getSelectFileUri());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200); // 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * 获取裁剪之后的图片
	 * 
	 * @return
	 */
	private Uri getSelectFileUri() {
		Uri imageUri = null;
		// Builds a name like "avatar_<currentTimeMillis>.jpg" under HEAD_IMAGE_PATH; two calls in
		// the same millisecond would produce the same name.
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.HEAD_IMAGE_PATH;
			FileUtil.createSaveDir(saveDir);
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			imageUri = Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(getActivity(),
					getString(R.string.check_sdcard_available), Toast.LENGTH_SHORT);
		}
		return imageUri;
	}

	/**
	 * 获取照片
	 * 
	 * @return
	 */
	private Uri getCaptureFilePath() {
		Uri imageUri = null;
		// Same logic as getSelectFileUri, used as the camera's output target; its avatarFile value
		// lives only until the crop step replaces it.
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.HEAD_IMAGE_PATH;
			FileUtil.createSaveDir(saveDir);
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			imageUri = Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(getActivity(),
					getString(R.string.check_sdcard_available), Toast.LENGTH_SHORT);
		}
		return imageUri;
	}

	/**
	 * 选择照片按钮监听器
	 * 
	 */
	class OnPhotoClick implements View.OnClickListener {
		// 0:从手机相册选择照片 1:通过相机调取手机照片 2:取消
		private int tag;

		/**
		 * The tag picks the action in onClick; values other than 0, 1 and 2 do nothing and leave
		 * the popup open.
		 */
		public OnPhotoClick(int tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			switch (tag) {
			case 0:// 从手机相册选择照片
				// GET_CONTENT with CATEGORY_OPENABLE limits the picker to image content that can
				// be opened as a stream; its URI comes back under
				// REQUEST_CODE_GETIMAGE_FROMSDCARD.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_GETIMAGE_FROMSDCARD);
				popupWindow.dismiss();
				break;
			case 1:// 通过相机调取手机照片
				Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera save the full image to avatarFile, which is why
				// the camera branch of onActivityResult ignores data.
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT,
						getCaptureFilePath());
				startActivityForResult(intentPhoto,
						REQUEST_CODE_GETIMAGE_BYCAMERA);
				popupWindow.dismiss();
				break;
			case 2:// 取消照片选择,关闭对话框
				popupWindow.dismiss();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Builds the upload request off the UI thread and hands it to RequestManager's queue; the
	 * thread ends once the request is queued.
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
				// The stored server user id is the only form field sent with the image file.
				String user_id = sp.getString("userServerId");
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", user_id);
				// 上传成功的监听器
				Response.Listener<JSONObject> successListener = uploadSuccessListener();

				// 上传失败的监听器
				Response.ErrorListener errorListener = requestErrorListener();
				// 请求
				MultipartRequest request = new MultipartRequest(URLs.getURL(
						app.getDomain(), "/jsp/upload/file_upload_for_app.jsp"), successListener,
						errorListener, avatarFile, map);
				// 添加到请求队列
				RequestManager.addRequest(request);
			}

		}
	}

	/**
	 * Dispatches every click by view id. Most rows go to their screen when "login" is true and to
	 * the login screen otherwise; relative3, the settings row and the head image skip that check.
	 */
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.rl_banner) {
				if (sp.getBoolean("login", false)) {
					Intent intent = new Intent(getActivity(),
							PersonMessageActivity.class);
					startActivity(intent);
					// Each navigation applies the same in/out animation pair right after
					// startActivity so the transition replaces the default one.
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}else {
					loginActivity();
				}
				
			} else if (v.getId()==R.id.tv_my_integral) {
				if (sp.getBoolean("login", false)) {
					Intent intent = new Intent(getActivity(),
							MyIntegralActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}else {
					loginActivity();
				}
				
			} else if (v.getId()==R.id.tv_my_award) {
				if (sp.getBoolean("login", false)) {
					Intent intent = new Intent(getActivity(),
							MyAwardActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}else {
					loginActivity();
				}
				
			} else if (v.getId()==R.id.tv_my_message) {
				if (sp.getBoolean("login", false)) {
					Intent intent = new Intent(getActivity(),
							UcenterMyFeedbackListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}else {
					loginActivity();
				}
				
			} else if (v.getId()==R.id.ucenter_layout_bindingTaxPerson) {
				if (sp.getBoolean("login", false)) {
					Intent intent = new Intent(getActivity(),
							UserCenterBoundTaxerResultActivity.class);
					// Passes "0" as a string extra under "flag" to the binding-result screen.
					intent.putExtra("flag", "0");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}else {
					loginActivity();
				}
				
			} else if (v.getId()==R.id.ucenter_layout_Invoice_card) {
				if (sp.getBoolean("login", false)) {
					// 发票卡
					Intent intent = new Intent(getActivity(),
							InvoiceCardActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				} else {
					loginActivity();
				}

			} else if (v.getId()==R.id.ucenter_layout_collect) {
				if (sp.getBoolean("login", false)) {
					Intent intentCollect = new Intent(getActivity(),
							UserCenterCollectActivity.class);
					startActivity(intentCollect);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				} else {
					loginActivity();
				}
			} else if (v.getId()==R.id.relative1) {
				if (sp.getBoolean("login", false)) {
					Intent intent = new Intent(getActivity(),
							MonthDarenListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}else {
					loginActivity();
				}
				
			} else if (v.getId()==R.id.relative2) {
				if (sp.getBoolean("login", false)) {
					Intent intent = new Intent(getActivity(),
							LuckyRollerActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}else {
					loginActivity();
				}
				
			} else if (v.getId()==R.id.relative3) {
				// Opens without a login check (as does the settings row).
				Intent intent = new Intent(getActivity(),
						UserCenterTwoCodeActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in,
						R.anim.out);
			} else if (v.getId()==R.id.relative4) {
				if (sp.getBoolean("login", false)) {
					Intent intent = new Intent(getActivity(),
							UserCenterSetActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}else {
					loginActivity();
				}
				
			} else if (v.getId()==R.id.ucenter_layout_set) {
				// Opens settings with no login check and with the default transition.
				startActivity(new Intent(getActivity(), SetActivity.class));
			} else if (v.getId()==R.id.ucenter_layout_relate_login || v.getId()==R.id.ucenter_layout_request_record) {
				if (sp.getBoolean("login", false)) {
					// One shared branch picks the target by id: the account row opens the
					// personal-message page, the record row opens the consultation list.
					startActivity(new Intent(getActivity(), v.getId()==R.id.ucenter_layout_relate_login
							? UserCenterPersonMessageActivity.class : UserCenterReferActivity.class));
				} else {
					loginActivity();
				}
			} else if (v.getId()==R.id.iv_login) {
				// Reachable only while signed in, since iv_login is hidden for guests.
				headIcon();
			} else if (v.getId()==R.id.iv_sure) {
				// These ids live in the LoginPopuptWindow layout; confirming closes the prompt and
				// opens the login screen.
				remain_mPopupWindow.dismiss();
				remain_mPopupWindow = null;
				Intent intent = new Intent(getActivity(),
						UserCenterLoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in, R.anim.out);
			} else if (v.getId()==R.id.iv_cancel) {
				remain_mPopupWindow.dismiss();
				remain_mPopupWindow = null;
			}

		}

	}
	/**
	 * 登录activity
	 */
	private void loginActivity() {
		// Shared fallback for every guarded row; it starts the login screen with the fragment's
		// usual animation.
		Intent intent = new Intent(getActivity(),
				UserCenterLoginActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**
	 * 弹出登录对话框
	 */
	private void LoginPopuptWindow() {
		// Builds a full-screen prompt over a half-transparent background whose two buttons are
		// handled by the iv_sure and iv_cancel branches of Click.
		View popupWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.remain_login_pop, null);
		remain_mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		remain_mPopupWindow.setOutsideTouchable(false);
		remain_mPopupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_transparent));
		remain_mPopupWindow.setBackgroundDrawable(color);
		ImageView iv_sure = (ImageView) popupWindow.findViewById(R.id.iv_sure);
		ImageView iv_cancel = (ImageView) popupWindow
				.findViewById(R.id.iv_cancel);
		iv_sure.setOnClickListener(new Click());
		iv_cancel.setOnClickListener(new Click());
		remain_mPopupWindow.showAtLocation(popupWindow, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * Makes sure the logo file exists, starts ShareSDK, then configures OnekeyShare with title,
	 * image path, text, link, silent mode and both callbacks before showing it.
	 */
	private void showShare(boolean silent, String platform) {
		initLogo();
		ShareSDK.initSDK(getActivity());
		oks = new OnekeyShare();
		// 分享标题
		oks.setTitle("e税通,邀请您");
		// 分享文件路径
		oks.setImagePath(logo);
		// 分享文本内容
		oks.setText("查询发票，获积分，抽大奖，还有专属票夹，管理发票随心所欲！");
		// 分享url地址
		oks.setUrl("http://share.example/app/jilin/changchun/download.html");
		oks.setSilent(silent);
		// 监听回调活动
		oks.setCallback(new OneKeyShareCallback(getActivity()));
		// 指令回调活动
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(getActivity());
	}
	/**
	 * 初始化logo
	 */
	private void initLogo(){
		// Writes the app icon once as etax.png under ETAXER_PATH; later calls reuse the existing
		// file. Failures are only printed, and logo is set either way.
		String logoDir = Contant.ETAXER_PATH;
		FileUtil.createSaveDir(logoDir);
		logo=logoDir+"/etax.png";
		File file=new File(logo);
		 // 如果不存在,就用drawable里的添加一个
        if (!file.exists()) {
            try {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(
                        getResources(), R.drawable.app_icon);
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                pic.compress(CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the SDK that showShare started when the fragment's view is torn down.
		ShareSDK.stopSDK(getActivity());
	}
}
