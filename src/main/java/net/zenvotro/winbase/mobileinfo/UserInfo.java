package net.zenvotro.winbase.mobileinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Wrapper over TelephonyManager. Most getters pass the platform value straight through.
 */
public class UserInfo {

    private static final String TAG = UserInfo.class.getSimpleName();

    Context mContext;

    private TelephonyManager mTelMgr;

    private String mPhoneNum;

    private String mSIMId;

    private String mDeviceId;

    private String mServiceProviderName;
    private String mPhoneType;
    private String mNetworkType;

    public UserInfo(Context context) {
        mContext = context;

        // A null manager is only logged. Every method except isRoaming calls mTelMgr and needs it
        // non-null.
        this.mTelMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == mTelMgr) {
            WinLog.i(TAG, "TelephonyManager is null.");
        }
    }

    /**
     * Calls each getter in turn and logs its value under the tag "JUnit", which also refreshes the
     * cached fields.
     */
    public void init() {
        if (mTelMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            WinLog.i("JUnit", "良好");
        } else if (mTelMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            WinLog.i("JUnit", "无SIM卡");
        } else {
            WinLog.i("JUnit", "SIM卡被锁定或未知的状态");
        }

        WinLog.i("JUnit", "电话状态[0 无活动/1 响铃/2 摘机]:" + getCallState());
        WinLog.i("JUnit", "电话方位:" + getCellLocation());
        WinLog.i("JUnit", "唯一的设备ID:" + getDeviceId());
        WinLog.i("JUnit", "设备的软件版本号:" + getDeviceSoftwareVersion());
        WinLog.i("JUnit", "手机号:" + getLine1Number());
        WinLog.i("JUnit", "附近的电话的信息:" + getNeighboringCellInfo());
        WinLog.i("JUnit", "获取ISO标准的国家码，即国际长途区号:" +
                getNetworkCountryIso());
        WinLog.i("JUnit", "MCC+MNC:" + getNetworkOperator());
        WinLog.i("JUnit", "(当前已注册的用户)的名字:" + getNetworkOperatorName());
        WinLog.i("JUnit", "当前使用的网络类型:" + getNetworkType());
        WinLog.i("JUnit", "手机类型:" + getPhoneType());
        WinLog.i("JUnit", "SIM卡的国家码:" + getSimCountryIso());
        WinLog.i("JUnit", "获取SIM卡提供的移动国家码和移动网络码.5或6位的十进制数字:" +
                getSimOperator());
        WinLog.i("JUnit", "服务商名称:" + getSimOperatorName());
        WinLog.i("JUnit", "SIM卡的序列号:" + getSimSerialNumber());
        WinLog.i("JUnit", "SIM的状态信息:" + getSimState());
        WinLog.i("JUnit", "唯一的用户ID:" + getSubscriberId());
        WinLog.i("JUnit", "取得和语音邮件相关的标签，即为识别符:" +
                getVoiceMailAlphaTag());
        WinLog.i("JUnit", "获取语音邮件号码:" + getVoiceMailNumber());
        WinLog.i("JUnit", "ICC卡是否存在:" + hasIccCard());
        WinLog.i("JUnit", "是否漫游:" + isNetworkRoaming());
        WinLog.i("JUnit", "获取数据活动状态:" + getDataActivity());
        WinLog.i("JUnit", "获取数据连接状态:" + getDataState());
    }

    /**
     * Picks an operator string from the subscriber ID. A null ID falls back to chinaunicom.
     */
    public String getHomeNetwork() {
        String homeNetwork;

        if (getSubscriberId() == null) {
            homeNetwork = mContext.getString(WinBaseRes.string.chinaunicom());
        } else {
            // Takes the two characters after the three-digit country code, e.g. "12345678" gives
            // "45". The ID needs at least five characters, or substring throws.
            String str = getSubscriberId().substring(3,5);

            if(str.equals("00") || str.equals("02") || str.equals("07")){
                homeNetwork = mContext.getString(WinBaseRes.string.chinamobile());
            } else if(str.equals("01")){
                homeNetwork = mContext.getString(WinBaseRes.string.chinaunicom());
            } else if(str.equals("03")){
                homeNetwork = mContext.getString(WinBaseRes.string.chinatelecom());
            } else{
                homeNetwork = mContext.getString(WinBaseRes.string.chinatelecom());
            }
        }

        return homeNetwork;
    }

    public int getCallState() {
        return mTelMgr.getCallState();
    }

    /**
     * Returns what the platform gives, so callers check for the CDMA or GSM subclass described
     * below before reading fields.
     */
    public CellLocation getCellLocation() {
        @SuppressWarnings("static-access")
        CellLocation cellLocation = mTelMgr.getCellLocation();

        /*
        CDMA型信息获取,返回的是CdmCellLocation
        SID 取值范围:0-65535, -1表示无效
        NID 取值范围:0-65535, -1表示无效
        BID 取值范围:0-65535, -1表示无效
        long:getBaseStationId() :获取基站编号.
        long:getBaseStationLatitude() :获取基站纬度值 ,单位：数率秒(1/4*60秒),
                                       一度为 ：60*60*4.
        long:getBaseStationLongitude() :获取基站经度值 ,单位：数率秒(1/4*60秒),
                                        一度为 ：60*60*4.
        int:getNetworkId() :获取网络编号.
        int:getSystemId() :获取系统编号:
        */

        /*
        GSM型信息获取,返回的是GsmCellLocation
        int:getCid()：获取基站Id或ID.
        int:getLac() :获取位置区域码 ,失败时:返回-1.
        */

        return cellLocation;
    }

    /**
     * Queries again on every call and overwrites mDeviceId. getLine1Number, getSimOperatorName and
     * getSimSerialNumber cache their values the same way.
     */
    public String getDeviceId() {
        mDeviceId = mTelMgr.getDeviceId();
        return mDeviceId;
    }

    public String getDeviceSoftwareVersion() {
        return mTelMgr.getDeviceSoftwareVersion();
    }

    public String getLine1Number() {
        mPhoneNum = mTelMgr.getLine1Number();
        return mPhoneNum;
    }

    public List<NeighboringCellInfo> getNeighboringCellInfo() {
        return mTelMgr.getNeighboringCellInfo();
    }

    public String getNetworkCountryIso() {
        return mTelMgr.getNetworkCountryIso();
    }

    public String getNetworkOperator() {
        return mTelMgr.getNetworkOperator();
    }

    public String getNetworkOperatorName() {
        return mTelMgr.getNetworkOperatorName();
    }

    /**
     * Maps the platform constant to a label. Any code without a case, such as newer network types,
     * stays "UNKNOWN".
     */
    public String getNetworkType() {
        String networkType = "UNKNOWN";

        int networkTypeInt = mTelMgr.getNetworkType();
        switch (networkTypeInt) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA: Either IS95A or IS95B";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVDO revision 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVDO revision A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "EVDO revision B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkType = "UNKNOWN";
                break;
            default:
                break;
        }

        mNetworkType = networkType;
        return mNetworkType;
    }

    /**
     * Returns the raw int as a string, e.g. 2 becomes "2", with no label mapping.
     */
    public String getPhoneType(){
        mPhoneType = mTelMgr.getPhoneType() + "";
        return mPhoneType;
    }

    public String getSimCountryIso() {
        return mTelMgr.getSimCountryIso();
    }

    public String getSimOperator() {
        return mTelMgr.getSimOperator();
    }

    public String getSimOperatorName() {
        mServiceProviderName = mTelMgr.getSimOperatorName();
        return mServiceProviderName;
    }

    public String getSimSerialNumber() {
        mSIMId = mTelMgr.getSimSerialNumber();
        return mSIMId;
    }

    public int getSimState() {
        return mTelMgr.getSimState();
    }

    public String getSubscriberId() {
        return mTelMgr.getSubscriberId();
    }

    public String getVoiceMailAlphaTag() {
        return mTelMgr.getVoiceMailAlphaTag();
    }

    public String getVoiceMailNumber() {
        return mTelMgr.getVoiceMailNumber();
    }

    public boolean hasIccCard() {
        return mTelMgr.hasIccCard();
    }

    /**
     * Gives 1 when roaming and 0 otherwise, instead of a boolean.
     */
    public int isNetworkRoaming() {
        return (mTelMgr.isNetworkRoaming() ? 1 : 0);
    }

    /**
     * Reads roaming from ConnectivityManager through the passed context, not mContext. No mobile
     * network info yields false.
     */
    public boolean isRoaming(Context context) {


        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isRoaming = false;
        if (null != info) {
            isRoaming = info.isRoaming();
        }

        return isRoaming;
    }

    /**
     * Returns raw TelephonyManager codes. This method and getDataState do no mapping.
     */
    public int getDataActivity() {
        return mTelMgr.getDataActivity();
    }

    public int getDataState() {
        return mTelMgr.getDataState();
    }
}
