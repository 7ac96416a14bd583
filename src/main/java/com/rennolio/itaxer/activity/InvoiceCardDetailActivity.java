/*
 * Shows the cards passed from the list screen as pages of a ViewPager, each page holding a QR code
 * and the card's fields fetched on demand. Each page starts as a plain coloured placeholder. When
 * a page becomes current without a tag, card_detail is requested for it. handler stores the reply
 * as a full CardBean in listCardBeansDetails, and createQRImage inflates a tagged page into views
 * at the requested index. position is the shared cursor: it is read from the intent, updated on
 * page selection, and captured per request so each reply lands in the right slot. The arrows move
 * the pager, the manage action opens the editor with the cached details, and a result code 2
 * refetches this card and the list screen.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.CardBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开票名片
 * 
 */

public class InvoiceCardDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private TextView tv_manager;
	private SharedPreferencesUtils spUtils;

	private EtaxApplication app;
	private String user_id;
	private String access_token;

	/**
	 * One slot per card, indexed like listCardBeans. A slot holds an untagged placeholder
	 * ImageView until its detail reply replaces it with an inflated page tagged 1.
	 */
	private View[] views;
	private ViewPager viewPager;
	private LayoutInflater layoutInflater;
	private int position;
	private String card_id;

	private ImageView iv_sweep;
	private TextView tv_company_name;
	private TextView tv_taxpayer_code;
	private TextView tv_address;
	private TextView tv_phone;
	private TextView tv_bank;
	private TextView tv_bank_number;
	private RelativeLayout relative1;
	private LinearLayout linear;
	private RelativeLayout relative_taxpayer_code;
	private RelativeLayout relative_address;
	private RelativeLayout relative_bank;
	
	private ImageView viewpager_left;
	private ImageView viewpager_right;
	
	private ProgressDialog pdDialog;
	private int requestCode;
	/**
	 * Index the current reply belongs to, copied from msg.arg1. createQRImage reads it to choose
	 * the slot and background.
	 */
	private int replyPosition;

	private List<CardBean> listCardBeans = new ArrayList<CardBean>();
	/**
	 * Starts with the beans passed in, which carry only the company name and id. Entries are
	 * swapped for full-detail beans as replies arrive, so the editor gets every field only for
	 * pages already loaded.
	 */
	private List<CardBean> listCardBeansDetails = new ArrayList<CardBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_card_detail);
		init();
	}

	private void init() {
		layoutInflater = getLayoutInflater();
		Intent intent = getIntent();
		position = intent.getIntExtra("position",0);
		// The extra must be present and must hold at least position + 1 cards, because
		// get(position) below indexes into the list.
		Object[] objs  =  (Object[]) intent.getSerializableExtra("listCardBeans");
		if(objs != null) {
			for (int i = 0; i < objs.length; i++) {
				CardBean cardBean = (CardBean) objs[i];
				listCardBeans.add(cardBean);
				listCardBeansDetails.add(cardBean);
			}
		}
		
		card_id = listCardBeans.get(position).getCard_id();
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_manager = (TextView) findViewById(R.id.tv_manager);
		viewpager_left = (ImageView) findViewById(R.id.viewpager_left);
		viewpager_right = (ImageView) findViewById(R.id.viewpager_right);
		

		tv_title.setText("名片二维码");
		tv_manager.setOnClickListener(this);
		viewpager_left.setOnClickListener(this);
		viewpager_right.setOnClickListener(this);
		
		// The reply reaches handleMessage only through a queued message, so it runs after init
		// returns and viewPager is set below.
		getCardListData();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		
	}

	private void getCardListData() {
		pdDialog = UIHelper.showProgressDialog(this);
		requestCode = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("card_id", card_id);
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/card/card_detail"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject jsonObj = (JSONObject) msg.obj;
			replyPosition = msg.arg1;
			if (requestCode == 0) {
				// With no taxpayer code the QR encodes only the company name. Otherwise it joins
				// six fields with "|" in this order: name, taxpayer code, address, phone,
				// account_bank, bank_name, for example "A|123|Addr|555|6222|Bank".
				if(TextUtils.isEmpty(jsonObj.optString("taxpayer_code"))) {
					createQRImage(jsonObj.optString("company_name"), jsonObj);
				} else {
					createQRImage(new StringBuilder(jsonObj.optString("company_name")).append("|").append(jsonObj.optString("taxpayer_code")).append("|").append(jsonObj.optString("register_addr")).append("|").append(jsonObj.optString("phone_number")).append("|").append(jsonObj.optString("account_bank")).append("|").append(jsonObj.optString("bank_name")).toString(), jsonObj);
				}
				CardBean cardBean = new CardBean();
				cardBean.setCard_id(jsonObj.optString("card_id"));
				cardBean.setCompany_name(jsonObj.optString("company_name"));
				cardBean.setTaxpayer_code(jsonObj.optString("taxpayer_code"));
				cardBean.setRegister_address(jsonObj.optString("register_addr"));
				cardBean.setPhone_number(jsonObj.optString("phone_number"));
				cardBean.setAccount_bank(jsonObj.optString("account_bank"));
				cardBean.setBank_name(jsonObj.optString("bank_name"));
				// Replaced in place so indexes stay aligned with listCardBeans and the pager. The
				// slot written is the page that was current when the request was sent.
				listCardBeansDetails.remove(replyPosition);
				listCardBeansDetails.add(replyPosition, cardBean);
			} 
		}
	};

	private Response.Listener<JSONObject> requestSuccessListener() {
		// Captured when the request is built, so swiping to another page before the reply arrives
		// still files the reply under the page that asked for it.
		final int requestedPosition = position;
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				int errorCode = jsonObj.optInt("code", -1);

				if (errorCode == 0) {
					
					Message msg = new Message();
					msg.obj = jsonObj;
					msg.arg1 = requestedPosition;
					handler.sendMessage(msg);
				} else {
					Util.toastDialog(InvoiceCardDetailActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}

			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewpager_left) {
			// setCurrentItem fires onPageSelected, which updates position and fetches the page if
			// needed. The arrow that would leave the range is hidden.
			viewPager.setCurrentItem(position - 1);
		} else if(v.getId() == R.id.viewpager_right) {
			viewPager.setCurrentItem(position + 1);
		} else {
			// Sends the cached bean for the current page, which holds every field only if that
			// page's detail has loaded. Result code 2 in onActivityResult triggers the refresh.
			CardBean cardB = listCardBeansDetails.get(position);
			card_id = listCardBeansDetails.get(position).getCard_id();
			Intent intentActivity = new Intent(getApplicationContext(), InvoiceCardManagerActivity.class);
			intentActivity.putExtra("cardB", cardB);
			intentActivity.putExtra("flag", 2);
			startActivityForResult(intentActivity, 2);
			intoActivity();
		}
	}

	/**
	 * Both the size of the encoded matrix and the size of the bitmap in pixels.
	 */
	private int QR_WIDTH = 220;
	private int QR_HEIGHT = 220;

	public void createQRImage(String url, final JSONObject jsonObj) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Row-major layout, index y * QR_WIDTH + x; for example x=3, y=2 gives 443.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Set modules become opaque black and all others opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			View inflate = layoutInflater.inflate(
					R.layout.invoice_card_detail_sweep, null);
			// The tag marks the page as loaded, so onPageSelected does not request it again.
			inflate.setTag(1);
			relative1 = (RelativeLayout) inflate.findViewById(R.id.relative1);
			// Backgrounds cycle through Contant.invoice_card_icon by index; with 3 icons, page 4
			// uses icon 1.
			relative1.setBackgroundResource(Contant.invoice_card_icon[replyPosition % Contant.invoice_card_icon.length]);
			iv_sweep = (ImageView) inflate.findViewById(R.id.iv_sweep);
			iv_sweep.setImageBitmap(bitmap);
			tv_company_name = (TextView) inflate
					.findViewById(R.id.tv_company_name);
			tv_taxpayer_code = (TextView) inflate
					.findViewById(R.id.tv_taxpayer_code);
			tv_address = (TextView) inflate.findViewById(R.id.tv_address);
			tv_phone = (TextView) inflate.findViewById(R.id.tv_phone);
			tv_bank = (TextView) inflate.findViewById(R.id.tv_bank);
			tv_bank_number = (TextView) inflate.findViewById(R.id.tv_bank_number);
			relative1 = (RelativeLayout) inflate.findViewById(R.id.relative1);
			linear = (LinearLayout) inflate.findViewById(R.id.linear);
			relative_taxpayer_code = (RelativeLayout) inflate.findViewById(R.id.relative_taxpayer_code);
			relative_address = (RelativeLayout) inflate.findViewById(R.id.relative_address);
			relative_bank = (RelativeLayout) inflate.findViewById(R.id.relative_bank);
			
			relative1.setVisibility(View.VISIBLE);
			linear.setVisibility(View.VISIBLE);
			// Without a taxpayer code the taxpayer, address and bank rows are hidden, while the
			// name and phone stay visible.
			if(TextUtils.isEmpty(jsonObj.optString("taxpayer_code"))) {
				relative_taxpayer_code.setVisibility(View.GONE);
				relative_address.setVisibility(View.GONE);
				relative_bank.setVisibility(View.GONE);
			} 
			
			tv_company_name.setText(jsonObj.optString("company_name"));
			tv_taxpayer_code.setText(jsonObj.optString("taxpayer_code"));
			tv_address.setText(jsonObj.optString("register_addr"));
			tv_phone.setText(jsonObj.optString("phone_number"));
			tv_bank.setText(jsonObj.optString("bank_name"));
			tv_bank_number.setText(jsonObj.optString("account_bank"));
			
			// The placeholders are built once, on the first reply, sized to the card count. Later
			// replies only replace their own slot.
			if (!flag) {
				views = new View[listCardBeans.size()];
				for (int i = 0; i < views.length; i++) {
					ImageView imageView = new ImageView(getApplicationContext());
					imageView.setBackgroundColor(getResources().getColor(R.color.invoice_card_viewpager));
					views[i] = imageView;
				}
				flag = true;
			}
			views[replyPosition] = inflate;
			// A new adapter is set so the pager drops the views it holds and re-instantiates them
			// from views, and setCurrentItem then restores the current page.
			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(new OnPage());
			viewPager.setCurrentItem(position);
			
			// The first page hides the left arrow, the last page hides the right arrow, and a
			// single card hides both.
			if(position == 0) {
				if(listCardBeans.size() == 1) {
					viewpager_left.setVisibility(View.GONE);
					viewpager_right.setVisibility(View.GONE);
				} else {
					viewpager_left.setVisibility(View.GONE);
					viewpager_right.setVisibility(View.VISIBLE);
				}
			} else if(position == listCardBeans.size() - 1) {
				viewpager_left.setVisibility(View.VISIBLE);
				viewpager_right.setVisibility(View.GONE);
			} else {
				viewpager_left.setVisibility(View.VISIBLE);
				viewpager_right.setVisibility(View.VISIBLE);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2 && resultCode == 2) {
			getCardListData();
			InvoiceCardActivity.activity.getCardListData();
		}
	}

	private boolean flag;

	/**
	 * Page positions stay below getCount, so position % views.length equals position.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(View container, int position,
				Object object) {
			((ViewPager) container).removeView(views[position % views.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(views[position % views.length], 0);

			return views[position % views.length];
		}

	}

	class OnPage implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Tracks the page shown. The arrows, the edit action and the next detail request all use
			// it.
			position = arg0;
			// Only placeholder slots lack a tag. card_id is set first because getCardListData
			// sends it, and position has already moved, so the new request is filed under this
			// page.
			if(views[arg0].getTag() == null) {
				card_id = listCardBeans.get(arg0).getCard_id();
				getCardListData();
			}
			if(arg0 == 0) {
				viewpager_left.setVisibility(View.GONE);
				viewpager_right.setVisibility(View.VISIBLE);
			} else if(arg0 == listCardBeans.size() - 1) {
				viewpager_left.setVisibility(View.VISIBLE);
				viewpager_right.setVisibility(View.GONE);
			} else {
				viewpager_left.setVisibility(View.VISIBLE);
				viewpager_right.setVisibility(View.VISIBLE);
			}
			
		}

	}

}
