/*
 * fromJson and toJson use the same keys: phone, nickname, icon_url and token. So a stored toJson
 * copy reads back with the same fields, and the copy constructor duplicates all four.
 */
package com.quavafen.account.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as the loan server gives it (phone, nickname, icon url) plus the session token.
 */
public class UserInfo {

    private String phone;
    private String nickName;
    private String iconUrl;
    private String token;

    public UserInfo(UserInfo other) {
        phone = other.phone;
        nickName = other.nickName;
        iconUrl = other.iconUrl;
        token = other.token;
    }

    /**
     * Private, so instances come only from fromJson or the copy constructor.
     */
    private UserInfo() {
    }

    /** Reads the server's user object; token is kept from the login reply or the stored copy. */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo info = new UserInfo();
        // A missing key gives null rather than an empty string.
        info.phone = json.optString("phone", null);
        info.nickName = json.optString("nickname", null);
        info.iconUrl = json.optString("icon_url", null);
        info.token = json.optString("token", null);
        return info;
    }

    public JSONObject toJson() throws JSONException {
        // put with a null value removes the key. Null fields are left out, and fromJson reads them
        // back as null.
        return new JSONObject().put("phone", phone).put("nickname", nickName)
                .put("icon_url", iconUrl).put("token", token);
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
