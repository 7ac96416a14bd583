/*
 * Exercises the two profile screens and the password change. The cases are picking or shooting an
 * avatar and cropping it, saving a new name and a phone confirmed by SMS code, a recreation while
 * the camera is open, the older screen's rename and phone binding, and the old/new password
 * checks. Gallery, camera and crop results are played back by hand with receiveResult, after a PNG
 * has been written to the path each intent names. Checks read the preferences and, for avatars,
 * the bytes the server serves back.
 */
package com.rennolio.itaxer.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.PersonMessageActivity;
import com.rennolio.itaxer.activity.UserCenterChangeNameActivity;
import com.rennolio.itaxer.activity.UserCenterLoginActivity;
import com.rennolio.itaxer.activity.UserCenterPersonMessageActivity;
import com.rennolio.itaxer.activity.UserCenterSetBoundActivity;
import com.rennolio.itaxer.activity.UserCenterSetChangePasswordActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The two profile screens (name, phone, avatar, bound phone) and changing the password. */
public class ProfileTest extends UserTestBase {

	@Test
	public void personMessageSavesNameNewPhoneAndAvatar() throws Exception {
		loggedIn("1002", "13900000002");
		MainActivity main = mineTab();
		// The banner opens PersonMessageActivity; the head view opens a popup whose photo row
		// starts a gallery pick for result.
		main.findViewById(R.id.rl_banner).performClick();
		PersonMessageActivity pm = follow(main, PersonMessageActivity.class);
		click(pm, R.id.iv_headView);
		popup().getContentView().findViewById(R.id.user_center_user_photo_rl).performClick();
		Intent pick = shadowOf(pm).getNextStartedActivityForResult().intent;
		File picked = File.createTempFile("picked", ".png");
		writePng(picked.getPath());
		// A file URI comes back as the picked image, and the screen is then expected to start a
		// crop intent whose EXTRA_OUTPUT names the cropped file.
		shadowOf(pm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(pm).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		String cropped = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The crop output is written before its result is delivered, so the path holds an image to
		// save and upload.
		writePng(cropped);
		shadowOf(pm).receiveResult(crop, Activity.RESULT_OK, null);

		// An empty name is refused before the phone change is looked at.
		type(pm, R.id.et_name, "");
		press(pm, "保存");
		assertEquals("请输入昵称", toast());
		type(pm, R.id.et_name, "王五");
		type(pm, R.id.et_telephone, "13600000004");
		// A new phone triggers an SMS code and a popup; the wait polls until the newest popup has
		// the code field.
		press(pm, "保存");
		String code = smsCode("13600000004");
		waitFor(() -> popup().getContentView().findViewById(R.id.et_checkcode) != null);
		View pop = popup().getContentView();
		((EditText) pop.findViewById(R.id.et_checkcode)).setText(code.equals("123456") ? "654321" : "123456");
		// A wrong code keeps the popup open; the right one saves name, phone and avatar and
		// finishes the screen.
		pop.findViewById(R.id.iv_sure).performClick();
		assertEquals("验证码不正确", toast());
		((EditText) pop.findViewById(R.id.et_checkcode)).setText(code);
		pop.findViewById(R.id.iv_sure).performClick();
		waitFor(pm::isFinishing);
		assertEquals("王五", sp().getString("user_name"));
		assertEquals("13600000004", sp().getString("phone_number"));
		assertEquals(cropped, sp().getString("avatar"));
		// The server serves the uploaded avatar under user id 1002, byte for byte the PNG that was
		// written.
		assertArrayEquals(PNG, fetch(server.domain() + "/upload/avatar/1002_avatar.jpg"));
	}

	@Test
	public void personMessageTakesAPhotoAcrossARecreation() throws Exception {
		// the screen is destroyed and recreated while the camera is open, then the photo returns
		loggedIn("1002", "13900000002");
		MainActivity main = mineTab();
		main.findViewById(R.id.rl_banner).performClick();
		// Building the activity through a controller from the started intent, rather than with
		// follow, gives access to recreate().
		ActivityController<PersonMessageActivity> c = Robolectric.buildActivity(PersonMessageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		click(c.get(), R.id.iv_headView);
		// This row starts the camera with an EXTRA_OUTPUT naming the photo file.
		popup().getContentView().findViewById(R.id.ucenter_layout_collect_rl).performClick();
		Intent shot = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		String photo = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		writePng(photo);
		// recreate destroys and rebuilds the activity. The crop that follows must still point at
		// the photo path, so the path has to outlive the rebuild.
		c.recreate();
		shadowOf(c.get()).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData().getPath());
	}

	@Test
	public void personMessageSavesTheNameAfterTheCameraIsCancelled() {
		loggedIn("1002", "13900000002");
		MainActivity main = mineTab();
		main.findViewById(R.id.rl_banner).performClick();
		PersonMessageActivity pm = follow(main, PersonMessageActivity.class);
		click(pm, R.id.iv_headView);
		popup().getContentView().findViewById(R.id.ucenter_layout_collect_rl).performClick();
		// A cancelled camera result starts no crop, and saving the name must still work.
		shadowOf(pm).receiveResult(shadowOf(pm).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		type(pm, R.id.et_name, "王五");
		press(pm, "保存");
		waitFor(pm::isFinishing);
		assertEquals("王五", sp().getString("user_name"));
	}

	@Test
	public void olderProfileUploadsAvatarRenamesAndBindsPhone() throws Exception {
		loggedIn("1002", "13900000002");
		MainActivity main = mineTab();
		main.findViewById(R.id.ucenter_layout_relate_login).performClick();
		UserCenterPersonMessageActivity ucp = follow(main, UserCenterPersonMessageActivity.class);
		// Before any change, the older screen shows a default name built from id 1002 and marks
		// the phone as unbound.
		assertEquals("user1002", ucp.tv_Name.getText().toString());
		assertEquals("未绑定", ((TextView) ucp.findViewById(R.id.tv_binding_telephone)).getText().toString());
		press(ucp, "head Icon");
		popup().getContentView().findViewById(R.id.ucenter_layout_collect_rl).performClick();
		Intent shot = shadowOf(ucp).getNextStartedActivityForResult().intent;
		writePng(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(ucp).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(ucp).getNextStartedActivityForResult().intent;
		// The key "output" is the value of MediaStore.EXTRA_OUTPUT.
		String cropped = ((Uri) crop.getParcelableExtra("output")).getPath();
		writePng(cropped);
		shadowOf(ucp).receiveResult(crop, Activity.RESULT_OK, null);
		// On this screen the avatar uploads right after the crop, with no save press.
		waitForToast("头像修改成功");
		assertEquals(cropped, sp().getString("avatar"));
		assertArrayEquals(PNG, fetch(server.domain() + "/upload/avatar/1002_avatar.jpg"));

		press(ucp, "change Name");
		UserCenterChangeNameActivity rename = follow(ucp, UserCenterChangeNameActivity.class);
		type(rename, R.id.et_name, "");
		press(rename, "register");
		assertEquals("请填写姓名", toast());
		type(rename, R.id.et_name, "赵六");
		press(rename, "register");
		waitFor(rename::isFinishing);
		// Renaming updates both the older screen's name view and the stored user_name.
		assertEquals("赵六", ucp.tv_Name.getText().toString());
		assertEquals("赵六", sp().getString("user_name"));

		press(ucp, "binding Telephone");
		UserCenterSetBoundActivity bind = follow(ucp, UserCenterSetBoundActivity.class);
		// A number that is too short fails the format check before any request is made.
		type(bind, R.id.user_center_boundphone_telephonenumber_et, "1350000");
		press(bind, "获取验证码");
		assertEquals("您填写的手机格式不正确", toast());
		type(bind, R.id.user_center_boundphone_telephonenumber_et, "13500000005");
		click(bind, R.id.user_center_get_check_code);
		String code = smsCode("13500000005");
		type(bind, R.id.user_center_boundphone_checkcode_et, code.equals("123456") ? "654321" : "123456");
		press(bind, "bound");
		waitForToast("无效的验证码");
		type(bind, R.id.user_center_boundphone_checkcode_et, code);
		press(bind, "bound");
		waitFor(bind::isFinishing);
		// The bound phone is saved under userTelephone, and the tab host is still on tab 3.
		assertEquals("13500000005", sp().getString("userTelephone"));
		assertEquals(3, main.mTabHost.getCurrentTab());
	}

	@Test
	public void changePasswordThenSignInWithIt() {
		MainActivity main = mineTab();
		// Signing in with abc123 first gives the change screen a known old password.
		signIn(main, "13900000002", "abc123");
		main.findViewById(R.id.rl_banner).performClick();
		PersonMessageActivity pm = follow(main, PersonMessageActivity.class);
		// With loginType set to qq the change is blocked with a toast; clearing it lets the change
		// screen open.
		sp().setValue("loginType", "qq");
		press(pm, "change Password");
		assertEquals("第三方登录,暂不支持修改密码", toast());
		sp().setValue("loginType", "");
		press(pm, "change Password");
		UserCenterSetChangePasswordActivity change = follow(pm, UserCenterSetChangePasswordActivity.class);
		// The checks run with the old password first, then whether the new password matches its
		// confirmation.
		type(change, R.id.et_old_password, "abc124");
		type(change, R.id.et_new_password, "xyz789");
		type(change, R.id.et_oknew_password, "xyz789");
		press(change, "change Btn");
		assertEquals("原密码输入错误", toast());
		type(change, R.id.et_old_password, "abc123");
		type(change, R.id.et_oknew_password, "xyz780");
		press(change, "change Btn");
		assertEquals("新密码与确认密码不一致", toast());
		type(change, R.id.et_oknew_password, "xyz789");
		press(change, "change Btn");
		waitFor(change::isFinishing);
		assertEquals("修改成功", toast());

		// A fresh login screen signs in with the new password, and the token maps to user 1002.
		UserCenterLoginActivity again = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
		signInOn(again, "13900000002", "xyz789");
		assertEquals("1002", server.store.tokens.get(sp().getString("userToken")));
	}
}
