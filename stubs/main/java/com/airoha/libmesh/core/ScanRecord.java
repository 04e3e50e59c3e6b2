/*
 * Stand-in for the Airoha mesh SDK's advertisement parser, which no registry serves: it hands on
 * to Android's own ScanRecord.
 */
package com.airoha.libmesh.core;

import android.os.ParcelUuid;

import java.util.List;

public class ScanRecord {
    private final android.bluetooth.le.ScanRecord record;

    private ScanRecord(android.bluetooth.le.ScanRecord record) {
        this.record = record;
    }

    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        return new ScanRecord(android.bluetooth.le.ScanRecord.parseFromBytes(scanRecord));
    }

    public List<ParcelUuid> getServiceUuids() {
        return record.getServiceUuids();
    }

    public byte[] getServiceData(ParcelUuid serviceUuid) {
        return record.getServiceData(serviceUuid);
    }
}
