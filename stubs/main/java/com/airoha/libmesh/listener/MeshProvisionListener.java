/*
 * Stand-in for the Airoha mesh SDK provisioning listener, which no registry serves.
 */
package com.airoha.libmesh.listener;

import android.bluetooth.BluetoothDevice;

import com.airoha.libmeshparam.prov.ble_mesh_evt_prov_ali_confirmation_device;
import com.airoha.libmeshparam.prov.ble_mesh_evt_prov_ali_response;
import com.airoha.libmeshparam.prov.ble_mesh_prov_capabilities_t;

public interface MeshProvisionListener {
    void onMeshProvCapReceived(ble_mesh_prov_capabilities_t capabilities);

    void onMeshUdFound(BluetoothDevice device, int rssi, byte[] uuid, short oobInfo, byte[] uriHash);

    void onMeshAliProvisioningConfirmationDevice(ble_mesh_evt_prov_ali_confirmation_device confirmation);

    void onMeshAliProvisioningResponse(ble_mesh_evt_prov_ali_response response);

    void onMeshProvStateChanged(boolean success, byte[] deviceUuid, short unicastAddr);
}
