package net.zenvotro.winbase;

/** Automatically generated file. DO NOT MODIFY */
public final class R {	
	public static final class drawable {
		public static final int ic_launcher=2130837673;
		public static final int bg_win_toast=2130837534;
		public static final int data=2130837639;
		public static final int info=2130837722;
		public static final int infoicon=2130837723;
	}
	
	public static final class id {
		public static final int icon=2131558493;
		public static final int textView1=2131558494;
		public static final int progress=2131558495;
		public static final int progress_txt=2131558496;
		
		public static final int webView1=2131558464;
		
		// 标识增加ID
		public static final int winsdk_toast_iv = 2131559088;
		public static final int winsdk_toast_tv = 2131559089;
	}
	public static final class layout {
		public static final int ali_pay_wap_layout= 2130903050;
		public static final int download_progress=2130903063;
		
		// 标识增加layout
		public static final int win_toast_layout= 2130903214;
	}
	public static final class string {

		public static final int g_name =2131230720;
		public static final int p_name =2131230721;
		public static final int s_name =2131230722;

		public static final int alipay_callback_address= 2131230741;
		public static final int check_sign_failed= 2131230745;
		public static final int  confirm_install= 2131230744;
		public static final int  confirm_install_hint= 2131230743;
		public static final int  pay_success= 2131230746;
		public static final int  remote_call_failed= 2131230742;
		
		public static final int info_start_time = 2131230723;
		
		public static final int   chinaunicom= 2131230724;
		public static final int   chinamobile= 2131230725;
		public static final int   chinatelecom= 2131230726;
		
		public static final int download_app_ticker = 2131230727;
		public static final int download_img_ticker = 2131230728;
		public static final int download_video_ticker = 2131230729;
		public static final int download_audio_ticker = 2131230730;
		public static final int download_other_ticker = 2131230731;
		public static final int download_app_now = 2131230732;
		public static final int nw_failed = 2131230733;
		public static final int input_password = 2131230734;
		
		public static final int reminder_time_out= 2131230735;
		public static final int activate_app= 2131230736;
		public static final int exsit_app= 2131230737;
		
		public static final int sdk_network_fail = 2131230738;
		public static final int sdk_no_active_network = 2131230739;
		public static final int sdk_need_navi_first = 2131230740;

		public static final int alert_title = 2131230747;
		public static final int box_conn_msg = 2131230748;
		public static final int box_conn_msg1 = 2131230749;
		public static final int dis_box_msg1 = 2131230750;
		public static final int dis_box_msg2 = 2131230751;
		public static final int dis_box_msg3 = 2131230752;
		public static final int dis_box_msg4 = 2131230753;
		public static final int timeout_msg1 = 2131230754;
		public static final int timeout_msg2 = 2131230755;
		public static final int timeout_msg3 = 2131230756;
		public static final int box_switch_msg = 2131230757;
		public static final int box_switch_ok_msg = 2131230758;
		public static final int box_switch_failed_msg = 2131230759;
		public static final int confirm = 2131230760;
		public static final int cancel = 2131230761;
		public static final int pay_request = 2131230762;
		public static final int paying = 2131230763;

	}
	
	public static final class style {

		public static final int AppBaseTheme = 2131296256;	
		public static final int AppTheme = 2131296257;
		public static final int Theme_UPPay = 2131296258;
	}
}
