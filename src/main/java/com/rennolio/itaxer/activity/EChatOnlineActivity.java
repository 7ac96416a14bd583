/*
 * Runs a step-driven question chat in which the user's text, photo and voice messages and the
 * server's replies are appended to mList and shown through EchatMsgAdapter. The fields
 * currentStep, categoryId and content are shared state: sendEchatMessage posts them, the success
 * listener parses the reply into backMsg and posts UPDATE_VIEW to mHandler, and updateView renders
 * the reply according to the step the server returned. Photos go from the picker or camera through
 * downscaling to at most 1024 pixels on the longer side, then to a multipart upload. Recordings
 * come back through RecordComplete and RECORD_SUCCESS before being uploaded. Tapping an article
 * opens a web view, and its SOLUTION result is sent back as step "4".
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.adapter.EchatMsgAdapter;
import com.rennolio.itaxer.audiorecorder.AudioRecorderListener;
import com.rennolio.itaxer.audiorecorder.Mp3Recorder;
import com.rennolio.itaxer.bean.EchatMsg;
import com.rennolio.itaxer.bean.EchatMsgBean;
import com.rennolio.itaxer.bean.EchatMsgBean.EChatMessage;
import com.rennolio.itaxer.bean.parser.EchatMsgParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.MultipartRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.BitmapUtil;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.EtaxCountUtils;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.Tools;
import com.rennolio.itaxer.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 小e在线
 * 
 */
public class EChatOnlineActivity extends BaseActivity implements View.OnTouchListener,IListItemButtonClick,View.OnClickListener {

	/**
	 * Handler code meaning a parsed reply is ready in backMsg; failures post code 0 instead, which
	 * only dismisses the progress dialog.
	 */
	private static final int UPDATE_VIEW = 1;
	/**
	 * Handler code for a finished recording; msg.obj holds its length in whole seconds as a
	 * String.
	 */
	private static final int RECORD_SUCCESS = 20;
	/**
	 * Request code for EchatWebViewActivity; its result carries an "id" extra that is sent as step
	 * "4".
	 */
	private static final int SOLUTION = 3;
	private static final int CROP = 120;

	private static final String FILE_SAVEPATH = Contant.ETAXER_PATH
			+ Contant.IMG_TMP_PATH_IN_SDCARD;
	
	private ImageButton mVoiceSendBtn,mVoiceInputBtn,mBackBtn;
	private Button mSendMsgBtn;
	private InputMethodManager mInputMethodManager;
	private EditText mChatEditText;
	/**
	 * mIsVoiceSendShow is true while the hold-to-talk button replaces the text field.
	 * mIsImageSendShow is true while the input holds text, so the send button sends text instead
	 * of opening the photo menu.
	 */
	private boolean mIsVoiceSendShow,mIsImageSendShow;
	private ListView mListView;
	private RelativeLayout mRecordVoiceTip;
	private EchatMsgAdapter mAdapter;
	private List<EchatMsg> mList;
	/**
	 * Latest parsed server reply. updateView renders it, step "0" input is matched against its
	 * message list, and link taps are ignored while it is null.
	 */
	private EchatMsgBean backMsg;
	private SharedPreferencesUtils spUtils;
	private String token,userId,cityId;
	private ImageView mTaxchatBtn;
	private boolean isBack = false;
	private TextView mTitle;
	
	/**
	 * categoryId, currentStep and content are posted with every question request. currentStep
	 * holds "0" to "4" as strings. content is also reused for a file URI or recording path before
	 * uploads.
	 */
	private String categoryId = "0";
	private String currentStep = "0",content = "";
	private int type = 1;
	/**
	 * Seconds of the last recording, sent as voice_time with every upload, including image
	 * uploads; stays "0" until something is recorded.
	 */
	private String voiceTime ="0";
	
	private PopupWindow popupWindow;

	//语音播放插件
	private MediaPlayer mediaPlayer;
	private Mp3Recorder mp3Recorder;

	private ProgressDialog pdDialog;
	
	//上传文件类型，1为图片，2为语音
	private int fileType = 1;
	/**
	 * The file the next upload sends. It is set by getCaptureFilePath, checkCropImage, zoomImage
	 * or a finished recording; null means there is nothing to upload.
	 */
	private File uploadFile;
	
