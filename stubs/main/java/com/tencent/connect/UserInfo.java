/*
 * Stand-in for the QQ SDK's user info request (com.tencent.connect), which no registry serves.
 * There is no QQ server here: a request answers an error unless a test's own call sets the
 * answer with setUserInfoAnswer.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private static Object userInfoAnswer;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * For tests only: what the next user info requests answer (null: an error).
     */
    public static void setUserInfoAnswer(Object answer) {
        userInfoAnswer = answer;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getAccessToken() == null) {
            listener.onError(new UiError(-1, "not signed in", null));
        } else if (userInfoAnswer == null) {
            listener.onError(new UiError(-2, "no QQ server", null));
        } else {
            listener.onComplete(userInfoAnswer);
        }
    }
}
