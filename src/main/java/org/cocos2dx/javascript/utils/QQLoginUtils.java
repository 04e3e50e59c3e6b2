package org.cocos2dx.javascript.utils;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * QQ sign-in: the login and the user info answer the listeners that JS2JAVABridge holds.
 */
public class QQLoginUtils {
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private static QQLoginUtils instance;
    private Tencent tencent;

    public static QQLoginUtils getInstance() {
        if (instance == null) {
            instance = new QQLoginUtils();
        }
        return instance;
    }

    private Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, Cocos2dxActivity.getContext());
        }
        return tencent;
    }

    public void login(IUiListener listener) {
        getTencent().login((Activity) Cocos2dxActivity.getContext(), "all", listener);
    }

    /**
     * Restores a sign-in that JS kept: the user's openid, its access token and the token's expiry.
     */
    public void setQQLoginData(String openId, String accessToken, String expires) {
        getTencent().setOpenId(openId);
        getTencent().setAccessToken(accessToken, expires);
    }

    public void getUserInfo(IUiListener listener) {
        new UserInfo(Cocos2dxActivity.getContext(), getTencent().getQQToken()).getUserInfo(listener);
    }
}
