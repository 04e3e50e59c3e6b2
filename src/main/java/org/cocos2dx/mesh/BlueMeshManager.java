/*
 * Runs a phone's side of a Bluetooth LE mesh network. It scans for unprovisioned nodes, connects
 * over one AirohaLink, provisions and configures nodes, sends vendor messages and drives firmware
 * updates. The link is shared by two characteristic managers ("AIQI" and "RESET"), an
 * AirohaMeshMgr and an AirohaOtaMgr, and all of them report back to this object through the
 * listener interfaces it implements. Most events go on to the one IMeshEventListener given to
 * setMeshEventListener. The singleton, the link, the adapter, the scan maps and the discovery
 * flags are static, and both disconnect paths reset them. Model binding walks mMeshModels, so a
 * composition reply must arrive before bindModel is called.
 */
package org.cocos2dx.mesh;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.airoha.btdlib.core.AirohaLink;
import com.airoha.btdlib.core.GattStateListener;
import com.airoha.libfota.core.AirohaOtaMgr;
import com.airoha.libfota.core.OnAirohaOtaEventListener;
import com.airoha.libmesh.core.AirohaMeshMgr;
import com.airoha.libmesh.core.ScanRecord;
import com.airoha.libmesh.listener.MeshProvisionListener;
import com.airoha.libmesh.listener.MeshServiceListener;
import com.airoha.libmeshparam.PROV_INPUT_DATA;
import com.airoha.libmeshparam.model.config.ble_mesh_composition_element_t;
import com.airoha.libmeshparam.model.config.config_client_evt_appkey_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_composition_data_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_app_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_subscription_status_t;
import com.airoha.libmeshparam.prov.ble_mesh_evt_prov_ali_confirmation_device;
import com.airoha.libmeshparam.prov.ble_mesh_evt_prov_ali_response;
import com.airoha.libmeshparam.prov.ble_mesh_prov_capabilities_t;
import com.airoha.libnativemesh.AirohaMesh;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.cpp.ClearData;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.sdk_utils.AiqiMeshConfigurationModelListener;

/**
 * Only one instance is meant to exist, and it is reached through getInstance. startScan and
 * stopScan hand that instance to the adapter as the scan callback, so onLeScan runs on it.
 */
public class BlueMeshManager extends AiqiNativeMeshListener implements BluetoothAdapter.LeScanCallback, MeshProvisionListener, GattStateListener, MeshServiceListener, OnAirohaOtaEventListener, AiqiMeshCharacteristicListener {


    /**
     * The local element that the vendor model is added to in provData and bindAiqiModel.
     */
    public final  static Short ELEMENT_INDEX = 0;

    private static final String TAG        = BlueMeshManager.class.getSimpleName();
    protected BluetoothLeScanner mBluetoothLeScanner = null;
    protected ServiceConnection mServiceConnection  = null;
    /**
     * Passed as the packet size to OTAManager.OTA in BinPathOTA. The MTU callbacks below leave it
     * unchanged.
     */
    public int              mMTU                = 23;
    /**
     * Gates inviteStartProvision. An invite sets START_INVITE, and only disconnect or
     * onGattDisconnected set it back to IDLE.
     */
    private enum ProvState
    {
        PROV_STATE_IDLE,
        PROV_STATE_START_INVITE,
        PROV_STATE_DONE,
    };



    private static String mAddress;
    private  static  ProvState mProvState=ProvState.PROV_STATE_IDLE;
    public static int REQUEST_PERMISSION_ACCESS_LOCATION = 0x01;
    private static ClearData mClearData;
    private static Context            mContext          = null;

