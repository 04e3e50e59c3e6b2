/*
 * Wraps Android Bluetooth Low Energy for a single peripheral and reports progress to one
 * InterfaceAiqiBlueEventListener. A caller takes the shared instance, runs init with an Activity
 * context, scans with scanLeDevice, then calls connect with an address found in the scan. From
 * there the GATT callbacks drive the link: a connection starts service discovery, discovery turns
 * on notifications from the TX characteristic, and once both the link and the RX service with its
 * TX characteristic are seen, the listener gets findCharacteristicSuccess a single time. Incoming
 * notifications go to bytesReceived, while writeDataToDevice and writeDataToDeviceForResult send
 * bytes through the RX characteristic. Several flags are shared between these callbacks and are
 * reset before each new connection.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zennemex.component.bluetooth.InterfaceAiqiBlueEventListener;
import com.zennemex.component.bluetooth.SampleGattAttributes;
import com.zennemex.component.utils.PermissionUtils;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.mesh.BlueMeshManager;

// 管理类 工具类
public class BluetoothUtils {
    /**
     * Set by init and used for system services and permission checks; it is also cast to Activity
     * to start intents and permission requests, so it must be an Activity when those methods run.
     */
    private Context mContext;


    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Created in init on the calling thread's looper; it carries the delayed stop of each scan.
     */
    private Handler mHandler;
    /**
     * Set while an LE scan started by scanLeDevice runs, and cleared when it is stopped or times
     * out.
     */
    private boolean mScanning;//蓝牙搜索开关

    /**
     * Last scan result built by onLeScan: device name, address and getDistance text joined by '&'.
     */
    private String deviceinfo="";
    /**
     * Disconnected at first, connecting once connect() has run, and connected when the
     * connected callback arrives.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;//设置未连接

    /**
     * Held for the whole process once getInstance creates it.
     */
    private static BluetoothUtils bleutils ;
    public static final int BLUE_UTILS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1000;
    public static final int BLUE_UTILS_REQUEST_CODE_GPS                    = 1001;
    public static final int BLUE_UTILS_OPEN_BLUETOOTH                      = 1002;
    public static final int BLUE_UTILS_REQUEST_BLUETOOTH                   = 1003;
    public static final int BLUE_UTILS_REQUEST_BLUEADMIN                   = 1004;




    /**
     * Milliseconds a scan may run, 30 s, before the posted stop ends it.
     */
    private final long SCAN_PERIOD = 30000;//搜索设备窗口

    /**
     * Maps each address seen in the current scan to its name; it is emptied when a scan starts, so
     * each device is reported to the listener once per scan.
     */
    public HashMap<String,String> bluetoothDevices =new HashMap<String, String>();//记录哪些蓝牙设备

    /**
     * Address given to the last connect call that got as far as queueing the connection.
     */
    private String mBluetoothDeviceAddress;


    /**
     * Creates the instance on the first call and returns the same one afterwards; init must still
     * be called on it before any method that uses the context or adapter.
     */
    public static BluetoothUtils getInstance() {
        if (bleutils == null) {
            bleutils = new BluetoothUtils();
        }
        return bleutils;
    }

    private String TAG = BluetoothUtils.class.getSimpleName();

    private InterfaceAiqiBlueEventListener aiqiBlueEventListener = null;

    /**
     * Cleared on disconnect and set by any onCharacteristicWrite callback, whatever its status;
     * the handshake timer reads it to decide success.
     */
    private boolean isCharacterWrite = false;//写命令权限
    /**
     * Keeps the BluetoothManager from an earlier call but fetches the adapter again each time.
     * Returns false when the manager or adapter is missing; a missing adapter also sets mBlueState
     * to 2, which getBlueState then keeps from then on.
     */
    public boolean init(Context mContext) {
        this.mContext = mContext;

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) this.mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        // new Handler() binds to the current thread's Looper, so init must run on a thread that
        // has one, such as the main thread.
        mHandler = new Handler();

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            mBlueState = 2;
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }


        return true;
    }

    /**
     *
     *
     *  界面的回调
     * @param aiqiBlueEventListener
     */
    public void setAiqiBlueEventListener(InterfaceAiqiBlueEventListener aiqiBlueEventListener) {
        this.aiqiBlueEventListener = aiqiBlueEventListener;
    }

    /**
     * Reads the adapter directly, so init must have found an adapter first.
     */
    public boolean isBluetoothEnable() {
        Log.e(TAG,"isBluetoothEnable");
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Cached result of getBlueState; only the value 2 is kept across calls.
     */
    private int mBlueState = 0;
    /**
     * Recomputes the state on each call, testing in order: no adapter gives 0, missing BLUETOOTH
     * permission gives 3, an enabled adapter 5, otherwise 4. Permission is tested before
     * enablement, so without the permission the result is 3 even when Bluetooth is on.
     */
    public int getBlueState() {
        // 2 表示设备没有蓝牙适配器，保持不变
        if (mBlueState==2) {
            return mBlueState;
        }
        if (mBluetoothAdapter == null) {
            mBlueState = 0;
        } else if (PermissionUtils.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) == false) {
            mBlueState = 3;
        } else if (mBluetoothAdapter.isEnabled()) {
            mBlueState = 5;
        } else{
            mBlueState = 4;
        }

        return mBlueState;
    }

    /**
     *
     * 系统设置打开 蓝牙
     * 调用系统默认的蓝牙按钮
     */
    public void enableBlueTooth(){
        Log.e(TAG,"enableBlueTooth1");
        if (!isBluetoothEnable()) {
            Log.e(TAG,"enableBlueTooth2");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity)mContext).startActivityForResult(enableBtIntent, BLUE_UTILS_OPEN_BLUETOOTH);
        }
    }

    /**
     * 判断定位权限
     * @return 是否已授权
     */
    public boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if(checkPermission != PackageManager.PERMISSION_GRANTED){
                return false;
            }
            else
            {
                return  true;
            }
        }else{
            return true;
        }
    }


    public void requestLocationPermission(){
        Log.e(TAG,"requestLocationPermission");
        // Asks for the fine location that checkLocationPermission tests. The result is delivered
        // under BlueMeshManager's request code.
        ActivityCompat.requestPermissions( ((Activity) mContext)
        ,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, BlueMeshManager.REQUEST_PERMISSION_ACCESS_LOCATION); //自定义的code

    }

    /**
     * On Android 6.0 and later, true when either the GPS or the network provider is on; older
     * versions always give true.
     */
    public boolean GPSisOPen(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
// 获取GPS信息
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
// 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
            if (!gps && !network) {
                Log.e(TAG,"GPSisOPen2");
                return false;
            }else
            {
                Log.e(TAG,"GPSisOPen1");
                return true;
            }

        }else{
            Log.e(TAG,"GPSisOPen3");
            return true;
        }
    }
    /**
     * Hands the location source settings screen to PermissionUtils with
     * BLUE_UTILS_REQUEST_CODE_GPS as the request code.
     */
    public void openGPS(){
        PermissionUtils.openSettingLayer(mContext,Settings.ACTION_LOCATION_SOURCE_SETTINGS, BLUE_UTILS_REQUEST_CODE_GPS);
    }




    /**
     *
     *
     *
     *   搜索设备
     * @param enable
     */
    public void scanLeDevice(final boolean enable) {
        if(null==mBluetoothAdapter){
            init(mContext);
        }
        if(!mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.enable();
        }
        if (enable) {
            // The stop is posted before starting, so even a scan that reports nothing ends after
            // 30 s. An earlier scan's stop is dropped, so it cannot end this one early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    System.out.println("-bzn-stop mLeScan");
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);
            mScanning = true;
            // Emptied before the scan starts, so devices seen in an earlier scan are reported
            // again.
            bluetoothDevices.clear();

            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // Stopping ends the scan at once; the timeout posted by the last start stays queued
            // and calls stopLeScan again when it fires.
            System.out.println("-bzn-scanLeDevice3333-");
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        System.out.println("-bzn-scanLeDevice-");
    }

    /**
     * 根据RSSI计算得到距离
     * @param rssi
     * @return 距离(m)
     */
    private final String getDistance(int rssi) {
        int iRssi = Math.abs(rssi);
        float power = (iRssi - 115) / 25.0F;
        float distance = (float)Math.pow(10, power);
        return new Formatter(Locale.US).format("%.2f", distance).toString();
    }


    //搜索设备后回掉的方法
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Built on every callback, repeats included, but sent to the listener only for an
            // address not yet in bluetoothDevices. A device without a name appears as "null" in
            // the string.
            deviceinfo=device.getName()+"&"+device.getAddress()+"&"+ getDistance(rssi);

            if(!bluetoothDevices.containsKey(device.getAddress())){
                bluetoothDevices.put(device.getAddress(),device.getName());
                if(null!=aiqiBlueEventListener){
                    System.out.println("aiqi-out-name22"+device.getName());
                    aiqiBlueEventListener.findDevice(deviceinfo);
                }
            }

        }
    };

    /**
     * Set when enableTXNotification finds the RX service; this and the next three flags are reset
     * by resetConnectData before each connection.
     */
    private boolean bFindRx = false;
    private boolean bFindTx = false;
    /**
     * Set only when the connected callback sees a named device and a listener is registered.
     */
    private boolean bConnectSuccess = false;
    /**
     * Keeps findCharacteristicSuccess to at most one call per connection.
     */
    private boolean bFindCharacterEnd = false;

    /**
     *
     *
     *   设备连接 状态 回掉
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            System.out.println("=======status:"+status+"====");

            switch (newState){
                case BluetoothProfile.STATE_CONNECTED:
                    if(aiqiBlueEventListener!=null){
                        aiqiBlueEventListener.deviceBluetoothState(102);
                    }
                    mConnectionState = BluetoothProfile.STATE_CONNECTED;
                    Log.i(TAG, "Connected to GATT server.");
                    // Service discovery is started here; its result arrives in
                    // onServicesDiscovered, which enables notifications.
                    Log.i(TAG, "Attempting to start service discovery:"
                            + mBluetoothGatt.discoverServices());

                    String deviceName = gatt.getDevice().getName();
                    String deviceAddr = gatt.getDevice().getAddress();
                    System.out.println("-bzn-BluetoothGattCallback-1--"+deviceName+"-1-"+deviceAddr);
                    // Only a device reporting both a name and an address counts as connected for
                    // the characteristic check; an unnamed device still gets 102 but never sets
                    // bConnectSuccess.
                    if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(deviceAddr))
                    {
                        System.out.println("-bzn-BluetoothGattCallback");
                        if(aiqiBlueEventListener!=null){
                            bConnectSuccess = true;
                            // Discovery may already have found the characteristics, so the joint
                            // check runs here too; whichever of the two callbacks arrives last
                            // triggers findCharacteristicSuccess.
                            checkCharacterState();
                            aiqiBlueEventListener.deviceConnected(deviceName,deviceAddr);
                        }
                    }

                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    Log.i(TAG, "connecting from GATT server.");
                    if(aiqiBlueEventListener!=null){
                        aiqiBlueEventListener.deviceBluetoothState(101);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    Log.i(TAG, "Disconnected from GATT server.");
                    if(aiqiBlueEventListener!=null){
                        aiqiBlueEventListener.deviceDisconnected();
                    }
                    // Clearing this makes a later handshake wait for a fresh write
                    // acknowledgement.
                    isCharacterWrite = false;
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    Log.i(TAG, "Disconnecting from GATT server.");
                    if(aiqiBlueEventListener!=null){
                        aiqiBlueEventListener.deviceBluetoothState(105);
                    }
                    break;
                default:
                    break;
            }
            // A failure is only logged.
            if(status == BluetoothGatt.GATT_FAILURE){
                Log.i(TAG, "connect GATT failure.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success the TX notification is enabled, which sets bFindRx and bFindTx when they
            // are found, and then the joint check is retried.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("onServicesDiscovered--",getCurrentTime("onServicesDiscovered"));
                enableTXNotification();

                checkCharacterState();




            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

            System.out.println( "-bzn-onCharacteristicRead111");
            if (status == BluetoothGatt.GATT_SUCCESS) {

                System.out.println( "-bzn-onCharacteristicRead22");

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            System.out.println( "onDescriptorWriteonDescriptorWrite = "+status +", descriptor ="+descriptor.getUuid().toString());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            // Each notification from the TX characteristic is passed to the listener as raw bytes.
            if(aiqiBlueEventListener!=null){
                aiqiBlueEventListener.bytesReceived(characteristic.getValue());
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            System.out.println("rssi = "+rssi);
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("-----onCharacteristicWrite---write success----- status:"+status);
            // Any write completion, including one with a failed status, counts as acknowledged.
            isCharacterWrite = true;
            Log.i(TAG, getCurrentTime("onCharacteristicWrite"));
        }

    };

    /**
     * Returns true once the connection is queued, not once it is established; the outcome comes
     * through mGattCallback. Scanning is stopped and any earlier GATT handle is closed first, so
     * only one connection is held.
     */
    public boolean connect(String address) {
        Log.e(TAG,"connect"+address);
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        mBluetoothAdapter.cancelDiscovery();
        scanLeDevice(false);
        close();

        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // connectGatt runs later on the main thread, while the address and CONNECTING state below
        // are set at once, so mBluetoothGatt can still be null right after connect returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            if(device!=null){
                // Clears the flags of the previous link before the new one can report.
                resetConnectData();
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            }
            }
        });

        mBluetoothDeviceAddress = address;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        System.out.println("-bzn-scanLeDevice-11");

        return true;
    }

    /**
     * Only asks the link to drop; the handle stays open until the next connect closes it, and the
     * disconnected callback updates the state.
     */
    public void disconnect(){
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();

    }
    //连接 状态判断
    public boolean isConnected(){
        return mConnectionState==BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Releases the handle and nulls it, so later writes report that no GATT is found.
     */
    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Builds log text as "-bzn-" + tag + "---" + the current time in milliseconds.
     */
    public static String getCurrentTime(String tag){
        return "-bzn-"+tag+"---"+System.currentTimeMillis();
    }

    /**
     * Subscribes to the TX characteristic of the RX service. Both steps are needed:
     * setCharacteristicNotification routes updates to onCharacteristicChanged locally, and writing
     * ENABLE_NOTIFICATION_VALUE to the CCCD descriptor asks the device to send them. Returns
     * early, leaving the matching flag false, when the service or characteristic is missing.
     */
    private void enableTXNotification() {
        BluetoothGattService RxService = mBluetoothGatt
                .getService(SampleGattAttributes.RX_SERVICE_UUID);
        if (RxService == null) {
            System.out.println("enableTXNotification Rx service not found!");
            return;
        }else{
            if (bFindRx == false) {
                bFindRx = true;
                Log.i(TAG, "bFindRx find");
            }
        }
        BluetoothGattCharacteristic TxChar = RxService
                .getCharacteristic(SampleGattAttributes.TX_CHAR_UUID);
        if (TxChar == null) {
            System.out.println( "enableTXNotification TxChar not found!");
            return;
        }else{
            if (bFindTx == false) {
                bFindTx = true;
                Log.i(TAG, "bFindTx find");
            }
        }
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar
                .getDescriptor(SampleGattAttributes.CCCD);
        descriptor
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }
    /**
     * Payload written on each handshake attempt.
     */
    private final byte[] HANDSHAKE = { 'W', 01, 02, (byte) 0xAA };
    private int shakeCount = 0;
    /**
     * Polls on a java.util.Timer thread, first after delay ms and then every period ms. Each tick
     * reports 104 and stops if a write acknowledgement has arrived; otherwise it writes HANDSHAKE
     * and counts the attempt. With times 3 and no acknowledgement, ticks one to three each write,
     * and the third reports 103 and stops.
     */
    private void threeTimeShakeHandle(long delay,long period,final int times){


        new Timer().scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run() {
                if(isCharacterWrite){
                    if(aiqiBlueEventListener!=null){
                        aiqiBlueEventListener.deviceBluetoothState(104);
                    }
                    System.out.println("-bzn-threeTimeShakeHandle-SHAKEHANDLESUCESS-"+shakeCount);
                    cancel();
                    timerTaskClear();
                }else{
                    writeDataToDevice(HANDSHAKE);
                    shakeCount++;
                    if(shakeCount == times){

                        if(aiqiBlueEventListener!=null){
                            aiqiBlueEventListener.deviceBluetoothState(103);
                        }
                        cancel();
                        System.out.println("-bzn-SHAKEHANDLEFAILED()--");
                        timerTaskClear();
                    }
                }

            }
        }, delay,period);
    }

    /**
     * shakeCount is shared by all handshakes, so it is reset for the next one to count from zero.
     */
    private void timerTaskClear(){
        shakeCount = 0;
        System.gc();
    }
    //向设备发送命令
    public void writeDataToDevice(byte[] data){

        // Does not report whether the write started; writeDataToDeviceForResult does.
        writeRXCharacteristic(data);
    }
    /**
     * Looks up the RX characteristic of the RX service on every call and writes value to it; a
     * missing handle, service or characteristic only logs and drops the data.
     */
    private void writeRXCharacteristic(byte[] value) {
        if (mBluetoothGatt == null) {
            System.out.println( "writeRXCharacteristic mBluetoothGatt not found!");
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt
                .getService(SampleGattAttributes.RX_SERVICE_UUID);
        if (RxService == null) {
            System.out.println( "writeRXCharacteristic Rx service not found!");
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService
                .getCharacteristic(SampleGattAttributes.RX_CHAR_UUID);
        if (RxChar == null) {
            System.out.println( " Rx charateristic not found!");

            return;
        }
        System.out.println(TAG + "write TXchar - getWriteType=" + RxChar.getWriteType());
        RxChar.setValue(value);
        // The write is asynchronous; its completion is reported in onCharacteristicWrite.
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);

        System.out.println(TAG + "write TXchar - status=" + status);
    }

    public boolean writeDataToDeviceForResult(byte[] data){
        return writeRXCharacteristicForResult(data);
    }

    /**
     * Same lookup and write as writeRXCharacteristic, but returns writeCharacteristic's result:
     * false when any lookup fails or the system could not start the write, true only once the
     * write has been started.
     */
    public boolean writeRXCharacteristicForResult(byte[] value) {
        boolean status = false;
        if (mBluetoothGatt == null) {
            System.out.println( "writeRXCharacteristic mBluetoothGatt not found!");
            return status;
        }
        BluetoothGattService RxService = mBluetoothGatt
                .getService(SampleGattAttributes.RX_SERVICE_UUID);
        if (RxService == null) {
            System.out.println( "writeRXCharacteristic Rx service not found!");
            return status;
        }
        BluetoothGattCharacteristic RxChar = RxService
                .getCharacteristic(SampleGattAttributes.RX_CHAR_UUID);
        if (RxChar == null) {
            System.out.println( " Rx charateristic not found!");

            return status;
        }
        System.out.println(TAG + "write TXchar - getWriteType=" + RxChar.getWriteType());
        RxChar.setValue(value);
        status = mBluetoothGatt.writeCharacteristic(RxChar);

        System.out.println(TAG + "write TXchar - status=" + status);

        return status;
    }
    /**
     * Calls the listener once all three flags are true and it has not yet been called for this
     * connection; bConnectSuccess is only ever set while a listener is registered.
     */
    private void checkCharacterState (){
        if (bFindTx && bFindRx && bConnectSuccess && !bFindCharacterEnd) {
            bFindCharacterEnd = true;
            Log.i(TAG, "findCharacteristicSuccess");
            aiqiBlueEventListener.findCharacteristicSuccess();
        }
    }

    private void resetConnectData () {
        bFindRx = false;
        bFindTx = false;
        bConnectSuccess = false;
        bFindCharacterEnd = false;
    }

}
