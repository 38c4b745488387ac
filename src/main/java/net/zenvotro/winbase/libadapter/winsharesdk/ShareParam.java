package net.zenvotro.winbase.libadapter.winsharesdk;

import java.util.ArrayList;

/**
 * Plain holder for share options. Every reference field is null until set, and the notification
 * image is 0.
 */
public class ShareParam {
    private String mTitle;
    private String mUrl;
    private String mImagePath;
    private String mImageUrl;
    private String mWechatMomentsTitle;
    private String mWechatMomentsText;
    private String mTitleUrl;
    private String mFilePath;
    private String mNotification_content;
    private int mNotification_img = 0;
    private String mPlatform;
    private String mShareText;
    private ArrayList<Image> shareImgs;

    public String getShareText() {
        return mShareText;
    }

    public void setShareText(String shareText) {
        mShareText = shareText;
    }

    public ArrayList<Image> getShareImgs() {
        return shareImgs;
    }

    /**
     * Stores the caller's list itself. The getter hands back that same reference, and it stays
     * null until set.
     */
    public void setShareImgs(ArrayList<Image> imgList) {
        shareImgs = imgList;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl( String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getWechatMomentsTitle() {
        return mWechatMomentsTitle;
    }

    public void setWechatMomentsTitle(String wechatMomentsTitle) {
        this.mWechatMomentsTitle = wechatMomentsTitle;
    }

    public String getWechatMomentsText() {
        return mWechatMomentsText;
    }

    public void setWechatMomentsText(String wechatMomentsText) {
        this.mWechatMomentsText = wechatMomentsText;
    }

    /**
     * Getter and setter for the title URL, named with the m prefix, unlike the other accessors.
     */
    public String getmTitleUrl() {
        return mTitleUrl;
    }

    public void setmTitleUrl(String titleUrl) {
        this.mTitleUrl = titleUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getmNotification_content() {
        return mNotification_content;
    }

    /**
     * Spelled "context" but sets the notification content field that getmNotification_content
     * returns.
     */
    public void setmNotification_context(String mNotification_content) {
        this.mNotification_content = mNotification_content;
    }

    public int getmNotification_img() {
        return mNotification_img;
    }

    public void setmNotification_img(int mNotification_img) {
        this.mNotification_img = mNotification_img;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getPlatform() {
        return this.mPlatform;
    }
}
