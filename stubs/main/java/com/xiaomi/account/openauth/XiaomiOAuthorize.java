/*
 * Stand-in for the Xiaomi account SDK's sign-in request, which no registry serves. Xiaomi sign-in
 * is not rebuilt: it signs nobody in (the result is an error) unless a test's own call sets the
 * authorization code with setAnswer.
 */
package com.xiaomi.account.openauth;

import android.app.Activity;

public class XiaomiOAuthorize {
    private static String answer;

    /**
     * For tests only: the authorization code that the next sign-ins give (null: none).
     */
    public static void setAnswer(String code) {
        answer = code;
    }

    public XiaomiOAuthorize setAppId(long appId) {
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        return new XiaomiOAuthFuture<>(answer == null
                ? new XiaomiOAuthResults(null, "canceled")
                : new XiaomiOAuthResults(answer, null));
    }
}
