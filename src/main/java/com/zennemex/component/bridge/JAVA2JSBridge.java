/*
 * Turns Bluetooth, mesh, OTA, QR-scan, permission, login and save-picture callbacks into
 * JavaScript call strings and evaluates them in the Cocos2d-x JS engine on the GL thread. Most
 * events become window.BridgeOC(channel, eventName, args...) calls, with every argument sent as a
 * quoted string; permission refusals and save-picture results call window.BridgeToJs instead. The
 * constructor stores the context in a static field that toJsRunOnGLThread casts to
 * Cocos2dxActivity, so an instance must be built with that activity before any callback, including
 * the static savePicToAlbumC, fires. Device types are sent as JS2JAVABridge.EnumBlueTypeIndex
 * ordinals: 1 for plain Bluetooth and 2 for mesh.
 */
package com.zennemex.component.bridge;

import android.content.Context;

import com.zennemex.component.bluetooth.InterfaceAiqiBlueEventListener;

import org.cocos2dx.cpp.permissionResultListener;
import org.cocos2dx.google.zxing.listener.QRCodeResultListener;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.mesh.IMeshEventListener;

import java.util.Locale;

public class JAVA2JSBridge implements InterfaceAiqiBlueEventListener, QRCodeResultListener, IMeshEventListener, permissionResultListener {

    /**
     * Shared by every instance and by the static method; each constructor call replaces it, so the
     * most recently constructed bridge's context is the one used.
     */
    private static Context mContext = null;

    /**
     * 超类管理
     */
    private static final String BRIDGE_APPLICATION = "BRIDGE_APPLICATION";

    /**
     * 蓝牙与JS交互
     */
    private static final String BRIDGE_BLUE_TOORH_DATA = "BRIDGE_BLUE_TOORH_DATA";

    /**
     * 二维码扫描成功回调
     */
    private static final String BRIDGE_QRCODE = "BRIDGE_QRCODE";

    /**
     * 登录
     */
    private static final String BRIDGE_LOGIN = "BRIDGE_LOGIN";

    /**
     * 权限
     */
    private static final String BRIDGE_PERMISSION = "BRIDGE_PERMISSION";

    public JAVA2JSBridge(Context pContext){
        this.mContext = pContext;
    }

