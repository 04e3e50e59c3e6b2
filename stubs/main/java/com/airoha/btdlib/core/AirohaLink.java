/*
 * Stand-in for the Airoha SDK's BLE link (com.airoha.btdlib), which no registry serves. A plain
 * GATT client: it connects, discovers the services once connected, and tells every listener
 * added under a tag what happens on the link. Writes wait in a queue and go out one at a time,
 * the next when the one before is confirmed, all on the main thread.
 */
package com.airoha.btdlib.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AirohaLink {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * One queued write: a characteristic's value, or (with a descriptor) a descriptor's.
     */
    private static class WriteTask {
        final BluetoothGattCharacteristic characteristic;
        final BluetoothGattDescriptor descriptor;
        final byte[] data;

        WriteTask(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, byte[] data) {
            this.characteristic = characteristic;
            this.descriptor = descriptor;
            this.data = data;
        }
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, GattStateListener> mListeners = new LinkedHashMap<>();
    private final Queue<WriteTask> mWriteQueue = new ConcurrentLinkedQueue<>();
    private boolean mWriting;
    private BluetoothGatt mGatt;
    private int mMtu = 23;

    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                for (GattStateListener listener : listeners()) {
                    listener.onGattConnected(gatt);
                }
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mWriteQueue.clear();
                mWriting = false;
                for (GattStateListener listener : listeners()) {
                    listener.onGattDisconnected(gatt);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (GattStateListener listener : listeners()) {
                listener.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (GattStateListener listener : listeners()) {
                listener.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mMtu = mtu;
            }
            for (GattStateListener listener : listeners()) {
                listener.onRequestMtuChangeStatus(status == BluetoothGatt.GATT_SUCCESS);
                listener.onNewMtu(mMtu);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            writeDone();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            writeDone();
        }
    };

    public AirohaLink(Context context) {
        mContext = context;
    }

    private synchronized List<GattStateListener> listeners() {
        return new ArrayList<>(mListeners.values());
    }

    public synchronized void addGattStateListener(String tag, GattStateListener listener) {
        mListeners.put(tag, listener);
    }

    public synchronized void removeGattStateListener(String tag) {
        mListeners.remove(tag);
    }

    public boolean connect(String address) {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mGatt != null) {
            mGatt.close();
        }
        mWriteQueue.clear();
        mWriting = false;
        mGatt = manager.getAdapter().getRemoteDevice(address).connectGatt(mContext, false, mCallback);
        return mGatt != null;
    }

    public void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return mGatt;
    }

    public int getMtu() {
        return mMtu;
    }

    /**
     * The writes still waiting; the one on its way is no longer in it.
     */
    public Queue<?> getCharcWriteQueue() {
        return mWriteQueue;
    }

    public void addWriteCharacteristicTask(BluetoothGattCharacteristic characteristic, byte[] data) {
        mWriteQueue.add(new WriteTask(characteristic, null, data));
        mHandler.post(this::writeNext);
    }

    /**
     * Turns notifications on or off here and on the device (its CCCD).
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (mGatt == null || !mGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            mWriteQueue.add(new WriteTask(null, descriptor, enable
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
            mHandler.post(this::writeNext);
        }
        return true;
    }

    private void writeDone() {
        mWriting = false;
        mHandler.post(this::writeNext);
    }

    private void writeNext() {
        while (!mWriting && mGatt != null) {
            WriteTask task = mWriteQueue.poll();
            if (task == null) {
                return;
            }
            mWriting = true;
            boolean started;
            if (task.descriptor != null) {
                task.descriptor.setValue(task.data);
                started = mGatt.writeDescriptor(task.descriptor);
            } else {
                task.characteristic.setValue(task.data);
                started = mGatt.writeCharacteristic(task.characteristic);
            }
            if (!started) {
                mWriting = false;
            }
        }
    }
}
