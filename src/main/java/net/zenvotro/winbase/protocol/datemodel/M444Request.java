/*
 * Mutable holder for a user id, a file name and contact data kept as a JSON string; the setters
 * store values as given with no checks, so unset fields read as null.
 */
package net.zenvotro.winbase.protocol.datemodel;

public class M444Request {
    private String mUserId;
    private String mFileName;
    private String mContactJson;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getContactJson() {
        return mContactJson;
    }

    public void setContactJson(String contactJson) {
        this.mContactJson = contactJson;
    }
}
