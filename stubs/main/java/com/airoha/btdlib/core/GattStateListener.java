/*
 * Stand-in for the Airoha BLE link's listener, which no registry serves.
 */
package com.airoha.btdlib.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattStateListener {
    void onRequestMtuChangeStatus(boolean result);

    void onNewMtu(int newMtu);

    void onGattConnected(BluetoothGatt gatt);

    void onGattDisconnected(BluetoothGatt gatt);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
