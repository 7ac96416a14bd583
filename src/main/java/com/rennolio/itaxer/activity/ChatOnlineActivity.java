/*
 * Runs a chat screen with one tax contact: messages go to the server and are listed, and replies
 * come back through a polling service. Text is posted to the create_question endpoint, and the
 * parsed response reaches the list through mHandler. Held-button voice recordings and gallery or
 * camera photos are sent as multipart uploads; photos are first scaled down when their longer side
 * reaches 1024 px. ReplyPollingService is started the first time mHandler handles a message. It
 * broadcasts reply lists, which the receiver hands to mHandler so they are merged into mList on
 * the UI thread. The fields content, uploadFile, fileType and voiceTime carry data from one
 * callback to the next, so each must be set before the step that reads it.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.ViewGroup.LayoutParams;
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
import com.rennolio.itaxer.adapter.ChatMsgAdapter;
import com.rennolio.itaxer.audiorecorder.AudioRecorderListener;
import com.rennolio.itaxer.audiorecorder.Mp3Recorder;
import com.rennolio.itaxer.bean.ChatHistoryBean;
import com.rennolio.itaxer.bean.ChatMsg;
import com.rennolio.itaxer.bean.ChatMsgBean;
import com.rennolio.itaxer.bean.parser.ChatMsgParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.MultipartRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.service.ReplyPollingService;
import com.rennolio.itaxer.util.BitmapUtil;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.PollingUtils;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatOnlineActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

    private static final String FILE_SAVEPATH = Contant.ETAXER_PATH + Contant.IMG_TMP_PATH_IN_SDCARD;
    private EtaxApplication app;
    /**
     * Parsed result of the latest create_question response. It is written in the network success
     * callback and read by updateView(UPDATE_VIEW) once the handler runs.
     */
    private ChatMsgBean backMsg;

    private String content = "";

    /**
     * Recording length in whole seconds, as set by the RECORD_SUCCESS message. It is sent as
     * voice_time with every upload, so image uploads carry whatever value it last held.
     */
    private String voiceTime = "0";

    /**
     * Set to 1 when the send button sends text and to 2 when it opens the photo menu.
     */
    private int type = 1;

    /**
     * Sent as file_type: 1 for images (set in onActivityResult) and 2 for voice (set on
     * RECORD_SUCCESS).
     */
    private int fileType = 1;

    private static final int UPDATE_VIEW = 1;//创建问题成功

    private static final int UPDATE_REPLAY_VIEW = 2;//拿新的回复

    /**
     * Its msg.obj holds the recording length as a string of rounded-up seconds.
     */
    private static final int RECORD_SUCCESS = 20;

    private MediaPlayer mediaPlayer;

    /**
     * Server date from a create_question response, parsed as a long in updateView.
     */
    private Long begainTime;

    /**
     * Contact id taken from the launching intent. It goes with every request and is passed to the
     * polling service.
     */
    private String taxId;

    private String taxName;

    private String userId;

    private String cityId;

    /**
     * Read from the "userToken" preference and sent as access_token.
     */
    private String token;

    private SharedPreferencesUtils spUtils;

    /**
     * Ensures the polling service is started once instead of on every handler message. finish and
     * onDestroy reset it to false.
     */
    private boolean isPolling = false;

    private ImageButton mVoiceSendBtn;

    private ImageButton mVoiceInputBtn;

    private Button mSendMsgBtn;

    private EditText mChatEditText;

    private ListView mListView;

    private ChatMsgAdapter mAdapter;

    private List<ChatMsg> mList = new ArrayList<ChatMsg>();

    /**
     * True while the hold-to-talk button replaces the text field. The voice_send_btn click flips
     * it.
     */
    private boolean mIsVoiceSendShow;

    /**
     * True while the text field is non-empty. It decides whether the send button sends text or
     * opens the photo menu.
     */
    private boolean mIsImageSendShow;

    private InputMethodManager mInputMethodManager;

    private ImageButton mBackBtn;

    private TextView mTitle;
    private ImageView iv_phone, iv_chat;

    /**
     * Recording hint, visible only while the voice button is held.
     */
    private RelativeLayout mRecordVoiceTip;

    /**
     * Replies from the latest broadcast. The receiver replaces the whole list, and updateView
     * filters and then consumes it.
     */
    private List<ChatHistoryBean> mHistoryList = new ArrayList<ChatHistoryBean>();

    private boolean isServiceStart = false;

    private Mp3Recorder mp3Recorder;

    /**
     * File that uploadFile() sends. It is set by the capture path, the scaling step or a finished
     * recording; null means there is nothing to upload.
     */
    private File uploadFile = null;

    private static final int CROP = 120;

    /**
     * Latest photo-source popup, dismissed by OnPhotoClick.
     */
    private PopupWindow popupWindow;

    /**
     * Upload progress dialog. It is shared by the upload success listener and the common error
     * listener, and both dismiss it.
     */
    private ProgressDialog pdDialog;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread
     * building the activity, which is the main thread. Network, broadcast and recorder results are
     * all posted here so that list and view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_VIEW) {
                updateView(UPDATE_VIEW);
            } else if (msg.what == UPDATE_REPLAY_VIEW) {
                updateView(UPDATE_REPLAY_VIEW);
            } else if (msg.what == RECORD_SUCCESS) {
                // RecordComplete has already stored the recording path in content. That path
                // becomes the upload file, and fileType 2 marks it as voice.
                voiceTime = msg.obj.toString();
                uploadFile = new File(content);
                fileType = 2;
                uploadFile();
            }
            // Checked after every message type, so the first message handled starts
            // ReplyPollingService for this taxId with the arguments shown. The create_question
            // reply from onCreate is one such trigger.
            if (!isPolling) {
                isPolling = true;
                Intent serviceIntent = new Intent(getApplicationContext(), ReplyPollingService.class);
                serviceIntent.setAction("com.rennolio.itaxer.service.ReplyPollingService");
                serviceIntent.putExtra("tax_id", taxId);
                PollingUtils.startPollingService(ChatOnlineActivity.this, 2,
                        ReplyPollingService.class, "com.rennolio.itaxer.service.ReplyPollingService", serviceIntent);
            }
        }
    };

    // 接收消息广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies arrive as a parcelable list under "reply_message" on the
            // "com.itaxer.reply.msg" action. The list replaces mHistoryList before the update is
            // queued.
            ArrayList<ChatHistoryBean> list = intent.getParcelableArrayListExtra("reply_message");
            mHistoryList = list;
            // 更新UI
            Message msg = new Message();
            msg.what = UPDATE_REPLAY_VIEW;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference values and intent extras are read before initView, because initView
        // shortens and displays taxName. The adapter is built after initView, once mListView
        // exists. sendChatMessage then runs with content still empty, and the recorder is created
        // last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_online);//在刚刚创建好的Activity窗口上装载xml界面
        spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        token = spUtils.getString("userToken");
        userId = spUtils.getString("userServerId");
        cityId = spUtils.getString("city_id");
        Intent intent = getIntent();
        taxId = intent.getStringExtra("tax_id");
        taxName = intent.getStringExtra("tax_name");
        app = (EtaxApplication) getApplication();
        initView();
        setEventListener();
        mAdapter = new ChatMsgAdapter(this, mList, new AudioClickListener());
        mListView.setAdapter(mAdapter);
        sendChatMessage();
        mp3Recorder = new Mp3Recorder(getApplicationContext(), new RecordComplete());
    }

    private void initView() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mVoiceSendBtn = (ImageButton) findViewById(R.id.voice_send_btn);
        mVoiceInputBtn = (ImageButton) findViewById(R.id.voice_input);
        mSendMsgBtn = (Button) findViewById(R.id.send_message);
        mSendMsgBtn.setBackgroundResource(R.drawable.message_send_more_button);
        mChatEditText = (EditText) findViewById(R.id.input);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back);
        mListView = (ListView) findViewById(R.id.echat_listview);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mRecordVoiceTip = (RelativeLayout) findViewById(R.id.record_voice_tip);
        // Titles over 12 characters keep their first 11 characters plus "...". A 15-character name
        // becomes 14 characters; a 12-character name is left whole.
        if (taxName.length() > 12) {
            taxName = taxName.substring(0, 11) + "...";
        }
        mTitle.setText(taxName);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_chat = (ImageView) findViewById(R.id.iv_chat);
        // INVISIBLE hides the icons but keeps their layout space, unlike GONE.
        iv_phone.setVisibility(View.INVISIBLE);
        iv_chat.setVisibility(View.INVISIBLE);
    }

    private void setEventListener() {
        mVoiceSendBtn.setOnClickListener(this);
        mSendMsgBtn.setOnClickListener(this);
        mVoiceInputBtn.setOnTouchListener(this);
        mBackBtn.setOnClickListener(this);
        // Switches the send button between its send-text and more-options looks based on text
        // length, and records the state in mIsImageSendShow for onClick.
        mChatEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mIsImageSendShow = true;
                    mSendMsgBtn.setBackgroundResource(R.drawable.message_send_txt_button);
                    mSendMsgBtn.setText("发送");
                } else {
                    mIsImageSendShow = false;
                    mSendMsgBtn.setBackgroundResource(R.drawable.message_send_more_button);
                    mSendMsgBtn.setText("");
                }
            }
        });

        // Any change in scroll state hides the soft keyboard.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /*
     *点击语音按钮
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        // Press starts recording and shows the hint; a system cancel stops it. On release, a
        // finger lifted above the button's top edge (y below 0 in view coordinates) stops with
        // true and shows a cancel toast. Otherwise it stops with false, and RecordComplete then
        // drives the upload. Returning false lets the button's own touch handling still run.
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mRecordVoiceTip.setVisibility(View.VISIBLE);
                mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_untalk);
                try {
                    mp3Recorder.startRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_talk);
                mRecordVoiceTip.setVisibility(View.GONE);
                try {
                    mp3Recorder.stopRecording(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_UP:

                mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_talk);
                mRecordVoiceTip.setVisibility(View.GONE);
                try {
                    // Both cancel paths pass true to stopRecording; only this send path passes
                    // false.
                    if (event.getY() < 0) {
                        mp3Recorder.stopRecording(true);
                        UIHelper.ToastMessage(this, "取消发送", Toast.LENGTH_SHORT);
                    } else {
                        mp3Recorder.stopRecording(false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // finish is overridden to stop polling before closing.
            case R.id.btn_back:
                finish();
                break;
            case R.id.voice_send_btn:
                /*显示语音框*/
                if (mIsVoiceSendShow) {
                    mInputMethodManager.showSoftInput(mChatEditText, 0);
                    mVoiceSendBtn.setImageResource(R.drawable.message_send_voice);
                    mIsVoiceSendShow = false;
                    mVoiceInputBtn.setVisibility(View.GONE);
                    mChatEditText.setVisibility(View.VISIBLE);
                } else {
                    mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
                    mVoiceSendBtn.setImageResource(R.drawable.message_send_keyboard);
                    mIsVoiceSendShow = true;
                    mVoiceInputBtn.setVisibility(View.VISIBLE);
                    mChatEditText.setVisibility(View.GONE);
                }
                break;

            case R.id.send_message:
                /*点击发送*/
                if (mIsImageSendShow) {//如果是文本消息
                    type = 1;
                    content = mChatEditText.getText().toString();
                    sendChatMessage();
                } else {//其他文件类型
                    // With an empty field the button acts as "more", so the keyboard is hidden
                    // before the photo-source popup opens.
                    type = 2;
                    mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
                    popupPhotoSelectMenu(v);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        // 注册广播接收replay
        IntentFilter filter = new IntentFilter();
        // Registered on each resume and unregistered in onPause, so replies are handled only while
        // the screen is in front and registrations stay paired.
        filter.addAction("com.itaxer.reply.msg");
        registerReceiver(receiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        synchronized (this) {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Stops polling so that no reply broadcasts follow once the screen closes. onDestroy
        // repeats the stop for a destroy that does not pass through finish.
        isPolling = false;
        PollingUtils.stopPollingService(this, ReplyPollingService.class, "com.rennolio.itaxer.service.ReplyPollingService");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player left by the last "play" tap.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPolling = false;
        PollingUtils.stopPollingService(this, ReplyPollingService.class, "com.rennolio.itaxer.service.ReplyPollingService");
    }

    /**
     * 刷新界面
     */
    private void updateView(int state) {
        // When the response has an empty question id, its date is stored in begainTime and its
        // content is appended as a type "1" incoming row. When it has a question id, only the
        // input field is cleared.
        if (state == UPDATE_VIEW) {
            if (backMsg != null) {
                if (TextUtils.isEmpty(backMsg.getQuestionId())) {
                    if (!TextUtils.isEmpty(backMsg.getDate())) {
                        begainTime = Long.parseLong(backMsg.getDate());
                    }
                    content = backMsg.getContent();
                    sendMessageToUI("1", true, "", backMsg.getQuestionId());
                } else {
                    mChatEditText.setText("");
                }
            }
        } else if (state == UPDATE_REPLAY_VIEW) {
            // Walks backwards so removing by index does not skip entries. Replies whose questionId
            // matches an id already in mList are dropped. For example, with mList ids {a, b} and
            // history ids [b, c], i=1 keeps c and i=0 removes b, leaving [c].
            for (int i = mHistoryList.size() - 1; i >= 0; i--) {
                boolean needRemove = false;
                mHistoryList.get(i).getDate();
                for (int h = 0; h < mList.size(); h++) {
                    if (mList.get(h).getId().equals(mHistoryList.get(i).getQuestionId())) {
                        needRemove = true;
                        break;
                    }
                }
                if (needRemove) {
                    mHistoryList.remove(i);
                }
            }
            // Each remaining entry may hold several content items, and each item becomes its own
            // row carrying the entry's question id. Question entries are marked as not incoming;
            // all others are marked incoming.
            for (int i = 0; i < mHistoryList.size(); i++) {
                for (int j = 0; j < mHistoryList.get(i).getContentList().size(); j++) {
                    String type = mHistoryList.get(i).getContentList().get(j).getType();
                    ChatMsg chatMsg = new ChatMsg();
                    chatMsg.setId(mHistoryList.get(i).getQuestionId());
                    chatMsg.setType(type);
                    chatMsg.setVoiceTime(mHistoryList.get(i).getContentList().get(j).getVoiceTime());
                    if (mHistoryList.get(i).isQuestion()) {
                        chatMsg.setComMeg(false);
                    } else {
                        chatMsg.setComMeg(true);
                    }
                    // Types "2" and "3" carry server-relative paths, which are joined with the app
                    // domain into full URLs that MediaPlayer can open. Other types keep their
                    // content as given.
                    if ("2".equals(type) || "3".equals(type)) {
                        chatMsg.setContent(URLs.getURL(app.getDomain(), mHistoryList.get(i).getContentList().get(j).getContent()));
                    } else {
                        chatMsg.setContent(mHistoryList.get(i).getContentList().get(j).getContent());
                    }
                    mList.add(chatMsg);
                    // The adapter is refreshed and the list scrolled to the end after every single
                    // item, not once per batch.
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }
        }
    }

    /**
     * 展示新发送聊天信息在屏幕上
     */
    private void sendMessageToUI(String type, boolean isComMsg, String voiceTime, String id) {
        // The row text comes from the content field rather than a parameter, so callers must set
        // content first. The input field is cleared as part of the same step.
        ChatMsg bean = new ChatMsg();
        bean.setId(id);
        bean.setDate(getDate());
        bean.setComMeg(isComMsg);
        bean.setContent(content);
        bean.setType(type);
        bean.setVoiceTime(voiceTime);
        mList.add(bean);
        mChatEditText.setText("");
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mListView.getCount() - 1);
    }

    /**
     * Only minutes are zero-padded; month, day and hour are not. Hour 9, minute 5, month 3, day 7
     * gives "<year>-3-7 9:05".
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();

        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));
        if (Integer.parseInt(mins) < 10) {
            mins = "0" + mins;
        }

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
        return sbBuffer.toString();
    }

    /**
     * 发送创建聊天请求
     */
    private void sendChatMessage() {
        // Asynchronous POST to /v2/Tax/create_question with token, user, city, content and tax id.
        // Success goes to requestSuccessListener and failure to the shared error toast.
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", token);
        map.put("user_id", userId);
        map.put("city_id", cityId);
        map.put("content", content);
        map.put("tax_id", taxId);
        EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/create_question"), requestSuccessListener(), requestErrorListener(), map);
        RequestManager.addRequest(request);
    }

    /**
     * 请求成功回调
     */
    private Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // A missing or non-integer code reads as -1, so only code 0 is parsed. A parse
                // error is printed and nothing is posted, which leaves the list unchanged.
                int code = jsonObj.optInt("code", -1);
                if (code == 0) {
                    ChatMsgParser parser = new ChatMsgParser();
                    try {
                        backMsg = parser.builder(jsonObj);
                        Message msg = new Message();
                        msg.what = UPDATE_VIEW;
                        mHandler.sendMessage(msg);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * 上传语音/图片文件
     */
    @SuppressWarnings("deprecation")
    private void uploadFile() {
        // Multipart POST of the uploadFile field to the upload JSP, with category fixed at "2".
        // The progress dialog is shown before the request is queued and dismissed by whichever
        // listener answers.
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", token);
        map.put("user_id", userId);
        map.put("tax_id", taxId);
        map.put("file_type", String.valueOf(fileType));
        map.put("category", "2");
        map.put("voice_time", voiceTime);
        pdDialog = UIHelper.showProgressMessageDialog(this, "正在上传");
        MultipartRequest request = new MultipartRequest(URLs.getURL(app.getDomain(), "/jsp/upload/file_upload_for_consult.jsp"), uploadSuccessListener(), requestErrorListener(), uploadFile, map);
        RequestManager.addRequest(request);
    }

    /*
     * 文件上传请求成功回调
     */
    private Response.Listener<JSONObject> uploadSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // Dismisses the dialog opened in uploadFile().
                UIHelper.dissmissProgressDialog(pdDialog);
                String code = jsonObj.optString("code");
            }
        };
    }

    /**
     * 请求失败回调
     */
    private Response.ErrorListener requestErrorListener() {
        // Shared by the create_question and upload requests, so a failure of either shows the same
        // "发送失败" toast. Both also dismiss pdDialog, which refers to the most recent upload dialog.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("upload", "upload error");
                UIHelper.dissmissProgressDialog(pdDialog);
                UIHelper.ToastMessage(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * 选择照片方式
     */
    private void popupPhotoSelectMenu(View parent) {
        // Shows a bottom popup with gallery, camera and cancel rows, each bound to an OnPhotoClick
        // tag. Tags 0 and 1 are also the request codes that onActivityResult checks.
        View view = View.inflate(this, R.layout.user_center_head_select, null);
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        // 设置弹窗可以获得焦点，不然无法点击里面的按钮
        popupWindow.setFocusable(true);
        view.setFocusableInTouchMode(true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setAnimationStyle(R.style.mystyle);
        popupWindow.update();
        // 显示在底部
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // gallery
        RelativeLayout user_center_user_photo_rl = (RelativeLayout) view.findViewById(R.id.user_center_user_photo_rl);
        // camera
        RelativeLayout ucenter_layout_collect_rl = (RelativeLayout) view.findViewById(R.id.ucenter_layout_collect_rl);
        // cancel
        RelativeLayout user_center_cancel_rl = (RelativeLayout) view.findViewById(R.id.user_center_cancel_rl);
        // 设置监听事件
        user_center_user_photo_rl.setOnClickListener(new OnPhotoClick(0));
        ucenter_layout_collect_rl.setOnClickListener(new OnPhotoClick(1));
        user_center_cancel_rl.setOnClickListener(new OnPhotoClick(2));
    }

    // 获取拍照保存的临时地址
    private Uri getCaptureFilePath() {
        // Builds a timestamped jpg path in the temp image directory and stores it in uploadFile
        // before the camera starts. checkCameraImage later reads the photo back from that field.
        // The returned file URI is handed to the camera as its output.
        String savePath = Contant.IMG_TMP_PATH_IN_SDCARD;
        FileUtil.createSaveDir(savePath);
        String fileName = "etax_" + StringUtil.getTimeStap() + ".jpg";
        uploadFile = new File(savePath, fileName);
        return Uri.fromFile(uploadFile);
    }

    /**
     * 选择相册/相机后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Request code 0 is the gallery and 1 is the camera,
        // matching the OnPhotoClick tags.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Cleared first so that a file left over from an earlier send is not uploaded
                    // again when checkCropImage cannot produce one.
                    uploadFile = null;
                    checkCropImage(data);
                    fileType = 1;
                    if (uploadFile != null) {
                        uploadFile();
                    }
                    break;
                case 1:
                    checkCameraImage();
                    fileType = 1;
                    if (uploadFile != null) {
                        uploadFile();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resolves the picked URI to a path, first through the non-standard-URI helper and then
     * through the image-path helper. If the longer side is strictly longer and at least 1024 px, a
     * scaled copy with that side at 1024 is saved. Square images of any size, and smaller images,
     * upload from the original path. If the bitmap fails to load, uploadFile stays null and no
     * upload happens.
     */
    private void checkCropImage(Intent data) {
        if (data != null) {
            Uri originalUri = data.getData();
            String uploadPhotPath = FileUtil.getAbsolutePathFromNoStandardUri(originalUri);
            if (TextUtils.isEmpty(uploadPhotPath)) {
                uploadPhotPath = FileUtil.getAbsoluteImagePath(this, originalUri);
            }
            Bitmap photo = BitmapUtil.getBitmapFromFileNoSize(new File(uploadPhotPath));
            if (photo != null) {
                // Portrait: width is scaled in integer maths with multiplication first. A 3000 x
                // 4000 photo gives 3000*1024/4000 = 768 wide and 1024 high.
                if (photo.getHeight() > photo.getWidth() && photo.getHeight() >= 1024) {
                    zoomImage(photo, photo.getWidth() * 1024 / photo.getHeight(), 1024);
                } else if (photo.getHeight() < photo.getWidth() && photo.getWidth() >= 1024) {
                    zoomImage(photo, 1024, photo.getHeight() * 1024 / photo.getWidth());
                } else {
                    uploadFile = new File(uploadPhotPath);
                }
                if (photo != null) {
                    // The full-size bitmap is freed once the scaled copy has been written or the
                    // original path chosen.
                    photo.recycle();
                }
                if (uploadFile != null) {
                    content = "file://" + uploadFile.getAbsolutePath();
                }
            }
        }
    }

    /**
     * Saves a scaled copy to a new timestamped jpg and points uploadFile at it, or at null if
     * writing fails. It recycles only the scaled bitmap; the caller still owns and recycles photo.
     */
    private void zoomImage(Bitmap photo, int width, int height) {
        Bitmap smallPhoto = BitmapUtil.zoomImage(photo, width, height);
        String savePath = Contant.IMG_TMP_PATH_IN_SDCARD;
        FileUtil.createSaveDir(savePath);
        String filePath = savePath + "/" + "etax_" + StringUtil.getTimeStap() + ".jpg";
        try {
            uploadFile = FileUtil.getFileFromBitmap(smallPhoto, filePath);
        } catch (IOException e) {
            e.printStackTrace();
            uploadFile = null;
        }
        if (smallPhoto != null && !smallPhoto.isRecycled()) { //回收图片占用的内存
            smallPhoto.recycle();
        }
    }

    /**
     * Reads back the file the camera wrote at the path from getCaptureFilePath. If no bitmap can
     * be decoded, uploadFile is cleared and nothing is sent. It applies the same 1024 rule as the
     * gallery path: a 4000 x 3000 landscape photo becomes 1024 x 768, while smaller or square
     * captures are sent as written.
     */
    private void checkCameraImage() {
        Bitmap photo = BitmapUtil.getBitmapFromFileNoSize(uploadFile);
        if (photo == null) {
            uploadFile = null;
            return;
        }
        if (photo.getHeight() > photo.getWidth() && photo.getHeight() >= 1024) {
            zoomImage(photo, photo.getWidth() * 1024 / photo.getHeight(), 1024);
        } else if (photo.getHeight() < photo.getWidth() && photo.getWidth() >= 1024) {
            zoomImage(photo, 1024, photo.getHeight() * 1024 / photo.getWidth());
        }
        if (photo != null && !photo.isRecycled()) { //回收图片占用的内存
            photo.recycle();
        }
        if (uploadFile != null) {
            content = "file://" + uploadFile.getAbsolutePath();
        }
    }

    /**
     * 点击播放音频
     */
    class AudioClickListener implements IListItemButtonClick {

        @Override
        public void onListBtnClick(View item, String tag, int position, int index) {
            if ("play".equals(tag)) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(mList.get(position).getContent()));
                mediaPlayer.setOnCompletionListener(new MediaPlayCompletionListener());
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } else if ("stop".equals(tag)) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    // Nulling after release keeps both onDestroy and the next "play" tap away from
                    // the freed player.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    /**
     * 播放完成后刷新列表
     */
    class MediaPlayCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Redraws the rows once playback ends and scrolls back to the last message.
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * The tag, fixed at construction, picks gallery (0), camera (1) or cancel (2). Because 0 and 1
     * are reused as request codes, changing them here means changing onActivityResult too.
     */
    class OnPhotoClick implements View.OnClickListener {

        private int tag = 0;

        public OnPhotoClick(int tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            switch (tag) {
                case 0:
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("image/*");
                    startActivityForResult(intent, 0);
                    popupWindow.dismiss();
                    break;
                case 1:
                    Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // getCaptureFilePath also sets uploadFile, which checkCameraImage depends on
                    // when the result returns.
                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureFilePath());
                    startActivityForResult(intentPhoto, 1);
                    popupWindow.dismiss();
                    break;
                case 2:
                    popupWindow.dismiss();
                    break;
            }
        }

    }

    /*
     *录音完成回调方法
     */
    class RecordComplete implements AudioRecorderListener {
        @Override
        public void onRecordeComplete(String path, int duration) {
            // Skips only when the path is empty and the duration is -1 together. Durations in ms
            // are raised to at least 1000 and then rounded up to seconds: 1 gives "1", 2300 gives
            // "3", 3000 gives "3". The path is stored in content before the message is posted, so
            // the handler can turn it into the upload file.
            if (!"".equals(path) || duration != -1) {
                content = path;
                Message msg = new Message();
                msg.what = RECORD_SUCCESS;
                duration = duration < 1000 ? 1000 : duration;
                msg.obj = String.valueOf((int) Math.ceil((duration / 1000.0)));
                mHandler.sendMessage(msg);
            }
        }
    }
}
