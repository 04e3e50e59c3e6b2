package com.zennemex.BlockProgramming.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zennemex.component.bridge.JAVA2JSBridge;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Base64;

import org.cocos2dx.javascript.utils.WechatLoginUtils;
import org.json.JSONObject;

/**
 * Receives WeChat SDK callbacks and forwards login results to JS through the static bridge, which
 * AppActivity sets; a response that arrives while it is unset is dropped.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    public static JAVA2JSBridge javaToJS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //微信登录
        api = WXAPIFactory.createWXAPI(this, WechatLoginUtils.APP_ID, false);
        // Dispatches the launching intent to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errorCode = baseResp.errCode;
        Log.e("WXEntryActivity","errorCode: " + errorCode + " type : " + baseResp.getType());
        // Only auth responses are forwarded, and only while the game's bridge is set (not after
        // the process was restarted); every other response just closes the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && javaToJS != null) {
            String code = ((SendAuth.Resp) baseResp).code;
            Log.e("WXEntryActivity", "COMMAND_SENDAUTH code received");
            Base64.Encoder encoder = Base64.getEncoder();
            try{
                JSONObject jsonLogin = new JSONObject();
                jsonLogin.put("errCode",errorCode);
                jsonLogin.put("code",code);
                Log.e("WXEntryActivity", "jsonLogin built");
                // The bridge receives base64 of the JSON text, not the JSON itself.
                String result = encoder.encodeToString(jsonLogin.toString().getBytes());
                Log.e("WXEntryActivity", "encode jsonLogin done");
                javaToJS.wechatLogin(result);
            }catch (Exception e){
                // If building or sending fails, JS still gets a result, with errCode -4.
                String str = "{\"errCode\" : -4 }";
                Log.e("WXEntryActivity", "str :" + str);
                String result = encoder.encodeToString(str.getBytes());
                Log.e("WXEntryActivity", "encode str :" + result);
                javaToJS.wechatLogin(result);
            }
        }
        // The activity closes after every response, whether forwarded or not.
        finish();
    }
}
