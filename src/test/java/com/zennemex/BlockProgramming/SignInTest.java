package com.zennemex.BlockProgramming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.zennemex.BlockProgramming.wxapi.WXEntryActivity;
import com.zennemex.component.bridge.JS2JAVABridge;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Base64;
import java.util.List;

/**
 * Sign-in with WeChat (its real SDK), QQ and Xiaomi (stand-ins).
 */
public class SignInTest extends PhoneTestBase {

    /**
     * For example, login("MiLoginCallback", "code1") gives
     * window.BridgeOC("BRIDGE_LOGIN","MiLoginCallback","code1");.
     */
    private static String login(String event, String... values) {
        return "window.BridgeOC(\"BRIDGE_LOGIN\",\"" + event + "\",\"" + String.join("\",\"", values) + "\");";
    }

    @Test
    public void weChatsAuthAnswerReachesJsAsBase64Json() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "abc";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WeChat marks what it sends to an app with its token.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // send starts an activity in the package named by targetPkgName; the next assertion checks
        // that it resolves to WXEntryActivity.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.content = "weixin://sendresp?appid=app";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(activity, args));
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The expected payload is compared as a string, so the JSON's key order and spacing must
        // match what WXEntryActivity builds.
        String json = Base64.getEncoder().encodeToString("{\"errCode\":0,\"code\":\"abc\"}".getBytes());
        assertEquals(List.of(login("wechatLoginCallback", json)), js());
        assertTrue(entry.isFinishing());

        // the answer comes to a process that WeChat started anew, before the game set its bridge
        WXEntryActivity.javaToJS = null;
        // With no bridge the entry activity must still finish; no scripts are checked for this
        // second run.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
    }

    @Test
    public void loginWxchatSendsWeChatAnAuthRequest() {
        // Registers a package under WeChat's name, so that the SDK sends its request there.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        JS2JAVABridge.loginWxchat();
        Intent request;
        // Other activities may be started before the auth request, so intents are skipped until
        // one carries the send-auth command type; if none does, getNextStartedActivity yields null
        // and the loop throws, failing the test.
        do {
            request = shadowOf(activity.getApplication()).getNextStartedActivity();
        } while (request.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_SENDAUTH);
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
    }

    @Test
    public void qqAnswersLoginAndUserInfo() throws Exception {
        JS2JAVABridge.loginQQ();
        assertEquals(List.of(login("QQLoginCallback", "-1", "")), js());
        Tencent.setLoginAnswer("{\"openid\":\"o1\"}");
        JS2JAVABridge.loginQQ();
        // The JSON's quotes arrive escaped with backslashes inside the script.
        assertEquals(List.of(login("QQLoginCallback", "0", "{\\\"openid\\\":\\\"o1\\\"}")), js());

        // Before QQSetUserData has stored its three comma-separated values, updateUserInfo reports
        // "not signed in".
        JS2JAVABridge.updateUserInfo(1);
        assertEquals(List.of(login("QQUserInfoCallback", "not signed in")), js());
        JS2JAVABridge.QQSetUserData("o1,t1,7776000");
        UserInfo.setUserInfoAnswer("{\"nickname\":\"robot\"}");
        JS2JAVABridge.updateUserInfo(1);
        assertEquals(List.of(login("QQUserInfoCallback", "{\\\"nickname\\\":\\\"robot\\\"}")), js());
    }

    /**
     * Polls js() every 10 ms for up to 100 rounds, roughly one second, for scripts sent from a
     * thread that settle() does not wait for; if nothing arrives, it returns an empty list and the
     * caller's assertion fails.
     */
    private List<String> jsAfterThread() throws Exception {
        List<String> scripts = js();
        for (int i = 0; i < 100 && scripts.isEmpty(); i++) {
            Thread.sleep(10);
            scripts = js();
        }
        return scripts;
    }

    @Test
    public void xiaomiAnswersTheAuthorizationOrTheFailure() throws Exception {
        JS2JAVABridge.Loginxiaomi();
        assertEquals(List.of(login("MiLoginCallback", "canceled")), jsAfterThread());
        XiaomiOAuthorize.setAnswer("code1");
        JS2JAVABridge.Loginxiaomi();
        assertEquals(List.of(login("MiLoginCallback", "code1")), jsAfterThread());
    }
}