	private WindowManager.LayoutParams mWindowNanagerParams;

	private EtaxApplication app;
	
	/**
	 * The list exists before onCreate so the adapter built there always has a backing list.
	 */
	public EChatOnlineActivity(){
		mList = new ArrayList<EchatMsg>();
		uploadFile = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.echat_online);
	
		// Token, user id and city id are read once here and sent with every request.
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		token = spUtils.getString("userToken");
		userId = spUtils.getString("userServerId");
		cityId = spUtils.getString("city_id");
		
		app = (EtaxApplication)getApplication();
		
		initView();
		Tools.setGuidImage(EChatOnlineActivity.this,R.id.view_guide, R.drawable.chat_view,spUtils,"chat");
		setEventListener();
		
		// The adapter reports back/link taps to this activity and play/stop taps to
		// AudioClickListener.
		mAdapter = new EchatMsgAdapter(this, mList,this,new AudioClickListener());
		mListView.setAdapter(mAdapter);

		// The dialog stays up until mHandler handles its first message, whether the request
		// succeeded or failed.
		pdDialog = UIHelper.showProgressDialog(this);

		// The first request carries step "0", category "0" and empty content, so the reply is the
		// welcome menu.
		sendEchatMessage();

		mp3Recorder = new Mp3Recorder(getApplicationContext(),new RecordComplete());

		//清理语音目录和抠图目录
		new Thread(){
			public void run(){
				FileUtil.deleteAllFiles(new File(Contant.IMG_TMP_PATH_IN_SDCARD));
				FileUtil.deleteAllFiles(new File(Contant.AUDIO_RECORDER_PATH));
			}
		}.start();
		
