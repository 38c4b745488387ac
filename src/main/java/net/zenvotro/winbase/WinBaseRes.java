/*
 * Exposes int values from R's nested classes through static methods grouped into drawable, id,
 * layout and string classes, and each method returns exactly one field. Because callers go through
 * a method, their compiled code holds a call rather than a copied number. If a field is missing
 * from R, this class fails to compile, not its callers. Most methods share their field's name, and
 * the exceptions are noted where they occur.
 */
package net.zenvotro.winbase;

public class WinBaseRes {

    /**
     * Holds a single method, and its name differs from the field it returns.
     */
    public static final class drawable {

        /**
         * Spelt ic_laucher here but returns the ic_launcher field, so callers must use this
         * spelling.
         */
        public static int ic_laucher() {
            return R.drawable.ic_launcher;
        }

    }

    /**
     * Each method returns the field of the same name, except the two toast methods at the end.
     */
    public static final class id {

        public static int icon() {
            return R.id.icon;
        }

        public static int textView1() {
            return R.id.textView1;
        }

        /* 下载器id进度条*/
        public static int progress() {
            return R.id.progress;
        }

        /* 下载器id进度文本*/
        public static int progress_txt() {
            return R.id.progress_txt;
        }

        public static int webView1() {
            return R.id.webView1;
        }

        /**
         * Returns winsdk_toast_iv, so searching the fields for toast_icon_v finds nothing.
         */
        public static int toast_icon_v() {
            return R.id.winsdk_toast_iv;
        }

        /**
         * Returns winsdk_toast_tv: the method drops the winsdk_ prefix and changes the suffix.
         */
        public static int toast_msg_v() {
            return R.id.winsdk_toast_tv;
        }
    }

    /**
     * Every method here drops the winsdk_ prefix that its field carries, so look up the field by
     * the prefixed name.
     */
    public static final class layout {

        /* 下载器进度条*/
        public static int download_progress() {
            return R.layout.winsdk_download_progress;
        }

        public static int ali_pay_wap_layout() {
            return R.layout.winsdk_ali_pay_wap_layout;
        }

        public static int win_toast_layout() {
            return R.layout.winsdk_win_toast_layout;
        }

    }


    /**
     * Each method returns the field of the same name, including exsit_app as spelt.
     */
    public static final class string {
        /*下载应用就绪*/
        public static int download_app_ticker() {
            return R.string.download_app_ticker;
        }

        /*下载图片就绪*/
        public static int download_img_ticker() {
            return R.string.download_img_ticker;
        }

        /*下载音频就绪*/
        public static int download_audio_ticker() {
            return R.string.download_audio_ticker;
        }

        /*下载视频就绪*/
        public static int download_video_ticker() {
            return R.string.download_video_ticker;
        }

        /*下载其他就绪*/
        public static int download_other_ticker() {
            return R.string.download_other_ticker;
        }

        /*点击立即安装*/
        public static int download_app_now() {
            return R.string.download_app_now;
        }

        public static int nw_failed() {
            return R.string.nw_failed;
        }

        public static int alert_title() {
            return R.string.alert_title;
        }

        public static int box_conn_msg() {
            return R.string.box_conn_msg;
        }

        public static int box_conn_msg1() {
            return R.string.box_conn_msg1;
        }

        public static int dis_box_msg1() {
            return R.string.dis_box_msg1;
        }

        public static int dis_box_msg2() {
            return R.string.dis_box_msg2;
        }

        public static int dis_box_msg3() {
            return R.string.dis_box_msg3;
        }

        public static int dis_box_msg4() {
            return R.string.dis_box_msg4;
        }

        public static int timeout_msg1() {
            return R.string.timeout_msg1;
        }

        public static int timeout_msg2() {
            return R.string.timeout_msg2;
        }

        public static int timeout_msg3() {
            return R.string.timeout_msg3;
        }

        public static int box_switch_msg() {
            return R.string.box_switch_msg;
        }
        public static int box_switch_ok_msg() {
            return R.string.box_switch_ok_msg;
        }
        public static int box_switch_failed_msg() {
            return R.string.box_switch_failed_msg;
        }

        public static int confirm() {
            return R.string.confirm;
        }

        public static int cancel() {
            return R.string.cancel;
        }

        public static int pay_request() {
            return R.string.pay_request;
        }

        public static int paying() {
            return R.string.paying;
        }

        public static int info_start_time() {
            return R.string.info_start_time;
        }

        public static int chinaunicom() {
            return R.string.chinaunicom;
        }

        public static int chinamobile() {
            return R.string.chinamobile;
        }

        public static int chinatelecom() {
            return R.string.chinatelecom;
        }

        public static int input_password() {
            return R.string.input_password;
        }

        public static int reminder_time_out() {
            return R.string.reminder_time_out;
        }

        public static int activate_app() {
            return R.string.activate_app;
        }

        public static int exsit_app() {
            return R.string.exsit_app;
        }

        public static int sdk_network_fail() {
            return R.string.sdk_network_fail;
        }

        public static int sdk_no_active_network() {
            return R.string.sdk_no_active_network;
        }

        public static int sdk_need_navi_first() {
            return R.string.sdk_need_navi_first;
        }
    }
}
