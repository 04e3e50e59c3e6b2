/*
 * Sends a WeChat authorization request for the snsapi_userinfo scope with state "login". The
 * answer comes back to a separate activity, not to this call.
 */
package org.cocos2dx.javascript.utils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Asks WeChat to sign the user in; WeChat answers through WXEntryActivity.
 */
public class WechatLoginUtils {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static WechatLoginUtils instance;

    public static WechatLoginUtils getInstance() {
        if (instance == null) {
            instance = new WechatLoginUtils();
        }
        return instance;
    }

    public void login() {
        // A new API object is created and registered on every login, so nothing is kept between
        // calls.
        IWXAPI api = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), APP_ID, false);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        api.sendReq(req);
    }
}
