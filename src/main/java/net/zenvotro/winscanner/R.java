package net.zenvotro.winscanner;

public final class R {

    public static final class anim {
        public static final int component_alpha_in = 2130968577;
        public static final int component_alpha_out = 2130968578;
        public static final int component_alpha_score_in = 2130968579;
        public static final int component_alpha_score_out = 2130968580;
        public static final int component_img_scale_in = 2130968581;
        public static final int component_img_scale_out = 2130968582;
        public static final int component_in_from_top = 2130968583;
        public static final int component_in_to_top = 2130968584;
        public static final int component_indoornavi_popup_btm2up = 2130968585;
        public static final int component_indoornavi_popup_up2btm = 2130968586;
        public static final int component_out_to_top = 2130968587;
        public static final int component_pophidden_anim = 2130968588;
        public static final int component_popshow_anim = 2130968589;
        public static final int component_popup_arc_in = 2130968590;
        public static final int component_popup_arc_out = 2130968591;
        public static final int component_popup_buttom_enter = 2130968592;
        public static final int component_popup_buttom_exit = 2130968593;
        public static final int component_popup_fade_ins = 2130968594;
        public static final int component_popup_left_enter = 2130968595;
        public static final int component_popup_left_exit = 2130968596;
        public static final int component_popup_right_enter = 2130968597;
        public static final int component_popup_right_exit = 2130968598;
        public static final int component_popup_thin_enter = 2130968599;
        public static final int component_popup_thin_exit = 2130968600;
        public static final int component_progress_rotate = 2130968601;
        public static final int component_push_bottom_in = 2130968602;
        public static final int component_push_bottom_in_photo = 2130968603;
        public static final int component_push_bottom_out = 2130968604;
        public static final int component_push_left_in = 2130968605;
        public static final int component_push_left_out = 2130968606;
        public static final int component_push_out = 2130968607;
        public static final int component_push_right_in = 2130968608;
        public static final int component_push_right_out = 2130968609;
        public static final int component_push_top_in2 = 2130968610;
        public static final int component_push_top_out2 = 2130968611;
        public static final int component_scale_in = 2130968612;
        public static final int component_slide_in_right = 2130968613;
        public static final int component_slide_out_left = 2130968614;
        public static final int component_treasure_radar_rotate = 2130968615;

        public anim() {
        }
    }

    public static final class animator {
        public static final int winscanner_line_move = 2131034112;

        public animator() {
        }
    }

    public static final class color {
        public static final int title_right_btn_color = 2131492981;
        public static final int title_text_color = 2131492983;
        public static final int winscanner_contents_text = 2131492988;
        public static final int winscanner_encode_view = 2131492989;
        public static final int winscanner_maing_bg = 2131492990;
        public static final int winscanner_possible_result_points = 2131492991;
        public static final int winscanner_result_minor_text = 2131492992;
        public static final int winscanner_result_points = 2131492993;
        public static final int winscanner_result_text = 2131492994;
        public static final int winscanner_result_view = 2131492995;
        public static final int winscanner_status_text = 2131492996;
        public static final int winscanner_transparent = 2131492997;
        public static final int winscanner_viewfinder_laser = 2131492998;
        public static final int winscanner_viewfinder_mask = 2131492999;