    /**
     * Escapes text so it can sit inside a quoted JS string literal: backslash and both quote kinds
     * get a backslash, and newline and carriage return become \n and \r. For example, the two-line
     * input a"b / c becomes a\"b\nc on one line. A null input becomes the text null through
     * String.valueOf.
     */
    private static String toJsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * evalString runs on the GL thread, where the JS engine runs, so every outgoing call is posted
     * there instead of being run on the calling Bluetooth or UI thread.
     */
    private static void toJsRunOnGLThread(final String action){
        ((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(action);
            }
        });
    }

    //---------------------------------------------------------------powerListener---------------------------------------------------------------
    @Override
    public void deviceBluetoothState(int state) {

    }

    @Override
    public void permissionRefuseResult(String permission) {
        System.out.println("permissionRefuseResult====" + permission);
        toJsRunOnGLThread(String.format("window.BridgeToJs.permissionReturn(\"%s\");", permission));
    }


    //---------------------------------------------------------------mEventListener---------------------------------------------------------------
    @Override
    public void findDevice(String message) {
        System.out.println("findDevice deviceInfo" + message);
        // The device message is escaped because it comes from outside and is placed inside a
        // double-quoted literal.
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\",\"%s\");", BRIDGE_BLUE_TOORH_DATA, "addDevice", toJsStringContent(message)));
    }

    @Override
    public void deviceConnected(String deviceName, String address) {
        // Only the device type ordinal (1) is sent; deviceName and address are not forwarded.
        // Locale.US keeps %d as ASCII digits for JS to parse.
        String event = String.format(Locale.US, "window.BridgeOC(\"%s\",\"%s\",\"%d\");", BRIDGE_BLUE_TOORH_DATA, "connectSuccess", JS2JAVABridge.EnumBlueTypeIndex.kBlue.ordinal());
        System.out.println("connectSuccess" + event);
        toJsRunOnGLThread(event);
    }

    @Override
    public void findCharacteristicSuccess() {
        String event = String.format("window.BridgeOC(\"%s\",\"%s\");", BRIDGE_BLUE_TOORH_DATA, "findCharacteristicSuccess");
        System.out.println("findCharacteristicSuccess" + event);
        toJsRunOnGLThread(event);
    }

    @Override
    public void bytesReceived(byte[] bytes) {
        StringBuffer sbNow = new StringBuffer();
        final int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns each signed byte into 0..255, so bytes {1, -1, 16} become
            // "1,255,16," before the trailing comma is removed below.
            sbNow.append((bytes[i]&(0x000000FF)) + ",");
        }
        sbNow.deleteCharAt(sbNow.length() - 1);
        // The final argument tells JS which link the bytes came from; meshBytesReceived sends the
        // same event name with ordinal 2.
        toJsRunOnGLThread(String.format(Locale.US, "window.BridgeOC(\"%s\",\"%s\",\"%s\",\"%d\");", BRIDGE_BLUE_TOORH_DATA, "byteReceived", sbNow.toString(), JS2JAVABridge.EnumBlueTypeIndex.kBlue.ordinal()));
    }

    @Override
    public void deviceDisconnected() {
        toJsRunOnGLThread(String.format(Locale.US, "window.BridgeOC(\"%s\",\"%s\",\"%d\");", BRIDGE_BLUE_TOORH_DATA, "deviceDisConnect", JS2JAVABridge.EnumBlueTypeIndex.kBlue.ordinal()));
    }

    //---------------------------------------------------------------meshEventListener---------------------------------------------------------------
    @Override
    public void meshSetDatasSuccess() {
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\");", BRIDGE_BLUE_TOORH_DATA, "setDatasSuccess"));
    }

    @Override
    public void meshUpdateProgress(float progress) {
        // The fraction is scaled to a percentage with two decimals: 0.4567 becomes "45.67". The
        // inner Locale.US keeps the decimal point a dot.
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\",\"%s\");", BRIDGE_BLUE_TOORH_DATA, "updateProgress", String.format(Locale.US, "%.2f",progress*100)));
    }

    @Override
    public void meshUpdateResult(boolean success) {
        // Success is encoded as "1" and failure as "-1".
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\",\"%s\");", BRIDGE_BLUE_TOORH_DATA, "updateResult", success?"1":"-1"));
    }

    @Override
    public void meshBytesReceived(byte[] bytes) {
        StringBuffer sbNow = new StringBuffer();
        final int length = bytes.length;
        for (int i = 0; i < length; i++) {
            sbNow.append((bytes[i]&(0x000000FF)) + ",");
        }
        sbNow.deleteCharAt(sbNow.length() - 1);
        toJsRunOnGLThread(String.format(Locale.US, "window.BridgeOC(\"%s\",\"%s\",\"%s\",\"%d\");", BRIDGE_BLUE_TOORH_DATA, "byteReceived", sbNow.toString(), JS2JAVABridge.EnumBlueTypeIndex.kMeshBlue.ordinal()));
    }

    @Override
    public void meshFindCharacteristicSuccess() {
        // Sends exactly the same JS call as findCharacteristicSuccess, so JS cannot tell from this
        // event alone which link found its characteristic.
        String event = String.format("window.BridgeOC(\"%s\",\"%s\");", BRIDGE_BLUE_TOORH_DATA, "findCharacteristicSuccess");
        System.out.println("findCharacteristicSuccess" + event);
        toJsRunOnGLThread(event);
    }

    @Override
    public void onMeshDeviceDisconnected() {
        toJsRunOnGLThread(String.format(Locale.US, "window.BridgeOC(\"%s\",\"%s\",\"%d\");", BRIDGE_BLUE_TOORH_DATA, "deviceDisConnect", JS2JAVABridge.EnumBlueTypeIndex.kMeshBlue.ordinal()));
    }

    @Override
    public void onMeshPacketReceive(int address, byte[] packet) {
        // 转发给JS的数据
        StringBuffer sbNow = new StringBuffer();
        final int length = packet.length;
        for (int i = 0; i < length; i++) {
            sbNow.append((packet[i]&(0x000000FF)) + ",");
        }
        sbNow.deleteCharAt(sbNow.length() - 1);

        // The argument order is address first, as a decimal, then the byte list, which differs
        // from the byteReceived layout.
        toJsRunOnGLThread(
                String.format(Locale.US,
                        "window.BridgeOC(\"%s\",\"%s\",\"%d\",\"%s\");",
                        BRIDGE_BLUE_TOORH_DATA,
                        "onMeshPacketReceive",
                        address,
                        sbNow.toString()
                )
        );
    }

    @Override
    public void onMeshGroupsReceive(int address, short[] groups) {
        StringBuffer sbNow = new StringBuffer();
        final int length = groups.length;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFFFF gives unsigned group ids, so a short of -16384 (0xC000) is sent
            // as 49152.
            sbNow.append((groups[i]&(0x0000FFFF)) + ",");
        }
        // An empty array has no trailing comma to remove and sends an empty list string.
        if (length > 0) {
            sbNow.deleteCharAt(sbNow.length() - 1);
        }

        toJsRunOnGLThread(
                String.format(Locale.US,
                        "window.BridgeOC(\"%s\",\"%s\",\"%d\",\"%s\");",
                        BRIDGE_BLUE_TOORH_DATA,
                        "onMeshGroupsReceive",
                        address,
                        sbNow.toString()
                )
        );
    }

    @Override
    public void onOTAError() {
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\");", BRIDGE_BLUE_TOORH_DATA, "onOTAError"));
    }

    @Override
    public void onOTAComplete() {
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\");", BRIDGE_BLUE_TOORH_DATA, "onOTAComplete"));
    }

    @Override
    public void onOTAPercent(float percent) {
        // Unlike meshUpdateProgress, the value is not scaled and %f prints six decimals: 0.5
        // becomes "0.500000".
        toJsRunOnGLThread(String.format(Locale.US, "window.BridgeOC(\"%s\",\"%s\",\"%f\");", BRIDGE_BLUE_TOORH_DATA, "onOTAPercent", percent));
    }

    //---------------------------------------------------------------qrCodeListener---------------------------------------------------------------

    @Override
    public void getQrcodeResult(final String url) {
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\",\"%s\");", BRIDGE_QRCODE, "getQRCodeResult", toJsStringContent(url)));
    }

    /****************************************登录回调*********************************************/

    public void QQLoginCallback(final int ret, final String jsonstr) {

        // ret is sent as a decimal string and the JSON payload is escaped so its quotes survive
        // inside the literal.
        toJsRunOnGLThread(String.format(Locale.US, "window.BridgeOC(\"%s\",\"%s\",\"%d\",\"%s\");", BRIDGE_LOGIN, "QQLoginCallback", ret, toJsStringContent(jsonstr)));
    }


    public void QQUserInfoCallback(final String jsonstr) {
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\",\"%s\");", BRIDGE_LOGIN, "QQUserInfoCallback", toJsStringContent(jsonstr)));
    }

    public void wechatLogin(final String retCode){
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\",\"%s\");", BRIDGE_LOGIN, "wechatLoginCallback", retCode));
    }

    public void MiLoginCallback(final String authorization){
        toJsRunOnGLThread(String.format("window.BridgeOC(\"%s\",\"%s\",\"%s\");", BRIDGE_LOGIN, "MiLoginCallback", authorization));
    }


    //保存图片到相册回调
    public static void savePicToAlbumC(final int result)
    {
        // The method is static so it can be called without an instance, but it still needs the
        // context set by an earlier constructor call.
        final String func = String.format(Locale.US, "window.BridgeToJs.savePicToAlbumC(\"%d\");", result);
        System.out.println("savePicToAlbumC" + result);
        toJsRunOnGLThread(func);
    }
}
