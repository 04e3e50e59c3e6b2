/*
 * Stand-in for the Airoha firmware update manager (com.airoha.libfota), which no registry serves.
 * The vendor's update protocol is not rebuilt: this finds the update service on the link, keeps
 * the image it is given, and writes it in MTU-sized chunks to the service's command
 * characteristic, one chunk a main-thread turn, reporting the share of bytes sent.
 */
package com.airoha.libfota.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.airoha.btdlib.core.AirohaLink;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

public class AirohaOtaMgr {
    private static final UUID SERVICE_UUID = UUID.fromString("4169726F-6861-4446-5553-657276696365");
    private static final UUID COMMAND_UUID = UUID.fromString("4169726F-6861-4446-5543-6F6D6D616E64");
    private static final byte COMMAND_READ_STATUS = 1;
    private static final byte COMMAND_APPLY = 9;
    /**
     * The ATT header takes 3 bytes of each MTU.
     */
    private static final int ATT_HEADER = 3;

    private final AirohaLink mLink;
    private final OnAirohaOtaEventListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private byte[] mImage;
    private int mSent;
    private boolean mRunning;

    public AirohaOtaMgr(AirohaLink link, OnAirohaOtaEventListener listener) {
        mLink = link;
        mListener = listener;
    }

    private BluetoothGattCharacteristic getCommand() {
        BluetoothGatt gatt = mLink.getBluetoothGatt();
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(COMMAND_UUID);
    }

    public void startService() {
        if (getCommand() != null) {
            mListener.OnOtaFindSuccess(true);
        } else {
            mListener.OnOtaServiceNotFound();
        }
    }

    public void setOtaBinFileName(String path) {
        try {
            mImage = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            mImage = null;
        }
    }

    public void setOtaBinFileRaw(byte[] raw) {
        mImage = raw;
    }

    public void startFota() {
        if (mImage == null || mImage.length == 0) {
            mListener.OnBinFileParseException();
            return;
        }
        BluetoothGattCharacteristic command = getCommand();
        if (command == null) {
            mListener.OnStatusError((byte) -1, "update service not found");
            return;
        }
        mSent = 0;
        mRunning = true;
        sendNextChunk(command, mImage);
    }

    private void sendNextChunk(final BluetoothGattCharacteristic command, final byte[] image) {
        if (!mRunning) {
            return;
        }
        int size = Math.min(mLink.getMtu() - ATT_HEADER, image.length - mSent);
        mLink.addWriteCharacteristicTask(command, Arrays.copyOfRange(image, mSent, mSent + size));
        mSent += size;
        mListener.OnUpdateProgrammingProgress((float) mSent / image.length);
        if (mSent < image.length) {
            mHandler.post(() -> sendNextChunk(command, image));
        } else {
            mRunning = false;
            mListener.OnWorkingAreaChanged();
        }
    }

    public void applyNewFw() {
        write(COMMAND_APPLY);
    }

    public void readStatus() {
        write(COMMAND_READ_STATUS);
    }

    private void write(byte commandCode) {
        BluetoothGattCharacteristic command = getCommand();
        if (command != null) {
            mLink.addWriteCharacteristicTask(command, new byte[]{commandCode});
        }
    }

    /**
     * The link is gone: an update on its way stops, and fails.
     */
    public void resetData() {
        if (mRunning) {
            mRunning = false;
            mListener.OnStatusError((byte) -1, "link lost");
        }
        mSent = 0;
    }
}