        public color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230722;
        public static final int activity_vertical_margin = 2131230723;
        public static final int button = 2131230724;
        public static final int button_sign = 2131230725;
        public static final int call_button_padding_left = 2131230726;
        public static final int call_button_padding_right = 2131230727;
        public static final int call_button_padding_vertical = 2131230728;
        public static final int choice_img_height = 2131230729;
        public static final int choice_img_width = 2131230730;
        public static final int default_alert_dlg_msg_size = 2131230731;
        public static final int default_alert_dlg_title_size = 2131230732;
        public static final int default_titlebar_btn_marginLR = 2131230737;
        public static final int default_titlebar_btn_marginTB = 2131230738;
        public static final int default_titlebar_btn_padding = 2131230739;
        public static final int default_titlebar_btn_size = 2131230740;
        public static final int default_titlebar_height = 2131230741;
        public static final int default_titlebar_title_size = 2131230742;
        public static final int desired_pace = 2131230743;
        public static final int desired_pace_width = 2131230744;
        public static final int distance = 2131230745;
        public static final int documentfv_ratiobar_leftmargin = 2131230746;
        public static final int fc_3150_prod_name_txt_size = 2131230747;
        public static final int fc_3150_prod_price_txt_size = 2131230748;
        public static final int fc_3150_prod_sub_txt_size = 2131230749;
        public static final int fc_3150_prod_title_size = 2131230750;
        public static final int fc_4200_leftdraw_txt_size = 2131230751;
        public static final int fc_4200_leftdraw_width = 2131230752;
        public static final int field_margin_right = 2131230753;
        public static final int field_textsize = 2131230754;
        public static final int half_padding = 2131230760;
        public static final int headpic_width_me = 2131230761;
        public static final int headpic_width_myinfo = 2131230762;
        public static final int headpic_width_padding_me = 2131230763;
        public static final int headpic_width_padding_myinfo = 2131230764;
        public static final int height_row_weixin = 2131230765;
        public static final int height_top_bar = 2131230766;
        public static final int ibeacon_mgr_detail_item_label = 2131230767;
        public static final int icontext_icon_brand_downloadbar_padding = 2131230768;
        public static final int icontext_icon_brand_downloadbar_width = 2131230769;
        public static final int icontext_icon_brand_normal_img_paddbottom = 2131230770;
        public static final int icontext_icon_brand_normal_img_paddleft = 2131230771;
        public static final int icontext_icon_brand_normal_img_paddtop = 2131230772;
        public static final int icontext_icon_brand_normal_imgsize = 2131230773;
        public static final int image_thumbnail_size = 2131230774;
        public static final int image_thumbnail_spacing = 2131230775;
        public static final int item_choice_img_height = 2131230776;
        public static final int item_choice_img_width = 2131230777;
        public static final int item_day_content_height = 2131230778;
        public static final int item_day_content_width = 2131230779;
        public static final int item_day_img_height = 2131230780;
        public static final int item_day_img_width = 2131230781;
        public static final int item_day_item_height = 2131230782;
        public static final int item_day_item_width = 2131230783;
        public static final int item_day_teng_heighth = 2131230784;
        public static final int item_day_teng_heightl = 2131230785;
        public static final int item_day_teng_width = 2131230786;
        public static final int item_head_photo_height = 2131230787;
        public static final int item_head_photo_marginLeft = 2131230788;
        public static final int item_head_photo_marginTop = 2131230789;
        public static final int item_head_photo_widtht = 2131230790;
        public static final int item_head_sun_height = 2131230791;
        public static final int item_head_sun_width = 2131230792;
        public static final int item_margin_es = 2131230795;
        public static final int item_margin_ew = 2131230796;
        public static final int item_margin_ffive = 2131230797;
        public static final int item_margin_five = 2131230798;
        public static final int item_margin_ften = 2131230799;
        public static final int item_margin_left = 2131230800;
        public static final int item_margin_right = 2131230801;
        public static final int item_margin_ss = 2131230802;
        public static final int item_margin_sw = 2131230803;
        public static final int item_margin_ten = 2131230804;
        public static final int item_margin_top = 2131230805;
        public static final int item_margin_two = 2131230806;
        public static final int item_margin_ws = 2131230807;
        public static final int item_margin_yll = 2131230808;
        public static final int item_padding_left = 2131230809;
        public static final int item_pading_five = 2131230810;
        public static final int item_pading_ten = 2131230811;
        public static final int item_paopao_img_height = 2131230812;
        public static final int item_paopao_img_width = 2131230813;
        public static final int item_record_img_height = 2131230814;
        public static final int item_record_img_size = 2131230815;
        public static final int item_record_img_width = 2131230816;
        public static final int item_record_pk_height = 2131230817;
        public static final int large_half = 2131230818;
        public static final int line_width = 2131230819;
        public static final int list_item_icon_height = 2131230820;
        public static final int list_item_icon_width = 2131230821;
        public static final int list_title_txt_size = 2131230822;
        public static final int login_button_login_txt_size = 2131230823;
        public static final int login_button_marginbottom = 2131230824;
        public static final int login_margintop = 2131230825;
        public static final int login_pas_margintop = 2131230826;
        public static final int margin = 2131230827;
        public static final int margin_chat_activity = 2131230828;
        public static final int marginleft = 2131230829;
        public static final int pace = 2131230869;
        public static final int padding = 2131230870;
        public static final int padding_search_bar = 2131230871;
        public static final int pas_to_name_margintop = 2131230872;
        public static final int personal_info_margin = 2131230874;
        public static final int personal_info_padding = 2131230875;
        public static final int personal_info_txt_size = 2131230876;
        public static final int product_title_txt_size = 2131230896;
        public static final int row_spacing = 2131230897;
        public static final int sidebar_text_size = 2131230898;
        public static final int size_avatar = 2131230899;
        public static final int standard_padding = 2131230900;
        public static final int step_count = 2131230901;
        public static final int text_size_l = 2131230902;
        public static final int text_size_m = 2131230903;
        public static final int text_size_s = 2131230904;
        public static final int text_size_t = 2131230905;
        public static final int text_size_xl = 2131230906;
        public static final int text_size_xxl = 2131230907;
        public static final int title_text_maxWidth = 2131230911;
        public static final int titlebar_btn_txt_size = 2131230912;
        public static final int titlebar_title_txt_size = 2131230913;
        public static final int wincrm_item_txt_size = 2131230914;
        public static final int wincrm_txt_size = 2131230915;
        public static final int winscanner_half_padding = 2131230916;
        public static final int winscanner_line_width = 2131230917;
        public static final int winscanner_list_item_icon_height = 2131230918;
        public static final int winscanner_list_item_icon_width = 2131230919;
        public static final int winscanner_list_title_txt_size = 2131230920;
        public static final int winscanner_login_button_marginbottom = 2131230921;
        public static final int winscanner_login_margintop = 2131230922;
        public static final int winscanner_login_pas_margintop = 2131230923;
        public static final int winscanner_pas_to_name_margintop = 2131230924;
        public static final int winscanner_personal_info_margin = 2131230925;
        public static final int winscanner_personal_info_padding = 2131230926;
        public static final int winscanner_personal_info_txt_size = 2131230927;
        public static final int winscanner_product_title_txt_size = 2131230928;
        public static final int winscanner_standard_padding = 2131230929;
        public static final int winscanner_title_text_maxWidth = 2131230930;
        public static final int winscanner_titlebar_btn_txt_size = 2131230931;
        public static final int winscanner_titlebar_title_txt_size = 2131230932;
        public static final int winscanner_winshare_txt_size = 2131230933;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int back_btn_normal_selector = 2130837522;
        public static final int bg_btn_white = 2130837528;
        public static final int bg_title_bar = 2130837533;
        public static final int bg_title_bar_ejoy = 2130837534;
        public static final int bg_winscan = 2130837535;
        public static final int bg_winscan_input = 2130837536;
        public static final int bg_winscanner_sample = 2130837537;
        public static final int btn_title_bar_back_nor = 2130837578;
        public static final int btn_title_bar_back_prs = 2130837579;
        public static final int btn_title_bar_right_ejoy = 2130837580;
        public static final int btn_title_bar_right_nor = 2130837581;
        public static final int btn_title_bar_right_prs = 2130837582;
        public static final int btn_winscan_ok = 2130837593;
        public static final int ic_launcher = 2130837682;
        public static final int title_bar_bottom_line = 2130838040;
        public static final int title_bar_bottom_line_ejoy = 2130838041;
        public static final int titlebar_btn_right = 2130838044;
        public static final int titlebar_right_btn_bg = 2130838045;
        public static final int titlebar_right_btn_unselect = 2130838046;
        public static final int winscanner_again_btn_selector = 2130838051;
        public static final int winscanner_back_btn_select = 2130838052;
        public static final int winscanner_back_btn_selector = 2130838053;
        public static final int winscanner_back_btn_unselect = 2130838054;
        public static final int winscanner_flash_icon_off = 2130838055;
        public static final int winscanner_flash_icon_on = 2130838056;
        public static final int winscanner_flash_icon_selector = 2130838057;
        public static final int winscanner_frame = 2130838058;
        public static final int winscanner_ic_launcher = 2130838059;
        public static final int winscanner_line_green = 2130838060;
        public static final int winscanner_mode_icon_day = 2130838061;
        public static final int winscanner_mode_icon_night = 2130838062;
        public static final int winscanner_mode_icon_selector = 2130838063;
        public static final int winscanner_right_btn_bg_selector = 2130838064;
        public static final int winscanner_right_btn_fore = 2130838065;
        public static final int winscanner_right_btn_select = 2130838066;
        public static final int winscanner_right_btn_unselect = 2130838067;
        public static final int winscanner_scan_n = 2130838068;
        public static final int winscanner_scan_p = 2130838069;
        public static final int winscanner_scan_selector = 2130838070;
        public static final int winscanner_top_bar_bg = 2130838071;
        public static final int winsdk_bg_win_toast = 2130838072;
        public static final int winsdk_info = 2130838073;
        public static final int winsdk_infoicon = 2130838074;

