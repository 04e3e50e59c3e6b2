/*
 * Static entry points that hand each call straight to the BlueMeshManager singleton, fetched again
 * with getInstance on every call. Arguments pass through unchanged, and int and boolean results
 * come back exactly as the manager returns them. Only init does more than one step.
 */
package org.cocos2dx.mesh;

public class BlueMeshUtils {


    /**
     * Calls initBle first and discards its boolean, then returns the int from the manager's init.
     * A caller that needs the BLE result can call initBle on its own.
     */
    public static int init() {
        BlueMeshManager.getInstance().initBle();
        return BlueMeshManager.getInstance().init();
    }

    /**
     * Returns the manager's initBle result without the init step.
     */
    public static boolean initBle() {
        return BlueMeshManager.getInstance().initBle();
    }

    public static boolean checkPermission() {
        return BlueMeshManager.getInstance().checkPermission();
    }

    public static void startScan(String name, boolean isMesh) {
        BlueMeshManager.getInstance().startScan(name, isMesh);
    }

    public static void stopScan() {
        BlueMeshManager.getInstance().stopScan();
    }

    public static void connect(String address) {
        BlueMeshManager.getInstance().connect(address);
    }

    public static void disconnect() {
        BlueMeshManager.getInstance().disconnect();
    }

    /**
     * The name, UUID and unicast address are passed through unchanged to the manager.
     */
    public static void inviteStartProvision(String deviceName, byte[] deviceUuid, short unicastAddr) {
        BlueMeshManager.getInstance().inviteStartProvision(deviceName, deviceUuid, unicastAddr);
    }

    /**
     * The int comes straight from the manager; nothing here reads or checks it.
     */
    public static int getCompositionData(String name, short unicastAddr) {
        return BlueMeshManager.getInstance().getCompositionData(name, unicastAddr);
    }

    public static int addAppKey(String name, short address) {
        return BlueMeshManager.getInstance().addAppKey(name, address);
    }

    public static void bindModel(String address, short unicastAddr) {
        BlueMeshManager.getInstance().bindModel(address, unicastAddr);
    }

    public static int bindAiqiModel() {
        return BlueMeshManager.getInstance().bindAiqiModel();
    }

    public static void sendData(short address, byte[] data) {
        BlueMeshManager.getInstance().sendData(address, data);
    }

    public static int addDevKey(byte[] devKey, short unicastAddress) {
        return BlueMeshManager.getInstance().addDevKey(devKey, unicastAddress);
    }

    public static int deleteDevKey(short unicastAddress) {
        return BlueMeshManager.getInstance().deleteDevKey(unicastAddress);
    }

    /**
     * flag, unicast address and data reach the manager's provData as given.
     */
    public static void provData(int flag, short unicastAddr, byte[] data) {
        BlueMeshManager.getInstance().provData(flag, unicastAddr, data);
    }

    public static void addSubscription(short address, short elementAddress, short groupAddress) {
        BlueMeshManager.getInstance().addSubscription(address, elementAddress, groupAddress);
    }

    public static void deleteSubscription(short address, short elementAddress, short groupAddress) {
        BlueMeshManager.getInstance().deleteSubscription(address, elementAddress, groupAddress);
    }

    public static void deleteAllSubscription(short address, short elementAddress) {
        BlueMeshManager.getInstance().deleteAllSubscription(address, elementAddress);
    }

    public static void readStatus() {
        BlueMeshManager.getInstance().readStatus();
    }

    /**
     * setBinFilePath and setOtaBinFileRaw only pass their argument on, while StartOTAUpdate and
     * doApply take none, so any file must be set through these before StartOTAUpdate is called.
     */
    public static void setBinFilePath(String path){
        BlueMeshManager.getInstance().setBinFilePath(path);
    }
    public static void setOtaBinFileRaw(byte[] fileRaw){
        BlueMeshManager.getInstance().setOtaBinFileRaw(fileRaw);
    }

    public static void StartOTAUpdate(){
        BlueMeshManager.getInstance().StartOTAUpdate();
    }
    public static void doApply(){
        BlueMeshManager.getInstance().doApply();
    }

    public static void vibrate(int milliseconds){
        BlueMeshManager.getInstance().vibrate(milliseconds);
    }

    public static int addConfigurationClient(){
        return BlueMeshManager.getInstance().addConfigurationClient();
    }

    /**
     * Forwards to the manager's meshDestroy with no checks here.
     */
    public static void meshDestroy(){
        BlueMeshManager.getInstance().meshDestroy();
    }

    //checkIsOTAing
    public static boolean checkIsOTAing(){
        // Returns the manager's boolean as is.
        return BlueMeshManager.getInstance().checkIsOTAing();
    }

    public static void getVendorModelSubscription(short address){
        BlueMeshManager.getInstance().getVendorModelSubscription(address);
    }


}
