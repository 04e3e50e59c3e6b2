/*
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth), which no registry serves. QQ
 * sign-in is not rebuilt: a login answers cancelled unless a test's own call sets the answer
 * with setLoginAnswer.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private static Object loginAnswer;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * For tests only: what the next logins answer (null: cancelled).
     */
    public static void setLoginAnswer(Object answer) {
        loginAnswer = answer;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (loginAnswer == null) {
            listener.onCancel();
        } else {
            listener.onComplete(loginAnswer);
        }
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
