/*
 * Holds the client credentials and the endpoint paths the app calls, plus getURL, which joins a
 * host and a path into a full address. Constants built on SPACENAME are relative paths and need a
 * host through getURL. Constants built on CLOUDSPACENAME or YZMURL already begin with HTTP, so
 * getURL returns them unchanged and ignores the host. The request classes in this package append
 * CLIENT_SECRET to each parameter string before MD5 hashing, and the result is sent as "sig".
 */
package com.rennolio.itaxer.net;

import android.text.TextUtils;

/**
 * Holds only static constants and one static helper; no state changes at runtime.
 */
public class URLs {
	
	//参数

	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	/**
	 * Each request factory in this package concatenates this after the converted parameter string
	 * and hashes the result with MD5, so changing it changes every "sig" the app sends.
	 */
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	
	/**
	 * Given without a scheme and with a trailing slash; getURL handles both, adding HTTP and
	 * dropping that slash before a path is appended.
	 */
	public static final String HOST = "api.invoice.example:8080/app/";
	
	/**
	 * getURL searches for this prefix to decide two things: whether a path is already a full
	 * address, and whether a host still needs a scheme.
	 */
	public static final String HTTP = "http://";
	
	private static final String BASEURL = "/v2/Tax/";
	
	/**
	 * Starts and ends with "/", so each constant built on it is a path such as
	 * "/v2/Tax/user_login" that still needs a host from getURL.
	 */
	public static final String SPACENAME = "/v2/Tax/";
	
	/**
	 * Compared with the last character of the host in getURL to decide whether a slash must be
	 * trimmed.
	 */
	private static final String URL_SPLITTER = "/";
	
	/**
	 * Prefixed with HTTP in CLOUDSPACENAME and YZMURL, which makes every address built from those
	 * two absolute.
	 */
	private static final String CLOUD_HOST = "www.taxcloud.example/etax_admin/";
	
	////////////////////////云平台相关接口/////////////////
	public static final String CLOUDSPACENAME = HTTP + CLOUD_HOST + "?app=api&mod=Tax&act=";

	//登录
	public static final String GET_LOGIN_URL = SPACENAME + "user_login";
	//登出
	public static final String GET_LOGOUT_URL = SPACENAME + "logout";
	
	//注册
	public static final String GET_REGISTER_URL = SPACENAME + "register";
	
	//获取验证码
	public static final String GET_VERIFICATION_CODE_URL = SPACENAME + "get_verification_code";
	
	//忘记密码
	public static final String GET_FORGET_PASSWORD_URL = SPACENAME + "forget_password";
	
	//绑定手机号
	public static final String GET_BIND_TELPHONE_URL = SPACENAME + "bind_telphone";
	
	//发票验证接口
	public static final String INVOICE_VALIDATE = SPACENAME + "invoice_validate";
	
	//获取预约状态列表
	public static final String GET_RESERVATION_STATUS_LIST_URL = SPACENAME + "reservation_status_list";
	
	//获取预约状态详情
	public static final String GET_RESERVATION_STATUS_DETAIL_URL = SPACENAME + "reservation_status_detail";
	
	//预约评价
	public static final String GET_RESERVATION_COMMENTS_URL = SPACENAME + "reservation_comments";
	
	//检查预约提醒列表
	public static final String GET_CHECK_RESERVATION_REMIND_LIST_URL = SPACENAME + "check_reservation_remind_list";
	
	//检查预约提醒消息
	public static final String GET_CHECK_RESERVATION_REMIND_MSG_URL = SPACENAME + "check_reservation_remind_msg";
	
	//获取预约提醒详情
	public static final String GET_GET_RESERVATION_REMIND_DETAIL_URL = SPACENAME + "get_reservation_remind_detail";
	
	//检查剩余数量
	public static final String GET_CHECK_REMAIN_NUMBER_URL = SPACENAME + "check_remain_number";
	
	//获取申报状态列表
	public static final String GET_DECLARE_STATUS_LIST_URL = SPACENAME + "declare_status_list";
	
	//获取抽送样纳税人列表
	public static final String GET_SEND_SAMPLE_FORM_URL = SPACENAME + "send_sample_form";
	
	//获取样例图片
	public static final String GET_GET_SAMPLE_IMG_URL = SPACENAME + "get_sample_img";
	
	//修改用户名
	public static final String GET_UPDATE_USERNAME_URL = SPACENAME + "update_username";
	
	//修改用户信息
	public static final String UPDATE_USERINFO = SPACENAME + "update_userinfo";
	
	//修改密码
	public static final String GET_UPDATE_PASSWORD_URL = SPACENAME + "update_password";
	
	//全部消息
	public static final String GET_MESSAGE_LIST_URL = SPACENAME + "get_message_list";
	
	//消息
	public static final String MESSAGE = SPACENAME + "message";
	
