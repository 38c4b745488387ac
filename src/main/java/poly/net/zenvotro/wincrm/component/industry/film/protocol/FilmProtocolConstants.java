/*
 * Holds the integer ids of the film ticket protocols and the error codes each one can report. Each
 * 6xx id names one request kind. Its error codes are that id times 100 plus a small suffix, so 601
 * gives 60101 and 60109. The 116xx ids are the 6xx ids plus 11000, so 601 becomes 11601. The box
 * protocols report these as their type but read their reply nested under the matching 6xx key.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

/**
 * 电影接口常量
 */
public class FilmProtocolConstants {

	// ===============================================
	// 6xx开头的定义
	// ===============================================
	
	/**
	 * 获取场次，包含影片
	 */
	public static final int GET_601_OBTAIN_FILM_SCHEDULE = 601;
	
	/**
	 * 获取特惠票价格
	 */
	public static final int GET_602_OBTAIN_SPECIAL_TICKETS = 602;
	
	/**
	 * 下单（特价票、普通票）订票请求
	 */
	public static final int GET_603_ORDER_TICKETS = 603;
	
	/**
	 * 银联支付获取billNo(使用影院订单号)
	 */
	public static final int GET_606_UNIONPAY_TICKETS = 606; 
	
	/**
	 * 银联支付结果
	 */
	public static final int GET_607_UNIONPAY_TICKETS = 607;

	/**
	 * 获取座位图
	 */
	public static final int GET_630_OBTAIN_CINEMA_SEATS = 630;

	/**
	 * 获取影片对应影院
	 */
	public static final int GET_631_OBTAIN_FILM_CINEMAS = 631;
	
	/**
	 * 获取普通票价格
	 */
	public static final int GET_632_OBTAIN_NORMAL_TICKETS = 632;
	
	/**
	 * 根据上次获取票座位图的座位id, 实时校验票座位锁定状态,并实时取锁定时间
	 */
	public static final int GET_633_OBTAIN_CINEMA_SEATS_REAL_STATUS = 633;
	
	
	/**
	 * 会员卡查询
	 */
	public static final int GET_634_MEMBER_CARD_INFO_QUERY = 634;
	
	/**
	 * 会员卡价格查询
	 */
	public static final int GET_635_MEMBER_CARD_PRICE_QUERY = 635;
	
	/**
	 * 会员卡支付
	 */
	public static final int GET_636_MEMBER_CARD_PAY = 636;
	
	/**
	 * 会员卡支付取消
	 */
	public static final int GET_637_MEMBER_CARD_PAY_CANCEL = 637;

	// ===============================================
	// 6xx的错误码定义
	// ===============================================
	
	public static final int GET_ERROR_601_POI_GRP_INVALID = 60101;
	/**
	 * Suffix 09 marks a server error only for 601, 602, 630 and 632. 603, 631, 633 and 634 use 03,
	 * 02, 02 and 03 for it, so compare against the named constant, not the digits.
	 */
	public static final int GET_ERROR_601_SERVER_ERROR = 60109;
	
	public static final int GET_ERROR_602_POI_GRP_INVALID = 60201;
	public static final int GET_ERROR_602_SERVER_ERROR = 60209;
	
	/**
	 * The 603 codes run from 60301 to 60305, then jump to 60312 and 60314, so the suffixes do not
	 * form a contiguous range.
	 */
	public static final int GET_ERROR_603_NOT_ENOUGH_PARAMS = 60301;
	
	public static final int GET_ERROR_603_SEAT_SELECTED = 60302;
	public static final int GET_ERROR_603_SERVER_ERROR = 60303;
	public static final int GET_ERROR_603_NO_SEAT_SELECTED = 60304;

	// 选座失败
	public static final int GET_ERROR_603_SEAT_LOCK_FAILED = 60305;
	// 票未付款但已被锁票
	public static final int GET_ERROR_603_ROB_NO_PAY_LOCKED = 60312;
	// 票锁定超时
	public static final int GET_ERROR_603_TICKET_EXPIRED = 60314;
	
