/*
 * Holds fixed action strings, several of them documented as broadcasts, as public static final
 * fields. Code that sends an action and code that listens for it only meet when both use the same
 * text. When these strings are used as intent actions, Android matches them by exact string
 * equality.
 */
package net.zenvotro.winbase.constant;

import net.zenvotro.winbase.proguard.WinUnProguard;

/**
 * Each field has a literal initializer, so it is a compile-time constant that Java copies into
 * every class that reads it. After changing a value, all of those classes must be rebuilt, or they
 * keep using the old text.
 */
public class ActionConstant extends WinUnProguard{

    /**
     * Every value here starts with "poly.net.zenvotro.action." and is fixed. The actions in
     * WinBaseConstant are built from the package name instead.
     */
    public static final String UPDATE_ACTION = "poly.net.zenvotro.action.RESOURCE_UPDATE";

    /**
     * The value repeats ACTION_ after the shared prefix, giving
     * "...action.ACTION_PREORDER_FINISH". A listener must use that exact string, not the field
     * name.
     */
    public static final String ACTION_PREORDER_FINISH = "poly.net.zenvotro.action.ACTION_PREORDER_FINISH";

    /**
     * The three BA_ values drop the ACTION_ part: this one ends in BA_UPDATE_SCORE, not
     * ACTION_BA_UPDATE_SCORE.
     */
    public static final String ACTION_BA_UPDATE_SCORE = "poly.net.zenvotro.action.BA_UPDATE_SCORE";

    public static final String ACTION_BA_UPDATE_COMPLETE = "poly.net.zenvotro.action.BA_UPDATE_COMPLETE";

    /**
     * Elsewhere in the class a value's tail can differ more from its name. For example,
     * ACTION_DOWNLOAD_FINISHED ends in ACTION_DOWNLOAD_DONE and ACTION_NOTIFY_652 ends in
     * ACTION_NOTIFY_REFRESH, so trace an action by its value.
     */
    public static final String ACTION_BA_ANIMATION = "poly.net.zenvotro.action.BA_ANIMATION";

    //序列化一个委托事件
    public static final String ACTION_SEND_EVENT = "poly.net.zenvotro.action.ACTION_SEND_EVENT";

    //反序列化成一个委托
    public static final String ACTION_DELIVER_EVENT = "poly.net.zenvotro.action.ACTION_DELIVER_EVENT";

    //该应用需要该方法，请根据广播名称对应相应action
    public static final String ACTION_FOR_ACTION = "poly.net.zenvotro.action.ACTION_ACTION";

    //有新的下载资源
    public static final String ACTION_NEW_DOWNLOAD = "poly.net.zenvotro.action.ACTION_NEW_DOWNLOAD";

    //有一个下载服务完成
    public static final String ACTION_DOWNLOAD_FINISHED  = "poly.net.zenvotro.action.ACTION_DOWNLOAD_DONE";

    //有相应的下载资源被删除
    public static final String ACTION_DEL_DOWNLOAD       = "poly.net.zenvotro.action.ACTION_DEL_DOWNLOAD";

    //开始下载服务
    public static final String ACTION_DOWNLOAD_SERVICE = "poly.net.zenvotro.action.ACTION_DOWNLOAD_SERVICE";

    //时间达到，资源应当下载
    public static final String ACTION_TIME_DOWNLOAD  = "poly.net.zenvotro.action.TIME_DOWNLOAD";

    //有新的推送消息
    public static final String ACTION_NEWS_FILTER  = "poly.net.zenvotro.action.ACTION_NEWS_FILTER";

    //验证用户成功
    public static final String ACTION_INIT_DONE = "poly.net.zenvotro.action.ACTION_INIT_DONE";

    //刷新门户信息
    public static final String ACTION_NOTIFY_652 = "poly.net.zenvotro.action.ACTION_NOTIFY_REFRESH";

    //root信息变化
    public static final String ACTION_REQ_652 = "poly.net.zenvotro.action.ACTION_SPECIAL_TICKET_REFRESH";

    //刷新密码
    public static final String ACTION_USER_NOT_VALID = "poly.net.zenvotro.action.ACTION_USER_NOT_VALID";

    //刷新密码
    public static final String ACTION_FORCE_LOGOUT = "poly.net.zenvotro.action.ACTION_FORCE_LOGOUT";

    //同步树形导航
    public static final String ACTION_SYNC = "poly.net.zenvotro.action.ACTION_SYNC";

    //业务资源开始更新，窗口应禁用
    public static final String ACTION_RES_START_UPDATE = "poly.net.zenvotro.action.ACTION_RES_START_UPDATE";

    //调起首页
    public static final String ACTION_SHOW_HOME = "poly.net.zenvotro.action.ACTION_SHOW_HOME";
    
    //侧边切换
    public static final String ACTION_SHOW_LEFTTAB = "poly.net.zenvotro.action.ACTION_SHOW_LEFTTAB";
    
    //调起某一个activity
    public static final String ACTION_SHOW_PAGE = "poly.net.zenvotro.action.ACTION_SHOW_PAGE";

    // 启动下载界面
    public static final String ACTION_START_DOWNLOAD_ACTIVITY = "poly.net.zenvotro.action.START_DOWNLOAD_ACTIVITY";

    // 启动 debugActivity 界面
    public static final String ACTION_START_DEBUG_ACTIVITY = "poly.net.zenvotro.action.START_DEBUG_ACTIVITY";
    // 广播： Resource 资源下载完毕
    public static final String ACTION_RESOURCE_DOWNLOAD = "poly.net.zenvotro.action.ACTION_RES_DOWNLOADED";

    // 广播： 解压某个包
    public static final String ACTION_UNZIP_PKG = "poly.net.zenvotro.action.ACTION_UNZIP_PKG";

    /**
     * The value repeats the field name after the prefix, so this action and the two member actions
     * below can be found by searching for the name's text.
     */
    public static final String ACTION_WEBVIEW_REFRESH = "poly.net.zenvotro.action.ACTION_WEBVIEW_REFRESH";
    /**
	 * 预定成功，刷新首页列表
	 */
	public static final String ACTION_MEMBER_PREORDER = "poly.net.zenvotro.action.ACTION_MEMBER_PREORDER";

	/**
	 * 取消预定,删除会员卡 刷新首页列表
	 */
	public static final String ACTION_MEMBER_REMOVE = "poly.net.zenvotro.action.ACTION_MEMBER_REMOVE";


}
