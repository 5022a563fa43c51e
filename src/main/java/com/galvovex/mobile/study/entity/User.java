/*
 * Holder for a login: user id, auth token, login name, password and login status, with the status
 * kept as text rather than a boolean.
 */
package com.galvovex.mobile.study.entity;

/**
 * 登录用户
 */
public class User {

    private String userId;
    private String authToken;
    /**
     * Test with string equality against "true"; a null status matches neither value.
     */
    private String status;      // 登录状态 "true"/"false"
    private String loginname;
    private String password;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getLoginname() { return loginname; }
    public void setLoginname(String loginname) { this.loginname = loginname; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