	/**
	 * 606 and 607 share the same three suffixes: 01 for missing parameters, 02 for a wrong
	 * signature and 03 for wrong payment parameters. A wrong signature on 607, for example, is
	 * 60702.
	 */
	public static final int GET_ERROR_606_NOT_ENOUGH_PARAMS = 60601;
	public static final int GET_ERROR_606_WRONG_SIGNATURE = 60602;
	public static final int GET_ERROR_606_WRONG_UNION_PARAMS = 60603;

	public static final int GET_ERROR_607_NOT_ENOUGH_PARAMS = 60701;
	public static final int GET_ERROR_607_WRONG_SIGNATURE = 60702;
	public static final int GET_ERROR_607_WRONG_UNION_PARAMS = 60703;
	
	/**
	 * 630 and 632 follow the 601 and 602 pattern: 01 for an invalid POI group and 09 for a server
	 * error.
	 */
	public static final int GET_ERROR_630_POI_GRP_INVALID = 63001;
	// 接口返回json内容不符合协议规定
	public static final int GET_ERROR_630_SERVER_ERROR = 63009;
	
	/**
	 * 631 and 633 put the server error at suffix 02, directly after the missing-parameters code.
	 */
	public static final int GET_ERROR_631_NOT_ENOUGH_PARAMS = 63101;
	// 接口返回json内容不符合协议规定
	public static final int GET_ERROR_631_SERVER_ERROR = 63102;

	public static final int GET_ERROR_632_POI_GRP_INVALID = 63201;
	// 接口返回json内容不符合协议规定
	public static final int GET_ERROR_632_SERVER_ERROR = 63209;

	public static final int GET_ERROR_633_NOT_ENOUGH_PARAMS = 63301;
	// 接口返回json内容不符合协议规定
	public static final int GET_ERROR_633_SERVER_ERROR = 63302;

	/**
	 * From 634 to 637, suffix 01 is always missing parameters and suffix 02 is always a failure
	 * reported by the ticket platform. Suffix 03 varies: a malformed reply for 634, an invalid POI
	 * group for 635 and 636, and an invalid order for 637.
	 */
	public static final int GET_ERROR_634_NOT_ENOUGH_PARAMS = 63401;
	// 票务平台返回失败
	public static final int GET_ERROR_634_TICKET_PLATFORM_ERROR = 63402;
	// 接口返回json内容不符合协议规定
	public static final int GET_ERROR_634_SERVER_ERROR = 63403;
	
	public static final int GET_ERROR_635_NOT_ENOUGH_PARAMS = 63501;
	// 票务平台返回失败
	public static final int GET_ERROR_635_TICKET_PLATFORM_ERROR = 63502;
	public static final int GET_ERROR_635_POI_GRP_INVALID = 63503;
	
	public static final int GET_ERROR_636_NOT_ENOUGH_PARAMS = 63601;
	// 票务平台返回失败
	public static final int GET_ERROR_636_TICKET_PLATFORM_ERROR = 63602;
	public static final int GET_ERROR_636_POI_GRP_INVALID = 63603;
	
	public static final int GET_ERROR_637_NOT_ENOUGH_PARAMS = 63701;
	// 票务平台返回失败
	public static final int GET_ERROR_637_TICKET_PLATFORM_ERROR = 63702;
	/**
	 * 637 has five codes, the most of any protocol. After the platform failure it adds an invalid
	 * order, an invalid POI group and an invalid schedule.
	 */
	public static final int GET_ERROR_637_INVALID_ORDER = 63703;
	public static final int GET_ERROR_637_POI_GRP_INVALID = 63704;
	public static final int GET_ERROR_637_POI_INVALID_SCHEDULE = 63705;

	// ===============================================
	// 116XX开头的定义
	// ===============================================
	
	/**
	 * 获取场次，包含影片
	 */
	public static final int GET_BOX_11601_OBTAIN_FILE_SCHEDULE = 11601;
	
	/**
	 * 获取座位图
	 */
	public static final int GET_BOX_11630_OBTAIN_CINEMA_SEATS = 11630;
	
	/**
	 * 获取影片对应影院
	 */
	public static final int GET_BOX_11631_OBTAIN_FILE_CINEMAS = 11631;

}
