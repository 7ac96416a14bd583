/*
 * Shows the user-center screen and routes each tapped row either to the login screen or to its
 * feature screen, depending on the static login flag tag (0 logged out, 1 logged in). The header
 * area is rebuilt from shared-preference values (name, telephone, avatar path, binding state) in
 * onResume and in onActivityResult when login returns, and is reset to a logged-out header when
 * settings returns result code 8. A logged-in user can tap the avatar to pick a gallery image or
 * take a photo. Either image goes through a square crop into a fresh avatarFile, which NetThread
 * uploads as a multipart request. On a success code the file path is stored under "icons", so
 * later header rebuilds decode that file.
 */
package com.rennolio.itaxer.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.UcenterMyFeedbackListActivity;
import com.rennolio.itaxer.activity.UserCenterBoundTaxerResultActivity;
import com.rennolio.itaxer.activity.UserCenterCollectActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.activity.UserCenterPersonMessageActivity;
import com.rennolio.itaxer.activity.UserCenterReferActivity;
import com.rennolio.itaxer.activity.UserCenterSetActivity;
import com.rennolio.itaxer.activity.UserCenterSetBoundActivity;
import com.rennolio.itaxer.activity.UserCenterSetSuggestFeedbackActivity;
import com.rennolio.itaxer.activity.UserCenterTwoCodeActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.MultipartRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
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

public class UsercenterFragment extends Fragment {
	private RelativeLayout rlUser;
	private RelativeLayout rl_Collect;
	private RelativeLayout rl_MyOrder;
	private RelativeLayout rl_RequestRecord;
	private RelativeLayout rl_MyFeedBack;

	private RelativeLayout rl_Twocode;
	private RelativeLayout rl_Set;
	private RelativeLayout rl_BoundTaxer;
	private RelativeLayout rl_SuggestFeekback;

	private RelativeLayout rlMyFeedback;

	private TextView tv_BindTaxPerson;
	private View view;
	private TextView tv_Name;
	private TextView tv_Code;
	private CircularImage iv_HeadIcon;

	/**
	 * Login flag shared by every instance and both listener classes: 0 sends most taps to the
	 * login screen, 1 opens the feature screens. onResume and the login results set it to 1; only
	 * the settings result 8 sets it back to 0.
	 */
	public static int tag;

