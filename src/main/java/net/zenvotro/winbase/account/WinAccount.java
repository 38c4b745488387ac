/*
 * Carries one account's stored fields and defines the key names under which AccountHelper keeps
 * them as AccountManager user data. It implements Parcelable so that an instance can be written to
 * and rebuilt from a Parcel. The account type is static and shared across the whole process.
 */
package net.zenvotro.winbase.account;

import android.os.Parcel;
import android.os.Parcelable;

public class WinAccount implements Parcelable {

    public static final String KEY_EXPIRES = "net.zenvotro.crm.expires";
    public static final String AUTHTOKEN_TYPE = "net.zenvotro.crm.authtoken";
    public static final String KEY_CELL_NUM = "net.zenvotro.crm.cell";
    public static final String KEY_BAID = "net.zenvotro.crm.baid";
    public static final String KEY_CONTACT_ID = "net.zenvotro.crm.contactId";
    public static final String KEY_TAG = "net.zenvotro.crm.tag";
    public static final String KEY_CITY_CODES = "net.zenvotro.crm.citycodes";

    /**
     * Default type; setAccountType replaces it process-wide and ignores null. AccountHelper reads
     * it on every call, so it must be set before accounts are saved or looked up.
     */
    private static String ACCOUNT_TYPE = "net.zenvotro.wincrm.accout";

    public static void setAccountType(String accoutType) {
        if (accoutType != null) {
            ACCOUNT_TYPE = accoutType;
        }
    }

    public static String getAccountType() {
        return ACCOUNT_TYPE;
    }

    public String mName;
    public String mToken;
    /**
     * Compared with System.currentTimeMillis() by AccountHelper.isExpires, so it is read as
     * absolute milliseconds.
     */
    public long mExpires;
    public String mBaId;
    public String mContactId;
    public String mTag;
    public String mCityCodes;

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a new field needs the
     * same position in both methods.
     */
    protected WinAccount(Parcel in) {
        mName = in.readString();
        mToken = in.readString();
        mExpires = in.readLong();

        mBaId = in.readString();
        mContactId = in.readString();
        mTag = in.readString();
        mCityCodes = in.readString();
    }

    public WinAccount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mToken);
        dest.writeLong(mExpires);

        dest.writeString(mBaId);
        dest.writeString(mContactId);
        dest.writeString(mTag);
        dest.writeString(mCityCodes);
    }

    public static final Parcelable.Creator<WinAccount> CREATOR = new Parcelable.Creator<WinAccount>() {
        @Override
        public WinAccount createFromParcel(Parcel in) {
            return new WinAccount(in);
        }

        @Override
        public WinAccount[] newArray(int size) {
            return new WinAccount[size];
        }
    };
}