    private static MeshManager      mMeshManager            = null;
    /**
     * Created on the first getInstance(Context) call. Until then getInstance() returns null and
     * stopScan passes null to the adapter.
     */
    private static BlueMeshManager _aiqiMeshManager       = null;
    private        boolean          mIsMeshInitDone        = false;
    private static IMeshEventListener mBlueEventListener    = null;
    private static BluetoothAdapter mBluetoothAdapter      = null;
    /**
     * Scanned devices keyed by Bluetooth address. onLeScan uses it to tell first sightings from
     * repeats.
     */
    private static Map<String, BluetoothDevice> mSearchDevices = new HashMap<>();
    private static AirohaLink mAirohaLink                   = null;
    static AiqiMeshCharacteristicMgr          mAiqiMgr = null;
    /**
     * Set when the proxy service is found. It is cleared together with isFindOta by disconnect and
     * by onGattDisconnected.
     */
    private static boolean                      isFindProxy         = false;
    private static boolean                      isFindOta           = false;
    private static AirohaOtaMgr                 mAirohaOtaMgr       ;
    private static AirohaMeshMgr                mAirohaMeshMgr      ;
    private static AiqiMeshConfigurationModelListener mMeshConfigurationModelListener;
    private static AiqiNativeMeshListenerMgr    mAiqiNativeMeshListenerMgr=null;
    /**
     * Its writes are used only by provData with flag 4. The AIQI manager carries every other raw
     * write.
     */
    private AiqiMeshCharacteristicMgr           mResetMgr;
    config_client_evt_composition_data_status_t mCompositionData;
    /**
     * Rebuilt by OnMeshConfigCompositionReceived. It is read in order by the bindModel chain.
     */
    ArrayList<MeshUtils.MODEL_INFO>             mMeshModels;
    /**
     * Holds one entry per unprovisioned device that onLeScan first sees advertising the
     * provisioning service.
     */
    public List<AiqiMeshDeviceInfo>             mDevices            = new ArrayList<>();
    /**
     * Set by startScan. When false, onLeScan only logs new devices.
     */
    boolean isMeshFlag                                        =false;

    String deviceName                                         ="";
    /**
     * tx_op is the opcode of every outgoing vendor message. Both opcodes are registered when the
     * vendor model is added.
     */
    byte   tx_op                                              = (byte) 0xC1;
    byte   rx_op                                              = (byte) 0xC2;

    short companyId                                           =(short) 0x0094;

    /**
     * MeshManager.init casts the context to AppActivity, so any other Context type throws here.
     * The link must exist before the two characteristic managers and the mesh and OTA managers are
     * built on it. Every construction overwrites the static fields.
     */
    public BlueMeshManager(Context context) {
        MeshManager.init((AppActivity)context);
        mAirohaLink = new AirohaLink(context);
        mAiqiMgr = new AiqiMeshCharacteristicMgr("AIQI",this);
        mAiqiMgr.init(mAirohaLink);
        mContext = context;
        mResetMgr = AiqiMeshCharacteristicMgr.create("RESET", this);
        mResetMgr.init(mAirohaLink);
        mAirohaLink.addGattStateListener(TAG, this);
        mAirohaMeshMgr = new AirohaMeshMgr(mAirohaLink, this, this, this);
        mAirohaOtaMgr = new AirohaOtaMgr(mAirohaLink, this);
        mMeshConfigurationModelListener = new AiqiMeshConfigurationModelListener();
        mMeshModels = new ArrayList<>();


    }

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore the argument.
     */
    public static  BlueMeshManager getInstance(Context context){
        if(null == _aiqiMeshManager){
            _aiqiMeshManager = new BlueMeshManager(context);
        }
        return  _aiqiMeshManager;
    }

    public static  BlueMeshManager getInstance(){
        return  _aiqiMeshManager;
    }


    // Init Mesh
    public void initMesh(int channel)
    {
        MeshManager.initMesh(channel);
    }

    // connect
    public static void connect(String address){
        Log.d(TAG, "connect1");
        // Scanning is stopped before the GATT connection is opened, and the target address is
        // remembered in mAddress.
        stopScan();
        mAirohaLink.connect(address);
        mAddress = address;
        Log.d(TAG, "connect2");
    }

    // disconnect
    public static  void disconnect(){
        // Resetting mProvState lets the next inviteStartProvision go through. Without it, an
        // invite that never finished would block all later ones.
        isFindProxy         = false;
        isFindOta           = false;
        mProvState          =ProvState.PROV_STATE_IDLE;
        mAirohaLink.disconnect();
        mAiqiMgr.clear();
    }

    public void setMeshEventListener(IMeshEventListener listener){
        mBlueEventListener  = listener;
    }

    public int getOnebotProvisionerAddr(){
        SharedPreferences preferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Returns -1 when no address has ever been stored.
        return preferences.getInt("OnebotProvisionerAddr",-1);
    }
    public void setOnebotProvisionerAddr(int address){
        SharedPreferences.Editor editor = mContext.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putInt("OnebotProvisionerAddr", address);
        // commit writes synchronously, so a getOnebotProvisionerAddr right after this call sees
        // the new value.
        editor.commit();
    }

    public boolean initBle(){
        BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Returns false on a device with no Bluetooth adapter. startScan and stopScan then do
        // nothing.
        return mBluetoothAdapter != null;
    }

    public void startScan(String name, boolean isMesh)
    {
        if(null == mBluetoothAdapter){
            return ;
        }

        this.deviceName = name;
        this.isMeshFlag = isMesh;
        // Results arrive in onLeScan, where isMeshFlag chooses the filtering.
        mBluetoothAdapter.startLeScan(_aiqiMeshManager);
    }