        public drawable() {
        }
    }

    public static final class id {
        public static final int back = 2131559059;
        public static final int bottom = 2131558415;
        public static final int bottom_line = 2131559095;
        public static final int capture = 2131559108;
        public static final int container = 2131559094;
        public static final int frameImage = 2131559103;
        public static final int frameLayout = 2131559102;
        public static final int icon = 2131558824;
        public static final int inputCode = 2131559109;
        public static final int layout = 2131559056;
        public static final int lightBtn = 2131559105;
        public static final int main_scan = 2131559096;
        public static final int nestle_baby_info = 2131559110;
        public static final int preview_view = 2131559100;
        public static final int progress = 2131559117;
        public static final int progress_txt = 2131559118;
        public static final int resultImage = 2131559098;
        public static final int rightbtn = 2131559065;
        public static final int sample_frameLayout = 2131559113;
        public static final int sample_preview_view = 2131559111;
        public static final int sample_viewfinder_view = 2131559112;
        public static final int sample_winscan_line = 2131559114;
        public static final int scanAgain = 2131559106;
        public static final int scanLayout = 2131559099;
        public static final int scanTip = 2131559107;
        public static final int textView1 = 2131559116;
        public static final int title = 2131559061;
        public static final int titleBar = 2131559097;
        public static final int viewfinder_view = 2131559101;
        public static final int webView1 = 2131559115;
        public static final int winscan_line = 2131559104;
        public static final int winscanner_decode = 2131558408;
        public static final int winscanner_decode_failed = 2131558409;
        public static final int winscanner_decode_succeeded = 2131558410;
        public static final int winscanner_launch_product_query = 2131558411;
        public static final int winscanner_quit = 2131558412;
        public static final int winscanner_restart_preview = 2131558413;
        public static final int winscanner_return_scan_result = 2131558414;
        public static final int winsdk_toast_iv = 2131559119;
        public static final int winsdk_toast_tv = 2131559120;