	//消息详情
	public static final String MESSAGE_DETAIL = SPACENAME + "user/message_detail";
	
	//推送消息分类
	public static final String GET_GET_MESSAGE_CATEGORY_URL = SPACENAME + "push/get_message_category";
	
	//推送消息列表
	public static final String GET_GET_MESSAGE_LIST_URL = SPACENAME + "push/get_message_list";
	
	//推送消息详情
	public static final String GET_GET_MESSAGE_DETAIL_URL = SPACENAME + "push/get_message_detail";
		
	//提交预约
	public static final String GET_RESERVATION_SUBMIT_URL = SPACENAME + "reservation_submit";
	
	//客户绑定纳税人
	public static final String GET_TAXPAYER_BINDING_URL = SPACENAME + "taxpayer_binding";
	
	//解除绑定纳税人
	public static final String GET_TAXPAYER_UNBINDING_URL = SPACENAME + "taxpayer_unbinding";
	
	//获取已绑定列表
	public static final String GET_GET_BOUND_LIST_URL = SPACENAME + "get_bound_list";
	
	//取消预约
	public static final String GET_RESERVATION_CANNEL_URL = SPACENAME + "reservation_cannel";
	
	//获取提示
	public static final String GET_GET_TIPS_URL = SPACENAME + "get_tips";
		
	//获取纳税人类型
	public static final String GET_GET_TAXPAYER_TYPE_URL = SPACENAME + "get_taxpayer_type";
	
	//获取项目列表
	public static final String GET_RESERVATION_ITEM_LIST_URL = SPACENAME + "reservation_item_list";
	
	//获取时间段列表 
	public static final String GET_RESERVATION_INTERVAL_LIST_URL = SPACENAME + "reservation_interval_list";
	
	//获取税务机关列表
	public static final String GET_GET_TAXSTATION_LIST_URL = SPACENAME + "get_taxStation_list";
	
	//获取公告列表
	public static final String GET_GET_NOTIFY_LIST_URL = SPACENAME + "get_notify_list";
	
	//获取公告详情
	public static final String GET_GET_NOTIFY_DETAIL_URL = SPACENAME + "get_notify_detail";
	
	//获取文章列表 
	public static final String GET_GET_ARTICLE_LIST_URL = SPACENAME + "get_article_list";

	//获取税法库列表
	public static final String GET_KNOWLEDGE_ARTICLE_LIST_URL = SPACENAME + "get_knowledge_list";
	
	//获取税种列表
	public static final String GET_TAX_LIST_URL = SPACENAME + "get_tax_list";
	
	//获取banner列表
	public static final String GET_GET_HOME_BANNER_URL = SPACENAME + "get_home_banner";
	
	//完成预约
	public static final String GET_RESERVATION_FINISH_URL = SPACENAME + "reservation_finish";
	
	//获取未读消息列表
	public static final String GET_UNREADMESSAGE_LIST_URL = SPACENAME + "get_unread_list";

	//点赞
	public static final String GET_DO_PRAISE_URL = SPACENAME + "do_praise";
	
	//获取赞数量
	public static final String GET_GET_PRAISE_COUNT_URL = SPACENAME + "get_praise_count";
	
	//数量统计
	public static final String GET_COUNT_URL = SPACENAME + "count";
	
	//检测更新
	public static final String CHECK_VERSION = CLOUDSPACENAME+"?app=api&mod=Tax&act=check_version";
	
	//获取省份地址
	public static final String GET_PROVINCE_URL = CLOUDSPACENAME+"?app=api&mod=Tax&act=get_province_url";
	
	//获取城市列表
	public static final String GET_CITY_LIST = SPACENAME+"get_city_list";
	
	//图片上传接口
	public static final String UPLOAD = "/jsp/upload/file_upload_for_app.jsp";
	
	//在线咨询文件上传接口
	public static final String CHAT_ONLINE_UPLOAD_URL  = "/jsp/upload/file_upload_for_consult.jsp";
	
	//纳税人绑定/更新
	public static final String GET_GET_TAXPAYER_BOUND_URL = SPACENAME + "get_taxpayer_bound";
	
	//获取问题历史列表
	public static final String GET_GET_QUESTION_HISTORY_LIST_URL = SPACENAME + "get_question_history_list";
	//创建提问
	public static final String CREATE_QUESTION_URL = SPACENAME +"create_question";
	
	//在线咨询提问
	public static final String ECHAT_QUESTION_URL = SPACENAME + "echat_question";
	
	//获取线上咨询问题详情
	public static final String GET_QUESTION_HISTORY_DETAIL_URL = SPACENAME +"get_question_history_detail";
	
	//获取聊天未读数量
	public static final String GET_CHAT_UNREAD_COUNT_URL = SPACENAME + "chat_unread_count";
	
