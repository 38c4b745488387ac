/*
 * Maps numeric server error codes to user-facing text taken from string resources. The int
 * constants name the codes, and getErrorDesc switches over them to pick a resource. Any unmatched
 * code falls back to an unknown-error string, and each call logs the code and the chosen text.
 * Callers pass a Context only so the resources can be resolved.
 */
package poly.net.zenvotro.wincrm.component.member.model;

import android.content.Context;
import android.util.Log;

import poly.net.zenvotro.wincrm.R;

public class ErrorInfoConstants {

	/**
	 * Code 0 is also looked up in getErrorDesc, so even success yields a message string.
	 */
	public static final int ERROR_CODE_OK = 0;
	
	/**
	 * Constants are grouped by their first three digits, in a different order from the cases in
	 * getErrorDesc; every constant declared here except ERROR_CODE_102000 has a case there.
	 */
	public static final int ERROR_CODE_416541 = 416541; //系统错误，查询下single买座记录出错/电商查询已销售的座位返回数据为空
	public static final int ERROR_CODE_416542 = 416542;//订单的交易信息没有找到（single返回空，自己查询，找不到也抛这个错）
	public static final int ERROR_CODE_416543 = 416543;//调用single宿主接口异常
	
	/**
	 * 417100, 417702, 417900, 417601 and 417602 have no description here; their text comes only
	 * from the matching server_err_code resource.
	 */
	public static final int ERROR_CODE_417100 = 417100;
	public static final int ERROR_CODE_416100 = 416100; //传入参数为空
	public static final int ERROR_CODE_416101 = 416101; //并发异常
	/**
	 * Despite the name, the value is 416108, and getErrorDesc pairs it with the
	 * server_err_code_416108 resource; a literal 416102 matches no case and gets the unknown-error
	 * text.
	 */
	public static final int ERROR_CODE_416102 = 416108; //系统错误
	public static final int ERROR_CODE_416107 = 416107; //调用single宿主接口返回异常
	public static final int ERROR_CODE_416109 = 416109; //系统错误，挂账失败
	public static final int ERROR_CODE_416113 = 416113; //没有配置可用的抹零标准
	public static final int ERROR_CODE_416900 = 416900; //接口返回为空

	
	public static final int ERROR_CODE_416702 = 416702; //参数为空
	public static final int ERROR_CODE_417702 = 417702;
	
	public static final int ERROR_CODE_115100 = 115100; //参数为空
	public static final int ERROR_CODE_115101 = 115101; //不支持的查询类型
	public static final int ERROR_CODE_115252 = 115252; //找不到对应的互动用户
	public static final int ERROR_CODE_115201 = 115201; //用户未登录或未关注，请登录或关注后再进行该操作
	public static final int ERROR_CODE_115900 = 115900; //操作出错，请重新操作
	public static final int ERROR_CODE_115800 = 115800; //无法识别客户信息，请重新登录
	public static final int ERROR_CODE_417900 = 417900;
	
	public static final int ERROR_CODE_122100 = 122100; //参数为空
	public static final int ERROR_CODE_122101 = 122101; //不支持的查询类型
	public static final int ERROR_CODE_122221 = 122221; 
	public static final int ERROR_CODE_122230 = 122230;
	public static final int ERROR_CODE_122800 = 122800;

	
	public static final int ERROR_CODE_107100 = 107100; // 参数为空 
	public static final int ERROR_CODE_107104 = 107104; //调用single接口出错，请重试
	public static final int ERROR_CODE_107800 = 107800; //判断营业时间出错
	
	public static final int ERROR_CODE_110100 = 110100; //system error，找不到用户
	public static final int ERROR_CODE_110241 = 110241; //没有可用的会员卡
	public static final int ERROR_CODE_110800 = 110800; // 绑定会员卡失败
	
	public static final int ERROR_CODE_113100 = 113100; //系统出错， 没有查询到优惠预支付是否已提交抹零的记录
	public static final int ERROR_CODE_113800 = 113800; //提交订单抹零信息出错
	
	public static final int ERROR_CODE_417601 = 417601;
	public static final int ERROR_CODE_417602 = 417602;
	
	public static final int ERROR_CODE_102100 = 102100; //获取当前营业信息失败
	public static final int ERROR_CODE_102201 = 102201; //出错，没有可用的会员卡
	public static final int ERROR_CODE_102202 = 102202; //出错，没有可用的会员卡
	public static final int ERROR_CODE_102203 = 102203; //会员卡已经失效，您可以再兑换新的会员卡。
	public static final int ERROR_CODE_102210 = 102210; //耐用品的可用商品已领完
	public static final int ERROR_CODE_102211 = 102211; //该优惠券已领取，您可以到“我的会员卡”->“优惠券”处查看
	public static final int ERROR_CODE_102800 = 102800; //唯一购买，兑换失败
	public static final int ERROR_CODE_102900 = 102900; //判断营业时间出错
	
	
	
