/*
 * Shows the outcome of an invoice check and lets the user save the invoice to a server-side
 * invoice wallet. init reads either an InvoiceBean extra (typed-in fields) or a "str" extra
 * (scanned text). It checks that input on a background thread through InvExamMng, which posts to
 * handlerSearch. On success, launch fills the views, builds invoiceBean, and fires netData 2
 * (save) and 7 (winning check). netData sends Volley POSTs, and code-0 replies reach handler,
 * which branches on the shared requestCode field, while flag, invoice_id and wallet_id track
 * wallet state across clicks. A Timer posts a 20-tick countdown to handlers, which clears the
 * spinners when it reaches zero.
 */
package com.rennolio.itaxer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenletro.app.zxing.handle.CrashHandler;
import com.rennolio.itaxer.bean.CheckResultBean;
import com.rennolio.itaxer.bean.CheckResultBeanList;
import com.fenletro.app.zxing.jilin.InvExamMng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.InvoiceQueryResultPopAdapter;
import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.share.OneKeyShareCallback;
import com.rennolio.itaxer.share.OnekeyShare;
import com.rennolio.itaxer.share.ShareContentCustomizeDemo;
import com.rennolio.itaxer.ui.WalletFragment;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyScrollView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceQueryResultActivity extends BaseActivity {

	/**
	 * Chooses the branch handler takes for a code-0 reply: 0 remove from wallet, 1 add to wallet,
	 * 2 save invoice, 3 fetch categories, 4 update category, 6 update invoice. It starts at 2, so
	 * the first save sent by launch is handled as a save without the field being set.
	 */
	public int requestCode = 2;// 当前请求类型
	private TextView tv_title;// 标题
	private TextView tv_fpsmjg;// 发票说明结果
	private TextView tv_fpdw;// 发票单位
	private TextView tv_fpje;// 发票金额;
	private TextView tv_kprq;// 开票日期
	private TextView tv_fphm;// 发票号码
	private TextView tv_fpdm;// 发票代码
	private TextView tv_fkdw;// 付款单位
	private TextView tv_fpsh;// 纳税人识别号
	private TextView tv_type;// 分类
	private TextView tv_price_lable;// 中奖结果
	private ImageView iv_class;// 分类图标;
	private CheckBox checkBox1;// 是否加入发票夹
	private PopupWindow mPopupWindow;// 弹出分类窗体
	private ProgressDialog searchProgressDialog;// 正在加载提示框
	public Dialog mDialog;// 提示框
	/**
	 * Index into invoiceBeanLists of the last tapped category. ItemClick writes it and handler's
	 * requestCode 4 branch reads it back once the update succeeds.
	 */
	private int position = 0; // 记录所选分类的位置
	/**
	 * Category list filled from the requestCode 3 reply. It is cleared before each refill, and the
	 * popup's adapter is given this same list.
	 */
	private List<InvoiceBean> invoiceBeanLists = new ArrayList<InvoiceBean>();// 分类列表
	private String fpsmjg;// 发票说明结果
	private String fpdm;// 发票代码
	private String fphm;// 发票号码
	private String fpdw;// 发票单位
	private String kpje;// 开票金额
	private String kprq;// 开票日期
	private String fkdw;// 付款单位
	private String kpfsbh;// 纳税人识别号
	/**
	 * Built by launch from the first check result. It stays null until a check succeeds, which is
	 * why the checkbox listener returns early when it is null.
	 */
	public InvoiceBean invoiceBean;
	/**
	 * Server id of the saved invoice, taken from the save, add or update replies. When it is
	 * empty, a checkbox tap re-sends the save instead of an add.
	 */
	private String invoice_id;
	private String wallet_id;// 钱包id
	private String access_token;// 登陆号
	private InvoiceQueryResultPopAdapter invoiceQueryResultPopAdapter;
	private GridView gridView1;// 选择分类列表
	public ProgressDialog pdDialog;// 加载框
	private EtaxApplication app;// 全局app对象
	private String user_id;// 用户id；
	private String logo;
	/**
	 * Static handle to the live screen. init sets it, and onDestroy clears it only if it still
	 * points at this instance, so destroying an old instance never wipes a newer one.
	 */
	public static InvoiceQueryResultActivity activity = null;
	private SharedPreferencesUtils sp;
	/**
	 * Set by launch before netData(2) is sent, so the code-10000 branch of requestSuccessListener
	 * can compare it to "0000" when the save reply arrives.
	 */
	private String successFlag;// 发票查询的返回码
	private MyScrollView myscrollView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Wallet state: 0 not yet added, 1 added, 2 removed. Click opens the category popup only at 1.
	 * The checkbox listener re-adds at 1 or 2 and, when an invoice_id exists, sends nothing at 0.
	 */
	private int flag = 0; // 标记加入发票夹
	public OnekeyShare oks = null;
	private Timer timer;
	/**
	 * Assigned only here and in handlerSearch's default branch, so once a check fails, the flag
	 * stays set for the life of the screen.
	 */
	private int joinFlag = 0;//  标记发票信息是否通过有效性验证，1表示无效，0表示有效。 无效不允许加入发票夹
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_query_result);
		init();
	}

	private void init() {
		app = (EtaxApplication) getApplication();
		activity = this;
		// Installs the crash handler with the application context before any view or network work
		// starts.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		sp = SharedPreferencesUtils.getSharedPreferencesUtil(
				getApplicationContext());
		myscrollView = (MyScrollView) findViewById(R.id.scrollView1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_fpsmjg = (TextView) findViewById(R.id.tv_fpsmjg);
		tv_fpdw = (TextView) findViewById(R.id.tv_fpdw);
		tv_fpje = (TextView) findViewById(R.id.tv_fpje);
		tv_kprq = (TextView) findViewById(R.id.tv_kprq);
		tv_fphm = (TextView) findViewById(R.id.tv_fphm);
		tv_fpdm = (TextView) findViewById(R.id.tv_fpdm);
		tv_fkdw = (TextView) findViewById(R.id.tv_fkdw);
		tv_fpsh = (TextView) findViewById(R.id.tv_fpsh);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_price_lable = (TextView) findViewById(R.id.tv_price_lable);// 展未中奖的结果
		iv_class = (ImageView) findViewById(R.id.iv_class);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		tv_title.setText("发票查询结果");
		iv_class.setOnClickListener(new Click());// 点击弹出分类
		Intent intent = getIntent();
		InvoiceBean invoiceB = (InvoiceBean) intent
				.getSerializableExtra("invoiceBean");
		// Manual-entry path: the passed-in values are shown at once, so the user sees them while
		// the remote check runs, and launch overwrites them if it succeeds.
		if (invoiceB != null) {
			String fpdm = invoiceB.getFpdm();
			String fphm = invoiceB.getFphm();
			String kpje = invoiceB.getKpje();
			String kprq = invoiceB.getKprq();
			String kpfsbh = invoiceB.getKpfsbh();
			String fpdw = invoiceB.getFpdw();
			String fkdw = invoiceB.getFkdw();
			myscrollView.setVisibility(View.VISIBLE);
			tv_fpsmjg.setText("查询结果：");
			tv_fpdw.setText(fpdw);
			// Amount is framed as currency, e.g. "12.50" shows as "￥：12.50元"; the date and
			// taxpayer id fall back to empty text when null.
			tv_fpje.setText("￥：" + kpje + "元");
			tv_kprq.setText("开票日期：" + (kprq == null ? "" : kprq));
			tv_fphm.setText(fphm);
			tv_fpdm.setText(fpdm);
			tv_fkdw.setText(fkdw);
			tv_fpsh.setText(kpfsbh == null ? "" : kpfsbh);
			tv_title.setText("发票查询结果");
			if (StringUtil.isConnect(this)) {
				handwork(fphm, fpdm, kpje);//查验发票
			} else {
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}

		// Scanned-text path. The two extras are tested independently, so an intent carrying both
		// starts two checks.
		String str = intent.getStringExtra("str");
		if (!TextUtils.isEmpty(str)) {
			if (StringUtil.isConnect(this)) {
				handleDecodeInternally(str);//查验扫码结果
			} else {
				Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}
		// By the time onClick runs, the click has already toggled the box. Every branch puts it
		// back to its previous state and leaves the final state to the reply handlers. For
		// example, tapping an unchecked box makes isChecked() true, the box is reset to false, an
		// add is sent, and handler ticks it on success.
		checkBox1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An invoice that failed its check can never be added. The box is forced off and
				// only a toast is shown.
				if (joinFlag == 1) {
					checkBox1.setChecked(false);
					Util.toastDialog(InvoiceQueryResultActivity.this, "发票有误不能加入票夹"
							, R.drawable.error, Toast.LENGTH_SHORT);
				} else if (checkBox1.isChecked()) {
					checkBox1.setChecked(false);
					// With no server id yet, the save is re-sent with flag 0 so that handler's
					// requestCode 2 branch chains the add-to-wallet and query-record calls.
					if (TextUtils.isEmpty(invoice_id)) {
						if (invoiceBean == null) {
							return;
						}
						flag = 0;
						requestCode = 2;
						netData(requestCode, invoiceBean, "正在查询", "", "", "", "");
					} else {
						// Both 1 and 2 send the same add request with flag "1"; flag 0 here falls
						// through and sends nothing.
						if (flag == 1) {
							requestCode = 1;
							netData(requestCode, null, "正在加入票夹", invoice_id,
									wallet_id, "", "1");
						} else if (flag == 2) {
							requestCode = 1;// 将就用上面加入票夹的接口
							netData(requestCode, null, "正在加入票夹", invoice_id,
									wallet_id, "", "1");
						}
					}
				} else {
					// The box was checked and the tap cleared it. It is restored to checked, and a
					// removal with flag "0" is sent; handler unticks it on success.
					checkBox1.setChecked(true);
					requestCode = 0;
					netData(requestCode, null, "正在移除票夹", invoice_id, wallet_id,
							"", "0");
				}
			}
		});
	}

	/**
	 * Starts the countdown, shows the search spinner, then runs WriteQuery on a new thread.
	 * WriteQuery is a Thread subclass but is passed here only as the Runnable of another Thread.
	 */
	private void handwork(String fphm,String fpdm,String fppje) {
		//自定义倒数计时
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			// Counts down from 20. Each tick posts the current value and then decrements, so the
			// first message is 20 at once and the message with what 0 arrives about 20 seconds
			// later. That is the only value handlers acts on.
			int i = 20;
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handlers.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 0, 1000);
		searchProgressDialog = new ProgressDialog(this);
		searchProgressDialog.setMessage("正在查询，请稍后...");
		searchProgressDialog.show();
		new Thread(new WriteQuery(fphm,fpdm,fppje)).start();
	}

	/**
	 * Created with the no-argument constructor during field setup, so it binds to the main looper.
	 * The worker threads post here, and the views are touched only on the UI thread.
	 */
	private Handler handlerSearch = new Handler() {
		public void handleMessage(Message msg) {
			// Every check result, success or failure, ends the search spinner; the spinner is
			// assigned before the worker thread starts, so it is never null here.
			searchProgressDialog.dismiss();
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				// Case 0 bundles carry the serialized result under "result"; any code other than
				// "10" goes to launch.
				CheckResultBeanList result = (CheckResultBeanList) bundle
						.getSerializable("result");
				if (!result.getCX_RESULT_DM().equals("10")) {
					launch(getApplicationContext(), result);
				} else {
					String errorString = bundle.getString("error");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							InvoiceQueryResultActivity.this);
					builder.setMessage(errorString);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}
				break;
			// Receives what 1, 2 and 4 from both workers. It marks the invoice invalid for the
			// wallet, writes the text into the result line, and shows a non-cancelable alert that
			// only its OK button closes.
			default:
				joinFlag = 1;
				String errorString = bundle.getString("error");
				tv_fpsmjg.setText("查询结果：" + errorString);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InvoiceQueryResultActivity.this);
				builder.setMessage(errorString);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
				break;
			}
		}
	};

	/**
	 * Same flow as handwork, but for scanned text: the spinner is shown, the countdown started,
	 * and the text is checked as the fourth argument with the number, code and amount left empty.
	 */
	private void handleDecodeInternally(String str) {
		searchProgressDialog = new ProgressDialog(this);
		searchProgressDialog.setMessage("正在查询，请稍后...");
		searchProgressDialog.show();
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			int i = 20;
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handlers.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 0, 1000);
		new Thread() {
			@Override
			public void run() {
				// Looper.prepare() has to run before Looper.loop(). The looper is quit just before
				// loop(), so loop() returns at once and the thread ends.
				Looper.prepare();
				InvExamMng check = InvExamMng.getInstance();
				CheckResultBeanList result = check.checkInvList("", "", "",
						str, "0");
				// Maps the check result to a message: null or an empty code gives what 1 with a
				// fixed failure text, "0000" gives what 0 with the result, and any other code
				// gives what 1 with the service's detail text.
				if (result == null) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error", "查询失败");
					message.setData(bundle);
					message.what = 1;
					handlerSearch.sendMessage(message);
				} else if (result.getCX_RESULT_DM().equals("")) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error", "查询失败");
					message.setData(bundle);
					message.what = 1;
					handlerSearch.sendMessage(message);
				} else if (result.getCX_RESULT_DM().equals("0000")) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("result", result);
					message.setData(bundle);
					message.what = 0;
					handlerSearch.sendMessage(message);
				} else if (result.getCX_RESULT_DM().equals("11")) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error",
							result.getCX_RESULT_DETAIL());
					message.setData(bundle);
					message.what = 1;
					handlerSearch.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					String msg = result.getCX_RESULT_DETAIL();
					bundle.putString("error", msg);
					message.setData(bundle);
					message.what = 1;
					handlerSearch.sendMessage(message);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}

		}.start();

	}

	/**
	 * Runs on the UI thread from handlerSearch after a successful check. It stops the countdown,
	 * reads only the first entry of the result list (which must be non-empty), rebuilds
	 * invoiceBean, refreshes the views, and then starts the save and winning-check requests.
	 */
	public void launch(Context c, CheckResultBeanList result) {
		//如果成功停止倒数计时
		if (null != timer) {
			timer.cancel();
		}
		System.out.println("===" + result);
		UIHelper.dissmissProgressDialog(pdDialog);
		List<CheckResultBean> listResult = result.get_lpxxList();
		String fpsmjg = listResult.get(0).getCX_RESULT_DETAIL();
		String fkdw = listResult.get(0).getKHMC();
		String kpje = listResult.get(0).getKPJE();
		// These assign the fields, not locals, because netData's requestCode 5 branch builds its
		// "mark" from fpdm and fphm.
		fphm = listResult.get(0).getFPHM();
		fpdm = listResult.get(0).getFPDM();
		String fpdw = listResult.get(0).getKPFMC();//开票方名称
		String kpfsbh = listResult.get(0).getKPFSBH();//纳税人识别号
		// Empty seller or payer names get placeholder text. The payer placeholder is compared
		// again below to decide whether the box starts unticked.
		if (TextUtils.isEmpty(fpdw)) {
			fpdw = "待获取中";
		}
		if (TextUtils.isEmpty(fkdw)) {
			fkdw = "待查验中";
		}
		invoiceBean = new InvoiceBean();
		invoiceBean.setFpsmjg("查询结果：" + fpsmjg);
		invoiceBean.setFphm(fphm);
		invoiceBean.setFpdm(fpdm);
		invoiceBean.setKpje(kpje);
		invoiceBean.setFkdw(fkdw);
		invoiceBean.setFpdw(fpdw);
		invoiceBean.setKpfsbh(kpfsbh);
		// A date longer than 10 characters is treated as a compact digit string, and characters
		// 0–3, 4–5 and 6–7 are joined with hyphens, so "YYYYMMDDhhmmss" becomes "YYYY-MM-DD".
		// Values of 10 characters or fewer, such as an already hyphenated date, are kept as they
		// are.
		if (listResult.get(0).getKPRQ().toString().length() > 10) {
			invoiceBean.setKprq(listResult.get(0).getKPRQ().toString()
					.substring(0, 4)
					+ "-"
					+ listResult.get(0).getKPRQ().toString()
					.substring(4, 6)
					+ "-"
					+ listResult.get(0).getKPRQ().toString()
					.substring(6, 8));
		} else {
			invoiceBean.setKprq(listResult.get(0).getKPRQ());
		}
		tv_fpsmjg.setText(invoiceBean.getFpsmjg().toString());// 发票说明结果
		tv_fpdw.setText(invoiceBean.getFpdw().toString());// 发票单位
		tv_fpje.setText("￥：" + invoiceBean.getKpje().toString() + "元");// 发票金额;
		tv_kprq.setText("开票日期：" + invoiceBean.getKprq().toString());// 开票日期
		tv_fphm.setText(invoiceBean.getFphm().toString());// 发票号码
		tv_fpdm.setText(invoiceBean.getFpdm().toString());// 发票代码
		tv_fkdw.setText(invoiceBean.getFkdw().toString());// 付款单位
		tv_fpsh.setText(invoiceBean.getKpfsbh().toString()); // 纳税人识别号
		if (invoiceBean.getFkdw().toString().equals("待查验中")) {
			UIHelper.dissmissProgressDialog(pdDialog);
			checkBox1.setChecked(false);
			checkBox1.setText("未加入票夹");
		}
		// Must be set before the save below, since the code-10000 reply path reads it.
		successFlag = result.getCX_RESULT_DM();
		// The requestCode field is not changed here, so the save reply is handled as a save only
		// while the field still holds 2.
		netData(2, invoiceBean, "正在查询", "", "", "", "");// 自动加入票夹
		// The winning check has its own success and error listeners, so its reply never passes
		// through handler or touches the checkbox.
		netData(7, invoiceBean, "", "", "", "", "");// 是否中奖
	}

	/**
	 * Passes the category id through netData's wallet_id slot, which the requestCode 4 branch
	 * sends as "category_id". The outer position is qualified because the parameter shadows it.
	 */
	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			InvoiceQueryResultActivity.this.position = position;
			String category_id = invoiceBeanLists.get(position)
					.getCategory_id();
			requestCode = 4;
			netData(requestCode, null, "正在更新分类", invoice_id, category_id, "", "0");
		}

	}

	class Click implements View.OnClickListener {
		public Click() {
		}

		@Override
		public void onClick(View v) {
			// Categories can be changed only for an invoice currently in the wallet (flag 1). Both
			// "not yet added" and "removed" get a toast.
			if (flag == 0 || flag == 2) {
				Util.toastDialog(InvoiceQueryResultActivity.this, "请先加入票夹",
						R.drawable.error, Toast.LENGTH_SHORT);
			} else {
				// The image loader and display options are rebuilt on each tap. The options are
				// read later by handler when it shows the chosen category's icon.
				imageLoader
						.init(ImageLoaderConfiguration
								.createDefault(InvoiceQueryResultActivity.this));
				options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.app_icon)
						.showImageOnFail(R.drawable.app_icon)
						.resetViewBeforeLoading(false)
						.cacheOnDisc(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new FadeInBitmapDisplayer(0))
						.build();
				requestCode = 3;
				netData(requestCode, null, "正在获取分类", "", "", "", "");
			}
		}

	}
	/**
	 * Gets only replies whose "code" was 0. It branches on the requestCode field as it stands when
	 * the reply arrives, not as it was when the request was sent.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				JSONObject jsonObject = (JSONObject) message.obj;
				// Save reply: stores both ids in preferences and ticks the box. On a first save
				// (flag 0), it chains the wallet add and sets the field to 1 so the add's reply
				// takes the next branch, and it sends the query record through its own listener.
				if (requestCode == 2) {
					invoice_id = jsonObject.optString("invoice_id");
					wallet_id = jsonObject.optString("wallet_id");
					sp.setValue("invoice_id", invoice_id);
					sp.setValue("wallet_id", wallet_id);
					checkBox1.setChecked(true);
					checkBox1.setText("已加入票夹");
					if (flag == 0) {
						requestCode = 1;
						netData(requestCode, null, "正在加入票夹", invoice_id,
								wallet_id, "", "1");
						// Set as soon as the add is queued, before its reply, so a second save
						// reply does not chain another add.
						flag = 1;
						//记录本次查询
						netData(5,null,"","","","","");

					}
					// Called on every successful save through the wallet screen's static field.
					WalletFragment.activity.refresh();
				} else if (requestCode == 1) {
					flag = 1;
					checkBox1.setChecked(true);
					checkBox1.setText("已加入票夹");
				} else if (requestCode == 0) {
					checkBox1.setChecked(false);
					checkBox1.setText("已移除票夹");
					flag = 2;
				} else if (requestCode == 3) {
					// A reply without "items" leaves the list untouched and opens no popup. Each
					// icon URL is the app domain, "/", and the icon path.
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					if (jsonArray != null) {
						invoiceBeanLists.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							InvoiceBean invoiceBeanIcon = new InvoiceBean();
							JSONObject json = (JSONObject) jsonArray.opt(i);
							invoiceBeanIcon.setCategory_id(json
									.optString("category_id"));
							invoiceBeanIcon.setTitle(json.optString("title"));
							invoiceBeanIcon.setIcon(app.getDomain() + "/"
									+ json.optString("icon"));
							invoiceBeanLists.add(invoiceBeanIcon);
						}
						initPopuptWindow();
					}
				} else if (requestCode == 4) {
					// position was set by ItemClick before the update was sent. The popup exists
					// here because category updates are only sent from its grid.
					imageLoader.displayImage(
							invoiceBeanLists.get(position).getIcon(), iv_class,
							options, new SimpleImageLoadingListener() {
							});
					tv_type.setText(invoiceBeanLists.get(position).getTitle());
					mPopupWindow.dismiss();
				} else if (requestCode == 5) {
					String is_levelup = jsonObject.optString("is_levelup");
					String grade_name = jsonObject.optString("grade_name");
					if (is_levelup.equals("1")) {// =1表示有等级升级
						showNoticeDialog("提示", "毕业啦，您现在已经" + grade_name
								+ "了。分享您的毕业证可以获积分，小手一抖，积分到手！");
					}
				} else if (requestCode == 6) {
					invoice_id = jsonObject.optString("invoice_id");
					wallet_id = jsonObject.optString("wallet_id");
					sp.setValue("invoice_id", invoice_id);
					sp.setValue("wallet_id", wallet_id);
				}
				// Every handled code-0 reply closes whatever progress dialog netData last opened.
				UIHelper.dissmissProgressDialog(pdDialog);
				break;
			case 1:

				break;
			}
		}
	};

	/**
	 * Makes sure a PNG copy of the launcher icon exists at the invoice directory for sharing. An
	 * existing file is reused, and any write failure is only printed, leaving logo pointing at a
	 * possibly empty file.
	 */
	public void initLogo() {
		String filePath = Contant.INVOICE_PATH;
		FileUtil.createSaveDir(filePath);
		logo = filePath + "/invoice.png";
		File LogoPath = new File(logo);
		if (!LogoPath.exists()) {
			try {
				LogoPath.createNewFile();
				Bitmap pic = BitmapFactory
						.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(LogoPath);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The positive button shares the same message text that the dialog shows; the negative button
	 * only dismisses. The dialog is kept in mDialog.
	 */
	public void showNoticeDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置对话框标题
		builder.setTitle(title)
				.setMessage(message)
				// 设置确定按钮
				.setPositiveButton("抖一抖", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initLogo();
						showShare(false,message);
					}

				});
		// 设置取消按钮
		builder.setNegativeButton("放弃积分", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * Builds a new full-screen popup each time categories arrive. Tapping the dimmed background
	 * dismisses it, and choosing a grid item goes through ItemClick.
	 */
	private void initPopuptWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.invoice_query_result_class_pop, null);
		mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		ColorDrawable color = new ColorDrawable(
				getResources().getColor(R.color.half_transparent));
		mPopupWindow.setBackgroundDrawable(color);
		popupWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		gridView1 = (GridView) popupWindow.findViewById(R.id.gridView1);// 选择分类列表
		invoiceQueryResultPopAdapter = new InvoiceQueryResultPopAdapter(
				getApplicationContext(), invoiceBeanLists);
		gridView1.setAdapter(invoiceQueryResultPopAdapter);
		gridView1.setOnItemClickListener(new ItemClick());
		mPopupWindow.showAtLocation(popupWindow, Gravity.CENTER, 0, 0);
	}
	/**
	 * The requestCode parameter shadows the field of the same name. The shared success handler
	 * branches on the field, not on this argument, so a caller that needs a given response branch
	 * must set the field first. Only requests 5 and 7 have their own listeners.
	 */
	public void netData(int requestCode, InvoiceBean invoiceBean, String str,
			String invoice_id, String wallet_id, String wallet_name, String flag) {
		// Re-reads the token and user id from preferences on every call, so a login made elsewhere
		// is picked up without restarting the screen.
		if (StringUtil.isConnect(this)) {
			access_token = sp.getString("userToken");
			user_id = sp.getString("userServerId");
			if (requestCode == 2) {// 加票夹
				if (TextUtils.isEmpty(access_token)) {
					Util.toastDialog(this, "您还没有登陆，不能加入票夹",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else {
					// Today's date as zero-padded "YYYY-MM-DD", e.g. month 3 and day 7 give
					// "-03-07".
					Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = c.get(Calendar.MONTH) + 1;
					int mDay = c.get(Calendar.DAY_OF_MONTH);
					String strMonth;
					if (mMonth < 10) {
						strMonth = "0" + mMonth;
					} else {
						strMonth = mMonth + "";
					}
					String strDay;
					if (mDay < 10) {
						strDay = "0" + mDay;
					} else {
						strDay = mDay + "";
					}
					String query_date = mYear + "-" + strMonth + "-" + strDay;
					sp.getString("phone_number");
					Map<String, String> map = new HashMap<String, String>();
					map.put("access_token", access_token);
					map.put("user_id", user_id);
					// invoiceBean must be non-null for codes 2, 6 and 7, since its getters are
					// called directly.
					map.put("invoice_code", invoiceBean.getFpdm());
					map.put("invoice_number", invoiceBean.getFphm());
					map.put("pay_company", invoiceBean.getFkdw());
					map.put("invoice_company", invoiceBean.getFpdw());
					map.put("price", invoiceBean.getKpje());
					map.put("query_date", query_date);
					map.put("invoice_date", invoiceBean.getKprq());
					map.put("company_number", invoiceBean.getKpfsbh());
					RequestManager.addRequest(EtaxJsonRequest.postRequest(
							URLs.getURL(app.getDomain(), "/v2/Tax/invoice/save"),
							requestSuccessListener(), requestErrorListener(),
							map));
				}
			} else if (requestCode == 1 || requestCode == 0) {// 加入钱包（flag "1"）、移除票夹（flag "0"）
				if (TextUtils.isEmpty(access_token)) {
					Util.toastDialog(this, "您还没有登陆，不能加入票夹",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else {
					pdDialog = UIHelper
							.showProgressMessageDialog(this, str);
					Map<String, String> map = new HashMap<String, String>();
					map.put("access_token", access_token);
					map.put("user_id", user_id);
					map.put("invoice_id", invoice_id);
					map.put("wallet_id", wallet_id);
					map.put("wallet_name", wallet_name);
					map.put("flag", flag);
					RequestManager
							.addRequest(EtaxJsonRequest.postRequest(URLs
									.getURL(app.getDomain(),
											"/v2/Tax/invoice/add_wallet"),
									requestSuccessListener(),
									requestErrorListener(), map));
				}
			} else if (requestCode == 3) {// 获取分类
				if (TextUtils.isEmpty(access_token)) {
					Util.toastDialog(this, "您还没有登陆，不能获取分类",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else {
					pdDialog = UIHelper
							.showProgressMessageDialog(this, str);
					Map<String, String> map = new HashMap<String, String>();
					map.put("access_token", access_token);
					RequestManager
							.addRequest(EtaxJsonRequest.postRequest(URLs
											.getURL(app.getDomain(),
													"/v2/Tax/invoice/category"),
									requestSuccessListener(),
									requestErrorListener(), map));
				}
			} else if (requestCode == 4) {// 更新分类
				// Unlike the other wallet calls, this branch sends even without a token.
				pdDialog = UIHelper
						.showProgressMessageDialog(this, str);
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				map.put("invoice_id", invoice_id);
				map.put("category_id", wallet_id);
				RequestManager
						.addRequest(EtaxJsonRequest.postRequest(URLs.getURL(
								app.getDomain(), "/v2/Tax/invoice/update"),
								requestSuccessListener(),
								requestErrorListener(), map));
			} else if (requestCode == 5) {//记录用户的每次查询
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("type", "query");
				map.put("user_id", user_id);
				// The query mark is the invoice code and number concatenated, taken from the
				// fields launch set.
				map.put("mark", fpdm + fphm);
				RequestManager.addRequest(EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/Tax/behavior"),
						requestSuccessLevelListener(), requestQuietErrorListener(), map));

			} else if (requestCode == 6){// 更新发票信息
				//取系统时间
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH) + 1;
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				String strMonth;
				if (mMonth < 10) {
					strMonth = "0" + mMonth;
				} else {
					strMonth = mMonth + "";
				}
				String strDay;
				if (mDay < 10) {
					strDay = "0" + mDay;
				} else {
					strDay = mDay + "";
				}
				String query_date = mYear + "-" + strMonth + "-" + strDay;
				sp.getString("phone_number");
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("user_id", user_id);
				// The invoice id comes from invoiceBean, which the code-10000 branch fills before
				// it triggers this update.
				map.put("invoice_id", invoiceBean.getInvoice_id());
				map.put("invoice_code", invoiceBean.getFpdm());
				map.put("invoice_number", invoiceBean.getFphm());
				map.put("pay_company", invoiceBean.getFkdw());
				map.put("invoice_company", invoiceBean.getFpdw());
				map.put("price", invoiceBean.getKpje());
				map.put("query_date", query_date);
				map.put("invoice_date", invoiceBean.getKprq());
				map.put("company_number", invoiceBean.getKpfsbh());
				RequestManager.addRequest(EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/Tax/invoice/update_invoice"),
						requestSuccessListener(), requestErrorListener(),map));

			} else if (requestCode == 7 ){	//是否中奖
				// Only the invoice code and number are sent, with no token, so the prize check
				// runs for logged-out users too.
				Map<String, String> map = new HashMap<String, String>();
				map.put("invoice_code", invoiceBean.getFpdm());
				map.put("invoice_number", invoiceBean.getFphm());
				RequestManager.addRequest(EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(), "/v2/Tax/invoice/check_winning"),
						requestSuccessAwardListener(), requestQuietErrorListener(),map));
			}
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Dispatches on "code", defaulting to -1 when absent. 0 goes to handler; 10119 is an expired
	 * login and only gets a toast. 10000 means the invoice is already in the wallet: ids are
	 * stored, the box is ticked, and after a successful check an update is sent. Any other code
	 * shows the server message and stores whatever ids came back.
	 */
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				if (jsonObj.optInt("code", -1) == 0) {
					msg.obj = jsonObj;
					msg.what = 0;
					handler.sendMessage(msg);
				} else if (jsonObj.optInt("code", -1) == 10119) {// 登陆信息失效
					Util.toastDialog(InvoiceQueryResultActivity.this, "用户身份失效",
							R.drawable.error, Toast.LENGTH_SHORT);
					InvoiceQueryResultActivity.this.overridePendingTransition(
							R.anim.in, R.anim.out);
				} else if (jsonObj.optInt("code", -1) == 10000) {
					// 该发票已加入发票夹
					UIHelper.dissmissProgressDialog(pdDialog);
					Util.toastDialog(InvoiceQueryResultActivity.this,
							jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
					// Treated as added, so the category icon becomes usable and later checkbox
					// taps send adds or removals.
					flag = 1;
					invoice_id = jsonObj.optString("invoice_id");
					wallet_id = jsonObj.optString("wallet_id");
					sp.setValue("invoice_id", invoice_id);
					sp.setValue("wallet_id", wallet_id);
					invoiceBean.setInvoice_id(invoice_id);
					checkBox1.setChecked(true);
					checkBox1.setText("已加入票夹");
					if (successFlag.equals("0000")) {
						// The field is set before calling netData so the update's code-0 reply
						// takes handler's requestCode 6 branch and stores the returned ids.
						requestCode = 6;// 此时请将number，code，和其他信息都更新
						netData(requestCode, invoiceBean, "正在查询", "", "", "", "");
					}
				}
				else {
					UIHelper.dissmissProgressDialog(pdDialog);
					if (requestCode == 5) {//请求验证用户是否有等级升级
						String is_levelup = jsonObj.optString("is_levelup");
						String grade_name= jsonObj.optString("grade_name");

						if (is_levelup.equals("1")) {//=1表示有等级升级
							showNoticeDialog("提示","毕业啦，您现在已经"+grade_name+"了。分享您的毕业证可以获积分，小手一抖，积分到手！" );
							sp.setValue("grade_name", grade_name);
						}
					}else {
						Util.toastDialog(InvoiceQueryResultActivity.this,
								jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
						invoice_id = jsonObj.optString("invoice_id");
						wallet_id = jsonObj.optString("wallet_id");
						sp.setValue("invoice_id", invoice_id);
						sp.setValue("wallet_id", wallet_id);
					}
				}
			}
		};
	}
	/**
	 * Every failure of a request using this listener unticks the box, closes the progress dialog,
	 * and shows the network tip.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("app map", "error");
				// Any failed request but 5 and 7, including a category fetch, leaves the box unticked.
				checkBox1.setChecked(false);
				checkBox1.setText("未加入票夹");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(InvoiceQueryResultActivity.this, error);
			}
		};
	}

	//是否中奖
	private Response.Listener<JSONObject> requestSuccessAwardListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				jsonObj.optString("award_id");
				String award_name = jsonObj.optString("award_name");
				if (!TextUtils.isEmpty(award_name)) {
					tv_price_lable.setText("此发票是" + award_name);
				}
			}
		};
	}

	//记录查询后是否有等级升级
	private Response.Listener<JSONObject> requestSuccessLevelListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				String is_levelup = jsonObj.optString("is_levelup");
				String grade_name = jsonObj.optString("grade_name");
				if (is_levelup.equals("1")) {//=1表示有等级升级
					showNoticeDialog("提示","毕业啦，您现在已经"+grade_name+"了。分享您的毕业证可以获积分，小手一抖，积分到手！" );
					sp.setValue("grade_name", grade_name);
				}
			}
		};
	}

	/**
	 * Leaves the checkbox and progress dialog alone, so a failed query record or prize check does
	 * not undo the wallet state.
	 */
	private Response.ErrorListener requestQuietErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("app map", "error");
				UIHelper.noNetworkTip(InvoiceQueryResultActivity.this, error);
			}
		};
	}

	/**
	 * Worker for the typed-in check. It maps the result to handlerSearch messages: null or an
	 * empty code gives what 1 with a connection-error text, "0000" gives what 0, "11" gives what
	 * 2, "02" gives what 4, and anything else gives what 1. Every non-zero value lands in
	 * handlerSearch's default branch.
	 */
	class WriteQuery extends Thread {
		private String fphm, fpdm, kpje;

		public WriteQuery(String fphm, String fpdm, String kpje) {
			super();
			this.fphm = fphm;
			this.fpdm = fpdm;
			this.kpje = kpje;
		}

		@Override
		public void run() {
			// This Thread has no target Runnable of its own, so super.run() does nothing.
			super.run();
			Looper.prepare();
			InvExamMng check = InvExamMng.getInstance();
			CheckResultBeanList result = check.checkInvList(fphm, fpdm, kpje,
					"", "");
			if (result == null) {
				new CheckResultBeanList();
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error", "网络连接错误");
				message.setData(bundle);
				message.what = 1;
				handlerSearch.sendMessage(message);
			} else if (result.getCX_RESULT_DM().equals("")) {// 如果返回码为空
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error", "网络连接错误");
				message.setData(bundle);
				message.what = 1;
				handlerSearch.sendMessage(message);
			} // 如果查询成功
			else if (result.getCX_RESULT_DM().equals("0000")) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("result", result);
				message.setData(bundle);
				message.what = 0;
				handlerSearch.sendMessage(message);
			} else if (result.getCX_RESULT_DM().equals("11")) {
				// what 2 and what 4 carry the detail text as "error".
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error", result.getCX_RESULT_DETAIL());
				message.setData(bundle);
				message.what = 2;
				handlerSearch.sendMessage(message);
			} else if (result.getCX_RESULT_DM().equals("02")) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error", result.getCX_RESULT_DETAIL());
				message.setData(bundle);
				message.what = 4;
				handlerSearch.sendMessage(message);
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				String msg = result.getCX_RESULT_DETAIL();
				bundle.putString("error", msg);
				message.setData(bundle);
				message.what = 1;
				handlerSearch.sendMessage(message);
			}
			// As in the scanned path, quitting before loop() makes loop() return at once and the
			// thread end.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	/**
	 * Countdown receiver on the main looper. Only what 0, the last tick, closes both spinners and
	 * cancels the timer; case 0 then falls through to the default break.
	 */
	Handler handlers = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.dissmissProgressDialog(searchProgressDialog);
				if (null != timer) {
					timer.cancel();
				}

			default:
				break;
			}
		}

	};

	/**
	 * The platform parameter actually carries the share text. It builds a one-key share with the
	 * saved logo file as its image, so initLogo runs first; a second call finds the file and
	 * reuses it.
	 */
	private void showShare(boolean silent, String platform) {//分享
		UIHelper.dissmissProgressDialog(pdDialog);
		initLogo();
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		// 分享标题
		oks.setTitle("票查查");
		oks.setImagePath(logo);
		// 分享文本
		oks.setText(platform);
		oks.setUrl("http://app.example/download.html");
		// 是否直接分享(true则直接分享)
		oks.setSilent(silent);
		// 分享结果回调
		oks.setCallback(new OneKeyShareCallback(this));
		// 自定义不同平台的分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(getApplicationContext());
		
		
	}
	/**
	 * Stops the share SDK and clears the static handle, but only when it still refers to this
	 * instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(getApplicationContext());
		if (activity == this) {
			activity = null;
		}
	}

}