	//获取同风通列表
	public static final String GET_TAXCHAT_ACCOUNT_LIST_URL = SPACENAME +"taxchat_account_list";
	
	//同风通账户已添加数量列表
	public static final String GET_TAXCHAT_ACCOUNT_ADDED_URL = SPACENAME +"taxchat_account_added";
	
	//同风通文章列表
	public static final String GET_TAXCHAT_ARTICLE_LIST_URL = SPACENAME + "taxchat_article_list";
	
	//推荐列表
	public static final String GET_TAXCHAT_RECOMMEND_LIST_URL = SPACENAME + "get_recommend_list";
	
	//同风通反馈
	public static final String TAXCHAT_FEEDBACK = SPACENAME + "feed_back";
	
	//添加account
	public static final String ADD_TAXCHAT_ACCOUNT_URL = SPACENAME + "add_taxchat_account";
	
	//退订account
	public static final String CANNEL_TAXCHAT_ACCOUNT_URL = SPACENAME + "cancel_taxchat_account";
	
	//检查是否有未读消息
	public static final String CHECK_TAXCHAT_UNREAD = SPACENAME + "check_taxchat_unread";
	
	//税务助手分类
	public static final String GET_GET_TAXHELPER_CATEGORY_URL = SPACENAME + "get_taxhelper_category";
	
	//税务助手未读数量
	public static final String GET_GET_TAXHELPER_UNREAD_COUNT_URL = SPACENAME + "get_taxhelper_unread_count";
	
	//税务助手未读列表
	public static final String GET_GET_TAXHELPER_UNREAD_LIST_URL = SPACENAME + "get_taxhelper_unread_list";
	
	//检查纳税人
	public static final String GET_CHECK_TAXPAYER_URL = SPACENAME + "check_taxpayer";
	
	//更新纳税人绑定
	public static final String GET_UPDATE_TAXPAYER_BINDING_URL = SPACENAME + "update_taxpayer_binding";
	
	//意见反馈
	public static final String FEED_BACK = SPACENAME + "app/feed_back";
	
	//我的反馈列表
	public static final String GET_MY_FEEDBACK_LIST = SPACENAME + "opinion_list";
	
	//我的反馈详情
	public static final String GET_MY_FEEDBACK_DETAIL = SPACENAME + "opinion_detail";
	
	//是否已签到
	public static final String IS_SIGNIN = SPACENAME + "is_signin";
	
	//积分
	public static final String CREDIT = SPACENAME + "credit";
	
	//卡片列表
	public static final String GET_CARD_LIST_URL = SPACENAME + "card/card_list";
	
	//卡片详情
	public static final String GET_CARD_DETAIL_URL = SPACENAME + "card/card_detail";
	
	//保存卡片
	public static final String GET_CARD_SAVE_URL = SPACENAME + "card/card_save";
	
	//更新卡片
	public static final String GET_CARD_UPDATE_URL = SPACENAME + "card/card_update";
	
	//删除卡片
	public static final String GET_CARD_DELETE_URL = SPACENAME + "card/card_delete";
	
	//////////////////////////////////////////////发票奖励相关接口/////////////////////////////////////////
	
	//判断用户是否中奖
	public static final String GET_AWARD_URL = SPACENAME +"invoice/award";
	
	//检查中奖
	public static final String CHECK_WINNING = SPACENAME + "invoice/check_winning";
	
	//获取奖券数量
	public static final String COUNTS = SPACENAME +"invoice/counts";
	
	//获取奖券
	public static final String GET_REWARD = SPACENAME +"get_reward";
	
	//未读中奖信息
	public static final String GET_UNREAD_AWARD_URL = SPACENAME +"unread_award";
	
	//中奖详情
	public static final String GET_AWARD_DETAIL_URL = SPACENAME +"award_detail";
	
	//领奖列表
	public static final String GET_AWARD_LIST_URL = SPACENAME +"award_list";
	
	////////////////////////////////////////////////发票零钱包/////////////////////////////////////////////////
	
	//判断用户是否开通零钱包
	public static final String HAS_WALLET = SPACENAME +"invoice/has_wallet";
	
	//开通零钱包
	public static final String ADD_WALLET = SPACENAME +"invoice/add_wallet";
	
	//零钱包页面
	public static final String WALLET = SPACENAME +"invoice/wallet";
	
	//零钱包明细
	public static final String WALLET_DETAIL = SPACENAME +"invoice/wallet_detail";
	
	//////////////////////发票宫格//////////////////////////////////////////////////////////////////////
	
	//排名
	public static final String RANK = SPACENAME +"rank";
	
	//更新发票
	public static final String UPDATE_INVOICE = SPACENAME +"invoice/update_invoice";
	
	//上一期排名
	public static final String PREV_RANK = SPACENAME +"prev_rank";
	
