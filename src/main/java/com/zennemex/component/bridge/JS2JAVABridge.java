/*
 * Holds the static entry points the JS side uses to drive native features: classic and mesh
 * Bluetooth, mesh OTA, permissions, network state, sensors, QQ/WeChat/Mi login, QR scanning and
 * app info. init must run first, because the context and QQ listeners it stores are read by later
 * calls. Byte payloads arrive as comma-separated decimal strings and are parsed into byte arrays,
 * matching the format JAVA2JSBridge sends back. Connection types are EnumBlueTypeIndex ordinals,
 * and some boolean results are returned to JS as 1 or 0.
 */
package com.zennemex.component.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennemex.component.utils.NetWorkUtils;
import com.zennemex.component.utils.PermissionUtils;
import com.tencent.tauth.IUiListener;

import org.cocos2dx.cpp.BluetoothUtils;
import org.cocos2dx.google.zxing.activity.CaptureActivity;
import org.cocos2dx.javascript.utils.AppUtils;
import org.cocos2dx.javascript.utils.HaveNotch;
import org.cocos2dx.javascript.utils.MiLoginUtils;
import org.cocos2dx.javascript.utils.QQLoginUtils;
import org.cocos2dx.javascript.utils.SDKCommonUtils;
import org.cocos2dx.javascript.utils.SavePicToAlbum;
import org.cocos2dx.javascript.utils.WechatLoginUtils;
import org.cocos2dx.mesh.BlueMeshManager;
import org.cocos2dx.mesh.BlueMeshUtils;
import org.cocos2dx.mesh.MeshManager;
import org.json.JSONObject;

public class JS2JAVABridge {

    /**
     * These stay null until init runs; methods that use them before then fail.
     */
    private static Context mContext = null;
    private static IUiListener QQLoginListener = null, QQUserInfoListener = null;

    /**
     * updateUserInfo compares its argument against these codes; only the QQ code starts a request
     * there.
     */
    private static final int LOGIN_TYPE_QQ = 1, LOGIN_TYPE_WXCHAT = 2;


    public static void init(Context context, IUiListener QQloginIuiListener, IUiListener QQUserInfoIUiListener) {
        mContext = context;
        QQLoginListener = QQloginIuiListener;
        QQUserInfoListener = QQUserInfoIUiListener;
    }

    public static void initMesh(int meshType) {
        BlueMeshManager.getInstance().initMesh(meshType);
    }

    public static void initMeshBlue(){
        MeshManager.initMeshBlue();
    }

    public static void destroyMesh(){
        MeshManager.destroy();
    }

    /**
     * 蓝牙是否可用
     *
     * @return
     */
    public static int bluetoothPowerOn() {
        return BluetoothUtils.getInstance().getBlueState();
    }


    /**
     * 打开蓝牙
     */
    public static void openBlue() {
        BluetoothUtils.getInstance().enableBlueTooth();
    }

    /**
     * 检查是否有位置权限
     *
     * @return
     */
    public static boolean checkLocationPermission() {
        return BluetoothUtils.getInstance().checkLocationPermission();
    }

    /**
     * 获取定位权限
     */
    public static void requestLocationPermission() {
        BluetoothUtils.getInstance().requestLocationPermission();
    }

    /**
     * GPS是否开启
     *
     * @return
     */
    public static boolean GPSisOPen() {
        return BluetoothUtils.getInstance().GPSisOPen();
    }

    /**
     * 打开GPS
     */
    public static void openGPS() {
        BluetoothUtils.getInstance().openGPS();
    }

    /**
     * 扫描
     */
    public static void scan() {
        System.out.println("JS2JAVABridge  scan: ");
        BluetoothUtils.getInstance().scanLeDevice(true);
    }

    /***
     * 停止扫描
     */
    public static void stopScan() {
        BluetoothUtils.getInstance().scanLeDevice(false);
    }


    /**
     * The ordinals 0, 1 and 2 are the numbers exchanged with JS in both directions, so reordering
     * the constants changes the protocol.
     */
    public enum EnumBlueTypeIndex{
        kNone,
        kBlue,
        kMeshBlue,
    };

    /**
     * 链接 设备类型参照 EnumBlueTypeIndex
     *
     * @param device 设备
     */
    public static void connect(String device, int connectType) {
        System.out.println("connect: " + device);
        // Any type other than mesh (2) or plain Bluetooth (1), including kNone (0), is silently
        // ignored.
        if(connectType == EnumBlueTypeIndex.kMeshBlue.ordinal()){
            System.out.println("connect2: ");
            BlueMeshUtils.connect(device);

        } else if(connectType == EnumBlueTypeIndex.kBlue.ordinal()) {
            System.out.println("connect1: ");
            BluetoothUtils.getInstance().connect(device);
        }
    }

