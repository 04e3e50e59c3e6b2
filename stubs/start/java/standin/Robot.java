/*
 * Stand-in for the robot, the BLE device that the app drives (no real device here). It lives on
 * Robolectric's Bluetooth shadows: it advertises to the LE scans running (a name, its address, an
 * RSSI, and mesh provisioning service data with its 16-byte UUID), and accepts a GATT connection
 * with three services: the UART service (what the phone writes on RX is echoed on TX), the mesh
 * proxy service (it answers each PlainMeshFrame as one mesh node would) and the update service
 * (it answers nothing there; notify lets a test play the replies).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.airoha.libnativemesh.PlainMeshFrame;
import com.zennemex.component.bluetooth.SampleGattAttributes;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Robot {
    public static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    public static final String NAME = "Robot";
    public static final int RSSI = -65;
    public static final byte[] MESH_UUID = {0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17,
            0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F};
    public static final UUID MESH_PROXY_SERVICE = uuid16(0x1828);
    public static final UUID MESH_DATA_IN = uuid16(0x2ADD);
    public static final UUID MESH_DATA_OUT = uuid16(0x2ADE);
    public static final UUID UPDATE_SERVICE = UUID.fromString("4169726F-6861-4446-5553-657276696365");
    public static final UUID UPDATE_COMMAND = UUID.fromString("4169726F-6861-4446-5543-6F6D6D616E64");
    public static final UUID UPDATE_RESPONSE = UUID.fromString("4169726F-6861-4446-5543-6D6452657370");
    /**
     * The node's models, element by element: SIG model ids, then vendor model ids.
     */
    public static final int[][] SIG_MODELS = {{0x0000}, {0x1000}};
    public static final int[][] VENDOR_MODELS = {{0x0094002B}, {}};

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<UUID> notifying = new HashSet<>();
    /**
     * The groups each element address of the node subscribes to.
     */
    private final Map<Short, Set<Short>> subscriptions = new HashMap<>();
    /**
     * Each model bound to an app key, as "element address/model id".
     */
    public final Set<String> bindings = new LinkedHashSet<>();
    /**
     * Each mesh frame the phone sent, in order.
     */
    public final List<PlainMeshFrame> meshFrames = new ArrayList<>();
    /**
     * Each command the phone wrote on the update service, in order.
     */
    public final List<byte[]> updateCommands = new ArrayList<>();
    /**
     * The largest MTU the robot takes: an exchange settles on the smaller of this and the phone's.
     */
    public int mtu = 517;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    public Robot(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * One advertisement to each LE scan running now.
     */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x27, 0x18, 21, 0x16, 0x27, 0x18});
        record.writeBytes(MESH_UUID);
        record.writeBytes(new byte[]{0x00, 0x00});
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, record.toByteArray());
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, boolean notifies) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, notifies
                ? BluetoothGattCharacteristic.PROPERTY_NOTIFY
                : BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notifies) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CCCD,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static BluetoothGattService service(UUID uuid, UUID write, UUID notify) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(service, write, false);
        characteristic(service, notify, true);
        return service;
    }

    /**
     * A phone opens a GATT connection: the robot serves it, and connects a moment later.
     */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying.clear();
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        for (BluetoothGattService service : new BluetoothGattService[]{
                service(SampleGattAttributes.RX_SERVICE_UUID, SampleGattAttributes.RX_CHAR_UUID, SampleGattAttributes.TX_CHAR_UUID),
                service(MESH_PROXY_SERVICE, MESH_DATA_IN, MESH_DATA_OUT),
                service(UPDATE_SERVICE, UPDATE_COMMAND, UPDATE_RESPONSE)}) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getDescriptor(SampleGattAttributes.CCCD) != null) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
        }
        handler.post(() -> shadow.notifyConnection(ADDRESS));
    }

    /**
     * Sends value on the characteristic uuid, if the phone has turned its notifications on.
     */
    public void notify(UUID uuid, byte[] value) {
        if (gatt == null || !notifying.contains(uuid)) {
            return;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                characteristic.setValue(value);
                phone.onCharacteristicChanged(gatt, characteristic);
                return;
            }
        }
    }

    private void received(UUID uuid, byte[] value) {
        if (uuid.equals(SampleGattAttributes.RX_CHAR_UUID)) {
            notify(SampleGattAttributes.TX_CHAR_UUID, value);
        } else if (uuid.equals(MESH_DATA_IN)) {
            PlainMeshFrame frame = PlainMeshFrame.decode(value);
            meshFrames.add(frame);
            byte[] answer = frame == null ? null : answer(frame);
            if (answer != null) {
                notify(MESH_DATA_OUT, answer);
            }
        } else if (uuid.equals(UPDATE_COMMAND)) {
            updateCommands.add(value);
        }
    }

    /**
     * What one node answers to a frame, from the address the frame went to; null for no answer.
     */
    private byte[] answer(PlainMeshFrame frame) {
        byte[] p = frame.params;
        short me = frame.dst;
        short element = p.length >= 2 ? (short) PlainMeshFrame.readLe16(p, 0) : 0;
        Set<Short> groups = subscriptions.computeIfAbsent(element, e -> new LinkedHashSet<>());
        byte[] ok = {0};
        switch (frame.opcode) {
            case 0xC19400:
                return PlainMeshFrame.encode(me, frame.src, 0xC29400, p);
            case 0x8008:
                ByteArrayOutputStream composition = new ByteArrayOutputStream();
                composition.writeBytes(new byte[]{0, (byte) 0x94, 0, 0, 0, 0, 0, 0, 0, 0, 0}); // page 0, CID, PID, VID, CRPL, Features
                for (int i = 0; i < SIG_MODELS.length; i++) {
                    composition.writeBytes(new byte[]{0, 0, (byte) SIG_MODELS[i].length, (byte) VENDOR_MODELS[i].length});
                    for (int model : SIG_MODELS[i]) {
                        composition.writeBytes(PlainMeshFrame.modelId(model));
                    }
                    for (int model : VENDOR_MODELS[i]) {
                        composition.writeBytes(PlainMeshFrame.modelId(model));
                    }
                }
                return PlainMeshFrame.encode(me, frame.src, 0x02, composition.toByteArray());
            case 0x00:
                return PlainMeshFrame.encode(me, frame.src, 0x8003, ok, Arrays.copyOf(p, 3));
            case 0x803D:
                String model = Integer.toHexString(PlainMeshFrame.readModelId(p, 4));
                bindings.add(element + "/" + model);
                System.out.println("robot: bound model " + model + " of element " + element + " to its app key");
                return PlainMeshFrame.encode(me, frame.src, 0x803E, ok, p);
            case 0x801B:
            case 0x801C:
                short group = (short) PlainMeshFrame.readLe16(p, 2);
                if (frame.opcode == 0x801B) {
                    groups.add(group);
                } else {
                    groups.remove(group);
                }
                return PlainMeshFrame.encode(me, frame.src, 0x801F, ok, p);
            case 0x801D:
                groups.clear();
                return PlainMeshFrame.encode(me, frame.src, 0x801F, ok, Arrays.copyOf(p, 2), new byte[2],
                        Arrays.copyOfRange(p, 2, p.length));
            case 0x802B:
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                list.writeBytes(ok);
                list.writeBytes(p);
                for (short g : groups) {
                    list.writeBytes(PlainMeshFrame.le16(g));
                }
                return PlainMeshFrame.encode(me, frame.src, 0x802C, list.toByteArray());
            default:
                return null;
        }
    }

    /**
     * The link between the phone's GATT client and the robot: everything reaches the phone's
     * callback as before, and what the phone writes reaches the robot, which answers a moment later.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue().clone();
            phone.onCharacteristicWrite(g, characteristic, status);
            handler.post(() -> received(uuid, value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(descriptor.getCharacteristic().getUuid());
            } else {
                notifying.remove(descriptor.getCharacteristic().getUuid());
            }
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            int agreed = Math.min(mtu, Robot.this.mtu);
            handler.post(() -> phone.onMtuChanged(g, agreed, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }
    }
}
