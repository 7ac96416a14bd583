/*
 * Gives every screen one place to close itself with the slide-out animation, to play the slide-in
 * animation after starting another screen, and to show a short toast.
 */
package com.rennolio.itaxer.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.rennolio.itaxer.changchun.R;

/**
 * 功能：界面的基类，统一返回按钮、进出动画和简单提示
 * （不在这里setContentView，子类可以在super.onCreate之后requestWindowFeature）
 */
public class BaseActivity extends Activity {

	/**
	 * 布局中返回按钮的onClick
	 */
	public void back(View view) {
		finishActivity();
	}

	/**
	 * 关闭当前界面（带退出动画）
	 */
	public void finishActivity() {
		finish();
		// Called right after finish, so this exit animation replaces the default transition for
		// this close.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
	}

	/**
	 * 打开新界面后调用（进入动画）
	 */
	public void intoActivity() {
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * 简单提示
	 */
	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
