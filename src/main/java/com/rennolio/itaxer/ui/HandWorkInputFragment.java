/*
 * A fragment where the user enters an invoice's number, code, amount, date and one more field,
 * then opens a result screen carrying those values in an InvoiceBean. Once the activity exists,
 * init binds the views through the activity and, for a logged-in user, posts the stored token and
 * user id to the invoice counts endpoint. A code-0 reply is forwarded to the handlers Handler,
 * which writes the queried and remaining counts into textView1. Tapping the date field opens a
 * wheel popup whose day wheel is resized to the selected month's length. detectInvoice runs native
 * receipt recognition on a worker thread and hands the result to mHandler, which fills the code
 * and number fields.
 */
package com.rennolio.itaxer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.activity.InvoiceQueryResultActivity;
import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.datepicker.NumericWheelAdapter;
import com.rennolio.itaxer.datepicker.OnWheelChangedListener;
import com.rennolio.itaxer.datepicker.WheelView;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;
import com.rennolio.ocr.detect.NativeDetect;
import com.rennolio.ocr.detect.Receipt;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HandWorkInputFragment extends Fragment {
	/**
	 * Bounds of the year wheel; wheel index 0 is START_YEAR, so a year Y sits at index Y -
	 * START_YEAR and index i maps back to i + START_YEAR.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	/**
	 * Inputs read by Click on submit; et_date is bound to the et_kprq view, and tapping it opens
	 * the date popup.
	 */
	private EditText et_fphm, et_fpdm, et_kpje, et_date, et_kpfsbh;
	private TextView tv_query, textView1;
	private SharedPreferencesUtils sp;
	/**
	 * Shown while the counts request runs; both Volley listeners dismiss it.
	 */
	private ProgressDialog pdDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.handworkinput, container, false);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView because it finds views with
		// getActivity().findViewById, which needs this fragment's inflated layout to already be in
		// the activity's hierarchy.
		init();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void init() {
		sp = SharedPreferencesUtils.getSharedPreferencesUtil(getActivity());
		tv_query = (TextView) getActivity().findViewById(R.id.tv_query);
		textView1 = (TextView) getActivity().findViewById(R.id.textView1);
		// edittext
		et_fphm = (EditText) getActivity().findViewById(R.id.et_fphm);
		et_fpdm = (EditText) getActivity().findViewById(R.id.et_fpdm);
		et_kpje = (EditText) getActivity().findViewById(R.id.et_kpje);
		et_date = (EditText) getActivity().findViewById(R.id.et_kprq);
		et_kpfsbh = (EditText) getActivity().findViewById(R.id.et_kpfsbh);
		// Each view gets its own Click instance, but Click dispatches on view id, so both lead to
		// the same logic.
		et_date.setOnClickListener(new Click());
		tv_query.setOnClickListener(new Click());

		// The "login" flag defaults to false when absent, so a user who never logged in gets the
		// static prompt and no request is sent.
		if (sp.getBoolean("login", false)) {
			// The request code argument is not read inside netData; only the progress text is
			// used.
			netData(0, "正在加载");
		} else {
			textView1.setText("发票在手，查了再走。登录后查发票更有机会中大奖！");
		}
	}

	private void netData(int requestCode, String msg) {
		// Offline, no progress dialog is created; only an error toast is shown.
		if (StringUtil.isConnect(getActivity())) {
			pdDialog = UIHelper.showProgressMessageDialog(getActivity(), msg);
			String access_token = sp.getString("userToken");
			String user_id = sp.getString("userServerId");
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("user_id", user_id);
			// The URL is the application's domain plus the counts path; the reply arrives through
			// the success or error listener below.
			RequestManager.addRequest(EtaxJsonRequest.postRequest(
					URLs.getURL(((EtaxApplication) getActivity().getApplication()).getDomain(), "/v2/Tax/invoice/counts"), requestSuccessListener(),
					requestErrorListener(), map));
		} else {
			Util.toastDialog(getActivity(), "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				UIHelper.dissmissProgressDialog(pdDialog);
				// A reply without a code field reads as -1, so it is treated as a failure and its
				// message is toasted.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					msg.obj = jsonObj;
					msg.what = 0;
					// The JSON reaches handlers as msg.obj; handleMessage ignores what and reads
					// only obj.
					handlers.sendMessage(msg);
				} else {
					Util.toastDialog(getActivity(),
							jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}

			}
		};
	}

	/**
	 * Expects obj to be a JSONObject; optString yields an empty string for a missing queryed or
	 * remainder, so the sentence is shown with a blank count.
	 */
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObj = (JSONObject) msg.obj;
			String queryed = jsonObj.optString("queryed");
			String remainder = jsonObj.optString("remainder");
			textView1.setText("您已查询了" + queryed + "张发票，再查询" + remainder
					+ "张就可以获得抽奖机会，加油！");
		}
	};

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				// UIHelper decides what tip to show from the VolleyError.
				UIHelper.noNetworkTip(getActivity(), error);
			}
		};
	}

	private void dialogDate() {

		// The soft keyboard is hidden first, and only when some view holds focus, so it does not
		// cover the popup shown at the bottom.
		View focusView = getActivity().getCurrentFocus();
		if (focusView != null)
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		
		View listV = getActivity().getLayoutInflater().inflate(
				R.layout.time_layout, null);

		final PopupWindow popupWindow = new PopupWindow(listV,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		listV.setFocusableInTouchMode(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setAnimationStyle(R.style.mystyle);
		popupWindow.update();
		popupWindow.showAtLocation(listV, Gravity.BOTTOM, 0, 0);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it is already the month wheel's index, and month + 1 is
		// the calendar month matched against the lists below.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Months are kept as strings because they are compared with String.valueOf(index + 1); the
		// only month in neither list is 2, which gets 28 or 29 days.
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 年
		final WheelView wv_year = (WheelView) listV.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				START_YEAR, END_YEAR);
		wv_year.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		// 月
		final WheelView wv_month = (WheelView) listV.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1,
				12);
		wv_month.setAdapter(numericWheelAdapter2);
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		// 日
		final WheelView wv_day = (WheelView) listV.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(
					1, 31);
			wv_day.setAdapter(numericWheelAdapter3);
		} else if (list_little.contains(String.valueOf(month + 1))) {
			NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(
					1, 30);
			wv_day.setAdapter(numericWheelAdapter4);
		} else {
			// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400; a year
			// divisible by 100 but not 400 gets 28 days.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// The day wheel's index 0 is day 1, hence day - 1.
		wv_day.setCurrentItem(day - 1);

		// Only February depends on the year, yet the day adapter is rebuilt on every year change;
		// newValue is a wheel index, so START_YEAR is added back before the leap test.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// newValue + 1 gives the calendar month; for February the year is read from the year
		// wheel's current index to choose 28 or 29.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// Listeners are added after the initial adapters and current items are set, so that setup
		// does not pass through them.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
		int textSize = 18;
		// 18 dp becomes pixels at the screen density, e.g. 36 px at density 2.0.
		textSize = dip2px(getActivity(), textSize);
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		Button btn_sure = (Button) listV.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) listV
				.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Tag", (wv_year.getCurrentItem() + START_YEAR) + "-"
						+ (wv_month.getCurrentItem() + 1) + "-"
						+ (wv_day.getCurrentItem() + 1));

				// Wheel indices are turned back into values and month and day are zero-padded, so
				// month index 2 with day index 4 yields "-03-05" in a yyyy-MM-dd string.
				String newYear = String.valueOf(wv_year.getCurrentItem()
						+ START_YEAR);
				String newMonth = String.valueOf(wv_month.getCurrentItem() + 1);
				String newDay = String.valueOf(wv_day.getCurrentItem() + 1);

				if ((wv_month.getCurrentItem() + 1) < 10) {
					newMonth = "0" + newMonth;
				}

				if (((wv_day.getCurrentItem() + 1) < 10)) {
					newDay = "0" + newDay;
				}
				et_date.setText(newYear + "-" + newMonth + "-" + newDay);
				popupWindow.dismiss();
			}
		});

		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/** * 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 18 dp at
		// density 0.75 is 13.5 + 0.5 = 14 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Written by the detection thread and read by mHandler; the message is sent only after the
	 * assignment.
	 */
	private Receipt mReceipt;
	private static final int INVOICE_DETECTED = 1;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVOICE_DETECTED:
				et_fpdm.setText(mReceipt.getReceiptCode());
				et_fphm.setText(mReceipt.getReceiptNum());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Each call starts a new thread that passes the image path and the model folder under
	 * Contant.ETAXER_PATH to native detection; concurrent calls write the same mReceipt field.
	 */
	public void detectInvoice(final String filePath){
			new Thread(){
				public void run() {
					NativeDetect detect = new NativeDetect();
					mReceipt = detect.nativeGetReceiptInfo(filePath, Contant.ETAXER_PATH + "/fpModel");
					Message message = new Message();
					message.what = INVOICE_DETECTED;
					mHandler.sendMessage(message);
				}
			}.start();
	}

	/**
	 * The date field opens the picker; the query button checks the inputs in order, stops at the
	 * first failure with a toast, and otherwise opens the result screen.
	 */
	class Click implements View.OnClickListener {

		public void onClick(View v) {
			if (v.getId() == R.id.et_kprq) {
				dialogDate();
			} else if (v.getId() == R.id.tv_query) {
				// Checks the number (non-empty, 8 characters), then the code (non-empty, 12
				// characters), the amount (non-empty) and the trimmed date (non-empty); et_kpfsbh
				// is never checked and may be empty.
				if (TextUtils.isEmpty(et_fphm.getText().toString())) {
					Util.toastDialog(getActivity(), "请填写发票号码",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (et_fphm.getText().toString().length() != 8) {
					Util.toastDialog(getActivity(), "发票号码格式不正确",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (et_fphm.getText().toString().length() != 8) {
					Util.toastDialog(getActivity(), "发票代码格式不正确",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(et_fpdm.getText().toString())) {
					Util.toastDialog(getActivity(), "请填写发票代码",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (et_fpdm.getText().toString().length() != 12) {
					Util.toastDialog(getActivity(), "发票代码格式不正确",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (et_fpdm.getText().toString().length() != 12) {
					Util.toastDialog(getActivity(), "发票代码格式不正确",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(et_kpje.getText().toString())) {
					Util.toastDialog(getActivity(), "请填写开票金额",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(et_date.getText().toString()
						.trim())) {
					Util.toastDialog(getActivity(), "请填写开票日期",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else {
					InvoiceBean invoiceBean = new InvoiceBean();
					String fpdm = et_fpdm.getText().toString();
					String fphm = et_fphm.getText().toString();
					String kpje = et_kpje.getText().toString();
					String kprq = et_date.getText().toString();
					String kpfsbh = et_kpfsbh.getText().toString();
					invoiceBean.setFpdm(fpdm);
					invoiceBean.setFphm(fphm);
					invoiceBean.setKpje(kpje);
					invoiceBean.setKprq(kprq);
					invoiceBean.setKpfsbh(kpfsbh);
					// Fields not collected by this form are filled with placeholder status text.
					invoiceBean.setFpdw("待获取中...");
					invoiceBean.setFkdw("待查验中...");

					Intent intent = new Intent(getActivity(),
							InvoiceQueryResultActivity.class);
					// Passing the bean as an extra requires InvoiceBean to be Serializable or
					// Parcelable.
					intent.putExtra("invoiceBean", invoiceBean);
					startActivity(intent);
				}
			}
		}
	}
	
}
