/*
 * Stand-in for the Airoha native mesh stack (com.airoha.libnativemesh), which no registry serves.
 * A plain stack with no mesh security: keys, device keys and the provisioner address are kept in
 * memory; each message goes out as one PlainMeshFrame through OnMeshGattDataOut, and each frame
 * given to putGattDataIn is parsed and reported to the listeners.
 */
package com.airoha.libnativemesh;

import com.airoha.libmesh.listener.MeshConfigurationModelListener;
import com.airoha.libmeshparam.AirohaNativeMeshListener;
import com.airoha.libmeshparam.model.ble_mesh_access_message_rx_meta_t;
import com.airoha.libmeshparam.model.ble_mesh_access_message_rx_t;
import com.airoha.libmeshparam.model.config.ble_mesh_composition_data_t;
import com.airoha.libmeshparam.model.config.ble_mesh_composition_element_t;
import com.airoha.libmeshparam.model.config.config_client_evt_appkey_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_composition_data_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_app_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_subscription_list_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_subscription_status_t;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class AirohaMesh {
    private static final int OP_APPKEY_ADD = 0x00;
    private static final int OP_COMPOSITION_STATUS = 0x02;
    private static final int OP_APPKEY_STATUS = 0x8003;
    private static final int OP_COMPOSITION_GET = 0x8008;
    private static final int OP_SUBSCRIPTION_ADD = 0x801B;
    private static final int OP_SUBSCRIPTION_DELETE = 0x801C;
    private static final int OP_SUBSCRIPTION_DELETE_ALL = 0x801D;
    private static final int OP_SUBSCRIPTION_STATUS = 0x801F;
    private static final int OP_VENDOR_SUBSCRIPTION_GET = 0x802B;
    private static final int OP_VENDOR_SUBSCRIPTION_LIST = 0x802C;
    private static final int OP_MODEL_APP_BIND = 0x803D;
    private static final int OP_MODEL_APP_STATUS = 0x803E;
    /**
     * Composition Data page 0: CID, PID, VID, CRPL and Features come before the elements.
     */
    private static final int COMPOSITION_HEADER = 10;

    private static AirohaMesh sInstance;

    private AirohaNativeMeshListener mListener;
    private final List<AirohaNativeMeshListener> mMoreListeners = new CopyOnWriteArrayList<>();
    private final Map<String, MeshConfigurationModelListener> mConfigurationListeners = new LinkedHashMap<>();
    private boolean mInitDone;
    private short mProvisionerAddr = 0x0001;
    private final Map<Short, byte[]> mNetKeys = new HashMap<>();
    private final Map<Short, byte[]> mAppKeys = new HashMap<>();
    private final Map<Short, byte[]> mDevKeys = new HashMap<>();
    private final List<Short> mVendorModels = new ArrayList<>();

    public static synchronized AirohaMesh getInstance() {
        if (sInstance == null) {
            sInstance = new AirohaMesh();
        }
        return sInstance;
    }

    public void setListener(AirohaNativeMeshListener listener) {
        mListener = listener;
    }

    /**
     * Another listener that hears what comes in (AirohaMeshMgr's).
     */
    public void addListener(AirohaNativeMeshListener listener) {
        mMoreListeners.add(listener);
    }

    public synchronized void addConfigurationListener(String tag, MeshConfigurationModelListener listener) {
        mConfigurationListeners.put(tag, listener);
    }

    public void create() {
    }

    /**
     * The mesh state stays in memory: the file is not used.
     */
    public void init(String directory, String fileName, byte[] deviceUuid) {
        mInitDone = true;
        mListener.OnMeshInitDone();
    }

    public void destroy() {
        mInitDone = false;
        mNetKeys.clear();
        mAppKeys.clear();
        mDevKeys.clear();
        mVendorModels.clear();
    }

    public void updateServiceState(boolean enable) {
    }

    public int addNetKey(byte[] netKey, short netKeyIndex) {
        mNetKeys.put(netKeyIndex, netKey);
        return 0;
    }

    public int addAppKey(short netKeyIndex, byte[] appKey, short appKeyIndex) {
        if (!mNetKeys.containsKey(netKeyIndex)) {
            return -1;
        }
        mAppKeys.put(appKeyIndex, appKey);
        return 0;
    }

    public int addDevKey(byte[] devKey, short unicastAddr) {
        mDevKeys.put(unicastAddr, devKey);
        return 0;
    }

    public int deleteDevKey(short unicastAddr) {
        return mDevKeys.remove(unicastAddr) != null ? 0 : -1;
    }

    public void setProvisionerAddr(short address) {
        mProvisionerAddr = address;
    }

    /**
     * The configuration client's handle (always positive).
     */
    public int addConfigurationClient(short elementIndex) {
        return 1;
    }

    /**
     * The vendor model's handle, which bindModelApp takes.
     */
    public short addVendorModel(short elementIndex, short companyId, byte[] opcodes) {
        mVendorModels.add(companyId);
        return (short) (mVendorModels.size() - 1);
    }

    public int bindModelApp(short modelHandle, short appKeyIndex) {
        if (modelHandle < 0 || modelHandle >= mVendorModels.size() || !mAppKeys.containsKey(appKeyIndex)) {
            return -1;
        }
        return 0;
    }

    public int sendVendorMsg(short companyId, byte opcode, short dst, byte[] data, short length) {
        return send(dst, (opcode & 0xFF) << 16 | (companyId & 0xFF) << 8 | (companyId >> 8 & 0xFF),
                Arrays.copyOf(data, length));
    }

    public int getComposition(short unicastAddr) {
        return send(unicastAddr, OP_COMPOSITION_GET, new byte[]{0});
    }

    /**
     * The two 12-bit key indexes go out packed in 3 bytes, the net key's first.
     */
    public int addConfigAppKey(short unicastAddr, short netKeyIndex, short appKeyIndex, byte[] appKey) {
        int indexes = (netKeyIndex & 0xFFF) | (appKeyIndex & 0xFFF) << 12;
        return send(unicastAddr, OP_APPKEY_ADD, new byte[]{(byte) indexes, (byte) (indexes >> 8), (byte) (indexes >> 16)}, appKey);
    }

    public int bindConfigModelApp(short unicastAddr, short elementAddr, short appKeyIndex, int modelId) {
        return send(unicastAddr, OP_MODEL_APP_BIND, PlainMeshFrame.le16(elementAddr),
                PlainMeshFrame.le16(appKeyIndex), PlainMeshFrame.modelId(modelId));
    }

    public int addModelSubscription(short unicastAddr, short elementAddr, short groupAddr, int modelId) {
        return send(unicastAddr, OP_SUBSCRIPTION_ADD, PlainMeshFrame.le16(elementAddr),
                PlainMeshFrame.le16(groupAddr), PlainMeshFrame.modelId(modelId));
    }

    public int deleteModelSubscription(short unicastAddr, short elementAddr, short groupAddr, int modelId) {
        return send(unicastAddr, OP_SUBSCRIPTION_DELETE, PlainMeshFrame.le16(elementAddr),
                PlainMeshFrame.le16(groupAddr), PlainMeshFrame.modelId(modelId));
    }

    public int deleteAllModelSubscription(short unicastAddr, short elementAddr, int modelId) {
        return send(unicastAddr, OP_SUBSCRIPTION_DELETE_ALL, PlainMeshFrame.le16(elementAddr), PlainMeshFrame.modelId(modelId));
    }

    public int getVendorModelSubscription(short unicastAddr, short elementAddr, int modelId) {
        return send(unicastAddr, OP_VENDOR_SUBSCRIPTION_GET, PlainMeshFrame.le16(elementAddr), PlainMeshFrame.modelId(modelId));
    }

    private int send(short dst, int opcode, byte[]... params) {
        if (!mInitDone) {
            return -1;
        }
        mListener.OnMeshGattDataOut(PlainMeshFrame.encode(mProvisionerAddr, dst, opcode, params));
        return 0;
    }

    /**
     * Tells what came in to the native listeners, then to the configuration client's.
     */
    private void report(Consumer<AirohaNativeMeshListener> toMesh, Consumer<MeshConfigurationModelListener> toConfiguration) {
        toMesh.accept(mListener);
        mMoreListeners.forEach(toMesh);
        List<MeshConfigurationModelListener> configurationListeners;
        synchronized (this) {
            configurationListeners = new ArrayList<>(mConfigurationListeners.values());
        }
        configurationListeners.forEach(toConfiguration);
    }

    /**
     * One frame from the proxy's data out: a node's vendor message or configuration status.
     */
    public void putGattDataIn(byte[] data) {
        PlainMeshFrame frame = PlainMeshFrame.decode(data);
        if (!mInitDone || frame == null) {
            return;
        }
        byte[] p = frame.params;
        if (frame.opcode > 0xFFFF) {
            ble_mesh_access_message_rx_t message = new ble_mesh_access_message_rx_t();
            message.meta_data = new ble_mesh_access_message_rx_meta_t();
            message.meta_data.src_addr = frame.src;
            message.buffer = p;
            report(listener -> listener.OnMeshVendorModelMsgReceived(message), listener -> {
            });
        } else if (frame.opcode == OP_COMPOSITION_STATUS) {
            config_client_evt_composition_data_status_t status = parseComposition(p);
            report(listener -> listener.OnMeshConfigCompositionReceived(status), listener -> listener.onMeshConfigCompositionReceived(status));
        } else if (frame.opcode == OP_APPKEY_STATUS) {
            config_client_evt_appkey_status_t status = new config_client_evt_appkey_status_t();
            status.status = p[0];
            int indexes = (p[1] & 0xFF) | (p[2] & 0xFF) << 8 | (p[3] & 0xFF) << 16;
            status.netkey_index = (short) (indexes & 0xFFF);
            status.appkey_index = (short) (indexes >> 12);
            report(listener -> listener.OnMeshConfigAppKeyStatusReceived(status), listener -> listener.onMeshConfigAppKeyStatusReceived(status));
        } else if (frame.opcode == OP_MODEL_APP_STATUS) {
            config_client_evt_model_app_status_t status = new config_client_evt_model_app_status_t();
            report(listener -> listener.OnMeshConfigModelAppStatusReceived(status), listener -> listener.onMeshConfigModelAppStatusReceived(status));
        } else if (frame.opcode == OP_SUBSCRIPTION_STATUS) {
            config_client_evt_model_subscription_status_t status = new config_client_evt_model_subscription_status_t();
            status.status = p[0];
            status.element_address = (short) PlainMeshFrame.readLe16(p, 1);
            status.suscribed_address = (short) PlainMeshFrame.readLe16(p, 3);
            report(listener -> listener.OnMeshConfigSubscriptionStatusReceived(status), listener -> listener.onMeshConfigSubscriptionStatusReceived(status));
        } else if (frame.opcode == OP_VENDOR_SUBSCRIPTION_LIST) {
            config_client_evt_model_subscription_list_t list = new config_client_evt_model_subscription_list_t();
            list.status = p[0];
            list.element_address = (short) PlainMeshFrame.readLe16(p, 1);
            list.address_count = (short) ((p.length - 7) / 2);
            list.address = new short[list.address_count];
            for (int i = 0; i < list.address_count; i++) {
                list.address[i] = (short) PlainMeshFrame.readLe16(p, 7 + 2 * i);
            }
            report(listener -> listener.OnMeshConfigModelSubscriptionListReceived(list), listener -> listener.onMeshConfigModelSubscriptionListReceived(list));
        }
    }

    private static config_client_evt_composition_data_status_t parseComposition(byte[] p) {
        List<ble_mesh_composition_element_t> elements = new ArrayList<>();
        int offset = 1 + COMPOSITION_HEADER;
        while (offset + 4 <= p.length) {
            ble_mesh_composition_element_t element = new ble_mesh_composition_element_t();
            element.Sig_models = new short[p[offset + 2] & 0xFF];
            element.vendor_models = new int[p[offset + 3] & 0xFF];
            offset += 4;
            for (int i = 0; i < element.Sig_models.length; i++, offset += 2) {
                element.Sig_models[i] = (short) PlainMeshFrame.readLe16(p, offset);
            }
            for (int i = 0; i < element.vendor_models.length; i++, offset += 4) {
                element.vendor_models[i] = PlainMeshFrame.readLe16(p, offset) << 16 | PlainMeshFrame.readLe16(p, offset + 2);
            }
            elements.add(element);
        }
        config_client_evt_composition_data_status_t status = new config_client_evt_composition_data_status_t();
        status.composition_data = new ble_mesh_composition_data_t();
        status.composition_data.elements = elements.toArray(new ble_mesh_composition_element_t[0]);
        return status;
    }
}
