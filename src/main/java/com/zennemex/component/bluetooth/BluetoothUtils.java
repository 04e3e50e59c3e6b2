/*
 * Manages one Bluetooth Low Energy link for the app. It checks support, permissions and location
 * settings, scans for nearby devices, connects over GATT and exchanges bytes through one service's
 * RX and TX characteristics. A caller gets the shared instance, calls init with an Activity
 * context and sets a listener; scan results, connection changes, received bytes and readiness all
 * arrive on that listener. After connect, the GATT callback starts service discovery and
 * subscribes to TX notifications. Once RX, TX and a named connected device have all been seen, it
 * reports findCharacteristicSuccess one time. Outgoing data is written to the RX characteristic,
 * and incoming notifications are passed up as raw bytes.
 */
package com.zennemex.component.bluetooth;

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
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zennemex.component.utils.PermissionUtils;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothUtils {
    private String deviceinfo = "";//设备信息
    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private Handler mHandler;
    private boolean mScanning;
    /**
     * Tracks the GATT link as one of the three STATE_ constants below. connect sets CONNECTING
     * before the link exists, and the callback later moves it to CONNECTED or DISCONNECTED.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Request codes passed with the permission, settings and enable-Bluetooth requests, so the
     * host Activity can tell those results apart in its result callbacks.
     */
    public static final int BLUE_UTILS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1000;
    public static final int BLUE_UTILS_REQUEST_CODE_GPS = 1001;
    public static final int BLUE_UTILS_OPEN_BLUETOOTH = 1002;
    public static final int BLUE_UTILS_REQUEST_BLUETOOTH = 1003;
    public static final int BLUE_UTILS_REQUEST_BLUEADMIN = 1004;
    /**
     * A scan stops on its own after 30,000 ms, unless scanLeDevice(false) stops it earlier.
     */
    private final long SCAN_PERIOD = 30 * 1000;
    /**
     * Maps address to name for devices seen in the current scan. It is cleared when a scan starts
     * and limits each address to one findDevice report.
     */
    public HashMap<String, String> bluetoothDevices = new HashMap<String, String>();
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private String mBluetoothDeviceAddress;
    private String TAG = BluetoothUtils.class.getSimpleName();
    /**
     * Single shared instance created by getInstance; all BLE state lives in its fields.
     */
    private static BluetoothUtils bleutils = null;
    private InterfaceAiqiBlueEventListener aiqiBlueEventListener = null;
    /**
     * 找到rx、tx和CCCD 监听到连接成功状态，这个方法执行之后，才是真正的连接成功
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            System.out.println("=======status:"+status+"====");
            // newState drives the listener codes: 101 while connecting, 102 on connect, 105 while
            // disconnecting, and deviceDisconnected when the link is lost.
            switch (newState) {
                case BluetoothProfile.STATE_DISCONNECTED://手机已经断开连接
                    mConnectionState = STATE_DISCONNECTED;
                    Log.i(TAG, "Disconnected from GATT server.");
                    if (aiqiBlueEventListener != null) {
                        aiqiBlueEventListener.deviceDisconnected();//设备断开连接
                    }
                    // Clearing this lets a later handshake start over, since onCharacteristicWrite
                    // is the only place that sets it.
                    isCharacterWrite = false;
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    Log.i(TAG, "connecting from GATT server.");
                    if(aiqiBlueEventListener!=null){
                        aiqiBlueEventListener.deviceBluetoothState(101);//正在连接
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTED://手机已经连接
                    Log.i("onConnectionStateChange--", BluetoothUtils.this.getCurrentTime("onConnectionStateChange"));
                    if(aiqiBlueEventListener!=null){
                        aiqiBlueEventListener.deviceBluetoothState(102);//连接成功
                    }
                    mConnectionState = STATE_CONNECTED;
                    Log.i(TAG, "Connected to GATT server.");
                    // Service discovery starts here, and its outcome arrives asynchronously in
                    // onServicesDiscovered.
                    Log.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                    String name = gatt.getDevice().getName();
                    String address =  gatt.getDevice().getAddress();
                    System.out.println("-bzn-BluetoothGattCallback-1--"+name+"-1-"+address);
                    // The link only counts as ready when the device reports both a name and an
                    // address. bConnectSuccess is set only while a listener is attached, and
                    // checkCharacterState then fires if the characteristics were already found.
                    if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)){//这个才是真正的成功
                        System.out.println("-bzn-BluetoothGattCallback");
                        if (aiqiBlueEventListener != null) {
                            bConnectSuccess = true;
                            checkCharacterState();
                            aiqiBlueEventListener.deviceConnected(name,address);
                        }
                    }

                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    Log.i(TAG, "Disconnecting from GATT server.");
                    if(aiqiBlueEventListener!=null){
                        aiqiBlueEventListener.deviceBluetoothState(105);//正在断开
                    }
                    break;
            }
            // status is checked after the switch, so a failure is only logged; the state handling
            // above has already run.
            if (status == BluetoothGatt.GATT_FAILURE) {//失败
                Log.i(TAG, "connect GATT failure.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("onServicesDiscovered--", BluetoothUtils.this.getCurrentTime("onServicesDiscovered"));
                //如果Discovered SUCCESS 就找指定的蓝牙特征
                enableTXNotification();
                // Called both here and in the connected branch, because whichever of the two
                // finishes last must be the one that completes the RX/TX/connect check.
                checkCharacterState();
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("-bzn-onCharacteristicRead111");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                System.out.println("-bzn-onCharacteristicRead22");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            //status -  0(success) 133(GATT ERROR)
            System.out.println("onDescriptorWriteonDescriptorWrite = " + status + ", descriptor =" + descriptor.getUuid().toString());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            //当有新数据的时候接就受这个方法
            if (aiqiBlueEventListener != null) {
                // Each TX notification is passed up as the characteristic's current byte value,
                // with no framing done here.
                aiqiBlueEventListener.bytesReceived(characteristic.getValue());
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            System.out.println("rssi = " + rssi);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //当数据发送成功的时候，isCharacterWrite = true
            System.out.println("-----onCharacteristicWrite---write success----- status:" + status);
            // Set on every write callback whatever status reports. threeTimeShakeHandle reads it
            // as the sign that a write went through.
            isCharacterWrite = true;
            Log.i(TAG, getCurrentTime("onCharacteristicWrite"));
        }
    };
    private boolean isCharacterWrite = false;
    /**
     * Readiness flags, each set by a different callback and reset by resetConnectData before each
     * connect. bFindCharacterEnd limits findCharacteristicSuccess to one call per connection.
     */
    private boolean bFindRx = false;//是否找到rx
    private boolean bFindTx = false;//是否找到tx
    private boolean bConnectSuccess = false;//是否连接成功
    private boolean bFindCharacterEnd = false;//是否找到特征

    /**
     * 获取单例模式的工具
     *
     * @return bluetooth utils
     */
    public static BluetoothUtils getInstance() {
        // Created lazily on the first call; every caller shares this instance and its connection.
        if (bleutils == null) {
            bleutils = new BluetoothUtils();
        }
        return bleutils;
    }


    /**
     * 判断手机是否支持蓝牙。语句说明，启动低功耗蓝牙
     *
     * @return 初始化成功返回{@code true}
     */
    public boolean init(Context context) {
        // The context is kept for permission checks and system services. enableBlueTooth also uses
        // it as an Activity to start the enable request.
        mContext = context;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        // Handler() binds to the calling thread's Looper, so the scan-stop timer runs on that
        // thread. A thread without a Looper makes this throw.
        mHandler = new Handler();
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            // Marks the phone as unsupported; getBlueState then returns this value on every later
            // call without checking again.
            mBlueState = STATE_NOT_SUPPORT;
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Sets aiqi blue event listener.
     *
     * @param aiqiBlueEventListener the aiqi blue event listener
     */
    public void setAiqiBlueEventListener(final InterfaceAiqiBlueEventListener aiqiBlueEventListener) {
        this.aiqiBlueEventListener = aiqiBlueEventListener;
    }

    /**
     * 蓝牙是否开启
     *
     * @return
     */
    public boolean isBluetoothEnable() {
        Log.e(TAG, "isBluetoothEnable");
        return mBluetoothAdapter.isEnabled();
    }

    private static final int STATE_NOT_SUPPORT = 2; //不支持蓝牙
    private static final int STATE_PERMISSION_NOT_ALLOW = 3;//app蓝牙权限被禁止
    private static final int STATE_DISABLE = 4;//系统蓝牙开关为关
    private static final int STATE_ENABLE = 5;//系统蓝牙开关为开

    private int mBlueState = 0;

    public int getBlueState() {
        if (mBlueState == STATE_NOT_SUPPORT) {//如果不支持
            return mBlueState;
        }
        // The checks run in order (no adapter, no BLUETOOTH permission, adapter off, otherwise
        // on), so the first failing one decides the returned code.
        if (mBluetoothAdapter == null) {
            // 0 means init has not obtained an adapter yet.
            mBlueState = 0;
        } else if (!PermissionUtils.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH)) {
            mBlueState = STATE_PERMISSION_NOT_ALLOW;
        } else if (!mBluetoothAdapter.isEnabled()) {
            mBlueState = STATE_DISABLE;
        } else {
            mBlueState = STATE_ENABLE;
        }
        return mBlueState;
    }

    /**
     * 如果蓝牙未开启，请求打开蓝牙
     */
    public void enableBlueTooth() {
        Log.e(TAG, "enableBlueTooth1");
        if (!isBluetoothEnable()) {
            Log.e(TAG, "enableBlueTooth2");
            // The system shows its enable dialog, and this method does not wait for it. The answer
            // comes back to the Activity's result callback with BLUE_UTILS_OPEN_BLUETOOTH.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) mContext).startActivityForResult(enableBtIntent, BLUE_UTILS_OPEN_BLUETOOTH);
        }
    }


    /**
     * 所需的权限
     *
     * @return boolean
     */
    public boolean checkLocationPermission() {
        // From API 23, the coarse location permission must be granted at run time. Earlier
        // versions grant it at install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.e(TAG, "checkLocationPermission1");
                return false;
            } else {
                Log.e(TAG, "checkLocationPermission2");
                return true;
            }
        } else {
            Log.e(TAG, "checkLocationPermission3");
            return true;
        }
    }

    /**
     * 请求许可
     */
    public void requestLocationPermission() {
        Log.e(TAG, "requestLocationPermission");
        PermissionUtils.requestPermission(mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, BLUE_UTILS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
    }

    public boolean GPSisOPen() {
        //6.0以下 return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Either provider being enabled counts as location being on.
            if (gps || network) {
                Log.e(TAG, "GPSisOPen1");
                return true;
            } else {
                Log.e(TAG, "GPSisOPen2");
                return false;
            }
        } else {
            Log.e(TAG, "GPSisOPen3");
            return true;
        }
    }

    public void openGPS() {
        // Opens the system location settings. The user's return arrives in the Activity's result
        // callback with BLUE_UTILS_REQUEST_CODE_GPS.
        PermissionUtils.openSettingLayer(mContext, Settings.ACTION_LOCATION_SOURCE_SETTINGS, BLUE_UTILS_REQUEST_CODE_GPS);
    }


    /**
     * 扫面周围的蓝牙设备
     *
     * @param enable the enable
     */
    public void scanLeDevice(final boolean enable) {
        // Calls init again when no adapter was obtained, reusing the stored context.
        if (mBluetoothAdapter == null) {
            init(mContext);
        }
        // A new scan drops the earlier scan's pending stop, so it runs its own SCAN_PERIOD.
        if (enable) {
            //30s自动停止扫描
            mHandler.removeCallbacksAndMessages(null);
            // removeCallbacksAndMessages(null) clears the whole handler, so anything else posted
            // to mHandler is dropped too. The stop runs 30 s after the latest scan start.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    System.out.println("-bzn-stop mLeScan");
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);
            mScanning = true;
            // The device map is cleared before scanning starts, so every device in range is
            // reported again in the new scan.
            bluetoothDevices.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // The pending timed stop is not removed here; if it fires later, it calls stopLeScan
            // again.
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        System.out.println("-bzn-scanLeDevice-");
    }

    /**
     * 扫描的回调接口
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    // deviceinfo has the form name&address&distance. For example, a device at rssi
                    // -90 gives its name, its address and 0.10, and a device with no name gives
                    // the text null in the first field.
                    deviceinfo = device.getName() + "&" + device.getAddress() + "&" + getDistance(rssi);
                    System.out.println("aiqi-out-name" + device.getName());
                    System.out.println("aiqi-out-Address" + device.getAddress());
                    System.out.println("aiqi-out-" + device.toString());
                    // Only the first advertisement from each address in a scan reaches findDevice.
                    // Later ones update deviceinfo with the new rssi but are not reported.
                    if (!bluetoothDevices.containsKey(device.getAddress())) {
                        bluetoothDevices.put(device.getAddress(), device.getName());
                        if (aiqiBlueEventListener != null) {
                            aiqiBlueEventListener.findDevice(deviceinfo);
                        }
                        System.out.println("aiqi-in-" + deviceinfo);
                    }
                }
            };

    /**
     * Returns 10^((|rssi| - 115) / 25) with two decimals. For example, -90 gives 10^-1, "0.10",
     * and -115 gives "1.00", in the same digits and decimal point whatever the phone's language.
     */
    private final String getDistance(int rssi) {
        int iRssi = Math.abs(rssi);
        // Dividing by the float 25 keeps the fraction. For example, rssi -70 gives (70 - 115) / 25
        // = -1.8, and 10^-1.8 is about 0.0158, formatted as 0.02.
        float power = (iRssi - 115) / (10 * 2.5f);
        return new Formatter(Locale.US).format("%.2f", (float) Math.pow(10, power)).toString();
    }


    /**
     * 连接指定地址的蓝牙设备
     *
     * @param address 地址
     * @return 所有成功或失败
     */
    public boolean connect(final String address) {
        Log.e(TAG, "connect" + address);
        // A null address or missing adapter returns false at once, without touching an existing
        // connection.
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Any scan is stopped and the previous GATT client closed before connecting, so only one
        // link is held at a time and the old client's callbacks stop.
        mBluetoothAdapter.cancelDiscovery();
        scanLeDevice(false);
        close();

        // getRemoteDevice throws IllegalArgumentException when the address string is not a valid
        // Bluetooth hardware address.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // connectGatt runs on the main thread after this method returns, so true only means the
        // attempt was queued. The outcome comes through mGattCallback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (device != null) {
                    //重置连接信息
                    resetConnectData();
                    // Flags are reset just before connectGatt, so readiness from the previous link
                    // cannot carry over.
                    mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                }
            }
        });

        mBluetoothDeviceAddress = address;
        // Set right away, before the main-thread post runs; isConnected stays false until the
        // callback reports CONNECTED.
        mConnectionState = STATE_CONNECTING;
        System.out.println("-bzn-scanLeDevice-11");
        return true;
    }


    /**
     * 断开手机与设备之间的连接
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Only requests the disconnect; the result arrives in onConnectionStateChange. The client
        // stays open until the next connect closes it.
        mBluetoothGatt.disconnect();

    }

    /**
     * 连接状态为已连接时返回true
     */

    public boolean isConnected() {
        // True from the CONNECTED callback until a DISCONNECTED one; connect() moves it back to
        // CONNECTING.
        return ( mConnectionState == STATE_CONNECTED);
    }

    private void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        // Setting the field to null makes later writes return early instead of using the closed
        // client.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Builds a log label such as -bzn-onServicesDiscovered---<epoch millis>, used for timing the
     * connection steps.
     */
    public static String getCurrentTime(String f) {
        StringBuilder s = new StringBuilder();
        s.append("-bzn-");
        s.append(f);
        s.append("---");
        s.append(System.currentTimeMillis());
        return s.toString();
    }

    private void enableTXNotification() {
        // Called after service discovery. Each step marks what it found, so bFindRx can be true
        // even when TX is missing.
        BluetoothGattService RxService = mBluetoothGatt.getService(SampleGattAttributes.RX_SERVICE_UUID);
        if (RxService == null) {
            System.out.println("enableTXNotification Rx service not found!");
            return;
        }
        if (!bFindRx) {
            bFindRx = true;
            Log.i(TAG, "bFindRx find");
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(SampleGattAttributes.TX_CHAR_UUID);
        if (TxChar == null) {
            System.out.println("enableTXNotification TxChar not found!");
            return;
        }
        if (!bFindTx) {
            bFindTx = true;
            Log.i(TAG, "bFindTx find");
        }
        // Notifications must be enabled on both sides. This call only routes them on the phone,
        // and writing ENABLE_NOTIFICATION_VALUE to the CCCD descriptor asks the device to send
        // them. The write result is logged in onDescriptorWrite.
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(SampleGattAttributes.CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);


    }



    /**
     * Fixed four-byte packet sent on each handshake attempt.
     */
    private final byte[] HANDSHAKE = new byte[]{0x57, 0x01, 0x02, (byte) 0xAA};
    /**
     * Counts handshake writes in the current run. It is a shared field, reset only by
     * timerTaskClear.
     */
    private int shakeCount = 0;

    /**
     * 当连接成功并且发现service后，发送三次握手包
     *
     * @param delay  the delay
     * @param period the period
     * @param times  the times
     */

    private void threeTimeShakeHandle(long delay, long period, final int times) {
        // Each call creates a new Timer whose thread runs the task every period ms after an
        // initial delay ms; the task checks isCharacterWrite before each write.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Success is judged at the start of a tick. With times 3 and no write callback
                // seen, the ticks go write, write, write, then report failure 103 right after the
                // third write, before that write's callback can be seen. A true flag left over
                // from an earlier write reports 104 without writing.
                if (isCharacterWrite) {
                    if (aiqiBlueEventListener != null) {
                        aiqiBlueEventListener.deviceBluetoothState(104);//握手成功
                    }
                    System.out.println("-bzn-threeTimeShakeHandle-SHAKEHANDLESUCESS-" + shakeCount);
                    cancel();
                    timerTaskClear();
                } else {
                    writeDataToDevice(HANDSHAKE);
                    shakeCount++;
                    if (shakeCount == times) {
                        if (aiqiBlueEventListener != null) {
                            aiqiBlueEventListener.deviceBluetoothState(103);//握手失败
                        }
                        cancel();
                        System.out.println("-bzn-SHAKEHANDLEFAILED()--");
                        timerTaskClear();
                    }
                }

            }
        }, delay, period);
    }

    /**
     * Resets the counter so the next handshake run starts from zero.
     */
    private void timerTaskClear() {
        shakeCount = 0;
        System.gc();
    }


    public void writeDataToDevice(byte[] value) {
        writeRXCharacteristic(value);
    }

    /**
     * 向RX特征写入数据
     */
    private void writeRXCharacteristic(byte[] value) {
        // Each write looks up the RX service and characteristic again, so it works only after
        // service discovery on the current client. If any lookup fails, the data is logged and
        // dropped.
        if (mBluetoothGatt == null) {
            System.out.println("writeRXCharacteristic mBluetoothGatt not found!");
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(SampleGattAttributes.RX_SERVICE_UUID);
        if (RxService == null) {
            System.out.println("writeRXCharacteristic Rx service not found!");
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(SampleGattAttributes.RX_CHAR_UUID);
        if (RxChar == null) {
            System.out.println(" Rx charateristic not found!");
            return;
        }
        System.out.println(TAG + "write TXchar - getWriteType=" + RxChar.getWriteType());
        RxChar.setValue(value);
        // writeCharacteristic returns only whether the write was queued; the device's answer
        // arrives in onCharacteristicWrite.
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
        System.out.println(TAG + "write TXchar - status=" + status);
    }

    /**
     * 发送数据到设备有回调
     *
     * @param value 发送数据的字节
     * @return 发送成功返回{@code true}
     */
    public boolean writeDataToDeviceForResult(byte[] value) {
        return writeRXCharacteristicForResult(value);
    }


    /**
     * 将特性的值写入给定的字节数组
     *
     * @param value 发送数据
     * @return 发送成功返回{@code true}
     */
    public boolean writeRXCharacteristicForResult(byte[] value) {
        // Same lookups and write as writeRXCharacteristic, but each failing step returns false to
        // the caller.
        if (mBluetoothGatt == null) {
            System.out.println("writeRXCharacteristic mBluetoothGatt not found!");
            return false;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(SampleGattAttributes.RX_SERVICE_UUID);
        if (RxService == null) {
            System.out.println("writeRXCharacteristic Rx service not found!");
            return false;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(SampleGattAttributes.RX_CHAR_UUID);
        if (RxChar == null) {
            System.out.println(" Rx charateristic not found!");
            return false;
        }
        System.out.println(TAG + "write TXchar - getWriteType=" + RxChar.getWriteType());
        RxChar.setValue(value);
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
        System.out.println(TAG + "write TXchar - status=" + status);
        // true means the write was started, not that the device received it.
        return status;
    }



    /**
     * 判断是否设备如果可以发送/接收数据 发送出现回调
     */
    private void checkCharacterState() {
        // Fires once per connection, when both characteristics were found and the connected device
        // reported a name and address.
        if (bFindTx && bFindRx && bConnectSuccess && !bFindCharacterEnd) {
            bFindCharacterEnd = true;
            Log.i(TAG, "findCharacteristicSuccess");
            aiqiBlueEventListener.findCharacteristicSuccess();
        }
    }

    /**
     * isCharacterWrite is not reset here; only a disconnect clears it.
     */
    private void resetConnectData() {
        bFindRx = false;//是否找到rx
        bFindTx = false;//是否找到tx
        bConnectSuccess = false;//是否连接成功
        bFindCharacterEnd = false;//是否找到特征
    }
}
