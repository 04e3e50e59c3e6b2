/*
 * Callbacks for mesh events: update result and progress, packets and group lists keyed by address,
 * characteristic discovery, raw bytes, disconnect, data set, and OTA completion, error and
 * percent.
 */
package org.cocos2dx.mesh;

public interface IMeshEventListener {

    void meshUpdateResult(boolean result);

    void meshUpdateProgress(float progress);

    void onMeshPacketReceive(int addr,byte[] packet);

    void meshFindCharacteristicSuccess();

    void meshBytesReceived(byte[] param);

    void onMeshDeviceDisconnected();

    void meshSetDatasSuccess();

    void onMeshGroupsReceive(int address,short[] groups);

    void onOTAComplete();

    void onOTAError();

    void onOTAPercent(float percent);
}