    /**
     * 链接断开
     */
    public static void disConnect(int connectType) {
        if(connectType == EnumBlueTypeIndex.kMeshBlue.ordinal()){
            BlueMeshUtils.disconnect();
        } else if(connectType == EnumBlueTypeIndex.kBlue.ordinal()) {
            BluetoothUtils.getInstance().disconnect();
        }
    }

    public static void meshAddDevKey(String obj, int netIndex){

        // "1,255,16" parses to bytes {1, -1, 16}. The byte cast keeps only the low 8 bits, so 256
        // becomes 0. A non-numeric or empty token, including an empty input string, throws
        // NumberFormatException.
        String[] arrFrom = obj.split(",");
        byte[] arrTo = new byte[arrFrom.length];
        for (int i = 0; i < arrFrom.length; i++) {
            arrTo[i] = (byte)Integer.parseInt(arrFrom[i]);
        }

        BlueMeshManager.getInstance().meshAddDevKey(arrTo, netIndex);
    }

    /**
     * 发送数据
     *
     * @param obj
     */
    public static void sendBytes(String obj) {

        String[] arrFrom = obj.split(",");
        byte[] arrTo = new byte[arrFrom.length];
        for (int i = 0; i < arrFrom.length; i++) {

            // Uses the same comma-separated decimal parsing as meshAddDevKey.
            arrTo[i] = (byte)Integer.parseInt(arrFrom[i]);
        }
        System.out.println("sendBytes java :" +  arrTo);
        BluetoothUtils.getInstance().writeDataToDeviceForResult(arrTo);
    }

    /**
     * 发送数据，不要返回结果
     */
    public static void sendBytesNoResult(String obj){
        String[] arrFrom = obj.split(",");
        byte[] arrTo = new byte[arrFrom.length];
        for (int i = 0; i < arrFrom.length; i++) {
            arrTo[i] = (byte)Integer.parseInt(arrFrom[i]);
        }
        System.out.println("sendBytesNoResult:" +  obj);
        BluetoothUtils.getInstance().writeDataToDevice(arrTo);
    }

    public static void sendMeshBytes(String obj){

        String[] arrFrom = obj.split(",");
        byte[] arrTo = new byte[arrFrom.length];
        for (int i = 0; i < arrFrom.length; i++) {
            arrTo[i] = (byte)Integer.parseInt(arrFrom[i]);
        }

        System.out.println("sendMeshBytes java:" +  arrTo);
        BlueMeshManager.getInstance().sendMeshBytes(arrTo);
    }

    public static void sendMeshControlBytes(String obj, int bOpcode){

        System.out.println("sendMeshControlBytes java: " + obj);
        String[] arrFrom = obj.split(",");
        byte[] arrTo = new byte[arrFrom.length];
        for (int i = 0; i < arrFrom.length; i++) {
            arrTo[i] = (byte)Integer.parseInt(arrFrom[i]);
            // Logs each byte as signed, so an input of 255 is printed as -1.
            System.out.println("sendMeshControlBytes java: bytes[index] = " + arrTo[i]);
        }

        // The opcode is passed first and the parsed payload second.
        BlueMeshManager.getInstance().sendMeshControlBytes(bOpcode, arrTo);
    }

    public static void readStatue(){
        BlueMeshUtils.readStatus();
    }

    public static void setBinFilePath(String str){
        BlueMeshManager.getInstance().BinPathOTA(str);
    }

    public static void StartOTAUpdate(){
        BlueMeshUtils.StartOTAUpdate();
    }

    public static int checkIsOTAing(){
        // Converts the boolean to 1 or 0 for the JS side.
        return BlueMeshUtils.checkIsOTAing() ? 1 : 0;
    }

    public static void doApply(){
        BlueMeshUtils.doApply();
    }

    public static void setOtaBinFileRaw(String obj, int size){

        System.out.println("setOtaBinFileRaw:" + obj);
        System.out.println("setOtaBinFileRaw size :" + size);
        // The buffer length comes from the number of tokens; the size parameter is only logged.
        String[] datas = obj.split(",");
        System.out.println("setOtaBinFileRaw size2 :" + datas.length);
        byte[] rawBuffer = new byte[datas.length];
        for (int i = 0; i < datas.length; i++){
            rawBuffer[i] = (byte)Integer.parseInt(datas[i]);
        }
        System.out.println("setOtaBinFileRaw raw "+ rawBuffer);
        BlueMeshUtils.setOtaBinFileRaw(rawBuffer);
    }

