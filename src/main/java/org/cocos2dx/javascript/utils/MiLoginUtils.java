/*
 * Starts a Xiaomi OAuth request from the game activity and sends JS one string: the authorization
 * code, the SDK's error message, or an exception's message. login can be called on the UI thread
 * because the wait happens on a new thread. javaToJS must be set before the answer arrives.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;

import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.zennemex.component.bridge.JAVA2JSBridge;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Xiaomi sign-in: JS gets the authorization code, or the error when the sign-in fails.
 */
public class MiLoginUtils {
    private static final long APP_ID = 0L;
    private static final String REDIRECT_URL = "http://localhost/";
    public static JAVA2JSBridge javaToJS;
    private static MiLoginUtils instance;

    public static MiLoginUtils getInstance() {
        if (instance == null) {
            instance = new MiLoginUtils();
        }
        return instance;
    }

    public void login() {
        final XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(APP_ID)
                .setRedirectUrl(REDIRECT_URL)
                .startGetOAuthCode((Activity) Cocos2dxActivity.getContext());
        // getResult waits for the user's answer, so it is read off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String authorization;
                try {
                    XiaomiOAuthResults results = future.getResult();
                    // A result that carries an error sends its message in place of a code, so JS
                    // receives both kinds of answer in the same string parameter.
                    authorization = results.hasError() ? results.getErrorMessage() : results.getCode();
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null", so the callback is
                    // always given a string.
                    authorization = String.valueOf(e.getMessage());
                }
                javaToJS.MiLoginCallback(authorization);
            }
        }).start();
    }
}
