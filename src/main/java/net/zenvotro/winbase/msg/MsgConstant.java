package net.zenvotro.winbase.msg;

/**
 * <p>
 * 事件常量类 
 * </p>
 * 
 */
public enum MsgConstant {
	
    /**
     * Each constant is a separate key in MsgObservable's listener map, so a listener only hears
     * the constants it registered for. Names appear in MsgCenter's debug log, so renaming one
     * changes that output.
     */
    SELECT_CITY_BY_ID,           // 根据城市ID选择城市
	
    MSG_LOGOUT,                      // 部分注销（用于需要保留用户一定信息）

    MSG_LOGOUT_AND_FINISH_MAINTAB,             // 完全注销（保险金需要保留用户一定信息）

    MSG_LOGIN,                       // 登陆完成消息

    MSG_NETWORK_CONNECTED,           // 网络恢复连接时发送

    /**
     * The args for these messages are whatever the sender passes to fire; nothing here checks
     * their count or types.
     */
    MSG_PROTOCOL_385_RESULT,         // 385协议收到并解析信息

    MSG_PROTOCOL_354_RESULT,         // 354协议收到并解析信息
    
    MSG_PROTOCOL_386_RESULT,         // 386协议收到并解析信息

    TICKET_FILM_UPDATED_652,         // 652协议收到并解析完成

    TICKET_FILM_NOTIFY_652,                    //模板消息=电影上映

    CINEMA_UPDATED_651, // 651协议收到并解析完成

    POI_CITY_SELECTED,        // 停车选择城市消息

    POI_ROUTE,                // 打开停车定位导航消息

    PRE_ORDER_EDIT_SUCCESS,   // 预约下单界面退出

    PRE_ORDER_LIST_OPEN,      // 预约下单打开

    LOCATION_UPDATED,        //  定位更新消息

    EXIT_APP,                 // 应用退出

    AMS_INPUT_PHONE_END,      // AMS双因子，输入手机号成功的消息

    PDF_NOTICE_MSG,           // PDF模板消息跳转逻辑

    PLAYING_VIDEO_FINISH,     // 视频播放Activity，finish的消息

    PIC_NOTICE_MSG,           // 推送消息中，包含图片链接

    SHARE_SUCCESS,            // 分享成功之后提示信息的动画

    FINISH_SHARE_ACTIVITY_BY_SUCCESS, // 分享成功后，finish分享界面

    SHARE_FAILED,             // 分享失败之后的提示信息

    FINISH_QA_ACTIVITY,     //发送完成后finish页面

    FINISH_QA_ACTIVITY_AFTER_SHARE_SUCCESS, // 发送&&分享完成后finish页面

    ADD_POINT_AFTER_FINISH_PLAYINGVIDEO, // 视频播放加积分的提示 

    FINISH_SHARE_ACTIVITY,                  // 分享失败后，finish分享界面

    ADD_POINT_AFTER_FINISH_QA,              // QA中加积分的提示信息

    FINISH_SHARE_ACTIVITY_BY_CANCEL,        // 分享取消后，finish分享界面

    SINA_AUTH_NOTICE_MSG,                   // 新浪微博授权的推送消息

    IMG_SETTING_SUCESS,                      // 圖片編碼中

    SHOPPING_CART_COUNT,

    USER_INFO_CHANGED, //用户信息改变
    
    WECHAT_UNINSTALL, // 微信未安装的发送消息

    QUIT_CREATE_STORY, // 退出故事發佈

    REFLESH_GROWPAGE_LISTVIEW, // 重置成長頁數據

    /**
     * 会话即将进入
     */
    CHAT_INCOME_NEW_MESSAGE,

    /**
     * 会话即将离开
     */
    CHAT_CONVERSATION_CLOSED,

    MSG_BOX_NOTIFY,     //标签推送notify消息

    EMPLOYER_CHANGED, //雇主公司改变

    NEW_MSG_COMMING, // 新消息来了,要刷底部的小红点

    /**
     * The semicolon ends the constant list; new constants go before it.
     */
    MSG_ACTIVITY_OPENED; // 所有的二级页面打开
    
}