    public static void stopScan(){
        if(null == mBluetoothAdapter){
            return ;
        }
        mBluetoothAdapter.stopLeScan(_aiqiMeshManager);
    }

    public void BluetoothDisEnable(){
        if(null == mBluetoothAdapter) {
            // Despite its name, the method fetches the adapter if needed and then asks the adapter
            // to turn Bluetooth on.
            initBle();
        }
        mBluetoothAdapter.enable();
    }

    public boolean isBluetoothEnable(){
        return  (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled());
    }

    public static boolean checkPermission()
    {
        // Returns true only when location permission is granted (or the SDK is below M), an
        // adapter exists and Bluetooth is on. Otherwise it starts the permission request or the
        // enabling and returns false, so the caller has to check again later. The permission
        // request needs mContext to be an Activity.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_ACCESS_LOCATION);
            return false;
        }

        if (mBluetoothAdapter == null) return false;

        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            return false;
        }

        return true;
    }

    public void sendMeshBytes(byte[] datas){
        // Raw bytes go straight to the AIQI characteristic and skip mesh encoding.
        mAiqiMgr.writeData(datas);
    }

    public void sendMeshControlBytes(int  group_addr ,byte[] datas){
        MeshManager.convertPacket(group_addr,datas);
    }

    public void writeMeshData(byte[] datas){
        mAiqiMgr.writeMeshData(datas);
    }

    public void writeUpdateAB1611Data(byte[] datas){
        mAiqiMgr.writeUpdateAB1611Data(datas);
    }

    public void meshAddDevKey(byte[] data, int address){
        MeshManager.addProxy(data,address);
    }



    public void onReceiveMeshBlue(byte[] data){
        MeshManager.receivePacket(data);
    }

    public void onReceiveUpdateAB1611(byte[] data){
        OTAManager.receivePacket(data);
    }
    public void BinPathOTA(String path)
    {
        OTAManager.OTA(path,mMTU);
    }

    /**
     * These forwarders need setMeshEventListener to have been called first, because
     * mBlueEventListener starts out null.
     */
    public void onOTAError() {
        mBlueEventListener.onOTAError();
    }

    public void onOTAComplete() {
        mBlueEventListener.onOTAComplete();
    }

    public void onOTAPercent(float percent) {
        mBlueEventListener.onOTAPercent(percent);
    }

    public  void onMeshDeviceDisconnect(){
        mBlueEventListener.onMeshDeviceDisconnected();
    }

    public  void onMeshPacketReceive(int address, byte[] data){
        mBlueEventListener.onMeshPacketReceive(address, data);
    }

    public  void onMeshGroupsReceive(int requestAddr, short[] groups){
        mBlueEventListener.onMeshGroupsReceive(requestAddr, groups);
    }

    public void inviteStartProvision(String deviceName,byte[] deviceUuid, short unicast_addr){

        // Provisioning uses net key index 0, the network key from MeshUtils, the chosen unicast
        // address, and flags and IV index of 0.
        PROV_INPUT_DATA prov_data = new PROV_INPUT_DATA();
        prov_data.netkey_index = 0;
        prov_data.netkey = MeshUtils.NET_KEY;
        prov_data.address = unicast_addr;
        prov_data.flags = 0;
        prov_data.iv_index = 0;

        Log.d(TAG, "mProvState:" + mProvState);
        // Once an invite has started, repeat calls are ignored until a disconnect resets
        // mProvState. This keeps one provisioning from being started twice.
        if (mProvState != ProvState.PROV_STATE_START_INVITE)
        {
            mProvState = ProvState.PROV_STATE_START_INVITE;

            Log.d(TAG, "inviteStartProvision" + deviceUuid + "unicastAddr:"+unicast_addr);
            mAirohaMeshMgr.getMeshProvision().inviteStartProvision(deviceUuid, prov_data);
        }
    }
    /**
     * Holds -1 until addVendorModel returns a handle. provData and bindAiqiModel both replace it
     * with a fresh handle.
     */
    private short mVendorModelHandle = -1;

    /**
     * flag 1 registers and binds the vendor model and then sends data to unicastAddr as a vendor
     * message. Flag 3 writes data to the AIQI characteristic and flag 4 to the RESET one. Any
     * other flag does nothing.
     */
    public void provData(int flag,short unicastAddr, byte[] data)
    {


        switch (flag) {
            case 1: //Vendor Client
                byte[] opcodes = new byte[2];
                opcodes[0] = tx_op;
                opcodes[1] = rx_op;
                mVendorModelHandle = mAirohaMeshMgr.getMeshVendorModel().addVendorModel(ELEMENT_INDEX, companyId, opcodes);
                Log.d(TAG, "add vendor model");

                // 0x0123 is the same app index that addAppKey registers and bindModel binds.
                int ret = mAirohaMeshMgr.getMeshConfig().bindModelApp(mVendorModelHandle, (short) 0x0123);
                if (ret != 0) {
                    Log.d(TAG, "Failed to meshBindModelApp, ret =" + ret);
                    // If the bind fails, the method returns before the vendor message, so nothing
                    // reaches the node.
                    return;
                }
                Log.d(TAG, "meshBindModelApp OK");

                Log.d(TAG, "data" + MeshUtils.bytesToHexString(data));
                // The length is narrowed to short, so data must fit in a short.
                mAirohaMeshMgr.getMeshVendorModel().sendVendorModelMsg(companyId,tx_op,unicastAddr,data,(short)data.length);
                Log.d(TAG, "setEngine:" + MeshUtils.bytesToHexString(data));
                break;
            case 3:
                mAiqiMgr.writeData(data);
                Log.d(TAG, "mAiqiMgr.writeData(data);"+  data);

                break;
            case 4:

                mResetMgr.writeData(data);

                break;
        }
    }

    public int addConfigurationClient() {

        // The listener must be registered before the client is added so that configuration replies
        // are delivered.
        mAirohaMeshMgr.getMeshConfigurationModel().addListener("Manager",mMeshConfigurationModelListener);
        Log.d(TAG, "addConfigurationClient2222");
        int ret = mAirohaMeshMgr.getMeshConfigurationModel().addConfigurationClient((short) 0);
        // Here only a positive result counts as success. getCompositionData, addAppKey and
        // bindModelApp log 0 as success.
        if (ret > 0) {
            Log.d(TAG, "addConfigurationClient OK");
        } else
            Log.d(TAG, "Failed to addConfigurationClient");

        return ret;
    }


    public int getCompositionData(String name, short UnicastAddr) {

        Log.d(TAG, "get_composition_data");
        // Only the request is sent here. The reply arrives in OnMeshConfigCompositionReceived,
        // which fills mMeshModels.
        int ret = mAirohaMeshMgr.getMeshConfigurationModel().getComposition(UnicastAddr);
        if (ret == 0)
            Log.d(TAG, "get_composition_data success");
        else
            Log.d(TAG, "get_composition_data failed");

        return ret;
    }

    public int addAppKey(String name, short address) {
        // The app key from MeshUtils is sent with the arguments 0 and 0x0123. 0x0123 matches the
        // AppIndex used later by bindModel.
        int ret = mAirohaMeshMgr.getMeshConfigurationModel().addConfigAppKey(address, (short) 0, (short) 0x0123, MeshUtils.APP_KEY);
        Log.d(TAG, "add_app_key");
        if (ret != 0)
            Log.d(TAG, "Failed to exec add_app_key: " + ret);
        else
            Log.d(TAG, "add_app_key success");

        return ret;
    }

    public int addDevKey(byte[] key, short address) {
        int ret = mAirohaMeshMgr.getMeshConfig().addDevKey(key, address);
        return ret;
    }

    public int deleteDevKey(short address) {
        // This goes through the native AirohaMesh singleton rather than mAirohaMeshMgr, unlike
        // addDevKey.
        return AirohaMesh.getInstance().deleteDevKey(address);
    }

    public boolean getIsFindOta()
    {
        return isFindOta;
    }

    /**
     * State of the bind walk. It holds the index of the next model in mMeshModels and the node
     * being configured.
     */
    int mBindModelIndex;
    short mBindModelUnAddr;
    String mBindModelAddr;
    public  void bindModel(String address,short setUnicastAddr){
        // Restarts the walk at the first model. mMeshModels must hold at least one entry, or
        // get(0) throws.
        mBindModelIndex = 0;
        mBindModelUnAddr = setUnicastAddr;
        mBindModelAddr = address;
        bindModel();
    }
    private void bindModel() {
        // Binds the model at mBindModelIndex. Each model-app status reply advances the index and
        // calls this again.
        MeshUtils.MODEL_INFO modelInfo = mMeshModels.get(mBindModelIndex);
        bindModelApp(mBindModelAddr, mBindModelUnAddr, modelInfo.mElementID, (short) 0x0123, modelInfo.mModelID);
    }

    public int bindModelApp(String device, short setUnicastAddr, short elementID, short AppIndex, int model) {

        Log.d(TAG, "bind_model_app");
        // The element address is the node's unicast address plus the element index. For example,
        // unicast 0x0010 with element 2 targets 0x0012.
        int ret = mAirohaMeshMgr.getMeshConfigurationModel().bindConfigModelApp(setUnicastAddr, (short) (elementID+setUnicastAddr), AppIndex, model);
        if (ret != 0)
            Log.d(TAG, "Failed to exec bind_model_app  for UnicastAddr:" + MeshUtils.shortToHexString(setUnicastAddr) + ", Model ID: " + MeshUtils.intToHexString(model) + ", ret = " + ret);

        return ret;
    }

    public  int bindAiqiModel(){
        byte[] opcodes = new byte[2];
        opcodes[0] = tx_op;
        opcodes[1] = rx_op;
        // The same vendor model registration and bind as provData flag 1, but here a bind failure
        // is only logged.
        mVendorModelHandle = mAirohaMeshMgr.getMeshVendorModel().addVendorModel(ELEMENT_INDEX, companyId, opcodes);
        Log.d(TAG, "add vendor model");

        int ret = mAirohaMeshMgr.getMeshConfig().bindModelApp(mVendorModelHandle, (short) 0x0123);
        if (ret != 0) {
            Log.d(TAG, "Failed to meshBindModelApp, ret =" + ret);
        } else {
            Log.d(TAG, "meshBindModelApp OK");
        }


        // random provisioner address in the range 20000..32766
        int unicast = (int) (20000 + Math.random() * (32767 - 20000));

        // The provisioner address is set whether or not the bind succeeded, and the bind result is
        // still the return value.
        AirohaMesh.getInstance().setProvisionerAddr((short)unicast);

        return ret;
    }
    public void sendData(short address, byte[] data)
    {
        // drop queued writes so the latest command is not delayed
        if(mAirohaLink.getCharcWriteQueue().size()>1){
            // The queue is cleared only when more than one write is waiting, so a single pending
            // write still goes out.
            mAirohaLink.getCharcWriteQueue().clear();
        }
        mAirohaMeshMgr.getMeshVendorModel().sendVendorModelMsg(companyId,tx_op,address,data,(short)data.length);
        Log.d(TAG, "setEngine:" + MeshUtils.bytesToHexString(data));
    }

    public  void addSubscription(short unicastAddr,short element,short groupAddr){
        Log.d(TAG,"\u6dfb\u52a0\u5206\u7ec4: address: "+unicastAddr +",element: "+element+",sunaddress: "+groupAddr);
        // The same model identifier 0x94002B is used by deleteSubscription, deleteAllSubscription
        // and getVendorModelSubscription.
        mAirohaMeshMgr.getMeshConfigurationModel().addModelSubscription(unicastAddr,element,groupAddr, 0x94002B);
    }

    public  void deleteSubscription(short unicastAddr,short element,short groupAddr){
        mAirohaMeshMgr.getMeshConfigurationModel().deleteModelSubscription(unicastAddr,element,groupAddr,0x94002B);
    }

    public void deleteAllSubscription(short unicastAddr,short element) {
        mAirohaMeshMgr.getMeshConfigurationModel().deleteAllModelSubscription(unicastAddr,element,0x94002B);

    }



    public  void readStatus(){
        if(null!=mAirohaOtaMgr) {
            // Each call starts a new Timer. After a fixed 3000 ms it reports meshSetDatasSuccess
            // on the timer thread, whatever the status read returned.
            mAirohaOtaMgr.readStatus();


            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "setDatasSuccess");
                    mBlueEventListener.meshSetDatasSuccess();
                }
            }, 3000);
        }
    }

    public  void setBinFilePath(String filepath){
        Log.d(TAG,"FilePath = "+ filepath);
        if(null==mAirohaOtaMgr){
            return ;
        }
        // The file name is ignored when the OTA manager has not been created.
        mAirohaOtaMgr.setOtaBinFileName(filepath);
    }

    public void setOtaBinFileRaw(byte[] otaBinFileRaw){
        mAirohaOtaMgr.setOtaBinFileRaw( otaBinFileRaw);
    }
    public  void StartOTAUpdate(){
        if(null==mAirohaOtaMgr){
            return ;
        }
        // Set before startFota so that checkIsOTAing is already true while the update runs. Only
        // onUpdateResult clears it.
        isOTAing = true;
        mAirohaOtaMgr.startFota();
    }

    public void doApply() {
        if(null==mAirohaOtaMgr){
            return ;
        }
        mAirohaOtaMgr.applyNewFw();
    }

    public  void vibrate(int milliseconds){
        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The int is widened to the long duration that the vibrate call takes.
        vibrator.vibrate(milliseconds);
    }


    public  void getVendorModelSubscription(short unicastAddr){
        // unicastAddr is passed as both address arguments.
        mAirohaMeshMgr.getMeshConfigurationModel().getVendorModelSubscription ( unicastAddr,unicastAddr ,0x94002B);

    }

    public  void meshDestroy(){
        MeshManager.destroy();
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // For example, a node seen three times gives one mDevices entry. The second and third
        // sightings only refresh its BluetoothDevice in mSearchDevices.
        String address = device.getAddress();
        Log.d("onLeScan", "find device:  " + address);
        // An address already in mSearchDevices only has its stored BluetoothDevice replaced. It is
        // not added to mDevices again.
        if(mSearchDevices.containsKey(device.getAddress())) {
            if(Build.VERSION.SDK_INT>=24){
                // Map.replace exists from API 24. The remove-then-put branch has the same effect
                // on older releases.
                mSearchDevices.replace(device.getAddress(),device);
            }else{
                mSearchDevices.remove(device.getAddress());
                mSearchDevices.put(device.getAddress(),device);
            }
            Log.d("onLeScan", "find equals device:  " + address);
            Log.d("onLeScan", "find equals device onUpdateRssi");
        }  else{
            // A non-mesh scan records nothing, so the device is logged again on every later
            // callback.
            if(!isMeshFlag){
                if(null != device.getName()){

                    Log.d("on leScan", "normalScan:  " + address);
                }else{
                    Log.d("on leScan", "normalScan: null" );
                }
            } else{

                // An empty advertisement cannot carry service UUIDs and is skipped.
                if (scanRecord.length == 0)
                    return;
                ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord);
                List<ParcelUuid> uuids = parsedRecord.getServiceUuids();
                if (uuids != null) {
                    // Only devices whose advertised service UUIDs include this provisioning
                    // service are kept.
                    String uuidServiceProv = "00001827-0000-1000-8000-00805F9B34FB";
                    ParcelUuid serviceProv = new ParcelUuid(UUID.fromString(uuidServiceProv));
                    if (uuids.contains(serviceProv)) {
                        AiqiMeshDeviceInfo device_info = new AiqiMeshDeviceInfo();
                        device_info.deviceName = device.getName();
                        device_info.deviceBdAddr = device.getAddress();
                        device_info.rssi = rssi;

                        byte[] oob_data = parsedRecord.getServiceData(serviceProv);
                        // The service data must hold at least 18 bytes: 16 for the device UUID and
                        // 2 for the OOB information. Shorter data is dropped.
                        if (oob_data == null || oob_data.length < 18)
                            return;

                        // first 16 bytes of the service data are the device UUID
                        byte[] uuid = new byte[16];
                        System.arraycopy(oob_data, 0, uuid, 0, 16);
                        // next two bytes are the OOB information
                        short oob = (short) bytesToInt((byte) 0x00, (byte) 0x00, oob_data[16], oob_data[17]);

                        device_info.uuid = uuid;
                        device_info.oob_info = oob;
                        // The URI hash is always set to a one-byte zero array.
                        device_info.uri_hash = new byte[]{0x00};

                        mDevices.add(device_info);
                        // A device is stored only after passing every check. A filtered-out device
                        // is parsed again on its next advertisement.
                        mSearchDevices.put(address, device);
                        Log.d("onLeScan", "mOnLeScan name = " + device_info.deviceName);
                        Log.d("onLeScan", "find ScanRecord device:  " + address);
                        Log.d("onLeScan", "find ScanRecord device onLeScan ");
                    }
                }
            }

        }
    }



    @Override
    public void OnGattConnected() {
    }

    @Override
    public void onMeshProvisionServiceFound() {
        Log.d("BlueMeshManager", "onMeshProvisionServiceFound");
    }

    @Override
    public void onMeshProxyServiceFound() {
        Log.d("BlueMeshManager", "onMeshProxyServiceFound1");
        // Finding the proxy service starts OTA service discovery, which reports through
        // OnOtaFindSuccess.
        isFindProxy = true;
        mAirohaOtaMgr.startService();

    }

    @Override
    public void OnOtaFindSuccess(boolean success) {
        Log.d("OnOtaFindSuccess", "OnOtaFindSuccess");
        // The AIQI characteristic search starts even when success is false, so onFindService
        // follows either way.
        isFindOta = success;
        mAiqiMgr.startSearchService();
    }
    @Override
    public void OnOtaServiceNotFound() {

    }

    @Override
    public void onMeshProvStateChanged(boolean success, byte[] deviceUuid, short unicastAddr) {
        Log.d(TAG, "address = " + unicastAddr + " deviceKey = " + MeshUtils.bytesToHexString(deviceUuid));
    }

    @Override
    public void OnMeshInitDone() {

        Log.d(TAG, "OnMeshInitDone");
        // The flag is set before the superclass handler runs, so the flag is already true by then.
        mIsMeshInitDone = true;
        super.OnMeshInitDone();
    }


    public   int init()
    {
        return 1;
    }

    @Override
    public void onNewMtu(int mtu) {

    }

    @Override
    public void onRequestMtuChangeStatus(boolean status) {

    }

    @Override
    public void OnNewMtu(int mtu) {

    }

    @Override
    public void OnRequestMtuChangeStatus(boolean status) {

    }

    @Override
    public void OnWorkingAreaStatus(String str1, String str2, boolean bool1, String str3, boolean bool2) {
        Log.d(TAG, "OnWorkingAreaStatus");

    }

    @Override
    public void OnUpdateProgrammingProgress(float progress) {

        // Progress goes straight to the listener. Completion and failure go through onUpdateResult
        // instead.
        mBlueEventListener.meshUpdateProgress(progress);
    }

    @Override
    public void OnWorkingAreaChanged() {
        // A working-area change is the one success outcome. The boot-code, code-area, disabled,
        // parse, retry and status failures all report false.
        onUpdateResult(true);
    }

    @Override
    public void OnHandleBootCodeNotMatching() {
        Log.d(TAG, "Boot Code Not Matching");
        onUpdateResult(false);
    }

    @Override
    public void OnHandleCodeAreaAddrNotMatching() {
        Log.d(TAG, "Code Area Address Not Matching");
        onUpdateResult(false);
    }

    @Override
    public void OnHandleOtaDisabled(byte error_code) {
        onUpdateResult(false);

        // Integer.toHexString sign-extends the byte. For example, error code (byte)0x80 prints as
        // ffffff80.
        Log.d(TAG,  String.format("ERROR_CODE 0x%s. %s",
                Integer.toHexString(error_code), "OTA function is disabled on the target device"));
    }

    @Override
    public void OnBinFileParseException() {
        Log.d(TAG, "BIN info can't be parsed correctly");
        onUpdateResult(false);
    }

    @Override
    public void OnReportProgramThroughput(float KBs) {

        // KBs is rounded to one decimal, so 12.345 logs as 12.3.
        String f = String.format("%.1f", KBs);
        Log.d(TAG, String.format("throughput: %s kB/s", f));
    }

    @Override
    public void OnBatteryLevel(int percentage) {
        // %% prints a literal percent sign, so 80 logs as "80 %".
        Log.d(TAG,  String.format("%d %%", percentage));
    }

    @Override
    public void OnRetryFailed() {

        Log.d(TAG,  "OnRetryFailed");
        onUpdateResult(false);
    }

    @Override
    public void OnStatusError(byte error_code, String message) {
        onUpdateResult(false);

        Log.d(TAG,  String.format("ERROR_CODE 0x%s. %s", Integer.toHexString(error_code), message));
    }

    @Override
    public void OnGattDisconnected() {
        Log.d(TAG, "BluetoothGatt Disiconnected 2");

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onFindService(String name, boolean isConnect) {
        Log.d(TAG, "Find mesh uuid = " + name);

        // Only the manager named "AIQI" in the constructor reports characteristic success to the
        // listener, and only when its search found the characteristics.
        if(name.equals("AIQI") && isConnect) {
            mBlueEventListener.meshFindCharacteristicSuccess();

        }
    }

    @Override
    public void onReadData(String name, byte[] bytes) {
        // The manager's name is not checked, so bytes from the RESET manager reach the listener
        // the same way as AIQI bytes.
        mBlueEventListener.meshBytesReceived(bytes);
    }


    /**
     * Joins four bytes big-endian after lifting each negative byte into 0..255 by adding 256. For
     * example, (0, 0, 0x01, (byte)0x80) gives 0x0180, which is 384. A data0 of 0x80 or above makes
     * the result negative.
     */
    public static int bytesToInt(byte data0, byte data1, byte data2, byte data3) {
        int s0 = data0 < 0 ? data0 + 256 : data0;
        int s1 = data1 < 0 ? data1 + 256 : data1;
        int s2 = data2 < 0 ? data2 + 256 : data2;
        int s3 = data3 < 0 ? data3 + 256 : data3;
        return (s0 << 24 | s1 << 16 | s2 << 8 | s3);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "onCharacteristicChanged");
    }

    @Override
    public void onMeshProvCapReceived(ble_mesh_prov_capabilities_t capObj) {

    }

    @Override
    public void onMeshUdFound(BluetoothDevice device, int rssi, byte[] uuid, short oobInfo, byte[] uriHash) {

    }

    @Override
    public void onMeshAliProvisioningConfirmationDevice(ble_mesh_evt_prov_ali_confirmation_device confirmation) {

    }

    @Override
    public void onMeshAliProvisioningResponse(ble_mesh_evt_prov_ali_response response) {

    }



    /**
     * True from StartOTAUpdate until the update's result is handed on to JS.
     */
    private boolean isOTAing = false;

    public boolean checkIsOTAing() {
        return isOTAing;
    }

    private void onUpdateResult(boolean success) {
        // Cleared before the listener is called, so checkIsOTAing already returns false inside
        // meshUpdateResult.
        isOTAing = false;
        mBlueEventListener.meshUpdateResult(success);
    }

    @Override
    public void OnMeshConfigCompositionReceived(config_client_evt_composition_data_status_t compositionObj) {
        mCompositionData = compositionObj;
        // The list is rebuilt from scratch, so models from an earlier node are not bound to this
        // one.
        mMeshModels.clear();
        short i = 0;
        String Log_str = "CONFIG_COMPOSITION_RECEIVED: ";
        // i counts elements from 0 and becomes each model's element index. Within an element, SIG
        // models come before vendor models, and that is the order the bind walk follows.
        for (ble_mesh_composition_element_t element : compositionObj.composition_data.elements) {
            int j;
            for (j=0; j<element.Sig_models.length; j++)
            {
                // The mask keeps the SIG model id to 16 bits, so a value such as 0x8000 is not
                // sign-extended to 0xFFFF8000.
                MeshUtils.MODEL_INFO modelInfo = new MeshUtils.MODEL_INFO(i, element.Sig_models[j] & 0xffff);
                mMeshModels.add(modelInfo);
                Log_str += "\nelemetID = " + modelInfo.mHexElementID + ", sig_modelID = " + modelInfo.mHexModelID;
            }

            for (j=0; j<element.vendor_models.length; j++)
            {
                MeshUtils.MODEL_INFO modelInfo = new MeshUtils.MODEL_INFO(i, element.vendor_models[j]);
                mMeshModels.add(modelInfo);
                Log_str += "\nelemetID = " + modelInfo.mHexElementID + ", vendor_modelID = " + modelInfo.mHexModelID;
            }
            i++;
        }
        Log.d(TAG, Log_str);
    }

    @Override
    public void OnMeshConfigAppKeyStatusReceived(config_client_evt_appkey_status_t appkeyStatusObj) {
        Log.d(TAG, "onMeshConfigAppKeyStatusReceived status : " + appkeyStatusObj.status);
        Log.d(TAG, "onMeshConfigAppKeyStatusReceived netkey : " + appkeyStatusObj.netkey_index);
        Log.d(TAG, "onMeshConfigAppKeyStatusReceived appkey : " + appkeyStatusObj.appkey_index);

    }

    @Override
    public void OnMeshConfigModelAppStatusReceived(config_client_evt_model_app_status_t model_app_statusObj) {
        //finish bind models
        mBindModelIndex ++;
        // The index moves on at every status reply, whatever its status. With three models, the
        // first is bound by bindModel(String, short), replies one and two bind models two and
        // three, and reply three takes the index to 3 and ends the walk.
        if (mBindModelIndex < mMeshModels.size())
            bindModel();

    }

    @Override
    public void OnMeshConfigSubscriptionStatusReceived(
            config_client_evt_model_subscription_status_t modelSubscriptionStatusObj) {

        Log.d(TAG, "OnMeshConfigSubscriptionStatusReceived");
        // The TypeToken gives Gson the exact type to serialize, and the JSON is used only for
        // logging.
        Type evtCps = new TypeToken<config_client_evt_model_subscription_status_t>(){}.getType();
        Log.d(TAG, "onMeshConfigSubscriptionStatusReceived: " + new Gson().toJson(modelSubscriptionStatusObj, evtCps));

    }


    @Override
    public void onGattConnected(BluetoothGatt gatt) {
        Log.d(TAG, "connect device");
    }

    @Override
    public void onGattDisconnected(BluetoothGatt gatt) {
        Log.d(TAG, "BluetoothGatt Disiconnected");
        // Does the same resets as disconnect and also resets the OTA manager's data. It does not
        // notify the listener.
        isFindProxy = false;
        isFindOta = false;
        mProvState = ProvState.PROV_STATE_IDLE;
        mAiqiMgr.clear();
        mAirohaOtaMgr.resetData();
    }

}