    /**
     * 打开SDK权限设置界面
     */
    public static void openPermissionLayer() {
        PermissionUtils.openPermissionLayer(mContext);
    }

    /**
     * 判断网络状态
     *
     * @return
     */
    public static int NetWorkState() {
        // Remaps the helper's codes to the bridge's own scheme: a helper value of 3 becomes 1 and
        // a value of 1 becomes 2. Any other value, such as 0, is returned unchanged.
        int netType = NetWorkUtils.getAPNType(mContext);
        if((netType == 2) || (netType == 3) || (netType == 4)){
            netType = 1; //移动网络
        } else if(netType == 1){
            netType = 2; //WIFI
        }
        return netType;
    }

    /**
     * 判断是否有某项权限
     *
     * @return
     */
    public static int checkSelfPermission(String per) {
        // Converts the boolean to 1 or 0 for the JS side.
        return PermissionUtils.checkSelfPermission(mContext, per) ? 1 : 0;
    }

    public static String gpslongitude() {
        return SDKCommonUtils.getLongitudeValue();
    }

    public static String gpslatitude() {
        return SDKCommonUtils.getLatitudeValue();
    }

    public static String soundSend() {
        return SDKCommonUtils.getAudioSensorValue();
    }

    public static String lightValue() {
        return SDKCommonUtils.getLightSensorValue();
    }

    public static void stopSoundSend() {
        SDKCommonUtils.stopAudioRecord();
    }

    public static boolean checkPermission(int type) {
        // Type 1 checks location and type 2 checks audio; any other value returns false.
        switch (type) {
            case 1:
                return SDKCommonUtils.isLocationEnable();
            case 2:
                return SDKCommonUtils.isAudioEnable();
            default:
                return false;
        }
    }

    /**
     * index is ignored; every call opens the same settings screen.
     */
    public static void enablePermisson(int index) {
        //跳转系统权限设置界面
        PermissionUtils.openPermissionLayer(mContext);
    }

    /**
     * 登录相关
     */
    public static void loginQQ() {
        QQLoginUtils.getInstance().login(QQLoginListener);
    }


    public static void loginWxchat() {
        WechatLoginUtils.getInstance().login();
    }

    public static void Loginxiaomi(){
        MiLoginUtils.getInstance().login();
    }

    public static void updateUserInfo(int type) {

        // Only the QQ code fetches user info, and the result is delivered to the listener stored
        // by init.
        if (type == LOGIN_TYPE_QQ) {
            QQLoginUtils.getInstance().getUserInfo(QQUserInfoListener);
        }
    }

    public static void QQSetUserData(String str) {
        // Needs at least three comma-separated fields; "a,b,c" calls setQQLoginData("a","b","c").
        // Extra fields are ignored, and fewer than three throw ArrayIndexOutOfBoundsException.
        String[] strs = str.split(",");

        QQLoginUtils.getInstance().setQQLoginData(strs[0], strs[1], strs[2]);
    }



    /****************************登录相关*****************************/


    public static int getLiuHaiWidth() {
        // The cast drops any fractional part of the width.
        return (int) HaveNotch.getLiuHaiWidth();
    }

    public static String getAPPInfo() {
        // Returns a JSON object with appVersion, appVersionCode and appName, or an empty string if
        // any step throws.
        try {
            JSONObject jo = new JSONObject();
            jo.put("appVersion", AppUtils.getVersionName(mContext));
            jo.put("appVersionCode", AppUtils.getVersionCode(mContext));
            jo.put("appName", AppUtils.getAppName(mContext));
            return jo.toString();
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * 开始扫描
     */
    public static void ScanQRCode() {
        Intent scannerIntent = new Intent(mContext, CaptureActivity.class);
        // The static flag is set before the activity is started so the capture screen reads it
        // when it is created.
        CaptureActivity.isLandscape = true;
        mContext.startActivity(scannerIntent);
    }

    public static void savePicToAlbum(String fileName)
    {
        SavePicToAlbum.savePicToAlbum(fileName, mContext);
    }


    public static String getAppName() {
        String result = "";
        try {
            // The app label is resolved from the package's label resource; if the package lookup
            // fails, the empty default is returned.
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;

            result = mContext.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }


}