	private PopupWindow remain_mPopupWindow;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Set in initView to the most recently created instance, so other code can reach the fragment
	 * statically.
	 */
	public static UsercenterFragment activity = null;
	private PopupWindow popupWindow;
	private SharedPreferencesUtils spUtils;
	private String icons;
	private Bitmap bitmap;
	/**
	 * Request codes for the avatar flow. Code 2 is the gallery pick and code 1 is the camera
	 * capture; both lead to a crop. Code 3 is the crop itself, whose OK result triggers the upload.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;
	private ProgressDialog pdDialog;
	/**
	 * Target file of the camera capture and then of the crop output. getCaptureFilePath and
	 * getSelectFileUri each replace it with a new timestamped file, so after a crop it points at
	 * the cropped image that is uploaded and saved.
	 */
	private File avatarFile;
	private EtaxApplication app;
	private String user_id;
	private String access_token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.ucenter_layout, container, false);
		initView(view);
		return view;
	}

	public void initView(View view) {
		// Token and server id are read once here; NetThread rereads user_id because the user may
		// log in after this view is built.
		app = (EtaxApplication) getActivity().getApplication();
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getActivity());
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");

		activity = this;
		rlUser = (RelativeLayout) view
				.findViewById(R.id.ucenter_layout_relate_login);
		rl_Collect = (RelativeLayout) view
				.findViewById(R.id.ucenter_layout_collect);
		rl_MyOrder = (RelativeLayout) view
				.findViewById(R.id.ucenter_layout_Order);
		rl_MyFeedBack = (RelativeLayout) view
				.findViewById(R.id.ucenter_layout_myfeedback);
		rl_RequestRecord = (RelativeLayout) view
				.findViewById(R.id.ucenter_layout_request_record);

		rl_Twocode = (RelativeLayout) view.findViewById(R.id.ucenter_layout_code);
		rlMyFeedback = (RelativeLayout) view.findViewById(R.id.ucenter_layout_myfeedback);

		rl_BoundTaxer = (RelativeLayout) view
				.findViewById(R.id.ucenter_layout_bindingTaxPerson);

		rl_Set = (RelativeLayout) view.findViewById(R.id.ucenter_layout_set);

		rl_SuggestFeekback = (RelativeLayout) view
				.findViewById(R.id.user_center_set_suggestfeedback);

		// Click holds no state and dispatches on the view id, so a separate instance per row
		// behaves the same as a shared one.
		rlUser.setOnClickListener(new Click());
		rl_Collect.setOnClickListener(new Click());
		rl_MyOrder.setOnClickListener(new Click());
		rl_MyFeedBack.setOnClickListener(new Click());
		rl_RequestRecord.setOnClickListener(new Click());

		rl_Twocode.setOnClickListener(new Click());
		rl_BoundTaxer.setOnClickListener(new Click());
		rl_Set.setOnClickListener(new Click());
		rl_SuggestFeekback.setOnClickListener(new Click());
		// rlMyFeedback and rl_MyFeedBack are looked up with the same id, so this call sets the
		// listener on the same view again.
		rlMyFeedback.setOnClickListener(new Click());
	}

	/**
	 * Dispatches a click by view id. Most rows open the login screen with request code 6 when tag
	 * is 0, and otherwise start their own screen; the results come back through onActivityResult.
	 */
	class Click implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ucenter_layout_relate_login:
				if (tag == 0) {
					Intent intentLogin = new Intent(getActivity(),
							UserCenterLoginActivity.class);
					// Request code 6 marks a login launch. Result code 6 is handled as a
					// successful login, and RESULT_CANCELED is handled by checking for a stored
					// telephone.
					startActivityForResult(intentLogin, 6);
				} else {
					Intent intentPersonMessage = new Intent(getActivity(),
							UserCenterPersonMessageActivity.class);
					startActivity(intentPersonMessage);
				}
				getActivity().overridePendingTransition(R.anim.in, R.anim.out);
				break;
			case R.id.ucenter_layout_collect:
				if (tag == 0) {
					Intent intentLogin = new Intent(getActivity(),
							UserCenterLoginActivity.class);
					startActivityForResult(intentLogin, 6);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				} else {
					Intent intentCollect = new Intent(getActivity(),
							UserCenterCollectActivity.class);
					startActivity(intentCollect);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}
				break;
			case R.id.ucenter_layout_myfeedback:
				if (tag == 0) {
					Intent intentLogin = new Intent(getActivity(),
							UserCenterLoginActivity.class);
					startActivityForResult(intentLogin, 6);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				} else {
					Intent feedbackIntent = new Intent(getActivity(),
							UcenterMyFeedbackListActivity.class);
					feedbackIntent.putExtra("flag", 3);
					startActivity(feedbackIntent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}
				break;
			case R.id.ucenter_layout_request_record:
				if (tag == 0) {
					Intent intentLogin = new Intent(getActivity(),
							UserCenterLoginActivity.class);
					startActivityForResult(intentLogin, 6);
				} else if (tag == 1) {
					// When logged in, the record screen opens only while the main activity's
					// header shows the personal-center title. The transition call after this
					// branch runs even when nothing was started.
					if (MainActivity.activity.mHeaderTitle.getText().equals(
							"个人中心")) {
						Intent intentRefer = new Intent(getActivity(),
								UserCenterReferActivity.class);
						startActivity(intentRefer);
					}
				}
				getActivity().overridePendingTransition(R.anim.in, R.anim.out);
				break;
			case R.id.ucenter_layout_set:
				if (tag == 0) {
					Intent intentLogin = new Intent(getActivity(),
							UserCenterLoginActivity.class);
					startActivityForResult(intentLogin, 6);
				} else {
					Intent intentSet = new Intent(getActivity(),
							UserCenterSetActivity.class);
					// Settings is launched for a result; result code 8 back from it is handled as
					// a logout.
					startActivityForResult(intentSet, 8);
				}
				getActivity().overridePendingTransition(R.anim.in, R.anim.out);
				break;
			// Reached only from iv_HeadIcon, which gets this listener after a logged-in header has
			// been inflated. The popup's three rows map to OnPhotoClick 0 (gallery), 1 (camera)
			// and 2 (cancel).
			case R.id.ucenter_layout_head_picture:
				if (tag == 1) {
					View view = View.inflate(getActivity(),
							R.layout.user_center_head_select, null);
					popupWindow = new PopupWindow(view,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, true);

					popupWindow.setOutsideTouchable(false);
					popupWindow.setFocusable(true);
					view.setFocusableInTouchMode(true);
					popupWindow.setBackgroundDrawable(new PaintDrawable());
					popupWindow.setAnimationStyle(R.style.mystyle);
					popupWindow.update();
					// The popup is anchored to the tapped avatar view and shown at the bottom of
					// its window.
					popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					RelativeLayout user_center_user_photo_rl = (RelativeLayout) view
							.findViewById(R.id.user_center_user_photo_rl);
					RelativeLayout ucenter_layout_collect_rl = (RelativeLayout) view
							.findViewById(R.id.ucenter_layout_collect_rl);
					RelativeLayout user_center_cancel_rl = (RelativeLayout) view
							.findViewById(R.id.user_center_cancel_rl);
					user_center_user_photo_rl
							.setOnClickListener(new OnPhotoClick(0));
					ucenter_layout_collect_rl
							.setOnClickListener(new OnPhotoClick(1));
					user_center_cancel_rl
							.setOnClickListener(new OnPhotoClick(2));
				}
				break;
			case R.id.ucenter_layout_code:
				if (tag == 1) {
					Intent intentTwoCode = new Intent(getActivity(),
							UserCenterTwoCodeActivity.class);
					startActivity(intentTwoCode);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				} else {
					Intent intentLogin = new Intent(getActivity(),
							UserCenterLoginActivity.class);
					startActivityForResult(intentLogin, 6);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}
				break;
			case R.id.ucenter_layout_bindingTaxPerson:
				if (tag == 1) {
					// With no stored telephone, a reminder popup is shown instead; its confirm
					// button opens the bound-setting screen with flag "1". With a telephone, the
					// result screen opens with flag "0".
					String userTelephone = spUtils.getString("userTelephone");
					if (TextUtils.isEmpty(userTelephone)) {
						BindingPopuptWindow();
					} else {
						Intent intentBound = new Intent(getActivity(),
								UserCenterBoundTaxerResultActivity.class);
						intentBound.putExtra("flag", "0");
						startActivity(intentBound);
						getActivity().overridePendingTransition(R.anim.in,
								R.anim.out);
					}
				} else {
					Intent intentLogin = new Intent(getActivity(),
							UserCenterLoginActivity.class);
					startActivityForResult(intentLogin, 6);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}
				break;
			case R.id.user_center_set_suggestfeedback:
				if (tag == 1) {
					Intent intent = new Intent(getActivity(),
							UserCenterSetSuggestFeedbackActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				} else {
					Intent intentLogin = new Intent(getActivity(),
							UserCenterLoginActivity.class);
					startActivityForResult(intentLogin, 6);
					getActivity().overridePendingTransition(R.anim.in,
							R.anim.out);
				}
				break;
			// iv_sure and iv_cancel belong to the reminder popup built by BindingPopuptWindow,
			// which wires them to Click. Both dismiss the popup and clear the field, so the next
			// reminder builds a fresh window.
			case R.id.iv_sure:
				remain_mPopupWindow.dismiss();
				remain_mPopupWindow = null;
				Intent intentBound = new Intent(getActivity(),
						UserCenterSetBoundActivity.class);
				intentBound.putExtra("flag", "1");
				startActivity(intentBound);
				getActivity().overridePendingTransition(R.anim.in, R.anim.out);
				break;
			case R.id.iv_cancel:
				remain_mPopupWindow.dismiss();
				remain_mPopupWindow = null;
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The binding label is found through the activity's view hierarchy, not through this
		// fragment's header. The header is rebuilt only when a user name is stored; otherwise the
		// current header and tag stay as they are.
		tv_BindTaxPerson = (TextView) getActivity().findViewById(
				R.id.tv_binding_taxperson);
		if (!TextUtils.isEmpty(spUtils.getString("userName", ""))) {
			// Old header children are removed before the new one is added, so repeated resumes
			// replace the header instead of stacking copies.
			rlUser.removeAllViews();
			View viewHead = getActivity().getLayoutInflater().inflate(
					R.layout.user_login_success_head_view, null);
			rlUser.addView(viewHead);
			iv_HeadIcon = (CircularImage) viewHead
					.findViewById(R.id.ucenter_layout_head_picture);
			String icons = spUtils.getString("icons", "");

			if (!TextUtils.isEmpty(icons)) {
				// The stored path is the avatar file saved after a successful upload.
				Bitmap bit = BitmapFactory.decodeFile(icons);
				iv_HeadIcon.setImageBitmap(bit);
			}
			tv_Name = (TextView) viewHead.findViewById(R.id.user_center_name);
			tv_Code = (TextView) viewHead.findViewById(R.id.user_center_code);
			tv_Name.setText(spUtils.getString("userName", ""));
			// Names longer than 13 characters are cut. For example, a 20-character name shows its
			// first 13 characters plus "...", 16 characters in all.
			if (tv_Name.getText().length() > 13) {
				tv_Name.setText(tv_Name.getText().toString().substring(0, 13)
						+ "...");
			}
			tv_Code.setText(spUtils.getString("userTelephone", ""));
			if (spUtils.getBoolean("ifBinding", false)) {
				tv_BindTaxPerson.setText("已绑定");
			} else {
				tv_BindTaxPerson.setText("未绑定");
			}
			tag = 1;
			// The avatar listener is attached only here and in the canceled-login branch, because
			// the head-picture case in Click needs this freshly inflated view.
			iv_HeadIcon.setOnClickListener(new Click());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login succeeded: rebuilds the header from the values login stored, in the same way as
		// onResume. No avatar listener is attached here; the resume that follows the returned
		// result attaches it when a user name is stored.
		if (requestCode == 6 && resultCode == 6) {
			tag = 1;
			tv_BindTaxPerson = (TextView) getActivity().findViewById(
					R.id.tv_binding_taxperson);
			rlUser.removeAllViews();
			View viewHead = getActivity().getLayoutInflater().inflate(
					R.layout.user_login_success_head_view, null);
			rlUser.addView(viewHead);
			tv_Name = (TextView) viewHead.findViewById(R.id.user_center_name);
			tv_Code = (TextView) viewHead.findViewById(R.id.user_center_code);
			iv_HeadIcon = (CircularImage) viewHead
					.findViewById(R.id.ucenter_layout_head_picture);
			icons = spUtils.getString("icons", ""); // 得到icons
			if (!TextUtils.isEmpty(icons)) {
				Bitmap bit = BitmapFactory.decodeFile(icons);
				Log.i("Tag", "====" + bit);
				iv_HeadIcon.setImageBitmap(bit);
			}
			tv_Name.setText(spUtils.getString("userName", ""));
			if (tv_Name.getText().length() > 13) {
				tv_Name.setText(tv_Name.getText().toString().substring(0, 13)
						+ "...");
			}
			tv_Code.setText(spUtils.getString("userTelephone", ""));
			if (spUtils.getBoolean("ifBinding", false)) {
				tv_BindTaxPerson.setText("已绑定");
			} else {
				tv_BindTaxPerson.setText("未绑定");
			}
		}
		// A canceled login screen still counts as logged in when a telephone is already stored,
		// and the header is rebuilt the same way.
		if (requestCode == 6 && resultCode == Activity.RESULT_CANCELED) {
			if (!TextUtils
					.isEmpty(spUtils.getString("userTelephone", ""))) {
				tag = 1;
				rlUser.removeAllViews();
				View viewHead = getActivity().getLayoutInflater().inflate(
						R.layout.user_login_success_head_view, null);
				rlUser.addView(viewHead);
				tv_BindTaxPerson = (TextView) getActivity().findViewById(
						R.id.tv_binding_taxperson);
				iv_HeadIcon = (CircularImage) viewHead
						.findViewById(R.id.ucenter_layout_head_picture);
				tv_Name = (TextView) viewHead
						.findViewById(R.id.user_center_name);
				tv_Code = (TextView) viewHead
						.findViewById(R.id.user_center_code);
				tv_Name.setText(spUtils.getString("userName", ""));
				if (tv_Name.getText().length() > 13) {
					tv_Name.setText(tv_Name.getText().toString()
							.substring(0, 13)
							+ "...");
				}
				tv_Code.setText(spUtils.getString("userTelephone", ""));
				if (spUtils.getBoolean("ifBinding", false)) {
					tv_BindTaxPerson.setText("已绑定");
				} else {
					tv_BindTaxPerson.setText("未绑定");
				}
				tag = 1;
				iv_HeadIcon.setOnClickListener(new Click());
			}
		}
		// Settings reported a logout: the flag and header go back to the logged-out state.
		// tv_BindTaxPerson is the label found during an earlier resume or login result.
		if (requestCode == 8 && resultCode == 8) {
			tag = 0;
			rlUser.removeAllViews();
			View viewUnLoginHead = getActivity().getLayoutInflater().inflate(
					R.layout.user_unlogin_head_view, null);
			rlUser.addView(viewUnLoginHead);
			tv_BindTaxPerson.setText("未绑定");
		}

		// Gallery pick: the returned content uri is handed to the crop step.
		if (requestCode == REQUEST_CODE_GETIMAGE_FROMSDCARD) {
			if (resultCode == getActivity().RESULT_OK) {
				Uri uri = data.getData();
				startPhotoCrop(uri);
			}
		}

		// Camera capture: getCaptureFilePath set avatarFile before the camera started, so the
		// photo is read from that file. The crop then writes to a newer file.
		if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA
				&& resultCode == getActivity().RESULT_OK) {
			startPhotoCrop(Uri.fromFile(avatarFile));
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP
				&& resultCode == getActivity().RESULT_OK) {
			// Crop done: an upload needs both connectivity and a crop target file. The
			// non-cancelable spinner is dismissed by either upload listener, or by onStop or
			// onDestroy.
			if (StringUtil.isConnect(getActivity())) {
				if (avatarFile != null) {
					pdDialog = new ProgressDialog(getActivity());
					pdDialog.setMessage("正在上传头像  ");
					pdDialog.setCancelable(false);
					pdDialog.setIndeterminate(false);
					pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdDialog.show();
					// Tag 1 is the only value NetThread.run acts on. The NetThread object is used
					// only as the Runnable of this new thread.
					new Thread(new NetThread(1)).start();
				} else {
					Util.toastDialog(getActivity(), "图片裁剪失败，请重新拍照",
							R.drawable.error, Toast.LENGTH_SHORT);
				}
			} else {
				Util.toastDialog(getActivity(), "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Builds and queues the avatar upload off the main thread. Its tag field hides the outer
	 * static login flag and only selects the request type.
	 */
	class NetThread extends Thread {
		private int tag = 0;
		Message msg = new Message();

		private NetThread(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			super.run();
			// Reread at upload time so an id stored after initView ran is used.
			user_id = spUtils.getString("userServerId");
			 if (tag == 1) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", user_id);
					// Sends avatarFile as the file part, with user_id as a form field, to the
					// upload page on the application's domain.
					MultipartRequest request = new MultipartRequest(URLs.getURL(app.getDomain(), "/jsp/upload/file_upload_for_app.jsp"), uploadSuccessListener(),
							requestErrorListener(), avatarFile, map);
					RequestManager.addRequest(request);
			}
		}
	}

	/**
	 * 头像编辑成功
	 */
	private Response.Listener<JSONObject> uploadSuccessListener() {
		// The server reports success with code 0. A response without a code reads as -1 and is
		// shown as a failure.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				if (jsonObj.optInt("code", -1) == 0) {
					// Saving the path under "icons" lets later header rebuilds decode the new
					// avatar from disk.
					String filePath = avatarFile.getAbsolutePath();
					Bitmap bit = BitmapUtil.getimage(filePath);
					iv_HeadIcon.setImageBitmap(bit);
					spUtils.setValue("icons", filePath);
					iv_HeadIcon.setImageBitmap(bit);
					Util.toastDialog(getActivity(), "修改头像成功",
							R.drawable.success, Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(getActivity(), "修改头像失败",
							R.drawable.error, Toast.LENGTH_SHORT);
				}
			}

		};
	}

	/**
	 * Network or server errors close the spinner and pass the error to the shared no-network tip.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				UIHelper.noNetworkTip(getActivity(), error);
			}
		};
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 200 by 200 pixels. Because "return-data" is
	 * false, the result is written to the file uri from getSelectFileUri rather than returned in
	 * the intent.
	 */
	private void startPhotoCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", getSelectFileUri());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);

		intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);// 黑边
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * Creates the save directory and a new file named with the current milliseconds, for example
	 * avatar_123.jpg. Without an SD card it shows a toast and returns null, and avatarFile keeps
	 * its previous value.
	 */
	private Uri getSelectFileUri() {
		Uri uri = null;
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(saveDir);
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			uri = Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(getActivity(),
					getString(R.string.check_sdcard_available),
					Toast.LENGTH_SHORT);
		}
		return uri;
	}

	/**
	 * Same as getSelectFileUri; the file it creates becomes the camera's output target.
	 */
	private Uri getCaptureFilePath() {
		Uri uri = null;
		if (FileUtil.isSdcardAvailable()) {
			String saveDir = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(saveDir);
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			uri = Uri.fromFile(avatarFile);
		} else {
			UIHelper.ToastMessage(getActivity(),
					getString(R.string.check_sdcard_available),
					Toast.LENGTH_SHORT);
		}
		return uri;
	}

	/**
	 * Handles a row of the avatar popup, selected by the constructor value. Every case dismisses
	 * the popup.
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
				// The picked image returns under request code 2 and is then cropped.
				startActivityForResult(intent, REQUEST_CODE_GETIMAGE_FROMSDCARD);
				popupWindow.dismiss();
				break;
			case 1:
				Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT,
						getCaptureFilePath());

				startActivityForResult(intentPhoto,
						REQUEST_CODE_GETIMAGE_BYCAMERA);
				popupWindow.dismiss();
				break;
			case 2:
				popupWindow.dismiss();
				break;
			}
		}
	}

	/**
	 * Shows a full-screen, half-transparent reminder whose two buttons are dispatched by Click.
	 * The local view named popupWindow hides the field of the same name.
	 */
	private void BindingPopuptWindow() {
		View popupWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.remain_bound_telephone, null);
		remain_mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		remain_mPopupWindow.setOutsideTouchable(false);
		remain_mPopupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		ColorDrawable color = new ColorDrawable(getResources().getColor(
				R.color.half_transparent));
		remain_mPopupWindow.setBackgroundDrawable(color);
		ImageView iv_sure = (ImageView) popupWindow.findViewById(R.id.iv_sure);
		ImageView iv_cancel = (ImageView) popupWindow
				.findViewById(R.id.iv_cancel);
		iv_sure.setOnClickListener(new Click());
		iv_cancel.setOnClickListener(new Click());
		remain_mPopupWindow.showAtLocation(popupWindow, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onStop() {
		// The progress dialog is closed when the fragment stops, so it does not stay on screen
		// while the upload callbacks have not yet arrived.
		if (pdDialog != null) {
			pdDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (pdDialog != null) {
			pdDialog.dismiss();
		}
		super.onDestroy();
	}
}