	//抽奖页面
	public static final String LOTTERY = "/lottery.jsp";
	
	//////////////////////////////////////////发票相关接口////////////////////////////////////
	
	public static final String BEHAVIOR = SPACENAME +"behavior";
	
	/**
	 * Like the other SPACENAME entries, this stays relative until passed through getURL; it
	 * resolves to "/v2/Tax/invoice/push".
	 */
	public static final String PUSH = SPACENAME +"invoice/push";
	
	/**
	 * Same path as INVOICE_VALIDATE; both resolve to "/v2/Tax/invoice_validate", so either
	 * constant reaches the same endpoint.
	 */
	public static final String INVOICE_VALIDATE_URL = SPACENAME +"invoice_validate";
	
	/**
	 * Resolves to "/v2/Tax/invoice/category".
	 */
	public static final String  CATEGORY = SPACENAME +"invoice/category";
	
	/**
	 * Resolves to "/v2/Tax/invoice/update", which is separate from UPDATE_INVOICE at
	 * "/v2/Tax/invoice/update_invoice".
	 */
	public static final String UPDATE = SPACENAME +"invoice/update";

	/**
	 * Resolves to "/v2/Tax/invoice/save".
	 */
	public static final String SAVE = SPACENAME +"invoice/save";
	
	/**
	 * Resolves to "/v2/Tax/invoice/issue_invoice", under the same "invoice/" group as the entries
	 * above.
	 */
	public static final String GET_ISSUE_INVOICE_URL = SPACENAME + "invoice/issue_invoice";
	
	/**
	 * Sits directly under SPACENAME rather than under "invoice/", giving "/v2/Tax/reward";
	 * GET_REWARD is a separate path, "/v2/Tax/get_reward".
	 */
	public static final String  REWARD = SPACENAME +"reward";
	
	//获取发票详情介绍地址
	public static final String GET_DOWNLOAD_FP_INFO_URL = CLOUDSPACENAME+"download_fp_info";
	
	//获取发票信息
	public static final String GET_INVOICE_INFO_URL = CLOUDSPACENAME+"get_invoice_info";
	
	//发票查询
	public static final String GET_INVOICE_QUERY_URL = CLOUDSPACENAME+"invoice_query";
	
	//获取开票地区
	public static final String GET_OPEN_PROVINCE_URL = CLOUDSPACENAME+"get_open_province";
	
	//获取地图标注点
	public static final String GET_MARK_POINT = CLOUDSPACENAME+"?app=api&mod=Tax&act=get_map_mark_point";
	
	//验证码地址
	public static final String YZMURL =  HTTP + CLOUD_HOST;
	
	//用户验证码获取
	public static final String GET_FP_YZM_URL = CLOUDSPACENAME+"get_fp_yzm";
	
	//用户反馈接口
	public static final String GET_FEED_BACK_URL = CLOUDSPACENAME+"feed_back";
	
	//获取用户收藏
	public static final String GET_GET_FAVORITE_LIST_URL = CLOUDSPACENAME+"get_favorite_list";
	
	//获取发票历史查询
	public static final String GET_FP_HISTORY_URL = CLOUDSPACENAME+"get_fp_history";
	
	//获取收藏状态
	public static final String GET_CHECKFAVORITE_URL = CLOUDSPACENAME+"checkfavorite";
	
	//收藏
	public static final String GET_DO_FAVORITE_URL = CLOUDSPACENAME+"do_favorite";
	
	//取消收藏
	public static final String GET_UNDO_FAVORITE_URL = CLOUDSPACENAME+"undo_favorite";
	
	public static String getURL(String host, String spacename) {
		// Declared final, so each branch below assigns it exactly once before the single return.
		final String url;
		// TextUtils.isEmpty is true for both null and "", so neither kind of host reaches the
		// contains and substring calls below.
		if (TextUtils.isEmpty(host)) {
			// An empty result tells the caller that no host was available; no path is returned on
			// its own.
			url = "";
		} else {
			// spacename must be non-null here because contains is called on it. A path holding
			// HTTP anywhere is taken as a full address.
			if (!spacename.contains(HTTP)) {
				if (!host.contains(HTTP)) {
					host = HTTP + host;
				}
				// The host is non-empty here, so length() - 1 is at least 0 and this is its last
				// character. With the prefix just added, the host is at least seven characters
				// long.
				String lastStr = host.substring(host.length() - 1);
				if (URL_SPLITTER.equals(lastStr)) {
					host = host.substring(0, host.length() - 1) + spacename;
				} else {
					// Without a trailing slash, the host is joined as is and relies on the path's
					// own leading "/" as the separator.
					host = host + spacename;
				}
				url = host;
			} else {
				// Absolute addresses, such as those built on CLOUDSPACENAME, are returned
				// untouched and the host is not used.
				url = spacename;
			}
		}
		return url;
	}

}
