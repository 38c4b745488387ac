/*
 * Stat event codes held as numeric strings and nothing else: VIEW_ names mark page views and
 * CLICK_EVT_ names mark user actions, grouped by screen, with most groups numbered within their
 * own hundreds block such as 15xx, 16xx, 19xx and 20xx.
 */
package poly.net.zenvotro.wincrm;

public class WinStatConstant {

	/* view event */
    /* 首页页面 */
	public final static String VIEW_START_ACTIVITY = "1000";//启动首页
	
	/* 说明页面 */
	public final static String VIEW_INSTRUCTION_ACTIVITY = "1001";//指示页
	
	/* 看电影页面 */
	public final static String VIEW_TICKETLIST_ACTIVITY = "1002";
	/**
	 * Page-view codes run in sequence from 1000 at the start page through 1009.
	 */
	public final static String VIEW_PRODUCTFILMSCHEDULE_ACTIVITY = "1003";//查询场次
	public final static String VIEW_TICKETORDER_ACTIVITY = "1004";
	public final static String VIEW_TICKETPAYMENT_ACTIVITY = "1005";
	public final static String VIEW_MEMBERPAYMENT_ACTIVITY = "1006";
	public final static String VIEW_MEMBEROAUTH2_ACTIVITY = "1007";
	public final static String VIEW_PHONEUMNERPOST_ACTIVITY = "1008";
	public final static String VIEW_TICKETORDERVIEW_ACTIVITY = "1009";
	
	/* 影票页面 */
	public final static String VIEW_RECHARGEORDERVIEW_ACTIVITY = "1010";
	public final static String VIEW_ACVTS_ACTIVITY = "1010";
	
	/**
	 * Tab-bar clicks take consecutive codes 1021 to 1026, one per tab.
	 */
	public static final String CLICK_EVT_GOTO_CLIPS_TAB_BAR = "1021";
	public static final String CLICK_EVT_GOTO_SCHEDULE_TAB_BAR = "1022";
	public static final String CLICK_EVT_GOTO_TICKET_TAB_BAR = "1023";
	public static final String CLICK_EVT_GOTO_PROMOTION_TAB_BAR = "1024";
	public static final String CLICK_EVT_GOTO_MORE_TAB_BAR = "1025";
	public static final String CLICK_EVT_GOTO_MEMBER_CENTER_TAB_BAR = "1026";
	
	/* more交互 */
	public final static String CLICK_EVT_OPEN_CINEMA_SELECTION_VIEW_FROM_MORE = "1907";//点击更多影院
	/**
	 * The more-menu codes form the 1901 to 1911 block but are listed out of numeric order, so
	 * check the whole block before adding one.
	 */
	public final static String CLICK_EVT_OPEN_MY_ORDER_FROM_MORE = "1906";//点击更多我的订单
	public final static String CLICK_EVT_OPEN_QUIT_APP_FROM_MORE = "1905";//点击更多退出
	public final static String CLICK_EVT_OPEN_WINSHARE_FROM_MORE = "1908";//点击更多扬基微分享
	public final static String CLICK_EVT_OPEN_CUSTOMER_SUPPORT_FROM_MORE = "1909";//点击更多客舱支持
	public final static String CLICK_EVT_OPEN_SETTING_FROM_MORE = "1910";//点击更多设置
	public final static String CLICK_EVT_OPEN_ANTOPLAY_FROM_MORE_SETTING = "1911";//点击自动播放
	public final static String CLICK_EVT_OPEN_VERSION_VIEW_FROM_MORE = "1903";//点击更多版本
	public final static String CLICK_EVT_OPEN_SERVICE_AGREEMENT_VIEW_FROM_MORE = "1902";//点击更多服务协议
	public final static String CLICK_EVT_OPEN_ABOUT_VIEW_FROM_MORE = "1901";//点击更多关于
	public final static String CLICK_EVT_OPEN_INSTRUCTION_FROM_MORE = "1904";//点击更多说明
	
	/**
	 * The ticket purchase flow uses 1601 to 1611; 1603 sits in this block as a VIEW_ event marking
	 * a successful sale.
	 */
	public final static String CLICK_EVT_OPEN_BUY_TICKET_VIEW = "1601";//点击购票
	public final static String CLICK_EVT_LOCK_SEAT = "1602";//点击座位
	public final static String VIEW_NEWLY_BOUGHT_TICKET_VIEW = "1603";//售卖验证成功
	public final static String CLICK_EVT_OPEN_BARGAIN_TICKET_VIEW = "1604";//点击抢购 
	public final static String CLICK_EVT_OPEN_PHONE_INPUT_VIEW = "1605";//点击用户验证
	public final static String CLICK_EVT_SUBMIT_PHONE_INPUT_VIEW = "1606";//点击获取验证码
	public final static String CLICK_EVT_SELECT_PAYMENT_CARD = "1607";//点击影票卡付款
	public final static String CLICK_EVT_SELECT_PAYMENT_ALIPAY = "1608";//点击支付宝
	public final static String CLICK_EVT_SELECT_PAYMENT_BANK_UNION = "1609";//点击银联
	public final static String CLICK_EVT_CARD_OAUTH2_SUCCESS_WHEN_PAY = "1610";//在付款页面 会员绑定成功
	/**
	 * 1610 and 1611 record success and failure of member binding on the payment page; 2002 and
	 * 2003 record the same outcomes in the member center.
	 */
	public final static String CLICK_EVT_CARD_OAUTH2_FAILURE_WHEN_PAY = "1611";//在付款页面 会员绑定失败
	
	/* 我的WINSHARE菜单 */
	public static final String CLICK_EVT_CARD_OAUTH2_SUCCESS_IN_MEMBER_CENTER = "2002";
	/**
	 * Member-center codes span 2001 to 2005 and are declared out of order.
	 */
	public static final String CLICK_EVT_CARD_OAUTH2_FAILURE_IN_MEMBER_CENTER = "2003";
	public static final String CLICK_EVT_INPUT_CARD_INFO_IN_MEMBER_CENTER = "2001";
	public static final String CLICK_EVT_OPEN_TICKET_TAB_FROM_MEMBER_CENTER = "2005";
	public static final String CLICK_EVT_OPEN_VIEW_TICKET_VIEW_IN_MEMBER_CENTER = "2004";
	
	/* 电影介绍 */
	public static final String CLICK_EVT_OPEN_INTRODUCTION_VIEW = "1501";
	
	/* 查询场次 */
	public static final String CLICK_EVT_OPEN_SHOW_TIME_VIEW = "1502";
	/**
	 * Show-time codes 1502 to 1504 continue from the introduction code 1501 in the 15xx block.
	 */
	public static final String CLICK_EVT_OPEN_WARM_HINT_FROM_SHOW_TIME_VIEW = "1503";
	public static final String CLICK_EVT_OPEN_ORDER_TICKET_FROM_SHOW_TIME_VIEW = "1504";
	
	/* 滚动条 */
	public static final String CLICK_EVT_OPEN_TICKET_VIEW_FROM_MARQUEE = "1801";
	
	/* 影视 */
	public static final String CLICK_EVT_OPEN_VIDEO_VIEW = "1411";
	/**
	 * Video codes 1411 and 1412 share the 14xx block; the share code 9001 stands apart from every
	 * screen block.
	 */
	public static final String CLICK_EVT_OPEN_TICKET_VIEW_FROM_VIDEO_VIEW = "1412";
	/* 分享 */
	public static final String CLICK_EVT_SHARE = "9001";

	/* 二维码 */
	public static final String CLICK_EVT_OPEN_VIEW_TICKET_VIEW = "1701";

}
