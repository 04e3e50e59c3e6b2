/*
 * Sets up the game activity and wires one JAVA2JSBridge into each Java part that reports back to
 * JS: Bluetooth, mesh, permissions, QQ login and user info, WeChat, Xiaomi and QR scanning. The
 * static fields at the end are assigned after the rest of the setup. Permission answers arrive at
 * this activity and are passed on to PermissionManager.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zennemex.BlockProgramming.wxapi.WXEntryActivity;
import com.zennemex.component.bridge.JAVA2JSBridge;
import com.zennemex.component.bridge.JS2JAVABridge;

import org.cocos2dx.cpp.BluetoothUtils;
import org.cocos2dx.cpp.PermissionManager;
import org.cocos2dx.google.zxing.activity.CaptureActivity;
import org.cocos2dx.javascript.utils.MiLoginUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.mesh.BlueMeshManager;

/**
 * The launcher: the game's view, with every Java part joined to one bridge back to JS.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, as Android requires for every activity.
        super.onCreate(savedInstanceState);
        final JAVA2JSBridge javaToJS = new JAVA2JSBridge(this);

        BluetoothUtils.getInstance().init(this);
        BluetoothUtils.getInstance().setAiqiBlueEventListener(javaToJS);

        BlueMeshManager.getInstance(this).setMeshEventListener(javaToJS);
        BlueMeshManager.getInstance().initBle();

        PermissionManager.initContext(this);
        PermissionManager.permissionResultListener(javaToJS);

        JS2JAVABridge.init(this, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A successful QQ login is reported with code 0 and the response converted to a
                // string.
                javaToJS.QQLoginCallback(0, String.valueOf(response));
            }

            @Override
            public void onError(UiError error) {
                // On an error, the SDK's own error code and message go to JS.
                javaToJS.QQLoginCallback(error.errorCode, error.errorMessage);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as code -1 with an empty message, which keeps it apart from
                // success, code 0.
                javaToJS.QQLoginCallback(-1, "");
            }
        }, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                javaToJS.QQUserInfoCallback(String.valueOf(response));
            }

            @Override
            public void onError(UiError error) {
                javaToJS.QQUserInfoCallback(error.errorMessage);
            }

            @Override
            public void onCancel() {
                // For user info, a cancel sends an empty string and an error sends only its
                // message, so JS gets no code to tell them apart.
                javaToJS.QQUserInfoCallback("");
            }
        });

        WXEntryActivity.javaToJS = javaToJS;
        MiLoginUtils.javaToJS = javaToJS;
        CaptureActivity.qrCodeResultListener = javaToJS;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity is the one that receives permission answers, so it hands them to
        // PermissionManager after the base class has handled them.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