	public static final int ERROR_CODE_103101 = 103101;//商品信息不存在，回到商品页面重新加载
	public static final int ERROR_CODE_103100 = 103100;//参数为空
	/**
	 * 102000 has no case in getErrorDesc, so passing it returns the unknown-error text.
	 */
	public static final int ERROR_CODE_102000 = 102000;
	public static final int ERROR_CODE_103800 = 103800; //商品太火爆库存不足
	public static final int ERROR_CODE_103900 = 103900;
	public static final int ERROR_CODE_104001 = 104001; //计时开始失败
	public static final int ERROR_CODE_104002 = 104002; //计时结束失败
	
	public static final int ERROR_CODE_103231 = 103231; //已抢光
	public static final int ERROR_CODE_103232 = 103232; //超过限量
	
	public static final int ERROR_CODE_104900 = 104900;
	
	/**
	 * The log tag resolves to "ErrorInfoConstants" through the class's simple name.
	 */
	private static final String TAG = ErrorInfoConstants.class.getSimpleName();
    /**
     * Because this is a constant true, getErrorDesc logs on every call; set to false, the compiler
     * can drop the logging block entirely.
     */
    private static final boolean DEBUG = true;
	
	/**
	 * ctx must be non-null, because every path, including default, calls ctx.getString. For
	 * example, 103231 selects R.string.server_err_code_103231.
	 */
	public static String getErrorDesc(int errcode, Context ctx) {
		
		String errString = null;
		// Case labels must be distinct constant values, so giving a case to a new constant equal
		// to an existing one, such as another 416108, stops compilation.
		switch (errcode) {
		
        // Each case resolves one string resource and breaks; without the break, execution would
        // run into the next case and overwrite errString.
        case ERROR_CODE_OK:
        	errString = ctx.getString(R.string.server_err_code_0);
        	break;
        // Cases follow ascending code value, except 417900, which sits among the 115 codes; since
        // every case breaks, the order does not change which one matches.
        case ERROR_CODE_102100:
        	errString = ctx.getString(R.string.server_err_code_102100);
        	break;
        case ERROR_CODE_102201:
        	errString = ctx.getString(R.string.server_err_code_102201);
        	break;
        case ERROR_CODE_102202:
        	errString = ctx.getString(R.string.server_err_code_102202);
        	break;	
        case ERROR_CODE_102203:
        	errString = ctx.getString(R.string.server_err_code_102203);
        	break;
        case ERROR_CODE_102210:
        	errString = ctx.getString(R.string.server_err_code_102210);
        	break;
        case ERROR_CODE_102211:
        	errString = ctx.getString(R.string.server_err_code_102211);
        	break;
        case ERROR_CODE_102800:
        	errString = ctx.getString(R.string.server_err_code_102800);
        	break;
        case ERROR_CODE_102900:
        	errString = ctx.getString(R.string.server_err_code_102900);
        	break;
        case ERROR_CODE_103100:
        	errString = ctx.getString(R.string.server_err_code_103100);
        	break;
        case ERROR_CODE_103101:
        	errString = ctx.getString(R.string.server_err_code_103101);
        	break;
        case ERROR_CODE_103231:
        	errString = ctx.getString(R.string.server_err_code_103231);
        	break;
        case ERROR_CODE_103232:
        	errString = ctx.getString(R.string.server_err_code_103232);
        	break;
        case ERROR_CODE_103800:
        	errString = ctx.getString(R.string.server_err_code_103800);
        	break;
        case ERROR_CODE_103900:
        	errString = ctx.getString(R.string.server_err_code_103900);
        	break;
        case ERROR_CODE_104001:
        	errString = ctx.getString(R.string.server_err_code_104001);
        	break;
        case ERROR_CODE_104002:
        	errString = ctx.getString(R.string.server_err_code_104002);
        	break;	
        case ERROR_CODE_104900:
        	errString = ctx.getString(R.string.server_err_code_104900);
        	break;	
        case ERROR_CODE_107100:
        	errString = ctx.getString(R.string.server_err_code_107100);
        	break;
        case ERROR_CODE_107104:
        	errString = ctx.getString(R.string.server_err_code_107104);
        	break;	
        case ERROR_CODE_107800:
        	errString = ctx.getString(R.string.server_err_code_107800);
        	break;
        case ERROR_CODE_110100:
        	errString = ctx.getString(R.string.server_err_code_110100);
        	break;
        case ERROR_CODE_110241:
        	errString = ctx.getString(R.string.server_err_code_110241);
        	break;
        case ERROR_CODE_110800:
        	errString = ctx.getString(R.string.server_err_code_110800);
        	break;
        case ERROR_CODE_113100:
        	errString = ctx.getString(R.string.server_err_code_113100);
        	break;
        case ERROR_CODE_113800:
        	errString = ctx.getString(R.string.server_err_code_113800);
        	break;
        case ERROR_CODE_115100:
        	errString = ctx.getString(R.string.server_err_code_115100);
        	break;
        case ERROR_CODE_115101:
        	errString = ctx.getString(R.string.server_err_code_115101);
        	break;
        case ERROR_CODE_115201:
        	errString = ctx.getString(R.string.server_err_code_115201);
        	break;
        case ERROR_CODE_115252:
        	errString = ctx.getString(R.string.server_err_code_115252);
        	break;
        case ERROR_CODE_115800:
        	errString = ctx.getString(R.string.server_err_code_115800);
        	break;
        case ERROR_CODE_115900:
        	errString = ctx.getString(R.string.server_err_code_115900);
        	break;
        case ERROR_CODE_417900:
        	errString = ctx.getString(R.string.server_err_code_417900);
        	break;
        case ERROR_CODE_122100:
        	errString = ctx.getString(R.string.server_err_code_122100);
        	break;
        case ERROR_CODE_122101:
        	errString = ctx.getString(R.string.server_err_code_122101);
        	break;
        case ERROR_CODE_122221:
        	errString = ctx.getString(R.string.server_err_code_122221);
        	break;
        case ERROR_CODE_122230:
        	errString = ctx.getString(R.string.server_err_code_122230);
        	break;
        case ERROR_CODE_122800:
        	errString = ctx.getString(R.string.server_err_code_122800);
        	break;
        case ERROR_CODE_416100:
        	errString = ctx.getString(R.string.server_err_code_416100);
        	break;
        case ERROR_CODE_416101:
        	errString = ctx.getString(R.string.server_err_code_416101);
        	break;
        case ERROR_CODE_416107:
        	errString = ctx.getString(R.string.server_err_code_416107);
        	break;
        // This label has the value 416108, so this branch serves code 416108 from the server.
        case ERROR_CODE_416102:
        	errString = ctx.getString(R.string.server_err_code_416108);
        	break;
        case ERROR_CODE_416109:
        	errString = ctx.getString(R.string.server_err_code_416109);
        	break;
        case ERROR_CODE_416113:
        	errString = ctx.getString(R.string.server_err_code_416113);
        	break;
        case ERROR_CODE_416541:
        	errString = ctx.getString(R.string.server_err_code_416541);
        	break;
        case ERROR_CODE_416542:
        	errString = ctx.getString(R.string.server_err_code_416542);
        	break;
        case ERROR_CODE_416543:
        	errString = ctx.getString(R.string.server_err_code_416543);
        	break;
        case ERROR_CODE_416702:
        	errString = ctx.getString(R.string.server_err_code_416702);
        	break;
        case ERROR_CODE_416900:
        	errString = ctx.getString(R.string.server_err_code_416900);
        	break;
        case ERROR_CODE_417100:
        	errString = ctx.getString(R.string.server_err_code_417100);
        	break;
        case ERROR_CODE_417601:
        	errString = ctx.getString(R.string.server_err_code_417601);
        	break;
        case ERROR_CODE_417602:
        	errString = ctx.getString(R.string.server_err_code_417602);
        	break;
        // Last explicit case; a new code needs both a constant and a case above default, or it
        // falls through to the unknown-error text.
        case ERROR_CODE_417702:
        	errString= ctx.getString(R.string.server_err_code_417702);
        	break;
        // Reached by any unlisted code, including 102000, negative values and unknown codes such
        // as 999999.
        default: {
        	// 未知错误
        	errString = ctx.getString(R.string.server_err_unkonw);
        }
		}
        // errString is never null here, because every branch assigns it and getString throws
        // Resources.NotFoundException rather than returning null for a missing id.
        if(DEBUG){
        	// Logs the raw code before the chosen text, so an unknown-error message can be traced
        	// back to the code that caused it.
        	Log.d(TAG," errcode is:"+ errcode);
        	Log.d(TAG,"err string is: " + errString);
        }
		return errString;
	}
	
	
}
