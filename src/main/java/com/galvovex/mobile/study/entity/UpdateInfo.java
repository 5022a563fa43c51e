/*
 * Holder for the apk version data from the server: an int versionCode, the description text in
 * info, and the url of the apk.
 */
package com.galvovex.mobile.study.entity;

/**
 * 服务器端 apk 版本信息
 */
public class UpdateInfo {

    private int versionCode;
    private String info;
    private String url;

    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
