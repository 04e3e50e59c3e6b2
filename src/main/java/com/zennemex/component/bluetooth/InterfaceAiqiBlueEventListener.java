/*
 * Callbacks through which the Bluetooth helper reports found devices, connection changes, received
 * bytes, numeric link states and readiness.
 */
package com.zennemex.component.bluetooth;

public interface InterfaceAiqiBlueEventListener {
    public void findDevice(String deviceInfo); //发现设备
    public void deviceConnected(String deviceName,String address);//连接成功 ，将设备名称和地址传递过来 发送和接收

    public void deviceDisconnected();//断开连接

    public void bytesReceived(byte[] byteArray);//数据

    public void deviceBluetoothState(int state);
    public void findCharacteristicSuccess();
}
