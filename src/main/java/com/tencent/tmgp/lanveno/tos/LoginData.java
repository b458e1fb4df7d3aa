/*
 * Holds one immutable set of session values for a signed-in account and turns a platform name into
 * the LoginPlatform enum. GameActivity reads the string fields to build its pipe-separated login
 * string.
 */
package com.tencent.tmgp.lanveno.tos;

public class LoginData {
    enum LoginPlatform {NONE, QQ, WECHAT, GUEST}

    public final LoginPlatform platform;
    public final String openId;
    public final String openKey;
    public final String pf;
    public final String pfKey;
    public final String payToken;
    public final String sessionType;
    public final String sessionId;


    public LoginData(LoginPlatform platform, String openId, String openKey,
              String pf, String pfKey, String payToken, String sessionType,
              String sessionId) {
        this.platform = platform;
        this.openId = openId;
        this.openKey = openKey;
        this.pf = pf;
        this.pfKey = pfKey;
        this.payToken = payToken;
        this.sessionType = sessionType;
        this.sessionId = sessionId;
    }


    /**
     * Compares the lowercased name, so "WeChat" and "WECHAT" both give WECHAT; any other text
     * gives NONE, and a null name throws NullPointerException.
     */
    public static LoginPlatform getPlatform(String platform) {

        if (platform.toLowerCase().equals("qq"))
            return LoginPlatform.QQ;

        else if (platform.toLowerCase().equals("wechat"))
            return LoginPlatform.WECHAT;

        else if (platform.toLowerCase().equals("guest"))
            return LoginPlatform.GUEST;
        else
            return LoginPlatform.NONE;
    }
}