        public id() {
        }
    }

    public static final class layout {
        public static final int wgt_cmmn_title_bar_layout = 2130903215;
        public static final int winscanner_activity_main = 2130903216;
        public static final int winscanner_capture = 2130903217;
        public static final int winscanner_capture_for_audia3 = 2130903218;
        public static final int winscanner_capture_for_nestlebaby = 2130903219;
        public static final int winscanner_capture_sample = 2130903220;
        public static final int winscanner_test_view = 2130903221;
        public static final int winsdk_ali_pay_wap_layout = 2130903222;
        public static final int winsdk_download_progress = 2130903223;
        public static final int winsdk_win_toast_layout = 2130903224;

        public layout() {
        }
    }

    public static final class raw {
        public static final int winscanner_beep = 2131165187;

        public raw() {
        }
    }

    public static final class string {
        public static final int activate_app = 2131689474;
        public static final int alert_title = 2131689495;
        public static final int alipay_callback_address = 2131689496;
        public static final int back = 2131689549;
        public static final int box_conn_msg = 2131689570;
        public static final int box_conn_msg1 = 2131689571;
        public static final int box_switch_failed_msg = 2131689572;
        public static final int box_switch_msg = 2131689573;
        public static final int box_switch_ok_msg = 2131689574;
        public static final int cancel = 2131689578;
        public static final int check_sign_failed = 2131689585;
        public static final int chinamobile = 2131689587;
        public static final int chinatelecom = 2131689588;
        public static final int chinaunicom = 2131689589;
        public static final int confirm = 2131689595;
        public static final int confirm_install = 2131689597;
        public static final int confirm_install_hint = 2131689598;
        public static final int dis_box_msg1 = 2131689623;
        public static final int dis_box_msg2 = 2131689624;
        public static final int dis_box_msg3 = 2131689625;
        public static final int dis_box_msg4 = 2131689626;
        public static final int download_app_now = 2131689628;
        public static final int download_app_ticker = 2131689629;
        public static final int download_audio_ticker = 2131689630;
        public static final int download_img_ticker = 2131689635;
        public static final int download_other_ticker = 2131689643;
        public static final int download_video_ticker = 2131689652;
        public static final int exsit_app = 2131689670;
        public static final int finish = 2131689689;
        public static final int format_order_num = 2131689716;
        public static final int g_name = 2131689779;
        public static final int info_start_time = 2131689827;
        public static final int input_password = 2131689830;
        public static final int later_concern = 2131689846;
        public static final int list_friends = 2131689852;
        public static final int load_acvt_no_nw = 2131689853;
        public static final int menu_settings = 2131689953;
        public static final int multi_share = 2131690047;
        public static final int nestlebaby_info_one = 2131690061;
        public static final int nestlebaby_info_two = 2131690062;
        public static final int nestlebaby_scan = 2131690063;
        public static final int nw_failed = 2131690076;
        public static final int p_name = 2131690085;
        public static final int password_continually_wrong_input_five = 2131690089;
        public static final int password_error_pls_input_repeat = 2131690091;
        public static final int pay_request = 2131690103;
        public static final int pay_success = 2131690108;
        public static final int paying = 2131690112;
        public static final int pull_to_refresh = 2131690134;
        public static final int refreshing = 2131690160;
        public static final int release_to_refresh = 2131690168;
        public static final int reminder_time_out = 2131690169;
        public static final int remote_call_failed = 2131690170;
        public static final int s_name = 2131690174;
        public static final int sdk_need_navi_first = 2131690190;
        public static final int sdk_network_fail = 2131690191;
        public static final int sdk_no_active_network = 2131690192;
        public static final int select_one_plat_at_least = 2131690213;
        public static final int server_err_code_0 = 2131690232;
        public static final int server_err_code_102100 = 2131690233;
        public static final int server_err_code_102201 = 2131690234;
        public static final int server_err_code_102202 = 2131690235;
        public static final int server_err_code_102203 = 2131690236;
        public static final int server_err_code_102210 = 2131690237;
        public static final int server_err_code_102211 = 2131690238;
        public static final int server_err_code_102800 = 2131690239;
        public static final int server_err_code_102900 = 2131690240;
        public static final int server_err_code_103100 = 2131690241;
        public static final int server_err_code_103101 = 2131690242;
        public static final int server_err_code_103231 = 2131690243;
        public static final int server_err_code_103232 = 2131690244;
        public static final int server_err_code_103800 = 2131690245;
        public static final int server_err_code_103900 = 2131690246;
        public static final int server_err_code_104001 = 2131690247;
        public static final int server_err_code_104002 = 2131690248;
        public static final int server_err_code_104900 = 2131690249;
        public static final int server_err_code_107100 = 2131690250;
        public static final int server_err_code_107104 = 2131690251;
        public static final int server_err_code_107800 = 2131690252;
        public static final int server_err_code_110100 = 2131690253;
        public static final int server_err_code_110109 = 2131690254;
        public static final int server_err_code_110200 = 2131690255;
        public static final int server_err_code_110201 = 2131690256;
        public static final int server_err_code_110241 = 2131690257;
        public static final int server_err_code_110800 = 2131690258;
        public static final int server_err_code_113003 = 2131690259;
        public static final int server_err_code_113100 = 2131690260;
        public static final int server_err_code_113800 = 2131690261;
        public static final int server_err_code_115100 = 2131690262;
        public static final int server_err_code_115101 = 2131690263;
        public static final int server_err_code_115201 = 2131690264;
        public static final int server_err_code_115252 = 2131690265;
        public static final int server_err_code_115800 = 2131690266;
        public static final int server_err_code_115900 = 2131690267;
        public static final int server_err_code_122100 = 2131690268;
        public static final int server_err_code_122101 = 2131690269;
        public static final int server_err_code_122220 = 2131690270;
        public static final int server_err_code_122221 = 2131690271;
        public static final int server_err_code_122230 = 2131690272;
        public static final int server_err_code_122800 = 2131690273;
        public static final int server_err_code_158900 = 2131690274;
        public static final int server_err_code_158901 = 2131690275;
        public static final int server_err_code_158902 = 2131690276;
        public static final int server_err_code_341001 = 2131690277;
        public static final int server_err_code_341002 = 2131690278;
        public static final int server_err_code_341003 = 2131690279;
        public static final int server_err_code_38701 = 2131690280;
        public static final int server_err_code_39201 = 2131690281;
        public static final int server_err_code_39202 = 2131690282;
        public static final int server_err_code_416000 = 2131690283;
        public static final int server_err_code_416100 = 2131690284;
        public static final int server_err_code_416101 = 2131690285;
        public static final int server_err_code_416102 = 2131690286;
        public static final int server_err_code_416107 = 2131690287;
        public static final int server_err_code_416108 = 2131690288;
        public static final int server_err_code_416109 = 2131690289;
        public static final int server_err_code_416113 = 2131690290;
        public static final int server_err_code_416541 = 2131690291;
        public static final int server_err_code_416542 = 2131690292;
        public static final int server_err_code_416543 = 2131690293;
        public static final int server_err_code_416702 = 2131690294;
        public static final int server_err_code_416900 = 2131690295;
        public static final int server_err_code_417000 = 2131690296;
        public static final int server_err_code_417100 = 2131690297;
        public static final int server_err_code_417601 = 2131690298;
        public static final int server_err_code_417602 = 2131690299;
        public static final int server_err_code_417603 = 2131690300;
        public static final int server_err_code_417604 = 2131690301;
        public static final int server_err_code_417701 = 2131690302;
        public static final int server_err_code_417702 = 2131690303;
        public static final int server_err_code_417900 = 2131690304;
        public static final int server_err_code_43602 = 2131690305;
        public static final int server_err_code_43603 = 2131690306;
        public static final int server_err_code_43604 = 2131690307;
        public static final int server_err_code_47601 = 2131690308;
        public static final int server_err_code_47602 = 2131690309;
        public static final int server_err_failed_getoilprice = 2131690310;
        public static final int server_err_failed_getweather = 2131690311;
        public static final int server_err_nw_failed = 2131690312;
        public static final int server_err_nw_failed_desc = 2131690313;
        public static final int server_err_unkonw = 2131690314;
        public static final int server_error_code_29101 = 2131690315;
        public static final int server_error_code_29103 = 2131690316;
        public static final int server_error_code_29104 = 2131690317;
        public static final int server_error_code_358001 = 2131690318;
        public static final int server_error_code_358002 = 2131690319;
        public static final int server_error_code_358003 = 2131690320;
        public static final int server_error_code_42901 = 2131690321;
        public static final int server_error_code_42902 = 2131690322;
        public static final int server_error_code_42903 = 2131690323;
        public static final int server_error_code_42904 = 2131690324;
        public static final int server_error_code_42905 = 2131690325;
        public static final int server_error_code_42906 = 2131690326;
        public static final int server_error_code_44701 = 2131690327;
        public static final int server_error_code_44703 = 2131690328;
        public static final int server_error_code_44704 = 2131690329;
        public static final int server_error_code_44705 = 2131690330;
        public static final int server_error_code_44706 = 2131690331;
        public static final int server_error_code_44707 = 2131690332;
        public static final int server_error_code_44708 = 2131690333;
        public static final int share = 2131690334;
        public static final int share_canceled = 2131690339;
        public static final int share_failed_twice = 2131690342;
        public static final int share_to = 2131690347;
        public static final int sharing = 2131690362;
        public static final int timeout_msg1 = 2131690477;
        public static final int timeout_msg2 = 2131690478;
        public static final int timeout_msg3 = 2131690479;
        public static final int update = 2131690496;
        public static final int winscanner_app_name = 2131690526;
        public static final int winscanner_back_to_camera = 2131690527;
        public static final int winscanner_camera_result_ok = 2131690528;
        public static final int winscanner_description = 2131690529;
        public static final int winscanner_flash_mode_can_not_change = 2131690530;
        public static final int winscanner_flash_mode_not_support = 2131690531;
        public static final int winscanner_flash_mode_off = 2131690532;
        public static final int winscanner_flash_mode_on = 2131690533;
        public static final int winscanner_msg_bulk_mode_scanned = 2131690534;
        public static final int winscanner_msg_camera_framework_bug = 2131690535;
        public static final int winscanner_msg_default_format = 2131690536;
        public static final int winscanner_msg_default_meta = 2131690537;
        public static final int winscanner_msg_default_status = 2131690538;
        public static final int winscanner_msg_default_time = 2131690539;
        public static final int winscanner_msg_default_type = 2131690540;
        public static final int winscanner_msg_intent_failed = 2131690541;
        public static final int winscanner_please_input_mcode = 2131690542;
        public static final int winscanner_preferences_front_light_auto = 2131690543;
        public static final int winscanner_preferences_front_light_off = 2131690544;
        public static final int winscanner_preferences_front_light_on = 2131690545;
        public static final int winscanner_preferences_name = 2131690546;
        public static final int winscanner_result_text = 2131690547;
        public static final int winscanner_scan = 2131690548;
        public static final int winscanner_scence_mode_not_support = 2131690549;
        public static final int winscanner_scence_mode_off = 2131690550;
        public static final int winscanner_scence_mode_on = 2131690551;

        public string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int Theme_UPPay = 2131296260;
        public static final int back_btn_style = 2131296272;

        public style() {
        }
    }

    public R() {
    }
}