		// Records one usage count under the key "zixun".
		EtaxCountUtils countUtils = new EtaxCountUtils(getApplicationContext(),app);
		countUtils.count("zixun");
	}

	private void initView(){
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();
		
		mVoiceSendBtn = (ImageButton)findViewById(R.id.voice_send_btn);
		mVoiceInputBtn = (ImageButton)findViewById(R.id.voice_input);
		mSendMsgBtn = (Button)findViewById(R.id.send_message);
		mSendMsgBtn.setBackgroundResource(R.drawable.message_send_more_button);
		mChatEditText = (EditText)findViewById(R.id.input);
		mBackBtn = (ImageButton)findViewById(R.id.btn_back);
		mListView = (ListView)findViewById(R.id.echat_listview);
		mRecordVoiceTip = (RelativeLayout)findViewById(R.id.record_voice_tip);
		mTitle = (TextView)findViewById(R.id.tv_title);
		mTitle.setText("小e在线");
	}
	
	private void setEventListener(){
		mVoiceSendBtn.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);
		mVoiceInputBtn.setOnTouchListener(this);
		mBackBtn.setOnClickListener(this);
		
		mChatEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text switches the button to text-send mode; an empty field switches it back
				// to the photo menu.
				if(s.length() > 0){
					mIsImageSendShow = true;
					mSendMsgBtn.setBackgroundResource(R.drawable.message_send_txt_button);
					mSendMsgBtn.setText("发送");
				}else{
					mIsImageSendShow = false;
					mSendMsgBtn.setBackgroundResource(R.drawable.message_send_more_button);
					mSendMsgBtn.setText("");
				}
			}
			
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll state change hides the soft keyboard.
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			mRecordVoiceTip.setVisibility(View.VISIBLE);
			mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_untalk);
			try{
				mp3Recorder.startRecording();
			}catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			mRecordVoiceTip.setVisibility(View.GONE);
			mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_talk);
			try{
				// Y is measured from the button's top edge, so a negative value means the finger
				// was released above the button; the recording is then discarded.
				if(event.getY() < 0){
					mp3Recorder.stopRecording(true);
					UIHelper.ToastMessage(this, "取消发送", Toast.LENGTH_SHORT);
				}
				else
					mp3Recorder.stopRecording(false);
			}catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// A cancelled gesture always discards the recording.
		case MotionEvent.ACTION_CANCEL:
			mRecordVoiceTip.setVisibility(View.GONE);
			mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_talk);
			try{
				mp3Recorder.stopRecording(true);
			}catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.voice_send_btn:
			// The non-short-circuit & still yields a plain AND. Switching to voice is allowed only
			// in step "2"; switching back from voice to text is allowed in any step.
			if(!"2".equals(currentStep) & !mIsVoiceSendShow){
				setEchatMsg("您好，请按提示正确输入",false);
			}else{
				if(mIsVoiceSendShow){
					//隐藏语音输入按钮，显示文本输入框
					mInputMethodManager.showSoftInput(mChatEditText, 0);
					mVoiceSendBtn.setImageResource(R.drawable.message_send_voice);
					mIsVoiceSendShow = false;
					mVoiceInputBtn.setVisibility(View.GONE);
					mChatEditText.setVisibility(View.VISIBLE);
				}else{
					//隐藏文本输入框，显示语音输入按钮
					mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
					mVoiceSendBtn.setImageResource(R.drawable.message_send_keyboard);
					mIsVoiceSendShow = true;
					mVoiceInputBtn.setVisibility(View.VISIBLE);
					mChatEditText.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.send_message:
			// With text present, the text is sent. Otherwise the photo menu opens, but only in
			// step "2", the step in which uploads are accepted.
			if(mIsImageSendShow){
				//发送文本
				type = 1;
				sendMessage();
			}else{
				//发送图片
				if(!"2".equals(currentStep)){
					setEchatMsg("您好，请按提示正确输入",false);
				}else{
					mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
					type = 2;
					popupPhotoSelectMenu(v);
				}
			}
			break;
			
		}
	}
	
	/**
	 * Closes any open photo popup, then opens TaxChoiceActivity.
	 */
	public void chatWithTax(View view){
		dismissPopupWindow();
		Intent intent = new Intent(this,TaxChoiceActivity.class);
		startActivity(intent);
	}
	
	public void callHotline(View view){
		dismissPopupWindow();
		// ACTION_CALL places the call directly rather than opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:12366"));
		startActivity(intent);
	}
	
	private void updateView(){
		if(backMsg != null){
			// The server's step replaces the local one, so the next sendMessage branch follows the
			// server.
			currentStep = backMsg.getStep();
			if("0".equals(currentStep)){
				// Step "0" shows the timestamped welcome, then one menu bubble: the header plus
				// each option on its own line, so header "H" with options "A" and "B" gives
				// "H\nA\nB".
				setEchatMsg(backMsg.getWelcomeContent(),true);
				if(backMsg.getMessageList() != null)
				{
					EchatMsg bean = new EchatMsg();
					bean.setComMeg(true);
					bean.setStep(currentStep);
					String content = backMsg.getContentHeader();
					for(int i = 0 ; i < backMsg.getMessageList().size(); i++){
						EChatMessage msg = backMsg.getMessageList().get(i);
						content += "\n" + msg.getContent();
					}
					bean.setContent(content);
					bean.setShowTime(false);
					bean.setType("1");
					mList.add(bean);
				}
			}else if("1".equals(currentStep)){
				if(backMsg.getMessageList() != null){
					// A step "1" reply is a topic list, so the local step moves straight to "2". A
					// sentinel entry with id and url "000" is appended to backMsg's own list;
					// onListBtnClick opens the knowledge list for it.
					currentStep = "2";
					EchatMsg bean = new EchatMsg();
					bean.setStep(currentStep);
					bean.setComMeg(true);
					bean.setType("4");
					bean.setContent(backMsg.getContentHeader());
					bean.setShowTime(false);
					bean.setNeedBack(true);
					EChatMessage emsg = new EChatMessage();
					emsg.setArticleId("000");
					emsg.setArticleTitle("点击查看更多");
					emsg.setUrl("000");
					backMsg.getMessageList().add(emsg);
					bean.setTopicList(backMsg.getMessageList());
					mList.add(bean);
				}
			}else if("2".equals(currentStep)){
				EchatMsg bean = new EchatMsg();
				bean.setStep(currentStep);
				bean.setComMeg(true);
				bean.setType("4");
				bean.setShowTime(false);
				// An empty or missing list gives a fallback text, and the bubble's topic list is
				// then that null or empty list.
				if(backMsg.getMessageList() == null || backMsg.getMessageList().size() == 0){
					bean.setContent("未匹配到相关问题，请继续提问，或回复数字0结束提问并将问题提交给税局");
					bean.setNeedBack(false);
				}else{
					bean.setContent(backMsg.getContentHeader());
					bean.setNeedBack(false);
					EChatMessage emsg = new EChatMessage();
					emsg.setArticleId("000");
					emsg.setArticleTitle("点击查看更多");
					emsg.setUrl("000");
					backMsg.getMessageList().add(emsg);
				}
				bean.setTopicList(backMsg.getMessageList());
				mList.add(bean);
			}else if("3".equals(currentStep)){
				// Step "3" shows the header as plain text together with a back button (needBack
				// true).
				EchatMsg bean = new EchatMsg();
				bean.setStep(currentStep);
				bean.setDate(getDate());
				bean.setComMeg(true);
				bean.setContent(backMsg.getContentHeader());
				bean.setShowTime(false);
				bean.setType("1");
				bean.setNeedBack(true);
				mList.add(bean);
			}else if("4".equals(currentStep)){
				setEchatMsg(backMsg.getWelcomeContent(),false);
			}
			// Every branch ends with a refresh and a scroll to the last row; an unknown step adds
			// nothing.
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}
	
	/**
	 * Appends a server-side text bubble tagged with the current step, then refreshes and scrolls
	 * to the end.
	 */
	private void setEchatMsg(String msg,boolean showTime){
		EchatMsg welcome = new EchatMsg();
		welcome.setStep(currentStep);
		welcome.setDate(getDate());
		welcome.setComMeg(true);
		welcome.setContent(msg);
		welcome.setShowTime(showTime);
		welcome.setType("1");
		mList.add(welcome);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}

	private void sendMessage(){
		// What the input means depends on currentStep. In any step not handled below, including
		// "1" while a reply is pending, nothing happens and the text stays in the field.
		final String contString = mChatEditText.getText().toString();

		if("0".equals(currentStep)){
			//判断输入咨询类型是否正确
			boolean isCorrectInput = false;
			if(backMsg != null && backMsg.getMessageList() != null && backMsg.getMessageList().size() > 0){
				int length = backMsg.getMessageList().size();
				for(int i = 0; i < length; i++){
					EChatMessage bean = backMsg.getMessageList().get(i);
					// Input must equal an option's value exactly; for example, "1" matches the
					// option whose value is "1", and that option's categoryId is adopted when it
					// is non-empty.
					if(contString.equals(bean.getValue())){
						if(!TextUtils.isEmpty(bean.getCategoryId()))
							categoryId = bean.getCategoryId();
						isCorrectInput = true;
						break;
					}
				}
			}
			if(isCorrectInput){
				currentStep = "1";
				content = contString;
				updateSendView("1","");
			}else{
				// Invalid input is cleared and the prompt is repeated, and no request is sent.
				mChatEditText.setText("");
				setEchatMsg("您好，请按提示正确输入",false);
			}
		}else if("2".equals(currentStep)){
			// Replying "0" in step "2" ends questioning by moving to step "3"; any other text is
			// sent as a follow-up question.
			if("0".equals(contString)){
				currentStep = "3";
			}
			content = contString;
			updateSendView("1","");
		}else if("3".equals(currentStep) || "4".equals(currentStep)){
			// Any input after steps "3" or "4" restarts at step "0" with the category reset, and
			// the text is still posted.
			currentStep = "0";
			categoryId = "0";
			content = contString;
			updateSendView("1","");
		}
	}
	
	private void updateSendView(String type,String voiceTime)
	{
		EchatMsg bean = new EchatMsg();
		bean.setDate(getDate());
		bean.setComMeg(false);
		bean.setContent(content);
		bean.setType(type);
		bean.setShowTime(true);
		bean.setVoiceTime(voiceTime);
		mList.add(bean);
		mAdapter.notifyDataSetChanged();
		// Clearing the field also resets the send button to photo mode through the TextWatcher.
		mChatEditText.setText("");
		mListView.setSelection(mListView.getCount() - 1);
		
		if("1".equals(type)){
			sendEchatMessage();
		}
	}
	
	/**
	 * Builds "year-month-day hour:minutes". Calendar months start at 0, hence the +1. Only the
	 * minutes are zero-padded, so hour 9 and minute 7 give "9:07".
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		if(Integer.parseInt(mins) < 10){
			mins = "0" + mins;
		}

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(String.valueOf(year) + "-"+ month + "-" + day + " " + hour+":"+mins);

		return sbBuffer.toString();
	}
	
	private void sendEchatMessage()
	{
		Map<String,String> map = new HashMap<String,String>();
		map.put("access_token", token);
		map.put("user_id", userId);
		map.put("city_id", cityId);
		map.put("category_id", categoryId);
		map.put("step", currentStep);
		map.put("content", content);
		
		// The reply goes to requestSuccessListener, and a network error goes to
		// requestErrorListener.
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),"/v2/Tax/echat_question"), requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	private Response.Listener<JSONObject> requestSuccessListener(){
		return new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject jsonObj) {
				// Only code 0 counts as success; a missing code defaults to -1 and is treated as a
				// failure.
				if(jsonObj.optInt("code", -1) == 0){
					EchatMsgParser parser = new EchatMsgParser();
					try {
						backMsg = parser.builder(jsonObj);
						// The update goes through mHandler so the progress dialog is dismissed
						// before updateView renders the reply.
						Message msg = new Message();
						msg.what = UPDATE_VIEW;
						mHandler.sendMessage(msg);
					} catch (AppException e) {
						e.printStackTrace();
						// A parse failure posts code 0, which only dismisses the dialog.
						mHandler.sendEmptyMessage(0);
					}
				}else{
					mHandler.sendEmptyMessage(0);
				} 
			}
			
		};
	}

	/**
	 * 从相册或者照相获取照片的弹出框
	 * @param parent
	 */
	private void popupPhotoSelectMenu(View parent)
	{
		View view = View.inflate(this, R.layout.user_center_head_select, null);
		// Closing any earlier popup keeps a second one from stacking on top of it.
		dismissPopupWindow();
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,true);

		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setAnimationStyle(R.style.mystyle);  //设置加载动画

		popupWindow.update();

		//显示PopupWindow
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		RelativeLayout user_center_user_photo_rl = (RelativeLayout)view.findViewById(R.id.user_center_user_photo_rl);
		RelativeLayout ucenter_layout_collect_rl = (RelativeLayout)view.findViewById(R.id.ucenter_layout_collect_rl);
		RelativeLayout user_center_cancel_rl = (RelativeLayout)view.findViewById(R.id.user_center_cancel_rl);

		// Tags 0, 1 and 2 select gallery, camera and cancel in OnPhotoClick.
		user_center_user_photo_rl.setOnClickListener(new OnPhotoClick(0));
		ucenter_layout_collect_rl.setOnClickListener(new OnPhotoClick(1));
		user_center_cancel_rl.setOnClickListener(new OnPhotoClick(2));
	}

	/**
	 * 选择图片来源弹出框的点击事件
	 */
	class OnPhotoClick implements View.OnClickListener
	{
		private int tag;

		public OnPhotoClick(int tag)
		{
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			switch(tag)
			{
			case 0: //相册选取
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*"); 
				// Request code 0 is handled as a gallery pick in onActivityResult.
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
				break;
			case 1: //拍照
				Intent  intentPhoto = new Intent("android.media.action.IMAGE_CAPTURE");
				// getCaptureFilePath sets uploadFile to the target file before the camera starts;
				// request code 1 reads that file back.
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureFilePath());
				startActivityForResult(intentPhoto, 1);
				
				popupWindow.dismiss();
				break;
			case 2:  //取消
				popupWindow.dismiss();
				break;
			}
		}
	}

	/**
	 * The field is nulled so repeated calls do nothing.
	 */
	private void dismissPopupWindow(){
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void finish() {
		// Dismisses the popup before the activity's window goes away.
		dismissPopupWindow();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Frees the player left over from the last playback.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Creates the temp directory and a timestamped jpg target, and sets uploadFile to it as a side
	 * effect.
	 */
	private Uri getCaptureFilePath()
    {
        String savePath = Contant.IMG_TMP_PATH_IN_SDCARD;

        FileUtil.createSaveDir(savePath);

        String fileName = "etax_"+StringUtil.getTimeStap()+".jpg";

        uploadFile = new File(savePath, fileName);

        Uri cropUri = Uri.fromFile(uploadFile);

        return cropUri;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A cancelled camera result leaves uploadFile pointing at the
		// planned path.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 0:
				// Reset first so that a failed decode leaves nothing to upload.
				uploadFile = null;
				checkCropImage(data);
				// fileType is set back to 1 because a voice upload sets it to 2.
				fileType = 1;
				if(uploadFile != null)
					uploadFile();
				break;
			case 1:
				checkCameraImage();
				fileType = 1;
				if(uploadFile != null)
					uploadFile();
				break;
			case SOLUTION:
				// The article's id is sent as step "4" content without adding a user bubble.
				currentStep = "4";
				content = data.getStringExtra("id");
				sendEchatMessage();
				break;
			}
		}
	}
	
	private void checkCropImage(Intent data){
		// Resolves the picked image's path with a second helper as fallback, decodes it, and
		// downsizes it when needed.
		if(data != null){

			Uri originalUri = data.getData();

			String uploadPhotPath = FileUtil.getAbsolutePathFromNoStandardUri(originalUri);

			if(TextUtils.isEmpty(uploadPhotPath)){
				uploadPhotPath = FileUtil.getAbsoluteImagePath(this,originalUri);
			}

			//超过1024的图片按原始比例缩小
			Bitmap photo = BitmapUtil.getBitmapFromFileNoSize(new File(uploadPhotPath));
			
			if(photo != null){
				// For example, width 3000 and height 4000 is portrait with height at least 1024,
				// so it scales to 1024*3000/4000 = 768 by 1024. A square image takes the else
				// branch and is uploaded at full size.
				if(photo.getHeight() > photo.getWidth() && photo.getHeight() >= 1024){
					zoomImage(photo,1024 * photo.getWidth() / photo.getHeight() ,1024);
				}else if(photo.getHeight() < photo.getWidth() && photo.getWidth() >= 1024){
					zoomImage(photo,1024,1024 * photo.getHeight() / photo.getWidth());
				}else{
					uploadFile = new File(uploadPhotPath);
				}
				
				if(photo != null && !photo.isRecycled())
					photo.recycle();
				
				// content becomes a file URI so the image bubble added after upload shows the
				// local file.
				if(uploadFile != null)
					content = "file://"+uploadFile.getAbsolutePath();
			}
		}
	}

	/**
	 * 把传递过来的数据构建成Bitmap对象，压缩后保存在本地
	 * @param photo
	 */
	private void zoomImage(Bitmap photo,int width,int height){
		// Writes the scaled bitmap to a new timestamped jpg and makes it uploadFile; on an
		// IOException uploadFile becomes null, so no upload follows.
		Bitmap smallPhoto = BitmapUtil.zoomImage(photo, width, height);

		String savePath = Contant.IMG_TMP_PATH_IN_SDCARD;
		FileUtil.createSaveDir(savePath);

		String filePath = savePath + "/" + "etax_"+StringUtil.getTimeStap()+".jpg";

		try {
			uploadFile = FileUtil.getFileFromBitmap(smallPhoto, filePath);
		} catch (IOException e) {
			e.printStackTrace();
			uploadFile = null;
		}

		if(smallPhoto != null && !smallPhoto.isRecycled())
			smallPhoto.recycle();
	}
	
	private void checkCameraImage(){
		// Decodes the captured file; a failed decode clears uploadFile so no upload follows.
		// Images that need no scaling keep the captured file.
		Bitmap photo = BitmapUtil.getBitmapFromFileNoSize(uploadFile);
		if(photo == null){
			uploadFile = null;
			return;
		}
		if(photo.getHeight() > photo.getWidth() && photo.getHeight() >= 1024){
			zoomImage(photo,1024 * photo.getWidth() / photo.getHeight() ,1024);
		}else if(photo.getHeight() < photo.getWidth() && photo.getWidth() >= 1024){
			zoomImage(photo,1024,1024 * photo.getHeight() / photo.getWidth());
		}
		if(photo != null && !photo.isRecycled())
			photo.recycle();
		
		if(uploadFile != null)
			content = "file://"+uploadFile.getAbsolutePath();
	}
	
	/**
	 * 上传图片或语音
	 */
	private void uploadFile()
	{
		// tax_id "0" and category "1" are sent as fixed values.
		Map<String,String> map = new HashMap<String,String>();
		map.put("access_token", token);
		map.put("user_id", userId);
		map.put("tax_id", "0");
		map.put("file_type", String.valueOf(fileType));
		map.put("category", "1");
		map.put("voice_time", voiceTime);

		// Sends uploadFile as the file part; the success reply goes to uploadSuccessListener.
		MultipartRequest request = new MultipartRequest(URLs.getURL(app.getDomain(),"/jsp/upload/file_upload_for_consult.jsp"), uploadSuccessListener(), requestErrorListener(), uploadFile, map);
		RequestManager.addRequest(request);
	}
	
	/**
	 * 上传图片成功后把图片加入聊天窗口中
	 * @return
	 */
	private Response.Listener<JSONObject> uploadSuccessListener(){
		return new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject jsonObj) {
				// Only a file_url ending in "jpg" adds an image bubble, using the content set by
				// the image checks. Voice bubbles are added before their upload starts.
				if(!TextUtils.isEmpty(jsonObj.optString("file_url")) && jsonObj.optString("file_url").endsWith("jpg")){
					updateSendView("2","");
				} 
			}
			
		};
	}
	
	private Response.ErrorListener requestErrorListener(){
		return new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// Code 0 dismisses the progress dialog, and the network tip is then shown.
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				UIHelper.noNetworkTip(getApplicationContext(),error);
				Logger.d("ysyc", "error");
			}
			
		};
	}

	@Override
	public void onListBtnClick(View item, String tag, int position,int index) {
		// "back" resets the conversation to step "0" and requests the menu again.
		if("back".equals(tag)){
			categoryId = "0";
			currentStep = "0";
			content = "";
			sendEchatMessage();
		}else if("link".equals(tag)){
			if(backMsg != null){
				// position selects the bubble and index selects the topic within its list.
				String url = mList.get(position).getTopicList().get(index).getUrl();
				String id = mList.get(position).getTopicList().get(index).getArticleId();
				// The "000" sentinel entries added in updateView open the knowledge list for the
				// current category.
				if("000".equals(url) && "000".equals(id)){
					Intent intent = new Intent(this,KnowledgeListActivity.class);
					intent.putExtra("category_id", categoryId);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this,EchatWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("id", id);
					// Other topics open the web view for a result that comes back as SOLUTION.
					startActivityForResult(intent, SOLUTION);
					overridePendingTransition(R.anim.in, R.anim.out);
				}
			}
		}
	}

	class AudioClickListener implements IListItemButtonClick{

		@Override
		public void onListBtnClick(View item, String tag, int position,int index) {
			// Releases any earlier player, then plays the bubble's content as a URI, which for
			// voice bubbles is the recording path.
			if("play".equals(tag)){
				if(mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(
						getApplicationContext(),
						Uri.parse(mList.get(position).getContent()));
				mediaPlayer.setOnCompletionListener(new MediaPlayCompletionListener());
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}else if("stop".equals(tag)){
				if(mediaPlayer != null)
					mediaPlayer.stop();
			}
		}
	}
	
	class MediaPlayCompletionListener implements MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// When playback ends, the list is refreshed and scrolled to its last row.
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
		
	}
	
	class RecordComplete implements AudioRecorderListener{

		@Override
		public void onRecordeComplete(String path,int duration) {
			//录音地址不为空或时长不为-1时发送，否则为取消
			if(!"".equals(path) || duration != -1){
				content = path;
				Message msg = new Message();
				msg.what = RECORD_SUCCESS;
				// Durations are in milliseconds, are raised to at least one second, and are
				// rounded up: 2300 gives "3" and 400 gives "1".
				if(duration < 1000){
					duration = 1000;
				}
				msg.obj = String.valueOf((int)Math.ceil(duration/1000.0));
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Every message first dismisses the progress dialog, so code 0 only closes it.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			UIHelper.dissmissProgressDialog(pdDialog);
			if(msg.what == UPDATE_VIEW){
				updateView();
			}else if(msg.what == RECORD_SUCCESS){
				voiceTime = msg.obj.toString();
				fileType = 2;
				// Adds a voice bubble such as "3'" first; type "3" does not post a question.
				updateSendView("3",voiceTime + "'");
				// content still holds the recording path that RecordComplete stored, and fileType
				// 2 marks the upload as voice.
				uploadFile = new File(content);
				uploadFile();
			}
		};
	};

}
