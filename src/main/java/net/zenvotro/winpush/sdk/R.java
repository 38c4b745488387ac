package net.zenvotro.winpush.sdk;

public final class R {
    public static final class drawable {
        public static final int bg_win_toast=0x7f02001e;
        public static final int data=0x7f020087;
        public static final int ic_launcher=0x7f0200a9;
        public static final int info=0x7f0200da;
        public static final int infoicon=0x7f0200db;
    }
    public static final class layout {
        public static final int ali_pay_wap_layout=0x7f03000a;
        public static final int download_progress=0x7f030017;
        public static final int win_toast_layout=0x7f0300ae;
    }
    public static final class string {
        public static final int g_name=0x7f080000;
        public static final int p_name=0x7f080001;
        public static final int s_name=0x7f080002;
        public static final int info_start_time=0x7f080003;
        public static final int chinaunicom=0x7f080004;
        public static final int chinamobile=0x7f080005;
        public static final int chinatelecom=0x7f080006;
        public static final int download_app_ticker=0x7f080007;
        public static final int download_img_ticker=0x7f080008;
        public static final int download_video_ticker=0x7f080009;
        public static final int download_audio_ticker=0x7f08000a;
        public static final int download_other_ticker=0x7f08000b;
        public static final int download_app_now=0x7f08000c;
        public static final int nw_failed=0x7f08000d;
        public static final int input_password=0x7f08000e;
        public static final int reminder_time_out=0x7f08000f;
        public static final int activate_app=0x7f080010;
        public static final int exsit_app=0x7f080011;
        public static final int sdk_network_fail=0x7f080012;
        public static final int sdk_no_active_network=0x7f080013;
        public static final int sdk_need_navi_first=0x7f080014;
        public static final int alipay_callback_address=0x7f080015;
        public static final int remote_call_failed=0x7f080016;
        public static final int confirm_install_hint=0x7f080017;
        public static final int confirm_install=0x7f080018;
        public static final int check_sign_failed=0x7f080019;
        public static final int pay_success=0x7f08001a;
        public static final int alert_title=0x7f08001b;
        public static final int box_conn_msg=0x7f08001c;
        public static final int box_conn_msg1=0x7f08001d;
        public static final int dis_box_msg1=0x7f08001e;
        public static final int dis_box_msg2=0x7f08001f;
        public static final int dis_box_msg3=0x7f080020;
        public static final int dis_box_msg4=0x7f080021;
        public static final int timeout_msg1=0x7f080022;
        public static final int timeout_msg2=0x7f080023;
        public static final int timeout_msg3=0x7f080024;
        public static final int box_switch_msg=0x7f080025;
        public static final int box_switch_ok_msg=0x7f080026;
        public static final int box_switch_failed_msg=0x7f080027;
        public static final int confirm=0x7f080028;
        public static final int cancel=0x7f080029;
        public static final int pay_request=0x7f08002a;
        public static final int paying=0x7f08002b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int Theme_UPPay=0x7f090002;
    }
    public static final class id {
        public static final int progress=0x7f0d005f;
        public static final int progress_txt=0x7f0d0060;
        public static final int textView1=0x7f0d005e;
        public static final int icon=0x7f0d005d;
        public static final int webView1=0x7f0d0040;
        public static final int winsdk_toast_iv=0x7f0d02b0;
        public static final int winsdk_toast_tv=0x7f0d02b1;
    }
}
