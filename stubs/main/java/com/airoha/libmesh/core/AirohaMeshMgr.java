/*
 * Stand-in for the Airoha mesh SDK's older manager (com.airoha.libmesh), which no registry serves.
 * It runs on the same plain stack as AirohaMesh, whose listeners it joins: messages go out and
 * statuses come back there. It finds the provisioning (0x1827) and proxy (0x1828) services on the
 * link. Provisioning itself, a key exchange with the device, is not rebuilt: the node's address
 * is reported as given.
 */
package com.airoha.libmesh.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.airoha.btdlib.core.AirohaLink;
import com.airoha.btdlib.core.GattStateListener;
import com.airoha.libmesh.listener.MeshConfigurationModelListener;
import com.airoha.libmesh.listener.MeshProvisionListener;
import com.airoha.libmesh.listener.MeshServiceListener;
import com.airoha.libmeshparam.AirohaNativeMeshListener;
import com.airoha.libmeshparam.PROV_INPUT_DATA;
import com.airoha.libnativemesh.AirohaMesh;

import java.util.UUID;

public class AirohaMeshMgr {
    private static final UUID MESH_PROVISIONING_SERVICE = UUID.fromString("00001827-0000-1000-8000-00805f9b34fb");
    private static final UUID MESH_PROXY_SERVICE = UUID.fromString("00001828-0000-1000-8000-00805f9b34fb");

    private final MeshProvisionListener mProvisionListener;

    public AirohaMeshMgr(AirohaLink link, AirohaNativeMeshListener meshListener,
                         final MeshServiceListener serviceListener, MeshProvisionListener provisionListener) {
        mProvisionListener = provisionListener;
        AirohaMesh.getInstance().addListener(meshListener);
        link.addGattStateListener("AirohaMeshMgr", new GattStateListener() {
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (gatt.getService(MESH_PROVISIONING_SERVICE) != null) {
                    serviceListener.onMeshProvisionServiceFound();
                }
                if (gatt.getService(MESH_PROXY_SERVICE) != null) {
                    serviceListener.onMeshProxyServiceFound();
                }
            }

            @Override
            public void onRequestMtuChangeStatus(boolean result) {
            }

            @Override
            public void onNewMtu(int newMtu) {
            }

            @Override
            public void onGattConnected(BluetoothGatt gatt) {
            }

            @Override
            public void onGattDisconnected(BluetoothGatt gatt) {
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            }
        });
    }

    // The SDK splits its calls among four parts; here one object serves them all.
    public AirohaMeshMgr getMeshProvision() {
        return this;
    }

    public AirohaMeshMgr getMeshConfig() {
        return this;
    }

    public AirohaMeshMgr getMeshVendorModel() {
        return this;
    }

    public AirohaMeshMgr getMeshConfigurationModel() {
        return this;
    }

    public void inviteStartProvision(byte[] deviceUuid, PROV_INPUT_DATA provData) {
        mProvisionListener.onMeshProvStateChanged(true, deviceUuid, provData.address);
    }

    public int addDevKey(byte[] devKey, short unicastAddr) {
        return AirohaMesh.getInstance().addDevKey(devKey, unicastAddr);
    }

    public int bindModelApp(short modelHandle, short appKeyIndex) {
        return AirohaMesh.getInstance().bindModelApp(modelHandle, appKeyIndex);
    }

    public short addVendorModel(short elementIndex, short companyId, byte[] opcodes) {
        return AirohaMesh.getInstance().addVendorModel(elementIndex, companyId, opcodes);
    }

    public int sendVendorModelMsg(short companyId, byte opcode, short dst, byte[] data, short length) {
        return AirohaMesh.getInstance().sendVendorMsg(companyId, opcode, dst, data, length);
    }

    public void addListener(String tag, MeshConfigurationModelListener listener) {
        AirohaMesh.getInstance().addConfigurationListener(tag, listener);
    }

    public int addConfigurationClient(short elementIndex) {
        return AirohaMesh.getInstance().addConfigurationClient(elementIndex);
    }

    public int getComposition(short unicastAddr) {
        return AirohaMesh.getInstance().getComposition(unicastAddr);
    }

    public int addConfigAppKey(short unicastAddr, short netKeyIndex, short appKeyIndex, byte[] appKey) {
        return AirohaMesh.getInstance().addConfigAppKey(unicastAddr, netKeyIndex, appKeyIndex, appKey);
    }

    public int bindConfigModelApp(short unicastAddr, short elementAddr, short appKeyIndex, int modelId) {
        return AirohaMesh.getInstance().bindConfigModelApp(unicastAddr, elementAddr, appKeyIndex, modelId);
    }

    public int addModelSubscription(short unicastAddr, short elementAddr, short groupAddr, int modelId) {
        return AirohaMesh.getInstance().addModelSubscription(unicastAddr, elementAddr, groupAddr, modelId);
    }

    public int deleteModelSubscription(short unicastAddr, short elementAddr, short groupAddr, int modelId) {
        return AirohaMesh.getInstance().deleteModelSubscription(unicastAddr, elementAddr, groupAddr, modelId);
    }

    public int deleteAllModelSubscription(short unicastAddr, short elementAddr, int modelId) {
        return AirohaMesh.getInstance().deleteAllModelSubscription(unicastAddr, elementAddr, modelId);
    }

    public int getVendorModelSubscription(short unicastAddr, short elementAddr, int modelId) {
        return AirohaMesh.getInstance().getVendorModelSubscription(unicastAddr, elementAddr, modelId);
    }
}
